/*
 * Models a JSON status reply read with Gson, where each SerializedName annotation binds a
 * snake_case key to its camelCase property.
 */
package com.example.specterx.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every field except success is nullable, so callers must handle keys that are absent from the
 * reply.
 */
data class StatusResponse(
    val success: Boolean,
    @SerializedName("account_number")
    val accountNumber: String?,
    val status: String?,
    @SerializedName("time_balance")
    val timeBalance: Int?,
    @SerializedName("time_formatted")
    val timeFormatted: String?,
    @SerializedName("assigned_ip")
    val assignedIp: String?,
    @SerializedName("total_traffic")
    val totalTraffic: Long?,
    @SerializedName("traffic_formatted")
    val trafficFormatted: String?,
    @SerializedName("created_at")
    val createdAt: String?,
    val error: String?
)
