/*
 * Wraps whatever response converter Retrofit would otherwise pick, so that a body declaring zero
 * length converts to null instead of reaching the delegate.
 */
package com.ixnevo.flow.net.auth;

import retrofit2.Converter;
import retrofit2.Retrofit;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

public class NullSafeConverterFactory extends Converter.Factory {

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Retrofit looks only at factories after this one, so this factory must be registered
        // ahead of the converter that does the real parsing.
        final Converter<ResponseBody, ?> delegate = retrofit.nextResponseBodyConverter(this, type, annotations);

        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody body) throws IOException {
                if (body.contentLength() == 0) {
                    return null;
                } else {
                    return delegate.convert(body);
                }
            }
        };
    }
}
