/*
 * Holds the fixed strings used to tag analytics events, grouped into nested objects. Categories
 * name an area of the app. Each Actions object names what happened within one area, and Labels
 * give a short outcome word.
 */
package com.cysanor.theflighttracker.util

object AnalyticsConstants {

    object Categories {
        val searchUI = "SearchUI..."
        val flightDetails = "Flight Details..."
        val flight = "Flight..."
        val subscription = "Subscription..."
        val beta = "Beta..."
        val widget = "Widget..."
        val userStatistics = "User Statistics..."
        val settings = "Settings..."
        val searchResults = "Search Results..."
    }

    object SearchUIActions {
        val departureAirport = "Departure Airport..."
        val arrivalAirport = "Arrival Airport..."
        val segmentTapped = "Segment Tapped..."
    }

    object FlightActions {
        val tracked = "Tracked..."
        val unTracked = "Untracked..."
    }

    object UserStatisticsActions {
        val flightsBeingTracked = "Flights Being Tracked..."
        val tripsCurrentlyActive = "Trips Being Tracked..."
    }

    object SettingsActions {
        val importOldFlights = "Old Flights Import Setting..."
        val opened = "Opened..."
    }

    /**
     * Label values have no trailing dots, unlike the category and action strings, so Labels.opened
     * and SettingsActions.opened are different strings.
     */
    object Labels {
        val opened = "Opened"
        val tapped = "Tapped"
        val cleared = "Cleared"
        val closed = "Closed"
        val activated = "Activated"
    }
}
