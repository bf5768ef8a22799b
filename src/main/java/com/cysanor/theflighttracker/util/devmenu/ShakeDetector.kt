/*
 * Turns accelerometer readings into shake notifications. install registers this singleton with the
 * SensorManager. onSensorChanged handles at most one reading per 100 ms and computes the total
 * acceleration in multiples of Earth gravity. Above the threshold, it calls every registered
 * ShakeListener, at most once per timeout window. All state lives in the object, so one
 * registration serves the whole process, and uninstall removes it.
 */
package com.cysanor.theflighttracker.util.devmenu

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

import kotlin.math.sqrt

object ShakeDetector : SensorEventListener {

    var installed: Boolean = false
    val listeners = mutableListOf<ShakeListener>()
    /**
     * Measured in g. At rest the magnitude is about 1.
     */
    var SHAKE_THRESHOLD = 2.7f
        private set
    /**
     * Minimum gap in milliseconds between two reported shakes.
     */
    var SHAKE_TIMEOUT = 2000
        private set
    var lastUpdate = System.currentTimeMillis()
    /**
     * Starts at creation time, so a shake in the first 2000 ms is ignored.
     */
    var lastShake = System.currentTimeMillis()

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        // no-op
    }

    override fun onSensorChanged(event: SensorEvent?) {
        if (event != null && event.sensor.type == Sensor.TYPE_ACCELEROMETER) {
            val now = System.currentTimeMillis()
            if (now - lastUpdate < 100) return
            else lastUpdate = now

            val gX = event.values[0] / SensorManager.GRAVITY_EARTH
            val gY = event.values[1] / SensorManager.GRAVITY_EARTH
            val gZ = event.values[2] / SensorManager.GRAVITY_EARTH
            // Readings of (0, 9.81, 25) m/s² give about (0, 1, 2.55) g and a magnitude of about
            // 2.74. That is above 2.7, so it counts as a shake.
            val gForce = sqrt(gX * gX + gY * gY + gZ * gZ)

            val isShaking = gForce > SHAKE_THRESHOLD

            if (isShaking) {
                // A shake within the timeout of the last reported one is dropped and does not
                // extend the timeout.
                if (lastShake + SHAKE_TIMEOUT > now) return
                else {
                    lastShake = now
                    listeners.forEach { it.onShake() }
                }
            }
        }
    }

    fun install(ctx: Context) {
        // The flag makes repeated calls register the listener only once.
        if (installed) return
        val sensorManager = ctx.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        with(sensorManager) {
            val accelerometer = getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
            // sampling period in microseconds
            registerListener(this@ShakeDetector, accelerometer, 50)
            installed = true
        }
    }

    fun uninstall(ctx: Context) {
        if (!installed) return
        val sensorManager = ctx.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        with(sensorManager) {
            val accelerometer = getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
            unregisterListener(this@ShakeDetector, accelerometer)
            installed = false
        }
    }
}
