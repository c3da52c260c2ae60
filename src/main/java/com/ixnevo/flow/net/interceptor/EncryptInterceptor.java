/*
 * OkHttp interceptor that acts only on requests carrying an Encrypt header. It strips that header
 * and tags the request with encrypt, and for POST bodies other than forms it replaces the body
 * with its AES-encrypted text, keyed by the stored value preference. SignInterceptor reads the tag
 * to choose encryption type 1, so this interceptor has to run before it in the chain. Requests
 * without the header pass through unchanged.
 */
package com.ixnevo.flow.net.interceptor;

import android.content.Context;
import android.text.TextUtils;

import com.ixnevo.flow.net.exception.ApiException;
import com.ixnevo.flow.net.util.AesCipher;
import com.ixnevo.flow.net.util.PrefsHelper;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

public class EncryptInterceptor implements Interceptor{
    private Context context;

    public EncryptInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        final Request request = chain.request();
        final Request.Builder builder = request.newBuilder();
        // 是否加密
        if (request.header("Encrypt") != null) {
            // Non-POST requests and POSTs without a body still lose the marker header and gain the
            // tag, but keep their body.
            builder.removeHeader("Encrypt").tag("encrypt");

            if (TextUtils.equals(request.method(), "POST")) {
                RequestBody body = request.body();
                if (body != null) {
                    Charset charset = Charset.forName("UTF-8");
                    MediaType contentType = body.contentType();
                    if (contentType != null) {
                        charset = contentType.charset(charset);
                        // Form bodies are sent as the original request, so they keep the marker
                        // header and get no tag. The urlencoded type matches only without
                        // parameters; a multipart type matches with its boundary.
                        if (contentType.equals(MediaType.parse("application/x-www-form-urlencoded"))) {
                            return chain.proceed(request);
                        }
                        if (contentType.type().equals("multipart") && contentType.subtype().equals("form-data")) {
                            return chain.proceed(request);
                        }
                    }

                    // The whole body is buffered and decoded as text in the charset of its content
                    // type, with UTF-8 as the default, so the body must be text in that charset.
                    Buffer bf = new Buffer();
                    body.writeTo(bf);

                    if (charset != null) {
                        String postData = bf.readString(charset);
                        try {
                            postData = AesCipher.encrypt(postData, PrefsHelper.getString(context, "value",""));
                        } catch (ApiException e) {
                            // ApiException is wrapped because IOException is the only checked
                            // exception intercept may throw.
                            throw new IOException(e.getMessage(), e);
                        }
                        // The new body keeps the original content type, which may be null.
                        RequestBody newbody = RequestBody.create(contentType, postData);
                        builder.post(newbody);
                    }
                }
            }
        }
        final Request newRequest = builder.build();
        return chain.proceed(newRequest);
    }
}
