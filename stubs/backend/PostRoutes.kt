// Stand-in for the app's backend server (not ours), in memory: posts ("动态"), replies, likes on posts and
// the messages they leave for the post's author.
package backend

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject

object PostRoutes {
    private val s get() = Backend.store

    private fun post(c: Call) = c.need("dynamicId").toIntOrNull()?.let { id -> s.posts.firstOrNull { it.dynamicId == id } }
        ?: throw Fail(400, "动态不存在或已删除")

    private fun author(userId: String) = s.users[userId]?.let { u ->
        JSONObject(true).also { o -> listOf("userId", "nickname", "avatarUrl", "age", "city", "gender", "vipStatus").forEach { o[it] = u[it] } }
    }

    fun view(p: Post, viewer: String) = JSONObject(true).fluentPut("dynamicId", p.dynamicId).fluentPut("content", p.content)
        .fluentPut("gmtCreate", p.time).fluentPut("likeNum", p.likers.size).fluentPut("likeStatus", if (viewer in p.likers) 1 else 0)
        .fluentPut("lookNum", p.lookNum).fluentPut("replyNum", s.replies.count { it.dynamicId == p.dynamicId })
        .fluentPut("starStatus", 0).fluentPut("type", p.type).fluentPut("photos", p.photos).fluentPut("video", p.video)
        .fluentPut("user", author(p.userId))

    val routes: Map<String, Route> = mapOf(
        "/member/dynamic/page" to { c ->
            val viewer = c.me
            val of = c.str("userId")?.takeIf { it.isNotEmpty() }
            val list = s.posts.filter { (of == null || it.userId == of) && it.userId in s.users && !SocialRoutes.blocked(viewer, it.userId) }
                .reversed()
            // The app tells "nothing to show" by a null list.
            JSONObject(true).fluentPut("list", c.page(list).map { view(it, viewer) }.ifEmpty { null }).fluentPut("cert", emptyList<Any>())
        },
        "/member/dynamic/release" to { c ->
            val type = c.int("type")
            val content = c.str("content") ?: ""
            val photos = c.list("photos").map(Backend::fileUrl)
            val video = c.str("video")?.takeIf { type == 2 }?.let { JSON.parseObject(it) }
                ?.apply { listOf("coverUrl", "url").forEach { k -> getString(k)?.let { put(k, Backend.fileUrl(it)) } } }
            if (type == 1 && photos.isEmpty() || type == 2 && video == null || type == 0 && content.isBlank()) throw Fail(400, "请填写动态内容")
            if (photos.size > 9) throw Fail(400, "最多上传9张图片")
            s.posts += Post(s.id(), c.me, content, type, photos, video)
            Ok(null, "发布成功")
        },
        "/member/dynamic/delDynamic" to { c ->
            val p = post(c)
            if (p.userId != c.me) throw Fail(400, "只能删除自己的动态")
            s.posts.remove(p)
            s.replies.removeAll { it.dynamicId == p.dynamicId }
            s.postMessages.removeAll { it.dynamicId == p.dynamicId }
            Ok(null, "删除成功")
        },
        "/member/dynamic/details" to { c ->
            val p = post(c)
            p.lookNum++
            view(p, c.me)
        },
        "/member/dynamic/replyList" to { c ->
            val p = post(c)
            c.page(s.replies.filter { it.dynamicId == p.dynamicId }.map { r ->
                JSONObject(true).fluentPut("replyId", r.replyId).fluentPut("content", r.content).fluentPut("gmtCreate", r.time)
                    .fluentPut("fromUser", s.users[r.from]?.let { ProfileRoutes.publicView(it, c.me) }).fluentPut("toUser", s.users[r.to]?.let { ProfileRoutes.publicView(it, c.me) })
            })
        },
        "/member/dynamic/reply" to { c ->
            val p = post(c)
            if (SocialRoutes.blocked(c.me, p.userId)) throw Fail(400, "对方已不可见")
            if (c.int("type") == 1) {
                if (c.int("likeStatus") == 1) {
                    if (p.likers.add(c.me) && p.userId != c.me)
                        s.postMessages += PostMessage(p.userId, 1, c.me, null, p.dynamicId, 0, "赞了你的动态")
                } else p.likers.remove(c.me)
                Ok(null, if (c.int("likeStatus") == 1) "点赞成功" else "已取消点赞")
            } else {
                val content = c.need("content")
                val to = c.str("userId")?.takeIf { it != p.userId && it != c.me && it in s.users }
                val r = Reply(s.id(), p.dynamicId, c.me, to, content)
                s.replies += r
                listOfNotNull(p.userId, to).distinct().filter { it != c.me }
                    .forEach { s.postMessages += PostMessage(it, 2, c.me, to, p.dynamicId, r.replyId, content) }
                Ok(null, "评论成功")
            }
        },
        "/member/dynamic/msg" to { c ->
            c.page(s.postMessages.filter { it.owner == c.me && it.from in s.users }.reversed().map { m ->
                val p = s.posts.first { it.dynamicId == m.dynamicId }
                JSONObject(true).fluentPut("type", m.type).fluentPut("content", m.content).fluentPut("gmtCreate", m.time)
                    .fluentPut("replyId", m.replyId).fluentPut("fromUser", ProfileRoutes.brief(m.from)).fluentPut("toUser", ProfileRoutes.brief(m.to))
                    .fluentPut("dynamic", JSONObject(true).fluentPut("dynamicId", p.dynamicId).fluentPut("content", p.content)
                        .fluentPut("type", p.type).fluentPut("photos", p.photos).fluentPut("gmtCreate", p.time))
            })
        },
    )
}
