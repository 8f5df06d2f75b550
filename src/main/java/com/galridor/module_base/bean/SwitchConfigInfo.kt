package com.galridor.module_base.bean

/**
 * One message-notification switch: its status (1 on, 0 off) and type, in the order the settings screen builds it.
 */
data class SwitchConfigInfo(var status: Int? = 0, var type: Int? = 0)
