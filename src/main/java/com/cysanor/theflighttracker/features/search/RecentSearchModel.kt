/*
 * Holds the inputs of one recent flight search, by route or by flight code, and turns them into an
 * analytics label. Identity is by content: equals and hashCode use the same seven fields, so two
 * searches with the same locations, airline ids, flight number, date and mode match even when
 * their id, codes, Airline objects, direction or update time differ.
 */
package com.cysanor.theflighttracker.features.search

import com.cysanor.theflighttracker.database.models.Airline

import java.util.Objects

import org.threeten.bp.Instant
import org.threeten.bp.LocalDate

data class RecentSearchModel (
    var id: Long = 0,
    var departureModel: RecentSearchLocationModel? = null,
    var arrivalModel: RecentSearchLocationModel? = null,

    var routeSelectedAirlineId: String? = null,
    var routeSelectedAirlineCode: String? = null,
    var routeSelectedAirline: Airline? = null,

    var selectedAirlineId: String? = null,
    var selectedAirlineCode: String? = null,
    var flightCodeNumber: String? = null,
    var selectedAirline: Airline? = null,

    var date: LocalDate? = null,
    var departing: Boolean = true,
    var updatedDate: Instant? = null,
    var state: SearchFragment.ToolbarState = SearchFragment.ToolbarState.Route

) {
    /**
     * Builds the label from state and the fields that are set, e.g. Route with both airports gives
     * "Search Type: Route | Using Fields: Departure Airport | Arrival Airport | "; any other state
     * adds nothing after "Using Fields: ".
     */
    fun getAnalyticsString(): String {
        val sb = StringBuilder()
        sb.append("Search Type: ")
        sb.append(state.name)
        sb.append(" | ")
        sb.append("Using Fields: ")
        when(state) {
            SearchFragment.ToolbarState.Code -> {
                // Code searches report only the flight number, with no trailing separator, and
                // nothing at all when it is null.
                if (flightCodeNumber != null) {
                    sb.append("FlightCode Number")
                }
            }

            SearchFragment.ToolbarState.Route -> {
                if (departureModel != null) {
                    sb.append("Departure Airport")
                    sb.append(" | ")
                }
                if (arrivalModel != null) {
                    sb.append("Arrival Airport")
                    sb.append(" | ")
                }
            }
            else -> {
                // do nothing
            }
        }

        return sb.toString()

    }



    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other == null || javaClass != other.javaClass) {
            return false
        }

        other as RecentSearchModel

        // Only these fields count; keep this list and the hashCode list in step, or equal models
        // could hash differently.
        if (departureModel != other.departureModel) return false
        if (arrivalModel != other.arrivalModel) return false
        if (routeSelectedAirlineId != other.routeSelectedAirlineId) return false
        if (selectedAirlineId != other.selectedAirlineId) return false
        if (flightCodeNumber != other.flightCodeNumber) return false
        if (date != other.date) return false
        if (state != other.state) return false
        return true
    }

    override fun hashCode(): Int {
        return Objects.hash(
            departureModel,
            arrivalModel,
            routeSelectedAirlineId,
            selectedAirlineId,
            flightCodeNumber,
            date,
            state
        )
    }

}
