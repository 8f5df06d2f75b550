// Stand-in for the app's backend server (not ours), in memory: the home feed (/member/main/page without memID):
// user cards filtered by the search condition, the VIP strip and the adverts. Search by memID stays SocialRoutes'.
package backend

import com.alibaba.fastjson.JSONObject

object HomeRoutes {
    private val s get() = Backend.store

    /** The adverts shown on the home feed (photo = image URL); tests may change them. */
    val advertisements = mutableListOf(JSONObject(true).fluentPut("photo", "https://ads.example/home-1.png"))

    /** True when [u] matches the condition the app sends (its SearchCondition fields; -1 or absent = 不限). */
    private fun matches(c: Call, u: JSONObject): Boolean {
        fun within(field: String, key: String): Boolean {
            val v = u.getIntValue(field)
            val min = c.int(key + "Less", -1)
            val max = c.int(key + "Greater", -1)
            return (min == -1 || v >= min) && (max == -1 || v <= max)
        }
        fun same(field: String, key: String, name: (String) -> String? = { it }) =
            c.str(key).let { it == null || it == "-1" || name(it) == u.getString(field) }
        fun verified(field: String) = c.int(field, -1) != 1 || u.getIntValue(field) == 1
        return within("age", "age") && within("height", "height") && within("incomeLess", "income") &&
                same("cityId", "city") && same("hometown", "hometown", Backend::regionName) &&
                listOf("occuStatus", "educationStatus", "buyCarStatus", "buyHouseStatus").all(::verified)
    }

    val routes: Map<String, Route> = mapOf(
        "/member/main/page" to { c ->
            if (!c.str("memID").isNullOrEmpty()) SocialRoutes.routes.getValue("/member/main/page")(c) else {
                // Visitors (no token) see everyone; members the users SocialRoutes.others lets them see.
                val me = c.userOrNull
                val all = if (me == null) s.users.values.reversed() else SocialRoutes.others(me)
                val viewer = me?.getString("userId")
                JSONObject(true)
                    .fluentPut("list", c.page(all.filter { matches(c, it) }).map { ProfileRoutes.publicView(it, viewer) })
                    .fluentPut("vip", all.filter { it.getIntValue("vipStatus") > 0 }.take(8).map { ProfileRoutes.publicView(it, viewer) })
                    .fluentPut("advertisement", advertisements)
            }
        },
    )
}
