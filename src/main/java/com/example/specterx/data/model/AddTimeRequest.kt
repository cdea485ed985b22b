/*
 * Body posted to add-time.php; Gson writes accountNumber under the key account_number.
 */
package com.example.specterx.data.model

import com.google.gson.annotations.SerializedName

data class AddTimeRequest(
    @SerializedName("account_number")
    val accountNumber: String,
    val minutes: Int
)
