/*
 * Enumerates three regulation values: Gdpr, Ccpa, and None for neither.
 */
package com.cysanor.impalaanalyticsframework

enum class Regulation() {
    Gdpr,
    Ccpa,
    None
}
