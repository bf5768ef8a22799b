/*
 * Reads the timezones row whose integer id matches and returns it as a Timezone object.
 */
package com.cysanor.theflighttracker.database.dal

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import com.cysanor.theflighttracker.database.models.Timezone

@Dao
interface TimezoneDao {

    @Transaction
    @Query("SELECT * FROM timezones WHERE id = :timezoneId")
    fun loadTimezoneStringWithId(timezoneId: Int): Timezone
}
