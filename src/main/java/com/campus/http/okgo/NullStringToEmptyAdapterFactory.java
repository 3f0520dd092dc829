/*
 * Gson factory that supplies a StringNullAdapter only for String; returning null for every other
 * type lets Gson fall through to its next matching adapter.
 */
package com.campus.http.okgo;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

public class NullStringToEmptyAdapterFactory<T> implements TypeAdapterFactory {
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        Class<T> rawType = (Class<T>) type.getRawType();
        if(rawType != String.class) return null;
        else return (TypeAdapter<T>) new StringNullAdapter();
    }
}
