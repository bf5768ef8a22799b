/*
 * Holds the criteria of one flight search: route airports, airline, flight code, date, direction
 * and toolbar state. When it is built off the main thread, it also fills display fields from the
 * static airport and airline tables. The constructor receives ids, and init resolves each set id
 * into codes, city names, city ids or airline names held in body properties. Because copy() runs
 * init again and does not carry body properties, copyOtherParams moves the resolved fields across.
 * getAnalyticsString reports the search type and the fields used.
 */
package com.cysanor.theflighttracker.bll.flights.flightsapiv2

import com.cysanor.theflighttracker.database.StaticFlightInfoDatabase
import com.cysanor.theflighttracker.database.models.Airline
import com.cysanor.theflighttracker.database.models.Airport
import com.cysanor.theflighttracker.features.search.SearchFragment
import com.cysanor.theflighttracker.util.ThreadUtils
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate

/**
 * Only date lacks a default, so every caller must supply it.
 */
data class SearchV2Model(var id: Long = 0,
                         var departureId: String? = null,
                         var arrivalId: String? = null,
                         var airlineCode: String? = null,
                         var flightCodeAirlineCode: String? = null,
                         var flightCodeNumber: Int? = null,
                         var date: LocalDate,
                         var departing: Boolean = true,
                         var state: SearchFragment.ToolbarState = SearchFragment.ToolbarState.Route,
                         var updatedDate: Instant? = null
) {

    /**
     * Body properties are outside the data-class equals, hashCode, toString and copy.
     */
    var departureDisplayCode: String? = null
    var departureCity: String? = null
    var departureCityId: Int? = null

    var arrivalDisplayCode: String? = null
    var arrivalCity: String? = null
    var arrivalCityId: Int? = null

    var airlineDisplayCode: String? = null
    var airlineName: String? = null

    var flightCodeAirlineDisplayCode: String? = null
    var flightCodeAirlineName: String? = null

    init {
        // On the main thread no lookup runs, and every display field stays null unless
        // copyOtherParams fills it later.
        if(!ThreadUtils.isMainThread()) {
            departureId?.let {
                // A missing airport row leaves all three departure fields null.
                StaticFlightInfoDatabase.database.airportDao().loadAirportWithId(it)?.let {
                    this.departureDisplayCode = it.code
                    this.departureCity = it.city
                    this.departureCityId = it.city_id
                }
            }

            arrivalId?.let {
                StaticFlightInfoDatabase.database.airportDao().loadAirportWithId(it)?.let {
                    this.arrivalDisplayCode = it.code
                    this.arrivalCity = it.city
                    this.arrivalCityId = it.city_id
                }
            }

            airlineCode?.let {
                // The airline result is passed to let even when null, so a missing row sets both
                // fields to null.
                StaticFlightInfoDatabase.database.airlineDao().loadAirlineWithId(it).let {

                    this.airlineDisplayCode = it?.code

                    this.airlineName = it?.name
                }
            }

            flightCodeAirlineCode?.let {
                StaticFlightInfoDatabase.database.airlineDao().loadAirlineWithId(it).let {
                    // A missing airline row makes the raw code stand in for both values. For
                    // example, unknown "XY" yields display code "XY" and name "XY".
                    this.flightCodeAirlineDisplayCode = it?.code ?: flightCodeAirlineCode

                    this.flightCodeAirlineName = it?.name ?: flightCodeAirlineCode
                }
            }
        }
    }

    fun getAnalyticsString() : String {
        val sb = StringBuilder()
        // With Route state and both airports set, this gives "Search Type: Route | Using Fields:
        // Departure Airport | Arrival Airport | ".
        sb.append("Search Type: ${state.name} | Using Fields: ")

        when(state){
            SearchFragment.ToolbarState.Route -> {
                departureId?.let { sb.append("Departure Airport | ") }
                arrivalId?.let { sb.append("Arrival Airport | ") }
            }
            SearchFragment.ToolbarState.Code -> {
                // Any state other than Route or Code leaves the text ending at "Using Fields: ".
                flightCodeNumber?.let { sb.append("FlightCode Number") }
            }
            else -> {}
        }

        return sb.toString()
    }

    /**
     * Overwrites the resolved fields of v2model, nulls included.
     */
    fun copyOtherParams(v2model: SearchV2Model) {

        v2model.let {
            it.flightCodeAirlineDisplayCode = flightCodeAirlineDisplayCode
            it.flightCodeAirlineName = flightCodeAirlineName
            it.departureDisplayCode = departureDisplayCode
            it.arrivalDisplayCode = arrivalDisplayCode
            it.arrivalCity = arrivalCity
            it.departureCity = departureCity
            it.airlineDisplayCode = airlineDisplayCode
            it.airlineName = airlineName
            it.departureCityId = departureCityId
            it.arrivalCityId = arrivalCityId
        }


    }
}
