/*
 * Main screen of a voice recorder that also starts a Bluetooth service and checks whether the
 * device is known to a server. onCreate wires everything in order: it may start the server check,
 * registers two local broadcast receivers, builds the list of saved recordings, loads settings,
 * publishes launcher shortcuts, and then handles a start or stop request that came in through the
 * launch intent or a deep link. Recording itself happens in RecorderService. This screen only
 * sends it commands and keeps a persisted isRecording flag that drives the record button icon. The
 * inner FileAdapter lists the .mp3 files in the app's external Music directory and lets the user
 * play, share or delete each one.
 */
package com.example.registratore

import android.Manifest
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.example.registratore.databinding.ActivityMainBinding
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException

/**
 * The activity keeps two preference stores apart. The registration flag lives in the default
 * preferences, while the recording flag lives in the private file named by PREFS_NAME.
 */
class MainActivity : AppCompatActivity() {

    // Proprietà
    private lateinit var binding: ActivityMainBinding
    private lateinit var filesDir: File
    private lateinit var recyclerView: RecyclerView
    private lateinit var fileAdapter: FileAdapter
    private lateinit var sharedPreferences: SharedPreferences
    /**
     * Holds the last start or stop command this activity sent, not a state reported back by the
     * service. It is written to PREFS_NAME on every change and read back in onCreate, so the
     * button icon survives the activity being recreated.
     */
    private var isRecording = false
    /**
     * Becomes true only after the server has answered "1" once. checkRegistrationStatus stores
     * that answer in the default preferences, and this field caches the stored value at launch.
     */
    private var isRegistered: Boolean = false
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout

    /**
     * The settings fields below are filled by loadSettings, which runs once in onCreate and again
     * each time ACTION_SETTINGS_UPDATED is broadcast locally.
     */
    private var whoAreYou: String= ""
    private var messageCoordinates: String= ""
    private var messageHelp: String= ""
    private var emergencyPhone: String= ""
    private var emergencyEmail: String= ""
    private var useSms: Boolean= false
    private var useWhatsapp: Boolean= false
    private var useEmail: Boolean= false
    private var mail: String= ""
    private var newUseButton: Boolean= false

    companion object {
        const val TAG = "MainActivity"
        const val PREFS_NAME = "MyPrefs"
        const val KEY_IS_REGISTERED = "isRegistered"
        const val KEY_IS_RECORDING = "isRecording"
        const val ACTION_START_RECORDING = "com.example.registratore.ACTION_START_RECORDING"
        const val ACTION_STOP_RECORDING = "com.example.registratore.ACTION_STOP_RECORDING"
        const val PERMISSION_REQUEST_CODE = 101
        const val ACTION_SETTINGS_UPDATED = "com.ennesoft.aiuto.ACTION_SETTINGS_UPDATED"

        // Indirizzo del server di registrazione: la proprietà registratore.server lo cambia
        fun serverUrl(): String = System.getProperty("registratore.server", "https://registration-server.example")!!
    }

    // Ricevitore per aggiornare le impostazioni
    private val settingsUpdatedReceiver = object : BroadcastReceiver() {
        // Re-reads every setting so that changes saved on another screen take effect without
        // restarting this activity.
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == ACTION_SETTINGS_UPDATED) {
                loadSettings()
            }
        }
    }

    private val audioLevelReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == "com.example.registratore.ACTION_AUDIO_LEVEL_UPDATE") {
                // If the extra is missing, the level falls back to 0, which AudioLevelView
                // receives like any other reading.
                val audioLevel = intent.getIntExtra("com.example.registratore.EXTRA_AUDIO_LEVEL", 0)
                audioLevelView.updateAudioLevel(audioLevel)
            }
        }
    }

    private lateinit var audioLevelView: AudioLevelView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inizializza SharedPreferences
        sharedPreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

        // Controlla lo stato della registrazione
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        // Reading false here starts a network check on every launch until one check succeeds.
        isRegistered = prefs.getBoolean(KEY_IS_REGISTERED, false)
        if (!isRegistered) {
            // Inizia il controllo sul server per la registrazione
            checkRegistrationStatus()
        }

        // Registra il ricevitore per gli aggiornamenti delle impostazioni
        LocalBroadcastManager.getInstance(this).registerReceiver(settingsUpdatedReceiver, IntentFilter(ACTION_SETTINGS_UPDATED))

        // Both receivers are registered before the layout is inflated. LocalBroadcastManager
        // delivers through the main looper, so onReceive cannot run before onCreate has assigned
        // audioLevelView.
        LocalBroadcastManager.getInstance(this).registerReceiver(
            audioLevelReceiver,
            IntentFilter("com.example.registratore.ACTION_AUDIO_LEVEL_UPDATE")
        )

        // Binding del layout con il ViewBinding
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        audioLevelView = binding.audioLevelView
        swipeRefreshLayout = binding.swipeRefreshLayout

        // Inizializza `isRecording` con il valore salvato nelle SharedPreferences
        isRecording = sharedPreferences.getBoolean(KEY_IS_RECORDING, false)

        // Recordings are looked for here only, and the same directory is rescanned on every
        // refresh.
        filesDir = getExternalFilesDir(Environment.DIRECTORY_MUSIC)!!

        // Configura RecyclerView e Adapter
        recyclerView = binding.recyclerView
        recyclerView.layoutManager = LinearLayoutManager(this)
        // The adapter starts with a snapshot of the directory. Later changes appear only after
        // updateData is called by pull-to-refresh, the record toggle, or a delete.
        fileAdapter = FileAdapter(this, getMp3Files())
        recyclerView.adapter = fileAdapter

        // A pull gesture rescans the directory synchronously and then clears the spinner straight
        // away.
        swipeRefreshLayout.setOnRefreshListener {
            // Aggiorna i dati della lista
            fileAdapter.updateData(getMp3Files())
            // Nasconde l'indicatore di aggiornamento
            swipeRefreshLayout.isRefreshing = false
        }

        // Carica le impostazioni
        loadSettings()

        // Aggiorna l'interfaccia utente basata sullo stato di registrazione
        updateButtonUI(announce = false)

        // Configura Voice Shortcuts
        setupVoiceShortcuts()

        // Configura il bottone per avviare/fermare la registrazione
        binding.recordButton.setOnClickListener {
            toggleRecording()
        }

        // Controlla l'intent per le azioni di registrazione
        when (intent?.action) {
            // This branch is reached from the launcher shortcuts built in setupVoiceShortcuts.
            // startRecording returns silently if the microphone permission is missing, so the
            // permission prompt follows. The return skips the deep-link block and the final
            // permission check, which this branch has already done.
            ACTION_START_RECORDING -> {
                if (!isRecording) startRecording()
                checkAndRequestPermissions()
                return
            }
            // Stopping needs no permission, but the permission check still runs so the Bluetooth
            // service is started as on a normal launch.
            ACTION_STOP_RECORDING -> {
                if (isRecording) stopRecording()
                checkAndRequestPermissions()
                return
            }
        }

        // Controlla l'intent per deep link
        intent?.data?.let { uri ->
            when (uri.host) {
                "start_recording" -> if (!isRecording) startRecording()
                "stop_recording" -> if (isRecording) stopRecording()
            }
        }

        // Controlla e richiede i permessi
        checkAndRequestPermissions()
    }

    private fun setupVoiceShortcuts() {
        // On devices without a ShortcutManager, the activity simply has no shortcuts.
        val shortcutManager = getSystemService(ShortcutManager::class.java) ?: return

        // Shortcut per avviare la registrazione
        val startIntent = Intent(this, MainActivity::class.java).apply {
            action = ACTION_START_RECORDING
            // Needed because a shortcut launches the activity from outside any existing task.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }

        // Shortcut per fermare la registrazione
        val stopIntent = Intent(this, MainActivity::class.java).apply {
            action = ACTION_STOP_RECORDING
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }

        // The ids are fixed, so each launch replaces the same two dynamic shortcuts instead of
        // adding new ones.
        val startShortcut = ShortcutInfo.Builder(this, "voice_start_recording")
            .setShortLabel("Avvia registrazione")
            .setLongLabel("Avvia registrazione vocale")
            .setIcon(Icon.createWithResource(this, R.drawable.ic_mic))
            .setIntent(startIntent)
            .build()

        val stopShortcut = ShortcutInfo.Builder(this, "voice_stop_recording")
            .setShortLabel("Ferma registrazione")
            .setLongLabel("Ferma registrazione vocale")
            .setIcon(Icon.createWithResource(this, R.drawable.ic_mic))
            .setIntent(stopIntent)
            .build()

        // Assigning dynamicShortcuts replaces all of the app's dynamic shortcuts. A failure is
        // only logged, and the rest of onCreate continues.
        try {
            // Passa gli shortcut come una lista
            shortcutManager.dynamicShortcuts = listOf(startShortcut, stopShortcut)
        } catch (e: Exception) {
            Log.e(TAG, "Errore creazione shortcut", e)
        }
    }

    /**
     * Asks the server whether this device's ANDROID_ID is registered. A body of exactly "1", after
     * trimming, marks the device as registered. Any other body, including an empty one, sends the
     * user to RegistrationActivity and closes this screen.
     */
    private fun checkRegistrationStatus() {
        val client = OkHttpClient()
        val android_id = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        val url = "${serverUrl()}/protezione/cerca.php?codice=$android_id&tipo=2"

        val request = Request.Builder()
            .url(url)
            .build()

        // The blocking OkHttp execute call must stay off the main thread. Android rejects network
        // calls on the main thread.
        Thread {
            try {
                val response = client.newCall(request).execute()
                val result = response.body?.string()?.trim()

                if (result == "1") {
                    // Both outcomes switch back to the UI thread. Starting an activity and
                    // finishing this one must happen there.
                    runOnUiThread {
                        PreferenceManager.getDefaultSharedPreferences(this)
                            .edit()
                            .putBoolean(KEY_IS_REGISTERED, true)
                            .apply()
                    }
                } else {
                    // Avvia la registrazione
                    runOnUiThread {
                        startActivity(Intent(this, RegistrationActivity::class.java))
                        // finish runs after onCreate has already completed, so the list and
                        // receivers were set up and are released through onDestroy.
                        finish()
                    }
                }
            } catch (e: IOException) {
                // A network failure is only logged. The flag stays false, so the check runs again
                // on the next launch and the user can keep using the screen meanwhile.
                Log.e(TAG, "Errore durante la verifica della registrazione: ${e.message}")
            }
        }.start()
    }

    private fun loadSettings() {
        // These keys live in the default preferences, not in the PREFS_NAME file held by the
        // sharedPreferences field.
        val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)

        // Carica le impostazioni da SharedPreferences e usa un valore predefinito se null
        whoAreYou = prefs.getString("whoAreYou", "Utente") ?: "Utente"
        // getString returns the given default when a key is absent. The elvis fallback only
        // satisfies Kotlin's nullable return type.
        messageCoordinates = prefs.getString("messageCoordinates", "") ?: ""
        messageHelp = prefs.getString("messageHelp", "Ho bisogno di aiuto!") ?: "Ho bisogno di aiuto!"
        emergencyPhone = prefs.getString("emergencyPhone", "") ?: ""
        emergencyEmail = prefs.getString("emergencyEmail", "") ?: ""

        // Per i valori booleani, usa il valore restituito direttamente da getBoolean
        useEmail = prefs.getBoolean("useEmail", false)
        useSms = prefs.getBoolean("useSms", false)
        useWhatsapp = prefs.getBoolean("useWhatsapp", false)

        mail = prefs.getString("mail", "") ?: ""

        newUseButton = prefs.getBoolean("newUseButton", false)
    }

    /**
     * Asks only for the permissions not yet granted. If all four are already held, the Bluetooth
     * service starts straight away. Otherwise it starts later from onRequestPermissionsResult.
     */
    private fun checkAndRequestPermissions() {
        val requiredPermissions = arrayOf(
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.RECORD_AUDIO
        )

        // Filtra le autorizzazioni non già concesse
        val permissionsToRequest = requiredPermissions.filter {
            // Each permission is checked separately, so a partial earlier grant shrinks the
            // request to what is still missing.
            ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED
        }

        if (permissionsToRequest.isNotEmpty()) {
            // Richiedi le autorizzazioni mancanti
            ActivityCompat.requestPermissions(
                this,
                permissionsToRequest.toTypedArray(),
                PERMISSION_REQUEST_CODE
            )
        } else {
            // Avvia il servizio Bluetooth se tutti i permessi sono concessi
            startBluetoothService()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // toggleRecording uses the same request code for its microphone-only request. A grant
        // there also reaches this branch and starts the Bluetooth service, because grantResults
        // covers only the permissions asked in that request.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                startBluetoothService()
            }
        }
    }

    private fun startBluetoothService() {
        val serviceIntent = Intent(this, Bluetooth::class.java)
        // startService can be called on every launch. Repeated calls deliver another start command
        // to the same service instead of creating a second copy.
        startService(serviceIntent)
    }

    private fun startRecording() {
        // Senza il permesso del microfono non si registra: lo chiede checkAndRequestPermissions
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) return
        // The command code is passed to RecorderService unchanged through sendActionToService.
        sendActionToService("a")
        isRecording = true
        // The flag is stored before the button updates, so a recreated activity shows the same
        // icon.
        sharedPreferences.edit().putBoolean(KEY_IS_RECORDING, true).apply()
        updateButtonUI()
    }

    private fun stopRecording() {
        // Stopping sends its command without any permission check and resets the persisted flag
        // whatever the service's state.
        sendActionToService("c")
        isRecording = false
        sharedPreferences.edit().putBoolean(KEY_IS_RECORDING, false).apply()
        updateButtonUI()
    }

    private fun sendActionToService(action: String) {
        val serviceIntent = Intent(this, RecorderService::class.java).apply {
            // RecorderService reads the command from the action_param extra on each start request.
            putExtra("action_param", action)
        }
        startService(serviceIntent)
    }

    /**
     * listFiles returns null when the directory cannot be read, and that case becomes an empty
     * list. The filter skips subdirectories and matches the extension in any case, so "a.MP3" is
     * listed. The order is whatever listFiles gives, with no sorting.
     */
    private fun getMp3Files(): List<File> {
        return filesDir.listFiles { file ->
            file.isFile && file.name.endsWith(".mp3", ignoreCase = true)
        }?.toList() ?: emptyList()
    }

    private fun toggleRecording() {
        if (isRecording) {
            stopRecording()
        } else {
            // Verifica i permessi per la registrazione audio
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                startRecording()  // Avvia la registrazione se i permessi sono garantiti
            } else {
                // When permission is missing, recording does not start here. The user must press
                // the button again after granting it.
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.RECORD_AUDIO), PERMISSION_REQUEST_CODE)
            }
        }
        // The list is rescanned right after each press, whichever branch ran.
        fileAdapter.updateData(getMp3Files())
    }

    /**
     * announce is false only in onCreate, so opening the screen sets the icon without showing a
     * toast.
     */
    private fun updateButtonUI(announce: Boolean = true) {
        binding.recordButton.setImageResource(if (isRecording) R.drawable.stop else R.drawable.play)
        if (announce) Toast.makeText(this, if (isRecording) "Registrazione avviata" else "Registrazione terminata", Toast.LENGTH_SHORT).show()
    }

    // Adapter per la RecyclerView
    private inner class FileAdapter(private val context: Context, private var files: List<File>) : RecyclerView.Adapter<FileAdapter.FileViewHolder>() {

        /**
         * One player is shared by every row, so starting a file stops the previous one. onDestroy
         * releases whatever player is left.
         */
        var mediaPlayer: MediaPlayer? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.file_item, parent, false)
            return FileViewHolder(view)
        }

        override fun onBindViewHolder(holder: FileViewHolder, position: Int) {
            holder.fileNameTextView.text = files[position].name
            holder.menuButton.setOnClickListener {
                // The file is looked up with the position captured at bind time. updateData
                // rebinds every row, so after a change the click uses the current list.
                showPopupMenu(holder.menuButton, files[position])
            }
        }

        override fun getItemCount(): Int = files.size

        /**
         * Swaps the whole list and redraws every row instead of computing item-level changes.
         */
        @SuppressLint("NotifyDataSetChanged")
        fun updateData(newFiles: List<File>) {
            files = newFiles
            notifyDataSetChanged()
        }

        private fun showPopupMenu(view: View, file: File) {
            val popupMenu = PopupMenu(context, view)
            popupMenu.inflate(R.menu.file_menu)
            // Returning true marks the three known items as handled. Any other id falls through as
            // unhandled.
            popupMenu.setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.menu_listen -> {
                        playAudio(file)
                        true
                    }
                    R.id.menu_export -> {
                        exportAudio(file)
                        true
                    }
                    R.id.menu_delete -> {
                        deleteAudio(file)
                        true
                    }
                    else -> false
                }
            }
            popupMenu.show()
        }

        private fun playAudio(file: File) {
            try {
                // The previous player is released before a new one is made, so at most one native
                // player is held.
                mediaPlayer?.release()
                mediaPlayer = MediaPlayer()
                mediaPlayer?.apply {
                    setDataSource(file.absolutePath)
                    // prepare loads the file synchronously on the UI thread. A file that cannot be
                    // read shows a toast and leaves mediaPlayer set to the new, unprepared
                    // instance.
                    prepare()
                    start()
                }
            } catch (e: IOException) {
                Toast.makeText(context, "Impossibile riprodurre il file", Toast.LENGTH_SHORT).show()
                Log.e(TAG, "Error playing audio: ${e.message}")
            }
        }

        private fun exportAudio(file: File) {
            try {
                // The authority must match a FileProvider declared with this name. A file outside
                // that provider's configured paths makes getUriForFile throw, which the broad
                // catch turns into the failure toast.
                val fileUri = FileProvider.getUriForFile(
                    context,
                    "${context.packageName}.fileprovider",
                    file
                )

                val shareIntent = Intent(Intent.ACTION_SEND).apply {
                    type = "audio/mp3"
                    putExtra(Intent.EXTRA_STREAM, fileUri)
                    // This lets the chosen app read the content URI without any storage
                    // permission.
                    flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                }
                // The start goes through the outer activity, because the adapter's context is
                // typed only as Context.
                this@MainActivity.startActivity(Intent.createChooser(shareIntent, "Esporta audio"))
            } catch (e: Exception) {
                Toast.makeText(context, "Impossibile esportare il file", Toast.LENGTH_SHORT).show()
            }
        }

        private fun deleteAudio(file: File) {
            // delete returns false on failure, and the list is rescanned only on success. A failed
            // delete leaves the rows as they are.
            if (file.delete()) {
                Toast.makeText(context, "File eliminato", Toast.LENGTH_SHORT).show()
                updateData(getMp3Files())
            } else {
                Toast.makeText(context, "Impossibile eliminare il file", Toast.LENGTH_SHORT).show()
            }
        }

        inner class FileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * The views are looked up once per holder and then reused on every bind.
             */
            val fileNameTextView: TextView = itemView.findViewById(R.id.fileNameTextView)
            val menuButton: ImageView = itemView.findViewById(R.id.menuButton)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_settings -> {
                startActivity(Intent(this, SettingsActivity::class.java))
                true
            }
            R.id.menu_close -> {
                // Only this activity closes. A service started with startService keeps running
                // until it stops itself.
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Both receivers must be unregistered here, or LocalBroadcastManager would keep referencing
     * the destroyed activity.
     */
    override fun onDestroy() {
        // Rimuovi il ricevitore delle impostazioni al distruggere dell'attività
        LocalBroadcastManager.getInstance(this).unregisterReceiver(settingsUpdatedReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(audioLevelReceiver)
        // Libera il lettore audio dell'elenco
        fileAdapter.mediaPlayer?.release()
        super.onDestroy()
    }
}
