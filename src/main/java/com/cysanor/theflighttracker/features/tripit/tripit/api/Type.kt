package com.cysanor.theflighttracker.features.tripit.tripit.api

/**
 * What a TripIt API call works on; its lower-case name is the path segment after the verb.
 */
enum class Type {
    OBJECT
}
