package com.cysanor.impalatwitterframework

import androidx.core.util.Pair
import androidx.lifecycle.Observer

import com.cysanor.framework.core.async.AsyncHelper

import twitter4j.Paging
import twitter4j.Status
import twitter4j.Twitter
import twitter4j.TwitterException

/**
 * Reads timelines. The request runs on a background thread and its observer is called there.
 */
class TweetManager(private val twitter: Twitter) {

    /**
     * The account's latest statuses, newest first (one page; the first when paging is null), paired
     * with the screen name. The list is null when Twitter could not be reached or refused.
     */
    fun getTimeLineWithScreenName(screenName: String?, paging: Paging?, observer: Observer<Pair<List<Status>, String>>) {
        AsyncHelper.run {
            val statuses: List<Status>? = try {
                twitter.getUserTimeline(screenName, paging ?: Paging())
            } catch (e: TwitterException) {
                null
            }
            observer.onChanged(Pair(statuses, screenName))
        }
    }
}
