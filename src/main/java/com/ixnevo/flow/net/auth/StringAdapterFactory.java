package com.ixnevo.flow.net.auth;

import com.ixnevo.flow.a.a.f;
import com.ixnevo.flow.a.a.v;
import com.ixnevo.flow.a.a.w;

public class StringAdapterFactory<T> implements w {

    @Override
    public <T> v<T> a(f gson, com.ixnevo.flow.a.a.c.a<T> type) {
        // Only String gets the adapter; any other type yields null.
        if (type.a() == String.class) {
            return (v<T>) new StringTypeAdapter();
        }
        return null;
    }
}
