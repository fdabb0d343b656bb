/*
 * Checks the two rules under every REST call without a server. HmacSigningInterceptor runs inside
 * a real OkHttpClient whose last interceptor records the signed request and answers 200 itself.
 * ResponseErrorMapper is fed hand-built Retrofit responses. The expected signature is recomputed
 * with the JDK's HmacSHA512 over a plus-joined string, so the test pins down the exact fields and
 * their order.
 */
package com.solraria.kaas.core.repository.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.solraria.kaas.core.repository.exception.ApiException;
import com.solraria.kaas.core.repository.exception.ApiUnauthorizedException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import retrofit2.HttpException;
import retrofit2.Response;

/**
 * The rules under every REST job: the request signature and the mapping of error answers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RestRulesTest {

    private static final MediaType JSON = MediaType.get("application/json; charset=UTF-8");

    @Test
    public void requestsAreSignedOverKeyMethodHostResourceAndBody() throws Exception {
        HmacSigningInterceptor signing = new HmacSigningInterceptor();
        List<Request> sent = new ArrayList<>();
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(signing)
                .addInterceptor(chain -> {
                    sent.add(chain.request());
                    return new okhttp3.Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                            .code(200).message("OK").body(ResponseBody.create(JSON, "{}")).build();
                })
                .build();
        Request put = new Request.Builder().url("https://backend.example:8443/mobilevkapi/1/clientdevices")
                .put(RequestBody.create(JSON, "{\"push_token\":\"t\"}")).build();
        Request get = new Request.Builder()
                .url("https://backend.example:8443/1/syncgateway/ecumessages/mobile?sharedDevices=a").build();

        // The same client signs the first two calls and, once the secret is emptied, leaves the
        // third unsigned, so credentials take effect between calls.
        signing.setCredentials("key-1", "secret-1");
        client.newCall(put).execute().close();
        client.newCall(get).execute().close();
        signing.setCredentials("key-1", "");
        client.newCall(get).execute().close();

        assertEquals("key-1", sent.get(0).header("x-kaas-apikey"));
        assertEquals("HMAC_SHA512", sent.get(0).header("x-kaas-signature-type"));
        // The string joins key, method, host without port, resource and body with '+'; here the
        // resource drops the /mobilevkapi prefix, and for the GET below it drops /1/syncgateway
        // and the query, with the empty body leaving a trailing '+'.
        assertEquals(hmac("secret-1", "key-1+PUT+backend.example+/1/clientdevices+{\"push_token\":\"t\"}"),
                sent.get(0).header("x-kaas-signature"));
        assertEquals(hmac("secret-1", "key-1+GET+backend.example+/ecumessages/mobile+"),
                sent.get(1).header("x-kaas-signature"));
        // With an empty secret neither the key header nor the signature header is sent.
        assertNull(sent.get(2).header("x-kaas-apikey"));
        assertNull(sent.get(2).header("x-kaas-signature"));
    }

    @Test
    public void errorAnswersBecomeTheSdkExceptions() throws Exception {
        ResponseErrorMapper mapper = new ResponseErrorMapper();
        Response<String> ok = Response.success("{}");
        // A successful response passes through as the very same object.
        assertSame(ok, mapper.apply(ok));

        assertThrows(ApiUnauthorizedException.class, "Invalid signature",
                mapper, 401, "{\"message\":\"Invalid signature\",\"code\":401}");
        // A 412 whose JSON uses error rather than message still maps to ApiUnauthorizedException
        // carrying that text.
        assertThrows(ApiUnauthorizedException.class, "Session expired",
                mapper, 412, "{\"error\":\"Session expired\",\"errorId\":12}");
        assertThrows(ApiException.class, "Unknown shared device",
                mapper, 400, "{\"message\":\"Unknown shared device\",\"code\":400}");
        // Another status with JSON lacking a message becomes ApiException with the text Unknown
        // error; a non-JSON or empty body stays Retrofit's HttpException.
        assertThrows(ApiException.class, "Unknown error", mapper, 503, "{}");
        assertThrows(HttpException.class, null, mapper, 502, "<html>Bad gateway</html>");
        assertThrows(HttpException.class, null, mapper, 404, "");
    }

    private static void assertThrows(Class<? extends Exception> type, String message, ResponseErrorMapper mapper,
                                     int code, String body) {
        try {
            mapper.apply(Response.error(code, ResponseBody.create(JSON, body)));
            // fail throws AssertionError, which is not an Exception, so a mapper that returns
            // normally fails the test instead of being caught below.
            fail(code + " " + body);
        } catch (Exception e) {
            assertTrue(code + " " + body + ": " + e, type.isInstance(e));
            // A null message skips the text check, as for the HttpException cases.
            if (message != null) {
                assertEquals(message, e.getMessage());
            }
        }
    }

    private static String hmac(String secret, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA512");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA512"));
        // Standard base64 with padding, the form the signature header is compared against.
        return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }
}
