/*
 * Looks up users by the member ID typed into etMemberID and lists the matches, from which the user
 * can open a chat, toggle a like or open a detail page. initView wires the back and search buttons
 * and binds UserAdapter to mData. A search click runs searchUser, which posts getUserList on the
 * IO scheduler, handles the reply on the main thread and hands the parsed users to the adapter. An
 * item click goes through a gender check, then routes through ARouter or calls like, which posts
 * active and on success redraws only that row. Both requests show a loading dialog that cannot be
 * dismissed by touching outside, and close it in onNext or onError.
 */
package com.galridor.module_search.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON
import com.hzy.request.Request
import com.hzy.utils.toast
import com.hzy.views.loading.LoadingDialog
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException
import com.tendcloud.dot.DotOnclickListener
import com.galridor.module_base.activity.BaseActivity
import com.galridor.module_base.bean.User
import com.galridor.module_base.dialog.PromptDialog
import com.galridor.module_base.service.ApiService
import com.galridor.module_base.util.FastClickUtil
import com.galridor.module_base.util.ParamsUtil
import com.galridor.module_base.util.UserUtil
import com.galridor.module_base.util.centerShowWithGreyBg
import com.galridor.module_search.R
import com.galridor.module_search.adapter.UserAdapter
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_search_user.*
import okhttp3.ResponseBody
import com.galridor.module_base.code.ErrorCode

class SearchUserActivity : BaseActivity(), View.OnClickListener {

    /**
     * Kept as a field so the search callbacks, which run later, can dismiss the dialog that
     * searchUser showed.
     */
    private var mLoadingDialog: LoadingDialog? = null
    /**
     * Starts as an empty list that the adapter is built with. A successful search replaces it with
     * the parsed results.
     */
    private lateinit var mData: List<User>
    lateinit var mAdapter: UserAdapter

    override fun initLayout() = R.layout.activity_search_user

    override fun initView(savedInstanceState: Bundle?) {
        // Both clicks are wrapped by DotOnclickListener, and the activity's onClick still receives
        // them.
        ivBack.setOnClickListener(DotOnclickListener.getDotOnclickListener(this))
        tvSearch.setOnClickListener(DotOnclickListener.getDotOnclickListener(this))

        mData = ArrayList()
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mAdapter = UserAdapter(this, R.layout.item_user, mData)
        recyclerView.adapter = mAdapter
        mAdapter.setOnItemClickListener(object : UserAdapter.OnItemClickListener {
            override fun onItemClick(v: View?, viewName: UserAdapter.ViewName, position: Int) {
                // The row is read from the adapter's own data, not from mData, so it matches what
                // is on screen.
                val user = mAdapter.getMData()[position] as User
                val currentUser = UserUtil.getCurrentUser(this@SearchUserActivity)
                // Blocks every action, including opening details, only when both users have gender
                // 1. With no logged-in user, currentUser?.gender is null and the check passes.
                if (currentUser?.gender == 1 && user.gender == 1) {
                    centerShowWithGreyBg(this@SearchUserActivity, "不可查看同性信息")
                    return
                }
                when (v?.id) {
                    R.id.tvChat -> {
                        // Chat and like are skipped when the row is the viewer's own account. The
                        // detail branch below has no such check.
                        if (user.userId != currentUser?.userId) {
                            if (!FastClickUtil.isFastClick()) {
                                ARouter.getInstance().build("/module_chat/p2pSession").withObject("user", user).navigation()
                            }
                        }
                    }
                    R.id.tvLike -> {
                        if (user.userId != currentUser?.userId) {
                            if (!FastClickUtil.isFastClick()) {
                                like(user, position)
                            }
                        }
                    }
                    else -> {
                        if (!FastClickUtil.isFastClick()) {
                            ARouter.getInstance().build("/module_home/userDetail").withString("userId", user.userId).navigation()
                        }
                    }
                }
            }

            override fun onItemLongClick(v: View?) {

            }
        })
    }

    /**
     * Toggles the like state of one listed user on the server and mirrors the result into row
     * position. It needs a logged-in user and an auth token, and without a token it returns
     * without any message.
     */
    private fun like(selectedUser: User, position: Int) {
        UserUtil.getCurrentUser(this) ?: run {
            centerShowWithGreyBg(this@SearchUserActivity, "请先登录！")
            return
        }
        val authToken = UserUtil.getAuthToken(this) ?: return
        val service = Request.Builder().baseUrl("https://api.matchapp.example/").create(ApiService::class.java)
        val map = ParamsUtil.getPublicParams(this@SearchUserActivity)
        // Sends the opposite of the current state. For example, heartStatus 0 sends activeValue 1,
        // and any non-zero heartStatus sends 0.
        map["activeValue"] = if (selectedUser.heartStatus == 0) 1 else 0
        map["type"] = 2
        map["userId"] = selectedUser.userId.toString()
        val params = ParamsUtil.packageParams(map)
        val dialog = LoadingDialog.Builder(this@SearchUserActivity)
                .cancelOutside(false)
                .setMessage("${if (selectedUser.heartStatus == 0) "喜欢" else "取消喜欢"}中...")
                .create()
        dialog.show()
        service.active(authToken, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseBody> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(t: ResponseBody) {
                        // The dialog is closed before parsing, so it also goes away when the
                        // server returns an error code.
                        dialog.dismiss()
                        val json = JSON.parseObject(t.string())
                        if (json.getIntValue("code") == ErrorCode.OK) {
                            centerShowWithGreyBg(this@SearchUserActivity, if (selectedUser.heartStatus == 0) "喜欢成功" else "取消喜欢成功")
                            val user = mAdapter.getMData()[position] as User
                            // Stores the new state, so a later tap on the same row sends the
                            // reverse value.
                            user.heartStatus = if (selectedUser.heartStatus == 0) 1 else 0
                            mAdapter.getMData()[position] = user
                            // Only the changed row is rebound, which keeps the rest of the list
                            // and its scroll position as they are.
                            mAdapter.notifyItemChanged(position)
                        } else {
                            json.getString("message").toast(this@SearchUserActivity)
                        }
                    }

                    // HTTP error responses show the server's error body as-is. Any other failure
                    // shows the network-check message.
                    override fun onError(e: Throwable) {
                        dialog.dismiss()
                        if (e is HttpException) {
                            val exceptionStr = e.response().errorBody()?.string()
                            centerShowWithGreyBg(this@SearchUserActivity, exceptionStr!!)
                        } else {
                            centerShowWithGreyBg(this@SearchUserActivity, "似乎没网了，请检查您的网络设置")
                        }
                    }

                    override fun onComplete() {

                    }

                })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> onBackPressed()
            // FastClickUtil guards against repeated taps, so a second search is not started while
            // the first one is just beginning.
            R.id.tvSearch -> if (!FastClickUtil.isFastClick()) {
                searchUser()
            }
        }
    }

    /**
     * Searches by the trimmed member ID. It requests only page 1 with up to 20 results, so any
     * further matches are not fetched.
     */
    private fun searchUser() {
        val memId = etMemberID.text.toString().trim()
        // A blank or whitespace-only ID is rejected before any dialog or request is created.
        if (TextUtils.isEmpty(memId)) {
            centerShowWithGreyBg(this, "用户ID不能为空")
            return
        }

        // Returns before the loading dialog is shown, so a missing token never leaves a dialog
        // open.
        val authToken = UserUtil.getAuthToken(this@SearchUserActivity) ?: return

        mLoadingDialog = LoadingDialog.Builder(this)
                .cancelOutside(false)
                .setMessage("搜索中...")
                .create()
        mLoadingDialog?.show()

        val service = Request.Builder().baseUrl("https://api.matchapp.example/").create(ApiService::class.java)
        val map = ParamsUtil.getPublicParams(this@SearchUserActivity)
        map["memID"] = memId
        map["pageIndex"] = 1
        map["pageSize"] = 20
        val body = ParamsUtil.packageParams(map)
        service.getUserList(authToken, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseBody> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(t: ResponseBody) {
                        mLoadingDialog?.dismiss()
                        val json = JSON.parseObject(t.string())
                        val code = json.getIntValue("code")
                        if (code == ErrorCode.OK) {
                            val data = json.getString("data")
                            val obj = JSON.parseObject(data)
                            val list = obj.getString("list")
                            // A reply with no "list" field counts as an empty result rather than
                            // an error.
                            mData = ArrayList()
                            if (list != null) {
                                mData = JSON.parseArray(list, User::class.java)
                            }
                            // Exactly one of emptyUser and recyclerView is visible after each
                            // successful search.
                            if (mData.size == 0) {
                                emptyUser.visibility = View.VISIBLE
                                recyclerView.visibility = View.GONE
                            } else {
                                recyclerView.visibility = View.VISIBLE
                                emptyUser.visibility = View.GONE
                            }
                            // The true argument goes with each new search result set that is
                            // handed to the adapter.
                            mAdapter.addListData(mData, true)
                        } else if (code == 205) {
                            showOpenVipDialog(json.getString("message"))
                        } else {
                            centerShowWithGreyBg(this@SearchUserActivity, json.getString("message"))
                        }
                    }

                    override fun onError(e: Throwable) {
                        mLoadingDialog?.dismiss()
                        if (e is HttpException) {
                            val exceptionStr = e.response().errorBody()?.string()
                            centerShowWithGreyBg(this@SearchUserActivity, exceptionStr!!)
                        } else {
                            centerShowWithGreyBg(this@SearchUserActivity, "似乎没网了，请检查您的网络设置")
                        }
                    }

                    override fun onComplete() {

                    }

                })
    }

    /**
     * The dialog cannot be cancelled with back or an outside touch, so it closes only through its
     * two buttons. The confirm button navigates first and then dismisses the dialog.
     */
    private fun showOpenVipDialog(msg: String) {
        val dialog = PromptDialog()
        dialog.setMessage(msg)
        dialog.setCancel("取消")
        dialog.setConfirm("去开通")
        dialog.setCancelable(false)
        dialog.setCancelClickListener {
            dialog.dismiss()
        }
        dialog.setConfirmClickListener {
            ARouter.getInstance().build("/module_mine/openVip").navigation()
            dialog.dismiss()
        }
        dialog.show(supportFragmentManager, "vip")
    }
}
