/*
 * Gson adapter that reduces request_params to one string of JSON text, whichever shape the server
 * sends.
 */
package com.ai.photoart.fx.network;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Reads a task's "request_params", which the server sends either as a JSON object or as a string,
 * into its JSON text; writes it back as a string.
 */
public class RequestParamsAdapter extends TypeAdapter<String> {

    @Override
    public void write(JsonWriter out, String value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.value(value);
        }
    }

    @Override
    public String read(JsonReader in) throws IOException {
        // Consumes exactly the next value, whatever its type.
        JsonElement element = JsonParser.parseReader(in);
        if (element == null || element.isJsonNull()) {
            return null;
        }
        // An object {"a":1} is re-serialized to its text, and the string "{\"a\":1}" gives the
        // same text; a number 5 gives "5". Writing always emits a string, so an object read in
        // goes back out quoted.
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }
}
