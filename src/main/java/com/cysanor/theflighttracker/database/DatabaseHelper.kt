/*
 * Manages a prebuilt database file in the app's databases directory: it derives that directory
 * from the files directory, copies the bundled asset into it, and checks for or deletes the copy.
 * The file name flightapp.db is the same one StaticFlightInfoDatabase opens through Room.
 */
package com.cysanor.theflighttracker.database

import android.content.Context
import android.util.Log

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

class DatabaseHelper(private val context: Context) {
    /**
     * Sibling of filesDir, e.g. /data/user/0/pkg/files becomes /data/user/0/pkg/databases/; the
     * trailing slash lets the file name be appended directly.
     */
    private val database_path: String = context.filesDir.path.replace("/files", "/databases/")
    fun createDirectory(directory: String) {
        var directory = directory
        // Strips one trailing slash; mkdirs also creates missing parent directories.
        if (directory.endsWith("/")) {
            directory = directory.substring(0, directory.length - 1)
        }
        val file = File(directory)
        if (!file.exists()) {
            file.mkdirs()
        }
    }

    fun copyDatabaseFromAssets() {
        try {
            context.assets.open(database_name).use { input -> //source file
                createDirectory(database_path)
                val output: OutputStream = FileOutputStream(database_path + database_name) //destination
                try {
                    output.use {
                        val buffer = ByteArray(1024)
                        var length: Int
                        // read returns -1 at end of stream, which ends the loop; each pass writes
                        // only the bytes actually read.
                        while (input.read(buffer).also { length = it } > 0) {
                            output.write(buffer, 0, length)
                        }
                        output.flush()
                    }
                } catch (e: IOException) {
                    // Opening the output truncated the old file, so the partial copy goes.
                    deleteDatabaseIfExists()
                    // Rethrown so the outer catch logs the failure.
                    throw e
                }
            }
        } catch (e: IOException) {
            Log.e("DatabaseHelper", "Copying database from assets failed", e)
        }
    }

    fun doesDatabaseExist(): Boolean = File(database_path + database_name).exists()

    fun deleteDatabaseIfExists() {
        val database = File(database_path + database_name)
        if (database.exists()) {
            database.delete()
        }
    }

    companion object {
        private const val database_version = 1
        private var database_name = "flightapp.db"
        private val mInstance: DatabaseHelper? = null
    }
}
