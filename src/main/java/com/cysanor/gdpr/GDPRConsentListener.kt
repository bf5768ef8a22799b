package com.cysanor.gdpr

/**
 * Told by the consent dialog when it closes, and when the user chooses to pay instead of consenting.
 */
interface GDPRConsentListener {
    fun onClosing()

    fun purchase(string: String)
}
