/*
 * startRegistered and musicDir are shared with the other test classes. The first test covers the
 * recordings list: a swipe rereads the folder, and the row menu plays, shares and deletes a file.
 * The second covers settings: values saved in SettingsActivity reach MainActivity through its
 * broadcast, and the close item finishes the activity. Each test reaches the menus and listeners
 * directly, not through real touch input.
 */
package com.example.registratore

import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.widget.CheckBox
import android.widget.EditText
import android.widget.PopupMenu
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import java.io.File

// Avvia MainActivity su un dispositivo già registrato (nessun controllo sul server)
fun startRegistered(intent: Intent? = null): MainActivity {
    // commit writes the flag before the activity is built, so it skips registration with the
    // server.
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
        .putBoolean("isRegistered", true).commit()
    // A null intent gives a plain launch, and setup brings the activity to visible.
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
}

/**
 * This is the same app-specific Music folder that RecorderService writes into. On Robolectric's
 * emulated storage the folder is never null.
 */
fun musicDir(): File = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_MUSIC)!!

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * findViewHolderForAdapterPosition returns a holder only for rows that are bound, so the row
     * must be on screen. The click opens the row's popup, which the shadow records as the latest
     * popup.
     */
    private fun rowMenu(activity: MainActivity, row: Int): PopupMenu {
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        list.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<android.view.View>(R.id.menuButton).performClick()
        return ShadowPopupMenu.getLatestPopupMenu()
    }

    /**
     * Calls the popup's listener with the chosen item, without showing or clicking the menu.
     */
    private fun choose(popup: PopupMenu, itemId: Int) =
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(itemId))

    @Test
    fun swipeRereadsTheFolderAndRowMenuPlaysExportsAndDeletes() {
        // This file exists before launch, so the first load lists 1 item.
        val first = File(musicDir(), "a.mp3").apply { writeText("x") }
        val activity = startRegistered()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(1, list.adapter!!.itemCount)

        // This file appears only after the refresh below.
        File(musicDir(), "b.mp3").writeText("x")
        val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        // SwipeRefreshLayout has no public way to fire its listener, so the library's private
        // field is read. A rename inside the library would break this line.
        ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(swipe, "mListener").onRefresh()
        // Running the posted work must update the list to 2 items and turn the spinner off.
        shadowOf(activity.mainLooper).idle()
        assertEquals(2, list.adapter!!.itemCount)
        assertFalse(swipe.isRefreshing)
        // The order of the rows is not assumed; the row shown as "a.mp3" is found by its text.
        val row = (0..1).first { list.findViewHolderForAdapterPosition(it)!!.itemView
            .findViewById<android.widget.TextView>(R.id.fileNameTextView).text == "a.mp3" }

        // Only this path gets media info, so a successful play proves that the player opened this
        // file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(first.absolutePath), ShadowMediaPlayer.MediaInfo(1000, 0))
        var player: android.media.MediaPlayer? = null
        ShadowMediaPlayer.setCreateListener { created, _ -> player = created }
        choose(rowMenu(activity, row), R.id.menu_listen)
        assertTrue(player!!.isPlaying)
        assertEquals(DataSource.toDataSource(first.absolutePath), shadowOf(player).dataSource)

        // Export must wrap an ACTION_SEND in a chooser and share a content URI from the app's
        // FileProvider, not the file path.
        choose(rowMenu(activity, row), R.id.menu_export)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("content", uri.scheme)
        assertEquals("com.example.registratore.fileprovider", uri.authority)
        assertTrue(uri.path!!.endsWith("a.mp3"))

        // Delete must remove the file from disk, show the toast and drop the list back to 1 item.
        choose(rowMenu(activity, row), R.id.menu_delete)
        assertFalse(first.exists())
        assertEquals("File eliminato", ShadowToast.getTextOfLatestToast())
        assertEquals(1, list.adapter!!.itemCount)
    }

    @Test
    fun settingsFromOptionsMenuSaveAndMainReloadsThenChiudiCloses() {
        val activity = startRegistered()
        activity.onOptionsItemSelected(RoboMenuItem(R.id.menu_settings))
        val open = shadowOf(activity).nextStartedActivity
        assertEquals(SettingsActivity::class.java.name, open.component!!.className)
        // SettingsActivity is built from the intent MainActivity actually started.
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, open).setup().get()
        val who = settings.findViewById<EditText>(R.id.whoAreYouEditText)
        // With empty preferences, the fields show the fallback values.
        assertEquals("Utente", who.text.toString())
        assertEquals("Ho bisogno di aiuto!", settings.findViewById<EditText>(R.id.messageHelpEditText).text.toString())

        who.setText("Anna")
        settings.findViewById<EditText>(R.id.emergencyPhoneEditText).setText("112")
        settings.findViewById<CheckBox>(R.id.useSmsCheckbox).isChecked = true
        settings.findViewById<android.view.View>(R.id.saveButton).performClick()
        // Running the main looper delivers the settings broadcast to MainActivity.
        shadowOf(activity.mainLooper).idle()
        val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        assertEquals("Anna", prefs.getString("whoAreYou", null))
        assertEquals("112", prefs.getString("emergencyPhone", null))
        assertTrue(prefs.getBoolean("useSms", false))
        // An untouched field is still stored with its shown value, because Save writes every
        // field.
        assertEquals("Ho bisogno di aiuto!", prefs.getString("messageHelp", null))
        assertTrue(settings.isFinishing)
        // MainActivity's private fields are read by name, so renaming them breaks these checks.
        assertEquals("Anna", ReflectionHelpers.getField<String>(activity, "whoAreYou"))
        assertEquals(true, ReflectionHelpers.getField<Boolean>(activity, "useSms"))

        activity.onOptionsItemSelected(RoboMenuItem(R.id.menu_close))
        assertTrue(activity.isFinishing)
    }
}
