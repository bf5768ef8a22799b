package com.cysanor.weatherframework.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.cysanor.weatherframework.deserializers.PressureConverter;
import com.cysanor.weatherframework.deserializers.TemperatureConverter;

import java.util.Date;

/**
 *
 *  The weather for one forecast hour.
 *  JSON keys:
 *    - fl = {@link Double}: feelsLike
 *    - h = {@link Double}: humidity
 *    - lid = {@link String}: locationId
 *    - ut = {@link Long} -> UNIX 1970 Timestamp: observationTime
 *    - pt = {@link Double}: precipitation
 *    - ptp = {@link Double}: precipitationProbability
 *    - p = {@link Double}: pressure
 *    - sn = {@link Double}: snow
 *    - t = {@link Double}: temperature
 *    - uv = {@link Double}: uvIndex
 *    - wc = {@link String}: weatherCode
 *    - wd = {@link String}: weatherDescription
 *    - w = {@link Wind}: wind
 */
public class HourlyWeather {
    /**
     * id is package-private and has no JSON key. p and pt both go through PressureConverter, so
     * each must be an object whose "m" entry is taken. sn, ptp, h and uv are plain numbers read
     * directly. fl and t must be objects whose "f" entry is taken. creationTime is set when the
     * object is built, in whole seconds, so 1,700,000,000,999 ms becomes 1,700,000,000.
     */
    long id;

    /**
     * Seconds elapsed since January 1, 1970 UTC
     */
    public long creationTime = new Date().getTime() / 1000;

    /**
     * The temperature experienced by humans, determined by temperature and humidity
     */
    @JsonProperty("fl")
    @JsonDeserialize(converter = TemperatureConverter.class)
    public double feelsLike;

    /**
     * Measurement of humidity.
     */
    @JsonProperty("h")
    public double humidity;

    /**
     * The weather observation time, in UTC.
     */
    @JsonProperty("ut")
    public long observationTime;

    /**
     * A String representing the location id.
     */
    @JsonProperty("lid")
    public String locationId;

    /**
     * Cumulative amount of precipitation for the hour.
     */
    @JsonProperty("pt")
    @JsonDeserialize(converter = PressureConverter.class)
    public double precipitation;

    /**
     * Predicted probability of precipitation for the forecast hour.
     */
    @JsonProperty("ptp")
    public double precipitationProbability;

    /**
     * The pressure.
     */
    @JsonProperty("p")
    @JsonDeserialize(converter = PressureConverter.class)
    public double pressure;

    /**
     * Predicted amount of snowfall for the hour.
     */
    @JsonProperty("sn")
    public double snow;

    /**
     * The temperature for the forecast hour.
     */
    @JsonProperty("t")
    @JsonDeserialize(converter = TemperatureConverter.class)
    public double temperature;

    /**
     * The UV Index for the forecast hour.
     */
    @JsonProperty("uv")
    public double uvIndex;

    /**
     * A String code for the weather condition for the forecast hour.
     */
    @JsonProperty("wc")
    public String weatherCode;

    /**
     * A String representation of current weather, used for display purposes.
     */
    @JsonProperty("wd")
    public String weatherDescription;

    /**
     * {@link Wind} object for the forecast hour.
     */
    @JsonProperty("w")
    public Wind wind;
}
