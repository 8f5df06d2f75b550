/*
 * Renders a chat conversation as a RecyclerView list of NIM IMMessage rows, picking a layout per
 * message type and filling either the left (incoming) or right (outgoing) half of each row.
 * getItemViewType returns the message type's int value, onCreateViewHolder maps that value to a
 * layout, and onBindViewHolder branches again on msgType and direction to load avatars, text,
 * images or audio lengths and to wire click handlers. Tapping an incoming avatar goes through
 * openPeerDetail, which may show one of three PromptDialogs instead of navigating. Audio rows
 * share one audioPlayer field, so starting a clip stops the one started before it.
 */
package com.galridor.module_chat.adapter

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.media.AudioManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.hzy.selector.util.GlideUtil
import com.hzy.utils.AppUtil
import com.netease.nimlib.sdk.media.player.AudioPlayer
import com.netease.nimlib.sdk.media.player.OnPlayListener
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.tendcloud.dot.DotOnclickListener
import com.galridor.module_base.bean.User
import com.galridor.module_base.dialog.PromptDialog
import com.galridor.module_base.util.CacheUtil
import com.galridor.module_base.util.EmojiUtil
import com.galridor.module_base.util.IMUtil
import com.galridor.module_base.util.StatusUtil
import com.galridor.module_base.util.UserUtil
import com.galridor.module_base.util.centerShowWithGreyBg
import com.galridor.module_chat.R
import com.galridor.module_chat.util.MediaManager

/**
 * data is read by position in getItemViewType, getItemCount and onBindViewHolder, so changes to
 * the list must be reported to the adapter before the next layout. The dialog helpers cast context
 * to AppCompatActivity, so those dialogs need an activity context. user is read only by the gender
 * check in openPeerDetail.
 */
class ChatAdapter(var context: Context, var user: User?, var data: MutableList<IMMessage>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The holder caches no views, so every bind looks each view up again with findViewById.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Holds the player from the most recent audio tap; it stays null until playAnimation first
     * runs.
     */
    private var audioPlayer: AudioPlayer? = null

    override fun getItemViewType(position: Int): Int {
        // The view type is the raw int of msgType, so rows of different message types never share
        // a recycled holder.
        return data[position].msgType.value
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Starting value only; the when below sets the layout for every case, and any type other
        // than text, image or audio gets the tips layout.
        var layoutId = R.layout.item_chat_text

        when (viewType) {
            MsgTypeEnum.text.value -> {
                layoutId =  R.layout.item_chat_text
            }
            MsgTypeEnum.image.value -> {
                layoutId = R.layout.item_chat_image
            }
            MsgTypeEnum.audio.value -> {
                layoutId = R.layout.item_chat_audio
            }
            MsgTypeEnum.tip.value -> {
                layoutId = R.layout.item_chat_tips
            }
            else -> {
                layoutId = R.layout.item_chat_tips
            }
        }
        // attachToRoot is false because RecyclerView attaches the row view itself.
        val view = LayoutInflater.from(context).inflate(layoutId, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Read once per bind and captured by the click handlers below; it may be null, so every
        // use of it is null-safe.
        val currentUser = UserUtil.getCurrentUser(context)

        val imMessage = data[position]
        when (imMessage.msgType) {
            MsgTypeEnum.text -> {
                // Incoming rows take the avatar from IMUtil's user info for the sessionId, with an
                // empty string when that info or avatar is missing.
                if (imMessage.direct == MsgDirectionEnum.In) {
                    //点击头像
                    holder.itemView.findViewById<ImageView>(R.id.ivLeftAvatar).setOnClickListener(DotOnclickListener.getDotOnclickListener(object : View.OnClickListener{ override fun onClick(v: View?){
                        openPeerDetail(imMessage, currentUser)
                    }
                    }))
                    GlideUtil.loadImage(context, IMUtil.getUserInfo(imMessage.sessionId)?.avatar?:"", holder.itemView.findViewById<ImageView>(R.id.ivLeftAvatar))
                    EmojiUtil.showImageText(context, imMessage.content, holder.itemView.findViewById<TextView>(R.id.tvLeftContent))

                    // Each layout holds both a left and a right half. Holders are recycled, so
                    // both visibilities are set on every bind; setting only one could leave the
                    // other half showing from an earlier message.
                    holder.itemView.findViewById<RelativeLayout>(R.id.rlRootLeft).visibility = View.VISIBLE
                    holder.itemView.findViewById<RelativeLayout>(R.id.rlRootRight).visibility = View.GONE

                } else {
                    // Outgoing rows show the current user, so the avatar opens personal_detail
                    // with the current user's id and skips the checks in openPeerDetail.
                    holder.itemView.findViewById<ImageView>(R.id.ivRightAvatar).setOnClickListener(DotOnclickListener.getDotOnclickListener(object : View.OnClickListener{ override fun onClick(v: View?) {
                        ARouter.getInstance().build("/module_home/personal_detail").withString("userId", currentUser?.userId).navigation()
                    }
                    }))
                    GlideUtil.loadImage(context, currentUser?.avatarUrl?:"", holder.itemView.findViewById<ImageView>(R.id.ivRightAvatar))
                    EmojiUtil.showImageText(context, imMessage.content, holder.itemView.findViewById<TextView>(R.id.tvRightContent))

                    holder.itemView.findViewById<RelativeLayout>(R.id.rlRootRight).visibility = View.VISIBLE
                    holder.itemView.findViewById<RelativeLayout>(R.id.rlRootLeft).visibility = View.GONE
                }
            }
            MsgTypeEnum.image -> {
                if (imMessage.attachment is ImageAttachment) {
                    if (imMessage.direct == MsgDirectionEnum.In) {
                        //图片大小
                        val layoutParams = holder.itemView.findViewById<ImageView>(R.id.ivLeftImage).layoutParams as RelativeLayout.LayoutParams
                        // The image is given a fixed width of two fifths of the screen, multiplied
                        // before the integer division: a 1080 px wide screen gives 1080 * 2 / 5 =
                        // 432 px.
                        layoutParams.width = AppUtil.getScreenWidth(context) * 2 / 5
                        holder.itemView.findViewById<ImageView>(R.id.ivLeftImage).layoutParams = layoutParams
                        holder.itemView.findViewById<ImageView>(R.id.ivLeftImage).visibility = View.VISIBLE
                        // Incoming images are loaded from the attachment's url, while outgoing
                        // ones (below) are loaded from its path, with an empty string when the
                        // path is null.
                        GlideUtil.loadImage(context, (imMessage.attachment as ImageAttachment).url, holder.itemView.findViewById<ImageView>(R.id.ivLeftImage))
                        //图片点击事件
                        holder.itemView.findViewById<ImageView>(R.id.ivLeftImage).setOnClickListener(DotOnclickListener.getDotOnclickListener(object : View.OnClickListener{ override fun onClick(v: View?) {

                        } }))
                        //点击头像
                        holder.itemView.findViewById<ImageView>(R.id.ivLeftAvatar).setOnClickListener(DotOnclickListener.getDotOnclickListener(object : View.OnClickListener{ override fun onClick(v: View?) {
                            openPeerDetail(imMessage, currentUser)
                        } }))
                        GlideUtil.loadImage(context, IMUtil.getUserInfo(imMessage.sessionId)?.avatar?:"", holder.itemView.findViewById<ImageView>(R.id.ivLeftAvatar))

                        holder.itemView.findViewById<RelativeLayout>(R.id.rlRootLeft).visibility = View.VISIBLE
                        holder.itemView.findViewById<RelativeLayout>(R.id.rlRootRight).visibility = View.GONE
                    } else {
                        //图片大小
                        val layoutParams = holder.itemView.findViewById<ImageView>(R.id.ivRightImage).layoutParams as RelativeLayout.LayoutParams
                        layoutParams.width = AppUtil.getScreenWidth(context) * 2 / 5
                        holder.itemView.findViewById<ImageView>(R.id.ivRightImage).layoutParams = layoutParams
                        holder.itemView.findViewById<ImageView>(R.id.ivRightImage).visibility = View.VISIBLE
                        GlideUtil.loadImage(context, (imMessage.attachment as ImageAttachment).path?:"", holder.itemView.findViewById<ImageView>(R.id.ivRightImage))
                        //图片点击事件
                        holder.itemView.findViewById<ImageView>(R.id.ivRightImage).setOnClickListener(DotOnclickListener.getDotOnclickListener(object : View.OnClickListener{ override fun onClick(v: View?) {
                            // The preview route receives the attachment's path under the key
                            // imageUrl.
                            ARouter.getInstance().build("/module_chat/chatPreviewImage").withString("imageUrl", (imMessage.attachment as ImageAttachment).path).navigation()
                        }
                        }))
                        //点击头像
                        holder.itemView.findViewById<ImageView>(R.id.ivRightAvatar).setOnClickListener(DotOnclickListener.getDotOnclickListener(object : View.OnClickListener{ override fun onClick(v: View?) {
                            ARouter.getInstance().build("/module_home/personal_detail").withString("userId", currentUser?.userId).navigation()
                        }
                        }))
                        GlideUtil.loadImage(context, currentUser?.avatarUrl?:"", holder.itemView.findViewById<ImageView>(R.id.ivRightAvatar))

                        holder.itemView.findViewById<RelativeLayout>(R.id.rlRootRight).visibility = View.VISIBLE
                        holder.itemView.findViewById<RelativeLayout>(R.id.rlRootLeft).visibility = View.GONE
                    }
                }
            }
            MsgTypeEnum.audio -> {
                if (imMessage.attachment is AudioAttachment) {
                    if(imMessage.direct == MsgDirectionEnum.In){
                        holder.itemView.findViewById<RelativeLayout>(R.id.rlRootLeft).visibility = View.VISIBLE
                        holder.itemView.findViewById<RelativeLayout>(R.id.rlRootRight).visibility = View.GONE
                        // The duration is divided by 1000 with integer division, so 4500 becomes
                        // "4''" and anything under 1000 shows as "0''".
                        holder.itemView.findViewById<TextView>(R.id.tvLeftAudioLength).text = "${(imMessage.attachment as AudioAttachment).duration / 1000}''"
                        holder.itemView.findViewById<RelativeLayout>(R.id.rlLeftAudio).setOnClickListener(DotOnclickListener.getDotOnclickListener(object : View.OnClickListener{ override fun onClick(v: View?) {
                            // isSend is false here, so playAnimation uses the left-side animation
                            // resources.
                            playAnimation(context, (imMessage.attachment as AudioAttachment).path, holder.itemView.findViewById(R.id.ivLeftAudio), false)
                        }
                        }))
                        //点击头像
                        holder.itemView.findViewById<ImageView>(R.id.ivLeftAvatar).setOnClickListener(DotOnclickListener.getDotOnclickListener(object : View.OnClickListener{ override fun onClick(v: View?) {
                            openPeerDetail(imMessage, currentUser)
                        } }))
                        GlideUtil.loadImage(context, IMUtil.getUserInfo(imMessage.sessionId)?.avatar?:"", holder.itemView.findViewById<ImageView>(R.id.ivLeftAvatar))
                    }else{
                        holder.itemView.findViewById<RelativeLayout>(R.id.rlRootRight).visibility = View.VISIBLE
                        holder.itemView.findViewById<RelativeLayout>(R.id.rlRootLeft).visibility = View.GONE
                        holder.itemView.findViewById<TextView>(R.id.tvRightAudioLength).text = "${(imMessage.attachment as AudioAttachment).duration / 1000}''"
                        holder.itemView.findViewById<RelativeLayout>(R.id.rlRightAudio).setOnClickListener(DotOnclickListener.getDotOnclickListener(object : View.OnClickListener{ override fun onClick(v: View?) {
                            // isSend is true, so playAnimation uses the right-side animation
                            // resources.
                            playAnimation(context, (imMessage.attachment as AudioAttachment).path, holder.itemView.findViewById(R.id.ivRightAudio), true)
                        }
                        }))
                        //点击头像
                        holder.itemView.findViewById<ImageView>(R.id.ivRightAvatar).setOnClickListener(DotOnclickListener.getDotOnclickListener(object : View.OnClickListener{ override fun onClick(v: View?) {
                            ARouter.getInstance().build("/module_home/personal_detail").withString("userId", currentUser?.userId).navigation()
                        }
                        }))
                        GlideUtil.loadImage(context, currentUser?.avatarUrl?:"", holder.itemView.findViewById<ImageView>(R.id.ivRightAvatar))
                    }
                }
            }
            // Tip rows only set the text; direction and avatars are not used.
            MsgTypeEnum.tip -> {
                //提示消息
                holder.itemView.findViewById<TextView>(R.id.tvTips).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.tvTips).text = imMessage.content
            }
            else -> {

            }
        }
    }


    /**
     * The avatar of any received row: the checks below run before the peer's detail page opens.
     */
    private fun openPeerDetail(imMessage: IMMessage, currentUser: User?) {
        // 如果是系统消息 不要跳转
        if (imMessage.sessionId == "10000" || imMessage.sessionId == "9999") return
        //还没认证 不能点击头像
        if((currentUser?.identityStatus == 0) || (currentUser?.identityStatus == 2) || (currentUser?.identityStatus == 3) || (currentUser?.identityStatus == 5)){
            // An identityStatus of 0, 2, 3 or 5 stops here with the identity dialog. A null
            // currentUser matches none of these values, so it falls through to the later checks.
            showIdentityAuthedDialog()
            //头像审核不通过
        }else if((currentUser?.avatarStatus == 0) || (currentUser?.avatarStatus == 2)){
            // Reached only when the identity check passed; an avatarStatus of 0 or 2 shows the
            // avatar dialog and nothing further runs.
            showAvatarAuditNotPassDialog()
            // 判断用户是否完善了择偶资料
        }else{
            // The checks run in a fixed order, and only the first failing one shows its dialog or
            // toast. Here the user's own choiceProp, with null counted as 0, is compared with the
            // cached threshold: a user at 2 against a cached 3 gets the dialog and no navigation.
            val choiceProp = CacheUtil.getInt(context, "choiceProp")
            if(((currentUser?.choiceProp) ?: 0) < choiceProp){
                showToFinishMateDetailInfoDialog()
                return
            }
            //同性不能点击
            if ((currentUser?.gender == 1) && (user?.gender == 1)){
                // Shows a short message and returns without navigating.
                centerShowWithGreyBg(context, "不可查看同性信息")
                return
            }

            // This is reached only when every check above passes.
            ARouter.getInstance().build("/module_home/userDetail").withString("userId", imMessage.sessionId).navigation()
        }
    }

    /**
     * Not cancelable, so only its two buttons close it. The confirm button opens the
     * selection-standard editor and then dismisses the dialog.
     */
    private fun showToFinishMateDetailInfoDialog(){
        val dialog = PromptDialog()
        dialog.setCancelable(false)
        dialog.setMessage("基于真诚公平的原则，你必须完善自己的择偶标准后才能查看")
        dialog.setCancel("取消")
        dialog.setConfirm("去完善")
        dialog.setCancelClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
            }
        })
        dialog.setConfirmClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                ARouter.getInstance().build("/module_mine/editSpouseSelectionStandard").navigation()
                dialog.dismiss()
            }
        })
        // The cast fails at runtime if the adapter was built with a context that is not an
        // AppCompatActivity.
        dialog.show((context as AppCompatActivity).supportFragmentManager, "showToFinishMateDetailInfoDialog")
    }

    /**
     * 展示身份认证
     */
    private fun showIdentityAuthedDialog() {
        val dialog = PromptDialog()
        dialog.setCancelable(false)
        // The message text comes from StatusUtil instead of a fixed string.
        dialog.setMessage(StatusUtil.getIdentityStatusTipsMessage(context))
        dialog.setCancel("取消")
        dialog.setConfirm("去认证")
        dialog.setCancelClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
            }
        })
        dialog.setConfirmClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Opens identity authentication with flag set to 3, then dismisses the dialog.
                ARouter.getInstance().build("/app/identityAuth").withInt("flag", 3).navigation()
                dialog.dismiss()
            }
        })
        dialog.show((context as AppCompatActivity).supportFragmentManager, "showIdentityAuthedDialog")
    }


    /**
     * Works like the other prompts: not cancelable, and the confirm button opens the information
     * editor before dismissing.
     */
    private fun showAvatarAuditNotPassDialog() {
        val dialog = PromptDialog()
        dialog.setMessage("您的头像未通过审核，请重新完善!")
        dialog.setCancel("取消")
        dialog.setConfirm("去完善")
        dialog.setCancelable(false)
        dialog.setCancelClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
            }
        })
        dialog.setConfirmClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                ARouter.getInstance().build("/module_mine/editInfomation").navigation()
                dialog.dismiss()
            }
        })
        dialog.show((context as AppCompatActivity).getSupportFragmentManager(), "avatarAudit")
    }



    /**
     * Starts a frame animation on the tapped row's icon and plays the clip at filePath, choosing
     * right or left resources from isSend.
     */
    private fun playAnimation(context: Context, filePath: String, ivAudio: ImageView, isSend: Boolean) {
        // Called before any new animation or player is set up.
        MediaManager.reset()
        if (isSend) {
            ivAudio.setBackgroundResource(R.drawable.audio_animation_right_list)
        } else {
            ivAudio.setBackgroundResource(R.drawable.audio_animation_left_list)
        }
        // The cast relies on the resource just set being an animation list; any other drawable
        // type would throw here.
        val drawable = ivAudio.background as AnimationDrawable
        drawable.start()

        // onCompletion, onInterrupt and onError all stop the animation and put back the static
        // right or left frame, so the icon stops moving however playback ends. onPrepared and
        // onPlaying do nothing.
        val onPlayListener = object : OnPlayListener {
            override fun onPrepared() {

            }

            override fun onCompletion() {
                drawable.stop()
                ivAudio.setBackgroundResource(if(isSend) R.drawable.audio_animation_list_right_3 else R.drawable.audio_animation_list_left_3)
            }

            override fun onInterrupt() {
                drawable.stop()
                ivAudio.setBackgroundResource(if(isSend) R.drawable.audio_animation_list_right_3 else R.drawable.audio_animation_list_left_3)
            }

            override fun onError(error: String?) {
                drawable.stop()
                ivAudio.setBackgroundResource(if(isSend) R.drawable.audio_animation_list_right_3 else R.drawable.audio_animation_list_left_3)
            }

            override fun onPlaying(curPosition: Long) {

            }
        }

        // Stops the player from the previous tap before replacing it, so through this adapter only
        // one clip plays at a time.
        audioPlayer?.stop()
        val noraAudioPlayer = AudioPlayer(context, filePath, onPlayListener)
        audioPlayer = noraAudioPlayer
        // This check runs on the player created just above, before start is called.
        if(noraAudioPlayer.isPlaying){
            noraAudioPlayer.stop()
        }
        // Plays on the music stream, so the media volume controls the clip.
        noraAudioPlayer.start(AudioManager.STREAM_MUSIC)
    }
}
