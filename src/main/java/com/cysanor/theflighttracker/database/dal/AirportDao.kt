/*
 * Gives query and update access to the airports table, sometimes joined with favorite_airports.
 * The plain queries read airports alone. The UnGrouped list queries keep only favourite rows
 * through an INNER JOIN, while the two nearest-airport queries drop favourites with a LEFT JOIN
 * and an IS NULL test. Search arguments are LIKE patterns that the caller supplies whole.
 */
package com.cysanor.theflighttracker.database.dal

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.cysanor.theflighttracker.database.models.Airport

@Dao
interface AirportDao {

    @Transaction
    @Query("SELECT * FROM airports")
    fun loadAllAirports(): List<Airport>

    @Transaction
    @Query("SELECT * FROM airports WHERE id = :id")
    fun loadAirportWithId(id: String): Airport

    @Transaction
    @Query("SELECT * FROM airports WHERE id IN (:ids)")
    fun loadAllAirportsWithIds(vararg ids: String): List<Airport>

    /**
     * Returns null instead of failing when no airport has this id.
     */
    @Transaction
    @Query("SELECT * FROM airports WHERE airports.id = :id")
    fun loadUngroupedAirportWithId(id: String): Airport?

    @Transaction
    @Query("SELECT * FROM airports WHERE code LIKE :iata OR sub_code LIKE :iata OR name LIKE :iata OR city LIKE :iata ORDER BY color DESC LIMIT 1")
    fun loadAirportWithIata(iata: String): Airport?

    @Transaction
    @Query("SELECT * FROM airports WHERE code LIKE :icao OR sub_code LIKE :icao OR name LIKE :icao OR city LIKE :icao ORDER BY color DESC LIMIT 1")
    fun loadAirportWithIcao(icao: String): Airport?

    @Transaction
    @Query("SELECT * FROM airports WHERE (code LIKE :id OR sub_code LIKE :id OR name LIKE :id OR city LIKE :id) ORDER BY color DESC, code ASC")
    fun loadAllAirportsContainingCodeOrNameOrCity(id: String): List<Airport>

    /**
     * Matches the pattern against four columns and sorts the hits by name;
     * loadAllAirportsContainingCodeOrNameOrCity tests the same columns but orders by color first.
     */
    @Transaction
    @Query("SELECT * FROM airports WHERE code LIKE :id OR sub_code LIKE :id OR name LIKE :id OR city LIKE :id ORDER BY name ASC")
    fun loadAllAirportsContainingIATAOrNameOrCity(id: String): List<Airport>

    /**
     * Filters on the icao column alone and sorts the hits by name.
     */
    @Transaction
    @Query("SELECT * FROM airports WHERE icao LIKE :id ORDER BY name ASC")
    fun loadAllAirportsContainingICAOOrNameOrCity(id: String): List<Airport>

    @Transaction
    @Query("SELECT * FROM airports WHERE name LIKE :id OR city LIKE :id ORDER BY name ASC")
    fun loadAllAirportsContainingNameOrCity(id: String): List<Airport>

    /**
     * The INNER JOIN keeps only airports that also have a row with the same id in
     * favorite_airports; an airport missing from that table never appears here.
     */
    @Transaction
    @Query("SELECT * FROM airports INNER JOIN favorite_airports ON airports.id = favorite_airports.id WHERE airports.iata LIKE :id OR airports.icao LIKE :id OR airports.name LIKE :id OR airports.city LIKE :id ORDER BY airports.name ASC")
    fun loadAllUnGroupedAirportsContainingIATAOrNameOrCity(id: String): List<Airport>

    @Transaction
    @Query("SELECT * FROM airports INNER JOIN favorite_airports ON airports.id = favorite_airports.id WHERE airports.icao LIKE :id ORDER BY airports.name ASC")
    fun loadAllUnGroupedAirportsContainingICAOOrNameOrCity(id: String): List<Airport>

    @Transaction
    @Query("SELECT * FROM airports INNER JOIN favorite_airports ON airports.id = favorite_airports.id WHERE airports.name LIKE :id OR airports.city LIKE :id ORDER BY airports.name ASC")
    fun loadAllUnGroupedAirportsContainingNameOrCity(id: String): List<Airport>

    /**
     * Keeps airports that are not favourites and lie within half a degree of the given point on
     * both axes, then takes up to 50 of them in random order. For lat 48.0 and lng 11.5, rows with
     * lat 47.5 to 48.5 and lng 11.0 to 12.0 qualify, and two calls can return different sets.
     */
    @Transaction
    @Query("SELECT airports.id, airports.name, airports.city, airports.code, airports.sub_code, airports.lat, airports.lng, airports.countryId, airports.timezoneId, airports.color FROM airports LEFT JOIN favorite_airports ON airports.id = favorite_airports.id WHERE favorite_airports.id IS NULL AND abs(airports.lat - :lat) <= 0.5 AND abs(airports.lng - :lng) <= 0.5 ORDER BY RANDOM() LIMIT 50")
    fun loadNearestAirports(lat: Double, lng: Double): List<Airport>

    /**
     * Uses the same filter as loadNearestAirports, but the up to 50 rows follow iata order instead
     * of a random one.
     */
    @Transaction
    @Query("SELECT airports.id, airports.name, airports.city, airports.code, airports.sub_code, airports.lat, airports.lng, airports.countryId, airports.timezoneId, airports.color FROM airports LEFT JOIN favorite_airports ON airports.id = favorite_airports.id WHERE favorite_airports.id IS NULL AND abs(airports.lat - :lat) <= 0.5 AND abs(airports.lng - :lng) <= 0.5 ORDER BY airports.iata ASC LIMIT 50")
    fun loadUnGroupedNearestAirports(lat: Double, lng: Double): List<Airport>

    @Transaction
    @Query("SELECT * FROM airports INNER JOIN favorite_airports ON airports.id = favorite_airports.id")
    fun loadAllUnGroupedAirports(): List<Airport>

    @Transaction
    @Query("SELECT * FROM airports INNER JOIN favorite_airports ON airports.id = favorite_airports.id WHERE airports.id IN (:ids)")
    fun loadAllUnGroupedAirportsWithIds(vararg ids: String): List<Airport>

    @Transaction
    @Update
    fun updateAirport(airport: Airport)
}
