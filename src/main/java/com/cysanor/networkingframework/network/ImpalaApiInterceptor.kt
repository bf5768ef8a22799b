/*
 * OkHttp interceptor that rewrites each outgoing request's query before passing the request on.
 * For hosts matching encryptionOverrideDomainList, the plain query from ImpalaApiQueryGenerator
 * replaces the existing query. Every other host keeps its query and gains an encoded data
 * parameter holding the encrypted string. ImpalaApiQueryGenerator.init must have run first, or
 * reading its lateinit fields throws.
 */
package com.cysanor.networkingframework.network

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class ImpalaApiInterceptor() : Interceptor {
    /**
     * Add domains into this list which should not be encrypted.
     */
    val encryptionOverrideDomainList = mutableListOf<String>()

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val domainName = request.url().url().host
        var shouldSkipEncryption = false
        // Matching is by substring, so an entry matches any host that contains it anywhere.
        if (encryptionOverrideDomainList.any { domainName.contains(it) }) {
            shouldSkipEncryption = true
        }

        val queryParameter = "data"
        val encrpytedQueryString = if (shouldSkipEncryption) ImpalaApiQueryGenerator.impalaQuery else ImpalaApiQueryGenerator.encryptedQueryString
        // query() replaces the whole existing query, while addEncodedQueryParameter appends the
        // already URL-encoded value without encoding it again.
        val newUrlBuilder = if(shouldSkipEncryption) request.url().newBuilder().query(encrpytedQueryString) else request.url().newBuilder().addEncodedQueryParameter(queryParameter, encrpytedQueryString)
        val newUrl = newUrlBuilder.build()
        val newRequest = request.newBuilder().url(newUrl).build()
        val response = chain.proceed(newRequest)
        return response
    }
}
