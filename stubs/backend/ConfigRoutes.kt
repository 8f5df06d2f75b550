// Stand-in for the app's backend server (not ours), in memory: app config (prices, dictionaries, switches),
// version check, QiNiu upload tokens and the QiNiu upload itself (files kept in memory, served at GET /files/<key>).
package backend

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import java.util.Base64

object ConfigRoutes {
    private val s get() = Backend.store

    val marryDates = listOf(1 to "一年内", 2 to "两年内", 3 to "三年内", 4 to "时机成熟就结婚")

    lateinit var config: JSONObject
        private set
    /** The newest app version: versionName, updateType (1 = forced), updateContent, downloadUrl. */
    private var version = JSONObject()

    init { reset() }

    fun reset() {
        fun dict(pairs: List<Pair<Int, String>>) = JSONArray(pairs.map { JSONObject(true).fluentPut("dictVal", it.first).fluentPut("dictLabel", it.second) })
        fun product(name: String, price: String, promotion: String, sn: String) = JSONObject(true).fluentPut("productName", name)
            .fluentPut("price", price).fluentPut("promotionPrice", promotion).fluentPut("savePrice", "%.1f".format(price.toDouble() - promotion.toDouble()))
            .fluentPut("productSn", sn)
        config = JSONObject(true)
            .fluentPut("dictExDateOfMarri", JSONObject(true).fluentPut("dataList", dict(marryDates)).fluentPut("type", 1).fluentPut("desc", "期望结婚时间"))
            .fluentPut("greet", JSONArray(listOf(JSONObject(true).fluentPut("type", 1).fluentPut("desc", "打招呼")
                .fluentPut("dataList", dict(listOf(1 to "你好，很高兴认识你", 2 to "看了你的资料，想和你聊聊"))))))
            .fluentPut("important_tips", "请文明交友，谨防诈骗，涉及金钱往来请提高警惕。")
            .fluentPut("erweima", "打开微信，点击右上角“+”，选择“扫一扫”，从相册选取保存的二维码即可添加对方。")
            .fluentPut("privacy_policy", "我们更新了隐私政策，请您阅读并同意后继续使用。")
            .fluentPut("oneClickKey", "stand-in-one-click-key")
            .fluentPut("detailsProp", 60).fluentPut("choiceProp", 20)
            .fluentPut("IDCertificationUrl", "https://idcert.example/verify?certifyUrl=")
            .fluentPut("isAuthority", 1).fluentPut("isAgreement", 1)
            .fluentPut("memberRecharge", JSONObject(true)
                .fluentPut("added", JSONObject(true).fluentPut("andridPrice", "30").fluentPut("andridPromotionPrice", "19.9")
                    .fluentPut("productSn", "galridor_added_android").fluentPut("productDesc", "查看谁看过我")
                    .fluentPut("desc", "开通后可查看所有看过你的人").fluentPut("memberBuyNum", 1268))
                .fluentPut("goldCoinProductList", JSONArray(listOf(product("100橙币", "10", "10", "galridor_c_100_android"),
                    product("600橙币", "60", "50", "galridor_c_600_android"), product("1200橙币", "120", "98", "galridor_c_1200_android"))))
                .fluentPut("deposit", JSONObject(true).fluentPut("price", "39.9").fluentPut("promotionPrice", "19.9")
                    .fluentPut("productSn", "galridor_deposit_android").fluentPut("productDesc", "认证费")
                    .fluentPut("albumPic", null).fluentPut("desc", "认证后即可与会员互动").fluentPut("memberCertNum", 35210).fluentPut("saleFlag", true))
                .fluentPut("vipProductList", JSONArray(listOf(product("1个月", "68", "38", "galridor_v_1_android"),
                    product("3个月", "168", "98", "galridor_v_3_android"), product("终身", "588", "288", "galridor_v_88_android")))))
        version = JSONObject(true).fluentPut("versionName", "0").fluentPut("updateType", 0).fluentPut("updateContent", "").fluentPut("downloadUrl", "")
    }

    fun publishVersion(name: String, forced: Boolean, content: String, url: String) {
        version = JSONObject(true).fluentPut("versionName", name).fluentPut("updateType", if (forced) 1 else 0)
            .fluentPut("updateContent", content).fluentPut("downloadUrl", url)
    }

    /** True when version name [a] is later than [b] (numeric parts compared in order). */
    private fun newer(a: String, b: String): Boolean {
        val x = a.split('.').map { it.toIntOrNull() ?: 0 }
        val y = b.split('.').map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(x.size, y.size)) {
            val d = x.getOrElse(i) { 0 } - y.getOrElse(i) { 0 }
            if (d != 0) return d > 0
        }
        return false
    }

    /** An upload token in QiNiu's form: accessKey:signature:base64url(put policy). */
    private fun uploadToken(): String {
        val policy = JSONObject(true).fluentPut("scope", "galridor").fluentPut("deadline", now() / 1000 + 3600).toJSONString()
        val encoded = Base64.getUrlEncoder().encodeToString(policy.toByteArray())
        // QiNiu signs the encoded put policy with HMAC-SHA1 under the secret key and
        // base64url-encodes the raw digest. This stub instead base64url-encodes the hex MD5 text
        // of the encoded policy. Its tokens are checked only by membership in s.uploadTokens, and
        // a real QiNiu signature check would reject them.
        return "standinAccessKey:${Base64.getUrlEncoder().encodeToString(md5(encoded.toByteArray()).toByteArray())}:$encoded".also { s.uploadTokens += it }
    }

    /** Multipart form fields (name -> bytes), as QiNiu's form upload sends them. */
    private fun formFields(c: Call): Map<String, ByteArray> {
        val boundary = c.contentType.substringAfter("boundary=", "").trim('"').takeIf { it.isNotEmpty() } ?: return emptyMap()
        val text = String(c.raw, Charsets.ISO_8859_1)
        return text.split("--$boundary").mapNotNull { part ->
            val head = part.substringBefore("\r\n\r\n", "")
            val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: return@mapNotNull null
            name to part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        }.toMap()
    }

    private val upload: Route = { c ->
        val form = formFields(c)
        val token = c.query["token"] ?: form["token"]?.let { String(it) } ?: c.auth.removePrefix("UpToken ").takeIf { it.isNotBlank() }
        if (token != null && token !in s.uploadTokens) throw Fail(401, "invalid upload token", 401)
        val bytes = form["file"] ?: c.raw
        val key = c.query["key"] ?: form["key"]?.let { String(it, Charsets.UTF_8) } ?: md5(bytes)
        s.files[key] = bytes
        Raw(JSONObject(true).fluentPut("key", key).fluentPut("hash", md5(bytes)))
    }

    val routes: Map<String, Route> = mapOf(
        "/member/allConfig" to { _ -> JSON.parse(config.toJSONString()) },
        "/member/checkVersion" to { c ->
            val latest = version.getString("versionName")
            JSONObject(true).fluentPut("status", if (newer(latest, c.str("appVersion") ?: "")) 1 else 0)
                .fluentPut("versionName", latest).fluentPut("updateType", version["updateType"])
                .fluentPut("updateContent", version["updateContent"]).fluentPut("downloadUrl", version["downloadUrl"])
        },
        "/member/sdk/qiniu" to { c -> c.user; uploadToken() },
        "/qiniu/upload" to upload,
        "/" to upload,
    )
}
