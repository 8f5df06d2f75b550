/*
 * Lets the user reorder the images of a SendDynamicPicAdapter grid by dragging, and delete one by
 * dropping it near the list's bottom edge. onMove swaps entries in images and notifies the
 * adapter, so images should be the list the adapter shows. onChildDraw tells the DragListener
 * whether the item is in the delete zone. After release, signalled by getAnimationDuration setting
 * up, the next draw in the zone removes the item. clearView and initData reset the listener state
 * and the flag after each gesture.
 */
package com.galridor.module_search.dynamic

import android.content.Context
import android.graphics.Canvas
import android.view.View

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.hzy.selector.util.ScreenUtil
import com.galridor.module_search.adapter.SendDynamicPicAdapter

import java.util.Collections

class ItemTouchHelperCallback// 构造方法，传递此回调给ItemTouchHelper时的参数就是在此时传递的
    (var context: Context, val adapter: SendDynamicPicAdapter, var images: MutableList<String>) :
    ItemTouchHelper.Callback() {
    // Kept as fields, so a layout manager other than StaggeredGridLayoutManager reuses the last
    // flags, which start at 0 (no movement).
    private var dragFlags: Int = 0
    private var swipeFlags: Int = 0
    private var dragListener: DragListener? = null
    // Set once the release animation starts; it lets onChildDraw tell a finger still holding from
    // a drop.
    private var up: Boolean = false

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {

        val layoutManager = recyclerView.layoutManager
        if (layoutManager is StaggeredGridLayoutManager) {
            val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
            val swipeFlags = 0
            this.dragFlags = dragFlags
            this.swipeFlags = swipeFlags
        }


        return ItemTouchHelper.Callback.makeMovementFlags(this.dragFlags, this.swipeFlags)
    }

    /**
     * 当用户拖动某个Item时，回调此方法
     */
    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        val fromPosition = viewHolder.adapterPosition
        val toPosition = target.adapterPosition

        //拖拽到的条目或拖动的条目是最后一个时不交换
        if (toPosition == images.size - 1 || images.size - 1 == fromPosition) {
            return true
        }

        //同一层级下的交换
        if (fromPosition < toPosition) {
            // 分别把中间所有的item的位置重新交换
            for (i in fromPosition until toPosition) {
                Collections.swap(images, i, i + 1)
            }
        } else {

            if (fromPosition >= toPosition + 1) {
                for (i in fromPosition downTo toPosition + 1) {
                    Collections.swap(images, i, i - 1)
                }
            }
        }
        adapter.notifyItemMoved(fromPosition, toPosition)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    //view离开时的清理动作
    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        // Redraws every item after a drag and clears the delete state and the up flag.
        adapter.notifyDataSetChanged()
        initData()

        if (dragListener == null) return

        dragListener!!.clearView()

    }

    /**
     * 拖动到底部删除区域时通知监听，松手后删除该图片
     */
    override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        if (dragListener == null) return
        val height = recyclerView.height
        // The distance from the item's bottom to the list's bottom. With height 1000, item bottom
        // 400 and 50dp equal to 150px, a dY of 450 or more enters the zone.
        val top = height - viewHolder.itemView.bottom
        //拖动进入底部删除区域
        if (dY >= top - ScreenUtil.dp2px(context, 50F)) {
            dragListener!!.deleteState(true)

            if (up) {
                viewHolder.itemView.visibility = View.INVISIBLE

                // Removes the item by its current adapter position and then resets the state, so
                // the removal happens once per drop.
                images.removeAt(viewHolder.adapterPosition)

                adapter.notifyItemRemoved(viewHolder.adapterPosition)

                initData()
                return
            }

        } else {

            // An item already hidden by a delete that moves back out of the zone reports that
            // dragging has ended.
            if (View.INVISIBLE == viewHolder.itemView.visibility) {
                dragListener!!.dragState(false)
            }

            dragListener!!.deleteState(false)
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {

        //拖动的时候
        if (ItemTouchHelper.ACTION_STATE_DRAG == actionState) {
            if (null != dragListener) {
                dragListener!!.dragState(true)
            }
        }


        super.onSelectedChanged(viewHolder, actionState)

    }


    //动画开始时说明手指已经松开，标记后才进行图片的删除
    override fun getAnimationDuration(recyclerView: RecyclerView, animationType: Int, animateDx: Float, animateDy: Float): Long {

        // Called when the release animation starts, which marks the finger as lifted.
        up = true
        return super.getAnimationDuration(recyclerView, animationType, animateDx, animateDy)
    }


    //初始化状态
    private fun initData() {

        dragListener?.let{
            it.deleteState(false)
            it.dragState(false)
        }

        up = false
    }


    fun setDragListener(dragListener: DragListener?) {
        this.dragListener = dragListener
    }


    // Long press does not start a drag, so a drag begins only through an explicit startDrag call
    // on the ItemTouchHelper.
    override fun isLongPressDragEnabled(): Boolean {
        return false
    }

    interface DragListener {

        fun clearView()

        //是否正在拖动
        fun dragState(start: Boolean)

        //是否释放则删除
        fun deleteState(delete: Boolean)

    }
}
