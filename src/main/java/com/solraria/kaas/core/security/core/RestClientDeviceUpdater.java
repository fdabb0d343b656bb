package com.solraria.kaas.core.security.core;

import com.solraria.kaas.core.repository.data.source.ClientDeviceUpdater;
import com.solraria.kaas.core.repository.net.RestApi;
import com.solraria.kaas.core.repository.net.request.UpdateClientDeviceJsonRequest;

import io.reactivex.Single;

/**
 * Sends client device updates through RestApi and also offers a hex formatter for byte arrays.
 */
public final class RestClientDeviceUpdater implements ClientDeviceUpdater {

    // Lowercase hex string; adding 0x100 keeps the leading zero of each byte
    public static String toHex(byte[] array) {
        // The capacity is two characters per byte plus two spare. A null array yields an empty
        // string.
        final int size = (array != null) ? (array.length << 1) + 2 : 16;
        // For 3 bytes the capacity is 8, of which 6 characters are used.
        final StringBuilder sb = new StringBuilder(size);
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                // Example: byte 0x05 becomes 0x105, which gives "105" and then "05". Byte -1 masks
                // to 0xFF, which gives "1ff" and then "ff".
                sb.append(Integer.toString((array[i] & 0xFF) + 0x100, 16).substring(1));
            }
        }
        return sb.toString();
    }

    /**
     * Not final because the no-argument constructor leaves it unset.
     */
    private RestApi restApi;

    /**
     * This constructor leaves restApi null, so updateClientDevice needs an instance built with a
     * RestApi.
     */
    public RestClientDeviceUpdater() {
    }

    public RestClientDeviceUpdater(RestApi restApi) {
        this.restApi = restApi;
    }

    @Override
    public final Single<Boolean> updateClientDevice(UpdateClientDeviceJsonRequest request) {
        // The RestApi Single is returned as is; nothing is subscribed here.
        return restApi.updateClientDevice(request);
    }
}
