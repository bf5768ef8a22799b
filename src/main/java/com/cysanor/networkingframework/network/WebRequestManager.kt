package com.cysanor.networkingframework.network

import android.content.Context
import android.media.MediaPlayer
import android.text.TextUtils
import android.widget.Toast

import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.CookieManager
import java.net.CookiePolicy
import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.Callback
import okhttp3.JavaNetCookieJar
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import security.EncryptorAES

/**
 * Runs web requests through a shared OkHttp client, either synchronously or asynchronously,
 * and converts the response to the type requested by the [WebRequest].
 */
object WebRequestManager {
    private var TAG = WebRequestManager::class.java.simpleName
    private var requestTimeout = 10 // In seconds

    /**
     * One cookie store for every request made by this client; removeAllCookies clears it for all
     * later requests.
     */
    private val cookieManager: CookieManager = CookieManager()

    val client: OkHttpClient

    init {
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL)
        // Built once and shared. Connect, read and write each time out after 10 seconds, and only
        // HTTP/1.1 is offered.
        client = OkHttpClient.Builder()
            .connectTimeout(requestTimeout.toLong(), TimeUnit.SECONDS)
            .readTimeout(requestTimeout.toLong(), TimeUnit.SECONDS)
            .writeTimeout(requestTimeout.toLong(), TimeUnit.SECONDS)
            .followSslRedirects(true)
            .followRedirects(true)
            .cookieJar(JavaNetCookieJar(cookieManager))
            .protocols(listOf(Protocol.HTTP_1_1))
            .build()
    }

    fun getTAG() = TAG

    /**
     * Blocks the calling thread until the whole body is read; an IOException from execute()
     * propagates to the caller. Returns null when the request was cancelled, the type is not
     * handled, or JSON parsing fails.
     */
    fun executeSynchronousRequest(request: WebRequest): Any? {
        var parsedString: String? = null
        var response: Any? = null
        var rawBytes: ByteArray? = null
        val call = client.newCall(request.build()!!)

        val result = call.execute()

        if (result.body() == null) {
            response = result.body()
        } else {
            rawBytes = result.body()!!.bytes()
            parsedString = String(rawBytes, result.body()!!.contentType()?.charset(Charsets.UTF_8) ?: Charsets.UTF_8)
            response = parsedString
        }

        result.body()?.close()

        /**
         * If encryptionKey is present, then decrypt the payload before lading it to
         * the UI Thread
         */
        if (!TextUtils.isEmpty(request.decryptionKey)) {
            parsedString = decryptResponse(request.decryptionKey.toString(), response!!)
            response = parsedString
        }

        when (request.requestType) {

            WebRequestEnums.WebRequestType.Raw -> response = rawBytes

            WebRequestEnums.WebRequestType.String -> response = parsedString

            WebRequestEnums.WebRequestType.Json -> {
            /*
             * Note that either a JSONObject or a JSONArray are the expected returns here.
             * This may be better served by using multiple methods to handle this instead
             * of a switch/if-else block
             */
                try {
                    // A JSON object is tried first, then a JSON array; text that is neither gives
                    // null.
                    response = JSONObject(parsedString)
                } catch (jsonException: JSONException) {

                    try {
                        response = JSONArray(parsedString)
                    } catch (arrayException: JSONException) {
                        response = null
                    }

                }

            }
            else -> response = null
        }

        /*
         * Checks if the request was canceled so it will not deliver any data to the UI thread
         */
        if (!request.cancelFlag)
            // The cancel flag is only checked here, after the body has been fully read and parsed,
            // so a cancelled request still uses the network.
            return response
        else
            return null
    }

    /**
     * Returns at once. OkHttp runs the callback on its own worker thread, so parseCallback is not
     * called on the main thread.
     */
    fun executeRequest(request: WebRequest) {
        var parsedString: String? = null
        var responseCode: Int? = null
        var response: Any? = null

        client.newCall(request.build()!!).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                if (request.cancelFlag)
                    return

                /* A parseCallback request returns a responseCode of -9999 if a failure occurs,
                 * this delegates that response back to the client so they can handle it
                 * The response code is also paired with the response (which on failure is null)
                  */
                request.parseCallback?.callback(null, -9999)
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, result: Response) {

                val rawBytes = result.body()!!.bytes()
                parsedString = String(rawBytes, result.body()!!.contentType()?.charset(Charsets.UTF_8) ?: Charsets.UTF_8)
                response = parsedString
                // onResponse is also called for non-2xx codes, so callers get the parsed body
                // together with the HTTP status. onFailure only covers transport failures.
                responseCode = result.code()
                result.body()!!.close()

                /**
                 * If encryptionKey is present, then decrypt the payload before lading it to
                 * the UI Thread
                 */
                if (!TextUtils.isEmpty(request.decryptionKey)) {
                    parsedString = decryptResponse(request.decryptionKey.toString(), response!!)
                    response = parsedString
                }

                when (request.requestType) {

                    WebRequestEnums.WebRequestType.Raw -> response = rawBytes

                    WebRequestEnums.WebRequestType.String -> response = parsedString

                    WebRequestEnums.WebRequestType.Json -> {
                        /* Note that either a JSONObject or a JSONArray are the expected returns here.
                         This may be better served by using multiple methods to handle this instead
                         of a switch/if-else block
                         */
                        try {
                            response = JSONObject(parsedString)
                        } catch (jsonException: JSONException) {

                            try {
                                response = JSONArray(parsedString)
                            } catch (arrayException: JSONException) {
                                response = null
                            }

                        }

                    }
                    else -> response = null
                }

                // Results of cancelled requests are dropped here, after parsing.
                if (request.cancelFlag)
                    return

                /* After the response has been parsed, and if request.parseCallback is not null
                 * the parsed response is delivered to the UI via parseCallback.
                 * The response code is also paired with the response
                  */

                if (request.parseCallback != null)
                    request.parseCallback?.callback(response, responseCode!!)

            }
        })
    }

    /**
     * Plays the given sound resource if it is not null and shows a toast before clearing the
     * cookies.
     */
    fun removeAllCookies(context: Context, resource: Int?) {
        if (resource != null)
            MediaPlayer.create(context, resource)?.apply { setOnCompletionListener { it.release() } }?.start()
        Toast.makeText(context, "COOKIEMONSTER EAT COOKIES!", Toast.LENGTH_SHORT).show()

        cookieManager.getCookieStore().removeAll()

    }

    /**
     * Only sets the flag; the OkHttp call keeps running and its result is dropped when it
     * finishes.
     */
    fun cancelRequest(request: WebRequest?) {
        request?.cancelFlag = true
    }

    /**
     * Returns null when the decryption throws UnsupportedEncodingException; other exceptions
     * propagate. serverResponse must be a String.
     */
    private fun decryptResponse(decryptionKey: String, serverResponse: Any): String? {
        var decryptedString: String? = null
        try {
            decryptedString = EncryptorAES.decryptStringBase64(decryptionKey, serverResponse as String)

        } catch (exception: UnsupportedEncodingException) {
        }

        return decryptedString
    }
}
