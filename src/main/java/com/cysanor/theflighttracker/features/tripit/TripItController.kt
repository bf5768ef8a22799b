/*
 * Connects the app to a TripIt account over OAuth 1.0a with the signpost library, then turns the
 * account's air trips into tracked flights. authorize fetches a request token and opens the
 * sign-in page in a browser. The callback URI comes back through onNewIntent, and getAccessToken
 * exchanges it for an access token whose token and secret are stored in default shared
 * preferences. list reads those stored values to call the TripIt API; the JSON is parsed into
 * Flight objects, each is searched again as a SearchV2Model, and the first flight of every result
 * group is tracked. The signpost consumer keeps the request token between authorize and
 * getAccessToken, so both calls must go through the same instance, which the companion's init
 * creates once.
 */
package com.cysanor.theflighttracker.features.tripit

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle

import androidx.lifecycle.Observer
import androidx.preference.PreferenceManager

import com.cysanor.framework.core.async.AsyncHelper
import com.cysanor.framework.core.async.CrAsyncRequest
import com.cysanor.framework.core.async.CrAsyncRequestTask
import com.cysanor.framework.core.general.support.CrCallBack
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightGroup
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightV2
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.SearchFlightsCompanion
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.SearchV2Model
import com.cysanor.theflighttracker.database.FlightTrackUtils
import com.cysanor.theflighttracker.features.search.SearchFragment
import com.cysanor.theflighttracker.features.tripit.tripit.api.Client
import com.cysanor.theflighttracker.features.tripit.tripit.api.Response
import com.cysanor.theflighttracker.features.tripit.tripit.api.Type
import com.cysanor.theflighttracker.features.tripit.tripit.auth.OAuthCredential
import com.cysanor.theflighttracker.shared.models.Flight

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import oauth.signpost.OAuthConsumer
import oauth.signpost.OAuthProvider
import oauth.signpost.basic.DefaultOAuthConsumer
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider
import oauth.signpost.exception.OAuthCommunicationException
import oauth.signpost.exception.OAuthExpectationFailedException
import oauth.signpost.exception.OAuthMessageSignerException
import oauth.signpost.exception.OAuthNotAuthorizedException
import oauth.signpost.signature.HmacSha1MessageSigner

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class TripItController private constructor() {

    /**
     * Values of the "pref_key_flights_to_import" preference; list maps them to the traveler
     * parameter "true", "false" and "all".
     */
    object ImportListValues {
        val YOUR_FLIGHTS = "1"
        val FRIENDS_FLIGHTS = "2"
        val ALL = "3"
    }

    /**
     * The key and secret both build the signpost consumer here and, together with the stored token
     * pair, the OAuthCredential in list.
     */
    private val consumerKey = "YOUR_TRIPIT_CONSUMER_KEY"
    private val consumerSecret = "YOUR_TRIPIT_CONSUMER_SECRET"
    // The service's hosts are settings (system properties) that a run may point elsewhere.
    private val apiUriPrefix = System.getProperty("tripit.api.url", "https://api.tripit.com")
    private val webUriPrefix = System.getProperty("tripit.web.url", "https://m.tripit.com")
    /**
     * Built once at construction, so changing the system properties later has no effect on an
     * existing instance.
     */
    private val requestTokenUrl = apiUriPrefix + "/oauth/request_token"
    private val accessTokenUrl = apiUriPrefix + "/oauth/access_token"
    private val authorizeUrl = webUriPrefix + "/oauth/authorize"
    /**
     * Passed as the OAuth callback in authorize; onNewIntent only reacts to URIs that begin with
     * this value followed by "?oauth_token=".
     */
    val callback = "flightplus://tokenti"
    val callback2 = "flightplus://tokenti2"
    /**
     * Prefixed onto "oauth_token" and "oauth_token_secret", giving the preference keys
     * "tripIt_oauth_token" and "tripIt_oauth_token_secret".
     */
    private val preferences_prefix = "tripIt_"

    /**
     * Stateful: after authorize it holds the request token, and after getAccessToken it holds the
     * access token that gets written to preferences.
     */
    private val consumer: OAuthConsumer = DefaultOAuthConsumer(this.consumerKey, this.consumerSecret)

    private val provider: OAuthProvider = CommonsHttpOAuthProvider(
        this.requestTokenUrl,
        this.accessTokenUrl,
        this.authorizeUrl
    )

    /**
     * Only the most recent task is kept, so cancelling affects just the last getAccessToken call.
     */
    private var getAccessTokenAsyncTask: AsyncTask<*, *, *>? = null
    fun cancelGetAccessTokenAsyncTask() {
        if (this.getAccessTokenAsyncTask != null) {
            // Passing true interrupts the thread if doInBackground is already running.
            getAccessTokenAsyncTask!!.cancel(true)
        }
    }

    private var authorizeAsyncTask: CrAsyncRequestTask? = null
    fun cancelAuthorizeAsyncTask() {
        if (this.authorizeAsyncTask != null) {
            authorizeAsyncTask?.forceCancel(true)
        }

    }

    /**
     * Sets HMAC-SHA1 signing on the consumer before any request or access token call can use it.
     */
    init {
        consumer.setMessageSigner(HmacSha1MessageSigner())
    }

    /**
     * Fetches the request token in the background; the job returns the authorization URL, or null
     * after any of the four signpost exceptions. The completion callback opens that URL in a
     * browser, so a null result leaves the user with no page and no error. The returned request
     * lets the caller observe or cancel the job.
     */
    fun authorize(context: Context): CrAsyncRequest {
        authorizeAsyncTask = object : CrAsyncRequestTask() {
            override fun mainBackgroundJob(): Any? {
                var authUrl: String? = null
                try {
                    authUrl = provider.retrieveRequestToken(consumer, callback)
                } catch (e: OAuthMessageSignerException) {
                    e.printStackTrace()
                } catch (e: OAuthNotAuthorizedException) {
                    e.printStackTrace()
                } catch (e: OAuthExpectationFailedException) {
                    e.printStackTrace()
                } catch (e: OAuthCommunicationException) {
                    e.printStackTrace()
                }

                return authUrl
            }
        }

        val request = CrAsyncRequest()

        authorizeAsyncTask!!.setAsyncRequest(request)
        request.setCompletionCallback(object : CrCallBack {

            override fun callback(result: Any?, userData: Int): Void? {
                if (result != null) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(result.toString()))
                    // Needed because the given context may not be an Activity, and starting an
                    // activity outside one requires a new task.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(intent)
                }
                return null
            }
        })


        authorizeAsyncTask!!.execute()

        return request
    }

    /**
     * Both values must be non-empty; clearAccessToken writes empty values, so a cleared account
     * counts as not connected.
     */
    fun hasAccessToken(context: Context): Boolean {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        val consumerToken = preferences.getString(this.preferences_prefix + "oauth_token", "")
        val consumerSecret = preferences.getString(this.preferences_prefix + "oauth_token_secret", "")
        return consumerToken != "" && consumerSecret != ""
    }

    fun getAccessToken(context: Context, token: String, listener: Observer<Any?>) {
        // Only the latest task is stored, so starting a second exchange replaces the handle used
        // by cancelGetAccessTokenAsyncTask.
        this.getAccessTokenAsyncTask = object : AsyncTask<Void, Int, Boolean>() {

            override
            fun onPreExecute() {
            }

            override
            fun doInBackground(vararg arg0: Void?): Boolean {

                try {
                    // The trim drops leading and trailing spaces and control characters. On
                    // success signpost replaces the consumer's request token with the access token
                    // and secret read on the next lines.
                    provider.retrieveAccessToken(consumer, token.trim { it <= ' ' })
                    val preferences = PreferenceManager.getDefaultSharedPreferences(context)

                    val editor = preferences.edit()
                    editor.putString(preferences_prefix + "oauth_token", consumer.token)
                    editor.putString(preferences_prefix + "oauth_token_secret", consumer.tokenSecret)

                    // commit writes synchronously, so the values are stored before the task
                    // reports success to the listener.
                    editor.commit()

                    return true

                } catch (e: OAuthMessageSignerException) {
                    e.printStackTrace()
                } catch (e: OAuthNotAuthorizedException) {
                    e.printStackTrace()
                } catch (e: OAuthExpectationFailedException) {
                    e.printStackTrace()
                } catch (e: OAuthCommunicationException) {
                    e.printStackTrace()
                }

                // Reached only after one of the four caught OAuth exceptions; any other exception
                // escapes doInBackground.
                return false
            }

            override
            fun onPostExecute(result: Boolean?) {
                // The listener is told only on success; on failure nothing is reported. The result
                // is never null because doInBackground always returns a Boolean.
                if (result!!) {
                    listener.onChanged(null)
                }
            }
        }.execute(null)
    }

    fun clearAccessToken(context: Context) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        val editor = preferences.edit()
        editor.putString(preferences_prefix + "oauth_token", "")
        editor.putString(preferences_prefix + "oauth_token_secret", "")

        editor.commit()
    }

    fun onNewIntent(context: Context ,uri: Uri?, listener: Observer<Any?>) {
        if (uri != null) {
            var uriString = uri.toString()

            if (uriString.contains(this.callback + "?oauth_token=")) {
                uriString = uriString.replace(this.callback + "?oauth_token=", "")

                this.getAccessToken(context, uriString, listener)
            }
        }
    }

    /**
     * Makes a blocking network call, so callers run it off the main thread, as the coroutine and
     * AsyncHelper paths below do. Any exception is printed and turned into null. Without stored
     * tokens it still sends a request using empty token values.
     */
    fun list(context: Context): Response? {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        val credential = OAuthCredential(
            this.consumerKey,
            this.consumerSecret,
            preferences.getString(this.preferences_prefix + "oauth_token", ""),
            preferences.getString(this.preferences_prefix + "oauth_token_secret", "")
        )
        val client = Client(credential, this.apiUriPrefix)
        val params = HashMap<String, String>()

        // The default "1" equals YOUR_FLIGHTS; a value matching none of the three cases sends no
        // traveler parameter.
        val doUseFlightsToImport = PreferenceManager.getDefaultSharedPreferences(context)
            .getString("pref_key_flights_to_import", "1")
        if (doUseFlightsToImport == TripItController.ImportListValues.YOUR_FLIGHTS) {
            params["traveler"] = "true"
        } else if (doUseFlightsToImport == TripItController.ImportListValues.FRIENDS_FLIGHTS) {
            params["traveler"] = "false"
        } else if (doUseFlightsToImport == TripItController.ImportListValues.ALL) {
            params["traveler"] = "all"
        }
        params["type"] = "air"
        params["format"] = "json"

        var response: Response?
        try {
            response = client.list(Type.OBJECT, params)
        } catch (e: Exception) {
            e.printStackTrace()
            response = null
        }

        return response
    }

    /**
     * Returns an empty list when there is no AirObject key. If a JSONException occurs partway, the
     * flights collected so far are still returned.
     */
    fun getAirObjectsFromTripItJson(json: JSONObject): ArrayList<Flight> {
        val flights = ArrayList<Flight>()

        try {

            if (!json.has(TripItController.TripItFlightColumnAirObject)) {
                return ArrayList()
            }

            val airObjectsString = json.getString(TripItController.TripItFlightColumnAirObject)
            val airObjectJSON: JSONObject?
            if (airObjectsString.length > 0) {

                // A single air object comes as an object, several come as an array
                airObjectJSON = json.optJSONObject(TripItController.TripItFlightColumnAirObject)
                // optJSONObject gives null when the value is not an object, which is taken to mean
                // an array, and the same string is parsed again as a JSONArray.
                if (airObjectJSON == null) {

                    val airObjectArrayJSON = JSONArray(
                        json.getString(TripItController.TripItFlightColumnAirObject)
                    )

                    for (i in 0 until airObjectArrayJSON.length()) {

                        val segmentsString = airObjectArrayJSON.getJSONObject(i).getString(
                            TripItController.TripItFlightColumnFlightSegment
                        )
                        // Array entries whose Segment value is empty are skipped. An entry with no
                        // Segment key throws, which ends the loop and keeps the flights already
                        // added.
                        if (segmentsString.length > 0) {
                            val oJson = airObjectArrayJSON.getJSONObject(i)
                            this.getSegmentToFlightJSON(oJson, flights)
                        }

                    }
                } else {
                    this.getSegmentToFlightJSON(airObjectJSON, flights)
                }
            }

        } catch (ex: JSONException) {
            ex.printStackTrace()
        }

        return flights
    }

    /**
     * Appends to the caller's list instead of returning one. Segment may be a single object or an
     * array, with one Flight built per segment.
     */
    fun getSegmentToFlightJSON(airObject: JSONObject, flightsArray: ArrayList<Flight>) {
        try {
            val segmentJSON = airObject.optJSONObject(TripItController.TripItFlightColumnFlightSegment)

            if (segmentJSON == null) {
                val array = airObject.getJSONArray(
                    TripItController.TripItFlightColumnFlightSegment
                )
                for (i in 0 until array.length()) {
                    val mainFlight = Flight()
                    val json = array.getJSONObject(i)
                    val successfullyInit = mainFlight.initWithTripItDictionary(json)

                    // Each flight is its own single leg. This happens before the success check,
                    // but only flights whose init succeeded are added to the list.
                    mainFlight.legs.add(mainFlight)

                    if (successfullyInit) {
                        flightsArray.add(mainFlight)
                    }
                }
            } else {
                val mainFlight = Flight()
                val successfullyInit = mainFlight.initWithTripItDictionary(segmentJSON)

                mainFlight.legs.add(mainFlight)

                if (successfullyInit) {
                    flightsArray.add(mainFlight)
                }
            }

        } catch (ex: JSONException) {
            ex.printStackTrace()
        }
    }

    /**
     * Runs on the default coroutine dispatcher, so the observer is called on a background thread,
     * not the main thread. It is always called, with an empty list when the request or parsing
     * fails.
     */
    fun getLoadTripItAsyncRequestTask(context: Context, observer: Observer<List<FlightV2>>) =
        GlobalScope.launch {
            val tripItFlightsResponse = list(context)
            var tripItFlights = listOf<Flight>()
            val finalFoundFlights = arrayListOf<FlightV2>()

            if (tripItFlightsResponse != null) {
                try {
                    tripItFlights =
                        this@TripItController.parseTripItResponse(tripItFlightsResponse)
                } catch (ignored: JSONException) {
                    ignored.printStackTrace()
                }
            }

            for (tripItFlight in tripItFlights) {
                // Uses only the first code share. It needs a departure or arrival date, since the
                // !! throws when both are null. A non-numeric flight number makes toInt throw.
                // departing is true only when a departure date exists, because the arrival date is
                // used as the fallback.
                val flightSearch = SearchV2Model(
                    departureId = tripItFlight.departureInfo.airportId,
                    arrivalId = tripItFlight.arrivalInfo.airportId,
                    airlineCode = tripItFlight.codeShares.getOrNull(0)?.airlineId,
                    flightCodeAirlineCode = tripItFlight.codeShares.getOrNull(0)?.airlineId,
                    flightCodeNumber = tripItFlight.codeShares.getOrNull(0)?.flightNumber?.toInt(),
                    date = (tripItFlight.departureInfo.date?.toLocalDate()
                        ?: tripItFlight.arrivalInfo.date?.toLocalDate())!!,
                    departing = tripItFlight.departureInfo.date != null,
                    state = when {
                        // Example: a segment with start airport code set and end airport code
                        // missing gives Code, so the search goes by flight code; with both codes
                        // set it gives Route.
                        tripItFlight.departureInfo.airportId == null ||
                                tripItFlight.arrivalInfo.airportId == null -> SearchFragment.ToolbarState.Code
                        else -> SearchFragment.ToolbarState.Route
                    }
                )

                val flightGroups: List<FlightGroup>? = SearchFlightsCompanion
                    .getFlightSearchResultsSynchronous(flightSearch)

                if (flightGroups != null) {
                    // Keeps only the first flight of each group, which assumes every group has at
                    // least one flight.
                    finalFoundFlights.addAll(flightGroups.map { group -> group.flights[0] })
                }
            }
            observer.onChanged(finalFoundFlights)
        }

    /**
     * The JSONObject constructor throws when the response content is not a JSON object, and
     * callers catch that.
     */
    @Throws(JSONException::class)
    fun parseTripItResponse(response: Response): List<Flight> =
        getAirObjectsFromTripItJson(JSONObject(response.content))

    /**
     * Tags the tracked flights with origin "TripIt", which sets them apart from the "TripIt
     * AutoImport" origin used by autoImportTripItFlights.
     */
    fun importTripItFlights(tripItFlights: ArrayList<FlightV2>): Job = GlobalScope.launch {
        val userData = Bundle().apply {
            putString("origin", "TripIt")
        }

        FlightTrackUtils.trackFlights(tripItFlights, userData)
    }

    /**
     * Does nothing unless a token pair is stored and the auto-import preference, off by default,
     * is enabled. It then runs the same fetch, parse and search pipeline as
     * getLoadTripItAsyncRequestTask, but tracks the results directly instead of handing them to an
     * observer.
     */
    fun autoImportTripItFlights(context: Context) {
        if (!this.hasAccessToken(context) ||
            !PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("pref_key_auto_import_flights", false)
        ) {
            return
        }

        AsyncHelper.run(Runnable {
            val tripItFlightsResponse = this@TripItController.list(context)
            var tripItFlights = listOf<Flight>()
            val finalFoundFlights = arrayListOf<FlightV2>()

            if (tripItFlightsResponse != null) {
                try {
                    tripItFlights =
                        this.getAirObjectsFromTripItJson(JSONObject(tripItFlightsResponse.content))
                } catch (ignored: JSONException) {
                    ignored.printStackTrace()
                }
            }

            for (tripItFlight in tripItFlights) {
                val flightSearch = SearchV2Model(
                    departureId = tripItFlight.departureInfo.airportId,
                    arrivalId = tripItFlight.arrivalInfo.airportId,
                    airlineCode = tripItFlight.codeShares.getOrNull(0)?.airlineId,
                    flightCodeAirlineCode = tripItFlight.codeShares.getOrNull(0)?.airlineId,
                    flightCodeNumber = tripItFlight.codeShares.getOrNull(0)?.flightNumber?.toInt(),
                    date = (tripItFlight.departureInfo.date?.toLocalDate()
                        ?: tripItFlight.arrivalInfo.date?.toLocalDate())!!,
                    departing = tripItFlight.departureInfo.date != null,
                    state = when {
                        tripItFlight.departureInfo.airportId == null ||
                                tripItFlight.arrivalInfo.airportId == null -> SearchFragment.ToolbarState.Code
                        else -> SearchFragment.ToolbarState.Route
                    }
                )

                val flightGroups: List<FlightGroup>? = SearchFlightsCompanion
                    .getFlightSearchResultsSynchronous(flightSearch)

                if (flightGroups != null) {
                    finalFoundFlights.addAll(flightGroups.map { group -> group.flights[0] })
                }
            }

            val userData = Bundle().apply {
                this.putString("origin", "TripIt AutoImport")
            }

            FlightTrackUtils.trackFlights(finalFoundFlights, userData)
        })
    }

    companion object {
        /**
         * Stays null until init is called; the setter is private, so only init assigns it.
         */
        var instance: TripItController? = null

            private set

        fun init(context: Context) {
            // Later calls keep the existing instance, so the consumer's OAuth state survives; the
            // context argument is unused.
            if (instance == null) {
                instance = TripItController()
            }
        }

        /**
         * JSON keys from the TripIt API response; this class reads only AirObject and Segment.
         */
        val TripItFlightColumnAirObject = "AirObject"
        val TripItFlightColumnTripId = "trip_id"

        val TripItFlightColumnFlightSegment = "Segment"
        val TripItFlightColumnSegmentId = "id"
        val TripItFlightColumnDepartureAirportId = "start_airport_code"
        val TripItFlightColumnArrivalAirportId = "end_airport_code"
        val TripItFlightColumnFlightNumber = "marketing_flight_number"
        val TripItFlightColumnAirlineId = "marketing_airline_code"
        val TripItFlightColumnOperatingFlightNumber = "operating_flight_number"
        val TripItFlightColumnOperatingAirlineId = "operating_airline_code"

        val TripItFlightColumnDepartureDateTime = "StartDateTime"
        val TripItFlightColumnArrivalDateTime = "EndDateTime"
        val TripItFlightColumnTimeZoneOffset = "timezone"
        val TripItFlightColumnTime = "time"
        val TripItFlightColumnDate = "date"

        val TripItFlightColumnAircraftId = "aircraft"

        val TripItTripColumnTrip = "Trip"
        val TripItTripColumnTripId = "id"
        val TripItTripColumnTripTitle = "display_name"
    }
}
