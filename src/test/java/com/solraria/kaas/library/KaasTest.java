/*
 * Drives the public KAAS.shared API end to end in an Android process whose App has already
 * initialised the SDK. The local backend issues session tokens, keys and RTC messages, and a
 * KaasVehicleBox registered with FakeRxBleClient answers as the vehicle. Most calls return a
 * wrapper whose reactivex() stream is subscribed here. Because the SDK delivers on the main
 * looper, the helpers at the bottom idle that looper in a loop until values or a terminal event
 * arrive, with a 30 second limit. Most tests first open a session as an integrator would, passing
 * the phone's request token through the backend. setUp rebuilds backend and box for each test, and
 * tearDown clears the SDK.
 */
package com.solraria.kaas.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.util.Base64;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.CyclicBufferAppender;

import com.polidea.rxandroidble2.RxBleClient;
import com.solraria.kaas.ble.KaasVehicleBox;
import com.solraria.kaas.core.repository.RepositoryFactory;
import com.solraria.kaas.core.repository.net.KaasBackend;
import com.solraria.kaas.core.security.core.SecureChannel;
import com.solraria.kaas.core.security.exception.SecurityException;
import com.solraria.kaas.library.exception.AlreadyInitializedException;
import com.solraria.kaas.library.exception.NoSelectedVirtualKeyException;
import com.solraria.kaas.library.exception.NotInitializedException;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.exception.ble.KaaSBleAuthenticationException;
import com.solraria.kaas.library.exception.ble.KaaSBleScanDeviceNotFoundException;
import com.solraria.kaas.library.external.BleConnectionState;
import com.solraria.kaas.library.external.BluetoothState;
import com.solraria.kaas.library.external.Command;
import com.solraria.kaas.library.external.CommandResult;
import com.solraria.kaas.library.external.ConnectionResult;
import com.solraria.kaas.library.external.CreateVirtualKeyRequest;
import com.solraria.kaas.library.external.DataItem;
import com.solraria.kaas.library.external.Item;
import com.solraria.kaas.library.external.OpenSessionResult;
import com.solraria.kaas.library.external.RevokeVirtualKeyRequest;
import com.solraria.kaas.library.external.RevokeVirtualKeyResult;
import com.solraria.kaas.library.external.ScanResult;
import com.solraria.kaas.library.external.SelectVirtualKeyRequest;
import com.solraria.kaas.library.external.SessionResponse;
import com.solraria.kaas.library.external.SynthesisChangedOptions;
import com.solraria.kaas.library.external.SynthesisChangedRequest;
import com.solraria.kaas.library.external.SynthesisRequest;
import com.solraria.kaas.library.external.SynthesisResponse;
import com.solraria.kaas.library.external.Unit;
import com.solraria.kaas.library.external.UpdateVirtualKeyRequest;
import com.solraria.kaas.library.external.VehicleDataResponse;
import com.solraria.kaas.library.external.VirtualKey;
import com.solraria.kaas.library.push.PushMessage;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.subscribers.TestSubscriber;

import java.security.KeyPair;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import no.dalnorel.app.App;
import no.dalnorel.host.ble.FakeRxBleClient;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.slf4j.LoggerFactory;

/**
 * The public KAAS calls on KAAS.shared as App initialises it, against the backend and vehicle box
 * stand-ins, on a phone with Bluetooth on and location granted. Results come on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class KaasTest {
    /**
     * Bluetooth name the backend records for VEHICLE and the box advertises, so a scan for the
     * selected key can find it.
     */
    private static final String NAME = "KAAS-0001";
    private static final String VEHICLE = "sd-1";

    private Application app;
    private KaasBackend backend;
    private KaasVehicleBox box;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // No application is set in @Config, so the manifest's App runs; the tests depend on its
        // start having initialised the SDK.
        assertTrue(app instanceof App);
        backend = KaasBackend.start();
        // The same key pair is registered at the backend and held by the box, so virtual keys name
        // the key the box presents.
        KeyPair vehicleKey = SecureChannel.generateKeyPair();
        backend.addVehicle(VEHICLE, NAME, "RABBIT", vehicleKey.getPublic().getEncoded());
        // The box admits a phone only if the backend's mayOpen agrees for VEHICLE and that phone's
        // encoded key.
        box = new KaasVehicleBox(NAME, "00:11:22:33:44:01", vehicleKey, phone -> backend.mayOpen(VEHICLE, phone.getEncoded()));
        // Location permission and an enabled adapter are the phone conditions under which the
        // scans below are expected to succeed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothAdapter.getDefaultAdapter().enable();
        ((FakeRxBleClient) RxBleClient.create(app)).add(box);
    }

    @After
    public void tearDown() throws IllegalAccessException {
        // clear leaves the SDK uninitialised, so each test starts only from what App set up.
        KAAS.shared.clear();
        backend.close();
    }

    @Test
    public void initTakesTheCleanPhoneOnceAndRefusesADebuggableApp() throws Exception {
        // App.onCreate has initialised the SDK on this phone
        assertFalse(KAAS.shared.isSessionOpened());
        assertThrows(AlreadyInitializedException.class, () -> KAAS.shared.init(app));
        openSession();

        KAAS.shared.clear();
        // After clear, even the synchronous isSessionOpened throws NotInitializedException.
        assertThrows(NotInitializedException.class, () -> KAAS.shared.isSessionOpened());
        assertThrows(NotInitializedException.class, () -> KAAS.shared.getVirtualKeys());

        // A refusal closes the stored session and leaves the SDK uninitialized, to be checked again
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        // With FLAG_DEBUGGABLE set, init refuses with this exact message and the SDK stays
        // uninitialised.
        IllegalStateException refused = assertThrows(IllegalStateException.class, () -> KAAS.shared.init(app));
        assertEquals("KAAS SDK is not running on a safe device!", refused.getMessage());
        assertThrows(NotInitializedException.class, () -> KAAS.shared.getVirtualKeys());
        app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        // With the flag cleared init succeeds, and the session opened earlier must not come back
        // as open.
        KAAS.shared.init(app);
        idleUntil(() -> !KAAS.shared.isSessionOpened());
    }

    @Test
    public void aSessionIsOpenedWithTheBackendsResponseTokenAndClosed() {
        // A token with the 1$ prefix but an empty JSON body is reported as invalid, the next one
        // with the 2$ prefix as an unknown error, and neither opens a session.
        assertEquals(OpenSessionResult.INVALID_SESSION_RESPONSE_TOKEN, get(KAAS.shared.openSession(
                SessionResponse.with("1$" + Base64.encodeToString("{}".getBytes(), Base64.NO_WRAP))).reactivex()));
        assertEquals(OpenSessionResult.UNKNOWN_ERROR, get(KAAS.shared.openSession(SessionResponse.with("2$e30=")).reactivex()));
        assertFalse(KAAS.shared.isSessionOpened());
        // Key reads need an open session and otherwise fail with SessionClosedException.
        assertTrue(error(KAAS.shared.getVirtualKeys().reactivex()) instanceof SessionClosedException);

        String request = get(KAAS.shared.getSessionRequestToken().reactivex()).getToken();
        assertEquals(OpenSessionResult.SUCCESSFUL,
                get(KAAS.shared.openSession(SessionResponse.with(backend.sessionResponseToken(request))).reactivex()));
        assertTrue(KAAS.shared.isSessionOpened());
        String id = backend.addVirtualKey(VEHICLE);
        assertEquals(id, first(KAAS.shared.getVirtualKeys().reactivex()).get(0).getId());
        // Getting the token again leaves the session open; creating one starts afresh
        assertEquals(request, get(KAAS.shared.getSessionRequestToken().reactivex()).getToken());
        assertTrue(KAAS.shared.isSessionOpened());
        assertTrue(get(KAAS.shared.createSessionRequestToken().reactivex()).getToken().startsWith("1$"));
        assertFalse(KAAS.shared.isSessionOpened());

        openSession();
        assertTrue(get(KAAS.shared.closeSession().reactivex()));
        assertFalse(KAAS.shared.isSessionOpened());
        assertTrue(error(KAAS.shared.getVirtualKeys().reactivex()) instanceof SessionClosedException);
    }

    @Test
    public void pushTokenAndNotificationsReachTheBackendAtTheUrlSet() throws Exception {
        // This release build writes no request or response body to the app's log
        CyclicBufferAppender<ILoggingEvent> log = new CyclicBufferAppender<>();
        log.start();
        Logger root = (Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);
        // The appender on the root logback logger records every log event made while the token is
        // sent.
        root.addAppender(log);
        openSession();
        assertTrue(get(KAAS.shared.onTokenRefresh("push-1").reactivex()));
        assertEquals("push-1", backend.pushToken());
        root.detachAppender(log);
        // Checks each recorded message for the token text.
        for (int i = 0; i < log.getLength(); i++) {
            assertFalse(log.get(i).getFormattedMessage().contains("push-1"));
        }

        // A notification refreshes the cached keys from the backend
        String id = backend.addVirtualKey(VEHICLE);
        // The notification starts a refresh on its own, so the test polls the local cache until
        // the new key lands there.
        KAAS.shared.onNotificationReceive(new PushMessage());
        idleUntil(() -> !RepositoryFactory.INSTANCE.getVirtualKeyRepository().getLocalVirtualKeys().blockingFirst().isEmpty());
        assertEquals(id, RepositoryFactory.INSTANCE.getVirtualKeyRepository().getLocalVirtualKeys().blockingFirst().get(0).getId());

        // Starting and at once closing a second backend yields a URL where nothing listens.
        KaasBackend gone = KaasBackend.start();
        gone.close();
        KAAS.shared.changeUrl("https://" + gone.url());
        // Only an error is required from the dead URL; after switching back, push-3 must reach the
        // real backend.
        error(KAAS.shared.onTokenRefresh("push-2").reactivex());
        KAAS.shared.changeUrl("https://" + backend.url());
        assertTrue(get(KAAS.shared.onTokenRefresh("push-3").reactivex()));
        assertEquals("push-3", backend.pushToken());
    }

    @Test
    public void virtualKeysAreListedSelectedCreatedUpdatedAndRevoked() {
        openSession();
        String id = backend.addVirtualKey(VEHICLE);
        assertEquals(id, first(KAAS.shared.getVirtualKeys().reactivex()).get(0).getId());
        // No key is selected yet, so asking for one errors.
        assertTrue(error(KAAS.shared.getSelectedVirtualKey().reactivex()) instanceof NoSelectedVirtualKeyException);

        assertEquals(id, get(KAAS.shared.selectVirtualKey(SelectVirtualKeyRequest.fromVirtualKeyId(id)).reactivex()).getId());
        assertEquals(id, get(KAAS.shared.getSelectedVirtualKey().reactivex()).getId());

        DateTime start = new DateTime(1_900_000_000_000L);
        VirtualKey created = get(KAAS.shared.createVirtualKey(
                new CreateVirtualKeyRequest("7", VEHICLE, start, start.plusDays(7), 5, "LOCK", true)).reactivex());
        // The count and, below, the version and mask are read by reflection from the returned
        // VirtualKey.
        assertEquals(5, (int) ReflectionHelpers.getField(created, "numberOfActionsAllowed"));
        // The update passes version 1 and must come back at version 2 with the new mask.
        VirtualKey updated = get(KAAS.shared.updateVirtualKey(new UpdateVirtualKeyRequest(created.getId(), "7",
                1, start, start.plusDays(8), 3, "UNLOCK", true)).reactivex());
        assertEquals(created.getId(), updated.getId());
        assertEquals(2L, (long) ReflectionHelpers.getField(updated, "virtualKeyVersion"));
        assertEquals("UNLOCK", ReflectionHelpers.getField(updated, "actionsAllowedMask"));
        // Two keys now: the one added at the backend and the one just created.
        assertEquals(2, first(KAAS.shared.getVirtualKeys().reactivex()).size());

        assertEquals(RevokeVirtualKeyResult.OK,
                get(KAAS.shared.revokeVirtualKey(new RevokeVirtualKeyRequest(created.getId())).reactivex()));
        List<VirtualKey> left = first(KAAS.shared.getVirtualKeys().reactivex());
        assertEquals(1, left.size());
        assertEquals(id, left.get(0).getId());
    }

    @Test
    public void aVirtualKeyWithABadSignatureIsRefused() {
        openSession();
        String good = backend.addVirtualKey(VEHICLE);
        String bad = backend.addVirtualKey(VEHICLE);
        // Reaches the backend's key map by reflection to give the bad key the good key's
        // signature, which does not match the bad key's own contents.
        Map<String, KaasBackend.VirtualKey> keys = ReflectionHelpers.getField(backend, "virtualKeys");
        keys.get(bad).signatureMiddleware = keys.get(good).signatureMiddleware;

        // One bad key fails the whole list with SecurityException rather than being left out.
        assertTrue(error(KAAS.shared.getVirtualKeys().reactivex()) instanceof SecurityException);
    }

    @Test
    public void theSelectedVehicleIsFoundConnectedCommandedReadAndDisconnected() {
        // Box state is set before connecting: time status 2 and three readable items, two of them
        // with no unit.
        box.setTimeStatus(2);
        box.setValue(Item.ITEM_BATTERYVOLTAGE, 12.6f, null);
        box.setValue(Item.ITEM_ODOMETER, 1234f, Unit.KM);
        box.setValue(Item.ITEM_GNSS_POSITION, Arrays.asList(59.91f, 10.75f), null);
        openSession();
        String id = backend.addVirtualKey(VEHICLE);
        // Fetched first so the key is known locally before it is selected.
        first(KAAS.shared.getVirtualKeys().reactivex());
        get(KAAS.shared.selectVirtualKey(SelectVirtualKeyRequest.fromVirtualKeyId(id)).reactivex());

        assertEquals(ScanResult.VISIBLE, get(KAAS.shared.scan(5).reactivex()));
        assertFalse(get(KAAS.shared.isConnected().reactivex()));
        // Subscribed before connecting so the CONNECTED state is recorded.
        TestSubscriber<BleConnectionState> states = KAAS.shared.connectionStateChanged().reactivex().test();
        // connect keeps its stream open while connected: one value is awaited now, and its
        // completion after disconnect.
        TestSubscriber<ConnectionResult> connection = await(KAAS.shared.connect(20).reactivex(), 1);
        assertEquals(ConnectionResult.SUCCESSFUL, connection.values().get(0));
        assertTrue(get(KAAS.shared.isConnected().reactivex()));
        idleUntil(() -> states.values().contains(BleConnectionState.CONNECTED));
        // Time was synchronised: the backend's RTC message went to the box first
        assertEquals(12, box.getEcuMessages().get(0).length);

        assertEquals(CommandResult.SUCCESSFUL, get(KAAS.shared.sendCommand(Command.UNLOCK).reactivex()));
        // The box records the raw value of each command it receives.
        assertEquals(Arrays.asList(Command.UNLOCK.getValue()), box.getCommands());

        VehicleDataResponse data = get(KAAS.shared.getVehicleData(DataItem.values()).reactivex());
        // Values are floats, compared with a tolerance of 0.001.
        assertEquals(12.6f, data.batteryVoltage.getValue(), 0.001f);
        assertEquals(1234f, data.odometer.getValue(), 0.001f);
        assertEquals(59.91f, data.gpsLocation.getLatitude(), 0.001f);
        // Discovery lists the three items the box was given, in the order they were set.
        assertEquals(Arrays.asList(Item.ITEM_BATTERYVOLTAGE, Item.ITEM_ODOMETER, Item.ITEM_GNSS_POSITION),
                get(KAAS.shared.discoverVehicleData().reactivex()));
        SynthesisRequest read = new SynthesisRequest();
        read.addItem(Item.ITEM_ODOMETER.getValue());
        SynthesisResponse raw = get(KAAS.shared.readRawVehicleData(read).reactivex());
        assertEquals(1234f, raw.getSynthesisResponseItems().get(Item.ITEM_ODOMETER).get(0).getValue());
        SynthesisChangedRequest watch = new SynthesisChangedRequest();
        watch.getItemSynthesisChanged().put((int) Item.ITEM_ODOMETER.getValue(), new SynthesisChangedOptions(0, 0, true, 0));
        TestSubscriber<SynthesisResponse> changes = KAAS.shared.vehicleDataChanged(watch).reactivex().test();
        // The SDK subscribes from its own thread; the box's odometer keeps moving until it hears
        idleUntil(() -> {
            box.setValue(Item.ITEM_ODOMETER, 1240f, Unit.KM);
            return changes.valueCount() > 0;
        });
        assertEquals(1240f, changes.values().get(0).getSynthesisResponseItems().get(Item.ITEM_ODOMETER).get(0).getValue());

        assertTrue(get(KAAS.shared.disconnect().reactivex()));
        // The connect stream from before ends once the link is dropped.
        await(connection, 2).assertComplete();
        assertFalse(get(KAAS.shared.isConnected().reactivex()));
        // The last recorded state must be DISCONNECTED.
        idleUntil(() -> states.values().get(states.valueCount() - 1) == BleConnectionState.DISCONNECTED);

        // Without the time sync the box is given no RTC message this time
        int messages = box.getEcuMessages().size();
        await(KAAS.shared.connect(20, true).reactivex(), 1).assertValue(ConnectionResult.SUCCESSFUL);
        assertEquals(messages, box.getEcuMessages().size());
        // The session is closed while still connected, and closeSession must still answer true.
        assertTrue(get(KAAS.shared.closeSession().reactivex()));
    }

    @Test
    public void aVehicleOutOfReachOrRefusingThePhoneIsReported() {
        KeyPair otherKey = SecureChannel.generateKeyPair();
        // sd-2 is known to the backend, but no box for it is in the BLE client yet.
        backend.addVehicle("sd-2", "KAAS-0002", "RABBIT", otherKey.getPublic().getEncoded());
        openSession();
        String id = backend.addVirtualKey("sd-2");
        first(KAAS.shared.getVirtualKeys().reactivex());
        get(KAAS.shared.selectVirtualKey(SelectVirtualKeyRequest.fromVirtualKeyId(id)).reactivex());

        assertEquals(ScanResult.NOT_VISIBLE, get(KAAS.shared.scan(1).reactivex()));
        // With nothing advertising sd-2's name, connect errors at the scan step.
        assertTrue(error(KAAS.shared.connect(1).reactivex()) instanceof KaaSBleScanDeviceNotFoundException);

        ((FakeRxBleClient) RxBleClient.create(app)).add(new KaasVehicleBox("KAAS-0002", "00:11:22:33:44:02", otherKey, phone -> false));
        // Now the box is visible but refuses every phone, so connect fails at authentication and
        // nothing stays connected.
        assertTrue(error(KAAS.shared.connect(20).reactivex()) instanceof KaaSBleAuthenticationException);
        assertFalse(get(KAAS.shared.isConnected().reactivex()));
    }

    @Test
    public void theBluetoothStateComesFirstAndThenEachChange() {
        openSession();
        // The first value must be the current state, READY, before any change.
        TestSubscriber<BluetoothState> states = KAAS.shared.bluetoothStateChanged().reactivex().test();
        // The SDK listens from its own thread: the phone broadcasts a change once it does
        idleUntil(() -> shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(receiver -> receiver.intentFilter.hasAction(BluetoothAdapter.ACTION_STATE_CHANGED)));

        BluetoothAdapter.getDefaultAdapter().disable();
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        // Waits for the first change before reversing it, so the two broadcasts give two distinct
        // values.
        await(states, 2);
        BluetoothAdapter.getDefaultAdapter().enable();
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));

        await(states, 3).assertValues(BluetoothState.READY, BluetoothState.BLUETOOTH_NOT_ENABLED, BluetoothState.READY);
    }

    /** As the integrator does: the phone's request token goes to the backend, its answer opens the session. */
    private void openSession() {
        // Uses create rather than get, so each call begins from a fresh request token.
        String request = get(KAAS.shared.createSessionRequestToken().reactivex()).getToken();
        assertEquals(OpenSessionResult.SUCCESSFUL,
                get(KAAS.shared.openSession(SessionResponse.with(backend.sessionResponseToken(request))).reactivex()));
    }

    private static <T> T get(Single<T> single) {
        // An error ends the wait as a terminated stream, and assertNoErrors then fails with that
        // error instead of values.get(0) failing on an empty list.
        TestSubscriber<T> subscriber = await(single.toFlowable(), 1);
        subscriber.assertNoErrors();
        return subscriber.values().get(0);
    }

    private static <T> T first(Flowable<T> flowable) {
        return get(flowable.firstOrError());
    }

    private static Throwable error(Single<?> single) {
        return error(single.toFlowable());
    }

    /**
     * Expects a stream that fails with no values and exactly one error, which is returned for type
     * checks.
     */
    private static Throwable error(Flowable<?> flowable) {
        TestSubscriber<?> subscriber = await(flowable, 1);
        subscriber.assertNoValues();
        assertEquals(1, subscriber.errorCount());
        return subscriber.errors().get(0);
    }

    private static <T> TestSubscriber<T> await(Flowable<T> flowable, int count) {
        return await(flowable.test(), count);
    }

    /** Until count values or the end. */
    private static <T> TestSubscriber<T> await(TestSubscriber<T> subscriber, int count) {
        // Termination counts too, so an error or an early completion does not wait out the full 30
        // seconds.
        idleUntil(() -> subscriber.valueCount() >= count || subscriber.isTerminated());
        return subscriber;
    }

    /** Idles the main looper, where the SDK delivers, until the condition holds. */
    private static void idleUntil(BooleanSupplier condition) {
        // One 30 second deadline for the whole wait.
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            // Runs the tasks posted to the main looper, where the SDK delivers, before each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("Nothing came from the SDK in time");
            }
            try {
                // A short sleep lets the SDK's background threads make progress between checks.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interruption fails the test at once.
                throw new AssertionError(e);
            }
        }
    }
}
