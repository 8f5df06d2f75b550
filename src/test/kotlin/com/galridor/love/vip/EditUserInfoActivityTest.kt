/*
 * Fills the basic profile form for a fresh user. It then checks the next screen and what both the
 * fake server and the local user cache hold.
 */
package com.galridor.love.vip

import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import backend.Backend
import com.galridor.love.vip.activity.EditUserInfoActivity
import com.galridor.love.vip.activity.IdentityAuthActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import testsupport.AppTest

class EditUserInfoActivityTest : AppTest() {

    /** A new user fills nickname, gender and birthday; the server stores them and the app goes on to identity upload. */
    @Test
    fun basicProfileSavedThenRoutedOn() {
        val user = loginAs(newPhone())
        val edit = open<EditUserInfoActivity>()
        edit.findViewById<EditText>(R.id.et_nickname).setText("小橙")
        edit.findViewById<RadioButton>(R.id.rb_girl).isChecked = true
        edit.findViewById<EditText>(R.id.et_birthday).setText("1995-06-01")
        edit.findViewById<View>(R.id.tv_save).tap()
        // The screen after saving must be identity upload.
        assertEquals(IdentityAuthActivity::class.java.name, nextScreen().component!!.className)
        val stored = Backend.user(user.getString("userId"))!!
        // Choosing girl is stored as gender 2, and baseInfoStatus becomes 1 once basic info is
        // saved.
        assertEquals(listOf("小橙", 2, 1), listOf(stored["nickname"], stored["gender"], stored["baseInfoStatus"]))
        // The cached user must match the server.
        assertEquals(1, cachedUser()!!["baseInfoStatus"])
    }
}
