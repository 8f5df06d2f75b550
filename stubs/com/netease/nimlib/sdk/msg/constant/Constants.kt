// Stands in for the NetEase NIM SDK (com.netease.nimlib): own code written from the app's calls, no real IM server.
package com.netease.nimlib.sdk.msg.constant

enum class MsgTypeEnum(val value: Int) { text(0), image(1), audio(2), video(3), tip(4) }

enum class MsgDirectionEnum { Out, In }

enum class MsgStatusEnum { sending, success, fail, read, unread }

/**
 * Only P2P exists here; the NIM SDK also has Team sessions, among others.
 */
enum class SessionTypeEnum { P2P }
