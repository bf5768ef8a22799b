package com.cysanor.gdpr

import java.io.Serializable

/**
 * One consent question: the preference key its answer is stored under, and the state of its dialog.
 */
class GDPRConsentBundle : Serializable {
    var consentKey: String? = null
    var stateMachine: GDPRStateMachine? = null
}
