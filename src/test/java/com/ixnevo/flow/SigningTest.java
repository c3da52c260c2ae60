/*
 * Checks request signing and encryption, then the Gson string adapter, the null-safe converter,
 * the text that SignUtils signs and AesCipher's key-length rule. post sends through
 * EncryptInterceptor and then SignInterceptor, and a final interceptor records the request that
 * actually leaves. Credentials come from the app and value preferences that each test saves first.
 */
package com.ixnevo.flow;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ixnevo.flow.net.auth.NullSafeConverterFactory;
import com.ixnevo.flow.net.auth.SignUtils;
import com.ixnevo.flow.net.auth.StringAdapterFactory;
import com.ixnevo.flow.net.entities.BaseEntity;
import com.ixnevo.flow.net.exception.ApiException;
import com.ixnevo.flow.net.interceptor.EncryptInterceptor;
import com.ixnevo.flow.net.interceptor.SignInterceptor;
import com.ixnevo.flow.net.util.AesCipher;
import com.ixnevo.flow.net.util.PrefsHelper;

import org.junit.Test;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class SigningTest extends FeedTestBase {
    private static final String JSON = "{\"title\":\"x\"}";

    /** Posts the body (JSON when null) through EncryptInterceptor and SignInterceptor, as ApiFactory joins them. */
    private Response post(boolean encrypt, List<Request> sent, RequestBody body) throws Exception {
        // OkHttp runs interceptors in the order they are added, so the body is encrypted before it
        // is signed and the recorder sees the final form.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new EncryptInterceptor(app))
                .addInterceptor(new SignInterceptor(app))
                .addInterceptor(chain -> {
                    sent.add(chain.request());
                    return chain.proceed(chain.request());
                })
                .build();
        Request.Builder request = new Request.Builder().url(server.baseUrl() + "api/echo")
                .post(body != null ? body : RequestBody.create(MediaType.parse("application/json; charset=utf-8"), JSON));
        if (encrypt) request.header("Encrypt", "1");
        return client.newCall(request.build()).execute();
    }

    private static String body(Request request) throws Exception {
        Buffer buffer = new Buffer();
        request.body().writeTo(buffer);
        return buffer.readUtf8();
    }

    @Test
    public void encryptedJsonPostIsSignedAndAcceptedAndAWrongSecretIsRefused() throws Exception {
        PrefsHelper.saveString(app, "app", APP_KEY);
        PrefsHelper.saveString(app, "value", SECRET);
        List<Request> sent = new ArrayList<>();

        // The server answers 404 for the echo path once the signature passes, and 401 when it does
        // not.
        assertEquals(404, post(true, sent, null).code());
        Request encrypted = sent.get(sent.size() - 1);
        // The body is replaced by AesCipher's output under the saved secret and marked with
        // X-Ca-Encryption-Type 1. The Encrypt marker is stripped before sending.
        assertEquals(AesCipher.encrypt(JSON, SECRET), body(encrypted));
        assertEquals("1", encrypted.header("X-Ca-Encryption-Type"));
        assertNull(encrypted.header("Encrypt"));
        assertEquals(1, seen("POST /api/echo", "-> 404"));

        assertEquals(404, post(false, sent, null).code());
        assertEquals(JSON, body(sent.get(sent.size() - 1)));
        // Without the marker the JSON is sent plain and the type header is -1.
        assertEquals("-1", sent.get(sent.size() - 1).header("X-Ca-Encryption-Type"));

        // A different 32-character secret still encrypts, but the server refuses its signature.
        PrefsHelper.saveString(app, "value", "another-secret-0123456789abcdefg");
        assertEquals(401, post(true, sent, null).code());
        assertEquals(1, seen("POST /api/echo", "-> 401 bad signature"));

        // A multipart body is not encrypted even with the marker, so its form parts go out as
        // plain text.
        MultipartBody form = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("a", "b").build();
        post(true, sent, form);
        assertTrue(body(sent.get(sent.size() - 1)).contains("form-data; name=\"a\""));

        // A 12-character secret cannot key AES, so the call fails with IOException and the server
        // still counts only the four earlier posts.
        PrefsHelper.saveString(app, "value", "short-secret");
        try {
            post(true, sent, null);
            fail("a body that could not be encrypted was sent");
        } catch (IOException expected) {
            assertEquals(4, seen("POST /api/echo"));
        }
    }

    @Test
    public void aNullJsonStringReadsAsEmptyAndAnEmptyBodyAsNull() throws Exception {
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();
        Type type = new TypeToken<BaseEntity<String>>() {}.getType();
        BaseEntity<String> entity = gson.fromJson("{\"status\":200,\"data\":null}", type);
        assertEquals("", entity.getData());

        // Retrofit asks converter factories in the order they are added, so the null-safe one
        // turns an empty body into null while a real body still reaches Gson.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(server.baseUrl())
                .addConverterFactory(new NullSafeConverterFactory())
                .addConverterFactory(GsonConverterFactory.create(gson)).build();
        Converter<ResponseBody, Object> converter = retrofit.responseBodyConverter(type, new Annotation[0]);
        MediaType json = MediaType.parse("application/json");
        assertNull(converter.convert(ResponseBody.create(json, "")));
        assertEquals(200, ((BaseEntity<?>) converter.convert(ResponseBody.create(json, "{\"status\":200}"))).getStatus());
    }

    @Test
    public void stringToSignTakesFixedHeadersThenSortedHeadersThenSortedQuery() throws Exception {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Date", "Tue, 15 Dec 2026");
        headers.put("X-Ca-B", "2");
        headers.put("X-Ca-A", "1");
        headers.put("X-Other", "not signed");
        Map<String, String[]> params = new HashMap<>();
        params.put("b", new String[]{"2", "1"});
        params.put("a", new String[]{"x"});
        params.put("B", new String[]{"y"});
        // Expected text: the upper-cased method, the Content-Type and Date values and an empty
        // line. Then come the listed X-Ca headers, trimmed, lower-cased and sorted one per line,
        // with an empty value for X-Ca-C, which is absent. X-Ca-Signature and Content-Type are
        // left out of that block, and X-Other is never signed. Last comes the path with query keys
        // sorted case-sensitively, B before a, and b's values sorted and joined by commas.
        List<String> include = Arrays.asList("X-Ca-B", " x-ca-a ", "Content-Type", "X-Ca-Signature", "X-Ca-C");

        String expected = "POST\napplication/json\nTue, 15 Dec 2026\n\nx-ca-a:1\nx-ca-b:2\nx-ca-c:\n/path/to?B=y&a=x&b=1,2";
        // The signature is Base64 of HmacSHA256 over that text, keyed with the secret's UTF-8
        // bytes.
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        assertEquals(Base64.getEncoder().encodeToString(mac.doFinal(expected.getBytes(StandardCharsets.UTF_8))),
                SignUtils.sign(SECRET, "post", "/path/to", headers, params, include));
    }

    @Test
    public void aesRoundTripsAndRefusesAKeyThatIsNot32Characters() throws Exception {
        String cipher = AesCipher.encrypt("hello feed", SECRET);
        assertNotEquals("hello feed", cipher);
        assertEquals("hello feed", AesCipher.decrypt(cipher, SECRET));
        try {
            // A key one character shorter than SECRET is refused with ApiException.
            AesCipher.encrypt("x", SECRET.substring(1));
            fail("a 31-character key was taken");
        } catch (ApiException expected) {
            assertEquals("Default key size 32", expected.getMessage());
        }
    }
}
