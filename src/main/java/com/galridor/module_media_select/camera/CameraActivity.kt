/*
 * Hosts a camera screen that takes a photo or records a video and hands the file path back to the
 * caller as the activity result. Callers start it with launch, which routes by path and passes the
 * capture mode as an int extra. captureMode keeps its default unless the generated injector copies
 * that extra into it. Each success callback stores the absolute path under its own extra key, sets
 * its own result code and finishes, so the caller can tell a photo from a video by the result
 * code.
 */
package com.galridor.module_media_select.camera

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.hbzhou.open.flowcamera.CaptureImageButton
import com.hbzhou.open.flowcamera.listener.ClickListener
import com.hbzhou.open.flowcamera.listener.FlowCameraListener
import com.galridor.module_base.activity.BaseActivity
import com.galridor.module_media_select.R
import kotlinx.android.synthetic.main.activity_camera.*
import java.io.File

@Route(path = "/module_media/camera/camera_activity")
class CameraActivity:BaseActivity() {

    companion object {

        const val EXTRA_CAPTURE_MODE = "CaptureMode"
        const val EXTRA_CAPTURE_VIDEO_RESULT_PATH = "camera_video_result_path"
        const val EXTRA_CAPTURE_IMAGE_RESULT_PATH = "camera_image_result_path"
        /**
         * These codes are passed to setResult in place of RESULT_OK, so the caller must compare
         * the result code against them.
         */
        const val REQUEST_CAPTURE_VIDEO_RESULT_CODE = 100
        const val REQUEST_CAPTURE_IMAGE_RESULT_CODE = 101
        /**
         * launch uses this request code, so the caller's result handler receives it together with
         * one of the result codes above.
         */
        const val REQUEST_CAPTURE_CODE = 2002

        /**
         * 启动拍摄页面
         *
         * @param captureMode 拍摄模式
         */
        fun launch(activity: Activity, captureMode: Int) {
            ARouter.getInstance()
                .build("/module_media/camera/camera_activity")
                .withInt(EXTRA_CAPTURE_MODE, captureMode)
                .navigation(activity, REQUEST_CAPTURE_CODE)
        }
    }

    // 由 CameraActivity$$ARouter$$Autowired 注入
    @JvmField
    var captureMode = CaptureImageButton.BUTTON_STATE_BOTH

    override fun initLayout(): Int = R.layout.activity_camera

    override fun initView(savedInstanceState: Bundle?) {

        flowCamera.setBindToLifecycle(this)
        flowCamera.setCaptureMode(captureMode)
        // Caps the recording length; MediaData.getVideoData separately keeps only videos shorter
        // than 16000 ms.
        flowCamera.setRecordVideoMaxTime(16)
        flowCamera.setFlowCameraListener(object : FlowCameraListener {
            override fun captureSuccess(file: File) {
                val intent = Intent()
                intent.putExtra(EXTRA_CAPTURE_IMAGE_RESULT_PATH, file.absolutePath)
                setResult(REQUEST_CAPTURE_IMAGE_RESULT_CODE, intent)
                finish()
            }

            override fun recordSuccess(file: File) {
                val intent = Intent()
                intent.putExtra(EXTRA_CAPTURE_VIDEO_RESULT_PATH, file.absolutePath)
                setResult(REQUEST_CAPTURE_VIDEO_RESULT_CODE, intent)
                finish()
            }

            override fun onError(videoCaptureError: Int, message: String, cause: Throwable?) {

            }

        })
        // The left button closes the screen without calling setResult, so the caller gets the
        // default canceled result.
        flowCamera.setLeftClickListener(object : ClickListener {
            override fun onClick() {
                finish()
            }
        })
    }
}
