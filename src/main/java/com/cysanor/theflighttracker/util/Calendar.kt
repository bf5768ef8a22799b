/*
 * Immutable calendar record: a numeric id and nullable display, account and owner names.
 */
package com.cysanor.theflighttracker.util

data class Calendar(
    val id: Long,
    val displayName: String?,
    val accountName: String?,
    val ownerName: String?
)
