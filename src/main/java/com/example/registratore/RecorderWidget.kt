/*
 * Keeps the recording state as a boolean in the SharedPreferences named by MainActivity.
 * toggleRecording flips that flag, sends the matching action to RecorderService, stores the flag
 * and redraws every widget instance. A widget click comes back as an ACTION_TOGGLE broadcast to
 * onReceive, which calls toggleRecording. The Bluetooth button enters through the same method. The
 * stored flag is the only record of the state, so whichever caller toggles, all callers stay in
 * step.
 */
package com.example.registratore

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews

// Widget della schermata Home: il pulsante avvia o ferma la registrazione
class RecorderWidget : AppWidgetProvider() {

    companion object {
        private const val ACTION_TOGGLE = "com.example.registratore.ACTION_WIDGET_TOGGLE"

        // Alterna la registrazione tramite RecorderService e salva lo stato come MainActivity
        fun toggleRecording(context: Context) {
            val prefs = context.getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE)
            // A missing flag counts as not recording, so the first toggle yields true and sends
            // "a".
            val recording = !prefs.getBoolean(MainActivity.KEY_IS_RECORDING, false)
            context.startService(
                Intent(context, RecorderService::class.java).putExtra("action_param", if (recording) "a" else "c")
            )
            // apply updates the in-memory value at once, so updateWidgets below already reads the
            // new state.
            prefs.edit().putBoolean(MainActivity.KEY_IS_RECORDING, recording).apply()
            updateWidgets(context)
        }

        private fun updateWidgets(context: Context) {
            val recording = context.getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(MainActivity.KEY_IS_RECORDING, false)
            // The explicit target and custom action keep this click apart from the system's widget
            // broadcasts, which go to super.
            val toggle = Intent(context, RecorderWidget::class.java).setAction(ACTION_TOGGLE)
            val views = RemoteViews(context.packageName, R.layout.widget_layout).apply {
                // While recording, the button shows stop; otherwise it shows play.
                setImageViewResource(R.id.widget_button, if (recording) R.drawable.stop else R.drawable.play)
                setOnClickPendingIntent(
                    R.id.widget_button,
                    PendingIntent.getBroadcast(context, 0, toggle, PendingIntent.FLAG_IMMUTABLE)
                )
            }
            val manager = AppWidgetManager.getInstance(context)
            // Every placed instance gets the same views, not only the ids passed to onUpdate.
            manager.updateAppWidget(manager.getAppWidgetIds(ComponentName(context, RecorderWidget::class.java)), views)
        }
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        updateWidgets(context)
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Other actions, including the system's update broadcast, go to super, which dispatches
        // them to onUpdate.
        if (intent.action == ACTION_TOGGLE) toggleRecording(context) else super.onReceive(context, intent)
    }
}
