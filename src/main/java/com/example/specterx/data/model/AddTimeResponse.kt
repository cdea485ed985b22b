/*
 * Holds the parsed add-time.php reply. Gson maps each snake_case key onto its field; a key absent
 * from the JSON leaves a nullable field null and success false.
 */
package com.example.specterx.data.model

import com.google.gson.annotations.SerializedName

data class AddTimeResponse(
    val success: Boolean,
    @SerializedName("account_number")
    val accountNumber: String?,
    @SerializedName("time_added")
    val timeAdded: Int?,
    @SerializedName("previous_balance")
    val previousBalance: Int?,
    @SerializedName("new_balance")
    val newBalance: Int?,
    @SerializedName("new_balance_formatted")
    val newBalanceFormatted: String?,
    val error: String?
)
