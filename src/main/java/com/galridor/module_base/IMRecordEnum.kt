package com.galridor.module_base

//Imsdk的消息
enum class IMRecordEnum{
    /*
    ①往对方信箱发消息
     */
    IM_SEND_LETTER_RECORD,
    /*
    ②对方发来的消息
     */
    IM_RECEIVER_LETTER_RECORD,

    /*
    ②喜欢我列表
     */
    IM_LIKE_ME,

    /*
    ③我喜欢列表
     */
    IM_I_LIKE,

    /*
    ④看过/偷窥我，该列表首次进入不算
     */
    IM_LOOK_AT_ME,

        /*
        ⑤对方发来的视频邀请消息，到该列表中
         */
    IM_TO_INVITE_ME,

    /*
    ⑥我发起的视频邀请，到该列表中
     */
    IM_I_INVITE,

    /*
    ⑦别人下载了我的微信后，我进入这个列表
     */
    IM_DOWNLOAD_ME_WE_CHAT,

    /*
    ⑧我下载其他人的微信后，别人进入这个列表
     */
    IM_I_DOWNLOAD_WE_CHAT
}
