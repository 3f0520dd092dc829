package com.campus.http.okgo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Map;

/**
 * 共用的Gson:字符串字段的null读写为""
 */
public class JsonUtils {

    private static Gson gson;

    /**
     * Created on first use. The method is synchronized so every caller gets the same single
     * instance with the null-string adapter.
     */
    public static synchronized Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder().registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory()).create();
        }
        return gson;
    }

    public static String toJson(Object object) {
        return getGson().toJson(object);
    }

    public static String map2json(Map map) {
        return getGson().toJson(map);
    }
}
