/*
 * Models one flight built from server JSON or TripIt data, with departure and arrival location
 * info, codeshares, server status and, for multi-leg journeys, a list of child Flight objects. The
 * JSON constructor reads the record's fields. Non-stop and flight-board records bind their own
 * data and add themselves to legs, while any other record builds one child Flight per entry in
 * "LEGS" and copies the first leg's details onto the parent. Airport and airline names come from
 * StaticFlightInfoDatabase and the tracking flag from MyFlightsDatabase, so both must be usable
 * while a Flight is being constructed. The companion object writes flights back to JSON, converts
 * flight IDs between two formats, computes flight progress, and builds the colored time texts
 * shown in the UI.
 */
package com.cysanor.theflighttracker.shared.models

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import com.crashlytics.android.Crashlytics
import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.bll.flights.SearchFlightsRepository
import com.cysanor.theflighttracker.bll.flights.SearchFlightsRepository.FlightEntryType
import com.cysanor.theflighttracker.bll.flights.SearchFlightsRepository.FlightStatus
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightTimeInfoV2
import com.cysanor.theflighttracker.database.MyFlightsDatabase
import com.cysanor.theflighttracker.database.StaticFlightInfoDatabase
import com.cysanor.theflighttracker.database.models.FlightNote
import com.cysanor.theflighttracker.features.tripit.TripItController
import com.cysanor.theflighttracker.shared.view.VerticalMarqueeTextItem
import com.cysanor.theflighttracker.util.DateUtils
import com.cysanor.theflighttracker.util.StringUtils
import java.io.IOException
import java.io.ObjectInputStream
import java.io.Serializable
import java.util.EnumSet
import java.util.Locale
import java.util.Objects
import java.util.TimeZone
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.LocalTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZoneOffset
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter

/**
 * Java-serializable model; readObject below only runs default deserialization, so every
 * non-transient property, including legs, is part of the serialized form.
 */
class Flight : Serializable {

    // region Properties

    @Deprecated("No longer used.")
    var tripTitle: String? = null
    @Deprecated("No longer used, use note: FlightNote instead.")
    var tripNote: String? = null
    var note: FlightNote? = null
    /**
     * Set to true only by initWithTripItDictionary; the JSON constructors leave it false.
     */
    var isTripItFlight: Boolean = false
    var isHistory: Boolean = false

    /**
     * Identity is flightId alone, so two objects parsed from different responses for the same ID
     * are equal even when their status or times differ. Reading flightId on an object where it was
     * never assigned throws UninitializedPropertyAccessException.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val flight = other as Flight
        return flightId == flight.flightId
    }

    /**
     * Hashes only flightId, matching equals, so Flights can serve as HashSet members or HashMap
     * keys by ID.
     */
    override fun hashCode(): Int {
        return Objects.hash(flightId)
    }

    var isValidFlight = true
    /**
     * A non-stop or flight-board flight holds itself as its single element. A multi-leg flight
     * holds one child per parsable "LEGS" entry, in array order. Because of this self-reference,
     * code that walks legs recursively revisits the same object on single-segment flights.
     */
    var legs = ArrayList<Flight>()

    /**
     * Both start as empty objects, so they are never null even on the no-arg constructor; the JSON
     * constructor replaces them before binding.
     */
    var departureInfo: FlightLocationInfo = FlightLocationInfo()
    var arrivalInfo: FlightLocationInfo = FlightLocationInfo()
    /**
     * When parsed from a JSON array, the first entry is this flight's own airline and number (see
     * getCodeShare). Flight-board records may replace the whole list with their "FC" codes.
     */
    var codeShares = ArrayList<FlightCode>()

    var showOnMap = false
    /**
     * lateinit: it is assigned in the JSON constructor but not in the TripIt path, so callers of
     * initWithTripItDictionary must set it before equals, hashCode or toJson use it.
     */
    lateinit var flightId: String
    var isFlightBoardFlight = false
    var isNonStopFlight = false

    /**
     * Parsed from "S" on the JSON path and set to Unknown for TripIt flights; mostRecentStatus and
     * getProgress branch on it.
     */
    lateinit var flightStatusOnServer: FlightStatus
    /**
     * Assigned only in the single-segment branch and in initWithTripItDictionary, so a multi-leg
     * parent built from JSON throws if this is read.
     */
    lateinit var lastUpdated: Instant

    /**
     * Must be assigned before bindLocationObject runs, because that method chooses which times to
     * read by entryType. Multi-leg parents get HasLegs.
     */
    lateinit var entryType: FlightEntryType

    /**
     * For multi-leg parents, flightNumber and airlineId are copied only from the leg at index 0 in
     * initializeWithMultipleLegs.
     */
    lateinit var flightNumber: String
    lateinit var airlineId: String
    /**
     * Null unless the record carries a non-empty "DIVAID"; only the airport id, name and time zone
     * offset are filled.
     */
    var diverted: FlightLocationInfo? = null
    @Deprecated("")
    var airlineName: String? = null
    /**
     * Airline code from the static database, or "??" when the airline id is not found there.
     */
    var airlineDisplayCode: String? = null
    var baggageClaim: String? = null

    var scheduledAircraftId: String? = null
    var actualAircraftId: String? = null

    // only for flightboard flights
    @Deprecated("Not used in the app, will be removed later")
    var flightCodesFilter: String? = null

    /**
     * bindLocationObject only checks for Departure; every other value, Diverted included, reads
     * the arrival key map.
     */
    enum class BindType {
        Departure,
        Arrival,
        Diverted
    }

    // endregion


    // region Initializers

    constructor()

    /**
     * Regular, non-flight-board parse whose tracking state is looked up in the database.
     */
    constructor(data: JSONObject) : this(data, false)

    /**
     * Keeps database lookup for the tracking state (overrideTrackStatus = false).
     */
    constructor(
            data: JSONObject,
            flightBoardFlight: Boolean
    ) : this(data, flightBoardFlight, false)

    /**
     * Parses one server flight record. flightBoardFlight forces the flight-board path even when
     * the JSON lacks "FB" = 1. overrideTrackStatus marks the flight as tracked without touching
     * MyFlightsDatabase. Unknown airports cause a NullPointerException through the !! lookups, and
     * callers such as extractFlightsFromJSON and initializeWithMultipleLegs catch it and drop the
     * record.
     */
    constructor(
            data: JSONObject,
            flightBoardFlight: Boolean,
            overrideTrackStatus: Boolean
    ) {
        // Every JSON-parsed flight starts out visible on the map.
        showOnMap = true
        // optString yields an empty string when "ID" is missing, so flightId is always assigned
        // here.
        flightId = data.optString("ID")
        // only set to true if the json explicitly gives us a 1, or if we forced the flightboard bit on
        this.isFlightBoardFlight =
                data.optInt("FB", 0) == 1 ||
                        flightBoardFlight
        // optInt defaults to 0, so a missing "D" counts as not non-stop.
        this.isNonStopFlight = data.optInt("D") == 1

        // flight status
        flightStatusOnServer =
                FlightStatus.getFlightStatus(
                        data.optString("S")
                )

        // The tracking database is only opened when the tracked state is not forced. The later
        // myFlightsDB!! uses are reached only when overrideTrackStatus is false, so the null value
        // is never dereferenced.
        val staticFlightInfoDB = StaticFlightInfoDatabase.getDatabase()
        val myFlightsDB = if (!overrideTrackStatus) MyFlightsDatabase.getDatabase() else null

        // Fresh objects, so nothing left over from a property initializer is shared with a
        // previous bind.
        departureInfo = FlightLocationInfo()
        arrivalInfo = FlightLocationInfo()

        // Single-segment records are bound directly from this JSON. Any other record is treated as
        // a container of legs.
        if (isNonStopFlight || this.isFlightBoardFlight) {
            // Records parse time, not a server timestamp.
            lastUpdated = Instant.now()

            entryType =
                    FlightEntryType.getFlightEntryType(
                            data.optString("ET")
                    )

            // flight number
            flightNumber =
                    data.optInt("FNR").toString()

            // entryType was assigned just above, which this call needs. Binding arrival second
            // means arrival's baggage claim overwrites departure's inside bindLocationObject.
            bindLocationObject(
                    departureInfo,
                    data,
                    BindType.Departure,
                    this.isFlightBoardFlight
            )
            bindLocationObject(arrivalInfo, data, BindType.Arrival, this.isFlightBoardFlight)

            // airline
            airlineId = data.optString("AIRID")

            // Diverted-to airport id; empty when the flight was not diverted.
            val divertedInfo = data.optString("DIVAID")

            if (!StringUtils.isNull(divertedInfo)) {
                diverted = FlightLocationInfo()
                // The airport name lookup uses !!, so an id missing from the static database
                // throws NullPointerException out of the constructor.
                diverted!!.airportId = divertedInfo
                diverted!!.airportname = staticFlightInfoDB.airportDao()
                        .loadAirportWithId(divertedInfo)!!.name
                try {
                    // The offset is stored in hours. A non-numeric value is printed and skipped,
                    // leaving the default offset in place.
                    diverted!!.timeZoneOffset =
                            data.optString(
                                    "DIVATZO",
                                    "0"
                            ).toFloat()
                } catch (exc: NumberFormatException) {
                    exc.printStackTrace()
                }

            }

            // An airline id missing from the database still yields display values: "Unknown" as
            // the name and "??" as the code.
            if (!StringUtils.isNull(airlineId)) {
                val airline = staticFlightInfoDB.airlineDao().loadAirlineWithId(airlineId)

                airlineName = if (airline != null) airline.name else "Unknown"
                airlineDisplayCode = if (airline != null) airline.code else "??"
            }

            // Baggage claim is only meaningful for tracked or flight-board records.
            // bindLocationObject may overwrite it again from the location-specific keys.
            if (entryType == FlightEntryType.Tracked || this.isFlightBoardFlight) {
                baggageClaim =
                        data.optString("BCLAIM")
            }

            // codeshare
            val csArr = data.optJSONArray("CS")
            // The same "CS" key is read two ways, because it may arrive as a real JSON array or as
            // bracketed text. optJSONArray returns null for text, so the array branch wins when
            // both reads succeed.
            val csString = data.optString("CS")

            if (csArr != null) {
                // The array form yields this flight's own code first, followed by each partner
                // code.
                codeShares = getCodeShare(airlineId, flightNumber, csArr)
            } else if (!StringUtils.isNull(csString) && !csString.equals("[]", true)) {
                codeShares = getCodeShare(csString)
            }

            // aircraft
            scheduledAircraftId =
                    data.optString("SACID")
            actualAircraftId =
                    data.optString("AACID")

            // Flight-board records carry extra codes and encode airline and number in the ID, and
            // these override values read above.
            if (this.isFlightBoardFlight) {
                val codeShareArr =
                        data.optJSONArray("FC")

                // Each "FC" entry is "airline number" separated by a space, e.g. "LH 400" becomes
                // FlightCode("LH", "400"). This replaces whatever "CS" produced.
                if (codeShareArr != null) {
                    codeShares = ArrayList()
                    for (i in 0 until codeShareArr.length()) {
                        try {
                            val codeStr = codeShareArr.getString(i)
                            val split = codeStr.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                            codeShares.add(FlightCode(split[0], split[1]))
                        } catch (e: JSONException) {
                        }
                    }
                }

                flightCodesFilter =
                        data.optString("FCF")

                // the flight id holds the airline id and flight number, separated by underscores
                if (!TextUtils.isEmpty(flightId)) {
                    // The ID is split on underscores, e.g. "LH_400_..." gives airlineId "LH" and
                    // flightNumber "400". These replace the AIRID and FNR values, and the airline
                    // display fields are looked up again, falling back to "Unknown Airline" on
                    // this path.
                    val segs = flightId.split("_".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    if (segs.isNotEmpty()) {
                        airlineId = segs[0]
                        flightNumber = segs[1]

                        if (!StringUtils.isNull(airlineId)) {
                            val airline =
                                    staticFlightInfoDB.airlineDao().loadAirlineWithId(airlineId)
                            airlineName = airline?.name ?: "Unknown Airline"
                            airlineDisplayCode = airline?.code ?: "??"
                        }
                    }
                }
            }

            // Fills names for every code share, including the operating entry. Unknown ids get
            // "Unknown" and "??".
            for (c in codeShares) {
                val airline = staticFlightInfoDB.airlineDao().loadAirlineWithId(c.airlineId)
                c.airlineName = if (airline != null) airline.name else "Unknown"
                c.airlineDisplayCode = if (airline != null) airline.code else "??"
            }

            // A single-segment flight is its own only leg, so code that iterates legs treats both
            // cases the same way.
            legs.add(this)
        } else {
            // Builds children from "LEGS". Each child runs this constructor itself, including its
            // own tracking lookup.
            initializeWithMultipleLegs(data)
        }

        // figure out if we are tracking this flight
        if (legs.size > 1 || overrideTrackStatus) {

            // A forced tracking state skips the database entirely.
            if (overrideTrackStatus) {
                isBeingTracked = true
            } else {
                // A multi-leg flight counts as tracked only if every leg id is stored. For
                // example, with 3 legs and 2 found, hasFlights returns 2, which is not 3, so the
                // flight is not tracked.
                val flightIds = ArrayList<String>()
                for (i in legs.indices) {
                    flightIds.add(legs[i].flightId)
                }

                isBeingTracked =
                        myFlightsDB!!.flightDao.hasFlights(flightIds) == flightIds.size
            }
        } else {
            // Single-segment (or leg-less) flight: tracked when at least one stored row matches
            // its id.
            isBeingTracked = myFlightsDB!!.flightDao.hasFlight(flightId) > 0
        }
    }

    /**
     * Status of the whole flight: with several legs, Landed if the last leg has landed,
     * Active if a leg after the first one is active, otherwise the server status.
     */
    val mostRecentStatus: FlightStatus
        get() {
            // With no legs, for example when no "LEGS" entry parsed, the parent's own server
            // status is used.
            if (legs.size == 0)
                return flightStatusOnServer
            if (legs.size == 1)
                // For single-segment flights this element is the object itself, so this equals
                // flightStatusOnServer.
                return legs[0].flightStatusOnServer

            // Scans from the last leg down to index 1, so the first leg's status is never
            // consulted. For example, legs [Landed, Active, Scheduled] skip index 2, which is
            // neither landed-last nor active, and return Active at index 1.
            for (i in legs.size - 1 downTo 1) {
                if (i == legs.size - 1 && legs[i].flightStatusOnServer == FlightStatus.Landed)
                    return FlightStatus.Landed
                if (legs[i].flightStatusOnServer == FlightStatus.Active)
                    return FlightStatus.Active
            }

            return flightStatusOnServer
        }

    /**
     * Fills legs from the "LEGS" array. Entries that are not JSON objects, or whose Flight
     * construction throws NullPointerException, are silently skipped. Only the departure date and
     * airline and number fields are copied to the parent; the parent's airports and arrival info
     * stay at their defaults.
     */
    private fun initializeWithMultipleLegs(flightData: JSONObject) {
        entryType = FlightEntryType.HasLegs

        // A missing or non-array "LEGS" leaves legs empty, and mostRecentStatus then falls back to
        // the parent's status.
        val legsArray = flightData.optJSONArray("LEGS")
        if (legsArray != null) {

            for (i in 0 until legsArray.length()) {

                try {
                    val leg = legsArray.getJSONObject(i)

                    try {
                        // Built with the single-argument constructor, so each leg is parsed as a
                        // non-flight-board flight with a database tracking lookup. A leg whose own
                        // "D" and "FB" are not 1 is parsed recursively as another multi-leg
                        // flight.
                        val legFlight = Flight(leg)
                        legs.add(legFlight)

                        // parents of legs should use the departure date/airline/etc of the first leg
                        if (i == 0) {
                            departureInfo.date = legFlight.departureInfo.date
                            airlineName = legFlight.airlineName
                            airlineId = legFlight.airlineId
                            flightCodesFilter = legFlight.flightCodesFilter
                            flightNumber = legFlight.flightNumber
                        }
                    } catch (ignored: NullPointerException) {
                    }
                } catch (ignored: JSONException) {
                }
            }
        }
    }

    /**
     * Reads one side's airport, times, gate and terminal from data using logical keys mapped to
     * JSON names per side, so one method serves both departure and arrival. It depends on
     * this.entryType already being set, and it also overwrites the flight-wide baggageClaim.
     */
    fun bindLocationObject(
            info: FlightLocationInfo,
            data: JSONObject,
            bindType: BindType,
            flightBoardFlight: Boolean
    ) {

        val flightMaps: HashMap<String, String> =
                if (bindType == BindType.Departure)
                    // Shared maps from logical field names to the JSON keys for each side.
                    SearchFlightsRepository.departureMap
                else
                    SearchFlightsRepository.arrivalMap

        info.airportId =
                data.optString(flightMaps["FlightAirportId"])

        val staticFlightInfoDB = StaticFlightInfoDatabase.getDatabase()

        // The airport must exist in the static database; the !! throws NullPointerException
        // otherwise. The same lookup runs again below for the city.
        if (!StringUtils.isNull(info.airportId))
            info.airportname = staticFlightInfoDB.airportDao()
                    .loadAirportWithId(info.airportId!!)!!
                    .name

        if (!StringUtils.isNull(info.airportId)) {
            info.city = staticFlightInfoDB.airportDao()
                    .loadAirportWithId(info.airportId!!)!!
                    .city
        }

        // Scheduled dates exist only for Scheduled and Tracked entries or flight-board records.
        // Other types leave date null.
        val scheduledFlightTypes = EnumSet.of(FlightEntryType.Scheduled, FlightEntryType.Tracked)

        if (scheduledFlightTypes.contains(entryType) || flightBoardFlight) {
            // Epoch seconds are shown at the record's offset in hours converted to seconds. For
            // example, an offset of 2.0 gives 7200 s (+02:00), and 5.5 gives 19800 s (+05:30). The
            // instant itself does not change, only the zone it is shown in.
            info.date = ZonedDateTime.ofInstant(
                    Instant.ofEpochSecond(
                            data.optLong(
                                    flightMaps["FlightScheduledDate"]
                            )
                    ),
                    ZoneId.ofOffset(
                            "UTC",
                            ZoneOffset.ofTotalSeconds(
                                    (data.optDouble(flightMaps["FlightTimeZoneOffset"]) * 3600).toInt()
                            )
                    )
            )
        }

        // Live data such as actual time, delay, gate and terminal is read only for tracked or
        // flight-board records.
        if (entryType == FlightEntryType.Tracked || flightBoardFlight) {

            info.actualDate =
                    ZonedDateTime.ofInstant(
                            Instant.ofEpochSecond(
                                    data.optLong(
                                            flightMaps["FlightActualDate"]
                                    )
                            ),
                            ZoneId.ofOffset(
                                    "UTC",
                                    ZoneOffset.ofTotalSeconds(
                                            (data.optDouble(
                                                    flightMaps["FlightTimeZoneOffset"]
                                            ) * 3600).toInt()
                                    )
                            )
                    )

            // The delay is kept as a ZonedDateTime built from epoch seconds at the same offset,
            // like the two dates above.
            info.delay =
                    ZonedDateTime.ofInstant(
                            Instant.ofEpochSecond(
                                    data.optLong(
                                            flightMaps["FlightDelay"]
                                    )
                            ),
                            ZoneId.ofOffset(
                                    "UTC",
                                    ZoneOffset.ofTotalSeconds(
                                            (data.optDouble(
                                                    flightMaps["FlightTimeZoneOffset"]
                                            ) * 3600).toInt()
                                    )
                            )
                    )

            info.gate = data.optString(flightMaps["FlightGate"])
            info.terminal =
                    data.optString(flightMaps["FlightTerminal"])

            // Values that StringUtils.isNull treats as absent become real nulls, so later code can
            // test gate and terminal with a plain null check.
            if (StringUtils.isNull(info.gate))
                info.gate = null
            if (StringUtils.isNull(info.terminal))
                info.terminal = null

            // Written on both the departure and the arrival bind, so the arrival side's value is
            // the one that remains.
            baggageClaim = data.optString(flightMaps["BCLAIM"])
        }
        // no actual (estimate) time so we set it to whatever the scheduled time is
        if (info.actualDate == null)
            // For entry types without an estimate, actualDate equals date, which makes the
            // timeTexts functions show only the scheduled time in white. If date was never set,
            // both stay null.
            info.actualDate = info.date

        // get timezone
        try {
            // Offset in hours as a float, defaulting to "0" when missing. A parse failure is
            // logged to Crashlytics and the previous value is kept.
            info.timeZoneOffset = data.optString(
                    flightMaps["FlightTimeZoneOffset"], "0"
            ).toFloat()
        } catch (exc: NumberFormatException) {
            Crashlytics.logException(exc)
        }

    }

    /**
     * Fills this object as a scheduled flight from a TripIt Flight JSONObject
     *
     * @param data The TripIt Flight data
     */
    fun initWithTripItDictionary(data: JSONObject): Boolean {
        // Starts with empty legs. Unlike the JSON path, a TripIt flight does not add itself to
        // legs, and flightId is not assigned here.
        legs = ArrayList()
        showOnMap = true
        isNonStopFlight = true
        isTripItFlight = true

        // TripIt gives no live status, so status is Unknown and the entry type marks the source.
        flightStatusOnServer = FlightStatus.Unknown
        entryType = FlightEntryType.TripIt
        lastUpdated = Instant.now()

        // The result is true only when the parse produced numbers, both airports, an airline and
        // at least one date. Fields filled before a failed step are kept even when this returns
        // false.
        return initializeWithTripItFlight(data)
    }

    /**
     * Works through a chain in which each step must succeed before the next: departure airport by
     * IATA, then arrival airport by IATA, then airline by IATA or ICAO, then dates. A missing or
     * unknown value at any level ends the chain with false, and the dates are left unset.
     */
    private fun initializeWithTripItFlight(flightData: JSONObject): Boolean {
        var didParseFlight = false
        flightNumber =
                flightData.optInt(TripItController.TripItFlightColumnFlightNumber).toString()

        departureInfo.airportId =
                flightData.optString(
                        TripItController.TripItFlightColumnDepartureAirportId
                )

        arrivalInfo.airportId =
                flightData.optString(TripItController.TripItFlightColumnArrivalAirportId)

        airlineId =
                flightData.optString(TripItController.TripItFlightColumnAirlineId)

        val staticFlightInfoDB = StaticFlightInfoDatabase.getDatabase()

        if (!StringUtils.isNull(departureInfo.airportId)) {
            val dAirport =
                    staticFlightInfoDB.airportDao().loadAirportWithIata(departureInfo.airportId!!)

            if (dAirport != null) {
                departureInfo.airportname = dAirport.name
                departureInfo.city = dAirport.city

                if (!StringUtils.isNull(arrivalInfo.airportId)) {
                    val aAirport = staticFlightInfoDB.airportDao()
                            .loadAirportWithIata(arrivalInfo.airportId!!)

                    if (aAirport != null) {
                        arrivalInfo.airportname = aAirport.name
                        arrivalInfo.city = aAirport.city

                        if (!StringUtils.isNull(airlineId)) {
                            val airline = staticFlightInfoDB.airlineDao()
                                    .loadAirlineWithIataOrIcao(airlineId)

                            if (airline != null) {
                                // airlineName takes the fifth component of the airline record
                                // returned by loadAirlineWithIataOrIcao.
                                airlineName = airline.component5()

                                try {
                                    // The single TripIt offset column is used for both arrival and
                                    // departure offsets.
                                    arrivalInfo.timeZoneOffset = flightData.optString(
                                            TripItController.TripItFlightColumnTimeZoneOffset,
                                            "0"
                                    ).toFloat()
                                } catch (exc: NumberFormatException) { /* PASS */
                                }

                                val departDateObj =
                                        flightData.optJSONObject(
                                                TripItController.TripItFlightColumnDepartureDateTime)
                                val arrivalDateObj =
                                        flightData.optJSONObject(
                                                TripItController.TripItFlightColumnArrivalDateTime)

                                // A flight with neither a departure nor an arrival date object
                                // cannot be placed in time, so it is rejected.
                                if (departDateObj == null && arrivalDateObj == null) {
                                    didParseFlight = false
                                } else {
                                    val aDateStr =
                                            if (arrivalDateObj != null) arrivalDateObj.optString(
                                                    TripItController.TripItFlightColumnDate
                                            ) else null
                                    val dDateStr =
                                            if (departDateObj != null) departDateObj.optString(
                                                    TripItController.TripItFlightColumnDate
                                            ) else null

                                    // if departure time is empty, use 08:00AM as filler data
                                    val aTimeStr =
                                            if (arrivalDateObj != null) arrivalDateObj.optString(
                                                    TripItController.TripItFlightColumnTime
                                            ) else null
                                    val dTimeStr =
                                            if (departDateObj != null) departDateObj.optString(
                                                    TripItController.TripItFlightColumnTime
                                            ) else null

                                    // Date and time are joined with a space and parsed as
                                    // "yyyy-M-dd HH:mm:ss": the month may be one or two digits,
                                    // the day must be two, and the time needs seconds, e.g.
                                    // "14:30:00". A missing time becomes "08:00:00". The result is
                                    // placed at the offset converted from hours to seconds.
                                    if (arrivalDateObj != null && !TextUtils.isEmpty(aDateStr)) {
                                        val cleanedArrivalTime =
                                                aDateStr + if (!aTimeStr.isNullOrEmpty()) " $aTimeStr" else " 08:00:00"

                                        arrivalInfo.date =
                                                LocalDateTime.parse(
                                                        cleanedArrivalTime,
                                                        DateTimeFormatter.ofPattern(
                                                                "yyyy-M-dd HH:mm:ss",
                                                                Locale.US)
                                                ).atZone(
                                                        ZoneId.ofOffset(
                                                                "UTC",
                                                                ZoneOffset.ofTotalSeconds((arrivalInfo.timeZoneOffset * 3600).toInt())
                                                        )
                                                )

                                        // TripIt has no estimates, so the actual date mirrors the
                                        // scheduled one and the UI shows only one time.
                                        arrivalInfo.actualDate = arrivalInfo.date
                                    }

                                    try {
                                        departureInfo.timeZoneOffset = flightData.optString(
                                                TripItController.TripItFlightColumnTimeZoneOffset,
                                                "0"
                                        ).toFloat()
                                    } catch (exc: NumberFormatException) { /* PASS */
                                    }

                                    if (departDateObj != null && !TextUtils.isEmpty(dDateStr)) {
                                        val cleanedDepartureTime =
                                                dDateStr + if (!dTimeStr.isNullOrEmpty())
                                                    " $dTimeStr"
                                                else
                                                    " 08:00:00"

                                        departureInfo.date =
                                                LocalDateTime.parse(
                                                        cleanedDepartureTime,
                                                        DateTimeFormatter.ofPattern(
                                                                "yyyy-M-dd HH:mm:ss",
                                                                Locale.US)
                                                ).atZone(
                                                        ZoneId.ofOffset(
                                                                "UTC",
                                                                ZoneOffset.ofTotalSeconds((departureInfo.timeZoneOffset * 3600).toInt())
                                                        )
                                                )

                                        departureInfo.actualDate = departureInfo.date
                                    }

                                    // Both aircraft fields come from the same TripIt column, since
                                    // there is no separate actual aircraft.
                                    scheduledAircraftId =
                                            flightData.optString(TripItController.TripItFlightColumnAircraftId)
                                    actualAircraftId =
                                            flightData.optString(TripItController.TripItFlightColumnAircraftId)

                                    // The code-share list holds exactly one entry, this flight's
                                    // own airline id and number.
                                    codeShares = ArrayList()

                                    val code = FlightCode(airlineId, flightNumber)
                                    codeShares.add(code)

                                    // Success requires all identifying fields and at least one
                                    // parsed date. flightNumber comes from optInt(...).toString(),
                                    // so it is "0" rather than empty when the column is missing.
                                    if (!TextUtils.isEmpty(flightNumber) &&
                                            !TextUtils.isEmpty(departureInfo.airportId) &&
                                            !TextUtils.isEmpty(arrivalInfo.airportId) &&
                                            !TextUtils.isEmpty(airlineId) &&
                                            (departureInfo.date != null || arrivalInfo.date != null)
                                    ) {
                                        didParseFlight = true
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return didParseFlight
    }

    /**
     * timeInterval is in milliseconds. A Scheduled flight is stale once its departure (actual
     * preferred, else scheduled) is more than the interval in the past, and an Active flight once
     * its arrival is. Every other status returns false. For example, with an interval of 3600000
     * and departure at 10:00, at 11:30 the check 10:30 isAfter 10:00 is true.
     */
    fun isOutOfDateForTimeInterval(timeInterval: Long): Boolean {
        var isOutOfDate = false
        if (flightStatusOnServer == FlightStatus.Scheduled) {
            val flightDate =
                    if (departureInfo.actualDate != null) departureInfo.actualDate else departureInfo.date

            // Throws NullPointerException if neither departure time is set.
            isOutOfDate = Instant.now().minusMillis(timeInterval)
                    .isAfter(flightDate!!.toInstant())

        } else if (flightStatusOnServer == FlightStatus.Active) {
            val flightDate =
                    if (arrivalInfo.actualDate != null) arrivalInfo.actualDate else arrivalInfo.date

            isOutOfDate = Instant.now().minusMillis(timeInterval)
                    .isAfter(flightDate!!.toInstant())
        }

        return isOutOfDate
    }

    /**
     * Sets the airline information on this object AND
     * ALSO sets the airline information on all children
     * (used when we display codeshare flights in the search)
     *
     * @param airlineId          The airline id to display from now on
     * @param airlineDisplayCode The airline code to display from now on
     * @param flightNumber       The flight number to display from now on
     */
    fun setDisplayedFlightCode(
            airlineId: String,
            airlineDisplayCode: String,
            flightNumber: String
    ) {
        // For single-segment flights legs contains this object, so the loop below assigns the same
        // values to it a second time.
        this.airlineId = airlineId
        this.airlineDisplayCode = airlineDisplayCode
        this.flightNumber = flightNumber

        for (leg in legs) {
            leg.airlineId = airlineId
            leg.airlineDisplayCode = airlineDisplayCode
            leg.flightNumber = flightNumber
        }
    }

    // endregion


    // region Persistence

    @Throws(IOException::class, ClassNotFoundException::class)
    private fun readObject(aInputStream: ObjectInputStream) {
        // Only default field restoration; lateinit fields that were never assigned stay unassigned
        // after deserialization.
        aInputStream.defaultReadObject()
    }

    /**
     * Set by the JSON constructor from the override flag or the database. Other paths leave it
     * false.
     */
    var isBeingTracked = false

    // endregion


    companion object {

        // region ToJSON

        @Throws(JSONException::class)
        fun toJson(flights: ArrayList<Flight>): JSONArray {
            // Writes each flight with keys matching those the constructor reads. "D" is always 1,
            // so reparsing takes the single-segment path. The !! on dates means each flight needs
            // scheduled and actual dates on both sides, or a NullPointerException is thrown.
            val flightsJsonArray = JSONArray()

            for (flight in flights) {
                val saveJSONObject = JSONObject()
                flightsJsonArray.put(saveJSONObject)

                // Each object is added to the array before it is filled; JSONArray holds the
                // reference, so later puts still appear in the output.
                saveJSONObject.put("ID", flight.flightId)
                saveJSONObject.put(
                        "FNR",
                        flight.flightNumber
                )
                saveJSONObject.put("AIRID", flight.airlineId)
                // Forces the non-stop flag so a saved multi-leg parent is reread as one segment.
                saveJSONObject.put("D", 1)

                saveJSONObject.put(
                        "DAID",
                        flight.departureInfo.airportId
                )
                saveJSONObject.put(
                        "AAID",
                        flight.arrivalInfo.airportId
                )

                saveJSONObject.put("CS", flight.codeShares)

                saveJSONObject.put(
                        "DATZO",
                        flight.departureInfo.timeZoneOffset
                )
                saveJSONObject.put(
                        "AATZO",
                        flight.arrivalInfo.timeZoneOffset
                )

                saveJSONObject.put(
                        "S",
                        flight.flightStatusOnServer.value
                )
                saveJSONObject.put("ET", flight.entryType)

                saveJSONObject.put(
                        "SDD",
                        flight.departureInfo.date!!.toEpochSecond()
                )
                saveJSONObject.put(
                        "SAD",
                        flight.arrivalInfo.date!!.toEpochSecond()
                )

                saveJSONObject.put(
                        "ADD",
                        flight.departureInfo.actualDate!!.toEpochSecond()
                )
                saveJSONObject.put(
                        "AAD",
                        flight.arrivalInfo.actualDate!!.toEpochSecond()
                )

                // With org.json, putting a null value removes the key, so non-diverted flights
                // carry no "DIVAID".
                saveJSONObject.put(
                        "DIVAID",
                        if (flight.diverted != null) flight.diverted!!.airportId else null
                )

                saveJSONObject.put(
                        "DDELAY",
                        flight.departureInfo.delay
                )
                saveJSONObject.put(
                        "ADELAY",
                        flight.arrivalInfo.delay
                )

                saveJSONObject.put(
                        "SACID",
                        flight.scheduledAircraftId
                )
                saveJSONObject.put(
                        "AACID",
                        flight.actualAircraftId
                )

                saveJSONObject.put(
                        "DTERM",
                        flight.departureInfo.terminal
                )
                saveJSONObject.put(
                        "DGATE",
                        flight.departureInfo.gate
                )

                saveJSONObject.put(
                        "ATERM",
                        flight.arrivalInfo.terminal
                )
                saveJSONObject.put(
                        "AGATE",
                        flight.arrivalInfo.gate
                )

                saveJSONObject.put(
                        "BCLAIM",
                        flight.baggageClaim
                )
                saveJSONObject.put(
                        "FB",
                        if (flight.isFlightBoardFlight) 1 else 0
                )
            }
            return flightsJsonArray
        }

        /**
         * Extracts all flight objects from one of our server's results
         *
         * @param flightsArray The results from the server
         * @return The server results but converted into Flight objects
         */
        @JvmOverloads
        fun extractFlightsFromJSON(flightsArray: JSONArray?, flightBoardFlights: Boolean = false): List<Flight> {
            // A null array gives an empty list. Entries whose construction throws
            // NullPointerException, such as unknown airports, are dropped, while other exceptions
            // propagate.
            val flights = ArrayList<Flight>()

            if (flightsArray == null)
                return flights

            for (i in 0 until flightsArray.length()) {
                try {
                    val flightInfo = flightsArray.optJSONObject(i)

                    flights.add(
                            Flight(
                                    flightInfo,
                                    flightBoardFlights
                            )
                    )
                } catch (ignored: NullPointerException) {
                }

            }

            return flights
        }

        /**
         * Turns a numeric hour offset into an Etc/GMT zone id: "-5" becomes "Etc/GMT-5" and "3"
         * becomes "Etc/GMT+3". TimeZone.getTimeZone returns GMT for ids it cannot resolve.
         */
        fun getTimeZoneFromServiceData(data: String?): TimeZone? {
            data ?: return null

            var serviceData = data
            serviceData =
                    if (serviceData.contains("-")) "Etc/GMT$serviceData" else "Etc/GMT+$serviceData"

            return TimeZone.getTimeZone(serviceData)
        }

        /**
         * Parses the bracketed text form. For example, "[AA 100, BA 200]" loses its brackets, is
         * split on ", " into "AA 100" and "BA 200", and yields FlightCode("AA", "100") and
         * FlightCode("BA", "200"). Unlike the array overload, it does not add the operating
         * flight.
         */
        fun getCodeShare(jsonArray: String): ArrayList<FlightCode> {
            var tempString = jsonArray
            tempString = tempString.replace("[\\[\\]]".toRegex(), "")

            val airlinesArray =
                    tempString.split(", ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val codeShares = ArrayList<FlightCode>()

            for (i in airlinesArray.indices) {
                val splitPieces =
                        airlinesArray[i].split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                codeShares.add(FlightCode(splitPieces[0], splitPieces[1]))
            }

            return codeShares
        }

        /**
         * The result always starts with the operating flight's own code, so it has at least one
         * entry. Array elements that are not JSON objects are logged to Crashlytics and skipped.
         */
        fun getCodeShare(
                airlineId: String,
                flightNumber: String,
                jsonArray: JSONArray?
        ): ArrayList<FlightCode> {
            val result = ArrayList<FlightCode>()
            result.add(FlightCode(airlineId, flightNumber))

            if (jsonArray == null)
                return result

            for (i in 0 until jsonArray.length()) {
                try {
                    val obj = jsonArray.getJSONObject(i)
                    result.add(FlightCode(obj))
                } catch (exc: JSONException) {
                    Crashlytics.logException(exc)
                }

            }

            return result
        }

        // endregion


        // region Progress

        /**
         * Returns a [0, 1] depending on how long ago
         * the flight was departed (0 == 0 mins past departure, 1 == landed).
         */
        fun getProgress(flight: Flight): Float {

            // Landed returns 1 and Active returns the elapsed fraction of travel time. Any other
            // status returns 0.
            when (flight.flightStatusOnServer) {
                FlightStatus.Landed -> return 1f
                FlightStatus.Active -> {
                    // Multi-leg journeys measure from the first leg's departure to the last leg's
                    // arrival.
                    val firstFlight = if (flight.legs.size > 1)
                        flight.legs[0]
                    else
                        flight

                    val lastFlight = if (flight.legs.size > 1)
                        flight.legs[flight.legs.size - 1]
                    else
                        flight

                    val departureDate = if (firstFlight.departureInfo.date != null)
                        firstFlight.departureInfo.actualDate
                    else
                        firstFlight.departureInfo.date

                    // The arrival time prefers the actual or estimated time and falls back to the
                    // scheduled one.
                    val arrivalDate = if (lastFlight.arrivalInfo.actualDate != null)
                        lastFlight.arrivalInfo.actualDate!!.toInstant().toEpochMilli()
                    else
                        lastFlight.arrivalInfo.date!!.toInstant().toEpochMilli()

                    val travelDuration = arrivalDate - departureDate!!.toInstant().toEpochMilli()
                    val minutesPastDeparture = Instant.now().toEpochMilli() -
                            departureDate.toInstant().toEpochMilli()

                    // For example, departure at 10:00, arrival at 12:00 and now 11:00 gives
                    // 3600000 / 7200000 = 0.5. The min caps overdue flights at 1.
                    return Math.min(minutesPastDeparture.toFloat() / travelDuration, 1f)
                }
                else -> {}
            }

            return 0f
        }

        /**
         * Time texts without the AM/PM marker appended.
         */
        fun timeTexts(
                context: Context,
                info: FlightTimeInfoV2
        ): ArrayList<VerticalMarqueeTextItem> {
            return timeTexts(context, info, false)
        }

        /**
         * Time texts without the AM/PM marker appended.
         */
        fun timeTexts(
                context: Context,
                info: FlightLocationInfo
        ): ArrayList<VerticalMarqueeTextItem> {
            return timeTexts(context, info, false)
        }

        /**
         * Returns the most accurate time (colored when early or delayed) if it differs
         * from the scheduled time, followed by the scheduled time. Times are formatted
         * as 24-hour or 12-hour depending on the user's setting, optionally with AM/PM.
         */
        fun timeTexts(
                context: Context,
                info: FlightTimeInfoV2,
                addAMPM: Boolean
        ): ArrayList<VerticalMarqueeTextItem> {

            // Reads the device's 24-hour preference, which selects "HH:mm" or "h:mm" below.
            val is24Hour =
                    DateUtils.is24HourFormat(context)

            val items = ArrayList<VerticalMarqueeTextItem>()

            // Early when the scheduled time is after the most accurate time, delayed when it is
            // before, and white when they are equal or no most accurate time is known.
            val originalDate = info.scheduledTime?.date

            // color the time by whether the flight is early or delayed
            val timeColor = if (info.mostAccurateTime != null && originalDate != null &&
                    originalDate.isAfter(info.mostAccurateTime)
            )
                context.resources.getColor(R.color.myflight_early_color)
            else if (info.mostAccurateTime != null)
                if (info.scheduledTime?.date?.isBefore(info.mostAccurateTime) == true)
                    context.resources.getColor(R.color.myflight_delayed_color)
                else
                    Color.WHITE
            else
                Color.WHITE

            var scheduledTime = if (is24Hour)
                simpleDateFormat.format(info.scheduledTime?.date)
            else
                date12hformat.format(info.scheduledTime?.date)

            var actualTime = if (is24Hour)
                simpleDateFormat.format(info.mostAccurateTime)
            else
                date12hformat.format(info.mostAccurateTime)

            if (!is24Hour) {
                if (addAMPM) {
                    scheduledTime += " " + amPmFormat.format(info.scheduledTime?.date)
                    actualTime += " " + amPmFormat.format(info.mostAccurateTime ?: info.scheduledTime?.date)
                }
            }

            // The comparison is on the formatted text, so differences that format alike are
            // hidden. For example, scheduled 14:30:00 and estimated 14:30:45 both give "14:30",
            // and in 12-hour mode without AM/PM, 2:30 AM and 2:30 PM both give "2:30", so only the
            // scheduled item is added.
            if (!scheduledTime.equals(actualTime, ignoreCase = true)) {
                items.add(
                        VerticalMarqueeTextItem(
                                actualTime,
                                timeColor
                        )
                )
            }

            // The scheduled time is always the last item and always white, so the list has one or
            // two entries.
            items.add(
                    VerticalMarqueeTextItem(
                            scheduledTime,
                            Color.WHITE
                    )
            )
            return items
        }

        /**
         * Returns the actual time (colored when early or delayed) if it differs
         * from the scheduled time, followed by the scheduled time. Times are formatted
         * as 24-hour or 12-hour depending on the user's setting, optionally with AM/PM.
         */
        fun timeTexts(
                context: Context,
                info: FlightLocationInfo,
                addAMPM: Boolean
        ): ArrayList<VerticalMarqueeTextItem> {

            val is24Hour = DateUtils.is24HourFormat(context)
            val items = ArrayList<VerticalMarqueeTextItem>()

            // info.date must be set, or the !! throws. Because bindLocationObject copies date into
            // a missing actualDate, flights with no estimate come out white here.
            val timeColor = if (info.date!!.isAfter(info.actualDate))
                context.resources.getColor(R.color.myflight_early_color)
            else if (info.date!!.isBefore(info.actualDate))
                context.resources.getColor(R.color.myflight_delayed_color)
            else
                Color.WHITE

            var scheduledTime = if (is24Hour)
                simpleDateFormat.format(info.date)
            else
                date12hformat.format(info.date)

            var actualTime = if (is24Hour)
                simpleDateFormat.format(info.actualDate)
            else
                date12hformat.format(info.actualDate)

            if (!is24Hour) {
                if (addAMPM) {
                    scheduledTime += " " + amPmFormat.format(info.date)
                    actualTime += " " + amPmFormat.format(info.actualDate)
                }
            }

            // As in the FlightTimeInfoV2 overload, the actual time is added only when its
            // formatted text differs from the scheduled text.
            if (!scheduledTime.equals(actualTime, ignoreCase = true)) {
                items.add(
                        VerticalMarqueeTextItem(
                                actualTime,
                                timeColor
                        )
                )
            }

            items.add(
                    VerticalMarqueeTextItem(
                            scheduledTime,
                            Color.WHITE
                    )
            )
            return items
        }

        /**
         * Returns the AM/PM marker of the actual time (colored when early or delayed)
         * if it differs from the scheduled time, followed by that of the scheduled time.
         */
        fun timeTextsAMPM(
                context: Context,
                info: FlightLocationInfo
        ): ArrayList<VerticalMarqueeTextItem> {

            val items = ArrayList<VerticalMarqueeTextItem>()

            val timeColor = if (info.date!!.isAfter(info.actualDate))
            // color the time by whether the flight is early or delayed
                context.resources.getColor(R.color.myflight_early_color)
            else if (info.date!!.isBefore(info.actualDate))
                context.resources.getColor(R.color.myflight_delayed_color)
            else
                Color.WHITE

            val schedTime = amPmFormat.format(info.date)
            val actTime = amPmFormat.format(info.actualDate)

            // Unlike timeTexts, this compares the ZonedDateTimes themselves rather than their
            // text. Any time difference therefore adds an entry, even when both markers read the
            // same, e.g. "PM" and "PM".
            if (info.date != info.actualDate) {
                items.add(
                        VerticalMarqueeTextItem(
                                actTime,
                                timeColor
                        )
                )
            }

            items.add(
                    VerticalMarqueeTextItem(
                            schedTime,
                            Color.WHITE
                    )
            )
            return items
        }

        /**
         * Returns the AM/PM marker of the most accurate time (colored when early or delayed)
         * if it differs from the scheduled time, followed by that of the scheduled time.
         */
        fun timeTextsAMPM(
                context: Context,
                info: FlightTimeInfoV2
        ): ArrayList<VerticalMarqueeTextItem> {

            val items = ArrayList<VerticalMarqueeTextItem>()

            val originalDate = info.scheduledTime?.date

            val timeColor = if (info.mostAccurateTime != null && originalDate != null &&
                    originalDate.isAfter(info.mostAccurateTime)
            )
            // color the time by whether the flight is early or delayed
                context.resources.getColor(R.color.myflight_early_color)
            else if (info.mostAccurateTime != null)
                if (info.scheduledTime?.date?.isBefore(info.mostAccurateTime) == true)
                    context.resources.getColor(R.color.myflight_delayed_color)
                else
                    Color.WHITE
            else
                Color.WHITE

            val scheduledTime = amPmFormat.format(info.scheduledTime?.date)
            val actualTime = amPmFormat.format(info.mostAccurateTime)

            // Compares the values, not the formatted markers, so any difference between scheduled
            // and most accurate time adds the colored entry.
            if (info.scheduledTime?.date != info.mostAccurateTime) {
                items.add(
                        VerticalMarqueeTextItem(
                                actualTime,
                                timeColor
                        )
                )
            }

            items.add(
                    VerticalMarqueeTextItem(
                            scheduledTime,
                            Color.WHITE
                    )
            )
            return items
        }

        // endregion

        fun convertFlightIdToV2Format(flightId: String): String {
            //we need to convert from [ABC_0000_epoch_FE_HM]
            //to [yyyyMMdd_ABC_0000_FE_HM]
            val splitId = flightId.split("_")
            // Needs at least five underscore-separated segments. The third is epoch seconds,
            // formatted in UTC as yyyyMMdd and moved to the front. Segments after the fifth are
            // dropped, and the time of day is lost.
            val flightDate =
                    ZonedDateTime.ofInstant(
                            Instant.ofEpochSecond(
                                    java.lang.Long.parseLong(
                                            splitId[2]
                                    )
                            ), ZoneOffset.UTC)

            val formattedFlightDate = flightDate.format(
                    DateTimeFormatter.ofPattern("yyyyMMdd"))

            return formattedFlightDate + "_" +
                    splitId[0] + "_" +
                    splitId[1] + "_" +
                    splitId[3] + "_" +
                    splitId[4]
        }

        fun convertFlightIdToV1Format(flightId: String): String {
            //we need to convert from [yyyyMMdd_ABC_0000_FE_HM]
            //to [ABC_0000_epoch_FE_HM]
            val splitId = flightId.split("_")
            // Builds the epoch from midnight UTC of the yyyyMMdd date, so the result is always a
            // multiple of 86400 seconds. A V1 ID converted to V2 and back only matches the
            // original if its epoch was already midnight UTC.
            val flightDate =
                    ZonedDateTime.of(
                            LocalDate.parse(
                                    splitId[0],
                                    DateTimeFormatter.ofPattern("yyyyMMdd")
                            ),
                            LocalTime.of(0, 0),
                            ZoneId.ofOffset(
                                    "UTC",
                                    ZoneOffset.ofHours(0)
                            )
                    ).toInstant()

            return splitId[1] + "_" +
                    splitId[2] + "_" +
                    flightDate.epochSecond.toString() + "_" +
                    splitId[3] + "_" +
                    splitId[4]
        }

        // region Flight Object Time Text

        private val simpleDateFormat = DateTimeFormatter.ofPattern("HH:mm", Locale.US)
        /**
         * "h:mm" has no leading zero on the hour, e.g. "9:05". The marker comes from the separate
         * "a" pattern, which gives "AM" or "PM" in Locale.US.
         */
        private val date12hformat = DateTimeFormatter.ofPattern("h:mm", Locale.US)
        private val amPmFormat = DateTimeFormatter.ofPattern("a", Locale.US)

    }


}
