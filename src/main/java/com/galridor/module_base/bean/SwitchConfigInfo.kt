package com.galridor.module_base.bean

/**
 * One message-notification switch: its type and status (1 on, 0 off).
 */
data class SwitchConfigInfo(var type: Int? = 0, var status: Int? = 0)
