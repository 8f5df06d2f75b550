// Stand-in for the app's backend server (not ours), in memory: gifts, gold coins, orders (created unpaid;
// only a test's own Backend.markPaid pays one), account info and money records.
package backend

import com.alibaba.fastjson.JSONObject
import java.net.URLEncoder

object MoneyRoutes {
    private val s get() = Backend.store

    val gifts get() = listOf(gift("1", "玫瑰", 10), gift("2", "巧克力", 52), gift("3", "钻戒", 520))
    private fun gift(id: String, name: String, coins: Int) = JSONObject(true).fluentPut("giftId", id).fluentPut("name", name)
        .fluentPut("photo", "${Backend.url}/files/gift_$id.png").fluentPut("goldCoin", coins).fluentPut("num", 1)

    /** Takes [coins] from the user's balance or refuses with 206 (not enough coins). */
    fun spend(u: JSONObject, coins: Int, what: String) {
        val balance = u.getIntValue("goldCoin")
        if (balance < coins) throw Fail(206, "橙币余额不足，请先充值")
        u["goldCoin"] = balance - coins
        s.coinHistory += CoinRecord(u.getString("userId"), what, "-$coins")
    }

    /** The product with this number in the configured price list: (name, amount, what paying grants). */
    private fun product(sn: String): Triple<String, String, (JSONObject) -> Unit>? {
        val r = ConfigRoutes.config.getJSONObject("memberRecharge")
        r.getJSONObject("deposit").takeIf { it["productSn"] == sn }?.let {
            return Triple("认证费", it.getString("promotionPrice") ?: it.getString("price"), { u -> u["depositStatus"] = 1 })
        }
        r.getJSONObject("added").takeIf { it["productSn"] == sn }?.let {
            return Triple("增值服务", it.getString("andridPromotionPrice") ?: it.getString("andridPrice"), { u -> u["increaseStatus"] = 1 })
        }
        r.getJSONArray("vipProductList").map { it as JSONObject }.firstOrNull { it["productSn"] == sn }?.let {
            return Triple("VIP" + it.getString("productName"), it.getString("promotionPrice") ?: it.getString("price"), { u ->
                u["vipStatus"] = if (sn == "galridor_v_88_android") 2 else 1
                u["wxFreeNum"] = u.getIntValue("wxFreeNum") + 3
            })
        }
        r.getJSONArray("goldCoinProductList").map { it as JSONObject }.firstOrNull { it["productSn"] == sn }?.let {
            val coins = Regex("\\d+").find(it.getString("productName"))!!.value.toInt()
            return Triple(it.getString("productName"), it.getString("promotionPrice") ?: it.getString("price"), { u ->
                u["goldCoin"] = u.getIntValue("goldCoin") + coins
                s.coinHistory += CoinRecord(u.getString("userId"), "充值", "+$coins")
            })
        }
        return null
    }

    fun markPaid(o: Order) {
        if (o.paid) return
        o.paid = true
        product(o.productSn)!!.third(s.users[o.userId] ?: return)
    }

    private fun row(type: String, amount: String, time: Long) =
        JSONObject(true).fluentPut("type", type).fluentPut("payAmount", amount).fluentPut("gmtPay", time)

    val routes: Map<String, Route> = mapOf(
        "/member/info/gifts" to { c -> c.user; gifts },
        "/member/info/giveGift" to { c ->
            val me = c.user
            val gift = gifts.firstOrNull { it["giftId"] == c.str("giftId") } ?: throw Fail(400, "礼物不存在")
            val to = c.need("userId")
            if (to == c.me || to !in s.users) throw Fail(400, "用户不存在")
            spend(me, gift.getIntValue("goldCoin"), "赠送" + gift["name"])
            s.giftsGiven += GiftRecord(c.me, to, gift.getString("giftId"), c.int("giftNum", 1))
            Ok(null, "赠送成功")
        },
        "/member/uinfo/receivedGifts" to { c -> c.page(giftRows(c.me, received = true)) },
        "/member/uinfo/giveGifts" to { c -> c.page(giftRows(c.me, received = false)) },
        "/member/order/dounified" to { c ->
            c.user
            val sn = c.need("productSn")
            val (name, amount) = product(sn) ?: throw Fail(400, "商品不存在")
            val o = Order("GO" + now() + randomDigits(4), c.me, sn, amount)
            s.orders += o
            val biz = JSONObject(true).fluentPut("out_trade_no", o.orderSn).fluentPut("total_amount", amount)
                .fluentPut("subject", name).fluentPut("product_code", "QUICK_MSECURITY_PAY").toJSONString()
            val params = sortedMapOf("app_id" to "YOUR_ALIPAY_APP_ID", "biz_content" to biz, "charset" to "utf-8",
                "method" to "alipay.trade.app.pay", "notify_url" to "${Backend.url}/notify/alipay", "sign_type" to "RSA2",
                "timestamp" to java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '), "version" to "1.0")
            // With sign_type RSA2, Alipay expects a base64 SHA256withRSA signature made with the
            // app's private key over the sorted key=value string. Here sign is the hex MD5 of the
            // map's toString text, which Alipay would not accept.
            val alipay = params.entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value, "UTF-8")}" } +
                    "&sign=" + md5(params.toString().toByteArray())
            // WeChat Pay issues prepayid from its own unified order and signs the app-pay fields
            // with the merchant key. This stub reuses orderSn as prepayid and signs with the MD5
            // of orderSn alone.
            JSONObject(true).fluentPut("alipay", alipay).fluentPut("orderSn", o.orderSn).fluentPut("wxpay", JSONObject(true)
                .fluentPut("appid", "YOUR_WECHAT_APP_ID").fluentPut("partnerid", "0").fluentPut("prepayid", o.orderSn)
                .fluentPut("packageValue", "Sign=WXPay").fluentPut("noncestr", randomHex(16))
                .fluentPut("timestamp", (o.time / 1000).toString()).fluentPut("sign", md5(o.orderSn.toByteArray())).fluentPut("extdata", sn))
        },
        "/member/account/info" to { c ->
            val u = c.user
            JSONObject(true).fluentPut("addedStatus", u.getIntValue("increaseStatus")).fluentPut("certStatus", u.getIntValue("depositStatus"))
                .fluentPut("goldCoin", u.getIntValue("goldCoin")).fluentPut("vipStatus", u.getIntValue("vipStatus"))
                .fluentPut("gmtExpire", if (u.getIntValue("vipStatus") == 1) now() + 30L * 86_400_000 else 0)
        },
        "/member/account/goldcoinHistory" to { c ->
            JSONObject(true).fluentPut("goldCoin", c.user.getIntValue("goldCoin")).fluentPut("goldCoinList",
                c.page(s.coinHistory.filter { it.userId == c.me }.reversed().map { row(it.type, it.amount, it.time) }))
        },
        "/member/account/rechargeHistory" to { c ->
            val paid = s.orders.filter { it.userId == c.me && it.paid }.reversed()
            JSONObject(true).fluentPut("consumeAmount", "%.2f".format(paid.sumOf { it.amount.toDouble() }))
                .fluentPut("orderList", c.page(paid.map { row(product(it.productSn)?.first ?: it.productSn, it.amount, it.time) }))
        },
    )

    private fun giftRows(me: String, received: Boolean) = s.giftsGiven.filter { if (received) it.to == me else it.from == me }.reversed()
        .mapNotNull { g ->
            val other = s.users[if (received) g.from else g.to] ?: return@mapNotNull null
            JSONObject(true).fluentPut("userId", other["userId"]).fluentPut("avatarUrl", other["avatarUrl"]).fluentPut("nickname", other["nickname"])
                .fluentPut("name", gifts.first { it["giftId"] == g.giftId }["name"]).fluentPut("num", g.num).fluentPut("gmtDate", g.time)
        }
}
