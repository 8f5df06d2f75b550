/*
 * Hashes text with one stateless function.
 */
package com.galridor.module_base.util

import java.security.MessageDigest

/**
 * MD5 of a string's UTF-8 bytes as 32 lowercase hex digits (request sign, passwords).
 */
object MD5Util {

    /**
     * Each byte becomes two hex digits, e.g. 10 gives "0a" and -1 gives "ff", so the result is
     * always 32 characters long.
     */
    fun md5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
}
