/*
 * Declares the HTTP calls that Retrofit turns into requests against ApiClient's base URL.
 * Registering posts an empty JSON object, logging in and adding time post JSON bodies, and status
 * sends the account as a query parameter.
 */
package com.example.specterx.data.api

import com.example.specterx.data.model.AddTimeRequest
import com.example.specterx.data.model.AddTimeResponse
import com.example.specterx.data.model.EmptyRequest
import com.example.specterx.data.model.LoginRequest
import com.example.specterx.data.model.LoginResponse
import com.example.specterx.data.model.RegisterResponse
import com.example.specterx.data.model.StatusResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Each call suspends until the reply arrives and Gson parses its body into the return type; a
 * non-2xx status throws HttpException instead.
 */
interface SpecterXApi {
    
    /**
     * Register a new account
     */
    @POST("register.php")
    suspend fun register(
        @Body request: EmptyRequest = EmptyRequest()
    ): RegisterResponse
    
    /**
     * Login with account number
     */
    @POST("login.php")
    suspend fun login(
        @Body request: LoginRequest
    ): LoginResponse
    
    /**
     * Get account status and time balance
     */
    @GET("status.php")
    suspend fun getStatus(
        @Query("account") accountNumber: String
    ): StatusResponse
    
    /**
     * Add time to account
     */
    @POST("add-time.php")
    suspend fun addTime(
        @Body request: AddTimeRequest
    ): AddTimeResponse
}
