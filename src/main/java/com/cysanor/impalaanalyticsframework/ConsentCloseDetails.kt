/*
 * The record sent when the dialog closes. It copies the shared fields from an existing
 * `ConsentDetails` and adds the user's choices and how the dialog ended.
 */
package com.cysanor.impalaanalyticsframework

class ConsentCloseDetails constructor(
        consentDetails: ConsentDetails,
        val personalizedAdsYes: Boolean,
        val nonPersonalizedAdsYes: Boolean,
        val analyticsYes: Boolean,
        val analyticsNo: Boolean,
        val upgraded: Boolean,
        val dismissed: Boolean
) : ConsentDetails(consentDetails) {

}
