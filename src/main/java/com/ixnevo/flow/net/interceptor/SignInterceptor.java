/*
 * OkHttp interceptor that signs each outgoing request. It gets the cached access token for the
 * request's host and adds content headers and a set of X-Ca-* headers. It then stores in
 * X-Ca-Signature an HMAC that SignUtils computes over the method, the decoded path, the headers,
 * and the merged query and form parameters. The encryption-type header is 1 when
 * EncryptInterceptor has tagged the request and -1 otherwise.
 */
package com.ixnevo.flow.net.interceptor;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ixnevo.flow.net.auth.AccessTokenHelper;
import com.ixnevo.flow.net.auth.SignUtils;
import com.ixnevo.flow.net.util.Md5Util;
import com.ixnevo.flow.net.util.PrefsHelper;

import java.io.IOException;
import java.net.URLDecoder;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

public class SignInterceptor implements Interceptor {
    private Context context;

    public SignInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        final Request originRequest = chain.request();
        String pathSign = TextUtils.join("/", originRequest.url().pathSegments());

        String token = "";
        // A path containing token/get is sent with an empty token; any other request may block on
        // a synchronous token fetch when none is cached.
        if (!pathSign.contains("token/get")) {
            token = AccessTokenHelper.getAccessToken(context, originRequest.url().host(), false);
        }

        if ("encrypt".equals(originRequest.tag())) {
            return chain.proceed(buildSignedRequest(originRequest, token, "1"));
        } else {
            return chain.proceed(buildSignedRequest(originRequest, token, "-1"));
        }
    }

    private Request buildSignedRequest(Request originRequest, String token, String encryptType) throws IOException {
        // The nonce is the 32 hex digits of a random UUID, and the time is epoch milliseconds as
        // decimal text.
        String nonce = UUID.randomUUID().toString().replace("-", "");
        String times = String.valueOf(System.currentTimeMillis());
        List<String> signedHeaders = signedHeaderNames();

        Headers.Builder hbuilder = originRequest.headers().newBuilder();

        if (TextUtils.equals(originRequest.method(), "POST")) {
            RequestBody body = originRequest.body();
            if (body != null) {
                MediaType contentType = body.contentType();
                // Content-Type is set explicitly so the signer sees the value that is sent; a body
                // without a type is declared as a urlencoded form.
                if (contentType != null) {
                    hbuilder.set("Content-Type", contentType.toString());
                } else {
                    hbuilder.set("Content-Type", "application/x-www-form-urlencoded");
                }

                // There is no MD5 for urlencoded forms or when the digest fails, and then no
                // Content-MD5 header is sent or signed.
                String md5 = contentMd5(body);
                if (md5 != null) {
                    hbuilder.set("Content-MD5", md5);
                }
            }
        }

        Headers signedInHeaders = hbuilder.set("X-Ca-Request-With", "OUTSIDE")
                .set("X-Ca-App-Key", PrefsHelper.getString(context, "app",""))
                .set("X-Ca-Access-Token", token)
                .set("X-Ca-Request-Nonce", nonce)
                .set("X-Ca-Encryption-Type", encryptType)
                .set("X-Ca-Request-Time", times)
                .set("X-Ca-Signature-Headers", TextUtils.join(",", signedHeaders))
                .build();

        // The signature covers the headers just built, so it includes the new nonce, time and
        // token. The path is percent-decoded first, so /a%20b is signed as /a b. The body used is
        // the one that arrived, already encrypted if EncryptInterceptor replaced it.
        Request signedInRequest = originRequest.newBuilder()
                .headers(signedInHeaders)
                .header("X-Ca-Signature",
                        SignUtils.sign(
                                PrefsHelper.getString(context, "value", ""),
                                originRequest.method(),
                                URLDecoder.decode(originRequest.url().encodedPath(), "UTF-8"),
                                headersToMap(signedInHeaders),
                                collectParams(originRequest.url(), originRequest.body(), originRequest.method()),
                                signedHeaders)
                )
                .build();

        return signedInRequest;
    }

    /**
     * One list is both listed in X-Ca-Signature-Headers and passed to the signer, so adding a name
     * here does both; the signer lowercases the names.
     */
    private List<String> signedHeaderNames() {
        List<String> signedHeaders = new ArrayList<>();
        signedHeaders.add("X-Ca-App-Key");
        signedHeaders.add("X-Ca-Access-Token");
        signedHeaders.add("X-Ca-Request-Nonce");
        signedHeaders.add("X-Ca-Encryption-Type");
        signedHeaders.add("X-Ca-Request-Time");
        return signedHeaders;
    }

    /**
     * Keeps one value per name; for a repeated header, OkHttp's get returns the last value.
     */
    private Map<String, String> headersToMap(Headers headers) {
        Map<String, String> map = new HashMap<>();
        for (String name : headers.names()) {
            map.put(name, headers.get(name));
        }
        return map;
    }

    private Map<String, String[]> collectParams(HttpUrl httpUrl, RequestBody body, String method) {
        final Map<String, String[]> parameters = new HashMap<>();
        for (String name : httpUrl.queryParameterNames()) {
            // A query name without a value yields a null entry, which becomes an empty string.
            // Example: ?a=1&a with form field a=2 gives [1, "", 2], which the signer sorts and
            // joins as a=,1,2.
            String[] values = httpUrl.queryParameterValues(name).toArray(new String[1]);
            for (int i = 0; i < values.length; i++) {
                if (values[i] == null) {
                    values[i] = "";
                }
            }
            parameters.put(name, values);
        }

        if (TextUtils.equals(method, "POST")) {
            // Only FormBody fields are merged; multipart and other bodies add no parameters.
            if (body instanceof FormBody) {
                FormBody formBody = (FormBody) body;
                for (int i = 0; i < formBody.size(); i++) {
                    String name = formBody.name(i);
                    String[] values = parameters.get(name);
                    if (values != null) {
                        String[] newValues = new String[values.length + 1];
                        System.arraycopy(values, 0, newValues, 0, values.length);
                        newValues[values.length] = formBody.value(i);
                        parameters.put(name, newValues);
                    } else {
                        parameters.put(name, new String[]{formBody.value(i)});
                    }
                }
            }
        }

        return parameters;
    }

    private String contentMd5(@NonNull RequestBody body) throws IOException {
        MediaType contentType = body.contentType();
        if (contentType != null) {
            // Only the exact urlencoded type with no parameters is skipped; the same type with a
            // charset parameter is still hashed.
            if (contentType.equals(MediaType.parse("application/x-www-form-urlencoded"))) {
                return null;
            }
        }

        Buffer bf = new Buffer();
        // The body is written here and again when the request is sent, so it must allow repeated
        // writes.
        body.writeTo(bf);

        String md5 = null;
        try {
            md5 = Md5Util.md5(bf.clone().inputStream());
        } catch (NoSuchAlgorithmException e) {
            // A missing MD5 algorithm is only logged, and null is returned.
            e.printStackTrace();
        }
        return md5;
    }
}
