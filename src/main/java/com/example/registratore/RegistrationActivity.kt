/*
 * Registers the device on the server using the entered e-mail address. A tap checks that the
 * trimmed address is not empty. register then sends a GET request on a worker thread. Only a body
 * of exactly "1" marks the device as registered, stores the mail in the default preferences and
 * opens MainActivity. Any other result, including a network error, shows a toast and leaves the
 * user on this screen.
 */
package com.example.registratore

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import com.example.registratore.databinding.ActivityRegistrationBinding
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

// Registra il dispositivo sul server con l'indirizzo e-mail
class RegistrationActivity : AppCompatActivity() {

    private lateinit var binding: ActivityRegistrationBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRegistrationBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.registerButton.setOnClickListener {
            val mail = binding.mailEditText.text.toString().trim()
            // Only emptiness is checked; the address format is left to the server.
            if (mail.isEmpty()) {
                Toast.makeText(this, "Inserisci l'indirizzo e-mail", Toast.LENGTH_SHORT).show()
            } else {
                register(mail)
            }
        }
    }

    private fun register(mail: String) {
        val android_id = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        // toHttpUrl throws if serverUrl does not form an http or https URL. addQueryParameter
        // percent-encodes each value, so a mail with "+" or "&" arrives intact.
        val url = "${MainActivity.serverUrl()}/protezione/registra.php".toHttpUrl().newBuilder()
            .addQueryParameter("codice", android_id)
            .addQueryParameter("mail", mail)
            .addQueryParameter("tipo", "2")
            .build()
        val request = Request.Builder().url(url).build()

        // Network calls are not allowed on the main thread. Each registration creates its own
        // thread and client.
        Thread {
            val result = try {
                // The body is read whatever the HTTP status. Only an IOException is caught and
                // turned into a failure.
                OkHttpClient().newCall(request).execute().body?.string()?.trim()
            } catch (e: IOException) {
                null
            }
            runOnUiThread {
                if (result == "1") {
                    // These are the default preferences, where SettingsActivity also reads "mail"
                    // and tests set the registered flag.
                    PreferenceManager.getDefaultSharedPreferences(this).edit()
                        .putBoolean(MainActivity.KEY_IS_REGISTERED, true)
                        .putString("mail", mail)
                        .apply()
                    startActivity(Intent(this, MainActivity::class.java))
                    // Finishing keeps Back from returning to the registration form.
                    finish()
                } else {
                    Toast.makeText(this, "Registrazione non riuscita", Toast.LENGTH_SHORT).show()
                }
            }
        }.start()
    }
}
