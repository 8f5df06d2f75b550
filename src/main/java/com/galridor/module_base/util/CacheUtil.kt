/*
 * Wraps the private SharedPreferences file "cache" (mode 0) with typed put and get pairs. Objects
 * are stored as fastjson JSON text and parsed back into the class the caller asks for. Put methods
 * write with apply, which returns before the disk write ends; clearAllData uses commit instead. An
 * absent key reads as false, "", 0 or null.
 */
package com.galridor.module_base.util

import android.content.Context
import android.text.TextUtils
import com.alibaba.fastjson.JSON

object CacheUtil {

    private const val CACHE_NAME: String = "cache"

    fun putBoolean(context: Context, key: String, value: Boolean) {
        context.getSharedPreferences(CACHE_NAME, 0).edit().putBoolean(key, value).apply()
    }

    fun getBoolean(context: Context, key: String): Boolean {
        return context.getSharedPreferences(CACHE_NAME, 0).getBoolean(key, false)
    }

    fun putString(context: Context, key: String, value: String) {
        context.getSharedPreferences(CACHE_NAME, 0).edit().putString(key, value).apply()
    }

    fun getString(context: Context, key: String): String {
        // The elvis turns the platform-typed result into a non-null String, so a missing key
        // yields "".
        return context.getSharedPreferences(CACHE_NAME, 0).getString(key, "") ?: ""
    }

    fun putInt(context: Context, key: String, value: Int) {
        context.getSharedPreferences(CACHE_NAME, 0).edit().putInt(key, value).apply()
    }

    fun getInt(context: Context, key: String): Int {
        return context.getSharedPreferences(CACHE_NAME, 0).getInt(key, 0)
    }

    fun putObject(context: Context, key: String, `object`: Any?) {
        // The object is serialized with fastjson, so getObject can later rebuild it from the
        // stored text with a class.
        val json = JSON.toJSONString(`object`)
        context.getSharedPreferences(CACHE_NAME, 0).edit().putString(key, json).apply()
    }

    fun <T> getObject(context: Context, key: String, clz: Class<T>): T? {
        val s = context.getSharedPreferences(CACHE_NAME, 0).getString(key, "")
        // An absent or empty entry returns null without calling the parser.
        if (TextUtils.isEmpty(s)) return null
        return JSON.parseObject(s, clz)
    }

    fun clearAllData(context: Context) {
        // commit writes synchronously, so the file is already empty when this returns.
        context.getSharedPreferences(CACHE_NAME, 0).edit().clear().commit()
    }

}
