/*
 * Parses a virtual key from a flat JSON object of string properties and writes it back out with
 * toJson. fromJson checks that uuid, qnr, token and sessionKey are each present and that qnr is
 * sixteen upper-case hex characters, then Base64-decodes token and sessionKey into bytes.
 * Malformed JSON or Base64 surfaces as IllegalArgumentException, a missing property as
 * InvalidKeyException and a bad qnr as BadQnrException. The constructor is private, so instances
 * come only from fromJson.
 */
package no.dalnorel.app.shortloop;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Pattern;

import no.dalnorel.app.shortloop.exception.BadQnrException;
import no.dalnorel.app.shortloop.exception.InvalidKeyException;

final class InversVirtualKey {
    /**
     * Exactly 16 characters, each 0-9 or A-F; lower-case hex fails the match.
     */
    private static final Pattern QNR_PATTERN = Pattern.compile("^[0-9A-F]{16}$");

    private static final Gson GSON = new Gson();

    private final String id;
    private final String qnr;
    private final byte[] token;
    private final byte[] sessionKey;

    private InversVirtualKey(String id, String qnr, byte[] token, byte[] sessionKey) {
        this.id = id;
        this.qnr = qnr;
        this.token = token;
        this.sessionKey = sessionKey;
    }

    public static InversVirtualKey fromJson(String json) throws InvalidKeyException, BadQnrException {
        // The TypeToken captures the generic Map<String, String> type, so Gson builds a map of
        // strings rather than a raw map.
        Type type = new TypeToken<Map<String, String>>(){}.getType();
        Map<String, String> values;
        try {
            //noinspection ConstantConditions
            values = GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            throw new IllegalArgumentException("Invalid json", e);
        }
        // Gson gives null for an empty string or a JSON null.
        if (values == null) {
            throw new IllegalArgumentException("Invalid json");
        }

        // Properties are checked in the order uuid, qnr, token, sessionKey, so the first failing
        // one decides which exception is thrown.
        String id = getString(values, "uuid");

        String qnr = getString(values, "qnr");
        if (!QNR_PATTERN.matcher(qnr).matches()) {
            throw new BadQnrException("Malformed QNR");
        }

        byte[] token = getBase64(values, "token");
        byte[] sessionKey = getBase64(values, "sessionKey");

        //noinspection ConstantConditions
        return new InversVirtualKey(id, qnr, token, sessionKey);
    }

    /**
     * Only uuid goes through Gson for quoting and escaping; qnr is inserted as is, which the
     * fromJson pattern limits to hex characters. fromJson reads by name, so the property order
     * here does not matter.
     */
    public String toJson() {
        return '{' +
                "\"uuid\":" + GSON.toJson(id) +
                ",\"qnr\":\"" + qnr + '\"' +
                ",\"sessionKey\":\"" + Base64.encodeToString(sessionKey, Base64.DEFAULT) + '\"' +
                ",\"token\":\"" + Base64.encodeToString(token, Base64.DEFAULT) + '\"' +
                '}';
    }

    public String getId() {
        return id;
    }

    public String getQnr() {
        return qnr;
    }

    byte[] getToken() {
        return token;
    }

    byte[] getSessionKey() {
        return sessionKey;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        InversVirtualKey that = (InversVirtualKey) o;

        // id is not compared, so two keys that differ only in uuid are equal.
        return qnr.equals(that.qnr) && Arrays.equals(token, that.token) && Arrays.equals(sessionKey, that.sessionKey);
    }

    @Override
    public int hashCode() {
        // Hashes only token; equal keys always have equal tokens, so this stays consistent with
        // equals.
        return Arrays.hashCode(token);
    }

    /**
     * A null from the map, whether the key is absent or mapped to JSON null, is reported as a
     * missing property.
     */
    private static String getString(Map<String, String> values, String key) throws InvalidKeyException {
        String value = values.get(key);
        if (value == null) {
            throw new InvalidKeyException("Missing property: " + key);
        } else {
            return value;
        }
    }

    private static byte[] getBase64(Map<String, String> values, String key) throws InvalidKeyException {
        String value = getString(values, key);
        try {
            // Android's Base64.decode throws IllegalArgumentException on bad input; it is rethrown
            // with the property name added.
            return Base64.decode(value, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Invalid base64 for key: " + key, e);
        }
    }
}
