package com.cysanor.impalalocationframework

import android.content.Context

/**
 * The app's location access, set up once at the app's start.
 */
object LocationController {
    lateinit var context: Context
        private set

    fun init(context: Context) {
        this.context = context.applicationContext
    }
}
