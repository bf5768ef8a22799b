/*
 * Static helpers that turn numbers into display strings. Coordinates become degrees, minutes and
 * seconds followed by a localized compass letter. Speed, distance, temperature and pressure are
 * converted between unit enums, rounded to a fixed number of decimals in the default locale, and
 * optionally given a localized unit label. Display units are converted with a Context and labeled
 * px or dp. Each format method has a shorter overload that calls the full one with withUnit set to
 * true.
 */
package com.cysanor.framework.core.general.unit;

import android.content.Context;

import com.cysanor.framework.R;

import java.math.BigDecimal;
import java.text.NumberFormat;

public class CrUnitTools {

	public static String formatLatitude(double latitude, Context context) {
		String suffix = "";
		// Only strictly positive latitudes count as north; zero and negative values get the south
		// letter. The letter is the upper-cased first character of the localized word, followed by
		// a space that ends up trailing the result.
		if(latitude > 0) {
			suffix = context.getString(R.string.north).toUpperCase().charAt(0) + " ";
		} else {
			suffix = context.getString(R.string.south).toUpperCase().charAt(0) + " ";
		}
		
		Double latitudeDouble = Math.abs(latitude);		
		int degree = latitudeDouble.intValue();
		// BigDecimal.valueOf uses the double's shortest decimal string, so the fraction subtracts
		// exactly. For example, 52.5125 gives degree 52 and minutes 30.75, then mins 30 and secs
		// 45, producing 52° 30' 45" followed by the suffix.
		BigDecimal minutes = BigDecimal.valueOf(latitudeDouble).subtract(BigDecimal.valueOf(degree)).multiply(BigDecimal.valueOf(60));
		int mins = minutes.intValue();
		// intValue truncates, so seconds are floored rather than rounded: 12.9 seconds shows as
		// 12.
		int secs = minutes.subtract(BigDecimal.valueOf(mins)).multiply(BigDecimal.valueOf(60)).intValue();
		return degree + "° " + mins + "' " + secs + "\"" + " " + suffix; 
	}

	public static String formatLongitude(double longitude, Context context) {
		String suffix = "";
		// As with latitude, zero and negative longitudes get the west letter.
		if(longitude > 0) {
			suffix = context.getString(R.string.east).toUpperCase().charAt(0) + " ";
		} else {
			suffix = context.getString(R.string.west).toUpperCase().charAt(0) + " ";
		}

		Double longitudeDouble = Math.abs(longitude);
		int degree = longitudeDouble.intValue();
		BigDecimal minutes = BigDecimal.valueOf(longitudeDouble).subtract(BigDecimal.valueOf(degree)).multiply(BigDecimal.valueOf(60));
		int mins = minutes.intValue();
		int secs = minutes.subtract(BigDecimal.valueOf(mins)).multiply(BigDecimal.valueOf(60)).intValue();
		
		// Applies the same truncation as formatLatitude. For example, -4.25 becomes 4° 15' 0"
		// followed by the west letter and a space.
		return Integer.toString(degree) + "° " + Integer.toString(mins) + "' " + Integer.toString(secs) + "\"" + " " + suffix;
	}

	/**
	 * Reformat given value with given decimals
	 * @param value Value to format
	 * @param decimals Number of decimals
	 * @return Formatted value
	 */
	public static String formatRoundedFloatValue(double value, int decimals) {
		// getInstance uses the default locale, so separators follow the device. With 2 decimals,
		// 1234.5 gives "1,234.50" in an English locale and "1.234,50" in German. Setting the
		// minimum and maximum fraction digits to the same value fixes the digit count, padding
		// with zeros or rounding half-even as needed.
		NumberFormat df = NumberFormat.getInstance();
		df.setMinimumFractionDigits(decimals);
		df.setMaximumFractionDigits(decimals);

		return df.format(value);
	}

	public static String formatSpeed(float speed, CrSpeedUnit fromConversionUnit, CrSpeedUnit toConversionUnit, int decimals, Context context) {
		return formatSpeed(speed, fromConversionUnit, toConversionUnit, decimals, true, context);
	}

	public static String formatSpeed(float speed, CrSpeedUnit fromConversionUnit, CrSpeedUnit toConversionUnit, int decimals, boolean withUnit, Context context) {

		// The target enum converts from the source unit first, and the result is rounded before a
		// label is chosen.
		String toSpeed = formatRoundedFloatValue(toConversionUnit.convert(speed, fromConversionUnit), decimals);
		String toString = "";

		// Each case appends a space and the localized unit name only when withUnit is true. A
		// target without a case here yields an empty string.
		switch (toConversionUnit) {
			case METERS_PER_SECOND:
				toString = toSpeed + ((withUnit) ? (" " + context.getString(R.string.ms)) : "");
				break;
			case KILOMETERS_PER_HOUR:
				toString = toSpeed + ((withUnit) ? (" " + context.getString(R.string.kmh)) : "");
				break;
			case MILES_PER_HOUR:
				toString = toSpeed + ((withUnit) ? (" " + context.getString(R.string.mph)) : "");
				break;
			case KNOTS_PER_HOUR:
				toString = toSpeed + ((withUnit) ? (" " + context.getString(R.string.kn)) : "");
				break;
			// Beaufort is printed as a bare number, with no label even when withUnit is true.
			case BEAUFORT:
				toString = toSpeed;
				break;
		}

		return toString;
	}

	public static String formatDistance(float distance, CrDistanceUnit fromConversionUnit, CrDistanceUnit toConversionUnit, int decimals, Context context) {
		return formatDistance(distance, fromConversionUnit, toConversionUnit, decimals, true, context);
	}

	public static String formatDistance(float distance, CrDistanceUnit fromConversionUnit, CrDistanceUnit toConversionUnit, int decimals, boolean withUnit, Context context) {

		String toDistance = formatRoundedFloatValue(toConversionUnit.convert(distance, fromConversionUnit), decimals);
		String toString = "";
		switch (toConversionUnit)
		{
			case METERS:
				toString = toDistance + ((withUnit) ? (" " + context.getString(R.string.meter)) : "");
				break;
			case CENTIMETERS:
				toString = toDistance + ((withUnit) ? (" " + context.getString(R.string.cm)) : "");
				break;
			case MILLIMETERS:
				toString = toDistance + ((withUnit) ? (" " + context.getString(R.string.mm)) : "");
				break;
			case KILOMETERS:
				toString = toDistance + ((withUnit) ? (" " + context.getString(R.string.km)) : "");
				break;
			case FEET:
				toString = toDistance + ((withUnit) ? (" " + context.getString(R.string.feet)) : "");
				break;
			case MILES:
				toString = toDistance + ((withUnit) ? (" " + context.getString(R.string.mile)) : "");
				break;
			case INCHES:
				toString = toDistance + ((withUnit) ? (" " + context.getString(R.string.inches)) : "");
				break;
		}
		return toString;
	}

	public static String formatTemperature(float temperature, CrTemperatureUnit fromConversionUnit, CrTemperatureUnit toConversionUnit, int decimals, Context context) {
		return formatTemperature(temperature, fromConversionUnit, toConversionUnit, decimals, true, context);
	}

	public static String formatTemperature(float temperature, CrTemperatureUnit fromConversionUnit, CrTemperatureUnit toConversionUnit, int decimals, boolean withUnit, Context context) {

		String toTemperature = formatRoundedFloatValue(toConversionUnit.convert(temperature, fromConversionUnit), decimals);
		String toString = "";
		switch (toConversionUnit){
			case FAHRENHEIT:
				// Temperature labels carry a degree sign, Kelvin included. For example, 21.5 in
				// Celsius yields "21.5 °" followed by the celsius string.
				toString = toTemperature + ((withUnit) ? (" °" + context.getString(R.string.fahrenheit)) : "");
				break;
			case CELSIUS:
				toString = toTemperature + ((withUnit) ? (" °" + context.getString(R.string.celcius)) : "");
				break;
			case KELVIN:
				toString = toTemperature + ((withUnit) ? (" °" + context.getString(R.string.kelvin)) : "");
				break;
		}

		return toString;
	}

	public static String formatPressure(float pressure, CrPressureUnit fromConversionUnit, CrPressureUnit toConversionUnit, int decimals, Context context) {
		return formatPressure(pressure, fromConversionUnit, toConversionUnit, decimals, true, context);
	}

	public static String formatPressure(float pressure, CrPressureUnit fromConversionUnit, CrPressureUnit toConversionUnit, int decimals, boolean withUnit, Context context) {

		String toPressure = formatRoundedFloatValue(toConversionUnit.convert(pressure, fromConversionUnit), decimals);
		String toString = "";

		switch (toConversionUnit){
			case INCHES_OF_MERCURY:
				toString = toPressure + ((withUnit) ? (" " + context.getString(R.string.inhg)) : "");
				break;
			case MILLIBAR:
				toString = toPressure + ((withUnit) ? (" " + context.getString(R.string.mbar)) : "");
				break;
		}

		return toString;
	}

	public static String formatDisplayUnit(int unit, CrDisplayUnit fromConversionUnit, CrDisplayUnit toConversionUnit, int decimals, Context context) {
		return formatDisplayUnit(unit, fromConversionUnit, toConversionUnit, decimals, true, context);
	}

	public static String formatDisplayUnit(int unit, CrDisplayUnit fromConversionUnit, CrDisplayUnit toConversionUnit, int decimals, boolean withUnit, Context context) {

		// convert returns an int, which is printed as is. The px and dp labels are fixed text, not
		// localized resources.
		String toUnit = Integer.toString(toConversionUnit.convert(context, unit, fromConversionUnit));
		String toString = "";

		switch (toConversionUnit){
			case PIXELS:
				toString = toUnit + ((withUnit) ? " px" : "");
				break;
			case DENSITY_PIXELS:
				toString = toUnit + ((withUnit) ? " dp" : "");
				break;
		}

		return toString;
	}

}
