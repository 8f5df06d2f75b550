/*
 * Shows the gifts offered by the server in a three-column grid, lets the signed-in user pick one,
 * and sends it to the user passed in through routing. initView injects that user, loads its avatar
 * and starts getGiftList. The list fetched there replaces list and builds the adapter, whose click
 * handler keeps selectedIndex and each Gift's selected flag in step. The give button opens a
 * confirm dialog that compares the gift price with the local coin balance, then either calls
 * giveGift or offers a route to recharge. A successful gift posts an EventBus event and closes the
 * screen.
 */
package com.galridor.module_home.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON
import com.hzy.request.Request
import com.hzy.selector.util.GlideUtil
import com.hzy.utils.toast
import com.hzy.views.loading.LoadingDialog
import com.jaeger.library.StatusBarUtil
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException
import com.tendcloud.dot.DotOnclickListener
import com.galridor.module_base.activity.BaseActivity
import com.galridor.module_base.bean.Gift
import com.galridor.module_base.bean.User
import com.galridor.module_base.dialog.PromptDialog
import com.galridor.module_base.eventbus.MessageEvent
import com.galridor.module_base.service.ApiService
import com.galridor.module_base.util.FastClickUtil
import com.galridor.module_base.util.ParamsUtil
import com.galridor.module_base.util.UserUtil
import com.galridor.module_base.util.centerShowWithGreyBg
import com.galridor.module_base.widget.TitleView
import com.galridor.module_home.R
import com.galridor.module_home.adapter.GiveGiftAdapter
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import com.galridor.module_base.code.ErrorCode

@Route(path = "/module_home/giveGifts")
class GiveGiftActivity : BaseActivity(), View.OnClickListener {

    /**
     * Filled by ARouter.getInstance().inject(this) from the "user" extra. If no serialization
     * service is found it stays null, the avatar is skipped and giveGift sends a null userId.
     */
    @JvmField
    @Autowired
    var user: User? = null

    /**
     * Position in list of the gift marked selected, or -1 until a gift is tapped; only the item
     * click handler changes it.
     */
    private var selectedIndex = -1

    private var mAdapter: GiveGiftAdapter? = null

    /**
     * Empty until getGiftList succeeds, which showConfirmDialog checks before it reads a price.
     */
    private var list = mutableListOf<Gift>()

    companion object {
        // The gift goes to user, passed as the "user" extra that inject() reads.
        fun launch(user: User) {
            ARouter.getInstance().build("/module_home/giveGifts").withObject("user", user).navigation()
        }
    }

    override fun initLayout(): Int {
        return R.layout.activity_give_gifts
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Must run before user is read below, since it fills user from the intent.
        ARouter.getInstance().inject(this)

        StatusBarUtil.setTranslucentForImageView(this, 0, findViewById<TitleView>(R.id.titleView))

        // A null avatarUrl is passed to the loader as an empty string.
        if (user != null) {
            GlideUtil.loadImage(applicationContext, user!!.avatarUrl ?: "", findViewById(R.id.iv_banner))
        }

        getGiftList()

        // The click goes through DotOnclickListener wrapping this activity, so onClick below still
        // receives it and matches by view id.
        this.findViewById<TextView>(R.id.tvGive).setOnClickListener(DotOnclickListener.getDotOnclickListener(this))
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvGive -> {
                // Taps that FastClickUtil reports as too quick are ignored, so dialogs do not
                // stack.
                if (FastClickUtil.isFastClick()) {
                    return
                }

                showConfirmDialog()
            }
        }
    }

    private fun showConfirmDialog() {
        if (list.isEmpty()) {
            centerShowWithGreyBg(this, "请先选择礼物")
            return
        }

        // Price of the selected gift, or of the first one when nothing is selected yet
        val goldCoin = list[if (selectedIndex == -1) 0 else selectedIndex].goldCoin

        // Example: with nothing selected and a first gift costing 10, the dialog quotes 10;
        // confirming with enough coins still stops at giveGift's own selection check.
        val dialog = PromptDialog()
        // Not cancelable, so it closes only through its two buttons.
        dialog.isCancelable = false

        dialog.setMessage("真诚的橙子，赠送该礼物需要花费${goldCoin}橙币，可以建立亲密度，更享有免费畅聊权限。")
        dialog.setCancel("取消")
        dialog.setConfirm("继续")
        dialog.setCancelClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                dialog.dismiss()
            }
        })
        dialog.setConfirmClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The balance comes from the locally stored current user at tap time, not from the
                // server; a missing user or balance counts as 0.
                val user = UserUtil.getCurrentUser(this@GiveGiftActivity)
                val goldCoinNumber = user?.goldCoin?:0

                // A null price counts as 0 and always passes. Example: a balance of 5 against a
                // price of 10 opens the recharge prompt instead.
                if (goldCoinNumber >= (goldCoin ?: 0)) {
                    giveGift()
                } else {
                    showNotEnoughGoldCoinDialog()
                }

                // Dismissed after either branch; the next dialog or request is already started.
                dialog.dismiss()
            }
        })
        dialog.show(supportFragmentManager, "cost")
    }

    private fun showNotEnoughGoldCoinDialog() {
        val dialog = PromptDialog()
        dialog.isCancelable = false

        dialog.setMessage("真诚的橙子，目前您橙币余额不足，先充值后再来送哟。")
        dialog.setCancel("取消")
        dialog.setConfirm("去了解")
        dialog.setCancelClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                dialog.dismiss()
            }
        })
        dialog.setConfirmClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Routes to the coin screen in another module while this screen stays open
                // underneath.
                ARouter.getInstance().build("/module_mine/getGoldCoin").navigation()
                dialog.dismiss()
            }
        })
        dialog.show(supportFragmentManager, "showNotEnoughGoldCoinDialog")
    }

    private fun giveGift() {
        // Guards the case where the confirm dialog quoted the first gift's price without a real
        // selection.
        if (selectedIndex == -1) {
            centerShowWithGreyBg(this, "请先选择礼物")
            return
        }

        val token = UserUtil.getAuthToken(this)
        // Without a stored auth token nothing is sent and no message is shown.
        token ?: return

        val service = Request.Builder().baseUrl("https://api.app.example/").create(ApiService::class.java)

        val params = ParamsUtil.getPublicParams(this)
        // Adds the selected gift's id, its num field as the count, and the recipient's id to the
        // common parameters.
        params["giftId"] =  list[selectedIndex].giftId
        params["giftNum"] =  list[selectedIndex].num
        params["userId"] =  user?.userId
        val requestBody = ParamsUtil.packageParams(params)

        // Cannot be closed by outside taps; both onNext and onError dismiss it.
        val loadingDialog = LoadingDialog.Builder(this).cancelOutside(false).setMessage("赠送中...").create()
        loadingDialog.show()
        // The request runs on the IO scheduler and the callbacks run on the main thread, so they
        // can touch views and dialogs directly.
        service.giveGift(token, requestBody).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<ResponseBody> {
                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: ResponseBody) {
                    loadingDialog.dismiss()

                    val jsonObject = JSON.parseObject(t.string())
                    val code = jsonObject.getIntValue("code")
                    // On success the event lets other screens react before finish() closes this
                    // one; any other code shows the server's message.
                    if (code == ErrorCode.OK) {
                        centerShowWithGreyBg(this@GiveGiftActivity, "赠送礼物成功")

                        EventBus.getDefault().post(MessageEvent(MessageEvent.GIVE_GIFT_SUCCESS, ""))

                        finish()
                    } else {
                        val message = jsonObject.getString("message")
                        toast(message, this@GiveGiftActivity)
                    }
                }

                override fun onError(e: Throwable) {
                    loadingDialog.dismiss()

                    // An HttpException shows the raw error body text; any other error is reported
                    // as a connectivity problem.
                    if (e is HttpException) {
                        val errorBody = e.response().errorBody()
                        centerShowWithGreyBg(this@GiveGiftActivity, errorBody?.string()!!)
                    } else {
                        centerShowWithGreyBg(this@GiveGiftActivity, "似乎没网了，请检查您的网络设置")
                    }
                }
            })
    }

    private fun getGiftList() {
        val token = UserUtil.getAuthToken(this)
        // Without a stored auth token no request is made and the grid stays empty.
        token ?: return

        val service = Request.Builder().baseUrl("https://api.app.example/").create(ApiService::class.java)

        val params = ParamsUtil.getPublicParams(this)
        val requestBody = ParamsUtil.packageParams(params)

        service.getGiftList(token, requestBody).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<ResponseBody> {
                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: ResponseBody) {
                    val jsonObject = JSON.parseObject(t.string())
                    val code = jsonObject.getIntValue("code")
                    if (code == ErrorCode.OK) {
                        val str = jsonObject.getString("data")
                        // A missing or empty data field yields an empty list instead of a parse.
                        list = if (TextUtils.isEmpty(str)) {
                            mutableListOf()
                        } else {
                            JSON.parseArray(str, Gift::class.java)
                        }

                        // The layout manager and adapter are set only after a successful response,
                        // so a failed load leaves the grid without an adapter.
                        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(this@GiveGiftActivity, 3)
                        mAdapter = GiveGiftAdapter(this@GiveGiftActivity, R.layout.item_give_gift, list)
                        mAdapter?.setOnItemClickListener(object : GiveGiftAdapter.OnItemClickListener{
                            override fun onItemClick(view: View, position: Int) {
                                val gift = list[position]

                                // Clears the old selection only when it differs, so tapping the
                                // same gift again keeps it selected. Example: with selectedIndex
                                // 2, tapping 5 clears and redraws item 2, then marks and redraws
                                // item 5.
                                if (selectedIndex != -1 && selectedIndex != position) {
                                    list[selectedIndex].selected = false
                                    mAdapter?.notifyItemChanged(selectedIndex)
                                }

                                selectedIndex = position

                                gift.selected = true
                                // Writes back the same object before redrawing the new position.
                                list[selectedIndex] = gift
                                mAdapter?.notifyItemChanged(selectedIndex)
                            }
                        })
                        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
                    } else {
                        val message = jsonObject.getString("message")
                        toast(message, this@GiveGiftActivity)
                    }
                }

                // No loading dialog is shown for this request, so errors only show a message.
                override fun onError(e: Throwable) {
                    if (e is HttpException) {
                        val errorBody = e.response().errorBody()
                        centerShowWithGreyBg(this@GiveGiftActivity, errorBody?.string()!!)
                    } else {
                        centerShowWithGreyBg(this@GiveGiftActivity, "似乎没网了，请检查您的网络设置")
                    }
                }
            })
    }
}
