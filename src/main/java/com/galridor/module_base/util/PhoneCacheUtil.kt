/*
 * Stores small values and JSON-serialized objects in one private SharedPreferences file named by
 * CACHE_NAME, which is reopened on every call. The setters write with apply, while clearAllData
 * uses commit.
 */
package com.galridor.module_base.util

import android.content.Context
import android.text.TextUtils

import com.alibaba.fastjson.JSON

object PhoneCacheUtil {
    /**
     * All keys share this one file, so a key must be read back with the same type it was written
     * with. SharedPreferences throws ClassCastException on a mismatch.
     */
    private const val CACHE_NAME = "phone_cache"

    fun putBoolean(context: Context, key: String, value: Boolean) {
        context.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply()
    }

    fun getBoolean(context: Context, key: String): Boolean {
        return context.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE).getBoolean(key, false)
    }

    fun putString(context: Context, key: String, value: String) {
        context.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply()
    }

    fun getString(context: Context, key: String): String {
        // The default is non-null, so a missing key returns "" and the !! is not reached on that
        // path.
        return context.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE).getString(key, "")!!
    }

    fun putInt(context: Context, key: String, value: Int) {
        context.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE).edit().putInt(key, value).apply()
    }

    fun getInt(context: Context, key: String): Int {
        return context.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE).getInt(key, 0)
    }

    fun putObject(context: Context, key: String, obj: Any?) {
        val sp = context.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE)
        // fastjson turns obj into a JSON string that is stored like any other string. Calling
        // getString on the same key therefore returns the raw JSON.
        val json = JSON.toJSONString(obj)
        sp.edit().putString(key, json).apply()
    }

    fun <T> getObject(context: Context, key: String, clz: Class<T>): T? {
        val json = context.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE).getString(key, "")
        // A missing key and a stored empty string both return null here, without calling the
        // parser.
        if (TextUtils.isEmpty(json)) {
            return null
        }
        return JSON.parseObject(json, clz)
    }

    fun clearAllData(context: Context) {
        // commit writes synchronously, unlike the apply used by the setters. This wipes every key
        // in the file, stored objects included.
        context.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE).edit().clear().commit()
    }
}
