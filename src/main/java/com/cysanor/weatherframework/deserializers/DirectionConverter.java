/*
 * Turns a wind direction object into an Integer by taking its d entry, once Jackson has read the
 * JSON as the String-to-Object map that getInputType declares.
 */
package com.cysanor.weatherframework.deserializers;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.fasterxml.jackson.databind.util.Converter;

import java.util.Map;

public class DirectionConverter implements Converter<Map<String, Object>, Integer> {

	@Override
	public Integer convert(Map<String, Object> direction) {
		// The cast holds only when d is a whole JSON number.
		return (Integer) direction.get("d");
	}
	
	@Override
	public JavaType getInputType(TypeFactory typeFactory) {
		return typeFactory.constructMapLikeType(Map.class, String.class, Object.class);
	}

	@Override
	public JavaType getOutputType(TypeFactory typeFactory) {
		return null;
	}
}
