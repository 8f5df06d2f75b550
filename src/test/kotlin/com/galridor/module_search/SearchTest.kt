/*
 * Exercises the search and post screens against the backend store. It covers search conditions,
 * member-ID search, sending photo and video posts, post details, post messages, post lists and
 * blocking an author. Screens are launched either directly or from the intent that the previous
 * one started; nextStarted reads that intent and consumes it. Test data goes into the store
 * through inStore, via post and myRepliedPost. Results are polled back from Backend.store, since
 * requests complete off the test thread. List rows are reached through row, which idles the main
 * looper until the RecyclerView has laid out the requested position.
 */
package com.galridor.module_search

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import backend.Post
import backend.PostMessage
import backend.Reply
import com.galridor.module_base.bean.SearchCondition
import com.galridor.module_base.util.CacheUtil
import com.galridor.module_base.widget.TitleView
import com.galridor.module_chat.NewsHostActivity
import com.galridor.module_chat.fragment.NewsFragment
import com.galridor.module_search.activity.SearchConditionActivity
import com.galridor.module_search.activity.SearchUserActivity
import com.galridor.module_search.activity.VipRightsSpreadActivity
import com.galridor.module_search.dynamic.DynamicDetailsActivity
import com.galridor.module_search.dynamic.DynamicMessageActivity
import com.galridor.module_search.dynamic.MyDynamicActivity
import com.galridor.module_search.dynamic.SendDynamicActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast
import testsupport.AppTest
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * Has no shared state beyond AppTest; each test logs in its own user through loginReady.
 */
class SearchTest : AppTest() {
    /** The activity started last, checked to be [cls]. */
    private fun nextStarted(cls: Class<*>): Intent = nextStarted(cls.name)

    /**
     * Consumes the next started intent. A null intent fails the class check rather than throwing.
     */
    private fun nextStarted(className: String): Intent {
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(className, intent?.component?.className)
        return intent
    }

    /** A finger's tap on the middle of [view], as the screen routes it. */
    private fun touch(activity: Activity, view: View) {
        passTapGuard()
        // getLocationInWindow gives the view's top-left corner in window coordinates, and adding
        // half the width and height aims at its centre. A view at (100, 40) sized 200 by 60 is
        // touched at (200, 70).
        val at = IntArray(2).also(view::getLocationInWindow)
        val x = at[0] + view.width / 2f
        val y = at[1] + view.height / 2f
        // Sent through the decor view, so normal touch dispatch picks the receiver as it would for
        // a finger, instead of calling the view's click listener.
        activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        // The up event comes 50 ms after the down, at the same point.
        activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0))
        // An always-true wait lets queued main-thread work run.
        waitFor { true }
    }

    private fun row(list: RecyclerView, index: Int): View {
        // Each poll advances the main looper by 20 ms, so posted layout passes run before the
        // holder is looked up.
        waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); list.findViewHolderForAdapterPosition(index) != null }
        return list.findViewHolderForAdapterPosition(index)!!.itemView
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /**
     * Unlike the base helpers, this reads only the custom toast view's tv_msg, so a plain toast
     * gives null.
     */
    private fun toastText(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(com.galridor.module_base.R.id.tv_msg)?.text?.toString()

    private fun confirmDialog(activity: AppCompatActivity) {
        // Waits for any dialog fragment to appear, then taps the newest one's confirm button.
        waitFor { activity.supportFragmentManager.fragments.any { it is DialogFragment } }
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last()
        tap(dialog.requireView().findViewById(com.galridor.module_base.R.id.tv_confirm))
    }

    private fun post(author: String, content: String, photos: List<String> = emptyList()) =
        inStore { Post(id(), author, content, if (photos.isEmpty()) 0 else 1, photos, null).also { posts += it } }

    @Test
    fun searchConditionSavesVipFiltersAndShowsRecommendations() {
        loginReady(newPhone(), "vipStatus" to 1)
        otherUser("nickname" to "推荐的她")
        // Caches ageGreater 30 and ageLess 25 in this crossed order; the check below shows they
        // are saved unchanged.
        CacheUtil.putObject(app, "searchCondition", SearchCondition(ageGreater = 30, ageLess = 25))
        val screen = launch(SearchConditionActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.rv_recommend)
        // Scans every adapter position until one row shows the seeded nickname, since the list may
        // hold other members too.
        waitFor { (0 until (list.adapter?.itemCount ?: 0)).any { text(row(list, it), R.id.tv_vip_user_name) == "推荐的她" } }
        tap(screen.findViewById(R.id.cb_auth_car))
        tap(screen.findViewById(R.id.tvConfirm))
        val saved = CacheUtil.getObject(app, "searchCondition", SearchCondition::class.java)!!
        // Checking cb_auth_car saves buyCarStatus as 1.
        assertEquals(1, saved.buyCarStatus)
        // The age range, whose dialog was not opened, keeps its cached bounds.
        assertEquals(25 to 30, saved.ageLess to saved.ageGreater)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun vipFilterLeadsNonVipToTheVipRightsAndTheVipPage() {
        // The user is not a VIP, so the city filter's prompt leads on to the rights page.
        loginReady(newPhone(), "vipStatus" to 0)
        val screen = launch(SearchConditionActivity::class.java)
        tap(screen.findViewById(R.id.rl_city))
        confirmDialog(screen)
        // The rights screen is launched from the exact intent that the confirm started.
        val rights = launch(VipRightsSpreadActivity::class.java, nextStarted(VipRightsSpreadActivity::class.java))
        assertTrue(text(rights.window.decorView, R.id.tv_vip_rights).contains("会员ID搜索"))
        tap(rights.findViewById(R.id.tv_open_vip))
        nextStarted("com.galridor.module_mine.activity.OpenVIPActivity")  // module_mine, through its route
    }

    @Test
    fun searchByMemberIdFindsAndLikesTheMember() {
        val me = loginReady(newPhone(), "vipStatus" to 1).getString("userId")
        val other = otherUser("nickname" to "按号找到")
        val condition = launch(SearchConditionActivity::class.java)
        // Uses touch rather than tap, so the click reaches llSearch through real touch dispatch.
        touch(condition, condition.findViewById(R.id.llSearch))
        val screen = launch(SearchUserActivity::class.java, nextStarted(SearchUserActivity::class.java))
        tap(screen.findViewById(R.id.tvSearch))
        // An empty ID is refused with a toast and no request.
        assertEquals("用户ID不能为空", toastText())
        // The search field takes memID, not userId.
        screen.findViewById<EditText>(R.id.etMemberID).setText(other.getString("memID"))
        tap(screen.findViewById(R.id.tvSearch))
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { list.adapter?.itemCount == 1 }
        assertEquals("按号找到", text(row(list, 0), R.id.tvNickname))
        tap(row(list, 0).findViewById(R.id.tvLike))
        // The like is stored in likes as the pair of me and the other user's userId.
        waitFor { (me to other.getString("userId")) in Backend.store.likes }
        // After the like, the button text becomes 取消喜欢.
        waitFor { text(row(list, 0), R.id.tvLike) == "取消喜欢" }
    }

    @Test
    fun sendPostUploadsPhotosAndReleases() {
        val me = loginReady().getString("userId")
        // The token is cached before launch so the photo upload can use it.
        CacheUtil.putString(app, "qiniuToken", qiniuToken(me))
        val photo = File(app.cacheDir, "photo.png").apply {
            // A 20 by 20 PNG, written before the screen reads the photos extra.
            FileOutputStream(this).use { Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val screen = launch(SendDynamicActivity::class.java,
            Intent().putExtra("photos", arrayListOf(photo.path)).putExtra("videoPath", ""))
        screen.findViewById<EditText>(R.id.edit_send_dynamic).setText("今天天气很好")
        tap(screen.findViewById<TitleView>(R.id.titleView).getRightText())
        waitFor { Backend.store.posts.any { it.userId == me } }
        val sent = inStore { posts.single { it.userId == me } }
        assertEquals("今天天气很好", sent.content)
        // Type 1 marks a post with photos.
        assertEquals(1, sent.type)
        // The last path segment of the photo URL must be a known upload.
        assertTrue(Backend.uploaded(sent.photos.single().substringAfterLast('/')) != null)
        waitFor { screen.isFinishing }
        // A video post: cover, then video, then the release; the list shows it.
        val video = File(app.cacheDir, "clip.mp4").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        // Registers a frame for the video file at time 0, so a cover can be taken from it.
        ShadowMediaMetadataRetriever.addFrame(video.path, 0, Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888))
        val videoScreen = launch(SendDynamicActivity::class.java, Intent().putExtra("photos", arrayListOf<String>()).putExtra("videoPath", video.path))
        tap(videoScreen.findViewById<TitleView>(R.id.titleView).getRightText())
        // Type 2 marks the video post.
        waitFor { Backend.store.posts.any { it.userId == me && it.type == 2 } }
        // The video's URL is stored under video.url in the post.
        val videoUrl = inStore { posts.single { it.type == 2 && it.userId == me } }.video!!.getString("url")
        assertTrue(Backend.uploaded(videoUrl.substringAfterLast('/')) != null)
        val list = postList(me).findViewById<RecyclerView>(R.id.rv_my_dynamic_list)
        // The list holds one photo post and one video post.
        waitFor { list.adapter?.itemCount == 2 }
        // Asks for the first row only to wait until the list has been laid out.
        row(list, 0)
    }

    /** My post [p] opened as the user reaches it: the post-messages list, a tap on the message about it. */
    private fun openFromMessages(p: Post): DynamicDetailsActivity {
        // Only the message seeded by myRepliedPost exists, so the list holds exactly one row.
        val list = launch(DynamicMessageActivity::class.java).findViewById<RecyclerView>(R.id.rv_dynamic_message_list)
        waitFor { list.adapter?.itemCount == 1 }
        tap(row(list, 0))
        // peekNextStartedActivity waits without consuming the intent, and nextStarted takes it
        // afterwards.
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        return launch(DynamicDetailsActivity::class.java, nextStarted(DynamicDetailsActivity::class.java))
    }

    /** A post of mine with one reply by another member, and the message it left me. */
    private fun myRepliedPost(me: String, content: String, nickname: String = "回复者"): Post {
        val other = otherUser("nickname" to nickname).getString("userId")
        val p = post(me, content)
        inStore {
            // A reply under the post with no parent reply. Its id goes into the message below.
            val r = Reply(id(), p.dynamicId, other, null, "很棒").also { replies += it }
            // A message of kind 2 from the other member to me, about this post and reply, carrying
            // the reply's text.
            postMessages += PostMessage(me, 2, other, me, p.dynamicId, r.replyId, "很棒")
        }
        return p
    }

    @Test
    fun deleteOwnPostFromItsDetails() {
        val me = loginReady().getString("userId")
        val p = myRepliedPost(me, "要删除的动态")
        val details = openFromMessages(p)
        // Row 0 of the reply list is the post itself, and it carries the delete button.
        tap(row(details.findViewById(R.id.rv_dynamic_reply_list), 0).findViewById(R.id.tv_dynamic_delete))
        confirmDialog(details)
        waitFor { Backend.store.posts.none { it.dynamicId == p.dynamicId } }
        waitFor { details.isFinishing }
    }

    @Test
    fun postDetailsRepliesAndLikes() {
        val me = loginReady().getString("userId")
        val p = myRepliedPost(me, "看看我的动态")
        val details = openFromMessages(p)
        val replies = details.findViewById<RecyclerView>(R.id.rv_dynamic_reply_list)
        // Two rows: the post at position 0 and the seeded reply at position 1.
        waitFor { replies.adapter?.itemCount == 2 }
        assertEquals("看看我的动态", text(row(replies, 0), R.id.tv_dynamic_content))
        assertEquals("很棒", text(row(replies, 1), R.id.tv_dynamic_content))
        val input = details.findViewById<EditText>(R.id.et_reply_content)
        tap(input)
        // Blank input is sent first. The count only reaches 3 after 谢谢 is sent, and the store
        // check below lists no blank reply.
        input.setText("   ")
        tap(details.findViewById(R.id.tv_reply_send))
        input.setText("谢谢")
        tap(details.findViewById(R.id.tv_reply_send))
        waitFor { replies.adapter?.itemCount == 3 }
        // this.replies is the store's list, not the RecyclerView local of the same name.
        assertEquals(listOf("很棒", "谢谢"), inStore { this.replies.filter { it.dynamicId == p.dynamicId }.map { it.content } })
        tap(row(replies, 0).findViewById(R.id.tv_thumb_up_for))
        // p is the same object that post() added to the store, so its likers show the new like.
        waitFor { me in p.likers }
    }

    @Test
    fun postMessagesListRepliesAndOpenThePost() {
        val me = loginReady().getString("userId")
        val p = myRepliedPost(me, "我的动态", "留言的人")
        val news = launch(NewsHostActivity::class.java)
        // NewsFragment is hosted in its own activity and committed at once, because the
        // post-message entry sits on it.
        news.supportFragmentManager.beginTransaction().add(android.R.id.content, NewsFragment()).commitNow()
        tap(news.findViewById(com.galridor.module_chat.R.id.rlDynamicMessage))
        val list = launch(DynamicMessageActivity::class.java, nextStarted(DynamicMessageActivity::class.java))
            .findViewById<RecyclerView>(R.id.rv_dynamic_message_list)
        waitFor { list.adapter?.itemCount == 1 }
        assertEquals("留言的人", text(row(list, 0), R.id.tv_user_nick_name))
        // For this post without photos, tv_dynamic_message_pic shows the post's text.
        assertEquals("我的动态", text(row(list, 0), R.id.tv_dynamic_message_pic))
        tap(row(list, 0))
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        // The details extra carries the post as JSON, and the check looks for its dynamicId field.
        assertTrue(nextStarted(DynamicDetailsActivity::class.java).getStringExtra("details")!!.contains("\"dynamicId\":${p.dynamicId}"))
    }

    private fun postList(userId: String): MyDynamicActivity =
        launch(MyDynamicActivity::class.java, Intent().putExtra("userId", userId))

    @Test
    fun postListShowsTheMembersPostsAndOpensOne() {
        loginReady()
        val other = otherUser().getString("userId")
        val empty = postList(other)
        // A member with no posts gets the 暂无数据 message, and it must be shown.
        waitFor { empty.findViewById<TextView>(R.id.tvMsg).let { it.isShown && it.text == "暂无数据" } }
        post(other, "第一条动态")
        // Added second, yet the list below shows it at row 0.
        val p = post(other, "第二条动态", listOf(Backend.fileUrl("a.jpg"), Backend.fileUrl("b.jpg")))
        val list = postList(other).findViewById<RecyclerView>(R.id.rv_my_dynamic_list)
        waitFor { list.adapter?.itemCount == 2 }
        assertEquals("第二条动态", text(row(list, 0), R.id.tv_dynamic_content))
        // The two photo URLs give two children in the picture grid.
        assertEquals(2, row(list, 0).findViewById<ViewGroup>(R.id.fil_more_pic).childCount)
        assertEquals("第一条动态", text(row(list, 1), R.id.tv_dynamic_content))
        tap(row(list, 0))
        assertTrue(nextStarted(DynamicDetailsActivity::class.java).getStringExtra("details")!!.contains("\"dynamicId\":${p.dynamicId}"))
    }

    @Test
    fun blockPostAuthorFromTheirList() {
        val me = loginReady().getString("userId")
        val other = otherUser().getString("userId")
        post(other, "一条动态")
        val screen = postList(other)
        val list = screen.findViewById<RecyclerView>(R.id.rv_my_dynamic_list)
        // The more button opens a menu dialog, and its btn_open_album entry leads to the block
        // prompt confirmed below.
        tap(row(list, 0).findViewById(R.id.iv_dynamic_more))
        waitFor { screen.supportFragmentManager.fragments.any { it is DialogFragment } }
        tap(screen.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last().requireView()
            .findViewById(com.galridor.module_base.R.id.btn_open_album))
        confirmDialog(screen)
        // The block is stored in blacklist as the pair of me and the other user.
        waitFor { (me to other) in Backend.store.blacklist }
        waitFor { screen.isFinishing }
    }

    /** An upload token as the app gets it from /member/sdk/qiniu. */
    private fun qiniuToken(userId: String): String {
        // The login token is the key whose value is this user's id.
        val token = inStore { tokens.entries.first { it.value == userId }.key }
        // An empty JSON object serves as the POST body.
        val body = okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json"), "{}")
        // The backend base URL comes from the galridor.backend system property.
        val request = okhttp3.Request.Builder().url(System.getProperty("galridor.backend") + "/member/sdk/qiniu")
            .header("Authorization", "Bearer $token").post(body).build()
        // Runs synchronously on the test thread and returns the data field of the JSON answer; a
        // missing body throws.
        return com.alibaba.fastjson.JSON.parseObject(okhttp3.OkHttpClient().newCall(request).execute().body()!!.string()).getString("data")
    }
}
