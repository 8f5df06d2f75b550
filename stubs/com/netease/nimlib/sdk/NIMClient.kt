// Stands in for the NetEase NIM SDK (com.netease.nimlib): own code written from the app's calls. The IM "server"
// is this device's memory (NimCore); NimServerPush below is the one entry point for what a server would push.
package com.netease.nimlib.sdk

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.netease.nimlib.sdk.auth.AuthService
import com.netease.nimlib.sdk.auth.AuthServiceObserver
import com.netease.nimlib.sdk.auth.LoginInfo
import com.netease.nimlib.sdk.auth.OnlineClient
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum
import com.netease.nimlib.sdk.msg.model.CustomNotification
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.netease.nimlib.sdk.uinfo.UserService
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo

/** Event listener. Declared `out` so an Observer<X> may be registered where Observer<X?> is asked for. */
fun interface Observer<out T> {
    fun onEvent(t: @UnsafeVariance T)
}

/** Pending result of a call; the callback runs on the main thread. */
interface InvocationFuture<out T> {
    fun setCallback(callback: RequestCallback<in T>?)
}

enum class StatusCode {
    /**
     * Only four states exist here; the NIM SDK's StatusCode also has NET_BROKEN, PWD_ERROR and
     * others, which this stub never reports.
     */
    UNLOGIN, LOGINING, LOGINED, KICKOUT;

    /** States the client does not leave by logging in again on its own. */
    fun wontAutoLogin(): Boolean = this == KICKOUT
}

object NIMClient {
    private val services: Map<Class<*>, Any> = mapOf(
        AuthService::class.java to AuthService(), AuthServiceObserver::class.java to AuthServiceObserver(),
        MsgService::class.java to MsgService(), MsgServiceObserve::class.java to MsgServiceObserve(),
        UserService::class.java to UserService()
    )

    /** Starts the client; with a saved login it logs in again by itself. */
    @JvmStatic
    fun init(context: Context, info: LoginInfo?, options: Any?) {
        // The options argument is ignored and the saved login is accepted at once without any
        // server check; the NIM SDK reads its SDKOptions and has its server verify the login.
        if (info != null && !info.account.isNullOrEmpty() && !info.token.isNullOrEmpty()) NimCore.login(info.account)
    }

    @JvmStatic
    fun <T> getService(clazz: Class<T>): T = clazz.cast(services[clazz] ?: error("no NIM service ${clazz.name}"))!!

    @JvmStatic
    fun getStatus(): StatusCode = NimCore.status
}

/**
 * NOT PART OF THE NIM API. Stands for the IM server's side: what the real server would push to this device.
 * Messages and notifications go to the account logged in here.
 */
object NimServerPush {
    /** Another user [fromAccount] sends a text message to this device's user. */
    @JvmStatic
    fun receiveMessage(fromAccount: String, text: String): IMMessage =
        receiveMessage(com.netease.nimlib.sdk.msg.MessageBuilder.createTextMessage(fromAccount, null, text))

    /** Delivers a message built with MessageBuilder (its session id = the sender) as received. */
    @JvmStatic
    fun receiveMessage(message: IMMessage): IMMessage = message.also { NimCore.receive(it) }

    /** The app's backend sends a custom notification (content is the app's JSON). */
    @JvmStatic
    fun receiveCustomNotification(content: String, fromAccount: String? = null) =
        NimCore.custom.fire(CustomNotification(content, fromAccount, System.currentTimeMillis()))

    /** The account logged in elsewhere: this device is logged out. */
    @JvmStatic
    fun kickOut() = NimCore.changeStatus(StatusCode.KICKOUT)

    /** User profile (name, avatar) as the server holds it; fetchUserInfo copies it to this device. */
    @JvmStatic
    fun putUserInfo(account: String, name: String?, avatar: String?) {
        NimCore.serverUsers[account] = NimUserInfo(account, name, avatar)
    }

    /** Forgets everything (for tests). */
    @JvmStatic
    fun reset() = NimCore.reset()
}

/** The in-memory state shared by the services: login, per-account messages and recent contacts, users, observers. */
internal object NimCore {
    private val main by lazy { Handler(Looper.getMainLooper()) }
    fun post(block: () -> Unit) { main.post(block) }

    class Observers<T> {
        private val list = mutableListOf<Observer<T>>()
        fun set(observer: Observer<T>?, register: Boolean) {
            if (observer == null) return
            if (!register) list.remove(observer) else if (observer !in list) list.add(observer)
        }
        fun fire(event: T) = post { list.toList().forEach { if (it in list) it.onEvent(event) } }
        fun clear() = list.clear()
    }

    class Box {
        val messages = HashMap<String, MutableList<IMMessage>>()
        val contacts = HashMap<String, RecentContact>()
    }

    var status = StatusCode.UNLOGIN
    var account: String? = null
    var chatting: String? = null
    private val boxes = HashMap<String, Box>()
    fun box(): Box = boxes.getOrPut(account ?: "") { Box() }
    val serverUsers = HashMap<String, NimUserInfo>()
    val localUsers = HashMap<String, NimUserInfo>()
    val otherClients = mutableListOf<OnlineClient>()

    val onlineStatus = Observers<StatusCode?>()
    val otherClientsObservers = Observers<List<OnlineClient?>?>()
    val received = Observers<List<IMMessage>>()
    val recent = Observers<List<RecentContact>>()
    val recentDeleted = Observers<RecentContact>()
    val custom = Observers<CustomNotification?>()

    fun changeStatus(code: StatusCode) {
        status = code
        if (code != StatusCode.LOGINED && code != StatusCode.LOGINING) { account = null; chatting = null }
        onlineStatus.fire(code)
    }

    fun login(userAccount: String) {
        account = userAccount
        changeStatus(StatusCode.LOGINING)
        changeStatus(StatusCode.LOGINED)
    }

    /** Stores [msg] in its session (once) and moves the session's recent contact to it. */
    fun store(msg: IMMessage, unread: Boolean): RecentContact {
        val list = box().messages.getOrPut(msg.sessionId) { mutableListOf() }
        if (list.none { it.uuid == msg.uuid }) list.add(msg)
        val contact = box().contacts.getOrPut(msg.sessionId) { RecentContact(msg.sessionId, msg.sessionType) }
        contact.update(msg)
        if (unread) contact.unreadCount++
        recent.fire(listOf(contact))
        return contact
    }

    fun receive(msg: IMMessage) {
        msg.direct = MsgDirectionEnum.In
        msg.fromAccount = msg.sessionId
        msg.time = System.currentTimeMillis()
        val unread = chatting != msg.sessionId
        msg.status = if (unread) MsgStatusEnum.unread else MsgStatusEnum.read
        serverUsers[msg.sessionId]?.let { localUsers[msg.sessionId] = it }
        store(msg, unread)
        received.fire(listOf(msg))
    }

    fun clearUnread(sessionId: String) {
        val contact = box().contacts[sessionId] ?: return
        box().messages[sessionId]?.forEach { if (it.status == MsgStatusEnum.unread) it.status = MsgStatusEnum.read }
        if (contact.unreadCount == 0) return
        contact.unreadCount = 0
        recent.fire(listOf(contact))
    }

    fun reset() {
        status = StatusCode.UNLOGIN; account = null; chatting = null
        boxes.clear(); serverUsers.clear(); localUsers.clear(); otherClients.clear()
        listOf(onlineStatus, otherClientsObservers, received, recent, recentDeleted, custom).forEach { it.clear() }
    }
}

/** A call's result, handed to the callback (on the main thread) once both are known. */
internal class NimFuture<T> : InvocationFuture<T> {
    private var callback: RequestCallback<in T>? = null
    private var outcome: ((RequestCallback<in T>) -> Unit)? = null

    override fun setCallback(callback: RequestCallback<in T>?) { this.callback = callback; deliver() }

    fun success(value: T) = apply { outcome = { it.onSuccess(value) }; deliver() }
    fun failed(code: Int) = apply { outcome = { it.onFailed(code) }; deliver() }

    private fun deliver() {
        val c = callback ?: return
        val o = outcome ?: return
        outcome = null
        NimCore.post { o(c) }
    }
}
