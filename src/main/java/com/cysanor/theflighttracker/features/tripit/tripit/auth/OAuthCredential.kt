package com.cysanor.theflighttracker.features.tripit.tripit.auth

/**
 * The OAuth 1 credential a TripIt API call is signed with: the app's consumer key and secret and
 * the user's access token and secret.
 */
class OAuthCredential(
    val consumerKey: String,
    val consumerSecret: String,
    val userKey: String?,
    val userSecret: String?
)
