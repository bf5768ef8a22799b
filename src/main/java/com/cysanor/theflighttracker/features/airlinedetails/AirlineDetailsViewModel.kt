/*
 * Holds two observable LiveData values, a list of flights and a country, which observers receive
 * whenever they are set or posted.
 */
package com.cysanor.theflighttracker.features.airlinedetails

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightV2
import com.cysanor.theflighttracker.database.models.Country

class AirlineDetailsViewModel : ViewModel(){
	var airlineFlights = MutableLiveData<List<FlightV2>>()
	var airlineCountry = MutableLiveData<Country>()
}
