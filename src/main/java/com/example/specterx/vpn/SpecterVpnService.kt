/*
 * Turns the account's config text into an Android VPN interface. The open descriptor is held in
 * one field, and a static flag that other code reads mirrors whether it exists. onStartCommand
 * dispatches on the intent action. connect always closes the previous interface first, and
 * onDestroy closes it as well.
 */
package com.example.specterx.vpn

import android.content.Intent
import android.net.VpnService
import android.os.ParcelFileDescriptor
import com.example.specterx.R

/**
 * Establishes the VPN interface from the account's WireGuard config. CONNECT carries the config
 * text in the extra "config"; DISCONNECT closes the interface and stops the service. Carrying the
 * encrypted traffic needs a WireGuard engine, which no registry serves here.
 */
class SpecterVpnService : VpnService() {

    private var vpnInterface: ParcelFileDescriptor? = null

    /**
     * A null intent or an unknown action does nothing.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            // A CONNECT intent without the config extra is ignored.
            ACTION_CONNECT -> intent.getStringExtra(EXTRA_CONFIG)?.let { connect(it) }
            ACTION_DISCONNECT -> {
                disconnect()
                stopSelf()
            }
        }
        // START_NOT_STICKY tells the system not to restart the service after it is killed, so a
        // lost connection stays down until the app asks again.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        disconnect()
        super.onDestroy()
    }

    private fun connect(config: String) {
        // Closing first means a repeated CONNECT replaces the interface instead of leaking the old
        // descriptor.
        disconnect()
        val builder = Builder().setSession(getString(R.string.app_name))
        var section = ""
        for (rawLine in config.lines()) {
            // Text after '#' is dropped, so comment lines become empty and match nothing.
            val line = rawLine.substringBefore('#').trim()
            if (line.startsWith("[")) {
                section = line
                continue
            }
            // A line without '=' gets an empty key and therefore matches no case.
            val key = line.substringBefore('=', "").trim()
            val values = line.substringAfter('=').split(',').map { it.trim() }.filter { it.isNotEmpty() }
            when ("$section $key") {
                "[Interface] Address" -> values.forEach { builder.addAddress(it.substringBefore('/'), prefix(it)) }
                "[Interface] DNS" -> values.forEach { builder.addDnsServer(it) }
                "[Peer] AllowedIPs" -> values.forEach { builder.addRoute(it.substringBefore('/'), prefix(it)) }
            }
        }
        // establish returns null when the app has no VPN consent, which leaves isConnected false.
        vpnInterface = builder.establish()
        isConnected = vpnInterface != null
    }

    private fun disconnect() {
        vpnInterface?.close()
        vpnInterface = null
        isConnected = false
    }

    // A bare address is a single host: /32, or /128 for IPv6
    private fun prefix(cidr: String): Int =
        cidr.substringAfter('/', "").toIntOrNull() ?: if (':' in cidr) 128 else 32

    companion object {
        const val ACTION_CONNECT = "com.example.specterx.vpn.CONNECT"
        const val ACTION_DISCONNECT = "com.example.specterx.vpn.DISCONNECT"
        const val EXTRA_CONFIG = "config"

        /** True while an interface is established. */
        @Volatile
        var isConnected = false
            private set
    }
}
