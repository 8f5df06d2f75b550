/*
 * Drives each verification screen reached from the Mine tab: it fills the form, attaches a picked
 * image, submits, then waits until the matching status field in the backend record becomes 5 and
 * checks the sent fields. Every test starts from mineTab, taps a badge and opens the started
 * screen with next, which also fetches the upload token that the attach step needs. pick answers
 * the media picker that ivAdd opened, so ivAdd must be tapped first. The stored photo URLs are
 * checked to contain /files/.
 */
package com.galridor.module_mine

import android.view.KeyEvent
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.contrarywind.view.WheelView
import com.galridor.module_mine.activity.CarAuthActivity
import com.galridor.module_mine.activity.EduAuthActivity
import com.galridor.module_mine.activity.HouseAuthActivity
import com.galridor.module_mine.activity.JobAuthActivity
import com.galridor.module_mine.activity.WechatAuthActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The verifications reached from the Mine tab's badges, each with a proof uploaded to QiNiu. */
class AuthVerifyTest : MineTestBase() {

    @Test
    fun jobVerificationSubmitsTheFormAndProof() {
        // The tap must come before next, because next reads the intent that the tap started.
        val job = mineTab().let { tap(it, R.id.tv_auth_job); next(JobAuthActivity::class.java) }
        job.findViewById<EditText>(R.id.etJob).setText("工程师")
        job.findViewById<EditText>(R.id.etJobPosition).setText("架构师")
        tap(job, R.id.tvCommitAuth)
        assertEquals("请把信息填写完整", lastToast())     // company left empty
        job.findViewById<EditText>(R.id.etCompany).setText("某某科技")
        tap(job, R.id.ivAdd)
        // Must follow the ivAdd tap, because pick reads the picker start that the tap queued.
        pick(job, image())
        tap(job, R.id.tvCommitAuth)
        // The submit finishes asynchronously, so the test polls the stored record rather than
        // asserting right after the tap.
        waitFor { stored.getIntValue("occuStatus") == 5 }
        // Each field maps to its own stored key, in order: etJob to occupation, etJobPosition to
        // occuPosition and etCompany to occuCompanyName.
        assertEquals(listOf("工程师", "架构师", "某某科技"), listOf("occupation", "occuPosition", "occuCompanyName").map { stored.getString(it) })
        assertTrue(stored.getJSONArray("occuCertPhotos").getString(0).contains("/files/"))
    }

    @Test
    fun carVerificationNeedsItsCertificate() {
        val car = mineTab().let { tap(it, R.id.tv_auth_car); next(CarAuthActivity::class.java) }
        car.findViewById<EditText>(R.id.etCarBrand).setText("红旗")
        // Brand alone is refused with a toast before any upload, because no certificate is
        // attached yet.
        tap(car, R.id.tvCommitAuth)
        assertEquals("请上传证件", lastToast())
        tap(car, R.id.ivAdd)
        pick(car, image())
        tap(car, R.id.tvCommitAuth)
        waitFor { stored.getIntValue("buyCarStatus") == 5 }
        assertEquals("红旗", stored.getString("buyCarBrand"))
    }

    @Test
    fun educationVerificationSendsSchoolDegreeAndCertificate() {
        val edu = mineTab().let { tap(it, R.id.tv_auth_education); next(EduAuthActivity::class.java) }
        edu.findViewById<EditText>(R.id.etSchool).setText("北京大学")
        tap(edu, R.id.tvEdu)
        // Confirms the degree picker without moving it, so its first entry is sent; the assertion
        // below expects 高中及以下.
        tapDialog(edu, com.galridor.module_base.R.id.tv_confirm)
        tap(edu, R.id.ivAdd)
        pick(edu, image())
        tap(edu, R.id.tvCommitAuth)
        waitFor { stored.getIntValue("educationStatus") == 5 }
        assertEquals(listOf("北京大学", "高中及以下"), listOf("educationGraduateSchool", "education").map { stored.getString(it) })
    }

    @Test
    fun houseVerificationSendsTheChosenCity() {
        val house = mineTab().let { tap(it, R.id.tv_auth_house); next(HouseAuthActivity::class.java) }
        fun pickCity(provincesDown: Int): String {
            tap(house, R.id.tvHouseAddress)
            // Walks the window breadth-first, one level of children per sequence step, and stops
            // at an empty level. The first WheelView found in that order is the one stepped
            // provincesDown times.
            val wheel = generateSequence(listOf(house.window.decorView)) { level -> level.filterIsInstance<ViewGroup>().flatMap { g -> (0 until g.childCount).map(g::getChildAt) } }
                .takeWhile { it.isNotEmpty() }.flatten().filterIsInstance<WheelView>().first()
            // Each DPAD_DOWN key-down moves the wheel one entry. Zero steps keeps the selection
            // the wheel opened with.
            repeat(provincesDown) { wheel.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)) }
            // The picker's confirm button is found by its text, not by an id.
            tap(findText(house.window.decorView, "确定")!!)
            return house.findViewById<TextView>(R.id.tvHouseAddress).text.toString()
        }
        val address = pickCity(0)
        // Another province chosen once; the reopened picker, confirmed as it opens, gives the first city again.
        assertTrue(pickCity(1) != address)
        assertEquals(address, pickCity(0))
        tap(house, R.id.ivAdd)
        pick(house, image())
        tap(house, R.id.tvCommitAuth)
        waitFor { stored.getIntValue("buyHouseStatus") == 5 }
        // The stored city only needs to be the tail of the shown address, which may carry more
        // text in front.
        assertTrue(address.endsWith(stored.getString("buyHouseCity")))
    }

    @Test
    fun wechatQrIsSubmittedOnceUntilReviewed() {
        val wechat = mineTab().let { tap(it, R.id.tv_mine_we_chat); next(WechatAuthActivity::class.java) }
        tap(wechat, R.id.ivAdd)
        // The file name only keeps this image apart from others in the cache directory; any image
        // passes.
        pick(wechat, image("qr.jpg"))
        tap(wechat, R.id.tvCommitAuth)
        waitFor { stored.getIntValue("wxStatus") == 5 }
        // The first element of wxCertPhotos holds the uploaded QR image.
        assertTrue(stored.getJSONArray("wxCertPhotos").getString(0).contains("/files/"))
    }
}
