package com.cysanor.ccpa

/**
 * The shown fragment reports ImpliedConsent from submit and RejectedConsent from reject.
 */
enum class CCPADialogResult {
    RequiresParentalConsent,
    ConfirmedConsent,
    RejectedConsent,
    ImpliedConsent
}
