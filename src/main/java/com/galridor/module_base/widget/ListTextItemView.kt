/*
 * Builds a row made of an optional icon and a single text line from XML attributes. init reads the
 * text, icon and text color, then initView inflates the layout into this view and applies them.
 * The setters later replace the icon image or the text, looked up by id on this view.
 */
package com.galridor.module_base.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.galridor.module_base.R

class ListTextItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    private var mRootView: View? = null
    private var strContent: String? = ""
    private var strIconResource: Drawable? = null
    private var strContentColor: Int? = null

    init {
        val typeArray = context.obtainStyledAttributes(attrs, R.styleable.ListTextItemView)
        strContent = typeArray.getString(R.styleable.ListTextItemView_item_text)
        strIconResource = typeArray.getDrawable(R.styleable.ListTextItemView_item_icon_res)
        // The color falls back to color_33FFFFFF when item_text_color is not set, so the value is
        // always a concrete Int after init.
        strContentColor = typeArray.getColor(R.styleable.ListTextItemView_item_text_color, resources.getColor(R.color.color_33FFFFFF))
        typeArray.recycle()
        initView()
    }
    private fun initView() {
        mRootView = LayoutInflater.from(context).inflate(R.layout.list_item_text, this)
        // Without an item_icon_res drawable the icon is hidden with GONE.
        if (strIconResource != null) {
            findViewById<ImageView>(R.id.iv_item_icon).setImageDrawable(strIconResource)
        } else {
            findViewById<ImageView>(R.id.iv_item_icon).visibility = View.GONE
        }
        if (strContentColor != null) {
            findViewById<TextView>(R.id.tv_item_text).setTextColor(strContentColor!!)
        } else {
            findViewById<TextView>(R.id.tv_item_text).setTextColor(resources.getColor(R.color.white))
        }
        findViewById<TextView>(R.id.tv_item_text).text = strContent
    }
    fun setIconRes(iconResource: Int) {
        // Only the image is replaced and visibility is left alone, so an icon hidden at
        // construction stays hidden.
        findViewById<ImageView>(R.id.iv_item_icon).setImageResource(iconResource)
    }

    /**
     * This overload keeps the spans of a SpannableString, which the String overload cannot carry.
     */
    fun setTextTitle(title: SpannableString) {
        findViewById<TextView>(R.id.tv_item_text).apply {
            text = title
        }
    }

    fun setTextTitle(title: String) {
        findViewById<TextView>(R.id.tv_item_text).apply {
            text = title
        }
    }
}
