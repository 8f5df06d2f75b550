/*
 * Covers the edit-profile hub and the screens under its rows. Each test reaches a screen through a
 * tap and next(), so the upload token is fetched on the way. Submissions are checked by polling
 * the backend record, and the hub is then checked to refresh its completion percentage. selfView
 * computes the expected percentage from the backend's user map inside inStore, so the check
 * follows what the backend reports at that moment rather than a fixed number. The last test opens
 * the read-only pages through ARouter, with the cached current user as the payload.
 */
package com.galridor.module_mine

import android.view.KeyEvent
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.alibaba.android.arouter.launcher.ARouter
import com.contrarywind.view.WheelView
import com.galridor.module_base.util.CacheUtil
import com.galridor.module_base.util.UserUtil
import com.galridor.module_base.widget.TitleView
import com.galridor.module_mine.activity.CheckDetailInfomationActivity
import com.galridor.module_mine.activity.CheckSpouseSelectionStandardActivity
import com.galridor.module_mine.activity.EditDetailInfomationActivity
import com.galridor.module_mine.activity.EditHeadInfoActivity
import com.galridor.module_mine.activity.EditInfomationActivity
import com.galridor.module_mine.activity.EditSpouseSelectionStandardActivity
import com.galridor.module_mine.activity.SelfIntroductionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The edit-profile hub and the screens behind its rows; the read-only detail and criteria pages. */
class ProfileEditTest : MineTestBase() {

    /** A completion percentage as the stand-in now computes it for this user. */
    private fun selfView(key: String) = inStore { backend.ProfileRoutes.selfView(users[me]!!).getIntValue(key) }

    /**
     * Launched directly rather than from the Mine tab, with its own token fetch. It is returned so
     * later steps can inspect the hub after a child screen saves.
     */
    private fun hub() = launch(EditInfomationActivity::class.java).also { uploadToken(it) }

    @Test
    fun hubShowsCompletionAndItsNoticeCanBeSilenced() {
        val hub = mineTab().let { tap(it, R.id.tv_edit_user_info); next(EditInfomationActivity::class.java) }
        tapDialog(hub, com.galridor.module_base.R.id.tv_cancel)   // "不再提醒"
        // Cancel on the notice writes notTipsEditInfomationDialog as true into CacheUtil.
        assertTrue(CacheUtil.getBoolean(hub, "notTipsEditInfomationDialog"))
        // The expected text is 已完成, then the cached user's detailsProp, then a percent sign; a
        // detailsProp of 40 would read 已完成40%.
        assertNotNull(findText(hub.window.decorView, "已完成" + cachedUser()!!.getIntValue("detailsProp") + "%"))
    }

    @Test
    fun newAvatarIsUploadedForReview() {
        val head = mineTab().let { tap(it, R.id.civ_user_head); next(EditHeadInfoActivity::class.java) }
        tap(head, R.id.iv_user_head)
        // Tapping the avatar opens a chooser, and tv_choose_image leads to the media picker that
        // pick answers.
        tapDialog(head, com.galridor.module_base.R.id.tv_choose_image)
        pick(head, image("me.jpg"))
        // The picked image is sent only when tv_save_head is tapped.
        tap(head, R.id.tv_save_head)
        waitFor { stored.getIntValue("avatarStatus") == 5 }
        // The stored avatarUrl's file name after /files/ must be an uploaded file.
        assertNotNull(backend.Backend.uploaded(stored.getString("avatarUrl").substringAfterLast("/files/")))
    }

    @Test
    fun detailsSendNicknameAndChangedFields() {
        val hub = hub()
        val detail = hub.let { tap(it, R.id.liv_user_basic_info_edit); next(EditDetailInfomationActivity::class.java) }
        // Has leading, trailing and inner spaces. The wait below expects 新昵称, so every space is
        // removed before sending.
        detail.findViewById<EditText>(R.id.etNickname).setText(" 新 昵称 ")
        tap(detail, R.id.llSmoking)
        // Confirms the smoking dialog at its opening choice, which the check below expects to be
        // 不吸烟.
        tapDialog(detail, com.galridor.module_base.R.id.tv_confirm)
        tap(detail.findViewById<TitleView>(R.id.titleView).getRightText())
        waitFor { stored.getString("nickname") == "新昵称" }
        assertEquals("不吸烟", stored.getString("smokingStatus"))
        // selfView is evaluated on each poll, so the expected value tracks the backend once the
        // save lands.
        waitFor { findText(hub.window.decorView, "已完成" + selfView("detailsProp") + "%") != null }   // the hub refreshes
    }

    @Test
    fun selfIntroductionIsSubmittedForReview() {
        val hub = hub()
        val intro = hub.let { tap(it, R.id.liv_user_introduce_edit); next(SelfIntroductionActivity::class.java) }
        intro.findViewById<EditText>(R.id.etIntroduction).setText("喜欢旅行和读书")
        tap(intro, R.id.tv_commit)
        waitFor { stored.getIntValue("introduceStatus") == 5 }
        assertEquals("喜欢旅行和读书", stored.getString("introduce"))
        waitFor { findText(hub.window.decorView, "审核中") != null }
    }

    @Test
    fun mateCriteriaSendTheChosenMaritalStatus() {
        // Logs in again with the same phone and these seeded fields, so the criteria screen starts
        // from 丧偶.
        loginReady(stored.getString("phoneNumber"), "maritalStatus" to "离异", "choMaritalStatus" to "丧偶")
        val hub = hub()
        val mate = hub.let { tap(it, R.id.liv_user_spouse_selection_edit); next(EditSpouseSelectionStandardActivity::class.java) }
        assertEquals("丧偶", mate.findViewById<TextView>(R.id.tvMarryStatus).text.toString())
        tap(mate, R.id.llMarry)
        // The wheel opens on "不限"; one step down is the first real choice.
        val wheel = mate.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last().requireView()
            .findViewById<WheelView>(com.galridor.module_base.R.id.incomeStartWheelView)
        // A key-down event is enough to step the wheel, with no touch gesture needed.
        wheel.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN))
        tapDialog(mate, com.galridor.module_base.R.id.tv_confirm)
        tap(mate.findViewById<TitleView>(R.id.titleView).getRightText())
        waitFor { stored.getString("choMaritalStatus") == "未婚" }
        // The hub must show the choiceProp value that selfView reads from the backend.
        waitFor { findText(hub.window.decorView, "已完成" + selfView("choiceProp") + "%") != null }
    }

    @Test
    fun ownDetailAndCriteriaPagesShowTheProfile() {
        val user = UserUtil.getCurrentUser(app)
        // The route path leads to CheckDetailInfomationActivity, which next() checks. The user
        // travels as an object extra.
        ARouter.getInstance().build("/module_mine/checkDetailInfomation").withObject("user", user).navigation()
        assertEquals(user!!.nickname, next(CheckDetailInfomationActivity::class.java).findViewById<TextView>(R.id.tvNickname).text.toString())
        ARouter.getInstance().build("/module_mine/checkSpouseSelectionStandard").withObject("user", user).navigation()
        // The fresh user has no city, so the criteria page shows 未填写.
        assertEquals("未填写", next(CheckSpouseSelectionStandardActivity::class.java).findViewById<TextView>(R.id.tvCity).text.toString())
    }
}
