package com.cysanor.theflighttracker.features.myflights

import androidx.lifecycle.LiveData

import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightV2
import com.cysanor.theflighttracker.database.MyFlightsDatabase
import com.cysanor.theflighttracker.database.models.Layover
import com.cysanor.theflighttracker.shared.models.Trip

import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter

/**
 * The tracked flights, layovers and trips that the flight lists observe. Each read makes a fresh
 * query, so the "relevant" cut-off (24 hours ago) is taken when a list is opened.
 */
object MyFlightRepository {
    val myRelevantFlights: LiveData<List<FlightV2>>
        get() = MyFlightsDatabase.database.flightDao.getMyFlightsLiveDataFromDate(
            DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(ZonedDateTime.now().minusHours(24))
        )

    val myFlights: LiveData<List<FlightV2>>
        get() = MyFlightsDatabase.database.flightDao.myFlightsLiveData()

    val myLayovers: LiveData<List<Layover>>
        get() = MyFlightsDatabase.database.getLayoverDao().getAllLiveData()

    val myTripsReverseOrder: LiveData<List<Trip>>
        get() = MyFlightsDatabase.database.tripDao.allTripsReversed()

    fun getMyTrips(): LiveData<List<Trip>> = MyFlightsDatabase.database.tripDao.allTrips()
}
