/*
 * Marks the fragment's flight as compensation claimed, creating a claim for the flight id if there
 * is none. It then runs compensationClaimedBlock on the main dispatcher.
 */
package com.cysanor.theflighttracker.features.flightdetails

import com.cysanor.theflighttracker.database.models.CompensationClaim
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CompensationClickedLambda(val fragment: FlightDetailsV2Fragment) : suspend () -> Unit {
    override suspend fun invoke() {
        val compensationClaim = fragment.flight.compensationClaim ?: CompensationClaim(fragment.flightId)
        compensationClaim.compensationClaimed = true
        fragment.flight.compensationClaim = compensationClaim
        withContext(Dispatchers.Main, compensationClaimedBlock(this))
    }
}
