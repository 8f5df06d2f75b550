/*
 * URLEncoder form-encodes (space as "+", and !'()~ escaped); the replacements restore those, e.g.
 * "a b(c)" becomes "a%20b(c)". A literal "+" is already "%2B", so only spaces change.
 */
package com.galridor.love.vip.authentication

import java.net.URLEncoder

/**
 * Encodes a value the way JavaScript's encodeURIComponent does, so it can be appended as one
 * URL component.
 */
object EncodingUtil {

    fun encodeURIComponent(s: String): String = URLEncoder.encode(s, "UTF-8")
        .replace("+", "%20").replace("%21", "!").replace("%27", "'")
        .replace("%28", "(").replace("%29", ")").replace("%7E", "~")
}
