/*
 * OkHttp interceptor that signs outgoing requests once credentials are set, adding an API key
 * header, an HMAC-SHA512 signature header and a signature-type header. intercept reads the request
 * body as UTF-8 text and passes it to computeSignature along with the key, method, host and
 * encoded path, then attaches the Base64 result. The credentials sit in two mutable fields that
 * are read on every request, so setCredentials applies to later calls on the same instance. They
 * are carried along when the object is parcelled.
 */
package com.solraria.kaas.core.repository.net;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import com.solraria.kaas.logging.Plop;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;

public class HmacSigningInterceptor implements Interceptor, Parcelable {

    private String secret;
    private String apiKey;

    public final static Creator<HmacSigningInterceptor> CREATOR = new Creator<HmacSigningInterceptor>() {
        @Override
        public HmacSigningInterceptor createFromParcel(Parcel in) {
            return new HmacSigningInterceptor(in);
        }

        @Override
        public HmacSigningInterceptor[] newArray(int size) {
            return new HmacSigningInterceptor[size];
        }
    };

    public HmacSigningInterceptor() {}

    /**
     * If either value is null or empty, signing is off and requests pass through without any of
     * the three headers.
     */
    public final void setCredentials(String apiKey, String secret) {
        this.apiKey = apiKey;
        this.secret = secret;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder newRequest = request.newBuilder();

        if (apiKey != null && secret != null && !apiKey.isEmpty() && !secret.isEmpty()) {
            newRequest.addHeader(RestApi.HEADER_AUTH_API, apiKey);

            String body = "";
            if(request.body() !=  null) {
                // The body is copied into a separate buffer, so the request sent on keeps its
                // original body. With no body, the signed text ends in an empty field.
                Buffer buffer = new Buffer();
                request.body().writeTo(buffer);
                body = buffer.buffer().readUtf8();
                buffer.close();
            }
            // Line breaks are stripped from the Base64 text so the header value stays on one line.
            String signature = computeSignature(apiKey, secret, request.method(),
                    request.url().host(), request.url().encodedPath(),  body).replace("\n", "");
            newRequest.addHeader(RestApi.HEADER_AUTH_SIGNATURE, signature);
            newRequest.addHeader(RestApi.HEADER_SIGNATURE_TYPE, "HMAC_SHA512");
        }

        return chain.proceed(newRequest.build());
    }

    /*
     * Signature:
     * base64Encode(hmacSHA512("{apiKeyId}+{httpVerb}+{serverHost}+{requestResource}+{bodyString}", {apiKeySecret}))
     */
    private static String computeSignature(String apiKey, String secret, String verb,
                                    String host, String resource, String body) {
        String signature = null;

        try {
            byte[] byteKey = secret.getBytes("UTF-8");
            final String HMAC_SHA512 = "HmacSHA512";
            Mac sha512_HMAC = Mac.getInstance(HMAC_SHA512);
            SecretKeySpec keySpec = new SecretKeySpec(byteKey, HMAC_SHA512);
            sha512_HMAC.init(keySpec);

            // Known path prefixes are removed before signing. For example, "/mobilevkapi/keys"
            // becomes "/keys", so key "k", GET, host "h" and an empty body sign the text
            // "k+GET+h+/keys+".
            if(resource.contains("/mobilevkapi")){
                resource = resource.replace("/mobilevkapi", "");
            }

            if(resource.contains("/1/syncgateway")){
                resource = resource.replace("/1/syncgateway", "");
            }
            String baseString = String.format("%s+%s+%s+%s+%s", apiKey, verb, host, resource, body);
            byte[] macData = sha512_HMAC.doFinal(baseString.getBytes("UTF-8"));
            signature = Base64.encodeToString(macData, Base64.NO_WRAP);
        } catch (UnsupportedEncodingException | InvalidKeyException | NoSuchAlgorithmException e) {
            // On any of these failures the error is logged and null is returned instead of a
            // signature.
            Plop.e(e);
        }

        return signature;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // apiKey is written before secret, and the Parcel constructor reads them back in that same
        // order.
        dest.writeString(apiKey);
        dest.writeString(secret);
    }

    protected HmacSigningInterceptor(Parcel in) {
        apiKey = in.readString();
        secret = in.readString();
    }
}
