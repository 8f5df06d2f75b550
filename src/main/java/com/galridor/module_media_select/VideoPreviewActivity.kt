/*
 * Plays one video, whose path arrives through the router, in a PLVideoView with a 0–1000 seek bar
 * and mm:ss labels. initView wires taps, the seek bar and player callbacks, then sets the path and
 * starts playback; onPrepared starts again and dismisses the loading dialog. While playing,
 * mShowProgress reposts itself on seekHandler to refresh the bar and labels. pauseVideo, onPause
 * and onDestroy remove it, and completion shows a tip whose tap restarts the video and the loop.
 */
package com.galridor.module_media_select

import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.SeekBar

import androidx.appcompat.widget.AppCompatSeekBar

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.hzy.views.loading.LoadingDialog
import com.pili.pldroid.player.widget.PLVideoView
import com.tendcloud.dot.DotOnclickListener
import com.galridor.module_base.activity.BaseActivity
import com.galridor.module_base.util.NetUtil
import com.galridor.module_base.util.centerShow
import com.galridor.module_media_select.palyer.VideoListener
import kotlinx.android.synthetic.main.activity_viedo_preview.*

import java.io.IOException
import java.util.Formatter
import java.util.Locale

@Route(path = "/module_media/video/video_preview")
class VideoPreviewActivity : BaseActivity(), VideoListener {

    // extra coming
    @Autowired
    internal @JvmField var videoPath = ""

    /**
     * Seek bar scale, so progress maps to a position as duration * progress / 1000.
     */
    private val maxSeekBarLength = 1000
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * mShowProgress runs on that thread and may touch views.
     */
    private val seekHandler = Handler()
    /**
     * Reused for every label, and stringForTime clears it before each format.
     */
    private var mFormatBuilder: StringBuilder? = null
    private var mFormatter: Formatter? = null
    /**
     * Refreshes the views, then, while playing, reposts for the next whole second: at pos 2350 the
     * delay is 650 ms, landing at 3000. If stopped after completion, it pins the bar to full and
     * both labels to the duration.
     */
    private val mShowProgress = object : Runnable {
        override fun run() {
            val pos = setProgressView()

            if (findViewById<PLVideoView>(R.id.vp_media_player).isPlaying) {
                seekHandler.postDelayed(this, (1000 - pos % 1000))
            } else if (isVideoComplete) {
                val seekBar = findViewById<AppCompatSeekBar>(R.id.seek_bar_video)
                seekBar.progress = 1000
                setSeekBarPosition((findViewById<PLVideoView>(R.id.vp_media_player).duration),
                        (findViewById<PLVideoView>(R.id.vp_media_player).duration))
            }
        }
    }
    private var mLoadingDialog: LoadingDialog? = null
    /**
     * Set by onCompletion and cleared by a tap on the completion tip; mShowProgress reads it to
     * pin the bar at the end.
     */
    var isVideoComplete: Boolean = false

    override fun initLayout(): Int = R.layout.activity_viedo_preview

    override fun initView(savedInstanceState: Bundle?) {
        mFormatBuilder = StringBuilder()
        // The formatter writes into mFormatBuilder, so both must exist before stringForTime is
        // first called.
        mFormatter = Formatter(mFormatBuilder!!, Locale.getDefault())

        mLoadingDialog = LoadingDialog.Builder(this)
                .cancelOutside(false)
                .setMessage("加载中...").create()
        mLoadingDialog?.show()

        // A tap on the controller overlay resumes, and a tap anywhere on the root pauses and
        // brings the overlay back.
        rl_video_controller.setOnClickListener(DotOnclickListener.getDotOnclickListener(View.OnClickListener { v -> startVideo() }))
        ll_root.setOnClickListener(DotOnclickListener.getDotOnclickListener(View.OnClickListener { v -> pauseVideo() }))
        iv_close.setOnClickListener(DotOnclickListener.getDotOnclickListener(View.OnClickListener { v -> finish() }))
        seek_bar_video.max = maxSeekBarLength
        seek_bar_video.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                //progress out of 1000, so calculate the position of progress with media duration.
                val duration = findViewById<PLVideoView>(R.id.vp_media_player).duration
                // Example: duration 90000 ms and progress 250 give 22500 ms.
                var newPosition = duration * progress / 1000L
                newPosition = if (newPosition >= duration) duration else newPosition
                // Only the labels follow the drag, and the player seeks once the touch ends.
                setSeekBarPosition(newPosition, duration)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                //UNUSED
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // Without a network it returns early, so the bar keeps the dragged position but
                // the player does not seek.
                if (!NetUtil.isNetConnected(this@VideoPreviewActivity)) {
                    centerShow(this@VideoPreviewActivity, resources.getString(R.string.no_net_error))
                    return
                }
                val duration = findViewById<PLVideoView>(R.id.vp_media_player).duration
                // Uses the bar's final progress, since onProgressChanged only updated the labels.
                val seekPos = duration * seek_bar_video.progress / 1000L
                findViewById<PLVideoView>(R.id.vp_media_player).seekTo(seekPos)
                setProgressView()
                // Restarts the refresh loop, which pauseVideo may have removed.
                seekHandler.post(mShowProgress)
                if (!findViewById<PLVideoView>(R.id.vp_media_player).isPlaying) {
                    findViewById<PLVideoView>(R.id.vp_media_player).start()
                }
                rl_video_controller.visibility = View.GONE
            }
        })
        findViewById<PLVideoView>(R.id.vp_media_player).setBufferingIndicator(loadingViewRoot)

        findViewById<PLVideoView>(R.id.vp_media_player).setDisplayAspectRatio(PLVideoView.ASPECT_RATIO_PAVED_PARENT)
        // This activity receives all player callbacks through VideoListener.
        findViewById<PLVideoView>(R.id.vp_media_player).setOnPreparedListener(this)
        findViewById<PLVideoView>(R.id.vp_media_player).setOnInfoListener(this)
        findViewById<PLVideoView>(R.id.vp_media_player).setOnCompletionListener(this)
        findViewById<PLVideoView>(R.id.vp_media_player).setOnVideoSizeChangedListener(this)
        findViewById<PLVideoView>(R.id.vp_media_player).setOnErrorListener(this)
        if (!TextUtils.isEmpty(videoPath)) {
            findViewById<PLVideoView>(R.id.vp_media_player).setVideoPath(videoPath)
            try {
                // Called before the player reports prepared, and onPrepared calls it again.
                startVideo()
            } catch (e: IOException) {
                centerShow(this@VideoPreviewActivity, getString(R.string.msg_error_video_play))
                e.printStackTrace()
            }
        }
    }

    /**
     * Does nothing unless playing, so repeated taps or onPause after a pause are harmless.
     */
    private fun pauseVideo() {
        if (findViewById<PLVideoView>(R.id.vp_media_player).isPlaying) {
            findViewById<PLVideoView>(R.id.vp_media_player).pause()
            seekHandler.removeCallbacks(mShowProgress)
            rl_video_controller.visibility = View.VISIBLE
        }
    }

    /**
     * Refreshes once at once, then hands the updates to mShowProgress.
     */
    private fun startVideo() {
        findViewById<PLVideoView>(R.id.vp_media_player).start()
        setProgressView()
        seekHandler.post(mShowProgress)
        rl_video_controller.visibility = View.GONE
    }

    private fun setSeekBarPosition(newPosition: Long, duration: Long) {
        // Null-checks the view before setting both labels.
        if (tv_video_duration != null) {
            tv_video_duration.text = stringForTime(duration)
            tv_video_current_position.text = stringForTime(newPosition)
        }
    }

    /**
     * Hours are dropped: 3725000 ms is 3725 s, giving 62 minutes, and 62 % 60 = 2, so the result
     * is "02:05".
     */
    private fun stringForTime(timeMs: Long): String {
        val totalSeconds = timeMs / 1000
        val seconds = totalSeconds % 60
        val minutes = totalSeconds / 60 % 60

        mFormatBuilder?.setLength(0)
        return mFormatter?.format("%02d:%02d", minutes, seconds).toString()
    }

    /**
     * Returns the position so mShowProgress can time its next post.
     */
    fun setProgressView(): Long {
        val position = findViewById<PLVideoView>(R.id.vp_media_player).currentPosition
        val duration = findViewById<PLVideoView>(R.id.vp_media_player).duration

        // progress bar
        if (findViewById<AppCompatSeekBar>(R.id.seek_bar_video) != null) {
            // A zero or unknown duration sets the bar to 0 and avoids dividing by zero.
            if (duration > 0) {
                // use long to avoid overflow
                val pos = 1000L * position / duration
                seek_bar_video.progress = pos.toInt()
            } else {
                seek_bar_video.progress = 0
            }
        }

        setSeekBarPosition(position, duration)
        return position
    }

    override fun onPause() {
        super.onPause()
        // Pausing also removes the refresh loop while the activity is in the background.
        pauseVideo()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (findViewById<PLVideoView>(R.id.vp_media_player) != null) {
            // Stops the player, and the steps below drop the dialog and remove mShowProgress so no
            // update runs after destroy.
            findViewById<PLVideoView>(R.id.vp_media_player).stopPlayback()
        }
        mLoadingDialog?.dismiss()
        mLoadingDialog = null
        seekHandler.removeCallbacks(mShowProgress)
    }

    override fun onSeekComplete() {

    }

    override fun onBufferingUpdate(percent: Int) {
        // The buffering percent goes straight into the secondary progress.
        seek_bar_video.secondaryProgress = percent
    }

    override fun onCompletion() {
        isVideoComplete = true
        rl_video_controller.visibility = View.GONE
        tv_completion_tip.visibility = View.VISIBLE
        // The tip restarts playback, clears the completion flag and restarts the refresh loop.
        tv_completion_tip.setOnClickListener(DotOnclickListener.getDotOnclickListener(View.OnClickListener { v ->
            findViewById<PLVideoView>(R.id.vp_media_player).start()
            isVideoComplete = false
            setProgressView()
            seekHandler.post(mShowProgress)
            tv_completion_tip.visibility = View.GONE
        }))
    }

    override fun onPrepared(status: Int) {
        startVideo()
        // The dialog is only dismissed here or in onDestroy.
        mLoadingDialog?.dismiss()
        mLoadingDialog = null
    }

    override fun onInfo(what: Int, extra: Int) {

    }

    override fun onVideoSizeChanged(width: Int, height: Int) {

    }

    override fun onError(errorCode: Int): Boolean {
        return false
    }

    companion object {

        fun launch(videoPath: String) {
            // Passes the path under the "videoPath" extra key that the autowired injector reads.
            ARouter.getInstance().build("/module_media/video/video_preview").withString("videoPath", videoPath).navigation()
        }
    }
}
