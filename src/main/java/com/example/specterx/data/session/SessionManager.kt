/*
 * Keeps the logged-in session in a private SharedPreferences file, one key per property. Each
 * getter reads the store on every access, so nothing is cached in memory. saveLoginData writes the
 * login fields one after another. isLoggedIn looks only at the account number, and logout wipes
 * the whole file.
 */
package com.example.specterx.data.session

import android.content.Context
import android.content.SharedPreferences

class SessionManager(context: Context) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    var accountNumber: String?
        get() = prefs.getString(KEY_ACCOUNT_NUMBER, null)
        set(value) = prefs.edit().putString(KEY_ACCOUNT_NUMBER, value).apply()

    var wireguardConfig: String?
        get() = prefs.getString(KEY_WIREGUARD_CONFIG, null)
        set(value) = prefs.edit().putString(KEY_WIREGUARD_CONFIG, value).apply()

    /**
     * A missing key reads as 0, so after logout a zero balance and an absent balance cannot be
     * told apart.
     */
    var timeBalance: Int
        get() = prefs.getInt(KEY_TIME_BALANCE, 0)
        set(value) = prefs.edit().putInt(KEY_TIME_BALANCE, value).apply()

    var assignedIp: String?
        get() = prefs.getString(KEY_ASSIGNED_IP, null)
        set(value) = prefs.edit().putString(KEY_ASSIGNED_IP, value).apply()

    var server: String?
        get() = prefs.getString(KEY_SERVER, null)
        set(value) = prefs.edit().putString(KEY_SERVER, value).apply()

    var videosWatched: Int
        get() = prefs.getInt(KEY_VIDEOS_WATCHED, 0)
        set(value) = prefs.edit().putInt(KEY_VIDEOS_WATCHED, value).apply()

    /**
     * Only the account number is checked, so this can be true while config, IP or server are still
     * null.
     */
    fun isLoggedIn(): Boolean = accountNumber != null

    fun logout() {
        // clear removes every key in the file, including videosWatched, which saveLoginData never
        // writes; apply persists asynchronously.
        prefs.edit().clear().apply()
    }

    fun saveLoginData(
        accountNumber: String,
        config: String?,
        timeBalance: Int,
        assignedIp: String?,
        server: String?
    ) {
        // Each assignment runs its own edit and apply, so these are five separate writes, not one
        // atomic one. A null config, IP or server passed to putString removes that key.
        this.accountNumber = accountNumber
        this.wireguardConfig = config
        this.timeBalance = timeBalance
        this.assignedIp = assignedIp
        this.server = server
    }

    companion object {
        private const val PREFS_NAME = "specterx_prefs"
        private const val KEY_ACCOUNT_NUMBER = "account_number"
        private const val KEY_WIREGUARD_CONFIG = "wireguard_config"
        private const val KEY_TIME_BALANCE = "time_balance"
        private const val KEY_ASSIGNED_IP = "assigned_ip"
        private const val KEY_SERVER = "server"
        private const val KEY_VIDEOS_WATCHED = "videos_watched"
    }
}
