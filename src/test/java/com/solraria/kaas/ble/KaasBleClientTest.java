/*
 * Runs the SDK's BLE client end to end under Robolectric, against a fake RxBleClient that holds a
 * scripted vehicle box and a backend started for each test. setUp registers a vehicle and a
 * virtual key on the backend and initialises the process-wide KAAS graph. It then builds a session
 * response token from the phone's public key and adds the box. tearDown disconnects every device
 * that was found, clears the graph and closes the backend and the database, so each test starts
 * from nothing. Tests scan by Bluetooth name and connect with a newly built TLS authenticator.
 * They then check what the box recorded and what the connection, the security controller and the
 * use cases return.
 */
package com.solraria.kaas.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.util.Base64;

import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException;
import com.solraria.kaas.ble.exception.BleAuthenticationException;
import com.solraria.kaas.ble.internal.authentication.AuthenticationController;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.RepositoryDatabaseInstance;
import com.solraria.kaas.core.repository.RepositoryFactory;
import com.solraria.kaas.core.repository.net.KaasBackend;
import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.core.security.SecurityFactory;
import com.solraria.kaas.core.security.core.SecureChannel;
import com.solraria.kaas.library.KAAS;
import com.solraria.kaas.library.external.Command;
import com.solraria.kaas.library.external.CommandResult;
import com.solraria.kaas.library.external.DataItem;
import com.solraria.kaas.library.external.Item;
import com.solraria.kaas.library.external.SelectVirtualKeyRequest;
import com.solraria.kaas.library.external.SessionResponse;
import com.solraria.kaas.library.external.SynthesisChangedOptions;
import com.solraria.kaas.library.external.SynthesisChangedRequest;
import com.solraria.kaas.library.external.SynthesisObject;
import com.solraria.kaas.library.external.SynthesisRequest;
import com.solraria.kaas.library.external.SynthesisResponse;
import com.solraria.kaas.library.external.Unit;
import com.solraria.kaas.library.external.VehicleDataResponse;
import com.solraria.kaas.library.internal.authentication.TlsAuthenticationController;
import com.solraria.kaas.library.internal.command.TlsCommandExecutor;
import com.solraria.kaas.library.internal.ecu.EcuCommandReceiver;
import com.solraria.kaas.library.internal.ecu.EcuMessageSender;
import com.solraria.kaas.library.internal.synthesis.VehicleDataSynthesisService;
import com.solraria.kaas.library.internal.timesync.TimeSynchronizer;

import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.TestSubscriber;
import io.reactivex.observers.BaseTestConsumer;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import no.dalnorel.host.ble.FakeRxBleClient;

/**
 * The vehicle jobs below the use cases: KaasBleClient finds the vehicle box stand-in and connects,
 * the authenticator the SDK builds for a Rabbit key syncs time and ECU messages and opens the secure
 * channel, and commands and vehicle data go over the connection. The security controller and the
 * repositories are the SDK's, over the security core and backend stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)

public class KaasBleClientTest {
    /**
     * NAME is both the name the box advertises and the name the vehicle is registered under on the
     * backend; only one test adds a box named REFUSING.
     */
    private static final String NAME = "KAAS-0001";
    private static final String VEHICLE = "sd-1";
    private static final String REFUSING = "KAAS-0002";

    private Application app;
    private KaasBackend backend;
    private RepositoryFactory repositories;
    private SecurityController security;
    private KaasVehicleBox box;
    private KaasBleClient client;
    private VirtualKeyPrivate virtualKey;
    /**
     * The token built in setUp; only the merged-data test uses it, to open a session through the
     * facade.
     */
    private String sessionResponse;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = KaasBackend.start();
        // The public half of this pair is registered on the backend and the whole pair is given to
        // the box, so both ends of the handshake hold the same vehicle key.
        KeyPair vehicleKey = SecureChannel.generateKeyPair();
        backend.addVehicle(VEHICLE, NAME, "RABBIT", vehicleKey.getPublic().getEncoded());
        backend.addVirtualKey(VEHICLE);

        // The SDK's graph on this phone (the test host starts its process-wide factories afresh).
        KAAS.shared.init(new KAAS.Config(app));
        client = KAAS.shared.getKaasBleClient();
        security = SecurityFactory.INSTANCE.getSecurityController(app);
        repositories = RepositoryFactory.INSTANCE;
        // As an opened session sets them
        repositories.getRestApi().setAuthentication(backend.apiKey(), backend.secretKey());
        repositories.getRestApi().baseUrl("https://" + backend.url());

        // The phone key of a session request token, which the integrator registers.
        security.initProvider(false).blockingGet();
        String phoneKey = security.getPublicKey(true).blockingGet();
        sessionResponse = backend.sessionResponseToken("1$" + Base64.encodeToString(("{\"offlinePublicKey\":\"" + phoneKey + "\"}")
                .getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));

        // The box opens a session only if the backend says this phone's encoded public key may
        // open the vehicle, so the phone key registered through the token is what lets the connect
        // succeed.
        box = new KaasVehicleBox(NAME, "00:11:22:33:44:01", vehicleKey,
                phone -> backend.mayOpen(VEHICLE, phone.getEncoded()));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothAdapter.getDefaultAdapter().enable();
        ((FakeRxBleClient) RxBleClient.create(app)).add(box);
        // The backend holds one virtual key, so the first one listed is the one added above; it is
        // read only after the REST API has its authentication and base URL.
        virtualKey = repositories.getVirtualKeyRepository().getVirtualKeys().firstOrError()
                .subscribeOn(Schedulers.io()).blockingGet().get(0);
    }

    @After
    public void tearDown() throws IllegalAccessException {
        // getKaasDevice returns null for a name that was never scanned, so only devices a test
        // actually found are disconnected before the graph and the stores are closed.
        for (String name : new String[]{NAME, REFUSING}) {
            KaasDevice device = client.getKaasDevice(name);
            if (device != null) {
                device.disconnect();
            }
        }
        KAAS.shared.clear();
        backend.close();
        RepositoryDatabaseInstance.INSTANCE.getRepositoryDatabase().close();
    }

    /**
     * A new controller is built for each connect, over the SDK's repositories, the shared security
     * controller and the virtualKey object from setUp; the refusing test changes that object
     * before it connects.
     */
    private AuthenticationController authenticator() {
        return new TlsAuthenticationController(
                new EcuMessageSender(repositories.getEcuMessageRepository()),
                new EcuCommandReceiver(repositories.getEcuCommandRepository()),
                new TimeSynchronizer(app, repositories.getRtcSyncRepository()),
                security, repositories.getVirtualKeyRepository(), virtualKey, false);
    }

    /**
     * Fails with a timeout if no box named NAME shows up within 5 s; a successful scan also
     * registers the device with the client.
     */
    private KaasDevice scan() {
        return client.scanKaasDevice(NAME).timeout(5, TimeUnit.SECONDS).blockingGet().getKaasDevice();
    }

    /**
     * The connection stream emits the authenticated connection and then stays open, so tests look
     * at the first value or at the error rather than waiting for completion.
     */
    private TestSubscriber<KaasBleConnection> connect(KaasDevice device) {
        TestSubscriber<KaasBleConnection> connection = device
                .establishConnection(new KaasDeviceConfig.Builder(authenticator(), 244).build()).test();
        // Ends waiting at the authenticated connection or at an error (on a busy machine the
        // handshake can take longer than awaitCount's 5 s).
        return connection.awaitCount(1, BaseTestConsumer.TestWaitStrategy.SLEEP_10MS, 30_000);
    }

    @Test
    public void scanFindsTheBoxByNameAndNotAnUnknownName() {
        // Before any scan, the client knows no device by this name.
        assertNull(client.getKaasDevice(NAME));

        KaasDevice device = scan();

        // The scan stores the device, so a lookup returns the same object, which stays
        // disconnected until establishConnection is called.
        assertEquals(device, client.getKaasDevice(NAME));
        assertEquals(KaasBleConnection.BleConnectionState.DISCONNECTED, device.getConnectionState());
        // An unknown name never emits; the 300 ms timeout turns that into a TimeoutException well
        // inside the 5 s wait.
        client.scanKaasDevice("KAAS-9999").timeout(300, TimeUnit.MILLISECONDS).test()
                .awaitDone(5, TimeUnit.SECONDS).assertError(TimeoutException.class);
    }

    @Test
    public void connectSynchronisesTimeAndEcuMessagesAndOpensTheSecureChannel() {
        // Both messages are put on the backend and fetched into the phone's repository before
        // connecting. Last message id 1 tells the box it already holds older, so only newer is
        // due. Time status 2 makes the box need the RTC sync.
        byte[] older = {1, 1};
        byte[] newer = {2, 2};
        backend.addEcuMessage(VEHICLE, older);
        backend.addEcuMessage(VEHICLE, newer);
        repositories.getEcuMessageRepository().getEcuMessages(Collections.singletonList(VEHICLE)).subscribeOn(Schedulers.io()).blockingGet();
        box.setLastMessageId(1);
        box.setTimeStatus(2);
        KaasDevice device = scan();

        TestSubscriber<KaasBleConnection> connection = connect(device);

        // After the handshake the link stays up, so the stream has one value and no terminal
        // event.
        connection.assertNoErrors().assertNotComplete();
        assertEquals(KaasBleConnection.BleConnectionState.CONNECTED, device.getConnectionState());
        assertEquals(connection.values().get(0), device.getKaasBleConnection());
        assertTrue(box.isSessionOpen());
        // The time needed a sync: the backend's RTC message (the box's seed and the time) is set
        // first, then only the ECU message the box has not had yet.
        List<byte[]> set = box.getEcuMessages();
        // The first message set is the 12-byte RTC one and the second is newer; the loop checks
        // that older was never sent again.
        assertEquals(12, set.get(0).length);
        assertArrayEquals(newer, set.get(1));
        for (byte[] message : set) {
            assertFalse(Arrays.equals(older, message));
        }
    }

    @Test
    public void aBoxThatRefusesThePhoneKeyFailsTheAuthentication() throws Exception {
        // This box has its own key pair, which the backend does not know, and a check that refuses
        // every phone.
        KaasVehicleBox refusing = new KaasVehicleBox(REFUSING, "00:11:22:33:44:02", SecureChannel.generateKeyPair(), phone -> false);
        ((FakeRxBleClient) RxBleClient.create(app)).add(refusing);
        // The virtual key is given the refusing box's name before connect builds the authenticator
        // from it.
        virtualKey.setBluetoothName(REFUSING);
        KaasDevice device = client.scanKaasDevice(REFUSING).timeout(5, TimeUnit.SECONDS).blockingGet().getKaasDevice();

        TestSubscriber<KaasBleConnection> connection = connect(device);

        // A failed authentication leaves no connection on the device and no session on the box,
        // and the device is back to disconnected.
        connection.assertError(BleAuthenticationException.class);
        assertNull(device.getKaasBleConnection());
        assertEquals(KaasBleConnection.BleConnectionState.DISCONNECTED, device.getConnectionState());
        assertFalse(refusing.isSessionOpen());
    }

    @Test
    public void eachCommandReachesTheBoxAndItsResultComesBack() {
        connect(scan()).assertNoErrors();
        // The executor writes over the TLS session that the connect above opened through the same
        // security controller.
        TlsCommandExecutor executor = new TlsCommandExecutor(security);

        for (Command command : Command.values()) {
            // Each Command value is sent as a single byte and has to come back SUCCESSFUL.
            assertEquals(CommandResult.SUCCESSFUL, executor.execute(5, new byte[]{command.getValue()}).blockingGet());
        }
        // Once the box answers with error 5, the executor maps the reply to ERROR_UNKNOWN.
        box.setCommandError(5);
        assertEquals(CommandResult.ERROR_UNKNOWN, executor.execute(5, new byte[]{Command.LOCK.getValue()}).blockingGet());

        List<Byte> received = box.getCommands();
        // The box records the failing LOCK too, giving values().length + 1 entries. They are in
        // sending order, so each command's ordinal indexes its entry and the extra LOCK comes
        // last.
        assertEquals(Command.values().length + 1, received.size());
        for (Command command : Command.values()) {
            assertEquals(command.getValue(), (byte) received.get(command.ordinal()));
        }
    }

    @Test
    public void vehicleDataIsDiscoveredReadAndWatched() throws Exception {
        // The values are set before connecting; discovery lists the items in the order they were
        // set.
        box.setValue(Item.ITEM_BATTERYVOLTAGE, 12.6f, null);
        box.setValue(Item.ITEM_ODOMETER, 1234f, Unit.KM);
        box.setValue(Item.ITEM_GNSS_POSITION, Arrays.asList(59.91f, 10.75f), null);
        KaasBleConnection connection = connect(scan()).values().get(0);
        VehicleDataSynthesisService service = new VehicleDataSynthesisService();

        assertEquals(Arrays.asList(Item.ITEM_BATTERYVOLTAGE, Item.ITEM_ODOMETER, Item.ITEM_GNSS_POSITION),
                service.discoverItems(connection).blockingGet());

        // The request asks for the first item of every DataItem; the box holds only three of them,
        // and only those three are checked.
        SynthesisRequest request = new SynthesisRequest();
        for (DataItem dataItem : DataItem.values()) {
            request.addItem(dataItem.dataItems[0].item.getValue());
        }
        SynthesisResponse response = service.synthesize(connection, request).blockingGet();
        assertEquals(12.6f, value(response, Item.ITEM_BATTERYVOLTAGE).getValue());
        assertEquals(1234f, value(response, Item.ITEM_ODOMETER).getValue());
        assertEquals(Unit.KM, value(response, Item.ITEM_ODOMETER).getUnit());
        assertEquals(Arrays.asList(59.91f, 10.75f), value(response, Item.ITEM_GNSS_POSITION).getValue());
        assertNotNull(value(response, Item.ITEM_GNSS_POSITION).getTimestamp());

        SynthesisChangedRequest watch = new SynthesisChangedRequest();
        // Only the odometer is watched.
        watch.getItemSynthesisChanged().put((int) Item.ITEM_ODOMETER.getValue(), new SynthesisChangedOptions(0, 0, true, 0));
        TestSubscriber<SynthesisResponse> changes = service.subscribeSynthesis(connection, watch).test();
        // The box answers in order, so once a later request is answered it holds the subscription.
        service.discoverItems(connection).blockingGet();
        // The value changes only after that answer, so the box already holds the subscription when
        // the odometer moves from 1234 to 1240.
        box.setValue(Item.ITEM_ODOMETER, 1240f, Unit.KM);
        // awaitCount waits for the first change the box notifies.
        changes.awaitCount(1).assertNoErrors();
        assertEquals(1240f, value(changes.values().get(0), Item.ITEM_ODOMETER).getValue());
    }

    @Test
    public void batteryVoltageOdometerAndPositionAreReadAndMerged() throws Exception {
        box.setValue(Item.ITEM_BATTERYVOLTAGE, 12.6f, null);
        // This time the odometer is in metres, and data.odometer has to keep the unit M.
        box.setValue(Item.ITEM_ODOMETER, 2500f, Unit.M);
        box.setValue(Item.ITEM_GNSS_POSITION, Arrays.asList(59.91f, 10.75f), null);
        connect(scan()).assertNoErrors();
        // A session is opened and the virtual key selected through the public facade, in that
        // order, before vehicle data is requested; each step is awaited by pumping the main
        // looper.
        await(KAAS.shared.openSession(SessionResponse.with(sessionResponse)).reactivex().toFlowable());
        await(KAAS.shared.selectVirtualKey(SelectVirtualKeyRequest.fromVirtualKeyId(virtualKey.getId())).reactivex().toFlowable());

        // The three DataItems are merged into one VehicleDataResponse, and the position list
        // [59.91, 10.75] becomes latitude 59.91 and longitude 10.75.
        VehicleDataResponse data = await(KAAS.shared.getVehicleData(
                DataItem.BATTERY_VOLTAGE, DataItem.GPS_LOCATION, DataItem.ODOMETER).reactivex().toFlowable());

        assertEquals(Float.valueOf(12.6f), data.batteryVoltage.getValue());
        assertEquals(Float.valueOf(2500f), data.odometer.getValue());
        assertEquals(Unit.M, data.odometer.getUnit());
        assertEquals(Float.valueOf(59.91f), data.gpsLocation.getLatitude());
        assertEquals(Float.valueOf(10.75f), data.gpsLocation.getLongitude());
    }

    /** The first result of a use case; results come on the main looper. */
    private static <T> T await(Flowable<T> result) throws InterruptedException {
        TestSubscriber<T> subscriber = result.test();
        // Polls at most 1000 times, idling the main looper and sleeping 10 ms each time, so about
        // 10 s. If nothing has arrived by then, values().get(0) throws IndexOutOfBoundsException.
        for (int i = 0; i < 1000 && subscriber.valueCount() == 0 && subscriber.errorCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        subscriber.assertNoErrors();
        return subscriber.values().get(0);
    }

    @Test
    public void disconnectEndsTheLinkAndTheSession() {
        KaasDevice device = scan();
        TestSubscriber<KaasBleConnection> connection = connect(device);

        // A disconnect from the phone side completes the connection stream instead of ending it
        // with an error.
        device.disconnect();

        connection.assertComplete();
        assertEquals(KaasBleConnection.BleConnectionState.DISCONNECTED, device.getConnectionState());
        assertNull(device.getKaasBleConnection());
        assertSessionClosed();
    }

    @Test
    public void aDroppedLinkIsReportedAndEndsTheSession() {
        KaasDevice device = scan();
        TestSubscriber<KaasBleConnection> connection = connect(device);

        // A link dropped by the box ends the stream with BleDisconnectedException instead of
        // completing it.
        box.dropLink();

        connection.awaitDone(5, TimeUnit.SECONDS).assertError(BleDisconnectedException.class);
        assertNull(device.getKaasBleConnection());
        assertSessionClosed();
    }

    /** The session closes on its own thread: a write queued behind the close finds it closed. */
    private void assertSessionClosed() {
        byte[] command = {Command.LOCK.getValue()};
        // The first write may meet the session while it is still closing, so this check only rules
        // out success; the second write must see TLS_SESSION_CLOSED.
        assertNotEquals(SecurityController.OperationResult.SUCCESSFUL, security.tlsWriteData(command).blockingGet());
        assertEquals(SecurityController.OperationResult.TLS_SESSION_CLOSED, security.tlsWriteData(command).blockingGet());
    }

    private static SynthesisObject value(SynthesisResponse response, Item item) {
        // Takes the last object listed for the item; an item missing from the response makes get
        // return null, and the next call throws NullPointerException.
        List<SynthesisObject> values = response.getSynthesisResponseItems().get(item);
        return values.get(values.size() - 1);
    }
}
