package com.cysanor.theflighttracker.util

import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightStatus
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightV2
import com.cysanor.theflighttracker.database.StaticFlightInfoDatabase
import com.cysanor.theflighttracker.database.models.Airline
import com.cysanor.theflighttracker.database.models.Airport
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.threeten.bp.temporal.ChronoUnit

/**
 * Compensation checks run on the IO dispatcher because the delay check reads the static flight
 * database.
 */
object FlightCompensationUtils {

    const val MINIMUM_REQUIRED_DELAY_SECONDS = 10800 // 3 hours
    /**
     * 14 days × 86,400 seconds = 1,209,600 seconds.
     */
    const val MINIMUM_REQUIRED_CANCELLED_SECONDS = 1209600 // 14 days

    /*
        Austria, Belgium, Bulgaria, Croatia, Cyprus, Czech Republic, Denmark, Estonia, Finland,
        France, Germany, Greece, Hungary, Ireland, Italy, Latvia, Lithuania, Luxembourg, Malta,
        Netherlands, Poland, Portugal, Romania, Slovakia, Slovenia, Spain, Sweden and the United
        Kingdom.

        French overseas departments: Guadeloupe, French Guiana, Martinique, La Reunion
        Mayotte Portuguese islands: the Autonomous Regions of the Azores and Madeira.
    */
    val compensationCountries = listOf(
        "AT", "BE", "BG", "HR",
        "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE",
        "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK",
        "SI", "ES", "SE", "GB",

        "GP", // Guadeloupe
        "GF", // French Guiana
        "MQ", // Martinique
        "RE", // La Reunion
        "YT"  // Mayotte
    )

    suspend fun eligibleForFlightCompensation(
        flight: FlightV2,
        airline: Airline,
        departureAirport: Airport,
        arrivalAirport: Airport
    ) = withContext(Dispatchers.IO) {
        return@withContext eligibleForDelayedFlightCompensation(flight, airline, departureAirport, arrivalAirport)
    }

    suspend fun eligibleForDelayedFlightCompensation(
        flight: FlightV2,
        airline: Airline,
        departureAirport: Airport,
        arrivalAirport: Airport
    ) = withContext(Dispatchers.IO) {

        // Seconds from scheduled to most accurate arrival, negative when early: 14:00 scheduled
        // and 14:00:05 actual gives 5. Throws if either time or the scheduled date is null.
        val delaySeconds = ChronoUnit.SECONDS.between(
            flight.arrivalInfo.scheduledTime!!.date!!, flight.arrivalInfo.mostAccurateTime!!)

        // Any arrival at or before schedule is rejected. A delay shorter than the minimum is
        // rejected as well.
        if(delaySeconds < MINIMUM_REQUIRED_DELAY_SECONDS) {
            return@withContext false
        }

        val departedAirportIsEU = departureAirport.country_id in compensationCountries
        val arrivalAirportIsEU = arrivalAirport.country_id in compensationCountries
        // The airline counts as EU by its hub airport's country. If no airport row is found, the
        // null country is not in the list, so the result is false. hub_airport_id must not be
        // null.
        val airlineIsEU = compensationCountries.contains(
            StaticFlightInfoDatabase.database.airportDao()
                .loadAirportWithId(airline.hub_airport_id!!)?.country_id)

        return@withContext isEUFlight(departedAirportIsEU, arrivalAirportIsEU, airlineIsEU)
    }

    suspend fun eligibleForCancelledFlightCompensation(
        flight: FlightV2,
        airline: Airline,
        departureAirport: Airport,
        arrivalAirport: Airport
    ) = withContext(Dispatchers.IO) {

        if(flight.flightStatus == FlightStatus.Cancelled) {
            TODO("Implement The API call that allows us to see *when* the flight was cancelled.")
        }

        return@withContext false
    }

    /**
     * Departing from a listed country is enough. An arrival in a listed country also needs a
     * listed airline: departing outside, landing in FR on an airline based in DE gives true.
     */
    fun isEUFlight(departureIsEU: Boolean, arrivalIsEU: Boolean, airlineIsEU: Boolean): Boolean {
        if(departureIsEU) {
            return true
        } else if(arrivalIsEU && airlineIsEU) {
            return true
        }

        return false
    }

}
