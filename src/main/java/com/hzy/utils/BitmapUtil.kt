/*
 * Declares a singleton object with no members.
 */
package com.hzy.utils

object BitmapUtil {

}
