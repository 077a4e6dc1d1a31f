/*
 * Fills each field and checkbox from the default SharedPreferences, using the fallback shown when
 * a key is absent. Save writes all ten values in one editor, notifies MainActivity by local
 * broadcast and closes the screen. Leaving by Back discards the edits. Nothing is validated, so
 * empty strings are stored as they are.
 */
package com.example.registratore

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceManager
import com.example.registratore.databinding.ActivitySettingsBinding

// Impostazioni lette da MainActivity.loadSettings(): stesse chiavi e stessi valori predefiniti
class SettingsActivity : AppCompatActivity() {

    private lateinit var binding: ActivitySettingsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        // The fallbacks are shown but stored only when Save is pressed. After that they are
        // ordinary saved values.
        binding.whoAreYouEditText.setText(prefs.getString("whoAreYou", "Utente"))
        // This is the address stored by RegistrationActivity. Editing it here does not register
        // the device again.
        binding.mailEditText.setText(prefs.getString("mail", ""))
        binding.messageCoordinatesEditText.setText(prefs.getString("messageCoordinates", ""))
        binding.messageHelpEditText.setText(prefs.getString("messageHelp", "Ho bisogno di aiuto!"))
        binding.emergencyPhoneEditText.setText(prefs.getString("emergencyPhone", ""))
        binding.emergencyEmailEditText.setText(prefs.getString("emergencyEmail", ""))
        binding.useEmailCheckbox.isChecked = prefs.getBoolean("useEmail", false)
        binding.useSmsCheckbox.isChecked = prefs.getBoolean("useSms", false)
        binding.useWhatsappCheckbox.isChecked = prefs.getBoolean("useWhatsapp", false)
        binding.newUseButtonCheckbox.isChecked = prefs.getBoolean("newUseButton", false)

        binding.saveButton.setOnClickListener {
            // Every field is written, changed or not, in one editor. apply updates memory at once,
            // so the receiver of the broadcast below reads the new values.
            prefs.edit()
                .putString("whoAreYou", binding.whoAreYouEditText.text.toString())
                .putString("mail", binding.mailEditText.text.toString())
                .putString("messageCoordinates", binding.messageCoordinatesEditText.text.toString())
                .putString("messageHelp", binding.messageHelpEditText.text.toString())
                .putString("emergencyPhone", binding.emergencyPhoneEditText.text.toString())
                .putString("emergencyEmail", binding.emergencyEmailEditText.text.toString())
                .putBoolean("useEmail", binding.useEmailCheckbox.isChecked)
                .putBoolean("useSms", binding.useSmsCheckbox.isChecked)
                .putBoolean("useWhatsapp", binding.useWhatsappCheckbox.isChecked)
                .putBoolean("newUseButton", binding.newUseButtonCheckbox.isChecked)
                .apply()
            // LocalBroadcastManager queues delivery on the main looper, so MainActivity reloads
            // after this click handler returns.
            LocalBroadcastManager.getInstance(this).sendBroadcast(Intent(MainActivity.ACTION_SETTINGS_UPDATED))
            Toast.makeText(this, "Impostazioni salvate", Toast.LENGTH_SHORT).show()
            finish()
        }
    }
}
