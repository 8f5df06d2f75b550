// Stand-in for Aliyun number auth's TokenRet (com.mobile.auth.gatewayauth.model): the JSON result
// handed to TokenResultListener, read with fastjson.
package com.mobile.auth.gatewayauth.model

class TokenRet {
    var code: String? = null
    var msg: String? = null
    var token: String? = null
}
