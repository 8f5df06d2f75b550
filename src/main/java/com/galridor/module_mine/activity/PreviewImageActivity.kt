/*
 * Shows a full-screen, swipeable pager of image entries that grows out of the tapped thumbnail's
 * on-screen rectangle and shrinks back into it on back press, with an optional delete action for
 * the current entry. Launch extras fill the @JvmField fields through ARouter injection, which
 * initView runs before the title, adapter and pager read them. On first creation a pre-draw
 * listener measures the content container and turns the thumbnail rectangle into translation
 * deltas and scale factors that both enterAnimation and exitAnimation use. Deleting asks for
 * confirmation, posts the current entry to the server, then updates the adapter, counter and event
 * listeners; an emptied list closes the screen.
 */
package com.galridor.module_mine.activity

import android.animation.ObjectAnimator
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import com.alibaba.android.arouter.launcher.ARouter
import com.hzy.request.Request
import com.hzy.selector.adapter.PreviewAdapter
import com.hzy.utils.toast
import com.hzy.views.loading.LoadingDialog
import com.jaeger.library.StatusBarUtil
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException
import com.galridor.module_base.activity.BaseActivity
import com.galridor.module_base.dialog.PromptDialog
import com.galridor.module_base.eventbus.MessageEvent
import com.galridor.module_base.service.ApiService
import com.galridor.module_base.util.ParamsUtil
import com.galridor.module_base.util.UserUtil
import com.galridor.module_base.util.centerShowWithGreyBg
import com.galridor.module_mine.R
import com.galridor.module_mine.adapter.PreviewImageAdapter
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_preview_image.*
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import com.galridor.module_base.code.ErrorCode

class PreviewImageActivity : BaseActivity() {
    /**
     * Filled from the "imageList" extra; the counter text and the empty check after a delete read
     * its size.
     */
    @JvmField
    var mImageList = ArrayList<String>()
    /**
     * Screen x of the thumbnail from the "LEFT" extra; with TOP, WIDTH and HEIGHT it is the
     * rectangle the enter animation starts from and the exit animation returns to.
     */
    @JvmField
    var intentLeft = 0
    @JvmField
    var intentTop = 0
    @JvmField
    var intentWidth = 0
    @JvmField
    var intentHeight = 0
    /**
     * Starting page from the extra, then kept equal to the selected page, so a delete always
     * targets the visible entry.
     */
    @JvmField
    var mCurrentIndex = 0
    @JvmField
    var showDelete = false
    /**
     * Thumbnail width over pager width, e.g. 270 / 1080 = 0.25; with the pivot at the top-left
     * corner the scaled container covers exactly the thumbnail's width.
     */
    private var mWidthScale: Float = 0.toFloat()
    private var mHeightScale: Float = 0.toFloat()
    /**
     * Thumbnail position minus container position, e.g. thumbnail at x=40 and container at x=0
     * gives 40.
     */
    private var mLeftDelta: Int = 0
    private var mTopDelta: Int = 0
    /**
     * Milliseconds used by both the transform and the alpha animators on enter and exit.
     */
    private val DURATION = 400
    private var colorDrawable: ColorDrawable? = null
    private var mAdapter: PreviewImageAdapter? = null
    /**
     * Shown while the delete request runs; both onNext and onError dismiss it.
     */
    private var mDialog: LoadingDialog? = null

    override fun initLayout(): Int {
        return R.layout.activity_preview_image
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Must run first, since every following line reads the injected fields.
        ARouter.getInstance().inject(this)
        StatusBarUtil.setTransparent(this)
        // The counter is 1-based: index 0 of 5 entries shows "1/5".
        titleView.setLeftText("${mCurrentIndex + 1}/${mImageList.size}")
        titleView.rightText.visibility = if (showDelete) View.VISIBLE else View.GONE
        titleView.setRightClickListener {
            showDeleteDialog()
        }
        colorDrawable = ColorDrawable(Color.BLACK)
        mAdapter = PreviewImageAdapter(mImageList)
        viewpager.adapter = mAdapter
        viewpager.setCurrentItem(mCurrentIndex, true)
        viewpager.setPageTransformer(true, PreviewAdapter.PreviewPageTransformer())
        viewpager.addOnPageChangeListener(object : androidx.viewpager.widget.ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Keeps the index and counter in step with swipes.
            override fun onPageSelected(position: Int) {
                mCurrentIndex = position
                titleView.setLeftText("${position + 1}/${mImageList.size}")
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        // 第一次进入该页面 savedInstanceState 为 null，应走 enterAnimation()
        if (savedInstanceState == null) {
            // Positions and sizes exist only after layout; measured earlier, viewpager.width would
            // be 0 and the scale division would give infinity.
            viewpager.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    rl_img_content.viewTreeObserver.removeOnPreDrawListener(this)
                    val location = IntArray(2)
                    rl_img_content.getLocationOnScreen(location)
                    // E.g. thumbnail at (40, 600) and container at (0, 0) gives deltas 40 and 600.
                    mLeftDelta = intentLeft - location[0]
                    mTopDelta = intentTop - location[1]
                    mWidthScale = intentWidth.toFloat() / viewpager.width
                    mHeightScale = intentHeight.toFloat() / viewpager.height

                    enterAnimation()
                    // Returning true lets this first frame draw with the start transform already
                    // applied.
                    return true
                }
            })
        }

    }

    /**
     * Places the container over the thumbnail, then animates to identity transform while fading
     * in. The pivot at (0,0) keeps the top-left corner fixed under scaling, so the translation
     * deltas alone line the corners up.
     */
    fun enterAnimation() {
        rl_img_content.pivotX = 0.toFloat()
        rl_img_content.pivotY = 0.toFloat()
        rl_img_content.scaleX = mWidthScale
        rl_img_content.scaleY = mHeightScale
        rl_img_content.translationX = mLeftDelta.toFloat()
        rl_img_content.translationY = mTopDelta.toFloat()

        val interpolator = DecelerateInterpolator()
        // Setting interpolator on the returned ViewPropertyAnimator finishes the chain; it starts
        // on the next frame without an explicit start call.
        rl_img_content.animate()
                .setDuration(DURATION.toLong()).scaleX(1f).scaleY(1f)
                .translationX(0f).translationY(0f)
                .interpolator = interpolator
        val bgAnim = ObjectAnimator.ofFloat(rl_img_content, "alpha", 0f, 1f)
        bgAnim.duration = DURATION.toLong()
        bgAnim.start()
    }

    /**
     * Reverses enterAnimation with the same saved deltas and scales; endAction runs once the
     * transform animation ends.
     */
    fun exitAnimation(endAction: Runnable) {
        val interpolator = AccelerateInterpolator()
        rl_img_content.animate().setDuration(DURATION.toLong()).scaleX(mWidthScale).scaleY(mHeightScale)
                .translationX(mLeftDelta.toFloat()).translationY(mTopDelta.toFloat())
                .setInterpolator(interpolator).withEndAction(endAction)

        val bgAnim = ObjectAnimator.ofFloat(rl_img_content, "alpha", 1f, 0f)
        bgAnim.duration = DURATION.toLong()
        bgAnim.start()
    }

    override fun onBackPressed() {
        // Finishing is deferred to the end of the shrink animation, and
        // overridePendingTransition(0, 0) suppresses the default window transition so only the
        // shrink is seen.
        exitAnimation(Runnable{
            finish()
            overridePendingTransition(0, 0)
        })
    }

    private fun showDeleteDialog() {
        val promptDialog = PromptDialog()
        // Not cancelable, so only the two buttons close it.
        promptDialog.isCancelable = false
        promptDialog.setCancel("取消")
        promptDialog.setConfirm("确认")
        promptDialog.setMessage("您确定要删除该照片吗？")
        promptDialog.setCancelClickListener(View.OnClickListener {
            promptDialog.dismiss()
        })

        promptDialog.setConfirmClickListener(View.OnClickListener {
            deleteAlbum()
            promptDialog.dismiss()
        })
        promptDialog.show(supportFragmentManager, "exitLogin")
    }

    /**
     * With no auth token it returns before showing the loading dialog, so nothing happens.
     */
    private fun deleteAlbum() {
        val context = this
        val token = UserUtil.getAuthToken(context)
        token ?: return
        mDialog = LoadingDialog.Builder(context)
                .cancelOutside(false)
                .setMessage("删除中...")
                .create()
        mDialog?.show()
        val api = Request.Builder().baseUrl("https://api.app-server.example/").create(ApiService::class.java)
        val params = ParamsUtil.getPublicParams(context)
        // Sends only the visible entry, wrapped in a one-element array under "albumList".
        params["albumList"] = arrayOf(mImageList[mCurrentIndex])
        // The request runs on the io scheduler; callbacks come back on the main thread because
        // they touch views.
        api.deleteAlbum(token, ParamsUtil.packageParams(params)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseBody> {
                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(t: ResponseBody) {
                        mDialog?.dismiss()
                        // Success is decided by the body's "code" field equaling ErrorCode.OK;
                        // otherwise the body's "message" is toasted.
                        val response = com.alibaba.fastjson.JSON.parseObject(t.string())
                        if (response.getIntValue("code") == ErrorCode.OK) {
                            mAdapter?.deletePositionData(mCurrentIndex)
                            // Shows "0/0" once the last entry is gone rather than "1/0".
                            titleView.setLeftText("${if (mImageList.isNotEmpty()) mCurrentIndex + 1 else 0}/${mImageList.size}")
                            // Listeners receive the removed index, then a request to resync user
                            // info.
                            EventBus.getDefault().post(MessageEvent(MessageEvent.UPDATE_ALBUM_LIST, mCurrentIndex))
                            EventBus.getDefault().post(MessageEvent(MessageEvent.SYNC_USER_INFO, null))
                            centerShowWithGreyBg(this@PreviewImageActivity, "删除成功")
                            // An empty list closes the screen through the same exit animation as
                            // the back button.
                            if (mImageList.size == 0) {
                                onBackPressed()
                            }
                        } else {
                            response.getString("message").toast(this@PreviewImageActivity)
                        }
                    }

                    override fun onError(e: Throwable) {
                        mDialog?.dismiss()
                        // An HTTP error status shows the raw error body text; any other failure
                        // gets the no-network message.
                        if (e is HttpException) {
                            val responseBody = e.response().errorBody()
                            val errorMessage = responseBody!!.string()
                            centerShowWithGreyBg(this@PreviewImageActivity, errorMessage)
                        } else {
                            centerShowWithGreyBg(this@PreviewImageActivity, "似乎没网了，请检查您的网络设置")
                        }
                    }

                })
    }
}
