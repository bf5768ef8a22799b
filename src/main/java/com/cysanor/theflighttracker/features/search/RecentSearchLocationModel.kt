/*
 * Holds a recent search location as mutable nullable fields, optionally linked to an Airport.
 */
package com.cysanor.theflighttracker.features.search

import com.cysanor.theflighttracker.database.models.Airport

class RecentSearchLocationModel {
    var airportId: String? = null
    var countryId: String? = null
    var airportDBId: String? = null
    var city: String? = null
    var grouped: Boolean = false
    var airport: Airport? = null
}
