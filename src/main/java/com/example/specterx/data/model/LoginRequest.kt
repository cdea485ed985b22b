package com.example.specterx.data.model

import com.google.gson.annotations.SerializedName

/**
 * Gson writes accountNumber as account_number, like AddTimeRequest.
 */
data class LoginRequest(
    @SerializedName("account_number")
    val accountNumber: String
)
