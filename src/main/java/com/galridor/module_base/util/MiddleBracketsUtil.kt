/*
 * Pulls bracketed segments out of a string in one left-to-right pass, either as the inner text or
 * with the brackets kept. Both methods use the same scan and differ only in the substring bounds
 * they take.
 */
package com.galridor.module_base.util

object MiddleBracketsUtil {

    /**
     * 提取中括号内的信息
     */
    fun extractMessage(msg: String): List<String> {
        val list = ArrayList<String>()
        val length = msg.length
        var start = -1
        // start holds the index of the most recent '['; the continue skips the ']' check for that
        // character. A ']' seen while start is still -1 is ignored, so "x]y" returns an empty
        // list, and "a[b]c[]" gives "b" and "".
        for (i in 0 until length) {
            if (msg[i] == '[') {
                start = i
                continue
            }
            if (msg[i] == ']' && start >= 0) {
                val tempStr = msg.substring(start + 1, i)
                list.add(tempStr)
            }
        }
        return list
    }

    /**
     * 提取中括号内的信息---包含括号
     */
    fun extractMessageInclude(msg: String): List<String> {
        val list = ArrayList<String>()
        val length = msg.length
        var start = -1
        for (i in 0 until length) {
            if (msg[i] == '[') {
                start = i
                continue
            }
            if (msg[i] == ']' && start >= 0) {
                // The bounds start and i + 1 keep both brackets, so "a[b]c" yields "[b]" instead
                // of "b".
                val tempStr = msg.substring(start, i + 1)
                list.add(tempStr)
            }
        }
        return list
    }
}
