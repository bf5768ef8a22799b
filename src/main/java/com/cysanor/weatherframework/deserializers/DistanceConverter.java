/*
 * Turns a unit-keyed object into one Double by taking its k entry, once Jackson has bound the JSON
 * to the String-to-Double map that getInputType declares.
 */
package com.cysanor.weatherframework.deserializers;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.fasterxml.jackson.databind.util.Converter;

import java.util.Map;

public class DistanceConverter implements Converter<Map<String, Double>, Double> {

	@Override
	public Double convert(Map<String, Double> distance) {
		// Gives null when k is absent.
		return distance.get("k");
	}

		
	@Override
	public JavaType getInputType(TypeFactory typeFactory) {
		return typeFactory.constructMapLikeType(Map.class, String.class, Double.class);
	}

	@Override
	public JavaType getOutputType(TypeFactory typeFactory) {
		return typeFactory.constructMapLikeType(Map.class, String.class, Double.class);
	}

}
