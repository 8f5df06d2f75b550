// Stand-in for the app's backend server (not ours), in memory: actions on other users (like, invite, block,
// get WeChat), user lists (search, recommend, columns), record lists (likes, WeChat, viewers), blacklist, reports.
package backend

import com.alibaba.fastjson.JSONObject

object SocialRoutes {
    private val s get() = Backend.store

    fun blocked(a: String, b: String) = (a to b) in s.blacklist || (b to a) in s.blacklist

    /** Users [me] may see in lists: others, not blocked either way, opposite gender when both are known. */
    fun others(me: JSONObject): List<JSONObject> = s.users.values.filter {
        val id = it.getString("userId")
        id != me["userId"] && !blocked(me.getString("userId"), id) &&
                (me.getIntValue("gender") == 0 || it.getIntValue("gender") != me.getIntValue("gender"))
    }.reversed()

    private fun target(c: Call): JSONObject {
        val id = c.need("userId")
        if (id == c.me) throw Fail(400, "不能对自己操作")
        return s.users[id] ?: throw Fail(400, "用户不存在")
    }

    private fun record(userId: String, text: String, time: Long) =
        JSONObject(true).fluentPut("user", ProfileRoutes.brief(userId)).fluentPut("text", text).fluentPut("gmtCreate", time)

    /** Latest action of [type] per other user, seen from [me] (outgoing or incoming), without removed ones. */
    private fun records(c: Call, type: Int, outgoing: Boolean, text: String, keep: (Active) -> Boolean = { true }): List<JSONObject> {
        val me = c.me
        fun other(a: Active) = if (outgoing) a.to else a.from
        return s.actives.filter { it.type == type && (if (outgoing) it.from == me else it.to == me) && keep(it) }
            .reversed().distinctBy(::other)
            .filter { other(it) in s.users && (me to other(it)) !in s.hiddenRecords }
            .map { record(other(it), text, it.time) }
    }

    val routes: Map<String, Route> = mapOf(
        "/member/info/active" to { c -> active(c) },
        "/member/main/page" to { c ->
            val me = c.user
            val memID = c.str("memID")
            val found = if (memID.isNullOrEmpty()) others(me) else {
                if (me.getIntValue("vipStatus") == 0) throw Fail(205, "开通VIP即可按ID搜索用户")
                s.users.values.filter { it["memID"] == memID && !blocked(c.me, it.getString("userId")) }
            }
            JSONObject().fluentPut("list", c.page(found).map { ProfileRoutes.publicView(it, c.me) })
        },
        "/member/main/recommend" to { c -> others(c.user).take(10).map { ProfileRoutes.publicView(it, c.me) } },
        "/member/spcolumn/list" to { c ->
            val all = others(c.user)
            fun column(type: String, tip: String, members: List<JSONObject>) = JSONObject(true).fluentPut("type", type)
                .fluentPut("tip", tip).fluentPut("memberList", members.take(8).map { ProfileRoutes.brief(it.getString("userId")) })
            val hearts = s.likes.groupingBy { it.second }.eachCount()
            JSONObject().fluentPut("list", listOf(
                column("STAR", "人气最高的会员", all.filter { hearts.containsKey(it["userId"]) }.sortedByDescending { hearts[it["userId"]] }),
                column("CERT", "完成认证的会员", all.filter { u -> listOf("occuStatus", "educationStatus", "buyCarStatus", "buyHouseStatus").any { u.getIntValue(it) == 1 } }),
                column("VIP", "尊贵的VIP会员", all.filter { it.getIntValue("vipStatus") > 0 }),
                column("VIDEO", "有视频介绍的会员", all.filter { it.getJSONObject("video")?.getIntValue("videoStatus") == 1 }),
                column("FACE", "真人认证的会员", all.filter { it.getIntValue("faceStatus") == 1 }),
                column("NEWPEOPLE", "新加入的会员", all)))
        },
        "/member/msg/meHeart" to { c -> c.page(records(c, 2, true, "你喜欢了Ta") { (it.from to it.to) in s.likes }) },
        "/member/msg/heartMe" to { c -> c.page(records(c, 2, false, "Ta喜欢了你") { (it.from to it.to) in s.likes }) },
        "/member/msg/meWx" to { c -> c.page(records(c, 6, true, "你添加了Ta的微信")) },
        "/member/msg/wxMe" to { c -> c.page(records(c, 6, false, "Ta添加了你的微信")) },
        "/member/msg/lookMe" to { c ->
            val all = records(c, 5, false, "Ta看过你")
            val paid = c.user.getIntValue("increaseStatus") == 1
            JSONObject(true).fluentPut("dataList", if (paid) c.page(all) else emptyList())
                .fluentPut("unDataList", if (paid) emptyList() else all)
        },
        "/member/msg/removeMsgActive" to { c ->
            s.hiddenRecords += c.me to c.need("id")
            Ok(null, "删除成功")
        },
        "/member/account/blacklist" to { c ->
            c.page(s.blacklist.entries.filter { it.key.first == c.me && it.key.second in s.users }.reversed().map { (k, t) ->
                JSONObject(true).apply { putAll(ProfileRoutes.brief(k.second)!!) }.fluentPut("gmtCreate", t)
            })
        },
        "/member/info/tipOffs" to { c ->
            val t = target(c)
            s.reports += JSONObject(true).fluentPut("from", c.me).fluentPut("userId", t["userId"]).fluentPut("type", c.int("type"))
                .fluentPut("content", c.str("content")).fluentPut("screenPhoto", c.str("screenPhoto")?.let(Backend::fileUrl)).fluentPut("time", now())
            Ok(null, "举报成功，我们会尽快处理")
        },
    )

    private fun active(c: Call): Any? {
        val me = c.user
        val t = target(c)
        val to = t.getString("userId")
        val value = c.int("activeValue")
        when (val type = c.int("type")) {
            2 -> {
                if (value == 1) {
                    if (blocked(c.me, to)) throw Fail(400, "对方已不可见")
                    s.likes += c.me to to
                } else s.likes -= c.me to to
                s.actives += Active(c.me, to, 2, value)
                return Ok(null, if (value == 1) "已喜欢" else "已取消喜欢")
            }
            3, 7 -> {
                s.actives += Active(c.me, to, type, value)
                return Ok(null, "邀请已发送")
            }
            4 -> {
                if (value == 1) s.blacklist[c.me to to] = now() else s.blacklist.remove(c.me to to)
                s.actives += Active(c.me, to, 4, value)
                return Ok(null, if (value == 1) "已拉黑" else "已移出黑名单")
            }
            6 -> {
                if (t.getIntValue("wxStatus") != 1 || t.getIntValue("wxUpLowerStatus") != 1) throw Fail(208, "Ta暂未开放微信")
                if (blocked(c.me, to)) throw Fail(208, "对方已不可见")
                val mine = s.actives.any { it.type == 6 && it.from == c.me && it.to == to }
                if (!mine) {
                    val today = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli()
                    val rate = t.getIntValue("wxRate")
                    if (rate > 0 && s.actives.count { it.type == 6 && it.to == to && it.time >= today } >= rate)
                        throw Fail(208, "Ta今日被添加微信的次数已满，明天再来吧")
                    val vip = me.getIntValue("vipStatus") > 0
                    if (vip && me.getIntValue("wxFreeNum") > 0) me["wxFreeNum"] = me.getIntValue("wxFreeNum") - 1
                    else MoneyRoutes.spend(me, if (vip) 20 else 99, "添加微信")
                }
                s.actives += Active(c.me, to, 6, value)
                return Ok(JSONObject().fluentPut("wxCertPhotos", t["wxCertPhotos"]), "添加成功")
            }
            else -> throw Fail(400, "不支持的操作类型$type")
        }
    }
}
