package com.example.specterx.data.api

import com.example.specterx.BuildConfig
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Initialized once on first access, so every caller shares one OkHttp client and Retrofit
 * instance.
 */
object ApiClient {
    
    // The server's URL: the system property specterx.api.url, else this default
    private val BASE_URL = System.getProperty("specterx.api.url", "https://vpn-service.example/api/")
    
    private const val API_KEY = "YOUR_API_KEY"
    
    // Interceptor to add API key to all requests
    private val authInterceptor = Interceptor { chain ->
        val originalRequest = chain.request()
        // addHeader appends rather than replaces, so a request already carrying X-API-Key would
        // send it twice.
        val newRequest = originalRequest.newBuilder()
            .addHeader("X-API-Key", API_KEY)
            .addHeader("Content-Type", "application/json")
            .build()
        chain.proceed(newRequest)
    }
    
    // Logging interceptor for debug builds only; the API key header is kept out of the log
    private val loggingInterceptor = HttpLoggingInterceptor().apply {
        level = if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
        // Interceptors run in the order added, so this one sees the key header added by
        // authInterceptor.
        redactHeader("X-API-Key")
    }
    
    // OkHttp client with timeouts
    private val okHttpClient = OkHttpClient.Builder()
        .addInterceptor(authInterceptor)
        .addInterceptor(loggingInterceptor)
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()
    
    // Retrofit instance
    private val retrofit = Retrofit.Builder()
        .baseUrl(BASE_URL)
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
    
    // API service instance
    val api: SpecterXApi = retrofit.create(SpecterXApi::class.java)
}
