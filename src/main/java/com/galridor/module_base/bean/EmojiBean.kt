/*
 * Pairs a string key with an integer value; neither may be null.
 */
package com.galridor.module_base.bean

data class EmojiBean(var key:String,var value:Int)
