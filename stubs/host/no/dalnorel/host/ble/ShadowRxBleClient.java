package no.dalnorel.host.ble;

import android.content.Context;

import com.polidea.rxandroidble2.RxBleClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in seam: a Robolectric shadow of RxBleClient.create(Context), registered for every run in
 * robolectric.properties, so every caller in the app gets the stand-in phone Bluetooth stack
 * (FakeRxBleClient) instead of the real one.
 */
@Implements(RxBleClient.class)
public class ShadowRxBleClient {

    @Implementation
    protected static RxBleClient create(Context context) {
        return FakeRxBleClient.get(context);
    }
}
