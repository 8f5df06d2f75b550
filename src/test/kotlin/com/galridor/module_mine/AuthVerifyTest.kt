package com.galridor.module_mine

import android.widget.EditText
import com.galridor.module_mine.activity.CarAuthActivity
import com.galridor.module_mine.activity.JobAuthActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** J60-J64: the verifications reached from the Mine tab's badges, each with a proof uploaded to QiNiu. */
class AuthVerifyTest : MineJobTestBase() {

    @Test
    fun j60_jobVerificationSubmitsTheFormAndProof() {
        val job = mineTab().let { tap(it, R.id.tv_auth_job); next(JobAuthActivity::class.java) }
        job.findViewById<EditText>(R.id.etJob).setText("工程师")
        job.findViewById<EditText>(R.id.etJobPosition).setText("架构师")
        tap(job, R.id.tvCommitAuth)
        assertEquals("请把信息填写完整", lastToast())     // company left empty
        job.findViewById<EditText>(R.id.etCompany).setText("某某科技")
        tap(job, R.id.ivAdd)
        pick(job, image())
        tap(job, R.id.tvCommitAuth)
        waitFor { stored.getIntValue("occuStatus") == 5 }
        assertEquals(listOf("工程师", "架构师", "某某科技"), listOf("occupation", "occuPosition", "occuCompanyName").map { stored.getString(it) })
        assertTrue(stored.getJSONArray("occuCertPhotos").getString(0).contains("/files/"))
    }

    @Test
    fun j62_carVerificationNeedsItsCertificate() {
        val car = mineTab().let { tap(it, R.id.tv_auth_car); next(CarAuthActivity::class.java) }
        car.findViewById<EditText>(R.id.etCarBrand).setText("红旗")
        tap(car, R.id.tvCommitAuth)
        assertEquals("请上传证件", lastToast())
        tap(car, R.id.ivAdd)
        pick(car, image())
        tap(car, R.id.tvCommitAuth)
        waitFor { stored.getIntValue("buyCarStatus") == 5 }
        assertEquals("红旗", stored.getString("buyCarBrand"))
    }
}
