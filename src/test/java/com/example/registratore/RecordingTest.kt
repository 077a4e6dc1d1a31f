/*
 * Tests the recording path from three entry points: the main record button, launcher shortcuts and
 * deep links, and the home screen widget. For the button, the test builds RecorderService from the
 * exact intent the activity sent and checks the file, the recorder state and the level meter. The
 * HalfVolumeRecorder shadow fixes the amplitude so the meter has a known width.
 */
package com.example.registratore

import android.Manifest
import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.MediaRecorder
import android.net.Uri
import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaRecorder
import org.robolectric.shadows.ShadowToast
import java.io.File

// Il microfono di Robolectric è muto: questo dà al registratore metà del volume massimo
@Implements(MediaRecorder::class)
class HalfVolumeRecorder : ShadowMediaRecorder() {
    /**
     * RecorderService turns this into level 16384 × 100 / 32767 = 50, so the bar should cover half
     * the meter.
     */
    @Implementation
    protected fun getMaxAmplitude(): Int = 16384
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [HalfVolumeRecorder::class])
class RecordingTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Consumes one queue entry and returns its action only when that entry started
     * RecorderService; otherwise it returns null.
     */
    private fun startedAction(): String? =
        shadowOf(app).nextStartedService?.takeIf { it.component!!.className == RecorderService::class.java.name }
            ?.getStringExtra("action_param")

    /**
     * Gives the resource id the button's current drawable was loaded from.
     */
    private fun shows(button: ImageView) = shadowOf(button.drawable).createdFromResId

    /**
     * Counts pixels along the middle row that match the meter's paint color, which equals the bar
     * width in whole pixels.
     */
    private fun greenPixels(view: AudioLevelView): Int {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return (0 until view.width).count { bitmap.getPixel(it, view.height / 2) == android.graphics.Color.rgb(46, 125, 50) }
    }

    @Test
    fun recordButtonStartsServiceThatRecordsAndMetersThenStops() {
        // The microphone permission is granted before launch so the activity holds it from the
        // start.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val activity = startRegistered()
        val button = activity.findViewById<ImageView>(R.id.recordButton)
        val meter = activity.findViewById<AudioLevelView>(R.id.audioLevelView)
        // Clears services started at launch, so the next entry comes from the click.
        shadowOf(app).clearStartedServices()

        button.performClick()
        val start = shadowOf(app).nextStartedService
        assertEquals("a", start.getStringExtra("action_param"))
        assertEquals(R.drawable.stop, shows(button))
        assertEquals("Registrazione avviata", ShadowToast.getTextOfLatestToast())

        // No level has been broadcast yet, so the bar is empty.
        assertEquals(0, greenPixels(meter))
        // The service receives the activity's own intent with start id 1.
        val controller = Robolectric.buildService(RecorderService::class.java, start).create().startCommand(0, 1)
        val service = controller.get()
        val recorder = service.recorder!!
        val output = File(shadowOf(recorder).outputPath)
        assertEquals(musicDir(), output.parentFile)
        assertTrue(output.name.endsWith(".mp3"))
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).state)
        // A repeated "a" must keep the same recorder instead of opening a second file.
        controller.withIntent(start).startCommand(0, 2)
        assertSame(recorder, service.recorder)

        // The first level run is posted at once and the next after 200 ms, so 250 ms gives at
        // least one broadcast of 50 and its delivery to the meter.
        shadowOf(activity.mainLooper).idleFor(java.time.Duration.ofMillis(250))
        // Level 50 gives half the width, with a tolerance of one pixel.
        assertEquals(meter.width / 2.0, greenPixels(meter).toDouble(), 1.0)

        button.performClick()
        val stop = shadowOf(app).nextStartedService
        assertEquals("c", stop.getStringExtra("action_param"))
        assertEquals(R.drawable.play, shows(button))
        controller.withIntent(stop).startCommand(0, 3)
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).state)
        assertTrue(shadowOf(service).isStoppedBySelf)
        // A second "c" with no recorder must not throw; the recorder block is skipped and the
        // service stops itself again.
        controller.withIntent(stop).startCommand(0, 4)
    }

    @Test
    fun launcherShortcutsAndDeepLinksStartAndStop() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        startRegistered()
        // MainActivity publishes these shortcuts at launch; they are keyed by id so each action
        // can be looked up.
        val shortcuts = app.getSystemService(ShortcutManager::class.java).dynamicShortcuts.associate { it.id to it.intent!! }
        // The BROWSABLE category makes these match the way a browser sends links.
        val links = listOf("registratore://start_recording", "registratore://stop_recording").map {
            Intent(Intent.ACTION_VIEW, Uri.parse(it)).addCategory(Intent.CATEGORY_BROWSABLE)
        }
        for (link in links) {
            // The manifest must send both links to MainActivity.
            val target = app.packageManager.resolveActivity(link, 0)!!.activityInfo.name
            assertEquals(MainActivity::class.java.name, target)
        }
        val starts = listOf(shortcuts["voice_start_recording"]!!, links[0])
        val stops = listOf(shortcuts["voice_stop_recording"]!!, links[1])
        // Each start and stop pair, first the shortcuts and then the links, runs in fresh activity
        // instances and must produce "a" then "c".
        for ((startIntent, stopIntent) in starts.zip(stops)) {
            shadowOf(app).clearStartedServices()
            Robolectric.buildActivity(MainActivity::class.java, startIntent).setup()
            assertEquals("a", startedAction())
            Robolectric.buildActivity(MainActivity::class.java, stopIntent).setup()
            assertEquals("c", startedAction())
        }
    }

    @Test
    fun widgetButtonTogglesRecording() {
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val id = widgets.createWidget(RecorderWidget::class.java, R.layout.widget_layout)
        // These names must match MainActivity.PREFS_NAME and KEY_IS_RECORDING, which
        // RecorderWidget reads.
        val prefs = app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)

        // The click fires the widget's PendingIntent. Running the main looper delivers that
        // broadcast to RecorderWidget.onReceive.
        widgets.getViewFor(id).findViewById<ImageView>(R.id.widget_button).performClick()
        shadowOf(app.mainLooper).idle()
        assertEquals("a", startedAction())
        assertTrue(prefs.getBoolean("isRecording", false))
        // The widget's view is fetched again after the update, and it must show the stop icon.
        assertEquals(R.drawable.stop, shows(widgets.getViewFor(id).findViewById(R.id.widget_button)))

        widgets.getViewFor(id).findViewById<ImageView>(R.id.widget_button).performClick()
        shadowOf(app.mainLooper).idle()
        // The stored flag is now true, so the second click sends "c" and restores the play icon.
        assertEquals("c", startedAction())
        assertEquals(R.drawable.play, shows(widgets.getViewFor(id).findViewById(R.id.widget_button)))
    }
}
