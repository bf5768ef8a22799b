/*
 * Keeps stored layovers in step with the flights returned by myFlights. calculateLayovers reads
 * both from MyFlightsDatabase, drops layovers that lost a flight, pairs the flights still free
 * using isLayover, and writes only the difference back. isLayover matches one flight's arrival
 * airport to another's departure airport within a time window.
 */
package com.cysanor.theflighttracker.database.models

import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightV2
import com.cysanor.theflighttracker.database.MyFlightsDatabase
import org.threeten.bp.temporal.ChronoUnit

object LayoverCalculator {

    /**
     * Recalculates the stored layovers from the current flights.
     */
    fun calculateLayovers() {

        val existingLayovers = MyFlightsDatabase.database.getLayoverDao().getAll()
        val flights = MyFlightsDatabase.database.getFlightDao().myFlights()
        val validExistingLayovers = existingLayovers.toMutableList()
        val iterator = validExistingLayovers.iterator()
        while(iterator.hasNext()) {
            val layover = iterator.next()
            // A layover survives only if at least two flights match either of its ids; if its
            // start flight is gone and only the end remains, countFound is 1 and it is dropped.
            var countFound = 0
            flights.forEach {
                if (it.flightId == layover.startFlight || it.flightId == layover.endFlight) {
                    countFound += 1
                }
            }
            if (countFound < 2) {
                iterator.remove()
            }
        }

        val newLayovers = mutableListOf<Layover>()

        // These copies let flights already used by a kept layover be removed as candidates without
        // changing the flights list itself.
        val startingFlights = ArrayList<FlightV2>(flights)
        val endingFlights = ArrayList<FlightV2>(flights)

        // A flight that starts a kept layover cannot start another, and one that ends a kept
        // layover cannot end another, but the same flight may still end one layover and start the
        // next.
        validExistingLayovers.forEach { layover ->

            val iter1 = startingFlights.iterator()
            while(iter1.hasNext()) {
                val flight = iter1.next()
                if (layover.startFlight == flight.flightId) {
                    iter1.remove()
                }
            }

            val iter2 = endingFlights.iterator()
            while(iter2.hasNext()) {
                val flight = iter2.next()
                if (layover.endFlight == flight.flightId) {
                    iter2.remove()
                }
            }
        }

        // Each remaining start flight gets at most one new layover, because the break stops at the
        // first matching end flight in list order; a matched end flight stays in the list, so
        // later start flights may pair with it as well.
        for(i in 0 until startingFlights.size) {
            val flight1 = startingFlights[i]

            for (j in 0 until endingFlights.size) {
                val flight2 = endingFlights[j]

                if (isLayover(flight1, flight2)) {
                    newLayovers.add(Layover(startFlight = flight1.flightId, endFlight = flight2.flightId))
                    break
                }
            }
        }


        // Kept layovers stay stored; only the new ones are inserted.
        val removedLayovers = existingLayovers.minus(validExistingLayovers)
        val addedLayovers = newLayovers

        MyFlightsDatabase.database.getLayoverDao().delete(removedLayovers)
        MyFlightsDatabase.database.getLayoverDao().insert(addedLayovers)
    }

    /**
     * Returns true when endFlight departs from the airport where startFlight arrives, more than 5
     * minutes and fewer than 24 whole hours after that arrival.
     */
    fun isLayover(startFlight: FlightV2, endFlight: FlightV2): Boolean {

        if (endFlight.departureInfo.airportId == startFlight.arrivalInfo.airportId) {
            // A flight without an arrival time, or a next flight without a departure time, makes
            // no layover.
            val startFlightTime = startFlight.arrivalInfo.mostAccurateTime ?: return false
            val endFlightTime = endFlight.departureInfo.mostAccurateTime ?: return false
            // HOURS counts whole hours only, so a gap of 23h 59m gives 23 and passes, while 24h
            // 30m gives 24 and fails.
            if (startFlightTime.until(endFlightTime, ChronoUnit.HOURS) < 24) {
                // A gap of exactly 5 minutes fails and 6 passes, and a next flight that departs
                // before the arrival gives a negative count and fails.
                if (startFlightTime.until(endFlightTime, ChronoUnit.MINUTES) > 5) {
                    return true
                }
            }
        }

        return false
    }

}
