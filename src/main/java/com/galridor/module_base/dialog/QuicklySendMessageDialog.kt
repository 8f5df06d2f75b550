/*
 * Shows a grid of users who can be messaged together, with a title image picked by isMan and three
 * buttons routed to one onClick. createView inflates the layout and registers the dialog itself as
 * the click listener for the back, sample and send buttons, each wrapped by
 * DotOnclickListener.getDotOnclickListener. It then fills a two-column grid through
 * SendMessagesQuicklyAdapter over userList. onClick dismisses on back and forwards the other two
 * buttons to the OnBtnClickListener given to setOnBtnClickListener. If no listener is set, those
 * two clicks do nothing.
 */
package com.galridor.module_base.dialog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.hzy.selector.util.ScreenUtil
import com.tendcloud.dot.DotOnclickListener
import com.galridor.module_base.R
import com.galridor.module_base.adapter.SendMessagesQuicklyAdapter
import com.galridor.module_base.bean.User
import com.galridor.module_base.util.EvenItemDecoration

/**
 *  快捷发送信息dialog
 *  @param isMan 是否为男性，决定标题提示图片
 */
class QuicklySendMessageDialog(private val isMan: Boolean,private val userList: List<User>)
    : BaseDialog(), View.OnClickListener {
    /**
     * Computed once at construction and skips users whose userId is null, so three users with one
     * null id give a two-element list.
     */
    var userIds: List<String> = userList.mapNotNull { it.userId }

    private var mOnBtnClickListener: OnBtnClickListener? = null

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.dialog_quickly_send_messages, container, false).apply {

            findViewById<TextView>(R.id.btn_send_messages).setOnClickListener(
                DotOnclickListener.getDotOnclickListener(
                    this@QuicklySendMessageDialog
                )
            )
            findViewById<ImageView>(R.id.btn_title_back).setOnClickListener(
                DotOnclickListener.getDotOnclickListener(
                    this@QuicklySendMessageDialog
                )
            )
            findViewById<TextView>(R.id.btn_set_letters_sample).setOnClickListener(
                DotOnclickListener.getDotOnclickListener(
                    this@QuicklySendMessageDialog
                )
            )

            findViewById<ImageView>(R.id.iv_title_tip).setImageDrawable(
                this@QuicklySendMessageDialog.resources.getDrawable(if (isMan) R.drawable.img_man_send_message_title else R.drawable.img_woman_send_message_title,null)
            )

            // This is null when the fragment has no context yet, and the RecyclerView is then
            // given a null adapter and shows no users.
            val adapter = this@QuicklySendMessageDialog.context?.let { ctx ->
                SendMessagesQuicklyAdapter(ctx, R.layout.item_send_messages_user_info, this@QuicklySendMessageDialog.userList)
            }

            findViewById<RecyclerView>(R.id.rv_send_users).apply {
                layoutManager = GridLayoutManager(context, 2)
                // The gap is 7.5 dp converted to pixels, and the span argument 2 matches the
                // GridLayoutManager's two columns.
                addItemDecoration(
                    EvenItemDecoration(
                        ScreenUtil.dp2px(
                            context, 7.5f
                        ), 2
                    )
                )
                this.adapter = adapter
            }
        }
    }

    /**
     * 90% of the screen width, for example 972 px on a 1080 px screen. Height is not overridden
     * here.
     */
    override fun setWidth(): Int =
        (getScreenWidth() * 0.9).toInt()


    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.btn_title_back -> {
                dismiss()
            }
            R.id.btn_set_letters_sample -> {
                mOnBtnClickListener?.onSetLettersSampleClick()
            }
            // Send passes the userIds list fixed at construction and leaves the dialog open.
            R.id.btn_send_messages -> {
                mOnBtnClickListener?.onSendMessageClick(userIds)
            }

        }
    }

    fun setOnBtnClickListener(listener: OnBtnClickListener) {
        mOnBtnClickListener = listener
    }

    interface OnBtnClickListener {
        fun onSendMessageClick(userIds: List<String>)
        fun onSetLettersSampleClick()
    }
}
