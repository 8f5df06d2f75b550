/*
 * Holds the API base address, the image host and a payment callback on the API host.
 */
package com.galridor.module_base.consts

object UrlConst {
    const val SERVER_HOST = "https://api.app.example/"
    const val QINIU_SERVER_HOST = "http://images.app.example/"

    const val OPPO_CALLBACK_URL = "https://api.app.example/notify/oppopay"
}
