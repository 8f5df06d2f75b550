package com.galridor.module_base.bean

/**
 * @ClassName: ResponseBean
 * @Description: 请求返回体
 */
data class ResponseBean(var code: Int? = 0,var data: String? = null,var message: String? = null)
