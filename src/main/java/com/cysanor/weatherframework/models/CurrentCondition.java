package com.cysanor.weatherframework.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.cysanor.weatherframework.deserializers.DistanceConverter;
import com.cysanor.weatherframework.deserializers.PressureConverter;
import com.cysanor.weatherframework.deserializers.TemperatureConverter;

import java.util.Date;

/**
 * The current weather condition for a specified location.
 *  JSON keys:
 *    - dp = {@link Double}: dewPointTemperature
 *    - fl = {@link Double}: feelsLike
 *    - hi = {@link Double}: heatIndex
 *    - h = {@link Double}: humidityPercentage
 *    - ut = {@link Long} -> UNIX 1970 Timestamp: observationTime
 *    - ph = {@link Double}: precipitationNextHour
 *    - pt = {@link Double}: precipitationToday
 *    - t = {@link Double}: temperature
 *    - u = {@link Double}: uvIndex
 *    - v = {@link Double}: visibility
 *    - wc = {@link String}: weatherCode
 *    - wd = {@link String}: weatherDescription
 *    - w = {@link Wind}: wind
 */
public class CurrentCondition {
    /**
     * id is package-private and has no JSON key. Each field with a converter must arrive as a JSON
     * object, not a plain number: TemperatureConverter keeps its "f" entry, PressureConverter its
     * "m" entry and DistanceConverter its "k" entry. Both precipitation fields go through
     * PressureConverter. h, u, ut, wc and wd are read directly. creationTime is set when the
     * object is built, in whole seconds, so 1,700,000,000,999 ms becomes 1,700,000,000. isNight
     * has no short key.
     */
    long id;

    /**
     * Seconds elapsed since January 1, 1970 UTC
     */
    public long creationTime = new Date().getTime() / 1000;

    /**
     * The dew point temperature.
     */
    @JsonProperty("dp")
    @JsonDeserialize(converter = TemperatureConverter.class)
    public double dewPointTemperature;


    /**
     * The temperature experienced by humans, determined by temperature and humidity.
     */
    @JsonProperty("fl")
    @JsonDeserialize(converter = TemperatureConverter.class)
    public double feelsLike;

    /**
     * The heat index.
     */
    @JsonProperty("hi")
    @JsonDeserialize(converter = TemperatureConverter.class)
    public double heatIndex;

    /**
     * Measurement of humidity.
     */
    @JsonProperty("h")
    public double humidityPercentage;

    /**
     * Day or night.
     *
     * <p>true if night, false if day</p>
     */
    public boolean isNight;

    /**
     * The observation time, in UTC.
     */
    @JsonProperty("ut")
    public long observationTime;

    /**
     * Amount of precipitation in the next hour.
     */
    @JsonProperty("ph")
    @JsonDeserialize(converter = PressureConverter.class)
    public double precipitationNextHour;

    /**
     * Amount of precipitation in the current day.
     */
    @JsonProperty("pt")
    @JsonDeserialize(converter = PressureConverter.class)
    public double precipitationToday;

    /**
     * The current temperature.
     */
    @JsonProperty("t")
    @JsonDeserialize(converter = TemperatureConverter.class)
    public double temperature;

    /**
     * The current uv index.
     */
    @JsonProperty("u")
    public double uvIndex;

    /**
     * The current visibility distance.
     */
    @JsonProperty("v")
    @JsonDeserialize(converter = DistanceConverter.class)
    public double visibility;

    /**
     * A String code for the current weather condition.
     */
    @JsonProperty("wc")
    public String weatherCode;

    /**
     * A String representation of current weather, used for display purposes.
     */
    @JsonProperty("wd")
    public String weatherDescription;

    /**
     * {@link Wind} object holding wind data.
     */
    @JsonProperty("w")
    public Wind wind;

}
