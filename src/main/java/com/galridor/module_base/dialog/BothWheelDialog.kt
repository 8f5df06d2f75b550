/*
 * Shows a full-width dialog at the bottom of the screen with two wheel pickers side by side, each
 * fed by a list of strings, plus a title, a cancel label and a confirm label. Callers set the
 * data, texts and click listeners first, and createView reads them once to build the view. When a
 * wheel's selection changes, the dialog stores the new index and passes the index and item to that
 * wheel's own listener. Callers can then read getCurrentStartIndex and getCurrentEndIndex when
 * confirm is clicked.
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

class BothWheelDialog : BaseDialog() {

    private var mStartWheelView : WheelView? = null
    private var mEndWheelView : WheelView? = null
    private var mStartData : List<String>? = null
    private var mEndData : List<String>? = null
    private var mTitle : String? = null
    private var mCancel : String? = null
    private var mConfirm : String? = null

    //当前item的位置
    private var mCurrentStartIndex = 0
    /**
     * Both indexes start at 0, matching the first item each wheel shows. They change only in the
     * wheels' selection callbacks and, for the start index, when createView reads initPosition at
     * its end.
     */
    private var mCurrentEndIndex = 0

    private var mOnStartItemSelectedListener : OnItemSelectedListener? = null
    private var mOnEndItemSelectedListener : OnItemSelectedListener? = null

    //点击事件
    private var mConfirmClickListener : View.OnClickListener? = null
    private var mCancelClickListener : View.OnClickListener? = null

    /**
     * Each setter in these four lines is renamed on the JVM. Its default name would clash with the
     * explicit setter function below, which has the same erased signature. Each property reads and
     * writes its backing field through the property delegate.
     */
    @set:JvmName("assignOnItemStartSelectedListener") var onItemStartSelectedListener by this::mOnStartItemSelectedListener
    @set:JvmName("assignOnItemEndSelectedListener") var onItemEndSelectedListener by this::mOnEndItemSelectedListener
    @set:JvmName("assignCancelClickListener") var cancelClickListener by this::mCancelClickListener
    @set:JvmName("assignConfirmClickListener") var confirmClickListener by this::mConfirmClickListener

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        val view = inflater.inflate(R.layout.dialog_both_wheel,container,false)
        mStartWheelView = view.findViewById(R.id.incomeStartWheelView)
        mStartWheelView!!.adapter = ArrayWheelAdapter(mStartData)
        mStartWheelView!!.isCyclic = false
        // The index is stored first, so it is current even when no data or listener is set. The
        // item is then looked up in the list and both go to the start listener. For example,
        // picking the third entry stores 2 and calls onItemSelected(2, list[2]).
        mStartWheelView!!.setOnItemSelectedListener {
            mCurrentStartIndex = it
            mStartData?.get(it)?.run {
                mOnStartItemSelectedListener?.onItemSelected(it,this)
            }
        }
        mStartWheelView!!.currentItem = 0
        mStartWheelView!!.setTextSize(16f)
        mEndWheelView = view.findViewById(R.id.incomeEndWheelView)
        mEndWheelView!!.adapter = ArrayWheelAdapter(mEndData)
        mEndWheelView!!.isCyclic = false
        mEndWheelView!!.setOnItemSelectedListener {
            mCurrentEndIndex = it
            mEndData?.get(it)?.run {
                mOnEndItemSelectedListener?.onItemSelected(it,this)
            }
        }
        mEndWheelView!!.currentItem = 0
        mEndWheelView!!.setTextSize(16f)
        // The listeners are wrapped and attached only here, so a listener set after the view is
        // created never reaches these buttons. The same holds for the three texts below.
        view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener(DotOnclickListener.getDotOnclickListener(mCancelClickListener))
        view.findViewById<TextView>(R.id.tv_confirm).setOnClickListener(DotOnclickListener.getDotOnclickListener(mConfirmClickListener))
        view.findViewById<TextView>(R.id.tv_title).text = mTitle
        view.findViewById<TextView>(R.id.tv_cancel).text = mCancel
        view.findViewById<TextView>(R.id.tv_confirm).text = mConfirm
        mCurrentStartIndex = mStartWheelView!!.initPosition
        return view
    }

    /**
     * The list is stored so createView can use it later, and if the wheel already exists its
     * adapter is replaced at once. The stored start index is left unchanged.
     */
    fun setStartData(list : List<String>){
        mStartData = list
        mStartWheelView?.adapter = ArrayWheelAdapter(mStartData)
    }

    fun setEndData(list : List<String>){
        mEndData = list
        mEndWheelView?.adapter = ArrayWheelAdapter(mEndData)
    }

    fun setOnItemStartSelectedListener(onItemSelectedListener : OnItemSelectedListener){
        mOnStartItemSelectedListener = onItemSelectedListener
    }

    fun setOnItemEndSelectedListener(onItemSelectedListener : OnItemSelectedListener){
        mOnEndItemSelectedListener = onItemSelectedListener
    }

    fun setTitle(title : String){
        mTitle = title
    }

    fun setCancel(cancel : String){
        mCancel = cancel
    }

    fun setConfirm(confirm: String){
        mConfirm = confirm
    }

    fun getCurrentStartIndex() : Int{
        return mCurrentStartIndex
    }

    fun getCurrentEndIndex() : Int{
        return mCurrentEndIndex
    }

    //设置点击事件
    fun setCancelClickListener(listener : View.OnClickListener){
        mCancelClickListener = listener
    }

    fun setConfirmClickListener(listener: View.OnClickListener){
        mConfirmClickListener = listener
    }

    /**
     * The dialog spans the full screen width, sits at the bottom, and passes 0 as its animation
     * value.
     */
    override fun setWidth(): Int {
        return getScreenWidth()
    }

    override fun setAnimation(): Int {
        return 0
    }

    override fun setGravity(): Int {
        return Gravity.BOTTOM
    }

    /**
     * This is a fun interface, so callers can pass a lambda that takes the index and the item.
     */
    fun interface OnItemSelectedListener{
        fun onItemSelected(index: Int,item: String)
    }
}
