package com.galridor.love.vip

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import backend.Backend
import com.galridor.love.vip.activity.CommitAuthApplicationActivity
import com.galridor.love.vip.activity.IdentityAuthActivity
import com.hzy.selector.MediaSelectorActivity
import com.hzy.selector.bean.MediaSelectorFile
import com.hzy.selector.resolver.Const
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File
import com.galridor.module_base.R as BaseR
import testsupport.AppTest

class IdentityAuthActivityTest : AppTest() {

    /** Picks [name] from the gallery for the slot [slot] and waits until its upload is marked done. */
    private fun pick(screen: IdentityAuthActivity, slot: Int, done: Int, name: String) {
        screen.findViewById<View>(slot).tap()
        settle()
        screen.dialog("showDialog")!!.dialog!!.findViewById<View>(BaseR.id.btn_open_album).tap()
        val picker = shadowOf(screen).nextStartedActivityForResult
        val photo = File(app.cacheDir, name).apply {
            outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
        val file = MediaSelectorFile().apply { filePath = photo.path; fileName = name }
        shadowOf(screen).receiveResult(picker.intent, Const.CODE_RESULT_MEDIA,
            Intent().putParcelableArrayListExtra(MediaSelectorActivity.EXTRA_RESULT, arrayListOf(file)))
        waitFor { screen.findViewById<View>(done).visibility == View.VISIBLE }
    }

    /** Both photos picked and uploaded, then submitted: the server has them under review; the fee page is next. */
    @Test
    fun identityPhotosUploadedAndSubmitted() {
        val user = loginAs(newPhone(), "baseInfoStatus" to 1)
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        // Turned with the picker dialog open: the dialog comes back and closes.
        val first = open<IdentityAuthActivity>()
        first.findViewById<View>(R.id.ivIdcardFront).tap()
        settle()
        val screen = rotate(first)
        screen.dialog("showDialog")!!.dialog!!.findViewById<View>(BaseR.id.btn_cancel).tap()
        settle()
        assertEquals(null, screen.dialog("showDialog"))
        waitFor { app.getSharedPreferences("cache", 0).getString("qiniuToken", null) != null }
        pick(screen, R.id.ivIdcardFront, R.id.tvFrontStatus, "front.jpg")
        pick(screen, R.id.ivIdcardBack, R.id.tvBackStatus, "pose.jpg")
        settle() // past the double-tap guard: the last tap was on the picker dialog
        screen.findViewById<View>(R.id.tvCommit).tap()
        // the picker's starts may still be queued: look past them
        val next = nextScreen { it.component != null && it.component!!.className != MediaSelectorActivity::class.java.name }
        assertEquals(CommitAuthApplicationActivity::class.java.name, next.component!!.className)
        val stored = Backend.user(user.getString("userId"))!!
        assertEquals(5, stored["identityStatus"])
        assertNotNull(Backend.uploaded(stored.getString("identityPositiveUrl").substringAfterLast("/files/")))
    }

    /** Mistake: submitting without the ID-card photo is refused on the device. */
    @Test
    fun submitWithoutPhotoRefused() {
        loginAs(newPhone(), "baseInfoStatus" to 1)
        val screen = open<IdentityAuthActivity>()
        screen.findViewById<View>(R.id.tvCommit).tap()
        assertEquals("请上传身份证信息", lastToast())
    }
}
