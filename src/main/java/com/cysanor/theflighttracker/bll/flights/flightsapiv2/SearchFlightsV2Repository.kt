/*
 * Declares the Retrofit endpoints of the flight service. Each endpoint is a POST with a JSON
 * Content-Type header and takes a prebuilt RequestBody, so callers serialize the JSON themselves.
 * Search returns SearchResults, while the status, airport board and airline calls return
 * FlightBoard. Paths are relative and resolve against the base URL of whichever Retrofit instance
 * builds the implementation.
 */
package com.cysanor.theflighttracker.bll.flights.flightsapiv2

import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface SearchFlightsV2Repository {

    @POST("flight/search")
    @Headers("Content-Type: application/json")
    fun flightSearch(@Body searchModel: RequestBody): Call<SearchResults>

    @POST("flight/status")
    @Headers("Content-Type: application/json")
    fun flightStatus(@Body flightId: RequestBody): Call<FlightBoard>

    @POST("airport/departures")
    @Headers("Content-Type: application/json")
    fun airportDepartures(@Body airportId: RequestBody): Call<FlightBoard>

    @POST("airport/arrivals")
    @Headers("Content-Type: application/json")
    fun airportArrivals(@Body airportId: RequestBody): Call<FlightBoard>

    @POST("airline/currentFlights")
    @Headers("Content-Type: application/json")
    fun currentFlights(@Body airlineId: RequestBody): Call<FlightBoard>

    /**
     * The four pushNotification endpoints return Call<Void>, so only the response status is
     * available to callers, not any body.
     */
    @POST("pushNotification/subscribe")
    @Headers("Content-Type: application/json")
    fun subscribeToFlightNotifications(@Body subscribeObject: RequestBody): Call<Void>

    @POST("pushNotification/unsubscribe")
    @Headers("Content-Type: application/json")
    fun unsubscribeToFlightNotifications(@Body unsubscribeObject: RequestBody): Call<Void>

    @POST("pushNotification/list")
    @Headers("Content-Type: application/json")
    fun listFlightNotifications(@Body deviceId: RequestBody): Call<Void>

    @POST("pushNotification/unsubscribeAll")
    @Headers("Content-Type: application/json")
    fun unsubscribeToAllFlightNotifications(@Body deviceId: RequestBody): Call<Void>

}
