/*
 * Gson adapter for String values that reads JSON null as an empty string and writes a Java null as
 * an empty string.
 */
package com.campus.http.okgo;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * 重写TypeAdapter，实现String转换，避免null
 */
public class StringNullAdapter extends TypeAdapter<String> {

    @Override
    public String read(JsonReader reader) throws IOException {

        String val = "";
        // nextNull must consume the null token even though its value is discarded, or the reader
        // would stay on it.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
        } else {
            val = reader.nextString();
        }
        return val;
    }

    @Override
    public void write(JsonWriter writer, String value) throws IOException {
        if (value == null) {
            writer.value("");
        } else {
            writer.value(value);
        }
    }
}
