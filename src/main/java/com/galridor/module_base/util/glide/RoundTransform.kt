/*
 * Rounds the corners of Glide-loaded bitmaps. It first center-crops to the requested output size,
 * then paints the cropped bitmap through a shader into a rounded rectangle on a pooled ARGB_8888
 * bitmap. The corner radius is fixed at construction from a dp value.
 */
package com.galridor.module_base.util.glide

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils

import java.security.MessageDigest

import kotlin.math.roundToInt

class RoundTransform(var context: Context?, dp: Int) : BitmapTransformation() {
    /**
     * Converted with the system display density, not the passed context. For example, dp 8 at
     * density 2.0 gives a 16 px radius.
     */
    private var radius: Float = dp * Resources.getSystem().displayMetrics.density

    override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap? {
        // Cropping first makes the result exactly outWidth by outHeight, so the rounded rectangle
        // spans the final image.
        val bitmap = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight)
        return roundCrop(pool, bitmap)
    }

    private fun roundCrop(pool: BitmapPool, source: Bitmap?): Bitmap? {
        if (source == null) return null
        // A pool bitmap comes back fully transparent, so the pixels outside the rounded corners
        // stay transparent after drawing.
        var result: Bitmap? = pool[source.width, source.height, Bitmap.Config.ARGB_8888]
        if (result == null) {
            result = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
        }
        //Bitmap中像素点为我们定义区域
        val canvas: Canvas = Canvas(result!!)
        val paint = Paint()//绘制每个像素点自己的属性
        // The shader maps source pixels one to one onto the canvas, and CLAMP never repeats them
        // because the rectangle matches the source size.
        paint.shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        paint.isAntiAlias = true
        //画出一个圆角矩形
        canvas.drawRoundRect(
            RectF(0f, 0f, source.width.toFloat(), source.height.toFloat()),
            radius, radius, paint
        )
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
    }

    val id: String
        get() = javaClass.name + radius.roundToInt()
}
