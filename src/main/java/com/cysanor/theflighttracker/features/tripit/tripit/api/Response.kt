package com.cysanor.theflighttracker.features.tripit.tripit.api

/**
 * The body of a successful TripIt API answer, in the format the call asked for.
 */
class Response(val content: String)
