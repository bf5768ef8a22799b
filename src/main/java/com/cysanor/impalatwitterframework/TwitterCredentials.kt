package com.cysanor.impalatwitterframework

import android.content.Context

import twitter4j.auth.AccessToken

/**
 * The app's Twitter access: its access token and its consumer key and secret.
 */
class TwitterCredentials(
    val context: Context,
    val accessToken: AccessToken,
    val consumerKey: String?,
    val consumerSecret: String?
)
