/*
 * Shows four record lists under tabs on one screen and swaps a list fragment into the frame for
 * whichever tab is chosen. initView injects the route extras first, so flag and newsNum hold the
 * caller's values. It then builds one adapter per tab and shows the tab named by flag. Tapping a
 * tab row calls switchTab, which shows that tab's underline and replaces the frame with a new list
 * fragment bound to that tab's kept adapter. The counts and badges come from newsNum and are
 * filled in only when it was passed.
 */
package com.galridor.module_chat.activity

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.launcher.ARouter
import com.hzy.selector.util.StatusBarUtil
import com.tendcloud.dot.DotOnclickListener
import com.galridor.module_base.IMRecordEnum
import com.galridor.module_base.activity.BaseActivity
import com.galridor.module_base.bean.UnReadNumBean
import com.galridor.module_base.fragment.ImRecordListFragment
import com.galridor.module_base.navigation.badge.BadgeView
import com.galridor.module_chat.R
import com.galridor.module_chat.adapter.LikeRecordAdapter
import com.galridor.module_chat.adapter.WechatRecordAdapter

class LikeRecordActivity : BaseActivity() {

    @JvmField
    var flag = 1

    /**
     * Unread and total counts from the caller; when it is null, the count labels and badges are
     * left as laid out.
     */
    @JvmField
    var newsNum:UnReadNumBean? = null

    /**
     * Each adapter outlives fragment swaps, because switchTab builds a fresh fragment every time
     * but hands it the same adapter for that tab; all four must be set before switchTab first
     * runs.
     */
    private lateinit var mILikeRecordAdapter:LikeRecordAdapter
    private lateinit var mLikeMeRecordAdapter:LikeRecordAdapter
    private lateinit var mAddWeChatAdapter:WechatRecordAdapter
    private lateinit var mDownloadMeWeChatAdapter:WechatRecordAdapter
    override fun initLayout(): Int {
        return R.layout.activity_like_record
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Must run before switchTab(flag) and the newsNum check, or both would see the defaults
        // (tab 1 and null).
        ARouter.getInstance().inject(this)
        StatusBarUtil.setStatusBarColor(this,resources.getColor(R.color.color_222222))
        // The last argument tells the two like-list adapters (1 and 2) apart, since they share one
        // item layout.
        mILikeRecordAdapter = LikeRecordAdapter(this,R.layout.item_like_record, mutableListOf(),1)
        mLikeMeRecordAdapter = LikeRecordAdapter(this,R.layout.item_like_record, mutableListOf(),2)
        mAddWeChatAdapter = WechatRecordAdapter(this,R.layout.item_invited_record, mutableListOf())
        mDownloadMeWeChatAdapter = WechatRecordAdapter(this,R.layout.item_invited_record, mutableListOf())
        // Shows the initial tab; a flag outside 1..4 hides every underline and adds no fragment.
        switchTab(flag)
        findViewById<RelativeLayout>(R.id.rl_i_like).setOnClickListener(DotOnclickListener.getDotOnclickListener {
            switchTab(1)
        })
        findViewById<RelativeLayout>(R.id.rl_like_me).setOnClickListener(DotOnclickListener.getDotOnclickListener {
            switchTab(2)
        })

        findViewById<RelativeLayout>(R.id.rl_my_download_we_chat).setOnClickListener(
            DotOnclickListener.getDotOnclickListener {
                switchTab(3)
            })

        findViewById<RelativeLayout>(R.id.rl_download_me_we_chat).setOnClickListener(DotOnclickListener.getDotOnclickListener {
            switchTab(4)
        })
        if (newsNum != null){
            findViewById<TextView>(R.id.tv_i_like_num).text = newsNum?.meLikeTotalNum.toString()
            findViewById<TextView>(R.id.tv_like_me_num).text = newsNum?.likeMeTotalNum.toString()
            findViewById<TextView>(R.id.tv_download_me_we_chat_num).text = newsNum?.addMeTotalNum.toString()
            findViewById<TextView>(R.id.tv_my_download_we_chat_num).text = newsNum?.meAddTotalNum.toString()
            // Badges mark only likeMeNum and addMeNum, on two of the four count labels; the other
            // two labels get none.
            newsNum?.run {
                val badgeView = BadgeView(this@LikeRecordActivity)
                badgeView.bindTargetView(findViewById<TextView>(R.id.tv_like_me_num)).setBadgeCount(likeMeNum).setGravityOffset(15f, 0f, true)
            }
            newsNum?.run {
                val badgeView = BadgeView(this@LikeRecordActivity)
                badgeView.bindTargetView(findViewById<TextView>(R.id.tv_download_me_we_chat_num)).setBadgeCount(addMeNum).setGravityOffset(15f, 0f, true)
            }
        }
    }

    /**
     * The parameter shadows the field flag, so switching tabs never changes the stored starting
     * tab.
     */
    private fun switchTab(flag:Int){
        findViewById<View>(R.id.line_i_like).visibility = if (flag == 1)View.VISIBLE else View.GONE
        findViewById<View>(R.id.line_like_me).visibility = if (flag == 2)View.VISIBLE else View.GONE
        findViewById<View>(R.id.line_my_download_we_chat).visibility = if (flag == 3)View.VISIBLE else View.GONE
        findViewById<View>(R.id.line_download_me_we_chat).visibility = if (flag == 4)View.VISIBLE else View.GONE
        // Each call builds a new fragment instance. For example, tapping tab 2 twice builds two
        // fragments in turn, and both reuse mLikeMeRecordAdapter.
        when(flag){
            1 -> {
                switchFragment(ImRecordListFragment(IMRecordEnum.IM_I_LIKE, mILikeRecordAdapter))
            }
            2 -> {
                switchFragment(ImRecordListFragment(IMRecordEnum.IM_LIKE_ME, mLikeMeRecordAdapter))
            }
            3 -> {
                switchFragment(ImRecordListFragment(IMRecordEnum.IM_I_DOWNLOAD_WE_CHAT, mAddWeChatAdapter))
            }
            4 -> {
                switchFragment(ImRecordListFragment(IMRecordEnum.IM_DOWNLOAD_ME_WE_CHAT, mDownloadMeWeChatAdapter))
            }
        }

    }

    private fun switchFragment(fragment: Fragment) {
        // replace drops whatever fragment is in frameLayout, and the transaction is not added to
        // the back stack, so tab switches don't pile up.
        supportFragmentManager.beginTransaction().replace(R.id.frameLayout,fragment).commit()
    }
}
