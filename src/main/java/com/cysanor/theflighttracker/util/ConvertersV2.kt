/*
 * Converts the app's flight, boarding-pass and barcode types to and from strings or ints, as
 * matching pairs of static functions in which each to-function reverses its from-function. Most
 * pairs go through the shared App.jacksonObjectMapper as JSON. FlightStatus is stored by its enum
 * name and BarcodeFormat by its ordinal. For the nullable types, a null value is written as the
 * JSON text "null", and the to-functions turn either a real null or that text back into null.
 * @JvmStatic lets Java code call each function as a plain static method.
 */
package com.cysanor.theflighttracker.util

import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.core.type.TypeReference
import com.google.zxing.BarcodeFormat
import com.cysanor.theflighttracker.App
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.AircraftId
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightCodeV2
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightStatus
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightTimeDelayCodes
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightTimeInfoV2
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightTimes
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.TailNumber
import com.cysanor.theflighttracker.features.boardingpass.Element
import com.cysanor.theflighttracker.features.boardingpass.MapBoardingPassInfo
import com.cysanor.theflighttracker.features.boardingpass.MapFlightInfo

import java.util.ArrayList
import java.util.HashMap

import kotlin.jvm.JvmStatic

object ConvertersV2 {

    // MapBoardingPassInfo
    @JvmStatic
    fun fromMapBoardingPassInfo(boardingPass: MapBoardingPassInfo): String
            = App.jacksonObjectMapper.writeValueAsString(boardingPass)
    /**
     * The anonymous TypeReference subclass keeps the full target type at runtime for Jackson; text
     * that does not parse or map to the type makes readValue throw.
     */
    @JvmStatic
    fun toMapBoardingPassInfo(boardingPass: String): MapBoardingPassInfo
            = App.jacksonObjectMapper.readValue(boardingPass, object: TypeReference<MapBoardingPassInfo>(){})
    @Throws(JsonProcessingException::class)
    @JvmStatic
    fun fromMapFlightInfoList(map: ArrayList<MapFlightInfo>): String
            = App.jacksonObjectMapper.writeValueAsString(map)
    /**
     * Without the TypeReference, Jackson could not see the element type, and the list items would
     * come back as generic maps instead of MapFlightInfo.
     */
    @Throws(JsonProcessingException::class)
    @JvmStatic
    fun toMapFlightInfoList(map: String): ArrayList<MapFlightInfo>
            = App.jacksonObjectMapper.readValue(map, object: TypeReference<ArrayList<MapFlightInfo>>(){})
    @Throws(JsonProcessingException::class)
    @JvmStatic
    fun fromBarcodeMap(map: HashMap<Element, CharSequence>): String
            = App.jacksonObjectMapper.writeValueAsString(map)
    /**
     * JSON field names are strings, so the mapper must be able to turn each field name back into
     * an Element key when reading.
     */
    @Throws(JsonProcessingException::class)
    @JvmStatic
    fun toBarcodeMap(map: String): HashMap<Element, CharSequence>
            = App.jacksonObjectMapper.readValue(map, object: TypeReference<HashMap<Element, CharSequence>>(){})


    // Flights
    @JvmStatic
    fun fromFlightCodeV2Array(flightCodes: List<FlightCodeV2>): String
            = App.jacksonObjectMapper.writeValueAsString(flightCodes)
    /**
     * Reverses fromFlightCodeV2Array, so the JSON must be an array of FlightCodeV2 objects.
     */
    @JvmStatic
    fun toFlightCodeV2Array(string: String): List<FlightCodeV2>
            = App.jacksonObjectMapper.readValue(string, object : TypeReference<List<FlightCodeV2>>(){})

    @JvmStatic
    fun fromFlightCodeV2(flightCode: FlightCodeV2): String
            = App.jacksonObjectMapper.writeValueAsString(flightCode)
    @JvmStatic
    fun toFlightCodeV2(string: String): FlightCodeV2
            = App.jacksonObjectMapper.readValue(string, object : TypeReference<FlightCodeV2>(){})

    @Throws(JsonProcessingException::class)
    @JvmStatic
    fun fromFlightTimeInfoV2(flightTimeObject: FlightTimeInfoV2): String
            = App.jacksonObjectMapper.writeValueAsString(flightTimeObject)
    @Throws(JsonProcessingException::class)
    @JvmStatic
    fun toFlightTimeInfoV2(string: String): FlightTimeInfoV2
            = App.jacksonObjectMapper.readValue(string, object : TypeReference<FlightTimeInfoV2>(){})

    /**
     * Stores the enum by toString, so the pair round-trips only while toString returns the
     * constant's exact name.
     */
    @JvmStatic
    fun fromFlightStatus(string: FlightStatus): String
            = string.toString()
    /**
     * valueOf throws IllegalArgumentException for any name that is not a FlightStatus constant,
     * including names of constants that were renamed after being stored.
     */
    @JvmStatic
    fun toFlightStatus(string: String): FlightStatus
            = FlightStatus.valueOf(string)

    /**
     * A null AircraftId is written as the four-character text "null", not as a null String.
     */
    @JvmStatic
    fun fromAircraftId(string: AircraftId?): String
            = App.jacksonObjectMapper.writeValueAsString(string)
    @JvmStatic
    fun toAircraftId(string: String?): AircraftId?
            = when (string) {
                // Both a real null and the "null" text from fromAircraftId give null, so readValue
                // only ever sees a non-null value here.
                null -> null
                "null" -> null
                else -> App.jacksonObjectMapper.readValue(string, object : TypeReference<AircraftId>(){})
            }

    @JvmStatic
    fun fromTailNumber(string: TailNumber?): String
            = App.jacksonObjectMapper.writeValueAsString(string)
    @JvmStatic
    fun toTailNumber(string: String?): TailNumber?
            = when (string) {
                // Same null handling as toAircraftId.
                null -> null
                "null" -> null
                else -> App.jacksonObjectMapper.readValue<TailNumber>(string, object : TypeReference<TailNumber>(){})
            }

    @Throws(JsonProcessingException::class)
    @JvmStatic
    fun fromFlightTimes(string: FlightTimes?): String
            = App.jacksonObjectMapper.writeValueAsString(string)
    @Throws(JsonProcessingException::class)
    @JvmStatic
    fun toFlightTimes(string: String?): FlightTimes?
            = when (string) {
                // Same null handling as toAircraftId.
                null -> null
                "null" -> null
                else -> App.jacksonObjectMapper.readValue<FlightTimes>(string, object : TypeReference<FlightTimes>(){})
            }

    @JvmStatic
    fun fromDelayCodes(string: FlightTimeDelayCodes?): String?
            = App.jacksonObjectMapper.writeValueAsString(string)
    @JvmStatic
    fun toDelayCodes(string: String?): FlightTimeDelayCodes?
            = when (string) {
                // Same null handling as toAircraftId.
                null -> null
                "null" -> null
                else -> App.jacksonObjectMapper.readValue<FlightTimeDelayCodes>(string, object : TypeReference<FlightTimeDelayCodes>(){})
            }


    // BoardingPass
    @JvmStatic
    fun fromBoardingPass(boardingPass: BarcodeFormat): Int
            = boardingPass.ordinal
    /**
     * Reverses fromBoardingPass by indexing the enum array. A stored int changes meaning if the
     * BarcodeFormat constants are reordered, and a value outside 0 until the constant count throws
     * ArrayIndexOutOfBoundsException.
     */
    @JvmStatic
    fun toBoardingPass(ordinal: Int): BarcodeFormat
            = BarcodeFormat.values()[ordinal]
}
