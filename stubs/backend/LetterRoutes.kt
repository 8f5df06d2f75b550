// Stand-in for the app's backend server (not ours), in memory: letters ("纸信"), one-click letters to
// suggested users, letter templates, letter records.
package backend

import com.alibaba.fastjson.JSONObject

object LetterRoutes {
    private val s get() = Backend.store

    fun templates(userId: String) = s.templates.getOrPut(userId) {
        mutableListOf(template("你好，看了你的资料觉得很有缘，希望能认识你。", 0, 1),
            template("你好，我是真诚来交友的，期待你的回信。", 0, 0))
    }

    private fun template(content: String, type: Int, selected: Int) = JSONObject(true).fluentPut("modelId", s.id())
        .fluentPut("content", content).fluentPut("type", type).fluentPut("selectedStatus", selected)

    private fun send(c: Call, to: String, content: String, sms: Boolean) {
        val u = s.users[to] ?: throw Fail(400, "用户不存在")
        if (to == c.me) throw Fail(400, "不能给自己写信")
        if (SocialRoutes.blocked(c.me, to)) throw Fail(400, "对方已不可见")
        s.letters += Letter(s.id(), c.me, to, content, sms)
        if (sms) Backend.sms(u.getString("phoneNumber"), "您收到了${c.user["nickname"]}的书信，快去查看吧。")
    }

    private fun latestPer(c: Call, sent: Boolean) = s.letters.filter { if (sent) it.from == c.me else it.to == c.me }.reversed()
        .distinctBy { if (sent) it.to else it.from }.filter { (if (sent) it.to else it.from) in s.users }
        .map { JSONObject(true).fluentPut("user", ProfileRoutes.brief(if (sent) it.to else it.from)).fluentPut("text", it.content).fluentPut("gmtCreate", it.time) }

    private fun startOfToday() = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli()

    val routes: Map<String, Route> = mapOf(
        "/member/main/paper" to { c ->
            val me = c.user
            val sentTo = s.letters.filter { it.from == c.me }.map { it.to }.toSet()
            JSONObject(true)
                .fluentPut("popStatus", if (s.actives.any { it.type == 8 && it.from == c.me && it.time >= startOfToday() }) 1 else 0)
                .fluentPut("list", SocialRoutes.others(me).filter { it["userId"] !in sentTo }.take(6).map { u ->
                    JSONObject(true).also { o -> listOf("userId", "avatarUrl", "age", "height").forEach { o[it] = u[it] } } })
                .fluentPut("paperModelStatus", if (templates(c.me).any { it.getIntValue("selectedStatus") == 1 }) 1 else 0)
        },
        "/member/info/oneClickSendPaper" to { c ->
            val content = templates(c.me).firstOrNull { it.getIntValue("selectedStatus") == 1 }?.getString("content")
                ?: throw Fail(400, "请先设置书信模板")
            val ids = c.list("userIds")
            if (ids.isEmpty()) throw Fail(400, "请选择用户")
            ids.forEach { send(c, it, content, false) }
            s.actives += Active(c.me, c.me, 8, ids.size)
            Ok(null, "发送成功")
        },
        "/member/info/paperModel" to { c -> c.page(templates(c.me)) },
        "/member/info/addPaperModel" to { c ->
            val t = template(c.need("content"), 1, 0)
            templates(c.me) += t
            t.getIntValue("modelId")
        },
        "/member/info/configPaperModel" to { c ->
            val id = c.need("modelId").toIntOrNull()
            val list = templates(c.me)
            if (list.none { it.getInteger("modelId") == id }) throw Fail(400, "模板不存在")
            list.forEach { it["selectedStatus"] = if (it.getInteger("modelId") == id) 1 else 0 }
            Ok(null, "设置成功")
        },
        "/member/info/sendPaper" to { c ->
            val sms = c.int("isSendsms") == 1
            if (sms && c.user.getIntValue("vipStatus") == 0) throw Fail(205, "开通VIP即可短信通知对方")
            send(c, c.need("userId"), c.need("content"), sms)
            Ok(null, "发送成功")
        },
        "/member/msg/queryPaper" to { c ->
            val other = c.need("userId")
            val sent = c.int("type") == 1
            c.page(s.letters.filter { if (sent) it.from == c.me && it.to == other else it.from == other && it.to == c.me }.reversed()
                .map { JSONObject(true).fluentPut("id", it.id.toString()).fluentPut("senderName", s.users[it.from]?.get("nickname"))
                    .fluentPut("content", it.content).fluentPut("gmtCreate", it.time) })
        },
        "/member/msg/givePaper" to { c -> c.page(latestPer(c, true)) },
        "/member/msg/receivedPaper" to { c -> c.page(latestPer(c, false)) },
    )
}
