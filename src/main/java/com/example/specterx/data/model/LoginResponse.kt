/*
 * Holds the parsed login.php reply: account, status, balance raw and formatted, server, assigned
 * IP and config. Keys absent from the JSON stay null.
 */
package com.example.specterx.data.model

import com.google.gson.annotations.SerializedName

data class LoginResponse(
    val success: Boolean,
    @SerializedName("account_number")
    val accountNumber: String?,
    val status: String?,
    @SerializedName("time_balance")
    val timeBalance: Int?,
    @SerializedName("time_formatted")
    val timeFormatted: String?,
    val server: String?,
    @SerializedName("assigned_ip")
    val assignedIp: String?,
    val config: String?,
    val error: String?
)
