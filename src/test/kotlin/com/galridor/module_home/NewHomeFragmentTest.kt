/*
 * Tests the home feed fragment against members created through otherUser. It checks that the cards
 * and the VIP strip render, that a card opens a profile and that scrolling pages in more cards. It
 * also checks that MainActivity starts on the feed, that a posted search condition filters the
 * cards, that a visitor is sent to log in and that the search icon opens the search screen. Most
 * tests host the fragment alone through host, while one launches MainActivity by class name.
 */
package com.galridor.module_home

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.galridor.module_base.bean.SearchCondition
import com.galridor.module_base.consts.Consts
import com.galridor.module_base.eventbus.MessageEvent
import com.galridor.module_base.util.CacheUtil
import com.galridor.module_home.activity.NewUserDetailActivity
import com.galridor.module_home.adapter.UserListAdapter
import com.galridor.module_home.fragment.NewHomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.greenrobot.eventbus.EventBus

/** The home tab (相亲): VIP strip, adverts and user cards from the stand-in. */
class NewHomeFragmentTest : HomeTest() {

    @Test
    fun feedShowsVipStripAndCardsOpensAProfileAndLoadsMore() {
        loginReady()
        // Twenty filler members give the feed further cards for the paging check at the end to
        // fetch.
        repeat(20) { otherUser() }
        otherUser("nickname" to "VIP小美", "vipStatus" to 1)
        val other = otherUser("nickname" to "小雨", "introduce" to "喜欢爬山的小雨", "city" to "苏州").getString("userId")
        val home = host(NewHomeFragment())
        waitFor { findText(home.window.decorView, "喜欢爬山的小雨") != null }
        assertNotNull(findText(home.window.decorView, "VIP小美"))
        tap(rowOf(findText(home.window.decorView, "喜欢爬山的小雨")!!))
        // The tapped card must open the profile of 小雨, passed as the userId extra.
        assertEquals(other, opened(NewUserDetailActivity::class.java).getStringExtra("userId"))
        // Scrolling to the end loads the next page.
        val list = home.findViewById<RecyclerView>(R.id.rv_home_user)
        // The item count after the first load is the baseline that the paging wait must exceed.
        val firstPage = list.adapter!!.itemCount
        // Each poll scrolls 10 000 px further down, so a scroll made before layout is retried. The
        // wait ends once the adapter holds more items than the first page.
        waitFor { list.scrollBy(0, 10_000); list.adapter!!.itemCount > firstPage }
    }

    @Test
    fun mainScreenOpensOnTheFeed() {
        loginReady()
        otherUser("introduce" to "首页第一张卡片")
        val main = launch(Intent().setClassName(app, "com.galridor.love.vip.activity.MainActivity"))
        waitFor { findText(main.window.decorView, "首页第一张卡片") != null }
    }

    @Test
    fun aNewSearchConditionNarrowsTheFeed() {
        loginReady()
        otherUser("age" to 26, "introduce" to "二十六岁的卡片")
        otherUser("age" to 35, "introduce" to "三十五岁的卡片")
        // The adapter's live mData list is held here, so the waits below see each reload without
        // looking the adapter up again.
        val rows = (host(NewHomeFragment()).findViewById<RecyclerView>(R.id.rv_home_user).adapter as UserListAdapter).mData
        waitFor { rows.any { it.introduce == "二十六岁的卡片" } }
        val condition = SearchCondition(ageLess = 30, ageGreater = 40)
        // The condition is stored in the cache before the event is posted.
        CacheUtil.putObject(app, Consts.SEARCH_CONDITION, condition)
        EventBus.getDefault().post(MessageEvent(MessageEvent.SEARCH_CONDITION, condition))
        // After the event, the 26-year-old card must leave the list and the 35-year-old card must
        // stay.
        waitFor { rows.none { it.introduce == "二十六岁的卡片" } }
        assertTrue(rows.any { it.introduce == "三十五岁的卡片" })
    }

    @Test
    fun visitorSeesTheFeedButACardAsksToLogIn() {
        // No loginReady call is made here, so the fragment runs with no logged-in user.
        otherUser("introduce" to "访客也能看到我")
        val home = host(NewHomeFragment())
        waitFor { findText(home.window.decorView, "访客也能看到我") != null }
        tap(rowOf(findText(home.window.decorView, "访客也能看到我")!!))
        // The test passes once a PromptDialog is attached under goToLogin.
        prompt(home, "goToLogin")
    }

    @Test
    fun searchEntryOpensTheSearchScreen() {
        loginReady()
        val home = host(NewHomeFragment())
        tap(home.findViewById(R.id.iv_home_search))
        opened("com.galridor.module_search.activity.SearchConditionActivity")
    }
}
