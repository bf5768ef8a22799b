/*
 * Gives Room-backed read and update access to the airlines table. Lookups come in two kinds: exact
 * matches on id, iata, icao or name, which return one Airline, and LIKE searches, which return a
 * list sorted by name.
 */
package com.cysanor.theflighttracker.database.dal

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.cysanor.theflighttracker.database.models.Airline

@Dao
interface AirlineDao {

    @Transaction
    @Query("SELECT * FROM airlines")
    fun loadAllAirlines(): List<Airline>

    @Transaction
    @Query("SELECT * FROM airlines WHERE id = :id")
    fun loadAirlineWithId(id: String): Airline

    @Transaction
    @Query("SELECT * FROM airlines WHERE id IN (:ids)")
    fun loadAllAirlinesWithIds(vararg ids: String): List<Airline>

    /**
     * LIKE treats the argument as the whole pattern, so callers add wildcards themselves. For
     * example, "%air%" finds any name containing "air", and SQLite compares ASCII letters without
     * regard to case.
     */
    @Transaction
    @Query("SELECT * FROM airlines WHERE name LIKE :id ORDER BY name ASC")
    fun loadAllAirlinesContainingName(id: String): List<Airline>

    @Transaction
    @Query("SELECT * FROM airlines WHERE iata LIKE :id OR icao LIKE :id ORDER BY name ASC")
    fun loadAllAirlinesContainingIATAOrICAO(id: String): List<Airline>

    @Transaction
    @Query("SELECT * FROM airlines WHERE iata = :iata")
    fun loadAirlineWithIata(iata: String): Airline

    @Transaction
    @Query("SELECT * FROM airlines WHERE icao = :icao")
    fun loadAirlinetWithIcao(icao: String): Airline

    /**
     * If the value matches the iata of one row and the icao of another, ORDER BY id puts the
     * lowest id first, and Room returns that first row.
     */
    @Transaction
    @Query("SELECT * FROM airlines WHERE iata = :airlineId OR icao = :airlineId ORDER BY id ASC")
    fun loadAirlineWithIataOrIcao(airlineId: String): Airline

    @Transaction
    @Query("SELECT * FROM airlines WHERE iata = :airlineId OR icao = :airlineId OR name = :airlineId ORDER BY name ASC")
    fun loadAirlineLikeIataOrIcao(airlineId: String): Airline

    @Transaction
    @Query("SELECT * FROM airlines WHERE iata LIKE :id OR name LIKE :id ORDER BY name ASC")
    fun loadAllAirlinesContainingIATAOrName(id: String): List<Airline>

    @Transaction
    @Query("SELECT * FROM airlines WHERE icao LIKE :id OR name LIKE :id ORDER BY name ASC")
    fun loadAllAirlinesContainingICAOOrName(id: String): List<Airline>

    @Transaction
    @Update
    fun updateAirline(airline: Airline)
}
