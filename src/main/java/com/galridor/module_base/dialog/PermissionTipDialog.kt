/*
 * Shows a fixed list of permission explanations in a vertical RecyclerView, with one confirm
 * button that hands control back to the caller. createView inflates the layout, gives the list a
 * LinearLayoutManager and a PermissionTipAdapter filled from getMessageData, then wires the
 * confirm button. The FragmentActivity passed in is kept as context for the layout manager and
 * adapter. Clicking confirm dismisses the dialog and then calls confirmListener.
 */
package com.galridor.module_base.dialog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tendcloud.dot.DotOnclickListener
import com.galridor.module_base.R
import com.galridor.module_base.adapter.PermissionTipAdapter
import com.galridor.module_base.bean.PermissionTipBean

class PermissionTipDialog(context: FragmentActivity, private var confirmListener: View.OnClickListener) : BaseDialog() {
    var context: FragmentActivity = context

    /**
     * Three quarters of the screen width, for example (1080 * 0.75).toInt() = 810 on a 1080 px
     * wide screen.
     */
    override fun setWidth(): Int =
        (getScreenWidth() * 0.75).toInt()

    /**
     * Height also comes from the screen width, so on that 1080 px screen the dialog is 1080 high
     * and 810 wide.
     */
    override fun setHeight(): Int =
        getScreenWidth()

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        val inflate = inflater.inflate(R.layout.dialog_permission, container, false)
        inflate.let { it ->
            with(it) {
                val messageView: RecyclerView =
                    findViewById(R.id.rv_permission_message)!!
                messageView.layoutManager = LinearLayoutManager(this@PermissionTipDialog.context)
                val adapterView: RecyclerView =
                    findViewById(R.id.rv_permission_message)!!
                adapterView.adapter =
                    PermissionTipAdapter(this@PermissionTipDialog.context, R.layout.item_dialog_permission, getMessageData())

                // The dialog is dismissed before confirmListener runs, and the listener receives
                // the clicked button as v.
                findViewById<TextView>(R.id.btn_confirm).setOnClickListener(DotOnclickListener.getDotOnclickListener(object :View.OnClickListener{
                    override fun onClick(v: View?) {
                        dismiss()
                        confirmListener.onClick(v)
                    }
                }))
            }
        }
        return inflate
    }

    /**
     * Builds six rows in display order. The first and last rows have an empty first text and icon
     * id 0 and carry only body text. The middle four each pair a longer description with a
     * drawable and a short permission label.
     */
    private fun getMessageData(): List<PermissionTipBean> {
        val list = mutableListOf<PermissionTipBean>()
        list.add(PermissionTipBean("", 0, "在您使用本应用时，部分功能需要您自行开启一下权限。"))
        list.add(
            PermissionTipBean(
                "开启相机、拍摄照片和视频，麦克风权限，读取相册权限", R.drawable.ic_permission_camera,
                "相机、相册、麦克风"
            )
        )
        list.add(
            PermissionTipBean(
                "开启内存卡权限，使用保存图片等功能", R.drawable.ic_permission_file,
                "文件存储"
            )
        )
        list.add(
            PermissionTipBean(
                "开启电话权限，实现本机号码一键登录的功能", R.drawable.ic_permission_phone,
                "电话"
            )
        )
        list.add(
            PermissionTipBean(
                "开启连接网络权限和接收push消息通知权",
                R.drawable.ic_permission_internet,
                "网络和通知"
            )
        )
        list.add(
            PermissionTipBean(
                "", 0,
                "如果您不使用这些功能，可以不开启以上权限，" +
                        "并不会影响主功能的使用，具体可以到“我-设置-隐私设置”中查看。" +
                        "我们将依法保持您的个人信息安全。"
            )
        )
        return list
    }
}
