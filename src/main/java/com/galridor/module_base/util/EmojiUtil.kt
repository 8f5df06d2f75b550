/*
 * Maps emoji keys to drawable resources and renders matching keys inside text as images. Keys come
 * from the emojiKey string array and resource ids from the emojiValue typed array. The two are
 * paired only by position, so both arrays must list their entries in the same order. showImageText
 * reloads both lists on each call and covers each recognised token with an ImageSpan.
 */
package com.galridor.module_base.util

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.galridor.module_base.R
import com.galridor.module_base.bean.EmojiBean

object EmojiUtil {

    /**
     * 获取表情数据列表
     * */
    fun getEmojiData(context: Context): List<EmojiBean> {
        val keys = context.resources.getStringArray(R.array.emojiKey)
        val values = context.resources.obtainTypedArray(R.array.emojiValue)
        val emojis = ArrayList<EmojiBean>()
        // The loop is bounded by the typed array, so emojiKey needs at least as many entries. An
        // entry that is not a resource yields id 0.
        for (index in 0 until values.length()) {
            emojis.add(EmojiBean(keys[index], values.getResourceId(index, 0)))
        }
        // Returns the TypedArray to the system pool, so it must not be read after this.
        values.recycle()
        return emojis
    }



    /**
     * 获取表情key列表
     * */
    fun getEmojiKey(context:Context):List<String> {
        return context.resources.getStringArray(R.array.emojiKey).toMutableList()
    }

    /**
     * 获取表情资源列表
     * */
    fun getEmojiValue(context:Context):List<Int> {
        val values = context.resources.obtainTypedArray(R.array.emojiValue)
        val list = ArrayList<Int>()
        for (index in 0 until values.length()) {
            list.add(values.getResourceId(index, 0))
        }
        values.recycle()
        return list
    }


    /**
     * 显示文本中的表情
     * */
    fun showImageText(context:Context,content:String,view: View) {
        val spannableStringBuilder = SpannableStringBuilder(content)
        val extractMessageInclude = MiddleBracketsUtil.extractMessageInclude(content)
        extractMessageInclude?.let {
            if (it.isNotEmpty()) {
                val keys = getEmojiKey(context)
                val values = getEmojiValue(context)
                // Each search starts after the previous match, so a token that occurs twice gets a
                // span at both places. For example, a seven-character token at indexes 1 and 9 is
                // found at 1, beforeIndex becomes 8, and the next search finds 9.
                var beforeIndex = 0
                for (item in it) {
                    val indexOf = keys.indexOf(item)
                    // Tokens with no matching key are skipped and do not move beforeIndex.
                    if (indexOf != -1) {
                        val imageSpan = ImageSpan(context, values[indexOf], ImageSpan.ALIGN_BOTTOM)
                        val startIndex =
                            spannableStringBuilder.indexOf(item, beforeIndex)
                        beforeIndex = startIndex + item.length
                        spannableStringBuilder.setSpan(
                            imageSpan,
                            startIndex,
                            startIndex + item.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                }
            }
        }
        // Views that are not text views are left unchanged.
        if (view is TextView) {
            view.text = spannableStringBuilder
        } else if (view is EditText) {
            view.setText(spannableStringBuilder)
        }
    }
}
