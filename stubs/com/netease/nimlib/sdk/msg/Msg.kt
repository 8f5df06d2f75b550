// Stands in for the NetEase NIM SDK (com.netease.nimlib): own code written from the app's calls, no real IM server.
package com.netease.nimlib.sdk.msg

import com.netease.nimlib.sdk.InvocationFuture
import com.netease.nimlib.sdk.NimCore
import com.netease.nimlib.sdk.NimFuture
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.StatusCode
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.CustomNotification
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.netease.nimlib.sdk.msg.model.RecentSessionList
import java.io.File

object MessageBuilder {
    private fun message(id: String?, type: SessionTypeEnum?, msgType: MsgTypeEnum, text: String?, attachment: MsgAttachment?) =
        IMMessage(id ?: "", type ?: SessionTypeEnum.P2P, msgType, text ?: "", attachment)

    @JvmStatic
    fun createTextMessage(sessionId: String?, sessionType: SessionTypeEnum?, text: String?): IMMessage =
        message(sessionId, sessionType, MsgTypeEnum.text, text, null)

    @JvmStatic
    fun createImageMessage(sessionId: String?, sessionType: SessionTypeEnum?, file: File?, displayName: String?): IMMessage =
        message(sessionId, sessionType, MsgTypeEnum.image, null, ImageAttachment(file?.path ?: "", displayName))

    /** [duration] in milliseconds. */
    @JvmStatic
    fun createAudioMessage(sessionId: String, sessionType: SessionTypeEnum, file: File, duration: Long): IMMessage =
        message(sessionId, sessionType, MsgTypeEnum.audio, null, AudioAttachment(file.path, duration))

    /** A line shown in the chat (not from either user); the caller sets its content. */
    @JvmStatic
    fun createTipMessage(sessionId: String, sessionType: SessionTypeEnum): IMMessage =
        message(sessionId, sessionType, MsgTypeEnum.tip, null, null)

    @JvmStatic
    fun createVideoMessage(
        sessionId: String, sessionType: SessionTypeEnum, file: File, duration: Long, width: Int, height: Int,
        displayName: String?
    ): IMMessage = message(
        sessionId, sessionType, MsgTypeEnum.video, null, VideoAttachment(file.path, duration, width, height, displayName)
    )

    /** A message that is never sent: the anchor naming a session and a time for queryMessageListEx. */
    @JvmStatic
    fun createEmptyMessage(sessionId: String, sessionType: SessionTypeEnum, time: Long): IMMessage =
        IMMessage(sessionId, sessionType, MsgTypeEnum.text, "", null, time)
}

class MsgService internal constructor() {
    /**
     * Stores the message in its session and updates the recent contact; it is sent when logged in,
     * otherwise it stays stored as failed (code 415). [resend] sends an already stored message again.
     */
    fun sendMessage(msg: IMMessage?, resend: Boolean): InvocationFuture<Void?> {
        requireNotNull(msg) { "message is null" }
        val online = NimCore.status == StatusCode.LOGINED
        msg.direct = MsgDirectionEnum.Out
        msg.fromAccount = NimCore.account
        if (resend) msg.time = System.currentTimeMillis()
        msg.status = if (online) MsgStatusEnum.success else MsgStatusEnum.fail
        NimCore.store(msg, false)
        return if (online) NimFuture<Void?>().success(null) else NimFuture<Void?>().failed(415)
    }

    /** Newest first. */
    fun queryRecentContactsBlock(): List<RecentContact> = NimCore.box().contacts.values.sortedByDescending { it.time }

    fun queryRecentContacts(): InvocationFuture<List<RecentContact>> =
        NimFuture<List<RecentContact>>().success(queryRecentContactsBlock())

    fun deleteRecentContact2(account: String?, sessionType: SessionTypeEnum?) {
        // The session type is ignored and the contact is removed by account alone, unlike the NIM
        // SDK, which picks the session by account and session type.
        NimCore.box().contacts.remove(account)?.let { NimCore.recentDeleted.fire(it) }
    }

    /** Conversations whose last message lies between the two times, newest first, at most [limit]. */
    fun queryMySessionList(
        minTimestamp: Long, maxTimestamp: Long?, needLastMsg: Int, limit: Int, hasMore: Int
    ): InvocationFuture<RecentSessionList> {
        // needLastMsg and hasMore are ignored and only this device's recent contacts are searched,
        // whereas the NIM SDK queries the session list held on its server.
        val all = queryRecentContactsBlock().filter { it.time >= minTimestamp && it.time <= (maxTimestamp ?: Long.MAX_VALUE) }
        return NimFuture<RecentSessionList>().success(RecentSessionList(all.take(limit), all.size > limit))
    }

    val totalUnreadCount: Int get() = NimCore.box().contacts.values.sumOf { it.unreadCount }

    fun clearUnreadCount(account: String, sessionType: SessionTypeEnum) = NimCore.clearUnread(account)

    /** The session now on screen (null: none): its messages arrive read. */
    fun setChattingAccount(account: String?, sessionType: SessionTypeEnum) {
        // The session type is ignored and only null means no session, so the NIM SDK's
        // MSG_CHATTING_ACCOUNT_ALL and MSG_CHATTING_ACCOUNT_NONE would be stored here as plain
        // accounts.
        NimCore.chatting = account
        if (account != null) NimCore.clearUnread(account)
    }

    /**
     * Up to [limit] messages of the anchor's session older (QUERY_OLD) or newer (QUERY_NEW) than the anchor,
     * the nearest ones; [asc] orders them oldest first.
     */
    fun queryMessageListEx(anchor: IMMessage?, direction: QueryDirectionEnum?, limit: Int, asc: Boolean): InvocationFuture<List<IMMessage>> {
        val list = anchor?.let { NimCore.box().messages[it.sessionId] }.orEmpty()
        val at = list.indexOfFirst { it.uuid == anchor?.uuid }
        val picked = if (anchor == null) emptyList() else if (direction == QueryDirectionEnum.QUERY_NEW) {
            (if (at >= 0) list.drop(at + 1) else list.filter { it.time >= anchor.time }).take(limit)
        } else {
            (if (at >= 0) list.take(at) else list.filter { it.time <= anchor.time }).takeLast(limit)
        }
        return NimFuture<List<IMMessage>>().success(if (asc) picked else picked.reversed())
    }
}

class MsgServiceObserve internal constructor() {
    fun observeReceiveMessage(observer: Observer<List<IMMessage>>?, register: Boolean) =
        NimCore.received.set(observer, register)

    fun observeRecentContact(observer: Observer<List<RecentContact>>?, register: Boolean) =
        NimCore.recent.set(observer, register)

    fun observeRecentContactDeleted(observer: Observer<RecentContact>?, register: Boolean) =
        NimCore.recentDeleted.set(observer, register)

    fun observeCustomNotification(observer: Observer<CustomNotification?>?, register: Boolean) =
        NimCore.custom.set(observer, register)
}
