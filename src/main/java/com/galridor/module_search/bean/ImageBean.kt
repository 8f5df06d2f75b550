/*
 * Wraps one picture URL, empty by default, with item type 1 by default.
 */
package com.galridor.module_search.bean

class ImageBean {
    var picUrl: String = ""
    var itemType: Int = 1
}
