/*
 * Builds a query string of app, device, locale, currency and time zone details, in both plain and
 * encrypted forms. init must be called before either property is read, because both read lateinit
 * fields and would throw otherwise. impalaQuery is rebuilt on every read from the stored
 * Configuration and the Build values. encryptedQueryString encrypts that plain query with
 * EncryptorAES and URL-encodes the Base64 result.
 */
package com.cysanor.networkingframework.network

import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.Currency
import java.util.Locale
import java.util.TimeZone
import security.EncryptorAES

object ImpalaApiQueryGenerator {
    private lateinit var appId: String
    private lateinit var appVersion: String
    private lateinit var config: android.content.res.Configuration
    const val encryptionkey = "ENCRYPTION_KEY_PLACEHOLDER"

    /**
     * Stores the values that impalaQuery reads; calling it again replaces them, and later queries
     * use the new values.
     */
    fun init(appId: String, version: String, config: android.content.res.Configuration) {
        this.appId = appId
        this.appVersion = version
        this.config = config
    }

    val impalaQuery: String
        get() {
            var languageTags = listOf<String>()
            val locale: Locale
            // From API 24 onward, every configured locale is collected in order and the first one
            // is treated as primary; earlier releases expose only a single locale.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val localeList = config.locales
                for (i in 0 until localeList.size()) {
                    languageTags += localeList.get(i).toLanguageTag()
                }
                locale = localeList.get(0)
            } else {
                locale = config.locale
                languageTags = listOf(locale.toLanguageTag())
            }

            val builder = Uri.Builder()
            builder.appendQueryParameter("appId", appId)
            builder.appendQueryParameter("appVersion", appVersion)
            builder.appendQueryParameter("platform", "android")
            builder.appendQueryParameter("device", "${Build.MANUFACTURER} ${Build.MODEL}")
            // Only the first supported ABI, which is the device's preferred one, is sent.
            builder.appendQueryParameter("machineIdentifier", Build.SUPPORTED_ABIS[0])
            builder.appendQueryParameter("systemVersion", Build.VERSION.SDK_INT.toString())
            builder.appendQueryParameter("locale", locale.toString())
            try {
                // Currency.getInstance needs a country, so locales without a country or language
                // fall back to en-US. The catch covers countries with no currency, which throw.
                val currency = if (locale.getCountry().isNotEmpty() && locale.language.isNotEmpty()) {
                    java.util.Currency.getInstance(locale)
                } else {
                    java.util.Currency.getInstance(Locale("en", "US"))
                }
                builder.appendQueryParameter("currencyCode", currency.currencyCode.toString())
            } catch (e: Exception) {
                val currency = java.util.Currency.getInstance(Locale("en", "US"))
                builder.appendQueryParameter("currencyCode", currency.currencyCode.toString())
            }
            builder.appendQueryParameter("timeZone", TimeZone.getDefault().id)
            // List.toString gives a bracketed form such as [en-US, de-DE], which the builder then
            // percent-encodes.
            builder.appendQueryParameter("preferredLanguages", languageTags.toString())
            builder.appendQueryParameter("skipcrypt", "1")
            // query returns the decoded query without its leading question mark; it is non-null
            // here because parameters were appended.
            return builder.build().query!!
        }

    val encryptedQueryString: String
        @Throws(UnsupportedEncodingException::class)
        get() {
            // The plain query is encrypted, Base64-encoded, then URL-encoded as UTF-8, so that
            // characters such as + and / survive as a query value.
            val encrpytedQueryString = URLEncoder.encode(EncryptorAES.encryptStringBase64(encryptionkey, impalaQuery), "UTF-8")
            return encrpytedQueryString
        }
}
