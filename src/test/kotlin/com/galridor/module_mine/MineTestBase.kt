/*
 * Supplies the Mine-tab tests with a host screen and helpers. MineHostActivity plays the part of
 * the main screen: it holds a MineFragment and passes activity results on to it, since the picker
 * and camera answers reach the activity. MineTestBase logs a user in before each test and grants
 * camera and storage permissions. After every screen it opens through mineTab or next, it fetches
 * the upload token into CacheUtil under qiniuToken and waits for it, so later uploads have a
 * token. pick feeds a picker result through Robolectric's receiveResult and waits until no dialog
 * shows.
 */
package com.galridor.module_mine

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.galridor.module_base.service.RequestParamsUtil
import com.galridor.module_base.util.CacheUtil
import com.galridor.module_base.util.RequestUtil
import com.galridor.module_mine.fragment.MineFragment
import com.hzy.selector.MediaSelectorActivity
import com.hzy.selector.bean.MediaSelectorFile
import com.hzy.selector.resolver.Const
import org.junit.Assert.assertEquals
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testsupport.AppTest
import java.io.File

/** Hosts the Mine tab as MainActivity does, handing picker/camera results on to it. */
class MineHostActivity : AppCompatActivity() {
    /**
     * Set by mineTab right after launch. A result that arrives before that throws, because the
     * property is lateinit.
     */
    lateinit var mine: MineFragment

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes every result on to the fragment, whatever its request code.
        mine.onActivityResult(requestCode, resultCode, data)
    }
}

/** Helpers of the Mine-tab tests: a logged-in user with an upload token, taps, picks, toasts. */
abstract class MineTestBase : AppTest() {
    lateinit var me: String
    val stored get() = backend.Backend.user(me)!!

    @Before
    fun setUpUser() {
        me = loginReady().getString("userId")
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /** Fetches the QiNiu upload token as MainActivity does at start. */
    fun uploadToken(activity: Activity) {
        // Goes through the app's own RequestUtil with the token request parameters. Only success
        // caches the data; errors are dropped, so a failing request leaves the cache empty and the
        // wait below does not pass.
        RequestUtil(activity, RequestParamsUtil(activity).getQiNiuToken()).sendRequest("getQiNiuToken", object : RequestUtil.IRequestListener {
            override fun onRequestSuccess(data: String) = CacheUtil.putString(activity, "qiniuToken", data)
            override fun onRequestError(code: Int?) {}
        })
        // isNullOrEmpty covers both a missing key and an empty value.
        waitFor { !CacheUtil.getString(activity, "qiniuToken").isNullOrEmpty() }
    }

    /** The Mine tab, its profile loaded. */
    fun mineTab(): MineHostActivity {
        val host = launch(MineHostActivity::class.java)
        host.mine = MineFragment()
        // commitNow attaches the fragment to the content view synchronously, before the wait
        // starts.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, host.mine).commitNow()
        // The job badge gets its text only when the profile load has answered, so a non-empty
        // badge marks the tab as loaded.
        waitFor { host.findViewById<TextView>(R.id.tv_auth_job).text.isNotEmpty() }
        uploadToken(host)
        return host
    }

    /** Opens the activity the last navigation started, checked to be [cls]. */
    fun <T : Activity> next(cls: Class<T>): T {
        val intent = shadowOf(app).nextStartedActivity
        // intent is null when nothing started. The safe call turns that into a class mismatch
        // failure rather than a NullPointerException.
        assertEquals(cls.name, intent?.component?.className)
        // Every opened screen gets a fresh token fetch, so screens that upload find a token in the
        // cache.
        return launch(cls, intent).also { uploadToken(it) }
    }

    /** A small JPEG on the device. */
    fun image(name: String = "photo.jpg"): String {
        val file = File(app.cacheDir, name)
        // Compresses an 8 by 8 ARGB bitmap at quality 90, overwriting any earlier file of the same
        // name.
        file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file.absolutePath
    }

    /** Answers the media picker that [activity] opened last with [paths]. */
    fun pick(activity: Activity, vararg paths: String) {
        // Takes the picker start that the last tap queued, which must be MediaSelectorActivity.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaSelectorActivity::class.java.name, started.intent.component?.className)
        // Each path becomes a MediaSelectorFile carrying its own file name, in the given order.
        val files = ArrayList(paths.map { p -> MediaSelectorFile().apply { filePath = p; fileName = File(p).name } })
        // Replays the result the way the picker would send it, with Const.CODE_RESULT_MEDIA as the
        // result code.
        shadowOf(activity).receiveResult(started.intent, Const.CODE_RESULT_MEDIA, Intent().putParcelableArrayListExtra(MediaSelectorActivity.EXTRA_RESULT, files))
        // Waits until the latest dialog is gone, or never existed, so any dialog opened by
        // handling the result has closed.
        waitFor { ShadowDialog.getLatestDialog()?.isShowing != true }
    }

    /** The shown TextView under [root] whose text is [text], or null. */
    fun findText(root: View, text: String): TextView? = when {
        root is TextView && root.text.toString() == text && root.isShown -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { findText(root.getChildAt(it), text) }
        else -> null
    }

    /** Taps a button ([id]) of the dialog fragment [activity] shows last. */
    fun tapDialog(activity: AppCompatActivity, id: Int) {
        // last() picks the newest DialogFragment and throws if none is attached, so the dialog
        // must already be showing.
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last()
        tap(dialog.requireView().findViewById(id))
    }
}
