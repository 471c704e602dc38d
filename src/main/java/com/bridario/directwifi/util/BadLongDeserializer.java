/*
 * Gson deserializer for Long that parses an element's string form and returns 0L where parsing
 * throws NumberFormatException or NullPointerException.
 */
package com.bridario.directwifi.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class BadLongDeserializer implements JsonDeserializer<Long> {

    @Override
    public Long deserialize(JsonElement je, Type type, JsonDeserializationContext jdc)
            throws JsonParseException {
        try {
            // parseLong takes no decimal point, so "42" gives 42 but "42.0" gives 0.
            return Long.parseLong(je.getAsString());
        } catch (NumberFormatException nfe) {
            return 0L;
        } catch (NullPointerException npe) {
            return 0L;
        }
    }
}
