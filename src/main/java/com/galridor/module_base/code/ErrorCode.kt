/*
 * Holds the server status code that counts as success, 200.
 */
package com.galridor.module_base.code

/**
 * @description：列出错误码
 */
object ErrorCode {
    const val OK = 200
}
