package com.cysanor.impalatwitterframework

import android.content.Context

/**
 * Talks to Twitter with the app's credentials.
 */
class TwitterManager(val context: Context, val credentials: TwitterCredentials)
