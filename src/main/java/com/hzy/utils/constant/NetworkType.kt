/*
 * Result categories of NetworkUtil.getNetworkType; NETWORK_NO means there is no active network.
 */
package com.hzy.utils.constant

enum class NetworkType {
    NETWORK_WIFI, NETWORK_4G, NETWORK_3G, NETWORK_2G, NETWORK_UNKNOWN, NETWORK_NO
}
