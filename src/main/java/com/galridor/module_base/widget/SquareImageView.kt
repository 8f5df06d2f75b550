/*
 * An ImageView that measures its height from the width spec, giving a square box.
 */
package com.galridor.module_base.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

class SquareImageView (context: Context, attrs: AttributeSet?=null):ImageView(context,attrs){

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width spec is passed twice, so the parent's height constraint is ignored.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }

}
