// Stands in for the NetEase NIM SDK (com.netease.nimlib): own code written from the app's calls, no real IM server.
package com.netease.nimlib.sdk.msg.attachment

/** What a non-text message carries. */
abstract class MsgAttachment

/** A file on this device; with no file server, its url is where the file lies. */
abstract class FileAttachment(val path: String, val displayName: String?) : MsgAttachment() {
    val url: String get() = path
}

class ImageAttachment(path: String, displayName: String?) : FileAttachment(path, displayName)

/** [duration] in milliseconds. */
class AudioAttachment(path: String, val duration: Long) : FileAttachment(path, null)

class VideoAttachment(path: String, val duration: Long, val width: Int, val height: Int, displayName: String?) :
    FileAttachment(path, displayName)
