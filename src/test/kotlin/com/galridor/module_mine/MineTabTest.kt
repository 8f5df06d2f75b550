/*
 * Checks the Mine tab against the backend record. Backend.setUser seeds the user before mineTab()
 * builds the fragment, so the profile load picks up the seeded fields. The upload tests tap a
 * button, choose the album option in the dialog and answer the picker through pick. They then poll
 * the stored albums array, because uploads finish off the test's thread. The preview test opens
 * the first album row and deletes it through the title's right text and a confirm dialog.
 */
package com.galridor.module_mine

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.alibaba.fastjson.JSONArray
import com.galridor.module_base.widget.TitleView
import com.galridor.module_mine.activity.EditInfomationActivity
import com.galridor.module_mine.activity.PreviewImageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The Mine tab's own profile summary, album upload, photo preview with delete, real-person upload. */
class MineTabTest : MineTestBase() {

    /**
     * Looked up on each call, so after a fresh mineTab() it reads the new host's strip.
     */
    private fun album(mine: MineHostActivity): RecyclerView = mine.findViewById(R.id.rv_my_album)

    @Test
    fun summaryShowsTheStoredProfileAndOpensEditing() {
        // Must run before mineTab(), whose profile load reads these values. vipStatus 1 shows the
        // VIP mark, and occuPosition becomes the job badge's text.
        Backend.setUser(me, "nickname" to "小橙", "vipStatus" to 1, "occuStatus" to 1, "occuPosition" to "架构师",
            "albums" to listOf(Backend.fileUrl("a.jpg"), Backend.fileUrl("b.jpg")))
        val mine = mineTab()
        assertEquals("小橙", mine.findViewById<TextView>(R.id.tv_user_nick_mame).text.toString())
        assertEquals(View.VISIBLE, mine.findViewById<View>(R.id.iv_user_vip_state).visibility)
        assertEquals("架构师", mine.findViewById<TextView>(R.id.tv_auth_job).text.toString())
        assertEquals(2, album(mine).adapter!!.itemCount)
        tap(mine, R.id.tv_edit_user_info)
        next(EditInfomationActivity::class.java)
    }

    @Test
    fun pickedPhotosAreUploadedToTheAlbum() {
        val mine = mineTab()
        tap(mine, R.id.iv_add_album)
        tapDialog(mine, com.galridor.module_base.R.id.btn_open_album)
        // 64 bytes holding the values 0 to 63. It is not a playable video, only a file with an
        // .mp4 name for the picker result.
        val video = java.io.File(app.cacheDir, "clip.mp4").apply { writeBytes(ByteArray(64) { it.toByte() }) }.absolutePath
        pick(mine, image("one.jpg"), video)
        // The two picked files, one photo and one video, give two album entries.
        waitFor { stored.getJSONArray("albums").size == 2 }
        val albums = stored.getJSONArray("albums").map { it.toString() }
        // Each URL's name after /files/ must be known to Backend.uploaded, so both files really
        // went through the upload.
        assertTrue(albums.all { Backend.uploaded(it.substringAfterLast("/files/")) != null })
        // The video in the strip plays the album's video.
        val strip = album(mineTab())
        val at = albums.indexOfFirst { it.endsWith(".mp4") }
        // The row is laid out only after the adapter has its data, so the test waits for its view
        // holder.
        waitFor { strip.findViewHolderForAdapterPosition(at) != null }
        tap(strip.findViewHolderForAdapterPosition(at)!!.itemView)
        // Tapping the video starts an activity whose videoPath extra equals the stored album URL.
        assertEquals(albums[at], org.robolectric.Shadows.shadowOf(app).nextStartedActivity.getStringExtra("videoPath"))
    }

    @Test
    fun ownPhotoIsPreviewedAndDeleted() {
        val kept = Backend.fileUrl("kept.jpg")
        // A mutable JSONArray with gone.jpg at position 0, so the first row is the one that gets
        // deleted.
        Backend.setUser(me, "albums" to JSONArray(mutableListOf<Any>(Backend.fileUrl("gone.jpg"), kept)))
        val mine = mineTab()
        waitFor { album(mine).findViewHolderForAdapterPosition(0) != null }
        tap(album(mine).findViewHolderForAdapterPosition(0)!!.itemView)
        val preview = next(PreviewImageActivity::class.java)
        // The title's right text acts as the delete action, and tapDialog then confirms it.
        tap(preview.findViewById<TitleView>(R.id.titleView).getRightText())
        tapDialog(preview, com.galridor.module_base.R.id.tv_confirm)
        waitFor { stored.getJSONArray("albums").size == 1 }
        // Only kept remains, so the deletion removed exactly the previewed entry.
        assertEquals(listOf(kept), stored.getJSONArray("albums").toList())
    }

    @Test
    fun realPersonPhotoIsSubmittedAsTheFace() {
        val mine = mineTab()
        tap(mine, R.id.tv_auth_real_person)
        tapDialog(mine, com.galridor.module_base.R.id.btn_open_album)
        pick(mine, image("face.jpg"))
        waitFor { stored.getIntValue("faceStatus") == 5 }
        assertTrue(stored.getString("faceUrl").contains("/files/"))
        // The face picture is stored as faceUrl and leaves albums empty, so the real-person upload
        // does not add to the album.
        assertEquals(0, stored.getJSONArray("albums").size)
    }
}
