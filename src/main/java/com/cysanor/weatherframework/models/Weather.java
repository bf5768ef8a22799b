package com.cysanor.weatherframework.models;

import java.util.ArrayList;

/**
 * Contains the {@link CurrentCondition}, {@link com.cysanor.weatherframework.models.DailyWeather}
 * and {@link HourlyWeather} data, as well as timestamps for cache control.
 */
public class Weather {
    long id;

    public long createdTimeStamp;

    public long expirationInterval;

    public long formatVersion;

    /**
     * A new Weather always starts with a default current condition and two empty lists, never
     * null.
     */
    CurrentCondition currentCondition = new CurrentCondition();
    ArrayList<com.cysanor.weatherframework.models.DailyWeather> dailyWeathers = new ArrayList<>();
    ArrayList<HourlyWeather> hourlyWeathers = new ArrayList<>();
}
