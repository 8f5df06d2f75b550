// Stands in for the NetEase NIM SDK (com.netease.nimlib): own code written from the app's calls, no real IM server.
package com.netease.nimlib.sdk.uinfo

import com.netease.nimlib.sdk.InvocationFuture
import com.netease.nimlib.sdk.NimCore
import com.netease.nimlib.sdk.NimFuture
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo

/** User profiles: get* read this device's copy, fetchUserInfo asks the server (NimServerPush.putUserInfo). */
class UserService internal constructor() {
    fun getUserInfo(account: String): NimUserInfo? = NimCore.localUsers[account]

    fun getUserInfoList(accounts: List<String>): List<NimUserInfo> = accounts.mapNotNull { NimCore.localUsers[it] }

    val allUserInfo: List<NimUserInfo> get() = NimCore.localUsers.values.toList()

    fun fetchUserInfo(accounts: List<String>): InvocationFuture<List<NimUserInfo>> {
        val found = accounts.mapNotNull { NimCore.serverUsers[it] }
        found.forEach { NimCore.localUsers[it.account] = it }
        return NimFuture<List<NimUserInfo>>().success(found)
    }
}
