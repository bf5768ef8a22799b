/*
 * Looks up rows of the countries table by exact name or by id; Room generates the implementation.
 */
package com.cysanor.theflighttracker.database.dal

import androidx.room.Dao
import androidx.room.Query
import com.cysanor.theflighttracker.database.models.Country

@Dao
interface CountryDao {

    @Query("SELECT * FROM countries WHERE name = :name")
    fun getCountryByCountryName(name: String): Country

    @Query("SELECT * FROM countries WHERE id = :id")
    fun getCountryById(id: String): Country
}
