/*
 * Checks ParamsUtil, which builds every request body: the names of the public parameters it adds,
 * and how packageParams orders keys, leaves null values out of the JSON and appends a sign.
 */
package com.galridor.module_base

import android.app.Application
import com.alibaba.fastjson.JSON
import com.galridor.module_base.util.ParamsUtil
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config
import testsupport.AppTest

/** The body every request sends: public parameters, and a sign over all of them in key order.
 * A plain Application: these rules need neither ARouter nor the route tables.
 */
@Config(application = Application::class)
class ParamsUtilTest : AppTest() {

    @Test
    fun publicParamsNameTheDevice() {
        // The exact key set, so adding or removing a public parameter breaks this test.
        assertEquals(setOf("agentNet", "appId", "appVersion", "channel", "deviceId", "ip", "isVirtual", "netStatus", "os", "osv"),
            ParamsUtil.getPublicParams(app).keys)
    }

    @Test
    fun bodyIsSignedInKeyOrderAndDropsNulls() {
        // The map is given out of order and with a null value; the body is written to an okio
        // Buffer and read back as UTF-8 to compare its exact text.
        val body = Buffer().also { ParamsUtil.packageParams(sortedMapOf("b" to 2, "a" to "x", "c" to null)).writeTo(it) }.readUtf8()
        // md5("a=x&b=2&c=nullYOUR_SIGN_SECRET")
        assertEquals("""{"a":"x","b":2,"sign":"a161dc62106a5002f768a5fb9069bdf5"}""", body)
    }
}
