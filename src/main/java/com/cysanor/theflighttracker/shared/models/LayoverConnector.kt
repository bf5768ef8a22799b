/*
 * Holds a departing and an arriving FlightV2 together as one mutable pair.
 */
package com.cysanor.theflighttracker.shared.models

import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightV2

data class LayoverConnector(var depFlight: FlightV2, var arrFlight: FlightV2)
