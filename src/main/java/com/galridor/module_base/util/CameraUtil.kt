/*
 * Lets the user pick images or video, or take a photo. choosePicture asks for storage-write
 * permission first. It asks for camera permission only when the camera entry will be shown, then
 * opens the MediaSelector screen with cropping on and compression off. A denied permission ends
 * the flow with no callback or message. openCamera starts the system image-capture intent, which
 * writes into a new image file. It returns that file so the caller can read it when the result for
 * IMAGE_CAMERA_REQUEST_CODE comes back.
 */
package com.galridor.module_base.util

import android.app.Activity
import android.content.Intent
import android.provider.MediaStore
import androidx.fragment.app.FragmentActivity
import com.hzy.selector.MediaSelector
import com.hzy.selector.util.FileUtil
import com.galridor.module_base.IPermissionState
import java.io.File
import com.galridor.module_base.consts.NumConstant

object CameraUtil {

    /**
     * 从相册或打开相机
     */
    fun choosePicture(activity: Activity, isShowCamera: Boolean, isShowVideo: Boolean, maxChoosePictures: Int) {
        // The activity is cast to FragmentActivity, so any other Activity throws
        // ClassCastException.
        PermissionsUtil.getWritePermission(
            activity as FragmentActivity,
            object : IPermissionState {
                override fun onSuccess() {
                    // Without the camera entry, the camera permission is not requested and the
                    // selector opens right after the write grant.
                    if (isShowCamera) {
                        PermissionsUtil.getCameraPermissions(
                            activity as FragmentActivity,
                            object : IPermissionState {
                                override fun onSuccess() {
                                    openMediaSelect(
                                        activity as FragmentActivity,
                                        isShowCamera,
                                        isShowVideo,
                                        maxChoosePictures
                                    )
                                }

                                // A camera denial leaves the user where they were; the selector
                                // never opens.
                                override fun onError(code: Int) {
                                }

                            }
                        )
                    } else {
                        openMediaSelect(
                            activity as FragmentActivity,
                            isShowCamera,
                            isShowVideo,
                            maxChoosePictures
                        )
                    }
                }

                // A denied write permission stops the flow here, before any camera request.
                override fun onError(code: Int) {
                }
            }
        )
    }

    private fun openMediaSelect(
        activity: FragmentActivity,
        showCamera: Boolean,
        showVideo: Boolean,
        maxChoosePictures: Int
    ) {
        val options = MediaSelector.MediaOptions()
        options.isShowCamera = showCamera
        options.isCompress = false
        options.isShowVideo = showVideo
        // Cropping is always on and compression always off, whatever the caller passes.
        options.isCrop = true
        // Caps how many items the user may select in one pass.
        options.maxChooseMedia = maxChoosePictures
        MediaSelector.with(activity)
            .setMediaOptions(options)
            .openMediaSelectorActivity()
    }

    /**
     * 打开相机
     */
    fun openCamera(activity: FragmentActivity): File {
        // The file is created only when some app can handle the capture intent.
        var file: File? = null
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Lets the camera app write the photo into the URI passed as EXTRA_OUTPUT.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        if (intent.resolveActivity(activity.packageManager) != null) {
            file = FileUtil.createImageFile(activity)
            val uri = FileUtil.fileToUri(activity, file, intent)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
            // The result comes back to this activity's onActivityResult with
            // IMAGE_CAMERA_REQUEST_CODE. The photo is then in the returned file, not in the result
            // intent.
            activity.startActivityForResult(intent, NumConstant.IMAGE_CAMERA_REQUEST_CODE)
        }
        // If no camera app resolved, file is still null and the !! throws NullPointerException.
        return file!!
    }

}
