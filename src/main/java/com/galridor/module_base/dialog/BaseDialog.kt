/*
 * Base for the app's dialogs: a DialogFragment with no title whose subclasses build the content in
 * createView and override hooks for size, gravity and animation. onStart reads those hooks and
 * applies them to the dialog window on a transparent background, so they take effect each time the
 * dialog starts. The lifecycle and visibility overrides forward view creation and visibility
 * changes to DotFragmentManager.
 */
package com.galridor.module_base.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager

import androidx.fragment.app.DialogFragment

import com.tendcloud.dot.DotFragmentManager
import com.galridor.module_base.R

abstract class BaseDialog : DialogFragment() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun onStart() {
        super.onStart()
        val dm = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(dm)
        dialog?.window!!.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // The window size comes from the setWidth and setHeight hooks; the defaults wrap the
            // content, and AddPictureDialog overrides both with the screen size.
            setLayout(setWidth(), setHeight())
            // setAnimation() is called again for each check, so an override has to return the same
            // value every time.
            if (-1 != setAnimation()) {
                if (setAnimation() == 0) {
                    setWindowAnimations(R.style.BottomDialogAnimation)
                } else {
                    setWindowAnimations(setAnimation())
                }
            }
            // The default gravity is Gravity.CENTER; a subclass overrides setGravity to place the
            // window elsewhere.
            setGravity(setGravity())
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Requested before createView returns, because a window feature has to be requested before
        // the dialog's content is set.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)

        return createView(inflater, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        DotFragmentManager.onViewCreated(this, view, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // Visibility is reported only while userVisibleHint is true, so a dialog hidden by the
        // hint is not reported as shown or hidden on resume and pause.
        if (userVisibleHint) {
            DotFragmentManager.onVisibilityChangedToUser(this, true, false)
        }
    }

    override fun onPause() {
        super.onPause()
        if (userVisibleHint) {
            DotFragmentManager.onVisibilityChangedToUser(this, false, false)
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Hint changes are forwarded only while the fragment is resumed; before that, onResume
        // reports the state instead.
        if (isResumed) {
            DotFragmentManager.onVisibilityChangedToUser(this, isVisibleToUser, true)
        }
    }

    abstract fun createView(inflater: LayoutInflater, container: ViewGroup?): View?

    /**
     * 屏幕宽度（像素）
     */
    protected open fun getScreenWidth(): Int {
        // Both screen size helpers read the default display metrics through the activity's
        // WindowManager, so they need the dialog to be attached to an activity.
        return (activity?.getSystemService(Context.WINDOW_SERVICE) as WindowManager).run {
            DisplayMetrics().apply {
                defaultDisplay.getMetrics(this)
            }.widthPixels
        }
    }

    /**
     * 屏幕高度（像素）
     */
    protected open fun getScreenHeight(): Int {
        return (activity?.getSystemService(Context.WINDOW_SERVICE) as WindowManager).run {
            DisplayMetrics().apply {
                defaultDisplay.getMetrics(this)
            }.heightPixels
        }
    }

    /**
     * 弹窗宽度，像素值或布局参数
     */
    protected open fun setWidth(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    /**
     * 弹窗高度，像素值或布局参数
     */
    protected open fun setHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    protected open fun setGravity(): Int {
        return Gravity.CENTER
    }

    /**
     * -1 不设置动画，0 使用底部弹出动画，其他值为动画样式资源
     */
    protected open fun setAnimation(): Int {
        return -1
    }


}
