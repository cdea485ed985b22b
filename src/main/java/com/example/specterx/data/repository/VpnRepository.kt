/*
 * Wraps the remote account API so each call runs on the IO dispatcher and returns a Result instead
 * of throwing. Successful register and login replies are written into the shared SessionManager.
 * Later status and time calls read the stored account number from it, so one of those two must
 * succeed first. The read-only properties and video counters go straight through to the session.
 */
package com.example.specterx.data.repository

import com.example.specterx.data.api.ApiClient
import com.example.specterx.data.api.SpecterXApi
import com.example.specterx.data.model.AddTimeRequest
import com.example.specterx.data.model.AddTimeResponse
import com.example.specterx.data.model.LoginRequest
import com.example.specterx.data.model.LoginResponse
import com.example.specterx.data.model.RegisterResponse
import com.example.specterx.data.model.StatusResponse
import com.example.specterx.data.session.SessionManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class VpnRepository(private val sessionManager: SessionManager) {
    
    private val api: SpecterXApi = ApiClient.api
    
    suspend fun register(): Result<RegisterResponse> = withContext(Dispatchers.IO) {
        try {
            val response = api.register()
            // Session data is saved only when the server reports success and sends an account
            // number; a missing balance is stored as 0. A reply with success false still comes
            // back as Result.success, so callers must check the response flag too.
            if (response.success && response.accountNumber != null) {
                sessionManager.saveLoginData(
                    response.accountNumber,
                    response.config,
                    response.timeBalance ?: 0,
                    response.assignedIp,
                    response.server
                )
            }
            Result.success(response)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
    
    suspend fun login(accountNumber: String): Result<LoginResponse> = withContext(Dispatchers.IO) {
        try {
            val response = api.login(LoginRequest(accountNumber))
            if (response.success && response.accountNumber != null) {
                sessionManager.saveLoginData(
                    response.accountNumber,
                    response.config,
                    response.timeBalance ?: 0,
                    response.assignedIp,
                    response.server
                )
            }
            Result.success(response)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
    
    suspend fun getStatus(): Result<StatusResponse> = withContext(Dispatchers.IO) {
        // Fails at once, with no network call, when no account number has been saved.
        val accountNumber = sessionManager.accountNumber
            ?: return@withContext Result.failure(Exception("Not logged in"))
        try {
            val response = api.getStatus(accountNumber)
            if (response.success) {
                // The server's balance replaces the cached one, and a null balance becomes 0.
                sessionManager.timeBalance = response.timeBalance ?: 0
            }
            Result.success(response)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
    
    suspend fun addTime(minutes: Int): Result<AddTimeResponse> = withContext(Dispatchers.IO) {
        val accountNumber = sessionManager.accountNumber
            ?: return@withContext Result.failure(Exception("Not logged in"))
        try {
            val response = api.addTime(AddTimeRequest(accountNumber, minutes))
            if (response.success) {
                // The stored balance is the server's newBalance, not a local sum: if the server
                // answers 45, then 45 is stored whatever was held before.
                sessionManager.timeBalance = response.newBalance ?: 0
            }
            Result.success(response)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
    
    fun logout() = sessionManager.logout()
    
    /**
     * These getters read the session on every access and keep no copy.
     */
    val isLoggedIn get() = sessionManager.isLoggedIn()
    
    val accountNumber get() = sessionManager.accountNumber
    
    val timeBalance get() = sessionManager.timeBalance
    
    val wireguardConfig get() = sessionManager.wireguardConfig
    
    val videosWatched get() = sessionManager.videosWatched
    
    /**
     * A read-then-write on the session value, so each call raises the count by exactly one.
     */
    fun incrementVideosWatched() { sessionManager.videosWatched += 1 }
    
    fun resetVideosWatched() { sessionManager.videosWatched = 0 }
}
