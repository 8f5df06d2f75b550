package com.galridor.module_base.bean

/**
 * Answer of the version check: status 1 means a newer version exists; updateType 1 forces it.
 */
class UpdateInfo(
    var status: Int? = 0,
    var updateType: Int? = 0,
    var updateContent: String? = null,
    var downloadUrl: String? = null
)
