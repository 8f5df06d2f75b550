// Stand-in for the app's backend server (not ours), in memory: users and their profiles, mate criteria,
// album, notification and WeChat settings, feedback.
package backend

import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.galridor.module_base.util.FileUtils
import java.time.LocalDate

object ProfileRoutes {
    private val s get() = Backend.store

    /** The server's option lists; the app sends positions in its own copies of them (res arrays). */
    val education = listOf("高中及以下", "大专", "本科", "硕士", "博士")
    val marital = listOf("未婚", "离异", "丧偶")
    val children = listOf("无子女", "有子女，随自己", "有子女，随对方")
    val carHouse = listOf("已购车", "已购房", "已购车购房", "暂未购买")
    val smoking = listOf("不吸烟", "偶尔吸", "经常吸")
    val drinking = listOf("不喝酒", "偶尔喝", "经常喝")
    val familyRank = listOf("独生子女", "老大", "老二", "老三", "老幺")
    val parents = listOf("父母健在", "单亲家庭", "父母均已离世")
    val datingMode = listOf("先聊天再见面", "直接见面", "视频后再见面")
    private val labelled = mapOf("education" to education, "maritalStatus" to marital, "childrenSituation" to children,
        "smokingStatus" to smoking, "alcoholicStatus" to drinking, "familyRank" to familyRank,
        "parentSituation" to parents, "preferenceForDat" to datingMode)

    private val hidden = setOf("token", "tokenHead", "imToken", "phoneNumber", "gmtCreate", "certifyId", "cityId", "birthday")

    fun newUser(phone: String): JSONObject {
        val id = s.id().toString()
        val u = JSONObject(true)
        u.putAll(mapOf("userId" to id, "memID" to (10000000 + id.toInt()).toString(), "phoneNumber" to phone,
            "imToken" to randomHex(32), "tokenHead" to "Bearer", "gmtCreate" to now(),
            "nickname" to "用户" + phone.takeLast(4), "gender" to 0, "age" to 0, "height" to 0,
            "baseInfoStatus" to 0, "depositStatus" to 0, "identityStatus" to 0, "faceStatus" to 0, "avatarStatus" to 0,
            "uinfoFlag" to false, "introduceStatus" to 0, "incomeLess" to 0, "incomeGreater" to 0,
            "choAgeLess" to 0, "choAgeGreater" to 0, "choHeightLess" to 0, "choHeightGreater" to 0,
            "choIncomeLess" to 0, "choIncomeGreater" to 0, "vipStatus" to 0, "increaseStatus" to 0, "goldCoin" to 0,
            "wxFreeNum" to 0, "albums" to JSONArray(), "wxStatus" to 0, "wxUpLowerStatus" to 0, "wxRate" to 0,
            "wxCertPhotos" to JSONArray(), "occuStatus" to 0, "educationStatus" to 0, "buyCarStatus" to 0, "buyHouseStatus" to 0))
        s.users[id] = u
        return u
    }

    /** The user as the app reads itself (login, getUinfo without another userId): everything, with completion %. */
    fun selfView(u: JSONObject): JSONObject {
        fun filled(k: String) = u[k].let { it != null && it != "" && it != 0 }
        val details = listOf("height", "city", "education", "exDateOfMarri", "maritalStatus", "childrenSituation", "hometown",
            "widget", "smokingStatus", "alcoholicStatus", "familyRank", "parentSituation", "preferenceForDat").count(::filled) +
                (if (filled("incomeLess") || filled("incomeGreater")) 1 else 0)
        val criteria = listOf("choCity", "choEducationLess", "choMaritalStatus", "choChildrenSituation", "choBuyCarhouseStatus").count(::filled) +
                listOf("choAge", "choHeight", "choIncome").count { filled(it + "Less") || filled(it + "Greater") }
        u["detailsProp"] = details * 100 / 14
        u["choiceProp"] = criteria * 100 / 8
        return JSONObject(LinkedHashMap(u))
    }

    /** Another user as a viewer sees them: no session data; heartStatus = whether the viewer likes them. */
    fun publicView(u: JSONObject, viewer: String?): JSONObject {
        val v = JSONObject(LinkedHashMap(selfView(u)))
        hidden.forEach { v.remove(it) }
        v.getString("identityName")?.let { v["identityName"] = it.take(1) + "*".repeat(it.length - 1) }
        v.getString("identityNo")?.let { v["identityNo"] = it.take(3) + "*".repeat(maxOf(0, it.length - 7)) + it.takeLast(4) }
        v["heartStatus"] = if (viewer != null && (viewer to u.getString("userId")) in s.likes) 1 else 0
        return v
    }

    /** The short form inside lists and records. */
    fun brief(userId: String?): JSONObject? = s.users[userId]?.let { u ->
        JSONObject(true).also { b -> listOf("userId", "nickname", "avatarUrl", "age", "gender", "city", "height", "vipStatus", "identityStatus")
            .forEach { b[it] = u[it] } }
    }

    private fun label(list: List<String>, index: Int) = if (index < 0) "不限" else list.getOrNull(index)

    val routes: Map<String, Route> = mapOf(
        "/member/uinfo/getUinfo" to { c ->
            val other = c.str("userId")?.takeIf { it.isNotEmpty() && it != c.me }
            if (other == null) selfView(c.user) else {
                val u = s.users[other] ?: throw Fail(400, "用户不存在")
                s.actives += Active(c.me, other, 5, 1)
                publicView(u, c.me)
            }
        },
        "/member/uinfo/updateBaseInfo" to { c ->
            val u = c.user
            val b = c.body
            b.getString("avatarUrl")?.let { u["avatarUrl"] = Backend.fileUrl(it); u["avatarStatus"] = 5 }
            b.getString("nickname")?.let { if (it.isBlank()) throw Fail(400, "昵称不能为空"); u["nickname"] = it }
            listOf("height", "incomeGreater", "incomeLess", "gender").forEach { k -> b.getString(k)?.toIntOrNull()?.let { u[k] = it } }
            b.getString("widget")?.let { u["widget"] = it + "kg" }
            b.getString("city")?.let { u["city"] = Backend.regionName(it); u["cityId"] = it }
            b.getString("hometown")?.let { u["hometown"] = Backend.regionName(it) }
            b.getString("exDateOfMarri")?.toIntOrNull()?.let { v ->
                u["exDateOfMarri"] = ConfigRoutes.marryDates.firstOrNull { it.first == v }?.second }
            labelled.forEach { (k, list) -> b.getString(k)?.toIntOrNull()?.let { i -> list.getOrNull(i)?.let { u[k] = it } } }
            b.getString("birthday")?.let { d ->
                u["birthday"] = d
                runCatching { u["age"] = LocalDate.parse(d.take(10)).until(LocalDate.now()).years }
            }
            if (u.getIntValue("gender") in 1..2 && u["birthday"] != null && !u.getString("nickname").isNullOrBlank()) u["baseInfoStatus"] = 1
            Ok(null, "保存成功")
        },
        "/member/uinfo/updateIntroduce" to { c ->
            c.user["introduce"] = c.need("introduce")
            c.user["introduceStatus"] = 5
            Ok(null, "已提交审核")
        },
        "/member/uinfo/updateMateSelection" to { c ->
            val u = c.user
            val b = c.body
            listOf("choAgeLess", "choAgeGreater", "choHeightLess", "choHeightGreater", "choIncomeLess", "choIncomeGreater")
                .forEach { k -> b.getString(k)?.toIntOrNull()?.let { u[k] = it } }
            b.getString("choCity")?.let { u["choCity"] = if (it == "-1") "不限" else Backend.regionName(it) }
            b.getString("choEducationLess")?.toIntOrNull()?.let { u["choEducationLess"] = label(education, it) }
            b.getString("choEducationGreater")?.toIntOrNull()?.let { u["choEducationGreater"] = label(education, it) }
            b.getString("choMaritalStatus")?.toIntOrNull()?.let { u["choMaritalStatus"] = label(marital, it) }
            b.getString("choChildrenSituation")?.toIntOrNull()?.let { u["choChildrenSituation"] = label(children, it) }
            b.getString("choBuyCarhouseStatus")?.toIntOrNull()?.let { u["choBuyCarhouseStatus"] = label(carHouse, it) }
            Ok(null, "保存成功")
        },
        "/member/uinfo/updateAlbum" to { c ->
            val keys = c.list("albumList")
            if (keys.isEmpty()) throw Fail(400, "请选择照片")
            c.user.getJSONArray("albums").addAll(keys.map(Backend::fileUrl))
            // A video in the album is also the user's video, as the app reads it: under review (5) until approved.
            keys.lastOrNull(FileUtils::isVideo)?.let {
                val url = Backend.fileUrl(it)
                c.user["video"] = JSONObject(true).fluentPut("url", url).fluentPut("coverUrl", url).fluentPut("videoStatus", 5)
            }
            null
        },
        "/member/uinfo/delAlbum" to { c ->
            val albums = c.user.getJSONArray("albums")
            val gone = c.list("albumList")
            if (!albums.removeAll { it in gone }) throw Fail(400, "照片不存在")
            Ok(null, "删除成功")
        },
        "/member/uinfo/getMsgConfig" to { c ->
            val cfg = msgConfig(c.me)
            JSONObject().fluentPut("configList", cfg.map { (t, st) -> JSONObject(true).fluentPut("type", t).fluentPut("status", st) })
        },
        "/member/uinfo/msgConfig" to { c ->
            val cfg = msgConfig(c.me)
            c.body.getJSONArray("configList")?.forEach { e ->
                val o = e as JSONObject
                val type = o.getIntValue("type")
                if (type !in 1..8) throw Fail(400, "通知类型错误")
                cfg[type] = o.getIntValue("status")
            }
            Ok(null, "设置成功")
        },
        "/member/uinfo/wxConfig" to { c ->
            val u = c.user
            if (u.getIntValue("wxStatus") != 1) throw Fail(400, "微信未认证通过")
            u["wxRate"] = c.int("rate")
            u["wxUpLowerStatus"] = c.int("status")
            Ok(null, "设置成功")
        },
        "/member/uinfo/addSuggest" to { c ->
            s.feedback += JSONObject(true).fluentPut("userId", c.me).fluentPut("suggest", c.need("suggest"))
                .fluentPut("screenPhoto", c.str("screenPhoto")?.let(Backend::fileUrl)).fluentPut("time", now())
            Ok(null, "感谢您的反馈")
        },
        "/member/clickCompleteInfo" to { c ->
            val u = c.userOrNull ?: s.users[c.str("userId")] ?: throw Fail(400, "用户不存在")
            u["uinfoFlag"] = true
            null
        },
    )

    fun msgConfig(userId: String) = s.msgConfig.getOrPut(userId) { (1..8).associateWith { 1 }.toSortedMap() }
}
