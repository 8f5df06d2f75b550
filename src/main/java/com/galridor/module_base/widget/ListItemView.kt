/*
 * Builds a settings-style row from XML attributes. The init block reads the title, description,
 * icon and several show flags, recycles the TypedArray, and then inflates the row layout into this
 * view, applying every flag once. After construction the public methods change only the tip badge,
 * title and description. Icon, arrow and yellow badge visibility stay as set by the attributes.
 */
package com.galridor.module_base.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.galridor.module_base.R

class ListItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * Assigned in initView, which runs from init, so it is set before any public method can be
     * called. Because the layout is attached to this view, it refers to this view itself.
     */
    private lateinit var mRootView: View
    private var strTitle: String? = ""
    private var strDesc: String? = ""
    private var isShowArrow = true
    private var isShowIcon = true
    private var strIconResource: Drawable? = null
    private var isShowTip = false
    private var isShowYellowIcon = false

    init {
        // Attributes must be read before initView, which applies them. recycle comes after the
        // last read.
        val typeArray = context.obtainStyledAttributes(attrs, R.styleable.ListItemView)
        strTitle = typeArray.getString(R.styleable.ListItemView_item_title)
        strDesc = typeArray.getString(R.styleable.ListItemView_item_desc)
        strIconResource = typeArray.getDrawable(R.styleable.ListItemView_item_icon)
        isShowArrow = typeArray.getBoolean(R.styleable.ListItemView_item_show_arrow, true)
        isShowIcon = typeArray.getBoolean(R.styleable.ListItemView_item_show_icon, true)
        isShowTip = typeArray.getBoolean(R.styleable.ListItemView_item_show_tip, false)
        isShowYellowIcon = typeArray.getBoolean(R.styleable.ListItemView_item_show_yellow_icon, false)
        typeArray.recycle()
        initView()
    }

    private fun initView() {
        // Inflating with this as the parent attaches the layout's children directly to the row.
        mRootView = LayoutInflater.from(context).inflate(R.layout.list_item_right_tips_title, this)
        // The icon shows only when the flag is on and a drawable was given. A missing drawable
        // hides it even if item_show_icon is true.
        mRootView.findViewById<ImageView>(R.id.iv_icon).visibility =
            if (isShowIcon && strIconResource != null) View.VISIBLE else View.GONE
        strIconResource?.apply {
            mRootView.findViewById<ImageView>(R.id.iv_icon).setImageDrawable(this)
        }
        mRootView.findViewById<TextView>(R.id.iv_yellow_icon).visibility =
            if (isShowYellowIcon) View.VISIBLE else View.GONE

        mRootView.findViewById<ImageView>(R.id.iv_arrow_right).visibility = if (isShowArrow) View.VISIBLE else View.GONE
        // An empty or missing description is removed from the layout with GONE.
        mRootView.findViewById<TextView>(R.id.tv_desc).visibility = if (TextUtils.isEmpty(strDesc)) View.GONE else View.VISIBLE
        mRootView.findViewById<TextView>(R.id.tv_desc).text = strDesc
        mRootView.findViewById<TextView>(R.id.tv_title).apply {
            // An empty title uses INVISIBLE rather than GONE, so its space is still reserved in
            // the row.
            visibility = if (TextUtils.isEmpty(strTitle)) View.INVISIBLE else View.VISIBLE
            text = strTitle
        }

        mRootView.findViewById<TextView>(R.id.tv_tip_icon).visibility = if (isShowTip) View.VISIBLE else View.GONE
    }

    fun showOrHideTip(isShow: Boolean) {
        mRootView.findViewById<TextView>(R.id.tv_tip_icon).visibility = if (isShow) View.VISIBLE else View.GONE
    }

    fun setTitleText(title: String) {
        // Always makes the title visible, even when the passed string is empty.
        mRootView.findViewById<TextView>(R.id.tv_title).apply {
            visibility = View.VISIBLE
            text = title
        }
    }

    fun setDescText(title: String) {
        // Like setTitleText, this forces the description visible whatever its content.
        mRootView.findViewById<TextView>(R.id.tv_desc).apply {
            visibility = View.VISIBLE
            text = title
        }
    }
}
