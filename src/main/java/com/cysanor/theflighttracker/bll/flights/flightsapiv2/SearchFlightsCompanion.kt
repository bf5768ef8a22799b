/*
 * Builds JSON request bodies for flight search, airport boards, airline flights and flight status,
 * and sends them through App.flightService. Search requests go through getFlightSearchQueryMap,
 * which turns a SearchV2Model into a nested query map; the other calls wrap a single id or an id
 * list in a flat map. Asynchronous variants enqueue the call and later post the outcome to a
 * MutableLiveData the caller passes in. Synchronous variants block the calling thread on
 * execute(). No method throws to its caller: failures become an empty list or null, depending on
 * the method.
 */
package com.cysanor.theflighttracker.bll.flights.flightsapiv2

import androidx.lifecycle.MutableLiveData
import com.cysanor.theflighttracker.App
import com.cysanor.theflighttracker.features.search.SearchFragment
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject
import org.threeten.bp.format.DateTimeFormatter
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object SearchFlightsCompanion {

    /**
     * A network failure and a missing body both post an empty list, so observers see the same
     * value for no matches and for a failed request.
     */
    fun getFlightSearchResults(value: SearchV2Model, flights: MutableLiveData<List<FlightGroup>>) {
        val flightModelMap = getFlightSearchQueryMap(value)
        val MEDIA_TYPE = MediaType.parse("application/json")
        val body = RequestBody.create(MEDIA_TYPE, JSONObject(flightModelMap).toString())
        App.flightService.flightSearch(body).enqueue(object : Callback<SearchResults> {
            override fun onFailure(call: Call<SearchResults>, t: Throwable) {
                flights.postValue(ArrayList())
            }

            override fun onResponse(call: Call<SearchResults>, response: Response<SearchResults>) {
                // Retrofit leaves body() null for a non-2xx status, so an error response also ends
                // up as an empty list.
                flights.postValue(response.body()?.flightList ?: ArrayList())
            }

        })
    }

    /**
     * Returns a map of the form {"query": {...}}, with all search fields nested under "query".
     */
    private fun getFlightSearchQueryMap(value: SearchV2Model): MutableMap<String, Any> {
        val map: MutableMap<String, Any> = LinkedHashMap()
        val query: MutableMap<String, Any> = LinkedHashMap()
        // The inner map is attached before it is filled. Later writes still appear under "query"
        // because both maps share the same object.
        map["query"] = query
        // Only the Route and Code states add fields. Any other state sends {"query": {}}.
        when (value.state) {
            SearchFragment.ToolbarState.Route -> {
                value.arrivalCityId?.let { query["arrivalCityId"] = it }
                // A city id takes precedence over an airport id. For example, arrivalCityId = null
                // and arrivalId = "X" produce arrivalAirportId "X", while a non-null city id
                // suppresses the airport id entirely.
                if (value.arrivalCityId == null) {
                    value.arrivalId?.let { query["arrivalAirportId"] = it }
                }
                value.departureCityId?.let { query["departureCityId"] = it }
                if (value.departureCityId == null) {
                    value.departureId?.let { query["departureAirportId"] = it }
                }

                // Exactly one daystamp is sent, chosen by departing. The date is formatted as a
                // four-digit year followed by a two-digit month and day, with no separators.
                if (value.departing) {
                    query["departureDaystamp"] = value.date.format(DateTimeFormatter.ofPattern("yyyyMMdd"))
                } else {
                    query["arrivalDaystamp"] = value.date.format(DateTimeFormatter.ofPattern("yyyyMMdd"))
                }
                // In Route state the airline comes from airlineCode and is sent even when it is
                // empty. Code state reads flightCodeAirlineCode instead.
                value.airlineCode?.let { query["airlineId"] = it }
                value.flightCodeNumber?.let { query["flightNumber"] = it }
            }
            SearchFragment.ToolbarState.Code -> {
                if (value.departing) {
                    query["departureDaystamp"] = value.date.format(DateTimeFormatter.ofPattern("yyyyMMdd"))
                } else {
                    query["arrivalDaystamp"] = value.date.format(DateTimeFormatter.ofPattern("yyyyMMdd"))
                }
                // A null or empty airline code is left out here rather than sent as an empty
                // string.
                if (!value.flightCodeAirlineCode.isNullOrEmpty()) {
                    query["airlineId"] = value.flightCodeAirlineCode!!
                }
                value.flightCodeNumber?.let { query["flightNumber"] = it }
            }
            else -> {
            }
        }
        return map
    }

    /**
     * Returns null both when the call throws and when there is no body, so callers get null rather
     * than an empty list on any failure.
     */
    fun getFlightSearchResultsSynchronous(value: SearchV2Model): List<FlightGroup>? {
        val flightModelMap = getFlightSearchQueryMap(value)
        val MEDIA_TYPE = MediaType.parse("application/json")
        val body = RequestBody.create(MEDIA_TYPE, JSONObject(flightModelMap).toString())
        return try {
            App.flightService.flightSearch(body).execute().body()?.flightList
        } catch (ex: Exception) {
            null
        }
    }

    /**
     * A departureOrArrival of 0 selects departures and 1 selects arrivals; any other value falls
     * back to departures. The body is {"airportId": airportId}.
     */
    fun getFlightResultsForAirport(airportId: String, departureOrArrival: Int, mutableLiveData: MutableLiveData<List<FlightV2>>) {
        val map = HashMap<String, Any>()
        map["airportId"] = airportId
        val body = RequestBody.create(MediaType.parse("application/json"), JSONObject(map).toString())
        val call = when (departureOrArrival) {
            0 -> App.flightService.airportDepartures(body)
            1 -> App.flightService.airportArrivals(body)
            else -> App.flightService.airportDepartures(body)
        }
        call.enqueue(object : Callback<FlightBoard> {
            override fun onFailure(call: Call<FlightBoard>, t: Throwable) {
                // Unlike the search call, failures here post null instead of an empty list.
                mutableLiveData.postValue(null)
            }

            override fun onResponse(call: Call<FlightBoard>, response: Response<FlightBoard>) {
                mutableLiveData.postValue(response.body()?.flightList)

            }

        })
    }

    /**
     * Follows the same flow as the airport board, but posts {"airlineId": airlineId} to
     * currentFlights; failure or a missing body posts null.
     */
    fun getFlightResultsForAirline(airlineId: String, mutableLiveData: MutableLiveData<List<FlightV2>>) {
        val map = HashMap<String, Any>()
        map["airlineId"] = airlineId
        val body = RequestBody.create(MediaType.parse("application/json"), JSONObject(map).toString())
        App.flightService.currentFlights(body).enqueue(object : Callback<FlightBoard> {
            override fun onFailure(call: Call<FlightBoard>, t: Throwable) {
                mutableLiveData.postValue(null)
            }

            override fun onResponse(call: Call<FlightBoard>, response: Response<FlightBoard>) {
                mutableLiveData.postValue(response.body()?.flightList)
            }

        })
    }

    /**
     * Both an exception and a missing body return an empty list, so the result is never null.
     */
    fun getFlightResultsForAirlineSynchronous(airlineId: String): List<FlightV2> {
        val map = HashMap<String, Any>()
        map["airlineId"] = airlineId
        val body = RequestBody.create(MediaType.parse("application/json"), JSONObject(map).toString())
        return try {
            App.flightService.currentFlights(body).execute().body()?.flightList ?: ArrayList()
        } catch (ex: Exception) {
            ArrayList()
        }
    }

    /**
     * Sends a one-element flightIds list, the same body shape used by
     * getUpdatedFlightsSynchronous. It returns the first flight of the reply, or null if the list
     * is empty or missing or the call throws.
     */
    fun getUpdatedFlightSynchronous(flightId: String): FlightV2? {
        val map = HashMap<String, Any>()
        map["flightIds"] = listOf(flightId)
        val body = RequestBody.create(MediaType.parse("application/json"), JSONObject(map).toString())
        val call = App.flightService.flightStatus(body)
        return try {
            val response = call.execute()
            val fv_response = response.body()
            fv_response?.flightList?.getOrNull(0)

        } catch (ex: java.lang.Exception) {
            null
        }
    }

    /**
     * Sends all ids in one request as {"flightIds": [...]}. The returned list holds whatever
     * flights the reply contains, or is empty on an exception or a missing body.
     */
    fun getUpdatedFlightsSynchronous(flightIds: List<String>): List<FlightV2> {
        val map = HashMap<String, Any>()
        map["flightIds"] = flightIds
        val body = RequestBody.create(MediaType.parse("application/json"), JSONObject(map).toString())
        val call = App.flightService.flightStatus(body)
        return try {
            val response = call.execute()
            val fv_response = response.body()
            fv_response?.flightList ?: ArrayList()

        } catch (ex: java.lang.Exception) {
            ArrayList()
        }
    }
}
