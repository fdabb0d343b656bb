package no.dalnorel.host;

import android.content.Context;

import com.polidea.rxandroidble2.RxBleClient;
import com.solraria.kaas.ble.KaasVehicleBox;
import com.solraria.kaas.core.repository.net.KaasBackend;
import com.solraria.kaas.core.security.core.SecureChannel;
import com.solraria.kaas.library.external.Item;
import com.solraria.kaas.library.external.Unit;

import java.io.Closeable;
import java.security.KeyPair;
import java.util.Arrays;
import java.util.Base64;

import no.dalnorel.app.shortloop.CloudBoxxBox;
import no.dalnorel.host.ble.FakeRxBleClient;

/**
 * Test host, not a stand-in of its own: brings up the stand-ins that the start and the tests
 * through MainActivity share, with the virtual keys a person or a test puts into the page: the KaaS
 * backend with one vehicle and a virtual key for it, that vehicle's box and a CloudBoxx box, both in
 * the phone's Bluetooth range.
 */
public final class StandIns implements Closeable {
    public static final String KAAS_VEHICLE = "sd-1";
    public static final String KAAS_BOX_NAME = "KAAS-0001";
    public static final String CLOUDBOXX_QNR = "0123456789ABCDEF";
    public static final String CLOUDBOXX_KEY_ID = "cloudboxx-key-1";

    public final KaasBackend backend;
    public final KaasVehicleBox kaasBox;
    public final String kaasKeyId;
    public final CloudBoxxBox cloudBoxxBox;
    public final String cloudBoxxKey;

    public StandIns(Context context) throws Exception {
        backend = KaasBackend.start();
        KeyPair vehicleKey = SecureChannel.generateKeyPair();
        backend.addVehicle(KAAS_VEHICLE, KAAS_BOX_NAME, "RABBIT", vehicleKey.getPublic().getEncoded());
        kaasKeyId = backend.addVirtualKey(KAAS_VEHICLE);
        kaasBox = new KaasVehicleBox(KAAS_BOX_NAME, "00:11:22:33:44:01", vehicleKey,
                phone -> backend.mayOpen(KAAS_VEHICLE, phone.getEncoded()));
        kaasBox.setValue(Item.ITEM_BATTERYVOLTAGE, 12.6f, null);
        kaasBox.setValue(Item.ITEM_ODOMETER, 1234f, Unit.KM);
        kaasBox.setValue(Item.ITEM_GNSS_POSITION, Arrays.asList(59.91f, 10.75f), null);

        byte[] token = new byte[40];
        for (int i = 0; i < token.length; i++) token[i] = (byte) (i * 7);
        byte[] sessionKey = "0123456789abcdef".getBytes();
        cloudBoxxBox = new CloudBoxxBox(CLOUDBOXX_QNR, "00:11:22:33:44:55", token, sessionKey);
        cloudBoxxBox.setVehicleData(124, 123456, 59.91f, 10.75f);
        Base64.Encoder base64 = Base64.getEncoder();
        cloudBoxxKey = "{\"uuid\":\"" + CLOUDBOXX_KEY_ID + "\",\"qnr\":\"" + CLOUDBOXX_QNR + "\",\"token\":\""
                + base64.encodeToString(token) + "\",\"sessionKey\":\"" + base64.encodeToString(sessionKey) + "\"}";

        // The cast holds only with the stub RxBleClient; the library's create returns its own
        // client.
        FakeRxBleClient bluetooth = (FakeRxBleClient) RxBleClient.create(context);
        bluetooth.add(kaasBox);
        bluetooth.add(cloudBoxxBox);
    }

    @Override
    public void close() {
        backend.close();
    }
}
