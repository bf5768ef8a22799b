/*
 * Three-way answer for a stored consent key, which includes never asked.
 */
package com.cysanor.privacy

enum class ConsentStatus {
    Accepted,
    Rejected,
    Unknown
}
