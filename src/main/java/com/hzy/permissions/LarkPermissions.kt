/*
 * Answers at once when every permission is already held. Otherwise it adds a headless
 * PermissionFragment that carries the callback and the permission list, asks the system in
 * onCreate, and removes itself when the answer arrives.
 */
package com.hzy.permissions

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * 运行时权限申请：全部已授予时直接回调 granted；否则经一个无界面的 Fragment 向系统申请，
 * 全部授予回调 granted，有被拒且勾选了不再询问的回调 goSettings，其余拒绝回调 denied
 */
object LarkPermissions {

    private const val TAG = "LarkPermissionsFragment"

    interface PermissionCallback {
        fun granted()
        fun denied()
        fun goSettings()
    }

    fun requestPermission(activity: FragmentActivity, callback: PermissionCallback, vararg permissions: String) {
        if (permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }) {
            callback.granted()
            return
        }
        val fragment = PermissionFragment()
        fragment.callback = callback
        fragment.permissions = arrayOf(*permissions)
        // commitNow adds the fragment before this method returns; allowing state loss lets a late
        // call go through instead of failing.
        activity.supportFragmentManager.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss()
    }

    class PermissionFragment : Fragment() {
        var callback: PermissionCallback? = null
        /**
         * Set by requestPermission before the fragment is added and never saved, so a fragment the
         * system re-creates has no callback.
         */
        var permissions: Array<String> = emptyArray()

        override fun onCreate(savedInstanceState: android.os.Bundle?) {
            super.onCreate(savedInstanceState)
            if (callback == null) {
                // Re-created by the system without a caller to answer: drop out.
                fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
                return
            }
            @Suppress("DEPRECATION")
            requestPermissions(permissions, 1)
        }

        @Deprecated("Deprecated in Java")
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            // Without a callback there is nobody to answer, so the result is dropped.
            val callback = callback ?: return
            // The fragment removes itself before answering, so each request adds one fragment and
            // removes one.
            fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
            // A missing grant result counts as refused; two permissions with results [granted]
            // leave the second one refused.
            val refused = permissions.filterIndexed { i, _ -> grantResults.getOrNull(i) != PackageManager.PERMISSION_GRANTED }
            when {
                // An empty result array refuses nothing, yet it still falls through to denied, not
                // granted.
                permissions.isNotEmpty() && refused.isEmpty() -> callback.granted()
                // After a refusal, no rationale means the system will not ask again, and one such
                // permission is enough to send the user to settings.
                @Suppress("DEPRECATION")
                refused.any { !shouldShowRequestPermissionRationale(it) } -> callback.goSettings()
                else -> callback.denied()
            }
        }
    }
}
