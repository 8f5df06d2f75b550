/*
 * Declares a class built from a Context that keeps no state and has no members.
 */
package com.galridor.module_chat.provider

import android.content.Context

class NimUserInfoProvider {

    constructor(context: Context) {
    }
}
