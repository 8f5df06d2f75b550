/*
 * Reads a text asset into one string, appending its lines without their line breaks.
 */
package com.galridor.module_base.util

import android.content.Context
import android.text.TextUtils

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

class GetJsonDataUtil {

     /**
      * On an IOException the trace is printed and whatever was read so far is returned, which may
      * be an empty string, so callers see no error.
      */
     fun getJson(context: Context, fileName: String): String {
        //将json数据变成字符串
        val stringBuilder = StringBuilder()
        try {
            //获取assets资源管理器
            val assetManager = context.assets
            //通过管理器打开文件并读取
            val bf = BufferedReader(
                InputStreamReader(
                    assetManager.open(fileName)
                )
            )
            //读到文件末尾或空行时停止
            var line: String? = bf.readLine()
            while (!TextUtils.isEmpty(line)) {
                stringBuilder.append(line)
                line = bf.readLine()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return stringBuilder.toString()
    }
}
