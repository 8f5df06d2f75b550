/*
 * Two-method callback that reports success, or failure with an integer code.
 */
package com.galridor.module_base

interface IPermissionState {
    fun onSuccess()
    fun onError(code: Int)
}
