package com.galridor.module_base.recyclerview.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.tendcloud.dot.DotOnclickListener
import com.galridor.module_base.recyclerview.holder.BaseHolder

/**
 * Items live in mData, the list the caller passes in (a copy when it isn't an ArrayList), and
 * every add and delete changes that list in place. Every row is inflated from the single
 * mLayoutRes, so subclasses only fill views in convert.
 */
abstract class BaseAdapter<T>(private val mContext: Context, private val mLayoutRes: Int, data: List<T>) :
    RecyclerView.Adapter<BaseHolder>() {

    // The caller's own ArrayList, changed in place; any other list (a read-only one, say) is
    // copied so adds and deletes work.
    @get:JvmName("mData") val mData: MutableList<T> = data as? ArrayList<T> ?: ArrayList(data)

    /**
     * The click listeners are only attached when a row is bound. Rows bound before a listener is
     * set get no handler until they are bound again.
     */
    private var mListener: OnItemClickListener?= null
    private var mLongListener: OnItemLongClickListener? = null
    private var mViewListener: OnItemViewClickListener? = null

    abstract fun convert(holder: BaseHolder, position: Int)

    fun getMData(): MutableList<T> = mData

    fun setOnItemViewClickListener(mListener: OnItemViewClickListener) {
        this.mViewListener = mListener
    }

    fun setOnItemClickListener(mListener: OnItemClickListener) {
        this.mListener = mListener
    }

    fun setOnItemLongClickListener(mLongListener: OnItemLongClickListener) {
        this.mLongListener = mLongListener
    }

    /**
     * The lambdas capture position as it is when the row is bound. They report that index, not the
     * row's current adapter position.
     */
    override fun onBindViewHolder(holder: BaseHolder, position: Int) {
        convert(holder, position)
        if (mListener != null) {
            holder.itemView.setOnClickListener(DotOnclickListener.getDotOnclickListener {
                mListener?.onItemClick(position)
            })
        }
        // A view click listener replaces the plain item click listener set above
        if (mViewListener != null) {
            holder.itemView.setOnClickListener(DotOnclickListener.getDotOnclickListener { view ->
                mViewListener?.onItemClick(position, view)
            })
        }
        if (mLongListener != null) {
            // The listener's return value is handed straight back to the View. True consumes the
            // long press, so no plain click follows it.
            holder.itemView.setOnLongClickListener { mLongListener!!.onItemLongClick(position) }
        }
    }

    /**
     * viewType is ignored, so every row uses the same layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder {
        val view = LayoutInflater.from(mContext).inflate(mLayoutRes, parent, false)
        return BaseHolder(view)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * With no position given, the item is appended. An index outside 0..size makes add throw.
     */
    fun addData(item: T, position: Int = mData.size) {
        mData.add(position, item)
        notifyDataSetChanged()
    }

    /**
     * When isDelete is true, the list is replaced and redrawn whole; otherwise listData is
     * appended and inserted from the old end. For example, 5 items plus 3 new gives start 5,
     * count 3.
     */
    fun addListData(listData: List<T>, isDelete:Boolean) {
        if(isDelete){
            mData.clear()
        }
        mData.addAll(listData)
        if (isDelete) notifyDataSetChanged() else notifyItemRangeInserted(mData.size - listData.size, listData.size)
    }

    fun deletePositionData(position: Int) {
        val size = mData.size
        // An out-of-range index is logged and ignored, so callers never get an exception here.
        if (position < 0 || size <= position) {
            Log.d("BaseAdapter", "delete item failed, position error!")
        } else {
            mData.remove(mData[position])
            notifyDataSetChanged()
        }
    }

    fun deleteAllData() {
        mData.removeAll(mData)
        notifyDataSetChanged()
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    interface OnItemLongClickListener {
        fun onItemLongClick(position: Int): Boolean
    }

    interface OnItemViewClickListener {
        fun onItemClick(position: Int, view: View)
    }

}
