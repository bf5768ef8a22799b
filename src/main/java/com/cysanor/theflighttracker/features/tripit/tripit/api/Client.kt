package com.cysanor.theflighttracker.features.tripit.tripit.api

import com.cysanor.theflighttracker.features.tripit.tripit.auth.OAuthCredential

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

import oauth.signpost.basic.DefaultOAuthConsumer

/**
 * Calls the TripIt API v1 under apiUrl. Each parameter becomes a name/value pair of path
 * segments, e.g. list(Type.OBJECT, {type=air}) reads GET apiUrl/v1/list/object/type/air, and the
 * request is signed with the credential (OAuth 1, HMAC-SHA1).
 */
class Client(private val credential: OAuthCredential, private val apiUrl: String) {

    /**
     * Blocks the calling thread. Throws IOException when the server answers other than 200 and
     * an OAuthException when the request can't be signed.
     */
    fun list(type: Type, params: Map<String, String>): Response {
        val path = StringBuilder("$apiUrl/v1/list/${type.name.lowercase()}")
        for ((name, value) in params) {
            path.append('/').append(URLEncoder.encode(name, "UTF-8"))
                .append('/').append(URLEncoder.encode(value, "UTF-8"))
        }

        val connection = URL(path.toString()).openConnection() as HttpURLConnection
        val consumer = DefaultOAuthConsumer(credential.consumerKey, credential.consumerSecret)
        consumer.setTokenWithSecret(credential.userKey, credential.userSecret)
        consumer.sign(connection)
        try {
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw IOException("TripIt answered HTTP ${connection.responseCode}")
            }
            return Response(connection.inputStream.bufferedReader().use { it.readText() })
        } finally {
            connection.disconnect()
        }
    }
}
