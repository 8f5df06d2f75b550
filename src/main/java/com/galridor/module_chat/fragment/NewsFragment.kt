/*
 * Builds the message tab: fixed entries that open other screens, a badge with the like and add
 * count from the server, and a list of IM recent contacts. initView sets up the list, the entry
 * clicks, the EventBus registration and the recent-contact observer, and onDestroyView undoes the
 * last two. Contact changes, onResume and the first setup all go through refreshRecentContacts. It
 * reloads the list, fetches missing user info and posts the total unread count. The badge count
 * comes from getNewsNum, which runs on resume and on UPDATE_MESSAGE_NUM events.
 */
package com.galridor.module_chat.fragment

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON
import com.hzy.request.Request
import com.hzy.selector.util.GlideUtil
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import com.tendcloud.dot.DotOnclickListener
import com.galridor.module_base.bean.UnReadNumBean
import com.galridor.module_base.bean.User
import com.galridor.module_base.eventbus.MessageEvent
import com.galridor.module_base.fragment.BaseFragment
import com.galridor.module_base.recyclerview.adapter.BaseAdapter
import com.galridor.module_base.recyclerview.holder.BaseHolder
import com.galridor.module_base.service.ApiService
import com.galridor.module_base.util.FastClickUtil
import com.galridor.module_base.util.IMUtil
import com.galridor.module_base.util.ParamsUtil
import com.galridor.module_base.util.RequestUtil
import com.galridor.module_base.util.UserUtil
import com.galridor.module_chat.R
import com.galridor.module_search.dynamic.DynamicMessageActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.text.SimpleDateFormat

/**
 * 消息：喜欢/微信记录、谁看过我、书信的入口，和 IM 最近联系人
 */
class NewsFragment : BaseFragment() {

    /**
     * Shared with the adapter; refreshRecentContacts replaces its contents in place.
     */
    private val recentContacts = mutableListOf<RecentContact>()
    private lateinit var mAdapter: RecentContactAdapter
    /**
     * Holds the last count response, which is handed to the like record screen; it stays null
     * until the first response arrives.
     */
    private var newsNum: UnReadNumBean? = null

    /**
     * Any change reported by the IM client triggers a full reload, rather than merging in the
     * changed contacts.
     */
    private val recentContactObserver = Observer<List<RecentContact>> { refreshRecentContacts() }

    override fun initLayout(): Int = R.layout.fragment_news

    override fun initView() {
        val view = requireView()
        mAdapter = RecentContactAdapter(requireContext(), R.layout.item_recent_contact, recentContacts)
        mAdapter.setOnItemClickListener(object : BaseAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                // Double taps within the shared 500 ms window open the chat only once.
                if (FastClickUtil.isFastClick()) return
                val contactId = recentContacts[position].contactId
                val user = User()
                user.userId = contactId
                // Uses the cached IM user info when present; otherwise the contact id becomes the
                // name and there is no avatar.
                user.nickname = IMUtil.getUserInfo(contactId)?.name ?: contactId
                user.avatarUrl = IMUtil.getUserInfo(contactId)?.avatar
                // The user is passed as a serialized object under "user", which
                // P2pSessionActivity's injector parses back.
                ARouter.getInstance().build("/module_chat/p2pSession").withObject("user", user).navigation()
            }
        })
        view.findViewById<RecyclerView>(R.id.rvRecentContact).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
        }
        view.findViewById<View>(R.id.rlLikeRecord).setOnClickListener(DotOnclickListener.getDotOnclickListener {
            // newsNum may still be null here if the count request has not answered yet.
            ARouter.getInstance().build("/module_chat/likeRecord").withObject("newsNum", newsNum).navigation()
        })
        view.findViewById<View>(R.id.rlReadMe).setOnClickListener(DotOnclickListener.getDotOnclickListener {
            ARouter.getInstance().build("/module_chat/readMe").navigation()
        })
        view.findViewById<View>(R.id.rlLetterRecord).setOnClickListener(DotOnclickListener.getDotOnclickListener {
            ARouter.getInstance().build("/module_mine/letterRecord").navigation()
        })
        view.findViewById<View>(R.id.rlDynamicMessage).setOnClickListener(DotOnclickListener.getDotOnclickListener {
            DynamicMessageActivity.launch()
        })
        // Registered along with the view and released in onDestroyView, so events only arrive
        // while the view exists.
        EventBus.getDefault().register(this)
        IMUtil.observeRecentContact(recentContactObserver, true)
        refreshRecentContacts()
    }

    override fun onResume() {
        super.onResume()
        // Runs again on every resume, so the list and the badge catch up with changes made on
        // other screens.
        refreshRecentContacts()
        getNewsNum()
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        IMUtil.observeRecentContact(recentContactObserver, false)
        super.onDestroyView()
    }

    /**
     * Reloads the list from the IM client and hands the total unread count to the tab badge.
     */
    private fun refreshRecentContacts() {
        // Returns when the fragment has no view, because the empty-state text below lives in that
        // view.
        val view = view ?: return
        recentContacts.clear()
        recentContacts.addAll(IMUtil.queryRecentContactsBlock())
        mAdapter.notifyDataSetChanged()
        // Names and avatars not on this device yet are asked from the IM server once.
        val unknown = recentContacts.map { it.contactId }.filter { IMUtil.getUserInfo(it) == null }
        if (unknown.isNotEmpty()) {
            IMUtil.fetchUserInfo(unknown)?.setCallback(object : RequestCallback<List<NimUserInfo?>> {
                override fun onSuccess(param: List<NimUserInfo?>?) {
                    // A second full rebind lets convert pick up the fetched names and avatars from
                    // IMUtil. If the fetch fails, the ids stay on screen.
                    if (!param.isNullOrEmpty()) mAdapter.notifyDataSetChanged()
                }

                override fun onFailed(code: Int) {
                }

                override fun onException(exception: Throwable?) {
                }
            })
        }
        view.findViewById<View>(R.id.tvNoContact).visibility = if (recentContacts.isEmpty()) View.VISIBLE else View.GONE
        // The tab badge takes the total unread count of all conversations from this event.
        EventBus.getDefault().post(MessageEvent(MessageEvent.UPDATE_UNREAD_COUNT, IMUtil.getTotalUnreadCount()))
    }

    /** The server pushed new likes or WeChat requests (updateActiveMsg): reload their count. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        // Other event types, including the UPDATE_UNREAD_COUNT this fragment posts itself, have no
        // effect here.
        if (event.eventType == MessageEvent.UPDATE_MESSAGE_NUM) getNewsNum()
    }

    /**
     * 喜欢/微信记录的数量
     */
    private fun getNewsNum() {
        // Without an auth token no request is made, and the badge keeps its last text.
        val authToken = UserUtil.getAuthToken(requireContext()) ?: return
        // A new API client is built on every call.
        val apiService = Request.Builder().baseUrl("https://api.app.example/").create(ApiService::class.java)
        val observable = apiService.getNewsAllCount(authToken, ParamsUtil.packageParams(ParamsUtil.getPublicParams(requireContext())))
        RequestUtil(requireContext(), observable).sendRequest("getNewsAllCount", object : RequestUtil.IRequestListener {
            override fun onRequestSuccess(data: String) {
                // The answer can arrive after the view is gone, and it is then dropped.
                val view = view ?: return
                if (TextUtils.isEmpty(data)) return
                // Stored for the like record entry before the badge is updated.
                val bean = JSON.parseObject(data, UnReadNumBean::class.java)
                newsNum = bean
                // The badge shows the sum of likeMeNum and addMeNum: 3 and 2 give "5", while a sum
                // of 0 clears the text.
                view.findViewById<TextView>(R.id.tvLikeNum).text =
                    if (bean.likeMeNum + bean.addMeNum > 0) "${bean.likeMeNum + bean.addMeNum}" else ""
            }

            override fun onRequestError(code: Int?) {
            }
        })
    }

    class RecentContactAdapter(val context: Context, resLayout: Int, val data: MutableList<RecentContact>) :
        BaseAdapter<RecentContact>(context, resLayout, data) {

        /**
         * Runs for each visible row and reads IMUtil's user info every time, so a rebind after a
         * fetch shows the new names.
         */
        override fun convert(holder: BaseHolder, position: Int) {
            val contact = data[position]
            val userInfo = IMUtil.getUserInfo(contact.contactId)
            // An empty url is passed when no avatar is known.
            GlideUtil.loadImage(context, userInfo?.avatar ?: "", holder.itemView.findViewById<ImageView>(R.id.ivAvatar))
            holder.itemView.findViewById<TextView>(R.id.tvNickname).text = userInfo?.name ?: contact.contactId
            // Image and audio messages show fixed labels; other types show the contact's content
            // text.
            holder.itemView.findViewById<TextView>(R.id.tvContent).text = when (contact.msgType) {
                MsgTypeEnum.image -> "[图片]"
                MsgTypeEnum.audio -> "[语音]"
                else -> contact.content
            }
            // Formats contact.time with the device's default time zone and locale as month/day
            // followed by hour:minute on a 24-hour clock.
            holder.itemView.findViewById<TextView>(R.id.tvTime).text = SimpleDateFormat("MM/dd HH:mm").format(contact.time)
            val unread = holder.itemView.findViewById<TextView>(R.id.tvUnread)
            // The count view is hidden at zero, but its text is still set, so a reused row never
            // shows a stale number.
            unread.visibility = if (contact.unreadCount > 0) View.VISIBLE else View.GONE
            unread.text = contact.unreadCount.toString()
        }
    }
}
