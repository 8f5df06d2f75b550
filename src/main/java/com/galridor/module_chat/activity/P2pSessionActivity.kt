/*
 * Shows one person-to-person chat and sends text, emoji, greeting and image messages through
 * IMUtil. initView takes the session id from the routed user, binds the list to a shared messages
 * list, starts observing incoming messages and loads the history asynchronously. Messages from the
 * observer, the history callback and local sends all go into that list and then through
 * showMessages. onResume and onPause mark the session as the current chat, and onDestroy stops the
 * observing. The emoji panel and the greeting and picture screens all feed back into sendMessage
 * or the input field.
 */
package com.galridor.module_chat.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.GridView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.hzy.selector.MediaSelector
import com.hzy.selector.resolver.Const
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum
import com.tendcloud.dot.DotOnItemClickListener
import com.tendcloud.dot.DotOnclickListener
import com.galridor.module_base.activity.BaseActivity
import com.galridor.module_base.bean.EmojiBean
import com.galridor.module_base.bean.User
import com.galridor.module_base.util.CameraUtil
import com.galridor.module_base.util.EmojiUtil
import com.galridor.module_base.util.FastClickUtil
import com.galridor.module_base.util.IMUtil
import com.galridor.module_chat.R
import com.galridor.module_chat.adapter.ChatAdapter
import com.galridor.module_chat.adapter.EmojiconAdapter
import com.galridor.module_chat.util.MediaManager
import kotlinx.android.synthetic.main.activity_p2p_session.*
import java.io.File

/**
 * 单聊：消息经 IM 收发（文字、表情、图片、常用语）
 */
@Route(path = "/module_chat/p2pSession")
class P2pSessionActivity : BaseActivity(), View.OnClickListener {

    @JvmField
    var user: User? = null

    private var sessionId = ""
    private val messages = mutableListOf<IMMessage>()
    private lateinit var mAdapter: ChatAdapter

    /**
     * Only messages of this session are kept. Because the chat is open, its unread count is
     * cleared right after they are added.
     */
    private val receiveObserver = Observer<List<IMMessage>> { list ->
        val received = list.filter { it.sessionId == sessionId }
        if (received.isNotEmpty()) {
            messages.addAll(received)
            showMessages()
            IMUtil.clearUnreadCount(sessionId, SessionTypeEnum.P2P)
        }
    }

    override fun initLayout(): Int = R.layout.activity_p2p_session

    override fun initView(savedInstanceState: Bundle?) {
        val userId = user?.userId
        // Without a user id there is no session, so the screen closes before any listener, adapter
        // or observer is set up.
        if (userId.isNullOrEmpty()) {
            finish()
            return
        }
        sessionId = userId
        tvTitle.text = user?.nickname ?: ""
        // The adapter holds the same list instance, so every change to messages must be followed
        // by showMessages before it appears on screen.
        mAdapter = ChatAdapter(this, user, messages)
        rvMessages.layoutManager = LinearLayoutManager(this)
        rvMessages.adapter = mAdapter
        for (view in listOf(ivBack, tvSend, ivEmoji, ivImage, tvGreeting)) {
            // Every click goes through the Dot wrapper and then reaches onClick below.
            view.setOnClickListener(DotOnclickListener.getDotOnclickListener(this))
        }
        initEmoji()
        // Registered here, and released in onDestroy by passing false.
        IMUtil.observeReceiveMessage(receiveObserver, true)
        // History: up to 100 messages older than now, oldest first.
        val anchor = MessageBuilder.createEmptyMessage(sessionId, SessionTypeEnum.P2P, System.currentTimeMillis())
        // The anchor is an empty message stamped with the current time, so the query starts from
        // the present and goes back in time.
        IMUtil.queryMessageListEx(anchor, QueryDirectionEnum.QUERY_OLD, 100, true)
            .setCallback(object : RequestCallback<List<IMMessage>> {
                override fun onSuccess(param: List<IMMessage>?) {
                    // History goes in front, so messages received or sent while the query ran stay
                    // after it. On failure or exception nothing is added.
                    messages.addAll(0, param ?: listOf())
                    showMessages()
                }

                override fun onFailed(code: Int) {
                }

                override fun onException(exception: Throwable?) {
                }
            })
    }

    override fun onResume() {
        super.onResume()
        // Paired with onPause, which passes null, so the session counts as the current chat only
        // while the screen is in the foreground.
        IMUtil.setChattingAccount(sessionId, SessionTypeEnum.P2P)
        IMUtil.clearUnreadCount(sessionId, SessionTypeEnum.P2P)
    }

    override fun onPause() {
        super.onPause()
        IMUtil.setChattingAccount(null, SessionTypeEnum.P2P)
        MediaManager.reset()
    }

    override fun onDestroy() {
        // Unregistered before super.onDestroy so the observer does not outlive the screen.
        IMUtil.observeReceiveMessage(receiveObserver, false)
        MediaManager.release()
        super.onDestroy()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> finish()
            R.id.tvSend -> {
                val text = etMessage.text.toString()
                // Blank input is not sent.
                if (text.trim().isEmpty()) return
                // The untrimmed text is sent, so leading and trailing spaces are kept. The field
                // is cleared only after the message has been handed to sendMessage.
                sendMessage(IMUtil.createTextMessage(sessionId, SessionTypeEnum.P2P, text))
                etMessage.setText("")
            }
            R.id.ivEmoji -> llEmoji.visibility = if (llEmoji.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            // FastClickUtil drops taps that come within 500 ms of the last accepted one anywhere
            // in the app, so a double tap opens one picker. The media result is matched in
            // onActivityResult.
            R.id.ivImage -> if (!FastClickUtil.isFastClick()) CameraUtil.choosePicture(this, false, false, 1)
            R.id.tvGreeting -> if (!FastClickUtil.isFastClick()) {
                // The greeting screen returns its text in the "msg" extra under REQUEST_SAY_HELLO.
                ARouter.getInstance().build("/module_mine/sayHello").navigation(this, REQUEST_SAY_HELLO)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_SAY_HELLO && resultCode == Activity.RESULT_OK) {
            val greeting = data?.getStringExtra("msg")
            // A missing or empty greeting sends nothing.
            if (!greeting.isNullOrEmpty()) {
                sendMessage(IMUtil.createTextMessage(sessionId, SessionTypeEnum.P2P, greeting))
            }
        } else if (requestCode == Const.CODE_REQUEST_MEDIA && resultCode == Const.CODE_RESULT_MEDIA) {
            // Only the first selected file is sent; no selection, or no path, ends the method
            // here.
            val path = MediaSelector.obtainMediaFile(data)?.firstOrNull()?.filePath ?: return
            val file = File(path)
            sendMessage(IMUtil.createImageMessage(sessionId, SessionTypeEnum.P2P, file, file.name))
        }
    }

    private fun sendMessage(message: IMMessage?) {
        // The IMUtil factories may return null, and then nothing is sent or shown.
        message ?: return
        IMUtil.sendMessage(message, false)
        // Added to the list right after the send call, without waiting for the send to complete.
        messages.add(message)
        showMessages()
    }

    private fun showMessages() {
        // Rebinds the whole list, then jumps to the newest message at the end.
        mAdapter.notifyDataSetChanged()
        if (messages.isNotEmpty()) rvMessages.scrollToPosition(messages.size - 1)
    }

    /**
     * Emoji pages of [EMOJI_PAGE_SIZE] in a pager with a dot indicator; a tap puts the emoji key
     * at the cursor.
     */
    private fun initEmoji() {
        // Pages hold 20 emoji each, so 45 emoji give pages of 20, 20 and 5.
        val pages = EmojiUtil.getEmojiData(this).chunked(EMOJI_PAGE_SIZE)
        vpEmoji.adapter = object : PagerAdapter() {
            override fun getCount(): Int = pages.size

            // instantiateItem returns the grid itself as the page key, so an identity check is
            // enough.
            override fun isViewFromObject(view: View, any: Any): Boolean = view === any

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val gridView = GridView(this@P2pSessionActivity)
                // With 7 columns, a full page of 20 fills two rows and six cells of a third.
                gridView.numColumns = 7
                gridView.adapter = EmojiconAdapter(this@P2pSessionActivity, R.layout.item_emojicon, pages[position])
                // The tapped item is read back from the grid's adapter as an EmojiBean.
                gridView.onItemClickListener = DotOnItemClickListener.getDotOnItemClickListener(AdapterView.OnItemClickListener { parent, _, index, _ ->
                    insertEmoji(parent.getItemAtPosition(index) as EmojiBean)
                })
                container.addView(gridView)
                return gridView
            }

            override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
                // Pages scrolled away are removed from the pager and rebuilt when they come back.
                container.removeView(any as View)
            }
        }
        // The indicator has one dot per page; it starts on the first page and follows each
        // selected page.
        indicatorView.setIndicatorCount(pages.size)
        indicatorView.setCurrentIndicator(0)
        vpEmoji.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                indicatorView.setCurrentIndicator(position)
            }
        })
    }

    private fun insertEmoji(emoji: EmojiBean) {
        val text = etMessage.text.toString()
        // selectionStart is -1 when the field has no selection, and this is coerced to 0 so the
        // emoji goes at the start. Only the start of the selection is used, so any selected text
        // stays and the key goes before it.
        val cursor = etMessage.selectionStart.coerceAtLeast(0)
        // Example: the text "hi" with the cursor at 2 becomes "hi" followed by the key. The cursor
        // is then placed at 2 plus the key's length, right after the key.
        EmojiUtil.showImageText(this, text.substring(0, cursor) + emoji.key + text.substring(cursor), etMessage)
        etMessage.setSelection(cursor + emoji.key.length)
    }

    companion object {
        /**
         * Request code that onActivityResult matches for the greeting screen.
         */
        private const val REQUEST_SAY_HELLO = 1001
        private const val EMOJI_PAGE_SIZE = 20
    }
}
