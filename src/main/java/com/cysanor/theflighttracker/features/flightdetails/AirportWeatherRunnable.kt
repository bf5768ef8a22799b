/*
 * Fetches current weather for one airport's coordinates with a blocking call, then passes
 * SyncHelper a step that fills the holder's weather view.
 */
package com.cysanor.theflighttracker.features.flightdetails

import com.cysanor.framework.core.async.SyncHelper
import com.cysanor.theflighttracker.database.models.Airport
import com.cysanor.weatherframework.bll.WeatherApi

internal class AirportWeatherRunnable(private val airportToUse: Airport, private val airportHolder: FlightDetailsV2Adapter.AirportViewHolder) : Runnable {
    /**
     * The airport's latitude and longitude must be non-null, or this throws before anything is
     * bound.
     */
    override fun run() {
        //Get weather for this airport and show it on the main thread
        val cc = WeatherApi.getCurrentConditionForLatLngSync(airportToUse.latitude!!.toDouble(), airportToUse.longitude!!.toDouble(), "Hoi")

        SyncHelper.run(object : Runnable{
            override fun run(){
                // With no conditions returned, the view gets code "unknown", temperature 0.0 and
                // night set.
                if(cc == null) {
                airportHolder.weatherViewHolder.bindWeather("unknown", 0.0, true)
        }
        else{
            airportHolder.weatherViewHolder.bindWeather(cc.weatherCode, cc.temperature, cc.isNight)
        }
        }
        })


    }
}
