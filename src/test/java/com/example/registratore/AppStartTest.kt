/*
 * Marks the device as registered and creates three files in the app's Music folder. The test then
 * launches whatever activity the manifest declares for the launcher and checks that its list holds
 * only the two mp3 files. Finally it renders the window into a PNG. Native graphics mode is what
 * makes the drawing produce real pixels.
 */
package com.example.registratore

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File

// Avvio dell'app come dal launcher: disegna la schermata principale in target/main-screen.png
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {

    @Test
    fun launcherOpensMainScreenWithTheRecordings() {
        val app = RuntimeEnvironment.getApplication()
        // Dispositivo già registrato: nessun controllo sul server
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isRegistered", true).commit()
        // With three files, a count of 2 shows that the extension check ignores case and skips
        // other types.
        listOf("prima.mp3", "seconda.MP3", "appunti.txt").forEach { File(musicDir(), it).writeText("x") }

        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(Intent.ACTION_MAIN, launch.action)
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(launch.component!!.className) as Class<Activity>
        // setup runs create, start, resume and makes the activity visible, so its views are laid
        // out and have sizes.
        val activity = Robolectric.buildActivity(activityClass, launch).setup().get()

        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(2, list.adapter!!.itemCount)

        val screen = activity.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        // The path is relative to the test's working directory, and the target folder must already
        // exist.
        File("target/main-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
