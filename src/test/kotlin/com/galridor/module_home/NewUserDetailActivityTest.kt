/*
 * Covers another member's profile screen as seen by a logged-in viewer. Each test creates members
 * through otherUser, opens the profile through HomeTest.profile and taps one entry on it. It then
 * checks the view text, a dialog found by its tag, the next started intent, or the likes, actives
 * and blacklist in the store. more finds the single visible ImageView among the title bar's
 * children, and the report and block flows start from it.
 */
package com.galridor.module_home

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import backend.Active
import backend.Backend
import com.galridor.module_base.dialog.ReportDialog
import com.galridor.module_base.dialog.VerifiedDialog
import com.galridor.module_base.widget.TitleView
import com.galridor.module_home.activity.NewUserDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Another member's profile (/module_home/userDetail) and what it lets a viewer do. */
class NewUserDetailActivityTest : HomeTest() {

    /**
     * Reads the current text of the TextView with the given id as a plain String.
     */
    private fun text(a: NewUserDetailActivity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** The "…" of the title bar, as a viewer sees it. */
    private fun more(a: NewUserDetailActivity): View = a.findViewById<TitleView>(R.id.titleView).let { t ->
        (0 until t.childCount).map(t::getChildAt).single { it is ImageView && it.isShown }
    }

    /**
     * Returns the type and value of every active sent from one user to another, in store order.
     */
    private fun actives(from: String, to: String) = inStore { actives.filter { it.from == from && it.to == to } }
        .map { it.type to it.value }

    @Test
    fun showsTheStoredProfile() {
        loginReady()
        val other = otherUser("nickname" to "小雅", "city" to "杭州", "age" to 26, "occuStatus" to 1, "occuPosition" to "教师")
        val a = profile(other.getString("userId"))
        assertEquals("小雅", text(a, R.id.tv_nick_name))
        // Age 26 and city 杭州 are joined by a middle dot in the info line.
        assertEquals("26·杭州", text(a, R.id.tv_user_info))
        assertEquals("教师", text(a, R.id.tv_auth_job))
    }

    @Test
    fun likeThenUnlike() {
        val me = loginReady().getString("userId")
        val other = otherUser().getString("userId")
        val a = profile(other)
        tap(a.findViewById(R.id.tv_user_detail_like))
        // The button label flips once the like is answered, and only then is the store checked.
        waitFor { text(a, R.id.tv_user_detail_like) == "取消喜欢" }
        assertTrue(inStore { (me to other) in likes })
        tap(a.findViewById(R.id.tv_user_detail_like))
        // A second tap on the same button removes the like, and the label flips back.
        waitFor { text(a, R.id.tv_user_detail_like) == "喜欢" }
        assertTrue(inStore { (me to other) !in likes })
    }

    @Test
    fun inviteToVerifyTheirCar() {
        val me = loginReady().getString("userId")
        val other = otherUser().getString("userId")
        tap(profile(other).findViewById(R.id.tv_auth_car))
        waitFor { lastToast() == "邀请成功" }
        // An active of type 3 with value 2 from the viewer to this member must be recorded.
        assertTrue(actives(me, other).contains(3 to 2))
    }

    @Test
    fun verifiedJobShowsItsDetails() {
        loginReady()
        // occuStatus 1 marks the job as verified, and the fixed audit time gives the dialog a date
        // to show.
        val other = otherUser("occuStatus" to 1, "occupation" to "教育", "occuPosition" to "教师", "gmtAuditOccu" to 1_600_000_000_000L)
        val a = profile(other.getString("userId"))
        tap(a.findViewById(R.id.tv_auth_job))
        // Tapping the verified job opens a VerifiedDialog under the tag "edu".
        val dialog = a.supportFragmentManager.findFragmentByTag("edu") as VerifiedDialog
        assertEquals("职业认证", dialog.requireView().findViewById<TextView>(com.galridor.module_base.R.id.tvTitle).text)
        assertEquals("教师", dialog.requireView().findViewById<TextView>(com.galridor.module_base.R.id.tvValue2).text)
    }

    @Test
    fun albumNeedsThreeOwnPhotosThenOpens() {
        loginReady()
        val photos = listOf("a.jpg", "b.jpg", "c.jpg").map(Backend::fileUrl)
        val other = otherUser("albums" to photos).getString("userId")
        val a = profile(other)
        tap(a.findViewById(R.id.liv_user_album_title))
        // The viewer has no photos yet, so the first tap only shows the photos prompt.
        prompt(a, "showPhotosDialog")
        // Logging in again as a new user with three photos lets the second tap on the same screen
        // open the album.
        loginReady(newPhone(), "albums" to photos)
        tap(a.findViewById(R.id.liv_user_album_title))
        // The album screen receives the other member's photo URLs in their stored order.
        assertEquals(photos, opened("com.galridor.module_mine.activity.AlbumListActivity").getStringArrayListExtra("imageList"))
    }

    @Test
    fun detailedInfoAndMateCriteriaOpen() {
        loginReady()
        val a = profile(otherUser("choCity" to "杭州").getString("userId"))
        tap(a.findViewById(R.id.liv_basic_title))
        opened("com.galridor.module_mine.activity.CheckDetailInfomationActivity")
        tap(a.findViewById(R.id.liv_selection_criteria_title))
        // The criteria screen is launched from its intent so that the city from choCity can be
        // read on it.
        val criteria = launch(opened("com.galridor.module_mine.activity.CheckSpouseSelectionStandardActivity"))
        assertEquals("杭州", criteria.findViewById<TextView>(com.galridor.module_mine.R.id.tvCity).text.toString())
    }

    @Test
    fun reportOpensTheReportScreenWhichWantsAType() {
        loginReady()
        val other = otherUser().getString("userId")
        val a = profile(other)
        tap(more(a))
        val dialog = a.supportFragmentManager.findFragmentByTag("showDialog") as ReportDialog
        // In this dialog the report action is bound to btn_open_camera.
        tap(dialog.requireView().findViewById(com.galridor.module_base.R.id.btn_open_camera))
        val intent = opened("com.galridor.module_mine.activity.ReportActivity")
        assertEquals(other, intent.getStringExtra("userId"))
        val report = launch(intent)
        // Committing with no report type chosen produces only a toast.
        tap(report.findViewById(com.galridor.module_mine.R.id.tvCommit))
        assertEquals("请选择举报类型", lastToast())
    }

    @Test
    fun blockAfterConfirmClosesTheProfile() {
        val me = loginReady().getString("userId")
        val other = otherUser().getString("userId")
        val a = profile(other)
        tap(more(a))
        val dialog = a.supportFragmentManager.findFragmentByTag("showDialog") as ReportDialog
        // In this dialog the block action is bound to btn_open_album, and it raises the pullBlack
        // prompt.
        tap(dialog.requireView().findViewById(com.galridor.module_base.R.id.btn_open_album))
        answer(a, "pullBlack")
        // Confirming the prompt closes the profile, and the pair must then be in the blacklist.
        waitFor { a.isFinishing }
        assertTrue(inStore { (me to other) in blacklist })
    }

    @Test
    fun theirPostsOpen() {
        loginReady()
        val other = otherUser().getString("userId")
        tap(profile(other).findViewById<View>(R.id.tv_user_dynamic))
        // The posts screen of module_search receives the member's userId.
        assertEquals(other, opened("com.galridor.module_search.dynamic.MyDynamicActivity").getStringExtra("userId"))
    }
}
