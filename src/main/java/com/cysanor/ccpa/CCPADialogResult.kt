package com.cysanor.ccpa

/**
 * The shown fragment reports ImpliedConsent or RejectedConsent from submit, by the computed
 * consent, and RejectedConsent from reject.
 */
enum class CCPADialogResult {
    RequiresParentalConsent,
    ConfirmedConsent,
    RejectedConsent,
    ImpliedConsent
}
