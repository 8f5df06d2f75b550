/*
 * Asks the user at runtime for sets of Android permissions through LarkPermissions and turns its
 * three callback outcomes into calls on an IPermissionState. Every method follows one pattern. It
 * builds a fresh PermissionCallback, passes it with a fixed permission list to requestPermission,
 * and keeps no state between calls. On the granted path only onSuccess runs. On the denied and
 * goSettings paths a string resource is first passed to centerShow, and then onError receives one
 * of the two codes declared below.
 */
package com.galridor.module_base.util

import android.Manifest

import androidx.fragment.app.FragmentActivity

import com.hzy.permissions.LarkPermissions
import com.hzy.permissions.LarkPermissions.PermissionCallback
import com.galridor.module_base.IPermissionState
import com.galridor.module_base.R

/**
 * The two constants are the only shared values. They are the codes passed to
 * IPermissionState.onError: 0 from the denied callback and 1 from goSettings. Callers branch on
 * these codes, so the two values must stay distinct.
 */
object PermissionsUtil {
    //权限被拒绝
    const val PERMISSIONS_DENIED = 0
    //跳转到系统设置授权
    const val PERMISSIONS_GO_SETTING = 1

    /**
     * Requests only CAMERA. The activity serves both as the request host and as the Context used
     * to load the message strings.
     */
    fun getCameraPermissions(
        activity: FragmentActivity,
        iPermissionState: IPermissionState
    ) {
        // The anonymous callback captures activity and iPermissionState, so both stay reachable
        // until the library invokes one of its methods.
        LarkPermissions.requestPermission(
            activity,
            object : PermissionCallback {
                override fun granted() {
                    iPermissionState.onSuccess()
                }

                override fun denied() {
                    // The message is passed to centerShow before onError runs, so the caller's
                    // error handling always comes after the text has been handed off.
                    centerShow(activity, activity.getString(R.string.msg_permission_denied))
                    iPermissionState.onError(PERMISSIONS_DENIED)
                }

                override fun goSettings() {
                    centerShow(activity, activity.getString(R.string.msg_permission_go_string))
                    iPermissionState.onError(PERMISSIONS_GO_SETTING)
                }
            },
            Manifest.permission.CAMERA
        )
    }

    /**
     * Asks for write and read external storage together in one request, and reports a single
     * outcome for both.
     */
    fun getWritePermission(
        activity: FragmentActivity,
        iPermissionState: IPermissionState
    ) {
        LarkPermissions.requestPermission(
            activity,
            object : PermissionCallback {
                override fun granted() {
                    iPermissionState.onSuccess()
                }

                override fun denied() {
                    centerShow(activity, activity.getString(R.string.msg_permission_denied))
                    iPermissionState.onError(PERMISSIONS_DENIED)
                }

                override fun goSettings() {
                    centerShow(activity, activity.getString(R.string.msg_permission_go_string))
                    iPermissionState.onError(PERMISSIONS_GO_SETTING)

                }
            },
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
        )
    }

    /**
     * Asks for fine, coarse and extra-command location permissions in one request, so the caller
     * gets one outcome for the whole set rather than one per permission.
     */
    fun getLocalPermission(
        activity: FragmentActivity,
        iPermissionState: IPermissionState
    ) {
        LarkPermissions.requestPermission(
            activity,
            object : PermissionCallback {
                override fun granted() {
                    iPermissionState.onSuccess()
                }

                override fun denied() {
                    centerShow(activity, activity.getString(R.string.msg_permission_denied))
                    iPermissionState.onError(PERMISSIONS_DENIED)
                }

                override fun goSettings() {
                    centerShow(activity, activity.getString(R.string.msg_permission_go_string))
                    iPermissionState.onError(PERMISSIONS_GO_SETTING)
                }
            },
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS
        )
    }

    /**
     * Besides RECORD_AUDIO, this also includes both storage permissions. A caller that wants only
     * the microphone still has storage in the same request and receives one combined result.
     */
    fun getRecordAudioPermission(
        activity: FragmentActivity,
        iPermissionState: IPermissionState
    ) {
        LarkPermissions.requestPermission(
            activity,
            object : PermissionCallback {
                override fun granted() {
                    iPermissionState.onSuccess()
                }

                override fun denied() {
                    centerShow(activity, activity.getString(R.string.msg_permission_denied))
                    iPermissionState.onError(PERMISSIONS_DENIED)
                }

                override fun goSettings() {
                    centerShow(activity, activity.getString(R.string.msg_permission_go_string))
                    iPermissionState.onError(PERMISSIONS_GO_SETTING)
                }
            },
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
        )
    }

    /**
     * Requests the union of the lists above, seven permissions in one call. It reports the same
     * failure codes as the single-purpose methods.
     */
    fun getAllPermission(
        activity: FragmentActivity,
        iPermissionState: IPermissionState
    ) {
        LarkPermissions.requestPermission(
            activity,
            object : PermissionCallback {
                override fun granted() {
                    iPermissionState.onSuccess()
                }

                override fun denied() {
                    centerShow(activity, activity.getString(R.string.msg_permission_denied))
                    iPermissionState.onError(PERMISSIONS_DENIED)
                }

                override fun goSettings() {
                    centerShow(activity, activity.getString(R.string.msg_permission_go_string))
                    iPermissionState.onError(PERMISSIONS_GO_SETTING)
                }
            },
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS
        )
    }

    /**
     * Requests the same seven permissions but takes no listener. Granted does nothing and the
     * other two paths only show their messages, so a caller of this overload cannot learn the
     * outcome.
     */
    fun getAllPermission(activity: FragmentActivity) {
        LarkPermissions.requestPermission(
            activity,
            object : PermissionCallback {
                // Left empty, so a grant here produces no message and nothing is reported.
                override fun granted() {
                }

                override fun denied() {
                    centerShow(activity, activity.getString(R.string.msg_permission_denied))
                }

                override fun goSettings() {
                    centerShow(activity, activity.getString(R.string.msg_permission_go_string))
                }
            },
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS
        )
    }
}
