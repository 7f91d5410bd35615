/*
 * Reads an integer field leniently. Blank text and the text null both become 0, any other value is
 * read as an int, and an unparseable number fails as JsonSyntaxException. Serializing wraps the
 * value as a primitive.
 */
package com.bytedance.topgo.utils;

import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonElement;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSerializationContext;

public class IntegerDefault0Adapter implements JsonDeserializer, JsonSerializer {
    @Override
    public final Object deserialize(JsonElement jsonValue, Type type, JsonDeserializationContext context) {
        // An empty string or "null" reads as 0
        try {
            // If getAsString throws, for example on a non-primitive value, the exception is
            // swallowed and the value goes on to getAsInt.
            if (jsonValue.getAsString().equals("") || jsonValue.getAsString().equals("null")) {
                return 0;
            }
        } catch (Exception e) {
        }
        try {
            // A NumberFormatException, such as one from non-numeric text, is rethrown below as
            // JsonSyntaxException. Other exceptions from getAsInt pass through unchanged.
            return Integer.valueOf(jsonValue.getAsInt());
        } catch (NumberFormatException e) {
            throw new JsonSyntaxException(e);
        }
    }

    @Override
    public final JsonPrimitive serialize(Object src, Type type, JsonSerializationContext context) {
        // The cast assumes an Integer; any other type fails with ClassCastException.
        return new JsonPrimitive((Integer) src);
    }
}
