// Stand-in for the app's backend server (not ours), in memory: the counts on the Messages tab (likes and
// WeChat additions, and how many of those came in since the user last opened their list).
package backend

import com.alibaba.fastjson.JSONObject
import java.util.WeakHashMap

object ChatRoutes {
    /** Per store (so a reset forgets them): "userId path" -> when that list was last opened. */
    private val seen = WeakHashMap<Store, HashMap<String, Long>>()
    private fun seen(c: Call) = seen.getOrPut(Backend.store) { HashMap() }

    /** The whole record list [path] answers for the caller. */
    @Suppress("UNCHECKED_CAST")
    private fun all(c: Call, path: String) = SocialRoutes.routes.getValue(path)(
        Call(path, c.query, c.auth, "application/json", """{"pageSize":1000000}""".toByteArray())) as List<JSONObject>

    private fun newSince(c: Call, path: String) =
        all(c, path).count { it.getLongValue("gmtCreate") > (seen(c)["${c.me} $path"] ?: 0L) }

    /** The record list as SocialRoutes answers it; opening its first page marks it seen. */
    private fun opened(path: String): Route = { c ->
        val answer = SocialRoutes.routes.getValue(path)(c)
        if (c.int("pageIndex", 1) <= 1) seen(c)["${c.me} $path"] = now()
        answer
    }

    val routes: Map<String, Route> = mapOf(
        "/member/msg/info" to { c ->
            JSONObject(true)
                .fluentPut("likeMeNum", newSince(c, "/member/msg/heartMe"))
                .fluentPut("likeMeTotalNum", all(c, "/member/msg/heartMe").size)
                .fluentPut("meLikeTotalNum", all(c, "/member/msg/meHeart").size)
                .fluentPut("addMeNum", newSince(c, "/member/msg/wxMe"))
                .fluentPut("addMeTotalNum", all(c, "/member/msg/wxMe").size)
                .fluentPut("meAddTotalNum", all(c, "/member/msg/meWx").size)
        },
        "/member/msg/heartMe" to opened("/member/msg/heartMe"),
        "/member/msg/wxMe" to opened("/member/msg/wxMe"),
    )
}
