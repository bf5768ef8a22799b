/*
 * Turns a Jackson JSON tree for one flight into a FlightV2, first unwrapping an optional "f"
 * object. deserialize picks out the schedule, status, endpoint and code nodes, then hands the
 * departure and arrival parts to extractStatusInfo. extractStatusInfo wraps the times from
 * extractTimeInfo together with estimated and actual times, delay codes and a diversion id. Both
 * helpers look up the airport's timezone in StaticFlightInfoDatabase, so epoch times come out in
 * the airport's local time.
 */
package com.cysanor.theflighttracker.bll.flights.flightsapiv2

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode
import com.cysanor.theflighttracker.database.StaticFlightInfoDatabase

import org.threeten.bp.Instant
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime

class FlightDeserializer: JsonDeserializer<FlightV2?>() {

    override fun deserialize(p: JsonParser?, ctxt: DeserializationContext?): FlightV2? {

        // Reads the whole object as a tree; a null parser or codec gives a null node, which is
        // returned as no flight.
        val node = p?.codec?.readTree<JsonNode>(p)

        if (node == null) {
            return null
        }

        // The flight data may be wrapped in an "f" object
        val flightInfoNode = if (node.has("f") && !node.get("f").isNull) {
            node.get("f")
        } else {
            node
        }

        val statusNode = flightInfoNode.get("st")
        // Prefer "sc" over "s" when present and not null
        val scheduledNode = if (flightInfoNode.has("sc") && !flightInfoNode.get("sc").isNull) {
            flightInfoNode.get("sc")
        } else {
            flightInfoNode.get("s")
        }
        val endpointsNode = flightInfoNode.get("ep")
        // Under both the schedule and the status node, "d" holds the departure side and "a" the
        // arrival side.
        val departureScheduledNode = scheduledNode?.get("d")
        val arrivalScheduledNode = scheduledNode?.get("a")
        val arrivalStatusNode = statusNode?.get("a")
        val departureStatusNode = statusNode?.get("d")
        val inlinePrimaryCodeNode = flightInfoNode["fc"]
        val codesNode = flightInfoNode["c"]
        // Both endpoint ids are required, because they key the airport lookups that give each side
        // its timezone.
        val departureId = endpointsNode?.get("d")?.asText()!!
        val arrivalId = endpointsNode["a"].asText()

        val scheduledDeparture = extractTimeInfo(departureScheduledNode, departureId)
        val scheduledArrival = extractTimeInfo(arrivalScheduledNode, arrivalId)
        // The status info embeds the scheduled times already parsed, so schedule and live status
        // travel together for each airport.
        val actualDeparture = extractStatusInfo(departureStatusNode, scheduledDeparture, departureId)
        val actualArrival = extractStatusInfo(arrivalStatusNode, scheduledArrival, arrivalId)
        val flightId = flightInfoNode["fid"].asText()
        // The numeric status is an index into FlightStatus's declared order, so 2 gives the third
        // constant; with no status the flight defaults to Scheduled.
        val flightStatus = statusNode?.get("s")?.asInt()?.let { FlightStatus.values()[it] } ?: FlightStatus.Scheduled
        val scheduledAircraft = scheduledNode?.get("eid")?.asText()
        // The actual aircraft and both tail numbers are read from an "a" child, while the
        // scheduled aircraft id is read directly from the schedule node.
        val actualAircraft = statusNode?.get("eid")?.get("a")?.asText()
        val scheduledTail = scheduledNode?.get("tn")?.get("a")?.asText()
        val actualTail = statusNode?.get("tn")?.get("a")?.asText()
        val inlinePrimaryCodeString = inlinePrimaryCodeNode["a"]?.asText()
        val inlinePrimaryCodeNumber = inlinePrimaryCodeNode["n"]?.asInt()
        val inlinePrimaryCode = FlightCodeV2(inlinePrimaryCodeString, inlinePrimaryCodeNumber)
        // The inline code is added first, so codes[0], passed as the primary code, is always that
        // code, followed by any entries of "c".
        val codes = ArrayList<FlightCodeV2>().apply {
            add(inlinePrimaryCode)
            codesNode?.forEach {
                val codeString = it["a"].asText()
                val codeNumber = it["n"].asInt()
                add(FlightCodeV2(codeString, codeNumber))
            }
        }
        val aircraftIds = AircraftId(scheduledAircraft, actualAircraft)
        val tailNumbers = TailNumber(scheduledTail, actualTail)
        return FlightV2(
            flightId,
            codes[0],
            codes,
            actualDeparture,
            actualArrival,
            flightStatus,
            aircraftIds,
            tailNumbers
        )
    }

    fun extractStatusInfo(
        node: JsonNode?,
        scheduledTime: FlightTimes? = null,
        airportId: String
    ): FlightTimeInfoV2 {

        // The airport id leads to a timezone id, which leads to the timezone record whose name
        // later serves as a zone id; an airport without a timezone is not accepted.
        val airportEntity = StaticFlightInfoDatabase.getDatabase().airportDao().loadAirportWithId(airportId)
        val timezoneId = airportEntity?.timezone_id
        val timezoneDao = StaticFlightInfoDatabase.getDatabase().timezoneDao()
        val tzd = timezoneDao.loadTimezoneStringWithId(timezoneId!!)
        // With no status node, the result still carries the schedule and the timezone name, and
        // leaves estimate, actual, delay codes and diversion empty.
        if (node == null) {
            return FlightTimeInfoV2(airportId, scheduledTime, null, null, null, tzd.name!!, null)
        }
        val estimatedNode = node["e"]
        val actualNode = node["a"]
        // Estimated and actual sub-objects share the time layout, so both go through
        // extractTimeInfo with this airport.
        val estimateInfo = estimatedNode?.let { extractTimeInfo(it, airportId) }
        val actualInfo = actualNode?.let { extractTimeInfo(it, airportId) }
        val delayStatus = node["ds"]?.asText()
        val delayDetail = node["dd"]?.asText()
        val delayCause = node["dc"]?.asText()
        val diversionId = node["diid"]?.asText()
        val delayCodes = FlightTimeDelayCodes(delayStatus, delayDetail, delayCause)

        return FlightTimeInfoV2(airportId, scheduledTime, estimateInfo, actualInfo, delayCodes, tzd.name!!, diversionId)


    }

    /**
     * Returns null for a missing node, otherwise the three times plus gate and location text; any
     * absent key stays null.
     */
    fun extractTimeInfo(node: JsonNode?, airportId: String): FlightTimes? {

        if (node == null) {
            return null
        }

        val airportEntity = StaticFlightInfoDatabase.getDatabase().airportDao().loadAirportWithId(airportId)
        val timezoneId = airportEntity?.timezone_id
        val timezoneDao = StaticFlightInfoDatabase.getDatabase().timezoneDao()
        val tzd = timezoneDao.loadTimezoneStringWithId(timezoneId!!)

        val timezone = tzd.name

        // Times are epoch seconds, shown in the airport's timezone
        val estimated = node["t"]?.asLong()?.let {
            ZonedDateTime.ofInstant(Instant.ofEpochSecond(it), ZoneId.of(timezone))
        }

        val original = node["ot"]?.asLong()?.let {
            ZonedDateTime.ofInstant(Instant.ofEpochSecond(it), ZoneId.of(timezone))
        }

        val actual = node["at"]?.asLong()?.let {
            ZonedDateTime.ofInstant(Instant.ofEpochSecond(it), ZoneId.of(timezone))
        }

        val gateStatus = node["m"]?.asText()

        val locationInfo = node["g"]?.asText()

        // Kept as the raw long from "d", with no conversion applied.
        val diffMinutes = node["d"]?.asLong()

        val gate = node["b"]?.asText()

        return FlightTimes(
            estimated,
            original,
            actual,
            gateStatus,
            locationInfo,
            gate,
            diffMinutes
        )
    }
}
