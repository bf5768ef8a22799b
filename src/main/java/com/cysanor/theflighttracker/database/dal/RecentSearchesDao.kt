/*
 * Saves searches in recent_searches as SearchV2Model rows, read newest first by searchedAt. It
 * supports insert, update, delete and clearing every search.
 */
package com.cysanor.theflighttracker.database.dal

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.SearchV2Model

@Dao
interface RecentSearchesDao {

    @Transaction
    @Query("SELECT * FROM recent_searches ORDER BY searchedAt DESC")
    fun recentSearches(): List<SearchV2Model>

    /**
     * Runs the same query as recentSearches, so both return identical lists.
     */
    @Transaction
    @Query("SELECT * FROM recent_searches ORDER BY searchedAt DESC")
    fun recentSearchesSortedByDateDescending(): List<SearchV2Model>

    /**
     * Returns null when no search has this id.
     */
    @Transaction
    @Query("SELECT * FROM recent_searches WHERE id = :id")
    fun getRecentSearchById(id: Long): SearchV2Model?

    @Transaction
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertRecentSearch(recentSearchModel: SearchV2Model): Long

    @Transaction
    @Update
    fun updateRecentSearch(recentSearchModel: SearchV2Model)

    @Transaction
    @Delete
    fun deleteRecentSearch(recentSearchModel: SearchV2Model)

    /**
     * Deletes every row in one statement, leaving the table empty.
     */
    @Transaction
    @Query("DELETE FROM recent_searches")
    fun clearRecentSearches()

}
