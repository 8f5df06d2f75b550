/*
 * Drives the chat module's screens in Robolectric as one logged-in user, [me], dealing with one
 * other member: the news tab, one-to-one chat, like records, viewers, letters and letter
 * templates. setUp builds that pair before every test. It resets NimServerPush, logs in a user
 * past every gate, registers the other member and logs the IM client in as me. Screens are opened
 * with launch, or through nextStarted, which waits for an ARouter start on another thread and
 * checks its target. List rows are read with row, which waits until the RecyclerView has bound
 * that position. Tests seed and check the backend store through inStore and Backend, and the IM
 * side through NimServerPush and IMUtil.
 */
package com.galridor.module_chat

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import backend.Active
import backend.Backend
import backend.Letter
import backend.LetterRoutes
import com.alibaba.fastjson.JSONObject
import com.galridor.module_base.dialog.PromptDialog
import com.galridor.module_base.util.IMUtil
import com.galridor.module_base.widget.TitleView
import com.galridor.module_chat.activity.LikeRecordActivity
import com.galridor.module_chat.activity.P2pSessionActivity
import com.galridor.module_chat.activity.PreviewImageActivity
import com.galridor.module_chat.activity.ReadMeActivity
import com.galridor.module_chat.fragment.NewsFragment
import com.galridor.module_mine.activity.LetterDetailActivity
import com.galridor.module_mine.activity.LetterRecordActivity
import com.galridor.module_mine.activity.PassLetterActivity
import com.galridor.module_mine.activity.SayHelloActivity
import com.galridor.module_mine.activity.SetLettersSampleActivity
import com.hzy.selector.MediaSelectorActivity
import com.hzy.selector.bean.MediaSelectorFile
import com.hzy.selector.resolver.Const
import com.netease.nimlib.sdk.NimServerPush
import com.netease.nimlib.sdk.auth.LoginInfo
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import testsupport.AppTest
import java.io.File

/**
 * An empty activity that only hosts NewsFragment, which the news test adds to android.R.id.content
 * with commitNow so the fragment's views exist at once.
 */
class NewsHostActivity : AppCompatActivity()

class ChatTest : AppTest() {
    /**
     * Set in setUp before each test; being lateinit, a read before that throws instead of yielding
     * null.
     */
    private lateinit var me: String
    private lateinit var other: JSONObject
    /**
     * A getter, so userId is read from [other] on each use; a plain initializer would run at
     * construction, before setUp has set the lateinit [other], and throw.
     */
    private val otherId get() = other.getString("userId")

    @Before
    fun setUp() {
        NimServerPush.reset()
        me = loginReady().getString("userId")
        other = otherUser("nickname" to "小美")
        // The IM client is logged in only after both users exist, so the IMUtil calls in the tests
        // act for me.
        IMUtil.login(app, LoginInfo(me, "im-token"))
    }

    /** The next intent ARouter starts (after its interceptors, on another thread), checked to open [cls]. */
    private fun nextStarted(cls: Class<*>): Intent {
        // nextStartedActivity removes the intent it returns, so each call moves on to the next
        // start; also keeps the intent in [intent] as soon as one shows up, and the loop ends
        // then.
        var intent: Intent? = null
        waitFor { shadowOf(app).nextStartedActivity?.also { intent = it } != null }
        // The first start after the wait must be [cls]. A different start that is still queued
        // fails the test here rather than being skipped.
        assertEquals(cls.name, intent!!.component?.className)
        return intent!!
    }

    /**
     * The "user" extra is the other member's JSON as a string, with the same nickname setUp
     * stored. It mirrors what the news row passes, whose extra the news test checks to contain
     * otherId.
     */
    private fun session(): P2pSessionActivity =
        launch(P2pSessionActivity::class.java, Intent().putExtra("user", JSONObject().fluentPut("userId", otherId).fluentPut("nickname", "小美").toJSONString()))

    private fun row(list: RecyclerView, index: Int): View {
        // findViewHolderForAdapterPosition gives null until that position is laid out, so the wait
        // covers adapters that fill after a request.
        waitFor { list.findViewHolderForAdapterPosition(index) != null }
        return list.findViewHolderForAdapterPosition(index)!!.itemView
    }

    private fun confirmDialog(activity: AppCompatActivity) {
        // The last DialogFragment in the manager is the one shown most recently. requireView
        // throws if that dialog's view has not been created yet.
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last()
        tap(dialog.requireView().findViewById(com.galridor.module_base.R.id.tv_confirm))
    }

    @Test
    fun newsTabListsConversationsAndNewLikes() {
        // Seeded before the screen opens: the other member's IM profile, one message from them, a
        // like from them to me and an Active record.
        NimServerPush.putUserInfo(otherId, "小美", null)
        NimServerPush.receiveMessage(otherId, "你好")
        inStore { likes += otherId to me; actives += Active(otherId, me, 2, 1) }
        val host = launch(NewsHostActivity::class.java)
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, NewsFragment()).commitNow()
        val list = host.findViewById<RecyclerView>(R.id.rvRecentContact)
        // Both the conversation list and the like counter are filled asynchronously, so the test
        // waits for the two together.
        waitFor { list.adapter?.itemCount == 1 && host.findViewById<TextView>(R.id.tvLikeNum).text == "1" }
        val contact = row(list, 0)
        assertEquals("小美", contact.findViewById<TextView>(R.id.tvNickname).text.toString())
        assertEquals("你好", contact.findViewById<TextView>(R.id.tvContent).text.toString())
        // The single received message is still unread, since no chat with that member has been
        // opened.
        assertEquals("1", contact.findViewById<TextView>(R.id.tvUnread).text.toString())
        tap(contact)
        // Tapping the conversation routes through ARouter, and the chat it opens carries the other
        // member in its "user" extra.
        assertTrue(nextStarted(P2pSessionActivity::class.java).getStringExtra("user")!!.contains(otherId))
    }

    @Test
    fun chatSendsTextAndShowsTheReply() {
        val chat = session()
        val text = chat.findViewById<TextView>(R.id.etMessage)
        tap(chat.findViewById(R.id.tvSend))
        assertTrue(IMUtil.queryRecentContactsBlock().isEmpty())   // blank input is not sent
        text.text = "你好呀"
        tap(chat.findViewById(R.id.tvSend))
        // singleOrNull passes only when there is exactly one recent contact, and that contact's
        // last content is the sent text.
        waitFor { IMUtil.queryRecentContactsBlock().singleOrNull()?.content == "你好呀" }
        NimServerPush.receiveMessage(otherId, "很高兴认识你")
        val list = chat.findViewById<RecyclerView>(R.id.rvMessages)
        // The two items are the sent message and then the received one, in that order.
        waitFor { list.adapter?.itemCount == 2 }
        // Own messages render on the right (tvRightContent) and the peer's on the left
        // (tvLeftContent).
        assertEquals("你好呀", row(list, 0).findViewById<TextView>(R.id.tvRightContent).text.toString())
        assertEquals("很高兴认识你", row(list, 1).findViewById<TextView>(R.id.tvLeftContent).text.toString())
        // The reply arrived while the session was open, and the assertion requires that it is not
        // counted as unread.
        assertEquals(0, IMUtil.getTotalUnreadCount())
    }

    @Test
    fun greetingChosenIsSentInChat() {
        val chat = session()
        tap(chat.findViewById(R.id.tvGreeting))
        // The started intent is launched by hand, since nothing else creates the SayHelloActivity
        // screen here.
        val hello = launch(SayHelloActivity::class.java, nextStarted(SayHelloActivity::class.java))
        tap(hello.findViewById(com.galridor.module_mine.R.id.tvConfirm))
        assertEquals("请先选择常用语", lastToast())
        tap(hello.findViewById(com.galridor.module_mine.R.id.ll2))
        tap(hello.findViewById(com.galridor.module_mine.R.id.tvConfirm))
        val greeting = hello.findViewById<TextView>(com.galridor.module_mine.R.id.tv2).text.toString()
        assertEquals(greeting, shadowOf(hello).resultIntent.getStringExtra("msg"))
        // SayHelloActivity was launched separately, so its result is handed to the chat by hand
        // with request code 1001 and RESULT_OK.
        shadowOf(chat).callOnActivityResult(1001, Activity.RESULT_OK, shadowOf(hello).resultIntent)
        waitFor { IMUtil.queryRecentContactsBlock().singleOrNull()?.content == greeting }
    }

    @Test
    fun receivedImagePeerAvatarAsksAnUnverifiedUserToVerify() {
        Backend.setUser(me, "identityStatus" to 0)
        // The server and the cached "currentUser" are both set to identityStatus 0, so whichever
        // one the chat reads, the user shows as unverified.
        app.getSharedPreferences("cache", 0).edit().putString("currentUser", cachedUser()!!.fluentPut("identityStatus", 0).toJSONString()).commit()
        val photo = File(app.cacheDir, "photo.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val chat = session()
        NimServerPush.receiveMessage(MessageBuilder.createImageMessage(otherId, SessionTypeEnum.P2P, photo, null))
        val list = chat.findViewById<RecyclerView>(R.id.rvMessages)
        waitFor { list.adapter?.itemCount == 1 }
        tap(row(list, 0).findViewById(R.id.ivLeftAvatar))
        // Passes as soon as any PromptDialog is among the chat's fragments; the dialog's text is
        // not checked.
        waitFor { chat.supportFragmentManager.fragments.any { it is PromptDialog } }
    }

    @Test
    fun sentImageOpensPreview() {
        val chat = session()
        val file = File(app.cacheDir, "photo.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val picked = Intent().putParcelableArrayListExtra(MediaSelectorActivity.EXTRA_RESULT, arrayListOf(MediaSelectorFile().apply { filePath = file.path }))
        // The picker's answer is fed straight into onActivityResult with the selector's request
        // and result codes, without opening the picker.
        shadowOf(chat).callOnActivityResult(Const.CODE_REQUEST_MEDIA, Const.CODE_RESULT_MEDIA, picked)
        val list = chat.findViewById<RecyclerView>(R.id.rvMessages)
        waitFor { list.adapter?.itemCount == 1 }
        tap(row(list, 0).findViewById(R.id.ivRightImage))
        val preview = nextStarted(PreviewImageActivity::class.java)
        // The preview receives the local path of the picked file, not an uploaded URL.
        assertEquals(file.path, preview.getStringExtra("imageUrl"))
        val shown = launch(PreviewImageActivity::class.java, preview)
        // For this preview the title's right-hand action stays hidden.
        assertEquals(View.GONE, shown.findViewById<TitleView>(R.id.titleView).rightText.visibility)
    }

    @Test
    fun cancelLikeFromLikeRecords() {
        val thirdId = otherUser("nickname" to "小丽").getString("userId")
        // me likes both members, so the like records list (flag 1) holds two rows.
        inStore { for (id in listOf(otherId, thirdId)) { likes += me to id; actives += Active(me, id, 2, 1) } }
        // Turned once: the recreated screen shows the list again.
        val records = rotate(launch(LikeRecordActivity::class.java, Intent().putExtra("flag", 1)))
        val list = records.findViewById<RecyclerView>(com.galridor.module_base.R.id.rv_message_list)
        waitFor { list.adapter?.itemCount == 2 }
        // Compared as a set, because the order of the rows is not fixed by the test.
        assertEquals(setOf("小美", "小丽"), (0..1).map { row(list, it).findViewById<TextView>(R.id.tvNickname).text.toString() }.toSet())
        // The first row, then the row below it, which keeps the position it was bound at.
        tap(row(list, 0).findViewById(R.id.tvLikeStatus))
        confirmDialog(records)
        waitFor { list.adapter?.itemCount == 1 }
        tap(row(list, 0).findViewById(R.id.tvLikeStatus))
        confirmDialog(records)
        // Both likes must be gone from the store and from the list before the test ends.
        waitFor { Backend.store.likes.none { it.first == me } && list.adapter?.itemCount == 0 }
    }

    @Test
    fun viewersShownAsTeaserWithoutTheService() {
        // A single Active record toward me, which the tips text reports as one viewer.
        inStore { actives += Active(otherId, me, 5, 1) }
        val readMe = launch(ReadMeActivity::class.java)
        waitFor { readMe.findViewById<TextView>(R.id.tvTips).text.contains("1位用户") }
    }

    @Test
    fun readReceivedLetterAndReply() {
        inStore { letters += Letter(id(), otherId, me, "见信好", false) }
        val records = launch(LetterRecordActivity::class.java)
        // The received letter is expected on the list only after tapping rb2.
        tap(records.findViewById(com.galridor.module_mine.R.id.rb2))
        val list = records.findViewById<RecyclerView>(com.galridor.module_base.R.id.rv_message_list)
        waitFor { list.adapter?.itemCount == 1 }
        tap(row(list, 0))
        val detail = launch(LetterDetailActivity::class.java, nextStarted(LetterDetailActivity::class.java))
        val letters = detail.findViewById<RecyclerView>(com.galridor.module_mine.R.id.recyclerView)
        waitFor { letters.adapter?.itemCount == 1 }
        assertEquals("见信好", row(letters, 0).findViewById<TextView>(com.galridor.module_mine.R.id.tvContent).text.toString())
        // The title's right-hand text acts as the reply button and starts PassLetterActivity.
        tap(detail.findViewById<com.galridor.module_base.widget.TitleView>(com.galridor.module_mine.R.id.titleView).getRightText())
        val write = launch(PassLetterActivity::class.java, nextStarted(PassLetterActivity::class.java))
        tap(write.findViewById(com.galridor.module_mine.R.id.ivSendLetter))
        // An empty letter is refused on the device with a toast.
        assertEquals("书信内容不能为空", lastToast())
        write.findViewById<TextView>(com.galridor.module_mine.R.id.etContent).text = "回信"
        tap(write.findViewById(com.galridor.module_mine.R.id.ivSendLetter))
        // The reply is checked in the store by sender, recipient and content, not on a screen.
        waitFor { Backend.store.letters.any { it.from == me && it.to == otherId && it.content == "回信" } }
    }

    @Test
    fun addAndChooseLetterTemplate() {
        val samples = launch(SetLettersSampleActivity::class.java)
        val list = samples.findViewById<RecyclerView>(com.galridor.module_mine.R.id.rv_sample_letters)
        // The test expects two templates on the list before any are added.
        waitFor { list.adapter?.itemCount == 2 }
        tap(samples.findViewById(com.galridor.module_mine.R.id.btn_add_letter))
        assertEquals("请输入有效的小书信范本，再点击保存按钮", lastToast())
        samples.findViewById<TextView>(com.galridor.module_mine.R.id.et_add_letter_info).text = "我的范本"
        tap(samples.findViewById(com.galridor.module_mine.R.id.btn_add_letter))
        waitFor { list.adapter?.itemCount == 3 }
        // The new template is expected at row 0, since the check below requires the selected one
        // to be "我的范本".
        tap(row(list, 0))
        tap(samples.findViewById(com.galridor.module_mine.R.id.btn_save))
        // After saving, exactly one template of me is marked selectedStatus 1, and it is the one
        // just added.
        waitFor { LetterRoutes.templates(me).single { it.getIntValue("selectedStatus") == 1 }.getString("content") == "我的范本" }
    }

    @Test
    fun letterTemplatesLoadTheNextPageAfterARefresh() {
        // JSONObject(true) keeps fastjson's field order. Together with the two templates a new
        // user starts with, 23 added ones make 25 rows in all.
        inStore { repeat(23) { LetterRoutes.templates(me) += JSONObject(true).fluentPut("modelId", id()).fluentPut("content", "范本$it") } }
        val samples = launch(SetLettersSampleActivity::class.java)
        val list = samples.findViewById<RecyclerView>(com.galridor.module_mine.R.id.rv_sample_letters)
        // The first load shows 20 rows, one page, out of the 25.
        waitFor { list.adapter?.itemCount == 20 }
        samples.findViewById<SmartRefreshLayout>(com.galridor.module_mine.R.id.refresh_layout).autoRefresh()
        // Scrolled to the end once the refresh is done: the second page follows the first.
        waitFor {
            // Scrolling back to the top and then far down on every pass makes the list reach its
            // end again each time, so load-more can fire once the refresh has finished. The
            // expected total is 20 + 5 = 25.
            list.scrollToPosition(0)
            list.scrollBy(0, 100_000)
            list.adapter?.itemCount == 25
        }
    }
}
