/*
 * Runs the registration check and the registration screen under Robolectric against a local HTTP
 * server process that answers "0" to every /protezione/ request and prints each request line.
 * Setup starts that server on a free port and reads its first output line to point the app at it
 * through the registratore.server property. Later output lines go into a queue that the tests read
 * to check the exact request sent. Replies arrive on the main thread, so tests pump the main
 * looper until the expected state appears, and teardown kills the process.
 */
package com.example.registratore

import android.os.Looper
import android.provider.Settings
import android.widget.Button
import android.widget.EditText
import androidx.preference.PreferenceManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

// Prova il controllo di registrazione contro lo stand-in di stubs/, che risponde sempre "0"
@RunWith(RobolectricTestRunner::class)
class RegistrationTest {

    private lateinit var server: Process
    private val requests = LinkedBlockingQueue<String>()

    @Before
    fun startStandIn() {
        val java = System.getProperty("java.home") + "/bin/java"
        server = ProcessBuilder(java, "stubs/RegistrationServer.java", "0").start()
        val lines = server.inputStream.bufferedReader()
        System.setProperty("registratore.server", lines.readLine().substringAfter("In ascolto su "))
        // A daemon thread moves every later output line into requests; readLine above must run
        // first, or the URL line would land in the queue.
        thread(isDaemon = true) { lines.forEachLine { requests.put(it) } }
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "abc123")
    }

    @After
    fun stopStandIn() {
        server.destroy()
        System.clearProperty("registratore.server")
    }

    /**
     * Returns null after 20 seconds without a request, so a comparison fails instead of hanging.
     */
    private fun nextRequest() = requests.poll(20, TimeUnit.SECONDS)

    // Attende la risposta del server, che arriva sul thread principale
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        // Polls every 20 ms for at most 20 seconds and returns quietly on timeout, so callers
        // assert the condition again.
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun registeredDeviceMakesNoCheckAndUnregisteredOneIsSentToRegistration() {
        val app = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "registrato")
        startRegistered().finish()
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "abc123")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals("GET /protezione/cerca.php?codice=abc123&tipo=2", nextRequest())
        idleUntil { activity.isFinishing }
        assertTrue(activity.isFinishing)
        assertEquals(RegistrationActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Checks that no further request arrives within a second after the "0" reply.
        assertNull(requests.poll(1, TimeUnit.SECONDS))
    }

    @Test
    fun registerSendsMailToServerAndShowsTheRefusal() {
        val activity = Robolectric.buildActivity(RegistrationActivity::class.java).setup().get()
        val register = activity.findViewById<Button>(R.id.registerButton)
        register.performClick()
        assertEquals("Inserisci l'indirizzo e-mail", ShadowToast.getTextOfLatestToast())

        activity.findViewById<EditText>(R.id.mailEditText).setText("anna@example.com")
        register.performClick()
        // The @ in the mail is sent as %40, and codice is the ANDROID_ID set in setup.
        assertEquals("GET /protezione/registra.php?codice=abc123&mail=anna%40example.com&tipo=2", nextRequest())
        idleUntil { ShadowToast.getTextOfLatestToast() == "Registrazione non riuscita" }
        assertEquals("Registrazione non riuscita", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
    }
}
