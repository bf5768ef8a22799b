package com.cysanor.weatherframework.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.cysanor.weatherframework.deserializers.PressureConverter;
import com.cysanor.weatherframework.deserializers.TemperatureConverter;

import java.util.Date;

/**
 * The weather for one forecast day.
 *   JSON keys:
 *     - dl = {@link Double}: dayLength
 *     - wdtxt = {@link String}: descriptiveText
 *     - wdtxtm = {@link String}: descriptiveTextMetric
 *     - wdtxtmn = {@link String}: descriptiveTextMetricNight
 *     - wdtxtn = {@link String}: descriptiveTextNight
 *     - ha = {@link Double}: humidityAverage
 *     - lid = {@link String}: locationId
 *     - ut = {@link Long} -> UNIX 1970 Timestamp: observationTime
 *     - pt = {@link Double}: precipitation
 *     - ptd = {@link Double}: precipitationDay
 *     - ptn = {@link Double}: precipitationNight
 *     - ptp = {@link Double}: precipitationProbability
 *     - snd = {@link Double}: snowDay
 *     - snn = {@link Double}: snowNight
 *     - wr = {@link String}: sunrise
 *     - ws = {@link String}: sunset
 *     - tx = {@link Double}: temperatureHigh
 *     - t = {@link Double}: temperatureLow
 *     - uv = {@link Integer}: uvIndex
 *     - wc = {@link String}: weatherCode
 *     - wcn = {@link String}: weatherCodeNight
 *     - wd = {@link String}: weatherDescription
 *     - wa = {@link Wind}: windAverage
 *     - wx = {@link Wind}: windMax
 */
public class DailyWeather {
    /**
     * id is package-private and has no JSON key. Here "t" fills temperatureLow, while in
     * CurrentCondition and HourlyWeather the same key fills temperature. So the key meaning
     * depends on the class being read. pt, ptd and ptn must be objects whose "m" entry is taken.
     * ptp, ha, snd, snn and dl are plain numbers read directly. uv binds to an int here but to a
     * double in the other models. wr and ws are kept as the raw strings sent. wa and wx are both
     * Wind objects, so their own converters apply inside them. creationTime is set when the object
     * is built, in whole seconds, so 1,700,000,000,999 ms becomes 1,700,000,000.
     */
    long id;

    /**
     * Seconds elapsed since January 1, 1970 UTC
     */
    public long creationTime = new Date().getTime() / 1000;

    /**
     * Length of the forecast day.
     */
    @JsonProperty("dl")
    public double dayLength;

    /**
     * Descriptive text for the forecast summary.
     */
    @JsonProperty("wdtxt")
    public String descriptiveText;

    /**
     * Descriptive text for the forecast summary, in metric units.
     */
    @JsonProperty("wdtxtm")
    public String descriptiveTextMetric;

    /**
     * Descriptive text for the nighttime forecast summary, in metric units.
     */
    @JsonProperty("wdtxtmn")
    public String descriptiveTextMetricNight;

    /**
     * Descriptive text for the nighttime forecast summary.
     */
    @JsonProperty("wdtxtn")
    public String descriptiveTextNight;

    /**
     * Average relative humidity for the forecast day.
     */
    @JsonProperty("ha")
    public double humidityAverage;

    /**
     * The observation time, in UTC.
     */
    @JsonProperty("ut")
    public long observationTime;

    /**
     * A String representing the location id.
     */
    @JsonProperty("lid")
    public String locationId;

    /**
     * Predicted precipitation for the forecast day.
     */
    @JsonProperty("pt")
    @JsonDeserialize(converter = PressureConverter.class)
    public double precipitation;

    /**
     * Predicted precipitation for the daytime hours.
     */
    @JsonProperty("ptd")
    @JsonDeserialize(converter = PressureConverter.class)
    public double precipitationDay;

    /**
     * Predicted precipitation for the nighttime hours.
     */
    @JsonProperty("ptn")
    @JsonDeserialize(converter = PressureConverter.class)
    public double precipitationNight;

    /**
     * Predicted probability of precipitation for the forecast day.
     */
    @JsonProperty("ptp")
    public double precipitationProbability;

    /**
     * Predicted amount of snowfall for the day.
     */
    @JsonProperty("snd")
    public double snowDay;

    /**
     * Predicted amount of snowfall for the night.
     */
    @JsonProperty("snn")
    public double snowNight;

    /**
     * The time of the sunrise.
     */
    @JsonProperty("wr")
    public String sunrise;

    /**
     * The time of the sunset.
     */
    @JsonProperty("ws")
    public String sunset;

    /**
     * Highest expected temperature for the forecast day.
     */
    @JsonProperty("tx")
    @JsonDeserialize(converter = TemperatureConverter.class)
    public double temperatureHigh;

    /**
     * Lowest expected temperature for the forecast day.
     */
    @JsonProperty("t")
    @JsonDeserialize(converter = TemperatureConverter.class)
    public double temperatureLow;

    /**
     * The UV index for the forecast day.
     */
    @JsonProperty("uv")
    public int uvIndex;

    /**
     * A String code for the weather condition during daytime hours.
     */
    @JsonProperty("wc")
    public String weatherCode;

    /**
     * A String code for the weather condition during nighttime hours.
     */
    @JsonProperty("wcn")
    public String weatherCodeNight;

    /**
     * A String representation of current weather, used for display purposes.
     */
    @JsonProperty("wd")
    public String weatherDescription;

    /**
     * Average wind for the forecast day.
     */
    @JsonProperty("wa")
    public Wind windAverage;

    /**
     * Max wind for the forecast day.
     */
    @JsonProperty("wx")
    public Wind windMax;
}
