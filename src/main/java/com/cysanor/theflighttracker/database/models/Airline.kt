/*
 * Holds one airline's identifiers, names, links and display fields as a Serializable data class.
 */
package com.cysanor.theflighttracker.database.models

import java.io.Serializable

/**
 * Every property except gradientStyle is read-only; because gradientStyle is a constructor
 * property, it still counts in equals, hashCode and copy.
 */
data class Airline(val id: String,
                   val iata: String?,
                   val icao: String?,
                   val code: String?,
                   val name: String?,
                   val summary: String?,
                   val wikipedia: String?,
                   val facebook: String?,
                   val twitter: String?,
                   val frequentflyer: String?,
                   val website: String?,
                   val logo: String?,
                   val hub_airport_id: String?,
                   val color: String?,
                   val countryname: String?,
                    var gradientStyle:Int?) : Serializable
