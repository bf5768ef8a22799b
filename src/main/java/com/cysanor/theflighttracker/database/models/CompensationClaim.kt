/*
 * Tracks compensation state for one flight, keyed by flightId.
 */
package com.cysanor.theflighttracker.database.models

import java.io.Serializable

data class CompensationClaim(
        var flightId:String) : Serializable {

    var flightDetailsDismissed:Boolean = false

    var compensationClaimed:Boolean = false

    var notificationShown:Boolean = false

    var popupShown:Boolean = false

    /**
     * True only while neither flag is set; notificationShown and popupShown play no part in the
     * result.
     */
    fun showCompensation():Boolean{
        return !flightDetailsDismissed && !compensationClaimed
    }


}
