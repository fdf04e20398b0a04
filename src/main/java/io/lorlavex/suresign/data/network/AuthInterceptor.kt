/*
 * Adds the session token to every request as a bearer Authorization header.
 */
package io.lorlavex.suresign.data.network

import okhttp3.Interceptor
import okhttp3.Response

internal class AuthInterceptor(private val token: String) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(
            chain.request().newBuilder()
                .header("Authorization", "Bearer $token")
                .build()
        )
}
