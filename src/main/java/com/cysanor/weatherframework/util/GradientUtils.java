package com.cysanor.weatherframework.util;

import com.cysanor.weatherframework.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Returns a resource ID for different gradients based on the weather condition
 */
public class GradientUtils {
	
	/**
	 * Clear Day
	 * Clear Night
	 * Mostly Sunny Day
	 * Mostly Sunny Night
	 * Partly Cloudy Day
	 * Partly Cloudy Night
	 */
	static ArrayList<Integer> sunnyGradients = new ArrayList<>(Arrays.asList(R.drawable.clear_day, R.drawable.clear_night,
	                                                                         R.drawable.mostlysunny_day, R.drawable.mostlysunny_night,
	                                                                         R.drawable.partlycloudy_day, R.drawable.partlycloudy_night));

	/**
	 * Chance Rain Day
	 * Chance Rain Night
	 * Rain Day
	 * Rain Night
	 */
	static ArrayList<Integer> rainyGradients = new ArrayList<>(Arrays.asList(R.drawable.chancerain_day, R.drawable.chancerain_night,
	                                                                          R.drawable.rain_day, R.drawable.rain_night));

	/**
	 * Chance Snow Day
	 * Chance Snow Night
	 * Snow Day
	 * Snow Night
	 */
	static ArrayList<Integer> snowyGradients = new ArrayList<>(Arrays.asList(R.drawable.chancesnow_day, R.drawable.chancesnow_night,
	                                                                          R.drawable.snow_day, R.drawable.snow_night));

	/**
	 * Chance Sleet Day
	 * Chance Sleet Night
	 * Sleet Day
	 * Sleet Night
	 */
	static ArrayList<Integer> sleetGradients = new ArrayList<>(Arrays.asList(R.drawable.chancesleet_day, R.drawable.chancesleet_night,
	                                                                          R.drawable.sleet_day, R.drawable.sleet_night));

	/**
	 * Fog Day
	 * Fog Night
	 * Hazy Day
	 * Hazy Night
	 */
	static ArrayList<Integer> foggyGradients = new ArrayList<>(Arrays.asList(R.drawable.fog_day, R.drawable.fog_night,
	                                                                          R.drawable.hazy_day, R.drawable.hazy_night));

	/**
	 * Chance Thunderstorm Day
	 * Chance Thunderstorm Night
	 * Thunderstorm Day
	 * Thunderstorm Night
	 */
	static ArrayList<Integer> lightningGradients = new ArrayList<>(Arrays.asList(R.drawable.chancetstorms_day, R.drawable.chancetstorms_night,
	                                                                              R.drawable.tstorms_day, R.drawable.tstorms_night));

	/**
	 * Mostly Cloudy Day
	 * Mostly Cloudy Night
	 * Cloudy Day
	 * Cloudy Night
	 */
	static ArrayList<Integer> cloudyGradients = new ArrayList<>(Arrays.asList(R.drawable.mostlycloudy_day, R.drawable.mostlycloudy_night,
	                                                                            R.drawable.cloudy_day, R.drawable.cloudy_night));

	/**
	 * Unknown gradient
	 */
	static ArrayList<Integer> unknownGradients = new ArrayList<>(Arrays.asList(R.drawable.unknown_day, R.drawable.unknown_night));

	/**
	 * Get gradient drawable resource id for a weather status.
	 * @param weatherStatus The drawable resource id of the weather status icon.
	 * @return gradient drawable resource id
	 */
	public static int getGradientResIdForWeatherStatus(int weatherStatus) {
		// The lists hold weather status icon ids, with day and night forms of each state. They are
		// checked in this order and the first match wins. So an id placed in two lists takes the
		// earlier one.
		if (sunnyGradients.contains(weatherStatus)) {
			return R.drawable.weather_gradient_sunny;
		}
		if (rainyGradients.contains(weatherStatus)) {
			return R.drawable.weather_gradient_rain;
		}
		if (snowyGradients.contains(weatherStatus)) {
			return R.drawable.weather_gradient_snow;
		}
		if (sleetGradients.contains(weatherStatus)) {
			return R.drawable.weather_gradient_sleet;
		}
		if (foggyGradients.contains(weatherStatus)) {
			return R.drawable.weather_gradient_fog;
		}
		if (lightningGradients.contains(weatherStatus)) {
			return R.drawable.weather_gradient_lightning;
		}
		if (cloudyGradients.contains(weatherStatus)) {
			return R.drawable.weather_gradient_cloudy;
		}
		// Any id not found in the lists above falls through to here, including the unknown day and
		// night icons.
		return R.drawable.weather_gradient_unknown;
	}

	/**
	 * Color for a weather status.
	 * @param weatherStatus The drawable resource id of the weather status icon.
	 * @return color resource id
	 */
	public static int getColorResIdForWeatherStatus(int weatherStatus) {
		// This keeps the same list order as getGradientResIdForWeatherStatus, so a status always
		// gets a color from the same group as its gradient. Reordering one method without the
		// other breaks that pairing.
		if (sunnyGradients.contains(weatherStatus)) {
			return R.color.weather_sunny;
		}
		if (rainyGradients.contains(weatherStatus)) {
			return R.color.weather_rain;
		}
		if (snowyGradients.contains(weatherStatus)) {
			return R.color.weather_snow;
		}
		if (sleetGradients.contains(weatherStatus)) {
			return R.color.weather_sleet;
		}
		if (foggyGradients.contains(weatherStatus)) {
			return R.color.weather_fog;
		}
		if (lightningGradients.contains(weatherStatus)) {
			return R.color.weather_lightning;
		}
		if (cloudyGradients.contains(weatherStatus)) {
			return R.color.weather_cloudy;
		}
		// Any id not found in the lists above gets the unknown color.
		return R.color.weather_unknown;
	}
}
