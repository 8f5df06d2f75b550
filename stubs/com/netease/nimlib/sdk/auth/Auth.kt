// Stands in for the NetEase NIM SDK (com.netease.nimlib): own code written from the app's calls, no real IM server.
package com.netease.nimlib.sdk.auth

import com.netease.nimlib.sdk.InvocationFuture
import com.netease.nimlib.sdk.NimCore
import com.netease.nimlib.sdk.NimFuture
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.StatusCode

class LoginInfo(val account: String?, val token: String?)

/** Another device logged in with the same account. */
interface OnlineClient {
    fun getClientType(): Int
    fun getOs(): String
    fun getLoginTime(): Long
    fun getClientIp(): String
    fun getCustomTag(): String
}

class AuthService internal constructor() {
    /** Any non-empty account with a non-empty token logs in; otherwise fails with 302 (account/token wrong). */
    fun login(info: LoginInfo): InvocationFuture<LoginInfo> {
        val account = info.account
        if (account.isNullOrEmpty() || info.token.isNullOrEmpty()) return NimFuture<LoginInfo>().failed(302)
        // Succeeds without a server check of the token, unlike the NIM SDK, yet the callback still
        // comes later on the main thread.
        NimCore.login(account)
        return NimFuture<LoginInfo>().success(info)
    }

    fun logout() = NimCore.changeStatus(StatusCode.UNLOGIN)

    fun kickOtherClient(client: OnlineClient): InvocationFuture<Void?> {
        NimCore.otherClients.remove(client)
        NimCore.otherClientsObservers.fire(NimCore.otherClients.toList())
        return NimFuture<Void?>().success(null)
    }
}

class AuthServiceObserver internal constructor() {
    fun observeOnlineStatus(observer: Observer<StatusCode?>?, register: Boolean) =
        NimCore.onlineStatus.set(observer, register)

    fun observeOtherClients(observer: Observer<List<OnlineClient?>?>?, register: Boolean) =
        NimCore.otherClientsObservers.set(observer, register)
}
