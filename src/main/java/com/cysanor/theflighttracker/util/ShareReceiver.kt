/*
 * Handles the broadcast sent after the user picks a target in a share chooser, and logs that
 * choice as a "share" analytics event. The chosen component arrives in EXTRA_CHOSEN_COMPONENT. Its
 * string form is matched against known messaging and social apps to get a readable platform name.
 * The event also carries the "origin" extra from the same intent.
 */
package com.cysanor.theflighttracker.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.cysanor.impalaanalyticsframework.AnalyticsManager

class ShareReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        val extras = intent?.extras
        // This is null when there is no intent, no extras or no chosen component, and then the
        // event is logged with a null platform.
        var message: String? = extras?.get(Intent.EXTRA_CHOSEN_COMPONENT)?.toString()
        if (message != null) {
            // Only exact string matches are renamed, and any other component keeps its raw
            // ComponentInfo text as the platform value. Two different components both map to Text
            // Message.
            when (message) {
                "ComponentInfo{com.twitter.android/com.twitter.composer.ComposerActivity}" -> message =
                    "Twitter Tweet"
                "ComponentInfo{com.Slack/com.Slack.ui.UploadActivity}" -> message =
                    "Slack"
                "ComponentInfo{com.facebook.katana/com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias}" -> message =
                    "Facebook"
                "ComponentInfo{com.whatsapp/com.whatsapp.ContactPicker}" -> message =
                    "WhatsApp"
                "ComponentInfo{com.google.android.gm/com.google.android.gm.ComposeActivityGmailExternal}" -> message =
                    "Gmail"
                "ComponentInfo{com.android.mms/com.android.mms.ui.ComposeMessageActivity}" -> message =
                    "Text Message"
                "ComponentInfo{com.facebook.orca/com.facebook.messenger.intents.ShareIntentHandler}" -> message =
                    "Facebook Messenger"
                "ComponentInfo{com.snapchat.android/com.snap.mushroom.MainActivity}" -> message =
                    "SnapChat"
                "ComponentInfo{com.twitter.android/com.twitter.app.dm.DMActivity}" -> message =
                    "Twitter DM"
                "ComponentInfo{com.google.android.apps.messaging/com.google.android.apps.messaging.ui.conversationlist.ShareIntentActivity}" -> message =
                    "Text Message"
                "ComponentInfo{jp.naver.line.android/jp.naver.line.android.activity.selectchat.SelectChatActivityLaunchActivity}" -> message =
                    "LINE"
                "ComponentInfo{com.kakao.talk/com.kakao.talk.activity.SplashConnectActivity}" -> message =
                    "KakaoTalk"
            }
        }

        //send an analytics event
        val bundle = Bundle()
        bundle.putString("origin", intent?.getStringExtra("origin"))
        bundle.putString("to_platform", message)
        // If firebaseInstance is null, the ?. call skips logging and the share is not recorded.
        AnalyticsManager.firebaseInstance
            ?.logEvent("share", bundle)
    }
}
