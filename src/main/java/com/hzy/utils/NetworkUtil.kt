/*
 * Reports the device's network state. getIPAddress returns the first non-loopback address from the
 * up interfaces. getNetworkType derives a NetworkType from the active network's transports and,
 * for cellular, from the telephony data network type.
 */
package com.hzy.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.telephony.TelephonyManager
import com.hzy.utils.constant.NetworkType
import java.net.Inet4Address
import java.net.NetworkInterface

object NetworkUtil {

    /**
     * 本机第一个非回环地址；[useIPv4] 为 true 时只取 IPv4，否则只取 IPv6
     */
    fun getIPAddress(useIPv4: Boolean): String? {
        try {
            // A null interface enumeration means there is no address; an exception while listing
            // is printed, and the result is also null.
            for (ni in NetworkInterface.getNetworkInterfaces() ?: return null) {
                if (!ni.isUp || ni.isLoopback) continue
                for (address in ni.inetAddresses) {
                    if (address.isLoopbackAddress) continue
                    val isIPv4 = address is Inet4Address
                    if (useIPv4 == isIPv4) {
                        val host = address.hostAddress ?: continue
                        // IPv6 addresses lose their zone suffix and are upper-cased: fe80::1%wlan0
                        // becomes FE80::1.
                        return if (isIPv4) host else host.substringBefore('%').uppercase()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun getNetworkType(context: Context): NetworkType {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network, or no capabilities for it, means no connection.
        val capabilities = cm.getNetworkCapabilities(cm.activeNetwork) ?: return NetworkType.NETWORK_NO
        // Wi-Fi wins when a network reports several transports.
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) return NetworkType.NETWORK_WIFI
        // Any transport other than Wi-Fi or cellular is reported as unknown.
        if (!capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) return NetworkType.NETWORK_UNKNOWN
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // Reading the data network type needs phone-state permission; without it the type, and so
        // the result, is unknown.
        val subtype = try {
            tm.dataNetworkType
        } catch (e: SecurityException) {
            TelephonyManager.NETWORK_TYPE_UNKNOWN
        }
        return when (subtype) {
            TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA,
            TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_GSM -> NetworkType.NETWORK_2G
            TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A,
            TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA,
            TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_HSPAP,
            TelephonyManager.NETWORK_TYPE_TD_SCDMA -> NetworkType.NETWORK_3G
            // IWLAN and NR are grouped with LTE as 4G.
            TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_IWLAN, TelephonyManager.NETWORK_TYPE_NR -> NetworkType.NETWORK_4G
            else -> NetworkType.NETWORK_UNKNOWN
        }
    }
}
