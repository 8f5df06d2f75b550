/*
 * Presents a full-width wheel picker anchored to the bottom of the screen over a list of strings,
 * with a title and cancel/confirm buttons. Their labels and handlers are stored first and read
 * once by createView, so setData, the label setters and the listener setters must run before the
 * view is built. While the dialog is open, the wheel keeps mCurrentIndex in step with the
 * selection and passes the index and its string to the item listener. Callers read the stored
 * index back through currentIndex.
 */
package com.galridor.module_base.dialog

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.contrarywind.view.WheelView
import com.tendcloud.dot.DotOnclickListener
import com.galridor.module_base.R

/***
 * 滚轮选择弹窗
 */
class WheelDialog : BaseDialog() {

    private var mTitle: String? = null
    private var mCancel: String? = null
    private var mConfirm: String? = null
    private var mData: List<String>? = null
    /**
     * Index of the selected entry; reset from the wheel's initPosition in each createView, then
     * updated on every selection.
     */
    private var mCurrentIndex = 0

    private var mOnItemSelectedListener: OnItemSelectedListener? = null
    private var mCancelClickListener: View.OnClickListener? = null
    private var mConfirmClickListener: View.OnClickListener? = null

    /**
     * Delegating to the property reference makes these properties read and write the same fields
     * as the explicit setters; the JvmName on each setter keeps its JVM name from colliding with
     * those setter methods.
     */
    @set:JvmName("assignOnItemSelectedListener") var onItemSelectedListener by this::mOnItemSelectedListener
    @set:JvmName("assignCancelClickListener") var cancelClickListener by this::mCancelClickListener
    @set:JvmName("assignConfirmClickListener") var confirmClickListener by this::mConfirmClickListener
    /**
     * The renamed getter avoids a JVM signature clash with the explicit getCurrentIndex() below.
     */
    @get:JvmName("currentIndex") val currentIndex get() = mCurrentIndex

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        val v = inflater.inflate(R.layout.dialog_wheel, container, false)
        v.findViewById<WheelView>(R.id.incomeStartWheelView).setAdapter(
            ArrayWheelAdapter(
                mData
            )
        )
        // Stops the wheel from wrapping from the last entry back to the first.
        v.findViewById<WheelView>(R.id.incomeStartWheelView).setCyclic(false)
        v.findViewById<WheelView>(R.id.incomeStartWheelView).setOnItemSelectedListener(object :
            com.contrarywind.listener.OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                mCurrentIndex = index
                // The index is stored on every selection, but the item listener is called only
                // when data has been set.
                mData?.get(index)?.let { mOnItemSelectedListener?.onItemSelected(index, it) }
            }
        })
        v.findViewById<WheelView>(R.id.incomeStartWheelView).currentItem = 0
        v.findViewById<WheelView>(R.id.incomeStartWheelView).setTextSize(16f)
        v.findViewById<TextView>(R.id.tv_cancel).setOnClickListener(
            DotOnclickListener.getDotOnclickListener(mCancelClickListener)
        )
        v.findViewById<TextView>(R.id.tv_confirm).setOnClickListener(
            DotOnclickListener.getDotOnclickListener(
                mConfirmClickListener
            )
        )
        v.findViewById<TextView>(R.id.tv_title).text = mTitle
        v.findViewById<TextView>(R.id.tv_cancel).text = mCancel
        v.findViewById<TextView>(R.id.tv_confirm).text = mConfirm
        // Replaces any index left over from an earlier showing with the wheel's initial position.
        mCurrentIndex = v.findViewById<WheelView>(R.id.incomeStartWheelView).initPosition
        return v
    }

    override fun setWidth() = getScreenWidth()

    override fun setGravity() = Gravity.BOTTOM

    override fun setAnimation() = 0

    fun setData(list: List<String>) {
        mData = list
    }

    fun setOnItemSelectedListener(onItemSelectedListener: OnItemSelectedListener) {
        mOnItemSelectedListener = onItemSelectedListener
    }

    fun setTitle(title: String) {
        mTitle = title
    }

    fun setCancel(cancel: String) {
        mCancel = cancel
    }

    fun setConfirm(confirm: String) {
        mConfirm = confirm
    }

    /**
     * Returns the same value as the currentIndex property.
     */
    fun getCurrentIndex(): Int {
        return mCurrentIndex
    }

    fun interface OnItemSelectedListener {
        fun onItemSelected(index: Int, item: String)
    }

    fun setCancelClickListener(listener: View.OnClickListener) {
        mCancelClickListener = listener
    }

    fun setConfirmClickListener(listener: View.OnClickListener) {
        mConfirmClickListener = listener
    }

}
