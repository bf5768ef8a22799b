/*
 * Regulations a filter can report. None maps to no dialog.
 */
package com.cysanor.privacy

enum class Regulation {
    None,
    GDPR,
    CCPA
}
