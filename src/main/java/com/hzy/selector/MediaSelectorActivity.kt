/*
 * Shows a four-column grid of device images, plus videos when asked, newest first. The user checks
 * up to maxChoose of them, and they are returned as a parcelable list. onCreate queries MediaStore
 * once into mediaFiles. Taps go through toggle, which keeps each file's isCheck flag and the
 * chosen list in step and refreshes the confirm label. With the camera cell shown, every adapter
 * position is shifted by one. A successful capture returns the already checked files plus the new
 * photo. The pending capture file survives activity recreation through saved state.
 */
package com.hzy.selector

import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import java.io.File
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galridor.love.vip.R
import com.hzy.selector.bean.MediaSelectorFile
import com.hzy.selector.resolver.Const
import com.hzy.selector.util.FileUtil
import com.hzy.selector.util.GlideUtil

/**
 * 媒体选择页：按时间倒序列出设备里的图片（及视频），最多勾选 maxChooseMedia 个，确认后带回选中的文件；
 * 显示拍照格时，拍下的照片连同已勾选的文件直接带回
 */
class MediaSelectorActivity : FragmentActivity() {

    /**
     * Grid order after sorting; an adapter position maps here after subtracting the camera offset.
     */
    private val mediaFiles = ArrayList<MediaSelectorFile>()
    /**
     * Checked files in the order they were checked, which is the order returned on confirm; they
     * are the same objects held in mediaFiles.
     */
    private val chosen = ArrayList<MediaSelectorFile>()
    private var maxChoose = 1
    private var showCamera = false
    /**
     * Non-null only while a capture is pending; onActivityResult clears it before handling the
     * result.
     */
    private var cameraFile: File? = null
    private lateinit var tvConfirm: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored before anything else, so a capture result that arrives after the activity was
        // recreated still finds its file.
        cameraFile = savedInstanceState?.getString(KEY_CAMERA_FILE)?.let { File(it) }
        setContentView(R.layout.hzy_activity_media_selector)
        // A missing or non-positive extra becomes 1.
        maxChoose = intent.getIntExtra(EXTRA_MAX_CHOOSE, 1).coerceAtLeast(1)
        val showVideo = intent.getBooleanExtra(EXTRA_SHOW_VIDEO, false)
        showCamera = intent.getBooleanExtra(EXTRA_SHOW_CAMERA, false)

        val found = queryMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false)
        if (showVideo) found.addAll(queryMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true))
        // Merges images and videos by DATE_ADDED, newest first: an image added at 200 and a video
        // at 300 show as video, then image.
        found.sortByDescending { it.first }
        found.mapTo(mediaFiles) { it.second }

        val recyclerView = findViewById<RecyclerView>(R.id.hzy_rv_media)
        recyclerView.layoutManager = GridLayoutManager(this, 4)
        recyclerView.adapter = MediaAdapter()
        // The empty hint reflects only the media count; the camera cell can still be shown.
        findViewById<View>(R.id.hzy_tv_media_empty).visibility = if (mediaFiles.isEmpty()) View.VISIBLE else View.GONE
        findViewById<View>(R.id.hzy_iv_media_back).setOnClickListener { finish() }
        tvConfirm = findViewById(R.id.hzy_tv_media_confirm)
        tvConfirm.setOnClickListener {
            // The button is also disabled while nothing is chosen; this guard covers any click
            // that still arrives.
            if (chosen.isNotEmpty()) finishWith(chosen)
        }
        // Without this call the button would keep its layout text and enabled state until the
        // first toggle.
        updateConfirm()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only the absolute path is saved; onCreate rebuilds the File from it.
        cameraFile?.let { outState.putString(KEY_CAMERA_FILE, it.absolutePath) }
    }

    private fun finishWith(files: List<MediaSelectorFile>) {
        // Copied into an ArrayList because the parcelable list extra needs one. The result code is
        // Const.CODE_RESULT_MEDIA, not RESULT_OK, so callers must compare against that code.
        setResult(Const.CODE_RESULT_MEDIA, Intent().putParcelableArrayListExtra(EXTRA_RESULT, ArrayList(files)))
        finish()
    }

    private fun openCamera() {
        // A photo counts as one more choice, so at the limit the camera is refused in the same way
        // as a grid tap.
        if (chosen.size >= maxChoose) {
            Toast.makeText(this, getString(R.string.hzy_media_max_choose, maxChoose), Toast.LENGTH_SHORT).show()
            return
        }
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // With no camera app installed, the tap does nothing and no file is created.
        if (intent.resolveActivity(packageManager) == null) return
        val file = FileUtil.createImageFile(this)
        // The camera writes into the empty file created just before; fileToUri also grants the
        // camera write access to it.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtil.fileToUri(this, file, intent))
        // Kept so onActivityResult can find the photo; it is also saved in onSaveInstanceState.
        cameraFile = file
        @Suppress("DEPRECATION")
        startActivityForResult(intent, CODE_CAMERA)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // No pending file means there is no capture to handle.
        val file = cameraFile ?: return
        if (requestCode != CODE_CAMERA) return
        // Cleared before anything else, so the same capture is never handled twice.
        cameraFile = null
        // A cancelled capture or a zero-length file counts as failure, and the empty file is then
        // deleted.
        if (resultCode == RESULT_OK && file.length() > 0) {
            FileUtil.scanImage(this, file)
            // Finishes at once with the new photo after the checked files: two checked plus one
            // photo gives three. The limit check in openCamera keeps the total within maxChoose.
            finishWith(chosen + MediaSelectorFile.selectThisFile(file))
        } else {
            file.delete()
        }
    }

    /**
     * 查询一类媒体，每项带上加入媒体库的时间以便排序
     */
    private fun queryMedia(uri: Uri, isVideo: Boolean): MutableList<Pair<Long, MediaSelectorFile>> {
        // Column order fixes the indices read below: 0 path, 1 name, 2 size, 3 width, 4 height, 5
        // date added, and 6 duration, which exists for videos only.
        val projection = mutableListOf(
            MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT, MediaStore.MediaColumns.DATE_ADDED
        )
        if (isVideo) projection.add(MediaStore.Video.VideoColumns.DURATION)
        val list = ArrayList<Pair<Long, MediaSelectorFile>>()
        val cursor: Cursor = contentResolver.query(
            uri, projection.toTypedArray(), null, null, null
        ) ?: return list
        cursor.use {
            while (it.moveToNext()) {
                // Rows without a file path are skipped.
                val path = it.getString(0) ?: continue
                list.add(it.getLong(5) to MediaSelectorFile().apply {
                    filePath = path
                    fileName = it.getString(1) ?: File(path).name
                    fileSize = it.getLong(2).toInt()
                    width = it.getInt(3)
                    height = it.getInt(4)
                    folderName = FileUtil.getParentFileName(path)
                    folderPath = FileUtil.getParentFilePath(path)
                    this.isVideo = isVideo
                    // Index 6 exists only in the video projection, so image rows never read it.
                    if (isVideo) videoDuration = it.getLong(6)
                })
            }
        }
        return list
    }

    private fun toggle(position: Int) {
        val file = mediaFiles[position]
        // Unchecking is always allowed; only a check past the limit is refused, with a toast.
        if (!file.isCheck && chosen.size >= maxChoose) {
            Toast.makeText(this, getString(R.string.hzy_media_max_choose, maxChoose), Toast.LENGTH_SHORT).show()
            return
        }
        file.isCheck = !file.isCheck
        if (file.isCheck) chosen.add(file) else chosen.remove(file)
        updateConfirm()
    }

    private fun updateConfirm() {
        tvConfirm.text = getString(R.string.hzy_media_confirm, chosen.size, maxChoose)
        tvConfirm.isEnabled = chosen.isNotEmpty()
    }

    private inner class MediaAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Fixed when the adapter is built, which happens after onCreate has read showCamera.
         */
        private val offset = if (showCamera) 1 else 0

        /**
         * Type 1 is the camera cell at position 0 when it is shown; type 0 is a media cell.
         */
        override fun getItemViewType(position: Int): Int = if (position < offset) 1 else 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val layout = if (viewType == 1) R.layout.hzy_item_media_camera else R.layout.hzy_item_media
            val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun getItemCount(): Int = mediaFiles.size + offset

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val itemView = holder.itemView
            if (position < offset) {
                // The camera cell needs only a click listener; no image is bound to it.
                itemView.setOnClickListener { openCamera() }
                return
            }
            val file = mediaFiles[position - offset]
            GlideUtil.loadImage(this@MediaSelectorActivity, file.filePath, itemView.findViewById<ImageView>(R.id.hzy_iv_media))
            itemView.findViewById<CheckBox>(R.id.hzy_cb_media).isChecked = file.isCheck
            val tvDuration = itemView.findViewById<TextView>(R.id.hzy_tv_media_duration)
            tvDuration.visibility = if (file.isVideo) View.VISIBLE else View.GONE
            // Whole seconds from milliseconds: 125000 ms gives 125 s, shown as 2:05. This is also
            // computed for images, but their label is hidden.
            val seconds = file.videoDuration / 1000
            tvDuration.text = String.format("%d:%02d", seconds / 60, seconds % 60)
            itemView.setOnClickListener {
                // Reads adapterPosition at click time rather than the bound position, so a holder
                // that has moved still toggles the right file. The item is then redrawn to refresh
                // its check box.
                toggle(holder.adapterPosition - offset)
                notifyItemChanged(holder.adapterPosition)
            }
        }
    }

    companion object {
        const val EXTRA_MAX_CHOOSE = "hzy_max_choose_media"
        const val EXTRA_SHOW_VIDEO = "hzy_show_video"
        const val EXTRA_SHOW_CAMERA = "hzy_show_camera"
        const val EXTRA_RESULT = "hzy_media_selector_result"
        /**
         * Request code for the camera start, kept apart from the codes in Const.
         */
        private const val CODE_CAMERA = 0x202
        private const val KEY_CAMERA_FILE = "hzy_camera_file"
    }
}
