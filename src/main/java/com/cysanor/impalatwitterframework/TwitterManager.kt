package com.cysanor.impalatwitterframework

import android.content.Context

import twitter4j.TwitterFactory

/**
 * Talks to Twitter with the app's credentials. Where twitter4j sends its requests is twitter4j's own
 * setting (system property or twitter4j.properties key twitter4j.restBaseURL; unset, Twitter's API).
 */
class TwitterManager(val context: Context, val credentials: TwitterCredentials) {

    val tweetManager: TweetManager by lazy {
        val twitter = TwitterFactory().instance
        twitter.setOAuthConsumer(credentials.consumerKey, credentials.consumerSecret)
        twitter.oAuthAccessToken = credentials.accessToken
        TweetManager(twitter)
    }
}
