/*
 * Collects a URL, method, headers, query parameters, form fields or a raw body, then turns them
 * into an OkHttp Request in build(). Optional keys switch the query or body to AES-encrypted
 * Base64 text carried in a single "data" parameter. Callers set properties and add parameters
 * first, then call build(), which stores and returns the request. The maps are not cleared, so a
 * later build still includes earlier parameters.
 */
package com.cysanor.networkingframework.network

import android.text.TextUtils
import com.cysanor.networkingframework.network.WebRequestEnums.WebRequestMethod
import com.cysanor.networkingframework.network.WebRequestEnums.WebRequestType
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import okhttp3.FormBody
import okhttp3.Request
import okhttp3.RequestBody
import security.EncryptorAES

class WebRequest(url: String = "", var requestType: WebRequestType = WebRequestType.String) {

    companion object {
        val TAG = "WebRequest"
    }

    var url: String = url
        set(value) {
            field = value
        }

    public var requestMethod = WebRequestMethod.Get

    public var encryptionKey: String? = null

    public var decryptionKey: String? = null

    public var bodyEncryptionKey: String? = null

    public var body: String? = null

    public var tag: String? = null

    var cancelFlag: Boolean = false

    public var parseCallback: CallBack? = null

    /**
     * Each map keeps one value per name, so adding a name again replaces its value and the add
     * methods return the old one, or null if there was none. HashMap has no fixed order, so
     * parameters may come out in any order.
     */
    private val queryValues: HashMap<String, String> = HashMap()
    private val headerValues: HashMap<String, String> = HashMap()
    private val formValues: HashMap<String, String> = HashMap()
    private var request: Request? = null

    private fun addHttpHeaderData(requestBuilder: Request.Builder) {
        for (entry in headerValues.entries) {
            requestBuilder.addHeader(entry.key, entry.value)
        }
    }

    /**
     * With an encryption key the parts are left unencoded, because the joined string is encrypted
     * as a whole.
     */
    private fun encodeQueryPart(part: String): String =
        if (TextUtils.isEmpty(encryptionKey)) URLEncoder.encode(part, "UTF-8") else part

    private fun compileQueryData(requestBuilder: Request.Builder) {
        if (queryValues.isEmpty()) return

        val it = queryValues.entries.iterator()
        val queryBuilder = StringBuilder()

        // Without an encryption key, the pairs follow a leading "?" ("&" when the URL already has
        // a query). With one, they are joined bare and encrypted as a whole.
        if (TextUtils.isEmpty(encryptionKey)) {
            queryBuilder.append(if (url.contains("?")) "&" else "?")
        }

        while (it.hasNext()) {

            val (key, value) = it.next()
            // A length of at most 1 means only the optional leading separator has been written, so
            // the first pair gets no "&". Example: url "a?x=1" with pairs k=v and m=n gives
            // "&k=v&m=n", making "a?x=1&k=v&m=n".
            if (queryBuilder.length <= 1) {
                queryBuilder.append(encodeQueryPart(key)).append("=")
                queryBuilder.append(encodeQueryPart(value))
            } else {
                queryBuilder.append("&").append(encodeQueryPart(key)).append("=")
                queryBuilder.append(encodeQueryPart(value))
            }
        }

        if (TextUtils.isEmpty(encryptionKey)) {
            // Names and values are URL-encoded before being appended.
            requestBuilder.url(url + queryBuilder.toString())
        } else {
            // Reads back the URL already set on the builder and appends the encrypted pair string
            // as one "data" parameter, using "&" if the URL already has a query.
            requestBuilder.url(requestBuilder.build().url().toString()
                    + (if (url.contains("?")) "&data=" else "?data=") + EncryptorAES.encryptStringBase64URLEncode(encryptionKey!!, queryBuilder.toString()))
        }
    }

    private fun compileFormValues(): RequestBody {
        val builder = FormBody.Builder()
        val it = formValues.entries.iterator()

        // With a body key, the fields are URL-encoded, joined as name=value pairs with "&",
        // encrypted, and sent as the single form field "data". Without a key, each field is added
        // as is and FormBody does the encoding.
        if (!TextUtils.isEmpty(bodyEncryptionKey)) {
            try {
                val stringBuilder = StringBuilder()
                while (it.hasNext()) {
                    val (key, value) = it.next()
                    stringBuilder.append(URLEncoder.encode(key, "UTF-8")).append('=')
                    stringBuilder.append(URLEncoder.encode(value, "UTF-8"))
                    if (it.hasNext()) {
                        stringBuilder.append('&')
                    }
                }
                return FormBody.Builder().add("data", EncryptorAES.encryptStringBase64(bodyEncryptionKey!!, stringBuilder.toString())!!).build()
            } catch (ignored: UnsupportedEncodingException) {
            }

        } else {
            while (it.hasNext()) {
                val entry = it.next()

                builder.add(entry.key, entry.value)
            }
        }

        return builder.build()
    }

    fun build(): Request {

        var formBody: RequestBody? = null

        if (this.formValues.isNotEmpty()) {
            formBody = compileFormValues()
        }

        // A non-empty body replaces any form body built above, so body and form fields are never
        // sent together. With a key it is sent as "data=" plus the URL-encoded encrypted text, and
        // in both cases the body has no content type.
        if (this.body != null && this.body!!.isNotEmpty()) {

            if (!TextUtils.isEmpty(this.bodyEncryptionKey)) {

                var encodedData: String

                try {
                    encodedData = "data=" + URLEncoder.encode(EncryptorAES.encryptStringBase64(this.bodyEncryptionKey!!, this.body!!), "UTF-8")
                } catch (exc: UnsupportedEncodingException) {
                    encodedData = "data="
                }

                formBody = RequestBody.create(null, encodedData)

            } else {
                formBody = RequestBody.create(null, this.body!!)
            }

        }

        val requestBuilder = Request.Builder().url(this.url)

        if (this.tag != null)
            requestBuilder.tag(this.tag!!)

        when (this.requestMethod) {
            // GET never carries a body, so form fields and body are dropped. POST and PUT fall
            // back to an empty body when there is none, while DELETE is passed whatever formBody
            // is, possibly null.
            WebRequestMethod.Get -> requestBuilder.method("GET", null)
            WebRequestMethod.Post -> {
                requestBuilder.method("POST", formBody ?: RequestBody.create(null, ByteArray(0)))
            }
            WebRequestMethod.Put -> {
                requestBuilder.method("PUT", formBody ?: RequestBody.create(null, ByteArray(0)))
            }
            WebRequestMethod.Delete -> {
                requestBuilder.method("DELETE", formBody)
            }
        }

        // Add query data as URL parameters
        try {
            // The encrypted branch calls build() on this builder to read its URL, which works only
            // because the URL was set when the builder was created.
            compileQueryData(requestBuilder)
        } catch (e: UnsupportedEncodingException) {
        }

        // Add HTTP headers
        addHttpHeaderData(requestBuilder)

        this.request = requestBuilder.build()

        return this.request!!
    }

    fun addHeaderDataParam(name: String, value: String): String? {
        return headerValues.put(name, value)
    }

    fun addQueryDataParam(name: String, value: String): String? {
        return queryValues.put(name, value)
    }

    fun addFormParam(name: String, value: String): String? {
        return formValues.put(name, value)
    }
}
