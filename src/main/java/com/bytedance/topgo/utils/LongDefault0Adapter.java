/*
 * Reads a long field leniently. Blank text and the text null both become 0L, any other value is
 * read as a long, and an unparseable number fails as JsonSyntaxException. Serializing wraps the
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

public class LongDefault0Adapter implements JsonDeserializer, JsonSerializer {
    @Override
    public final Object deserialize(JsonElement jsonValue, Type type, JsonDeserializationContext context) {
        // An empty string or "null" reads as 0
        try {
            // If getAsString throws, for example on a non-primitive value, the exception is
            // swallowed and the value goes on to getAsLong.
            if (jsonValue.getAsString().equals("") || jsonValue.getAsString().equals("null")) {
                return 0L;
            }
        } catch (Exception e) {
        }
        try {
            // A NumberFormatException, such as one from non-numeric text, is rethrown below as
            // JsonSyntaxException. Other exceptions from getAsLong pass through unchanged.
            return Long.valueOf(jsonValue.getAsLong());
        } catch (NumberFormatException e) {
            throw new JsonSyntaxException(e);
        }
    }

    @Override
    public final JsonPrimitive serialize(Object src, Type type, JsonSerializationContext context) {
        // The cast assumes a Long; any other type fails with ClassCastException.
        return new JsonPrimitive((Long) src);
    }
}
