/*
 * A non-null recorder marks an open session, so a second "a" is ignored, while "c" is handled even
 * when nothing is recording. While recording, levelUpdater reposts itself on the main looper and
 * broadcasts the peak level locally. stopRecording cancels that loop before it releases the
 * recorder.
 */
package com.example.registratore

import android.app.Service
import android.content.Intent
import android.media.MediaRecorder
import android.os.Environment
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// Registra il microfono in un nuovo file .mp3 della cartella Music: "a" avvia, "c" ferma
class RecorderService : Service() {

    /**
     * The getter is public so tests can inspect the live recorder; only this class assigns it.
     */
    var recorder: MediaRecorder? = null
        private set
    private val handler = Handler(Looper.getMainLooper())

    // Invia il livello audio (0-100) più volte al secondo
    private val levelUpdater = object : Runnable {
        override fun run() {
            // maxAmplitude gives the peak since the previous call, scaled against 32767. For
            // example, 16384 × 100 / 32767 = 50 in integer math. When the recorder is null, the
            // early return ends the loop without reposting.
            val level = (recorder?.maxAmplitude ?: return) * 100 / Short.MAX_VALUE
            LocalBroadcastManager.getInstance(this@RecorderService).sendBroadcast(
                Intent("com.example.registratore.ACTION_AUDIO_LEVEL_UPDATE")
                    .putExtra("com.example.registratore.EXTRA_AUDIO_LEVEL", level.coerceIn(0, 100))
            )
            // Each run schedules the next one 200 ms later. Only removeCallbacks or a null
            // recorder ends the chain.
            handler.postDelayed(this, 200)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent, a missing extra, or any other value falls through and changes nothing.
        when (intent?.getStringExtra("action_param")) {
            "a" -> if (recorder == null) startRecording()
            "c" -> stopRecording()
        }
        // After a process kill the system does not restart the service, so an interrupted
        // recording is not resumed.
        return START_NOT_STICKY
    }

    private fun startRecording() {
        // The name has one-second resolution. Two files cannot share a name because a second start
        // is refused while recording.
        val name = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ITALY).format(Date()) + ".mp3"
        val file = File(getExternalFilesDir(Environment.DIRECTORY_MUSIC), name)
        // MediaRecorder needs this order of calls: source, format, encoder, output file, prepare,
        // start. Reordering them makes the calls throw IllegalStateException.
        recorder = MediaRecorder().apply {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            setOutputFile(file.absolutePath)
            prepare()
            start()
        }
        // The first level is sent on the next pass of the main looper, not after a 200 ms wait.
        handler.post(levelUpdater)
    }

    private fun stopRecording() {
        handler.removeCallbacks(levelUpdater)
        recorder?.apply {
            stop()
            release()
        }
        recorder = null
        // The service stops itself on every "c", including one sent when no recording is open.
        stopSelf()
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
