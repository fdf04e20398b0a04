/*
 * Builds the Retrofit service used for every call. Requests go through AuthInterceptor with the
 * token, use 30-second timeouts, and have their JSON parsed by Gson.
 */
package io.lorlavex.suresign.data.network

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal object ESignApiClient {

    private const val HTTP_LOG_TAG = "ESignHttp"

    fun create(baseUrl: String, token: String): ESignApiService {
        val builder = OkHttpClient.Builder()
            .addInterceptor(AuthInterceptor(token))
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)

        // baseUrl must end in a slash or Retrofit rejects it, because the relative endpoint paths
        // resolve against it.
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(builder.build())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ESignApiService::class.java)
    }

}
