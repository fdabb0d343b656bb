/*
 * Drives the bridge the way page JavaScript does. Each call carries a numeric callback id, and its
 * answer is read back from the javascript: URL the bridge hands to the WebView, which calls
 * nativeCallResolve, nativeCallReject or a listener function with that id and a JSON string. setUp
 * registers one box with QNR, the fixed token and the session key in the fake BLE client, and
 * routes the bridge through a reflective Proxy to Invers. Tests select a key built by key(), then
 * scan, connect, operate, read data, disconnect or close, and check each step's resolved or
 * rejected value. nextId must be called before each bridge call so that resolved() and rejected()
 * wait for the newest id.
 */
package no.dalnorel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.polidea.rxandroidble2.RxBleClient;

import io.reactivex.Single;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import no.dalnorel.app.shortloop.AgentCommunicator;
import no.dalnorel.app.shortloop.CloudBoxxBox;
import no.dalnorel.app.shortloop.Invers;
import no.dalnorel.host.ble.FakeRxBleClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The miveo_invers bridge as MainActivity builds it (JsAgentCommunicator over a Proxy-wrapped
 * Invers), driven like page JavaScript against the CloudBoxx stand-in. App needs the KaaS SDK and
 * is not built yet, hence the plain Application.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InversBridgeTest {

    private static final String QNR = "0123456789ABCDEF";
    private static final byte[] TOKEN = new byte[40];
    private static final byte[] SESSION_KEY = "0123456789abcdef".getBytes();
    private static final Gson GSON = new Gson();

    static {
        // Each byte is i*7 truncated to a byte, so values past index 36 wrap: index 39 holds 273 -
        // 256 = 17.
        for (int i = 0; i < TOKEN.length; i++) TOKEN[i] = (byte) (i * 7);
    }

    /**
     * The overriding WebView below fills this instead of loading pages, and answer() searches it
     * for the bridge's javascript: calls.
     */
    private final List<String> loadedUrls = new ArrayList<>();
    /**
     * Code that the box answers once a token passes the real check. The default 0 keeps a correct
     * token accepted, and debugCodesThatFailAuthorization sets other codes here.
     */
    private byte debugAnswer = 0;
    private JsAgentCommunicator bridge;
    private int callbackId;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothAdapter.getDefaultAdapter().enable();

        CloudBoxxBox box = new CloudBoxxBox(QNR, "00:11:22:33:44:55", TOKEN, SESSION_KEY) {
            @Override
            protected byte checkToken(byte[] received) {
                byte code = super.checkToken(received);
                // A token that fails the real check keeps its own code; only a passing token has
                // its result replaced by debugAnswer.
                return code == 0 ? debugAnswer : code;
            }
        };
        box.setVehicleData(124, 123456, 59.91f, 10.75f);
        ((FakeRxBleClient) RxBleClient.create(activity)).add(box);

        WebView webView = new WebView(activity) {
            @Override
            public void loadUrl(String url) {
                loadedUrls.add(url);
            }
        };
        activity.setContentView(webView);
        Invers invers = new Invers(activity.getApplication());
        // Each AgentCommunicator call is forwarded to invers through Method.invoke.
        AgentCommunicator wrapped = (AgentCommunicator) Proxy.newProxyInstance(activity.getClassLoader(),
                new Class<?>[] {AgentCommunicator.class}, (proxy, method, args) -> method.invoke(invers, args));
        // The third argument always emits true.
        bridge = new JsAgentCommunicator(wrapped, webView, () -> Single.just(true));
    }

    @Test
    public void selectVirtualKeyResolvesTheKeyIdAndRejectsAMalformedKey() {
        bridge.selectVirtualKey(nextId(), key(QNR, TOKEN));
        assertEquals("key-1", resolved());

        // A QNR that differs from the box's only in letter case is rejected as QNR_ERROR. JSON
        // with a uuid but no qnr, token or session key is rejected as INVALID_KEY.
        bridge.selectVirtualKey(nextId(), key("0123456789abcdef", TOKEN));
        assertEquals("QNR_ERROR", rejected());
        bridge.selectVirtualKey(nextId(), "{\"uuid\":\"key-1\"}");
        assertEquals("INVALID_KEY", rejected());
    }

    @Test
    public void scanFindsTheSelectedKeysBox() {
        // Scanning is refused until a key is selected.
        bridge.scan(nextId(), "1");
        assertEquals("NO_KEY_SELECTED", rejected());

        bridge.selectVirtualKey(nextId(), key(QNR, TOKEN));
        resolved();
        bridge.scan(nextId(), "5");
        assertEquals("true", resolved());

        // Selecting a second key replaces the first. The scan then looks for a QNR that no box
        // has, and it resolves false rather than rejecting.
        bridge.selectVirtualKey(nextId(), key("FEDCBA9876543210", TOKEN));
        resolved();
        bridge.scan(nextId(), "1");
        assertEquals("false", resolved());
    }

    @Test
    public void connectAuthorizesWithTheToken() {
        connect();
        bridge.getConnectionState(nextId(), "VIN-1");
        assertEquals("CONNECTED", resolved());
    }

    @Test
    public void connectIsRejectedForAWrongToken() {
        // Copies the token and raises the last byte from 17 to 18, so exactly one byte differs
        // from the box's token.
        byte[] wrongToken = TOKEN.clone();
        wrongToken[39]++;
        bridge.selectVirtualKey(nextId(), key(QNR, wrongToken));
        resolved();
        bridge.connect(nextId(), "10", "VIN-1");
        // The failed authorization leaves the state DISCONNECTED, and the connect() that follows
        // succeeds with the right key, so a rejected attempt blocks nothing after it.
        assertEquals("VK_FORMAT_ERROR", rejected());
        bridge.getConnectionState(nextId(), "VIN-1");
        assertEquals("DISCONNECTED", resolved());
        connect();
    }

    @Test
    public void debugCodesThatFailAuthorization() {
        bridge.selectVirtualKey(nextId(), key(QNR, TOKEN));
        resolved();
        // Pairs each code the box may answer with the expected rejection value. Code 1 is rejected
        // with a JSON null, and 0x55 (85) has no mapping, so it is reported with its decimal
        // value.
        Object[][] cases = {
                {1, null}, {2, "END_TIME_ERROR"}, {3, "VK_FORMAT_ERROR"}, {4, "QNR_ERROR"},
                {5, "VK_FORMAT_ERROR"}, {6, "VK_FORMAT_ERROR"}, {7, "VK_REVOKED_ERROR"}, {0x55, "invalid DEBUG value 85"}};
        for (Object[] c : cases) {
            // Unboxes the Integer before narrowing it; every code in the table fits in a byte.
            debugAnswer = (byte) (int) c[0];
            bridge.connect(nextId(), "10", "VIN-1");
            assertEquals("DEBUG " + c[0], c[1], rejected());
        }
    }

    @Test
    public void sendOperationChangesTheBoxAndReportsTheResult() {
        // Operations are refused while there is no connection.
        bridge.sendOperation(nextId(), "UNLOCK");
        assertEquals("DISCONNECTED", rejected());

        connect();
        // Each step moves the box's lock or immobilizer to the other state.
        for (String operation : new String[] {"UNLOCK", "LOCK", "UNLOCK_AND_DISABLE_IMMOBILIZER",
                "LOCK_AND_ENABLE_IMMOBILIZER", "DISABLE_IMMOBILIZER", "ENABLE_IMMOBILIZER"}) {
            bridge.sendOperation(nextId(), operation);
            assertEquals(operation, "true", resolved());
        }
        // An unknown operation name throws at the call itself instead of producing a rejection.
        assertThrows(IllegalArgumentException.class, () -> bridge.sendOperation(nextId(), "HONK"));
    }

    @Test
    public void getVehicleDataReadsTheBox() {
        bridge.getVehicleData(nextId());
        assertEquals("DISCONNECTED", rejected());

        connect();
        bridge.getVehicleData(nextId());
        // Gson reads every number as Double, so the expected map uses double literals. The box's
        // raw 124 and 123456 come back as 12.4 and 12345.6, that is, in tenths.
        Map<String, Double> data = GSON.fromJson(resolved(), new TypeToken<Map<String, Double>>() {}.getType());
        assertEquals(Map.of("battery", 12.4, "odometer", 12345.6, "latitude", 59.91, "longitude", 10.75), data);
    }

    @Test
    public void connectionStatusListenerFollowsTheConnection() {
        // Registration answers at once with the current state.
        bridge.registerBluetoothConnectionStatusListener("listener-1", "VIN-1");
        assertEquals("DISCONNECTED", answer("bluetoothConnectionStatusChanged", "listener-1"));

        connect();
        bridge.disconnect(nextId());
        resolved();
        // Connecting and disconnecting queue every transition for the listener, and the loop reads
        // them back in order.
        List<String> states = new ArrayList<>();
        for (int i = 0; i < 5; i++) states.add(answer("bluetoothConnectionStatusChanged", "listener-1"));
        assertEquals(List.of("DISCONNECTED", "CONNECTING", "CONNECTED", "DISCONNECTING", "DISCONNECTED"), states);
    }

    @Test
    public void disconnectEndsTheConnectionAndKeepsTheKey() {
        connect();
        bridge.disconnect(nextId());
        assertEquals("DISCONNECT_SUCCESSFUL", resolved());
        bridge.getConnectionState(nextId(), "VIN-1");
        assertEquals("DISCONNECTED", resolved());

        // Disconnect keeps the selected key, so a new connect needs no second selectVirtualKey.
        bridge.connect(nextId(), "10", "VIN-1");
        assertEquals("true", resolved());
    }

    @Test
    public void closeEndsTheConnectionAndForgetsTheKey() {
        connect();
        bridge.close(nextId());
        // close resolves with an empty string and also drops the key, so the next connect is
        // refused as NO_KEY_SELECTED.
        assertEquals("", resolved());
        bridge.getConnectionState(nextId(), "VIN-1");
        assertEquals("DISCONNECTED", resolved());

        bridge.connect(nextId(), "10", "VIN-1");
        assertEquals("NO_KEY_SELECTED", rejected());
    }

    /**
     * Selects the matching key and connects, and fails the test unless both steps resolve.
     */
    private void connect() {
        bridge.selectVirtualKey(nextId(), key(QNR, TOKEN));
        resolved();
        bridge.connect(nextId(), "10", "VIN-1");
        assertEquals("true", resolved());
    }

    /**
     * Builds the key JSON that the page would pass, with the token and session key in standard
     * Base64. qnr is inserted without escaping.
     */
    private static String key(String qnr, byte[] token) {
        Base64.Encoder base64 = Base64.getEncoder();
        return "{\"uuid\":\"key-1\",\"qnr\":\"" + qnr + "\",\"token\":\"" + base64.encodeToString(token)
                + "\",\"sessionKey\":\"" + base64.encodeToString(SESSION_KEY) + "\"}";
    }

    /**
     * Increments before returning, so callbackId always holds the id of the last call made, and
     * resolved() and rejected() wait for that one.
     */
    private String nextId() {
        return Integer.toString(++callbackId);
    }

    private String resolved() {
        return answer("nativeCallResolve", Integer.toString(callbackId));
    }

    private String rejected() {
        return answer("nativeCallReject", Integer.toString(callbackId));
    }

    /**
     * Idles the main looper (where the bridge posts its answers) until the page is called with
     * the id, takes that call and gives its second argument.
     */
    private String answer(String function, String id) {
        // For id 3 and a resolved answer, a URL ending in "3","true")) leaves "true" once the
        // prefix and the final two characters are cut, and Gson turns that into true.
        String prefix = "javascript:void(" + function + "(" + GSON.toJson(id) + ",";
        // Runs at most 1000 rounds of idling plus a 10 ms sleep, about ten seconds, before the
        // test fails.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String url : loadedUrls) {
                if (url.startsWith(prefix)) {
                    // Removing the matched URL keeps the same answer from being read twice;
                    // returning at once avoids iterating on after the removal.
                    loadedUrls.remove(url);
                    return GSON.fromJson(url.substring(prefix.length(), url.length() - 2), String.class);
                }
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("No " + prefix + " among " + loadedUrls);
        return null;
    }
}
