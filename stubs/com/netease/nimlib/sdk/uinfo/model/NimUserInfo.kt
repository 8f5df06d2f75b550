// Stands in for the NetEase NIM SDK (com.netease.nimlib): own code written from the app's calls, no real IM server.
package com.netease.nimlib.sdk.uinfo.model

/**
 * Holds only account, name and avatar; the NIM SDK's NimUserInfo also carries gender, signature,
 * birthday and more.
 */
class NimUserInfo internal constructor(val account: String, val name: String?, val avatar: String?)
