/*
 * Rewrites each outgoing request's Cache-Control header to accept cached responses up to seven
 * days stale. When the server sends no Cache-Control header, it adds a max-age header to the
 * response, but only if maxAge is set.
 */
package com.cysanor.theflighttracker.bll.flights.flightsapiv2

import android.content.Context
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class CachingInterceptor(val context: Context): Interceptor {

    var maxAge: Int? = null

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()

        val builder = request
                .newBuilder()
                .header("Cache-Control", "public, max-age=$maxAge")
        // header() replaces the value set just above, so the request is sent with only-if-cached
        // and a max-stale of 60*60*24*7 = 604800 seconds.
        builder.header("Cache-Control", "public, only-if-cached, max-stale=${60 * 60 * 24 * 7}")
        request = builder.build()


        var response = chain.proceed(request)


        val responseBuilder = response.newBuilder()

        // A Cache-Control header sent by the server is kept as it is.
        if (response.header("Cache-Control") == null && maxAge != null) {
            responseBuilder.header("Cache-Control", "public, max-age=${maxAge}")

            response = responseBuilder.build()
        }

        return response
    }

}
