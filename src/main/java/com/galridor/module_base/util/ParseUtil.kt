/*
 * Turns a lower/upper bound pair, numeric or textual, into a Chinese range label. -1 or "不限" marks
 * an open end, and 0/0 or "未填写" on both sides means not filled in.
 */
package com.galridor.module_base.util

object ParseUtil {
    /**
     * 数字型转字符
     */
    fun parseStringByRange(less: Int,greater: Int,suffix: String): String {
        // Both-zero and both-open are checked before equality so they keep their own labels; e.g.
        // (3, -1, "k") gives "3k以上" and (2, 5, "k") gives "2k-5k".
        return if (less == 0 && greater == 0) {
            "未填写"
        } else if (less == -1 && greater == -1) {
            "不限"
        } else if (less == greater) {
            "$less$suffix"
        } else if (less == -1) {
            "$greater${suffix}以下"
        } else if (greater == -1) {
            "$less${suffix}以上"
        } else {
            "$less$suffix-$greater${suffix}"
        }
    }

    /**
     * 字符型区间转字符
     */
    fun parseStringByString(less: String,greater: String): String {
        return if (less == "未填写" && greater == "未填写") {
            "未填写"
        } else if (less == "不限" && greater == "不限") {
            "不限"
        } else if (less == greater) {
            // Equal bounds yield the single value without a dash.
            less
        } else if (less == "不限") {
            "${greater}以下"
        } else if (greater == "不限") {
            "${less}以上"
        } else {
            "$less-$greater"
        }
    }

}
