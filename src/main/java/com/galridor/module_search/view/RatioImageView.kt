/*
 * An ImageView fixed to CENTER_CROP, so a picture in a square cell is scaled to cover it and
 * trimmed along its longer side.
 */
package com.galridor.module_search.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

/**
 * One picture cell of [NineGridLayout]; the grid gives it its size, the picture fills it cropped.
 */
class RatioImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs) {
    init {
        scaleType = ScaleType.CENTER_CROP
    }
}
