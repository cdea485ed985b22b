/*
 * Holds the parsed register.php reply with the new account number, balance and connection details.
 * Gson fills them from snake_case keys, and absent keys stay null.
 */
package com.example.specterx.data.model

import com.google.gson.annotations.SerializedName

data class RegisterResponse(
    val success: Boolean,
    @SerializedName("account_number")
    val accountNumber: String?,
    @SerializedName("time_balance")
    val timeBalance: Int?,
    val server: String?,
    @SerializedName("assigned_ip")
    val assignedIp: String?,
    val config: String?,
    val error: String?
)
