package com.cysanor.impalalocationframework

/**
 * A position on earth, as the platform reports it.
 */
typealias Location = android.location.Location
