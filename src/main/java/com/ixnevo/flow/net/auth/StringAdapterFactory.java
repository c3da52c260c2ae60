/*
 * Gives Gson a StringTypeAdapter for values declared exactly as String; returning null for every
 * other type lets Gson fall through to its other factories.
 */
package com.ixnevo.flow.net.auth;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

public class StringAdapterFactory<T> implements TypeAdapterFactory {

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        if (type.getRawType() == String.class) {
            return (TypeAdapter<T>) new StringTypeAdapter();
        }
        return null;
    }
}
