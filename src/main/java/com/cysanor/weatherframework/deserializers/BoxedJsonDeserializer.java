/*
 * Reads a JSON object and returns one of its numbers as a Double, choosing the key from the name
 * of the member being deserialized. createContextual stores that name in a field, and deserialize
 * then tests it against substrings in a fixed order, reading the d, m, f or k entry.
 */
package com.cysanor.weatherframework.deserializers;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.ContextualDeserializer;

import java.io.IOException;

/**
 * Returns a {@link Double} value from an object node with the appropriate key, depending on the field name.
 */
public class BoxedJsonDeserializer extends JsonDeserializer<Double> implements ContextualDeserializer {

	private String name;

	@Override
	public JsonDeserializer<?> createContextual(DeserializationContext context, BeanProperty property)
			throws JsonMappingException {
		name = property.getMember().getName();
		return this;
	}

	@Override
	public Double deserialize(
			JsonParser jsonParser,
			DeserializationContext deserializationContext
	) throws IOException,
	         JsonProcessingException {
		JsonNode node = jsonParser.getCodec().readTree(jsonParser);
		if (name.contains("degrees")) {
			//Return degrees
			return node.get("d").asDouble();
		}
		if (name.contains("precipitation") || name.contains("pressure")) {
			return node.get("m").asDouble();
		}
		if (name.contains("temperature")) {
			return node.get("f").asDouble();
		}
		// Only speed is matched ignoring case, so windSpeed becomes windspeed and reads k.
		if (name.toLowerCase().contains("speed") || name.contains("visibility")) {
			return node.get("k").asDouble();
		}
		// Names that match no rule give 0.0.
		return 0.0;
	}
}
