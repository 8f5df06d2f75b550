/*
 * Exercises the media-select module under Robolectric. The camera screen must return a captured
 * image path, and the video preview must play, show its controls and a completion tip, and refuse
 * to seek without a network. The video picker reads the Videos provider, offers only the short
 * clip and returns the picked one. player writes a 16-byte file and opens the preview on it.
 */
package com.galridor.module_media_select

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.ConnectivityManager
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.SeekBar
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.galridor.module_base.widget.TitleView
import com.galridor.module_media_select.camera.CameraActivity
import com.galridor.module_media_select.selector.Video
import com.galridor.module_media_select.selector.VideoSelectorActivity
import com.hbzhou.open.flowcamera.CaptureImageButton
import com.hbzhou.open.flowcamera.FlowCameraView
import com.pili.pldroid.player.widget.PLVideoView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import testsupport.AppTest
import java.io.File

/**
 * Extends AppTest directly, so screens are launched by hand and results are read from the activity
 * shadows.
 */
class MediaTest : AppTest() {

    /** The device's media store, holding a 10 s clip and a 20 s one. */
    class Videos : ContentProvider() {
        /**
         * Returning true reports the provider as created.
         */
        override fun onCreate() = true
        /**
         * The cursor carries exactly the requested columns. Rows are added only for the external
         * video URI, and every other URI gets an empty cursor.
         */
        override fun query(uri: Uri, projection: Array<out String>?, s: String?, a: Array<out String>?, o: String?) =
            MatrixCursor(projection).apply {
                // The two clips last 10 000 ms and 20 000 ms.
                if (uri == MediaStore.Video.Media.EXTERNAL_CONTENT_URI) for ((name, ms) in listOf("short.mp4" to 10_000L, "long.mp4" to 20_000L))
                    // The projection must be non-null, and every column not named below is filled
                    // with 1L.
                    addRow(projection!!.map { c ->
                        when (c) {
                            MediaStore.Video.Media.DATA -> "/sdcard/DCIM/$name"
                            MediaStore.Video.Media.DISPLAY_NAME -> name
                            MediaStore.Video.Media.DURATION -> ms
                            else -> 1L
                        }
                    })
            }
        /**
         * The other provider operations return null or zero.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }

    @Test
    fun takingAPhotoReturnsItsPathWithResult101() {
        val host = launch(FragmentActivity::class.java)
        // The camera is started for a result from the host, and the shadow records the request.
        CameraActivity.launch(host, CaptureImageButton.BUTTON_STATE_BOTH)
        val started = shadowOf(host).nextStartedActivityForResult
        // The recorded request must carry the camera's capture request code.
        assertEquals(CameraActivity.REQUEST_CAPTURE_CODE, started.requestCode)

        // The recorded intent is launched as is, so the camera sees the same extras.
        val camera = launch(CameraActivity::class.java, started.intent)
        val flow = camera.findViewById<FlowCameraView>(R.id.flowCamera)
        (0 until flow.childCount).map { flow.getChildAt(it) }.first { it is CaptureImageButton }.performClick()

        // The result code and the path extra are read from the camera activity's shadow, and the
        // file at that path must be non-empty.
        assertEquals(CameraActivity.REQUEST_CAPTURE_IMAGE_RESULT_CODE, shadowOf(camera).resultCode)
        val path = shadowOf(camera).resultIntent.getStringExtra(CameraActivity.EXTRA_CAPTURE_IMAGE_RESULT_PATH)
        assertTrue(File(path!!).length() > 0)
    }

    private fun player(): VideoPreviewActivity {
        // The clip is written to the cache directory and its path is passed as the videoPath
        // extra.
        val video = File(app.cacheDir, "clip.mp4").apply { writeBytes(ByteArray(16)) }
        return launch(VideoPreviewActivity::class.java, Intent().putExtra("videoPath", video.path))
    }

    @Test
    fun videoPlaysPausesAndCompletes() {
        val activity = player()
        val view = activity.findViewById<PLVideoView>(R.id.vp_media_player)
        // The wait lasts until the player view reports that it is playing.
        waitFor { view.isPlaying }
        // Clicking the root shows the controller overlay.
        activity.findViewById<View>(R.id.ll_root).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.rl_video_controller).visibility)

        activity.findViewById<View>(R.id.rl_video_controller).performClick()
        // Advancing the main looper by the clip's duration plus one second lets playback run to
        // its end, after which the completion tip must be visible.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(view.duration + 1000))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tv_completion_tip).visibility)
    }

    @Test
    fun seekingWithoutNetworkIsRefused() {
        val activity = player()
        val view = activity.findViewById<PLVideoView>(R.id.vp_media_player)
        waitFor { view.isPlaying }
        val cm = app.getSystemService(ConnectivityManager::class.java)
        // The default network is marked inactive and every network is dropped, so the seek finds
        // no connection.
        shadowOf(cm).setDefaultNetworkActive(false)
        shadowOf(cm).clearAllNetworks()
        val bar = activity.findViewById<SeekBar>(R.id.seek_bar_video)
        bar.progress = 500
        // onStopTrackingTouch is called directly, which stands in for the end of a drag where the
        // seek is handled.
        shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)
        assertEquals(activity.getString(R.string.no_net_error), lastToast())
        // The position stays below half the duration, so the seek to 500 was not applied.
        assertTrue(view.currentPosition < view.duration / 2)
    }

    @Test
    fun pickingALocalVideoReturnsIt() {
        // Videos is registered under MediaStore.AUTHORITY before the picker is launched, so the
        // picker's query reaches it.
        Robolectric.setupContentProvider(Videos::class.java, MediaStore.AUTHORITY)
        val activity = launch(VideoSelectorActivity::class.java)
        val list = activity.findViewById<RecyclerView>(R.id.rv_video_list)
        // The adapter is set only once the query has finished.
        waitFor { list.adapter != null }
        assertEquals(1, list.adapter!!.itemCount) // clips of 16 s and more are not offered
        val title = activity.findViewById<TitleView>(R.id.titleView)
        title.getRightText().performClick()
        // Confirming with nothing checked produces the msg_empty_select_video toast.
        assertEquals(activity.getString(R.string.msg_empty_select_video), lastToast())

        // Measuring and laying out the list at 1080 by 1920 by hand creates the first row's
        // holder.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_check).performClick()
        title.getRightText().performClick()
        assertEquals(VideoSelectorActivity.RESULT_CODE, shadowOf(activity).resultCode)
        // The picked Video comes back as a serializable extra under EXTRA_NAME.
        val video = shadowOf(activity).resultIntent.getSerializableExtra(VideoSelectorActivity.EXTRA_NAME) as Video
        assertEquals("/sdcard/DCIM/short.mp4", video.path)
    }
}
