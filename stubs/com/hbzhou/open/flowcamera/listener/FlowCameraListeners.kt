// Stand-in for FlowCamera's listener interfaces (com.hbzhou.open.flowcamera.listener).
package com.hbzhou.open.flowcamera.listener

import java.io.File

interface FlowCameraListener {
    fun captureSuccess(file: File)
    fun recordSuccess(file: File)
    fun onError(videoCaptureError: Int, message: String, cause: Throwable?)
}

interface ClickListener {
    fun onClick()
}
