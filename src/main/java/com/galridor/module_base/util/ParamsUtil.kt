/*
 * Builds the common parameters sent with every request and packs a parameter map into a signed
 * JSON request body. getPublicParams collects app version, device id, channel, IP, network type,
 * OS version and two 1/0 flags from isWifiProxy and isEmulator into a key-sorted map.
 * packageParams takes such a map, concatenates its pairs in iteration order, hashes them with a
 * fixed suffix, stores the hash under "sign" and serialises the map with fastjson. getAppMetaData
 * reads a string value from the application's manifest meta-data.
 */
package com.galridor.module_base.util

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Proxy
import android.os.Build
import android.text.TextUtils

import com.alibaba.fastjson.JSON
import com.hzy.utils.AppUtil
import com.hzy.utils.NetworkUtil
import com.hzy.utils.constant.NetworkType

import java.util.SortedMap

import okhttp3.MediaType
import okhttp3.RequestBody

object ParamsUtil {
    /**
     * 获取公共请求参数
     */
    fun getPublicParams(context: Context): SortedMap<String,Any> {
        //版本号
        val appVersion = AppUtil.getAppVersion(context)
        //设备id
        val deviceId = AppUtil.getAndroidID(context)
        //渠道
        val channel = AppsUtil.getChannelName(context)
        //IP
        val ip = NetworkUtil.getIPAddress(true)
        //网络状态
        val netStatus = NetworkUtil.getNetworkType(context)
        //系统版本
        val systemVersion = AppUtil.getSystemVersion()
        //设备名称
        val deviceName = AppUtil.getDeviceName()

        // The sorted map iterates alphabetically, which fixes the order packageParams hashes in;
        // an empty or null version, channel or IP becomes "".
        return sortedMapOf(
            "agentNet" to if (ParamsUtil.isWifiProxy(context)) 1 else 0,
            "appId" to "YOUR_APP_ID",
            "appVersion" to if (TextUtils.isEmpty(appVersion)) "" else appVersion!!,
            "channel" to if (TextUtils.isEmpty(channel)) "" else channel!!,
            "deviceId" to deviceId,
            "ip" to if (TextUtils.isEmpty(ip)) "" else ip!!,
            "netStatus" to parseNetworkType(netStatus),
            "os" to "Android",
            "osv" to systemVersion,
            "isVirtual" to if (isEmulator()) 1 else 0,
        )
    }

    /** The same parameters in a map of the caller's value type (e.g. Any? for nullable values). */
    @Suppress("UNCHECKED_CAST")
    @JvmName("getPublicParamsOf")
    fun <V> getPublicParams(context: Context): SortedMap<String, V> = getPublicParams(context) as SortedMap<String, V>

    /**
     * 解析网络类型
     */
    fun parseNetworkType(networkType: NetworkType): String {
        // 2G, 3G and 4G share one mobile label, Wi-Fi gives "WIFI", and every other type,
        // including unknown or none, gives "NONE".
        return when(networkType) {
            NetworkType.NETWORK_2G, NetworkType.NETWORK_3G, NetworkType.NETWORK_4G -> "G网"
            NetworkType.NETWORK_WIFI -> "WIFI"
            else -> "NONE"
        }
    }

    /**
     * 打包请求参数
     */
    fun packageParams(map: MutableMap<String, in String>): RequestBody {
        // Produces "k1=v1&k2=v2…" with no leading "&", using index to spot the first pair; e.g.
        // {a=1, b=2} gives "a=1&b=2".
        val sb: StringBuffer = StringBuffer()
        var index = 0
        for ((key, value) in map) {
            if (index == 0) {
                sb.append("$key=$value")
            } else {
                sb.append("&$key=$value")
            }
            index++
        }
        // The suffix follows the last value directly, with no separator, before hashing.
        sb.append("YOUR_SIGN_SECRET")
        // The sign is added only after hashing, so it is not part of its own input; this also
        // modifies the caller's map.
        map["sign"] = MD5Util.md5(sb.toString())
        // The JSON body holds every original entry plus "sign".
        return RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            JSON.toJSONString(map))
    }

    /**
     * Wifi代理判定
     */
    fun isWifiProxy(context: Context): Boolean {
        var isProxy: Boolean
        val proxyHost: String?
        val proxyPort: Int
        // From API 14 the proxy settings are read from the JVM system properties; older versions
        // ask android.net.Proxy.
        proxyHost = if (Build.VERSION.SDK_INT >= 14) {
            System.getProperty("http.proxyHost")
        } else {
            Proxy.getHost(context)
        }
        proxyPort = if (Build.VERSION.SDK_INT >= 14) {
            // A missing port property defaults to "-1", which counts as no proxy, while a
            // non-numeric value makes parseInt throw NumberFormatException.
            Integer.parseInt(System.getProperty("http.proxyPort") ?: "-1")
        } else {
            Proxy.getPort(context)
        }
        // A proxy is reported only when a host is set and the port is not -1.
        isProxy = !(TextUtils.isEmpty(proxyHost) || proxyPort == -1)
        return isProxy
    }

    /**
     * 防演模拟判断
     */
    fun isEmulator(): Boolean {
        // True if any build field matches one of these markers; the BRAND/DEVICE pair must both
        // start with "generic" because && binds tighter than ||.
        return(Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.toLowerCase().contains("vbox")
                || Build.FINGERPRINT.toLowerCase().contains("test-keys")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")
                || "google_sdk" == Build.PRODUCT);
    }

    /**
     * 获取AndroidManifest.xml中的<meta>的值
     */
    fun getAppMetaData(context: Context?, key: String): String? {
        // Stays null when context is null, key is empty, there is no meta-data or the key is
        // absent; NameNotFoundException is only printed.
        var resultData: String? = null
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                val packageManager = context.packageManager
                if (packageManager != null) {
                    val applicationInfo = packageManager.getApplicationInfo(
                        context.packageName,
                        PackageManager.GET_META_DATA
                    )
                    if (applicationInfo != null && applicationInfo.metaData != null) {
                        resultData = applicationInfo.metaData.getString(key)
                    }
                }
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
        }
        return resultData
    }


}
