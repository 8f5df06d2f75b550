/*
 * Opens the logged-in user's own page and checks that it shows the cached nickname. With no
 * uploads, the video entry only toasts, and the gift entry opens MyGiftActivity of module_mine.
 */
package com.galridor.module_home

import android.widget.TextView
import com.galridor.module_home.activity.PersonalDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Test

/** One's own personal page, from the cached user. */
class PersonalDetailActivityTest : HomeTest() {

    @Test
    fun ownPageShowsMeAndLinksToMyGifts() {
        loginReady(newPhone(), "nickname" to "我自己")
        val a = launch(PersonalDetailActivity::class.java)
        assertEquals("我自己", a.findViewById<TextView>(R.id.tv_nick_name).text.toString())
        tap(a.findViewById(R.id.tv_user_video))
        // The new user has uploaded nothing, so this tap ends in the toast.
        assertEquals("真诚的橙子，您还没有上传图片/视频呢", lastToast())
        tap(a.findViewById(R.id.tv_user_gift))
        opened("com.galridor.module_mine.activity.MyGiftActivity")
    }
}
