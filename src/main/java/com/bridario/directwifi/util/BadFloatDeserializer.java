/*
 * Gson deserializer for Float that parses an element's string form and turns a
 * NumberFormatException or NullPointerException into 0.0F instead of failing.
 */
package com.bridario.directwifi.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class BadFloatDeserializer implements JsonDeserializer<Float> {

    @Override
    public Float deserialize(JsonElement je, Type type, JsonDeserializationContext jdc)
            throws JsonParseException {
        try {
            // For example, "2.5" gives 2.5F and "n/a" gives 0.0F.
            return Float.parseFloat(je.getAsString());
        } catch (NumberFormatException nfe) {
            return 0.0F;
        } catch (NullPointerException npe) {
            return 0.0F;
        }
    }
}
