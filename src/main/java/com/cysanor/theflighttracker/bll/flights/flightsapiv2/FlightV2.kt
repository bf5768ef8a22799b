package com.cysanor.theflighttracker.bll.flights.flightsapiv2

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.cysanor.theflighttracker.database.models.CompensationClaim
import com.cysanor.theflighttracker.database.models.FlightNote
import com.cysanor.theflighttracker.features.boardingpass.FlightBoardingPass
import java.io.Serializable
import org.threeten.bp.Instant

/**
 * One flight of the flight API, and a row of my_flights while it is tracked. The codes, aircraft
 * and tail number are stored as JSON text, the status by name, and each side's times in
 * "departure_"/"arrival_" prefixed columns (see FlightDao_Impl).
 */
@Entity(tableName = "my_flights")
data class FlightV2(
    @PrimaryKey val flightId: String,
    var displayedFlightCode: FlightCodeV2,
    val flightCodes: List<FlightCodeV2>,
    @Embedded(prefix = "departure_") val departureInfo: FlightTimeInfoV2,
    @Embedded(prefix = "arrival_") val arrivalInfo: FlightTimeInfoV2,
    val flightStatus: FlightStatus,
    val aircraftId: AircraftId?,
    val tailNumber: TailNumber?
) : Serializable {

    /** Whether the user tracks this flight; not stored, a stored flight is a tracked one. */
    @Ignore var beingTracked: Boolean = false

    var isBeingTracked: Boolean
        @JvmName("isBeingTrackedProperty") get() = beingTracked
        @JvmName("setIsBeingTracked") set(value) { beingTracked = value }

    fun isBeingTracked(): Boolean = beingTracked

    // Loaded from their own tables by the screens that show them.
    @Ignore var note: FlightNote? = null
    @Ignore var boardingPass: FlightBoardingPass? = null
    @Ignore var compensationClaim: CompensationClaim? = null

    /**
     * 0 before departure, 1 once landed, and in the air the share of the flight time that has
     * passed (capped at 1).
     */
    val progress: Float
        get() = when (FlightStatus.getLegacyStatus(flightStatus)) {
            LegacyFlightStatus.Landed -> 1f
            LegacyFlightStatus.Active -> {
                val departure = departureInfo.mostAccurateTime?.toInstant()?.toEpochMilli()
                val arrival = arrivalInfo.mostAccurateTime?.toInstant()?.toEpochMilli()
                if (departure == null || arrival == null || arrival <= departure) 0f
                else minOf((Instant.now().toEpochMilli() - departure).toFloat() / (arrival - departure), 1f)
            }
            else -> 0f
        }

    /**
     * timeInterval is in milliseconds. A scheduled flight is out of date once its departure lies
     * more than the interval in the past, a flight in the air once its arrival does. Other
     * statuses are never out of date.
     */
    fun isOutOfDateForTimeInterval(timeInterval: Long): Boolean {
        val time = when (FlightStatus.getLegacyStatus(flightStatus)) {
            LegacyFlightStatus.Scheduled -> departureInfo.mostAccurateTime
            LegacyFlightStatus.Active -> arrivalInfo.mostAccurateTime
            else -> null
        } ?: return false
        return Instant.now().minusMillis(timeInterval).isAfter(time.toInstant())
    }
}
