/*
 * Hands the WeChat pay result screen a PayResp built in the test, with errCode -2, through onResp
 * directly, and checks the text it shows.
 */
package com.galridor.love.vip

import android.widget.TextView
import com.galridor.love.vip.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Test
import testsupport.AppTest

class WXPayEntryActivityTest : AppTest() {

    /** The WeChat pay result screen shows the result it is handed (here: the user cancelled). */
    @Test
    fun showsHandedResult() {
        val screen = open<WXPayEntryActivity>()
        screen.onResp(PayResp().apply { errCode = -2 })
        assertEquals("用户取消", screen.findViewById<TextView>(R.id.tvPayResult).text.toString())
    }
}
