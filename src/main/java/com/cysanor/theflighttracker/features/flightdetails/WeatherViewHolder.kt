/*
 * Fills one weather row from a weather code, a Fahrenheit temperature and a day/night flag.
 * bindWeather picks the unit from shared preferences, formats the temperature and loads a drawable
 * whose name is built from the code. It then tints that drawable by its resource and swaps the
 * progress bar for the finished row.
 */
package com.cysanor.theflighttracker.features.flightdetails

import android.preference.PreferenceManager
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView

import com.cysanor.theflighttracker.R
import com.cysanor.weatherframework.util.GradientUtils
import com.cysanor.weatherframework.util.TemperatureUtils

class WeatherViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var weatherImage: ImageView = itemView.findViewById(R.id.weatherimage)
    var weatherTemp: TextView = itemView.findViewById(R.id.weathertemp)
    var progressBar: ProgressBar = itemView.findViewById(R.id.progressbar)

    fun bindWeather(weatherCode: String, temperature: Double, isNightCondition: Boolean) {

        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(itemView.context)
        // A stored value of "0", also the default when unset, selects Fahrenheit; any other
        // integer selects Celsius, and a non-numeric value makes parseInt throw.
        val isFahrenheit = Integer.parseInt(sharedPreferences.getString("pref_application_temperature_unit", "0")!!) == 0
        // The temperature is given in Fahrenheit; convert it unless Fahrenheit is selected
        val temp = if (!isFahrenheit) TemperatureUtils.convertFahrenheitToCelsius(temperature) else temperature
        // %.0f rounds to a whole number, so 71.6 becomes "72" before the unit string is appended.
        val result = String.format("%.0f", temp) + itemView.resources.getString(if (isFahrenheit) R.string.fahrenheit else R.string.celsius)

        // For example, code rain at night looks up a drawable named rain_night; getIdentifier
        // returns 0 when no drawable has that name.
        val weatherConditionAndDrawableId = (weatherCode
                + (if (isNightCondition) "_night" else "_day"))
        val resourceId = itemView.resources.getIdentifier(weatherConditionAndDrawableId, "drawable",
                itemView.context.packageName)
        weatherImage.setImageResource(resourceId)
        // mutate keeps the tint from spreading to other users of the same drawable; a missing
        // drawable skips tinting.
        weatherImage.drawable?.mutate()?.let { DrawableCompat.setTint(it, ContextCompat.getColor(weatherImage.context, GradientUtils.getColorResIdForWeatherStatus(resourceId))) }
        weatherTemp.text = result

        // An unknown code hides the temperature text but still shows the image.
        if (weatherCode.equals("unknown", ignoreCase = true)) weatherTemp.visibility = View.GONE else weatherTemp.visibility = View.VISIBLE

        progressBar.visibility = View.GONE
        weatherImage.visibility = View.VISIBLE
    }
}
