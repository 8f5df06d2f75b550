/*
 * Wraps the NIM SDK in one stateless object, so the rest of the app calls fixed helpers instead of
 * looking up services itself. Each method fetches the service it needs from NIMClient on every
 * call and forwards its arguments unchanged. It returns whatever future, list or value the SDK
 * gives back. Only login handles its own result, turning a failure into an on-screen prompt
 * through getErrorMsg; other asynchronous results reach the caller through a returned future or a
 * callback the caller supplies.
 */
package com.galridor.module_base.util

import android.content.Context
import com.netease.nimlib.sdk.InvocationFuture
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.StatusCode
import com.netease.nimlib.sdk.auth.AuthService
import com.netease.nimlib.sdk.auth.AuthServiceObserver
import com.netease.nimlib.sdk.auth.LoginInfo
import com.netease.nimlib.sdk.auth.OnlineClient
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.CustomNotification
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.netease.nimlib.sdk.msg.model.RecentSessionList
import com.netease.nimlib.sdk.uinfo.UserService
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import java.io.File

object IMUtil {

    /**
     * Starts the login and returns at once; the outcome arrives later on the callback, and context
     * is used only to show the failure prompts.
     */
    fun login(context: Context,loginInfo: LoginInfo) {
        NIMClient.getService(AuthService::class.java).login(loginInfo)
            .setCallback(object : RequestCallback<LoginInfo> {
                // Nothing happens on success, so a caller learns that login completed only through
                // other means such as observeOnlineStatus.
                override fun onSuccess(param: LoginInfo?) {
                    //登录成功监听

                }

                // The failure code is turned into text by getErrorMsg, so a code missing from its
                // table shows the generic unknown-error text.
                override fun onFailed(code: Int) {
                    //登录失败监听
                    centerShowWithGreyBg(context, getErrorMsg(code))
                }

                // Falls back to a fixed login-failed text when the throwable or its message is
                // null.
                override fun onException(exception: Throwable?) {
                    //挂了 监听
                    centerShowWithGreyBg(context, exception?.message?:"IM登录失败")
                }
            })
    }

    fun logout() {
        NIMClient.getService(AuthService::class.java).logout()
    }

    /**
     * Passes resend straight through; the caller attaches its own callback to the returned future
     * to learn the send result.
     */
    fun sendMessage(msg: IMMessage?, resend: Boolean): InvocationFuture<Void?>? {
        return NIMClient.getService(MsgService::class.java).sendMessage(msg, resend)
    }

    fun createTextMessage(sessionId: String?, sessionType: SessionTypeEnum?, text: String?): IMMessage? {
        return MessageBuilder.createTextMessage(sessionId, sessionType, text)
    }

    fun createImageMessage(sessionId: String?, sessionType: SessionTypeEnum?, file: File?, displayName: String?): IMMessage? {
        return MessageBuilder.createImageMessage(sessionId, sessionType, file, displayName)
    }

    fun createAudioMessage(sessionId: String, sessionType: SessionTypeEnum, file: File, duration: Long): IMMessage {
        return MessageBuilder.createAudioMessage(sessionId,sessionType,file,duration)
    }

    fun createTipMessage(sessionId: String, sessionType: SessionTypeEnum): IMMessage {
        return MessageBuilder.createTipMessage(sessionId, sessionType)
    }

    fun createVideoMessage(
        sessionId: String,
        sessionType: SessionTypeEnum,
        file: File,
        duration: Long,
        width: Int,
        height: Int,
        displayName: String?
    ): IMMessage {
        return MessageBuilder.createVideoMessage(sessionId, sessionType, file, duration, width, height, displayName)
    }

    /**
     * register true attaches the observer and false detaches it, so pass the same instance both
     * times for the detach to match.
     */
    fun observeReceiveMessage(observer: Observer<List<IMMessage>>, register: Boolean) {
        NIMClient.getService(MsgServiceObserve::class.java).observeReceiveMessage(observer, register)
    }

    fun observeRecentContact(observer: Observer<List<RecentContact>>, register: Boolean) {
        NIMClient.getService(MsgServiceObserve::class.java).observeRecentContact(observer, register)
    }

    fun observeRecentContactDelete(observer: Observer<RecentContact>, register: Boolean) {
        NIMClient.getService(MsgServiceObserve::class.java).observeRecentContactDeleted(observer, register);
    }

    fun queryRecentContacts(): InvocationFuture<List<RecentContact>> {
        return NIMClient.getService(MsgService::class.java).queryRecentContacts()
    }

    /**
     * Unlike queryRecentContacts, this gives the list back directly instead of a future, so the
     * caller has the result as soon as the call returns.
     */
    fun queryRecentContactsBlock(): List<RecentContact> {
        return NIMClient.getService(MsgService::class.java).queryRecentContactsBlock()
    }

    fun deleteRecentContact2(account: String?, sessionType: SessionTypeEnum?) {
        NIMClient.getService(MsgService::class.java).deleteRecentContact2(account, sessionType)
    }

    /**
     * All five arguments reach the SDK unchanged; maxTimestamp may be null, and needLastMsg and
     * hasMore are passed as Int.
     */
    fun queryMySessionList(
        minTimestamp: Long, maxTimestamp: Long?, needLastMsg: Int, limit: Int, hasMore: Int
    ): InvocationFuture<RecentSessionList> {
        return NIMClient.getService(MsgService::class.java).queryMySessionList(
            minTimestamp, maxTimestamp, needLastMsg, limit, hasMore
        )
    }

    /**
     * Reads the total again on each call, so the value is a snapshot and does not update
     * afterwards.
     */
    fun getTotalUnreadCount(): Int {
        return NIMClient.getService(MsgService::class.java).totalUnreadCount
    }

    fun clearUnreadCount(account: String, sessionType: SessionTypeEnum) {
        NIMClient.getService(MsgService::class.java).clearUnreadCount(account, sessionType)
    }

    fun setChattingAccount(account: String?, sessionType: SessionTypeEnum) {
        NIMClient.getService(MsgService::class.java).setChattingAccount(account, sessionType)
    }

    /**
     * Anchor, direction, limit and asc are forwarded as given, and the page of messages comes back
     * through the returned future.
     */
    fun queryMessageListEx(anchor: IMMessage?, direction: QueryDirectionEnum?, limit: Int, asc: Boolean) : InvocationFuture<List<IMMessage>> {
        return NIMClient.getService(MsgService::class.java).queryMessageListEx(anchor,direction,limit,asc)
    }

    /**
     * getUserInfoList and getUserInfo return their answer directly, while fetchUserInfo and
     * getUserInfoListFromService deliver it later through a future or a callback.
     */
    fun getUserInfoList(accounts: List<String>): List<NimUserInfo?>? {
        return NIMClient.getService(UserService::class.java).getUserInfoList(accounts)
    }

    fun getUserInfo(account: String): NimUserInfo? {
        return NIMClient.getService(UserService::class.java).getUserInfo(account)
    }

    /**
     * Unlike fetchUserInfo, which hands the future back, this attaches the caller's callback at
     * once, so the result can be reached only through that callback.
     */
    fun getUserInfoListFromService(
        accounts: List<String>,
        requestCallback: RequestCallback<List<NimUserInfo?>?>
    ) {
        NIMClient.getService(UserService::class.java).fetchUserInfo(accounts).setCallback(requestCallback)
    }

    fun getAllUserInfo(): List<NimUserInfo?>? {
        return NIMClient.getService(UserService::class.java).allUserInfo
    }

    fun fetchUserInfo(accounts: List<String>): InvocationFuture<List<NimUserInfo?>>? {
        return NIMClient.getService(UserService::class.java).fetchUserInfo(accounts)
    }

    fun observeCustomNotification(observer: Observer<CustomNotification?>, register: Boolean) {
        NIMClient.getService(MsgServiceObserve::class.java).observeCustomNotification(observer, register)
    }

    /**
     * 注册或注销其他在线端的监听
     *
     * @param observer 其他在线端列表的通知接口
     * @param register true 注册，false 注销
     */
    fun observeOtherClients(observer: Observer<List<OnlineClient?>?>, register: Boolean) {
        NIMClient.getService(AuthServiceObserver::class.java).observeOtherClients(observer, register)
    }

    /**
     * The outcome of the kick is delivered only to the supplied callback; nothing is returned.
     */
    fun kickOtherClient(client: OnlineClient, callback: RequestCallback<Void?>){
        NIMClient.getService(AuthService::class.java).kickOtherClient(client).setCallback(callback)
    }

    fun observeOnlineStatus(observer: Observer<StatusCode?>?, register: Boolean) {
        NIMClient.getService(AuthServiceObserver::class.java).observeOnlineStatus(observer, register)
    }

    //415:	    网络断开或者与网易云通信服务器建立连接失败
    //416:	    请求过频错误
    //417:	    请输入用户密码重新进行登录
    //1000：	打开本地数据库失败
    //408:	    网易云通信服务器一直没有响应
    fun getErrorMsg(code: Int): String {
        // Matches the code exactly, so branch order does not matter. For example, onFailed(415)
        // shows the network-disconnect text, while any code not listed, such as 500, yields 未知错误.
        return when (code) {
            302 -> "账号不存在"
            415 -> "网络断开或者与网易云通信服务器建立连接失败"
            416 -> "请求过频错误"
            417 -> "请输入用户密码重新进行登录"
            1000 -> "打开本地数据库失败"
            408 -> "网易云通信服务器一直没有响应"
            else -> "未知错误"
        }

    }
}
