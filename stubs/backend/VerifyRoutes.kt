// Stand-in for the app's backend server (not ours), in memory: verifications (identity photos, real name,
// job, education, car, house, WeChat QR). Submissions go to review (status 5); tests approve with Backend.setUser.
package backend

object VerifyRoutes {
    private val s get() = Backend.store

    /** A submission with proof photos: sets [fields], the photos (as URLs) and status 5 = under review. */
    private fun submit(c: Call, prefix: String, status: String, vararg fields: Pair<String, Any?>): Any? {
        val u = c.user
        if (u.getIntValue(status) == 1) throw Fail(400, "已认证通过，无需重复提交")
        val photos = c.list("certPhotos")
        if (photos.isEmpty()) throw Fail(400, "请上传证明材料")
        fields.forEach { (k, v) -> u[k] = v }
        u[prefix + "CertPhotos"] = photos.map(Backend::fileUrl)
        u[status] = 5
        u.remove(prefix + "AuditReason")
        return Ok(null, "已提交审核")
    }

    /** Mainland ID number check: 18 characters with the ISO 7064 check digit (or an old 15-digit one). */
    fun validIdNumber(no: String): Boolean {
        if (no.matches(Regex("\\d{15}"))) return true
        if (!no.matches(Regex("\\d{17}[\\dXx]"))) return false
        val weights = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
        val sum = (0 until 17).sumOf { (no[it] - '0') * weights[it] }
        return "10X98765432"[sum % 11] == no[17].uppercaseChar()
    }

    val routes: Map<String, Route> = mapOf(
        "/member/uinfo/updateIdcard" to { c ->
            val u = c.user
            val positive = c.str("positiveUrl")
            val face = c.str("faceUrl")
            if (positive.isNullOrEmpty() && face.isNullOrEmpty()) throw Fail(400, "请上传照片")
            positive?.let { u["identityPositiveUrl"] = Backend.fileUrl(it); u["identityStatus"] = 5; u.remove("identityAuditReason") }
            face?.let { u["faceUrl"] = Backend.fileUrl(it); u["faceStatus"] = 5 }
            null
        },
        "/member/sdk/IDCertification" to { c ->
            val name = c.need("certName")
            val no = c.need("certNo")
            if (name.length < 2 || !validIdNumber(no)) throw Fail(400, "姓名或身份证号码有误")
            val u = c.user
            u["identityName"] = name
            u["identityNo"] = no
            u["certifyId"] = randomHex(16)
            mapOf("certifyUrl" to "${Backend.url}/files/certify/${u["certifyId"]}")
        },
        "/member/sdk/IDCertificationResult" to { c ->
            val u = c.user
            if (u["certifyId"] != null && validIdNumber(u.getString("identityNo") ?: "")) {
                u["identityStatus"] = 1
                u["gmtAuditIdentity"] = now()
                "T"
            } else "F"
        },
        "/member/uinfo/updateOccupation" to { c ->
            submit(c, "occu", "occuStatus", "occupation" to c.need("occupation"), "occuPosition" to c.need("position"),
                "occuCompanyName" to c.need("companyName"))
        },
        "/member/uinfo/updateEducation" to { c ->
            val edu = ProfileRoutes.education.getOrNull(c.int("education", -1)) ?: throw Fail(400, "请选择学历")
            submit(c, "education", "educationStatus", "educationGraduateSchool" to c.need("graduateSchool"), "education" to edu)
        },
        "/member/uinfo/updateCar" to { c ->
            submit(c, "buyCar", "buyCarStatus", "buyCarBrand" to c.need("brand"), "buyCarCertType" to "行驶证")
        },
        "/member/uinfo/updateHouse" to { c ->
            submit(c, "buyHouse", "buyHouseStatus", "buyHouseCity" to Backend.regionName(c.need("address")), "buyHouseCertType" to "房产证")
        },
        "/member/uinfo/updateWebchat" to { c ->
            if (c.user.getIntValue("wxStatus") == 5) throw Fail(400, "微信正在审核中")
            submit(c, "wx", "wxStatus")
        },
    )
}
