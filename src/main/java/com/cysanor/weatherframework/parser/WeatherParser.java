package com.cysanor.weatherframework.parser;

import com.cysanor.weatherframework.models.Weather;

import org.json.JSONObject;

/**
 * Returns a {@link Weather} object for the given JSON; the JSON is not read yet.
 */
public class WeatherParser {
    /**
     * Each call returns a new instance holding only the defaults.
     */
    public static Weather parseWeather(JSONObject json) {
        Weather weather = new Weather();
        return weather;
    }
}
