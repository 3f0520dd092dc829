/*
 * OkGo callback base that reads the body as a string and converts it to the subclass's type
 * argument, returning the string itself when that type is String.
 */
package com.campus.http.okgo;

import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Progress;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

public abstract class GenericsCallback<T> implements Callback<T> {
    IGenericsSerializator serializator;

    public GenericsCallback(IGenericsSerializator serializator) {
        this.serializator = serializator;
    }

    @Override
    public T convertResponse(Response response) throws IOException {
        String str = response.body().string();
        // This works only for a subclass that fixes T with a plain class, as in new
        // GenericsCallback<String>(...){}; otherwise one of the casts fails.
        Type[] types = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments();
        Class<T> argument = (Class) types[0];
        if (argument == String.class) {
            return (T) str;
        }
        return serializator.transform(str, argument);
    }

    @Override
    public void downloadProgress(Progress paramProgress) {

    }

    @Override
    public void onFinish() {

    }

    @Override
    public void uploadProgress(Progress paramProgress) {

    }
}
