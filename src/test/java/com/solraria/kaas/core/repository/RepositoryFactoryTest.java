/*
 * Runs the repository layer end to end against a local KaasBackend over HTTPS. Each test drives
 * one repository and checks both what the backend recorded and what the local Room cache holds.
 * setUp registers two vehicles with fresh EC keys and initialises RepositoryFactory.INSTANCE
 * before setting credentials and base URL, since those act on the REST client the factory holds.
 * tearDown closes the backend and the database and clears the initialized flag so the next setUp
 * can init again. Every repository call goes through await, which moves it to an io thread and
 * bounds it to 20 seconds.
 */
package com.solraria.kaas.core.repository;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.solraria.kaas.core.EcuCommandPrivate;
import com.solraria.kaas.core.EcuMessagePrivate;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.entity.ModuleType;
import com.solraria.kaas.core.repository.exception.ApiUnauthorizedException;
import com.solraria.kaas.core.repository.net.KaasBackend;
import com.solraria.kaas.core.repository.net.request.CreateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.RevokeVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.RtcSyncJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateClientDeviceJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateVirtualKeyJsonRequest;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import net.danlew.android.joda.JodaTimeAndroid;

import java.security.KeyPairGenerator;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The repository jobs through RepositoryFactory as the SDK initialises it (ApplicationModule's
 * Config), pointed at the backend stand-in as OpenSession does: "https://" + url and the session's
 * credentials. A plain Application: these tests need none of the app's start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RepositoryFactoryTest {

    private Context context;
    /**
     * Fresh per test: setUp starts it and tearDown closes it, though some tests close it early or
     * point the client elsewhere.
     */
    private KaasBackend backend;
    private RepositoryFactory repositories;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        JodaTimeAndroid.init(context);
        backend = KaasBackend.start();
        // Two vehicles with different module types, sd-1 as RABBIT and sd-2 as RCK_2, so tests can
        // check that each key or message keeps its own device's name and type.
        backend.addVehicle("sd-1", "KAAS-0001", "RABBIT", vehicleKey());
        backend.addVehicle("sd-2", "KAAS-0002", "RCK_2", vehicleKey());

        // RepositoryFactory is a process-wide enum: the test host resets it, so this builds its graph
        // again over this test's Application.
        RepositoryFactory.INSTANCE.init(new RepositoryFactory.Config(context)
                .setHttpLoggingLevel(HttpLogLevel.BODY)
                .setCallTimeout(15, TimeUnit.SECONDS)
                .addCertificatePinner(new CertificatePinner.Builder()
                        .add("keyservice.example", "sha256/NrE5cYNe9ufBNH/MLZISXTYxFLQNZHUNpMTlA3K62bs=")
                        .build()));
        repositories = RepositoryFactory.INSTANCE;
        // Credentials come from the backend, so request signatures match what it checks; the
        // refused-signature test swaps the secret to break exactly this.
        repositories.getRestApi().setAuthentication(backend.apiKey(), backend.secretKey());
        // Set again in every setUp because one test moves the client to an unreachable URL partway
        // through.
        repositories.getRestApi().baseUrl("https://" + backend.url());
    }

    @After
    public void tearDown() {
        backend.close();
        // Closes the database the repositories opened, so no connection outlives this test.
        RepositoryDatabaseInstance.INSTANCE.getRepositoryDatabase().close();
        // Clears the factory's initialized flag, reached directly from this package, before the
        // next test calls init again.
        RepositoryFactory.INSTANCE.initialized.set(false);
    }

    @Test
    public void virtualKeysComeFromTheBackendAndFromTheCacheWhenItCannotBeReached() {
        // addVirtualKey returns the id the backend gave the new key; the fetched list must hold
        // exactly this one key.
        String id = backend.addVirtualKey("sd-1");

        List<VirtualKeyPrivate> keys = await(repositories.getVirtualKeyRepository().getVirtualKeys().firstOrError());
        assertEquals(1, keys.size());
        VirtualKeyPrivate key = keys.get(0);
        assertEquals(id, key.getId());
        assertEquals("sd-1", key.getSharedDeviceId());
        assertEquals("KAAS-0001", key.getBluetoothName());
        assertEquals(ModuleType.RABBIT, key.getSharedDeviceModuleType());
        assertTrue(key.isFlagClientDevicePublicKeyOnline());
        assertNotNull(key.getSignatureMiddleware());
        // For a key made by addVirtualKey the interval begins where validity begins, and the next
        // check requires validity to run more than 29 days past that start.
        assertEquals(key.getValidityStartDate(), key.getIntervalStartDate());
        assertTrue(key.getValidityEndDate().isAfter(key.getValidityStartDate().plusDays(29)));

        // Reading the key back by id, with the flag set to true, must give the same key.
        assertEquals(id, await(repositories.getVirtualKeyRepository().getVirtualKey(id, true)).getId());

        // With the backend closed the next fetch cannot reach it, so the list and the Bluetooth
        // name checked here can only come from what the first fetch stored.
        backend.close();
        List<VirtualKeyPrivate> cached = await(repositories.getVirtualKeyRepository().getVirtualKeys().firstOrError());
        assertEquals(1, cached.size());
        assertEquals(id, cached.get(0).getId());
        assertEquals("KAAS-0001", cached.get(0).getBluetoothName());
    }

    @Test
    public void aVirtualKeyIsCreatedUpdatedAndRevoked() {
        VirtualKeyRepository keys = repositories.getVirtualKeyRepository();
        // A fixed instant in epoch milliseconds keeps start and end exact, so the millisecond
        // comparisons below are stable.
        DateTime start = new DateTime(1_900_000_000_000L);
        DateTime end = start.plusDays(7);

        // The checks below map the positional arguments: 5 comes back as the number of actions
        // allowed and "LOCK" as the actions allowed.
        VirtualKeyPrivate created = await(keys.createVirtualKey(new CreateVirtualKeyJsonRequest.Builder(
                "7", "sd-2", start, end, 5, "LOCK", true).build()));
        assertEquals("sd-2", created.getSharedDeviceId());
        assertEquals(ModuleType.RCK_2, created.getSharedDeviceModuleType());
        assertEquals("LOCK", created.getClientDeviceActionsAllowed());
        assertEquals(5, created.getClientDeviceNumberOfActionsAllowed());
        assertEquals(end.getMillis(), created.getValidityEndDate().getMillis());

        // The update passes the version just read; the answer must carry that version plus one, so
        // a key at version 1 comes back at 2.
        VirtualKeyPrivate updated = await(keys.updateVirtualKey(new UpdateVirtualKeyJsonRequest.Builder(
                created.getId(), created.getVirtualKeyVersion(), start, end.plusDays(1), 3, "UNLOCK", true).build()));
        assertEquals(created.getId(), updated.getId());
        assertEquals(created.getVirtualKeyVersion() + 1, updated.getVirtualKeyVersion());
        assertEquals("UNLOCK", updated.getClientDeviceActionsAllowed());
        // The cached key must already hold the new version and the end date moved out by one day.
        VirtualKeyPrivate cached = await(keys.getVirtualKey(created.getId(), true));
        assertEquals(updated.getVirtualKeyVersion(), cached.getVirtualKeyVersion());
        assertEquals(end.plusDays(1).getMillis(), cached.getValidityEndDate().getMillis());

        // After a SUCCESSFUL revocation the key is gone both from the local cache and from a fresh
        // backend fetch.
        assertEquals(VirtualKeyRevocationResult.SUCCESSFUL,
                await(keys.revokeVirtualKey(new RevokeVirtualKeyJsonRequest.Builder(created.getId()).build())));
        assertTrue(await(keys.getLocalVirtualKeys().firstOrError()).isEmpty());
        assertTrue(await(keys.getVirtualKeys().firstOrError()).isEmpty());
    }

    @Test
    public void ecuMessagesOfTheSharedDevicesAreLoadedIntoTheCache() {
        // Two messages for sd-1, added in this order, and one for sd-2; the serial checks below
        // expect sd-1's to be numbered 1 and 2 in that order.
        backend.addEcuMessage("sd-1", new byte[] {1, 2, 3});
        backend.addEcuMessage("sd-1", new byte[] {4});
        backend.addEcuMessage("sd-2", new byte[] {5});
        EcuMessageRepository messages = repositories.getEcuMessageRepository();

        // The Single answers with the messages fetched for the listed devices, here only sd-1's
        // two.
        assertEquals(2, await(messages.getEcuMessages(Collections.singletonList("sd-1"))).size());

        // The per-device Flowable reads the cache that the fetch above filled.
        List<EcuMessagePrivate> cached = await(messages.getEcuMessages("sd-1").firstOrError());
        assertEquals(2, cached.size());
        List<Long> serials = new ArrayList<>();
        for (EcuMessagePrivate message : cached) {
            serials.add(message.getSerialNumber());
        }
        // Sorted because the test relies on no order from the cache.
        Collections.sort(serials);
        assertEquals(Arrays.asList(1L, 2L), serials);
        for (EcuMessagePrivate message : cached) {
            // Serial 1 is the first message added, {1, 2, 3}; serial 2 is {4}.
            byte[] expected = message.getSerialNumber() == 1 ? new byte[] {1, 2, 3} : new byte[] {4};
            assertArrayEquals(expected, Base64.decode(message.getEncodedMessage(), Base64.DEFAULT));
        }
        // sd-2 was never fetched, so its cache is still empty.
        assertTrue(await(messages.getEcuMessages("sd-2").firstOrError()).isEmpty());
        // Refreshing one vehicle keeps the cached messages of another
        await(messages.getEcuMessages(Arrays.asList("sd-1", "sd-2")));
        await(messages.getEcuMessages(Collections.singletonList("sd-1")));
        assertEquals(1, await(messages.getEcuMessages("sd-2").firstOrError()).size());

        // evictAll is wrapped so it runs on an io thread like every other database call here;
        // after it, sd-1's cache reads empty.
        await(Completable.fromAction(messages::evictAll));
        assertTrue(await(messages.getEcuMessages("sd-1").firstOrError()).isEmpty());
    }

    @Test
    public void ecuCommandsAreSentAndAfterAnApiErrorResentOneByOne() {
        EcuCommandRepository commands = repositories.getEcuCommandRepository();

        // Both commands of the first batch must reach their own device, with the exact bytes
        // packed by command.
        assertTrue(await(commands.sendEcuCommands(Arrays.asList(command("sd-1", 9, 8), command("sd-2", 7)))));
        assertEquals(1, backend.ecuCommands("sd-1").size());
        assertArrayEquals(new byte[] {9, 8}, backend.ecuCommands("sd-1").get(0));
        assertArrayEquals(new byte[] {7}, backend.ecuCommands("sd-2").get(0));

        // The backend refuses the batch for the unknown device: the good command still goes out
        // alone and the refused one is dropped, not sent again with the next batch.
        assertTrue(await(commands.sendEcuCommands(Arrays.asList(command("sd-1", 6), command("sd-9", 5)))));
        // This batch must carry only {4}: sd-1 ends with three commands, {9, 8}, {6} and {4}, and
        // nothing for sd-9 is resent.
        assertTrue(await(commands.sendEcuCommands(Collections.singletonList(command("sd-1", 4)))));
        List<byte[]> received = backend.ecuCommands("sd-1");
        assertEquals(3, received.size());
        assertArrayEquals(new byte[] {6}, received.get(1));
        assertArrayEquals(new byte[] {4}, received.get(2));
    }

    @Test
    public void ecuCommandsLeftByASendThatCouldNotReachTheBackendGoOutOnceWithTheNext() {
        EcuCommandRepository commands = repositories.getEcuCommandRepository();
        // Port 1 on the loopback address is expected to refuse the connection, so the send fails
        // before any backend sees it.
        repositories.getRestApi().baseUrl("https://127.0.0.1:1/");
        try {
            await(commands.sendEcuCommands(Collections.singletonList(command("sd-1", 1))));
            // fail throws AssertionError, an Error rather than a RuntimeException, so the catch
            // below does not swallow it; only the send's failure is expected.
            fail();
        } catch (RuntimeException expected) {
        }

        repositories.getRestApi().baseUrl("https://" + backend.url());
        assertTrue(await(commands.sendEcuCommands(Collections.singletonList(command("sd-1", 2)))));
        assertTrue(await(commands.sendEcuCommands(Collections.singletonList(command("sd-1", 3)))));
        // Three commands in all: {1}, left from the failed send, went out once together with {2},
        // and the send of {3} did not repeat it, or the count would be four.
        assertEquals(3, backend.ecuCommands("sd-1").size());
    }

    @Test
    public void rtcSyncAnswersTheEcuMessageForTheVehiclesSeed() {
        // The casts are needed because 0xfb and 0xff exceed Java's signed byte range.
        byte[] seed = {(byte) 0xfb, (byte) 0xff, 0x3e};
        // The base64 text of the seed serves as the request id.
        String requestId = Base64.encodeToString(seed, Base64.NO_WRAP);

        RtcSyncPrivate sync = await(repositories.getRtcSyncRepository()
                .getRtcSync(new RtcSyncJsonRequest.Builder(requestId, "sd-1").build()));

        byte[] message = Base64.decode(sync.getEcuMessagePrivate().getEncodedMessage(), Base64.DEFAULT);
        // The answer starts with the seed bytes and adds four more, so 3 + 4 = 7 bytes in all, and
        // carries serial number 1.
        assertArrayEquals(seed, Arrays.copyOf(message, seed.length));
        assertEquals(seed.length + 4, message.length);
        assertEquals(1, sync.getEcuMessagePrivate().getSerialNumber());
    }

    @Test
    public void theClientDeviceIsUpdated() {
        assertTrue(await(repositories.getClientDeviceRepository()
                .updateClientDevice(new UpdateClientDeviceJsonRequest.Builder("push-token-1").build())));
        assertEquals("push-token-1", backend.pushToken());
    }

    @Test
    public void aRefusedSignatureComesBackAsApiUnauthorizedException() {
        // A key exists so the fetch would have data to return if the request were accepted; only
        // the secret is wrong.
        backend.addVirtualKey("sd-1");
        repositories.getRestApi().setAuthentication(backend.apiKey(), "not-the-secret");

        try {
            await(repositories.getVirtualKeyRepository().getVirtualKeys().firstOrError());
            fail();
        } catch (RuntimeException e) {
            // blockingGet wraps the failure, so the cause is what gets checked; the assertion
            // message shows the actual cause if it is not the expected type.
            assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof ApiUnauthorizedException);
        }
    }

    @Test
    public void anOlderDatabaseIsOpenedAtVersion10() {
        // Builds a version 9 file under the name the repository database is expected to use,
        // holding one row in an older virtual_key layout.
        SQLiteDatabase old = context.openOrCreateDatabase("kaas-repository", Context.MODE_PRIVATE, null);
        old.execSQL("CREATE TABLE virtual_key (id TEXT NOT NULL, flag_client_device_public_key_online INTEGER NOT NULL,"
                + " PRIMARY KEY(id, flag_client_device_public_key_online))");
        old.execSQL("INSERT INTO virtual_key VALUES (?, ?)", new Object[] {"1", 1});
        old.setVersion(9);
        old.close();

        // Opening the repository over that file must show no trace of the old row, still store
        // keys fetched afterwards and leave the file at version 10.
        assertTrue(await(repositories.getVirtualKeyRepository().getLocalVirtualKeys().firstOrError()).isEmpty());
        String id = backend.addVirtualKey("sd-2");
        assertEquals(id, await(repositories.getVirtualKeyRepository().getVirtualKeys().firstOrError()).get(0).getId());
        assertEquals(10, RepositoryDatabaseInstance.INSTANCE.getRepositoryDatabase()
                .getOpenHelper().getReadableDatabase().getVersion());
    }

    /**
     * Each int is narrowed to a byte, so values above 127 wrap; the bytes travel as base64 without
     * line breaks.
     */
    private static EcuCommandPrivate command(String sharedDeviceId, int... bytes) {
        byte[] data = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            data[i] = (byte) bytes[i];
        }
        EcuCommandPrivate command = new EcuCommandPrivate();
        command.setSharedDeviceId(sharedDeviceId);
        command.setEncodedCommand(Base64.encodeToString(data, Base64.NO_WRAP));
        return command;
    }

    /**
     * A fresh P-256 key pair per vehicle; only the public half, in its X.509 encoding, is handed
     * to the backend.
     */
    private static byte[] vehicleKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        return generator.generateKeyPair().getPublic().getEncoded();
    }

    /** Room refuses the main thread, and the SDK's use cases run off it too. */
    private static <T> T await(Single<T> single) {
        // A hang ends in a timeout error after 20 seconds instead of stalling the test, and any
        // error surfaces through blockingGet.
        return single.subscribeOn(Schedulers.io()).timeout(20, TimeUnit.SECONDS).blockingGet();
    }

    /**
     * Same thread and time limit for calls that only complete.
     */
    private static void await(Completable completable) {
        completable.subscribeOn(Schedulers.io()).timeout(20, TimeUnit.SECONDS).blockingAwait();
    }
}
