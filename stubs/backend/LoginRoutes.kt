// Stand-in for the app's backend server (not ours), in memory: SMS codes, login/registration, tokens,
// password, logout, account deletion.
package backend

import com.alibaba.fastjson.JSONObject

object LoginRoutes {
    private val s get() = Backend.store

    val routes: Map<String, Route> = mapOf(
        "/member/getAuthCode" to { c ->
            val phone = c.str("phoneNumber") ?: ""
            if (!phone.matches(Regex("1\\d{10}"))) throw Fail(400, "手机号格式不正确")
            val code = randomDigits(6)
            s.smsCodes["$phone/${c.int("codeType")}"] = code
            Backend.sms(phone, "您的验证码是$code，5分钟内有效，请勿泄露。")
            Ok(null, "验证码已发送")
        },
        "/member/loginOrRegister" to { c ->
            val phone = c.need("username")
            if (s.smsCodes["$phone/8"] != c.str("password")) throw Fail(400, "验证码错误")
            s.smsCodes.remove("$phone/8")
            ProfileRoutes.selfView(loginOrRegister(phone))
        },
        "/member/oneClickLogin" to { c ->
            val phone = s.oneClickTokens.remove(c.str("accessToken") ?: "") ?: throw Fail(400, "一键登录失败，请使用验证码登录")
            ProfileRoutes.selfView(loginOrRegister(phone))
        },
        "/member/logout" to { c ->
            s.tokens.remove(c.user.getString("token"))
            null
        },
        "/member/accountOff" to { c ->
            val user = c.user
            val id = c.me
            s.tokens.remove(user.getString("token"))
            s.users.remove(id)
            s.deletions += JSONObject().fluentPut("userId", id).fluentPut("phoneNumber", user["phoneNumber"])
                .fluentPut("type", c.int("type")).fluentPut("time", now())
            Ok(null, "账号已注销")
        },
        "/member/updatePassword" to { c ->
            val user = c.user
            val password = c.need("password")
            if (password != c.str("passwordAgin")) throw Fail(400, "两次输入的密码不一致")
            val authCode = c.need("authCode")
            if (c.int("type") == 1) {
                if (s.passwords[c.me] != authCode) throw Fail(400, "原密码错误")
            } else {
                val key = "${user["phoneNumber"]}/4"
                if (s.smsCodes[key] != authCode) throw Fail(400, "验证码错误")
                s.smsCodes.remove(key)
            }
            s.passwords[c.me] = password
            Ok(null, "密码修改成功")
        },
    )

    /** The user with this phone (a new one if none), holding a fresh token. */
    fun loginOrRegister(phone: String): JSONObject {
        val user = s.users.values.firstOrNull { it["phoneNumber"] == phone } ?: ProfileRoutes.newUser(phone)
        s.tokens.remove(user.getString("token"))
        val token = randomHex(32)
        user["token"] = token
        s.tokens[token] = user.getString("userId")
        return user
    }
}
