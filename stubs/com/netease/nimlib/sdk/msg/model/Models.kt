// Stands in for the NetEase NIM SDK (com.netease.nimlib): own code written from the app's calls, no real IM server.
package com.netease.nimlib.sdk.msg.model

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import java.util.UUID

/** One chat message; the session id is the other user's account. */
class IMMessage internal constructor(
    val sessionId: String,
    val sessionType: SessionTypeEnum,
    val msgType: MsgTypeEnum,
    var content: String,
    val attachment: MsgAttachment?,
    time: Long = System.currentTimeMillis()
) {
    val uuid: String = UUID.randomUUID().toString()
    var time: Long = time
        internal set
    var direct: MsgDirectionEnum = MsgDirectionEnum.Out
        internal set
    var fromAccount: String? = null
        internal set
    var status: MsgStatusEnum = MsgStatusEnum.sending
        internal set
}

/** A conversation in the recent-contacts list, showing its last message. */
class RecentContact internal constructor(val contactId: String, val sessionType: SessionTypeEnum) {
    var recentMessageId: String = ""
        private set
    var fromAccount: String? = null
        private set
    var msgType: MsgTypeEnum = MsgTypeEnum.text
        private set
    var msgStatus: MsgStatusEnum = MsgStatusEnum.success
        private set
    var content: String = ""
        private set
    var time: Long = 0
        private set
    var unreadCount: Int = 0
        internal set

    internal fun update(msg: IMMessage) {
        recentMessageId = msg.uuid; fromAccount = msg.fromAccount; msgType = msg.msgType
        msgStatus = msg.status; content = msg.content; time = msg.time
    }
}

/** One page of the conversation list, newest first. */
class RecentSessionList internal constructor(val sessionList: List<RecentContact>, val hasMore: Boolean)

/** Pushed by the app's backend; [content] is the app's JSON. */
class CustomNotification internal constructor(val content: String, val fromAccount: String?, val time: Long)

enum class QueryDirectionEnum { QUERY_OLD, QUERY_NEW }
