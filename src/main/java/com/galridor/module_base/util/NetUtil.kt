/*
 * Keeps process-wide state in the companion: one list of listeners and one receiver per registered
 * activity. getConnectStatus reads the transports of the active network.
 * registerNetConnChangedReceiver attaches a receiver to an activity, and on each connectivity
 * broadcast that receiver works out the status and passes it to every listener. Listeners are
 * added once and are dropped together when the last activity unregisters, so each activity's
 * register and unregister calls should come in pairs.
 */
package com.galridor.module_base.util

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/**
 * Network state: whether the device is online, and the connectivity broadcast handed on to the
 * listeners as a ConnectStatus.
 */
class NetUtil {

    companion object {

        enum class ConnectStatus { NO_NETWORK, WIFI, MOBILE, OTHER }

        interface NetConnChangedListener {
            fun onNetConnChanged(connectStatus: ConnectStatus)
        }

        /**
         * Shared by all activities, so a broadcast to any registered activity reaches every
         * listener.
         */
        private val listeners = mutableListOf<NetConnChangedListener>()
        /**
         * Keeps a reference to each activity until unregisterNetConnChangedReceiver removes it.
         */
        private val receivers = mutableMapOf<Activity, BroadcastReceiver>()

        fun isNetConnected(context: Context): Boolean = getConnectStatus(context) != ConnectStatus.NO_NETWORK

        fun getConnectStatus(context: Context): ConnectStatus {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // No active network, or no capabilities for it, counts as NO_NETWORK.
            val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return ConnectStatus.NO_NETWORK
            return when {
                // Wi-Fi is checked first, so a network that reports both Wi-Fi and cellular
                // transports counts as WIFI.
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> ConnectStatus.WIFI
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> ConnectStatus.MOBILE
                else -> ConnectStatus.OTHER
            }
        }

        fun addNetConnChangedListener(listener: NetConnChangedListener) {
            if (!listeners.contains(listener)) listeners.add(listener)
        }

        /**
         * The suppression covers the deprecated CONNECTIVITY_ACTION broadcast used below.
         */
        @Suppress("DEPRECATION")
        fun registerNetConnChangedReceiver(activity: Activity) {
            // There is one receiver per activity, so a second call for the same activity does
            // nothing.
            if (receivers.containsKey(activity)) return
            val receiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    val status = getConnectStatus(context)
                    // Loops over a copy, so a listener added during the callback does not disturb
                    // the loop.
                    listeners.toList().forEach { it.onNetConnChanged(status) }
                }
            }
            receivers[activity] = receiver
            activity.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        }

        /** Drops the activity's receiver and the listeners added with it. */
        fun unregisterNetConnChangedReceiver(activity: Activity) {
            receivers.remove(activity)?.let { activity.unregisterReceiver(it) }
            // Listeners stay until no activity is registered, and then all of them are cleared,
            // including any added by other screens.
            if (receivers.isEmpty()) listeners.clear()
        }
    }
}
