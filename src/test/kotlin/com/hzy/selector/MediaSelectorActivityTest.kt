/*
 * Checks that the media picker, opened through MediaSelector from a host activity, lists the
 * images a content provider returns and hands back the one the user taps. FakeMediaStore is
 * registered under the MediaStore authority before the picker starts. The host's
 * started-for-result intent is replayed into a real MediaSelectorActivity, whose grid is laid out
 * by hand so its view holders exist. The confirmed result intent is then decoded with
 * obtainMediaFile.
 */
package com.hzy.selector

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.galridor.love.vip.R
import com.hzy.selector.resolver.Const
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testsupport.AppTest

@Config(application = Application::class)
class MediaSelectorActivityTest : AppTest() {

    /** The device's media store, holding two images. */
    class FakeMediaStore : ContentProvider() {
        override fun onCreate() = true
        /**
         * Builds a cursor with exactly the columns the caller asked for, and only the external
         * images URI gets rows. Each column is filled by name. DATE_ADDED is 1000 plus the index,
         * so cat.jpg (1001) is newer than beach.jpg (1000). Every other requested column gets 640.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
            val cursor = MatrixCursor(projection)
            if (uri == MediaStore.Images.Media.EXTERNAL_CONTENT_URI) {
                for ((i, name) in listOf("beach.jpg", "cat.jpg").withIndex()) {
                    cursor.addRow(projection!!.map { column ->
                        when (column) {
                            MediaStore.MediaColumns.DATA -> "/sdcard/DCIM/Camera/$name"
                            MediaStore.MediaColumns.DISPLAY_NAME -> name
                            MediaStore.MediaColumns.DATE_ADDED -> 1000L + i
                            else -> 640
                        }
                    })
                }
            }
            return cursor
        }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    @Test
    fun pickerReturnsTheChosenImage() {
        // Must run before the picker is launched, since the picker's query goes to whichever
        // provider holds MediaStore.AUTHORITY.
        Robolectric.setupContentProvider(FakeMediaStore::class.java, MediaStore.AUTHORITY)
        val host = launch(FragmentActivity::class.java)
        MediaSelector.with(host).setMediaOptions(MediaSelector.MediaOptions().apply { maxChooseMedia = 1 })
            .openMediaSelectorActivity()
        // The selector only asks the host to start an activity for result; Robolectric records
        // that intent instead of launching it, so the test takes it and checks the request code.
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(Const.CODE_REQUEST_MEDIA, started.requestCode)

        val picker = launch(MediaSelectorActivity::class.java, started.intent)
        val grid = picker.findViewById<RecyclerView>(R.id.hzy_rv_media)
        // A RecyclerView creates no item views until it is measured and laid out; without these
        // two calls findViewHolderForAdapterPosition(1) gives null.
        grid.measure(0, 0)
        grid.layout(0, 0, 1080, 1920)
        // Newest first: the later-added cat.jpg heads the grid; pick the second, beach.jpg.
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        picker.findViewById<android.view.View>(R.id.hzy_tv_media_confirm).performClick()

        assertEquals(Const.CODE_RESULT_MEDIA, shadowOf(picker).resultCode)
        // The folder name expected is the last directory of the DATA path the provider gave,
        // /sdcard/DCIM/Camera.
        val chosen = MediaSelector.obtainMediaFile(shadowOf(picker).resultIntent)!!
        assertEquals(listOf("/sdcard/DCIM/Camera/beach.jpg"), chosen.map { it.filePath })
        assertEquals("Camera", chosen[0].folderName)
    }
}
