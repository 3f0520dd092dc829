/*
 * Deserializes a JSON response into the requested class with the shared Gson from JsonUtils.
 */
package com.campus.http.okgo;

import com.google.gson.Gson;

public class JsonGenericsSerializator implements IGenericsSerializator {
    Gson gson = JsonUtils.getGson();
    @Override
    public <T> T transform(String response, Class<T> classOfT) {
        return gson.fromJson(response,classOfT);
    }
}
