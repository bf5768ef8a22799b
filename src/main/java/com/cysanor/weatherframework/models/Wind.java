/*
 * Holds wind data bound from JSON keys d, g and s, each an object reduced to one number:
 * DirectionConverter takes the d entry as degrees, and DistanceConverter takes the k entry for
 * gust and wind speed.
 */
package com.cysanor.weatherframework.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.cysanor.weatherframework.deserializers.DirectionConverter;
import com.cysanor.weatherframework.deserializers.DistanceConverter;

public class Wind {

	
	/**
	 * The wind direction, in degrees.
	 */
	@JsonProperty("d")
	@JsonDeserialize(converter = DirectionConverter.class)
	public int degrees;
	
	/**
	 * The wind gust speed.
	 */
	@JsonProperty("g")
	@JsonDeserialize(converter = DistanceConverter.class)
	public double gustSpeed;
	
	/**
	 * The wind speed.
	 */
	@JsonProperty("s")
	@JsonDeserialize(converter = DistanceConverter.class)
	public double windSpeed;
}
