/*
 * Exercises SecurityController as SecurityFactory builds it, on the Robolectric Android key store.
 * It covers the phone key pair's life cycle, signature checks, and a secure session run against an
 * in-process Vehicle. Vehicle is both the server end of a SecureChannel and the TlsCommunication
 * the controller writes to; on the way to the phone each chunk gets the slot byte in front, and on
 * the way in that byte is stripped. Each test starts from a new controller. phonePublicKey runs
 * initProvider before getPublicKey, so every session test calls it first.
 */
package com.solraria.kaas.core.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;

import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.security.SecurityController.InitResult;
import com.solraria.kaas.core.security.SecurityController.OperationResult;
import com.solraria.kaas.core.security.SecurityController.SessionResult;
import com.solraria.kaas.core.security.core.SecureChannel;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.subscribers.TestSubscriber;

import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PublicKey;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The security controller as ApplicationModule builds it, on the Robolectric phone. The plain
 * Application keeps KAAS, which App starts and which has its own controller, out of these tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SecurityControllerTest {
    /**
     * Slot byte that frames each chunk between phone and vehicle; it also goes into each virtual
     * key as its slot id.
     */
    private static final byte SLOT = 7;
    /**
     * One-byte command; the vehicle echoes its first byte in the reply.
     */
    private static final byte[] COMMAND = {0x21};

    private SecurityController controller;

    @Before
    public void buildController() {
        controller = newController();
    }

    /** SecurityFactory keeps one controller per process; each test builds one on its own phone. */
    private static SecurityController newController() {
        // Clearing the cached field by reflection makes getSecurityController build anew instead
        // of returning the previous test's controller.
        ReflectionHelpers.setField(SecurityFactory.INSTANCE, "securityController", null);
        // A 5 second handshake timeout keeps a stalled handshake from holding up a test.
        return SecurityFactory.INSTANCE.getSecurityController(new SecurityFactory.Config(RuntimeEnvironment.getApplication())
                .setTlsHandshakeTimeout(5, TimeUnit.SECONDS));
    }

    /** As the session request token gets it: the vault is initialised first. */
    private String phonePublicKey() {
        assertEquals(InitResult.SUCCESSFUL, controller.initProvider(false).blockingGet());
        // Returns base64 text, which the tests decode with Base64.DEFAULT or compare as a string.
        return controller.getPublicKey(true).blockingGet();
    }

    @Test
    public void phoneKeyPairIsCreatedOnceWrappedInTheVaultAndReadBack() throws Exception {
        String publicKey = phonePublicKey();

        // The key the session token carries is the bare DER key, no PEM left
        assertTrue(SecureChannel.parsePublicKey(Base64.decode(publicKey, Base64.DEFAULT)) != null);
        // AndroidKeyStore is loaded with no parameters, as that provider needs, to look up the
        // alias the controller uses.
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        assertTrue(keyStore.containsAlias("tee-protected"));
        // A second request on the same controller must return the same key, not create a new one.
        assertEquals(publicKey, phonePublicKey());
        // A new start of the app unwraps the same pair from storage
        controller = newController();
        assertEquals(publicKey, phonePublicKey());
    }

    @Test
    public void resetForgetsThePhoneKeyPair() throws Exception {
        String publicKey = phonePublicKey();

        controller.reset();

        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        // reset removes the key store alias, and the next init yields a different pair.
        assertFalse(keyStore.containsAlias("tee-protected"));
        assertNotEquals(publicKey, phonePublicKey());
    }

    @Test
    public void verifyDataAcceptsOnlyAGoodSignature() {
        KeyPair backend = SecureChannel.generateKeyPair();
        byte[] data = "virtual key".getBytes();
        byte[] signature = SecureChannel.sign(data, backend.getPrivate());
        byte[] key = backend.getPublic().getEncoded();

        // Only the original data with the full signature and a well-formed key verifies; a
        // one-letter change, an eight-byte truncated signature or a three-byte key each give false
        // rather than an error.
        assertTrue(controller.verifyData(data, signature, key).blockingGet());
        assertFalse(controller.verifyData("virtual kez".getBytes(), signature, key).blockingGet());
        assertFalse(controller.verifyData(data, Arrays.copyOf(signature, 8), key).blockingGet());
        assertFalse(controller.verifyData(data, signature, new byte[] {1, 2, 3}).blockingGet());
    }

    @Test
    public void sessionCarriesACommandToTheVehicleAndItsReplyBack() {
        String phoneKey = phonePublicKey();
        // The vehicle accepts the phone only when the phone key, as base64 without line breaks,
        // equals the phone's public key text.
        Vehicle vehicle = new Vehicle(key -> Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP).equals(phoneKey));

        // The virtual key carries this vehicle's real public key, so each side sees the key it
        // expects.
        assertEquals(SessionResult.SUCCESSFUL,
                controller.openSession(vehicle, virtualKey(vehicle.key.getPublic()), true).blockingGet());
        // Subscribed before the write so the reply is observed when it arrives.
        TestSubscriber<UnencryptedData> replies = controller.tlsDataReceived().test();
        assertEquals(OperationResult.SUCCESSFUL, controller.tlsWriteData(COMMAND).blockingGet());

        replies.awaitCount(1);
        assertArrayEquals(COMMAND, vehicle.commands.get(0));
        // The reply is the echoed command byte followed by 0x00 and 0x90, as Vehicle builds it.
        assertArrayEquals(new byte[] {0x21, 0x00, (byte) 0x90}, replies.values().get(0).getData());

        controller.closeSession();
        // This write runs after the close on the session thread, so the next one sees it closed
        assertNotEquals(OperationResult.SUCCESSFUL, controller.tlsWriteData(COMMAND).blockingGet());
        assertEquals(OperationResult.TLS_SESSION_CLOSED, controller.tlsWriteData(COMMAND).blockingGet());
        // Neither write after the close reached the vehicle, which still holds only the first
        // command.
        assertEquals(1, vehicle.commands.size());
    }

    @Test
    public void sessionIsRefusedUnlessBothKeysAreTheExpectedOnes() {
        phonePublicKey();
        Vehicle vehicle = new Vehicle(key -> true);
        VirtualKeyPrivate anotherVehicle = virtualKey(SecureChannel.generateKeyPair().getPublic());
        // The vehicle accepts any phone, but the virtual key names another vehicle's key, so the
        // phone's check of the vehicle ends in TLS_ALERT.
        assertEquals(SessionResult.TLS_ALERT, controller.openSession(vehicle, anotherVehicle, true).blockingGet());

        Vehicle refusingVehicle = new Vehicle(key -> false);
        // Here the vehicle key matches but the vehicle refuses the phone, which also ends in
        // TLS_ALERT.
        assertEquals(SessionResult.TLS_ALERT,
                controller.openSession(refusingVehicle, virtualKey(refusingVehicle.key.getPublic()), true).blockingGet());
        // A refused open leaves no session, so a write reports it closed.
        assertEquals(OperationResult.TLS_SESSION_CLOSED, controller.tlsWriteData(COMMAND).blockingGet());
    }

    /**
     * Sets only what a session needs: the vehicle key as base64 without line breaks, the online
     * flag and the slot.
     */
    private static VirtualKeyPrivate virtualKey(PublicKey vehicleKey) {
        VirtualKeyPrivate virtualKey = new VirtualKeyPrivate();
        virtualKey.setSharedDevicePublicKey(Base64.encodeToString(vehicleKey.getEncoded(), Base64.NO_WRAP));
        virtualKey.setFlagClientDevicePublicKeyOnline(true);
        virtualKey.setSlotId((int) SLOT);
        return virtualKey;
    }

    /**
     * The vehicle on the engine's other side of the BLE auth channel: chunks carry the slot byte
     * first, and each command gets the success answer {command, 0x00, 0x90}.
     */
    private static final class Vehicle implements TlsCommunication {
        /**
         * A new EC pair per vehicle; virtual keys are built from its public half.
         */
        final KeyPair key = SecureChannel.generateKeyPair();
        /**
         * CopyOnWriteArrayList lets the test thread read commands while channel callbacks add
         * them.
         */
        final List<byte[]> commands = new CopyOnWriteArrayList<>();
        /**
         * Channel output toward the phone, which the controller reads through dataReceived.
         */
        private final PublishProcessor<TlsDataContainer> toPhone = PublishProcessor.create();
        private final SecureChannel channel;

        Vehicle(Predicate<PublicKey> acceptedPhone) {
            channel = SecureChannel.server(key, acceptedPhone, new SecureChannel.Listener() {
                @Override
                public void output(byte[] bytes) {
                    // One byte larger: SLOT at index 0, then the channel's bytes from index 1.
                    byte[] chunk = new byte[bytes.length + 1];
                    chunk[0] = SLOT;
                    System.arraycopy(bytes, 0, chunk, 1, bytes.length);
                    toPhone.onNext(new TlsDataContainer(chunk));
                }

                @Override
                public void data(byte[] command) {
                    commands.add(command);
                    // The reply goes back through the same channel, so it reaches the phone via
                    // output with the slot byte in front.
                    Vehicle.this.channel.write(new byte[] {command[0], 0x00, (byte) 0x90});
                }

                // These tests make no use of status changes.
                @Override
                public void status(int state, int level, int description) {
                }
            });
        }

        @Override
        public Single<TlsWriteDataResponse> writeData(TlsWriteDataRequest request) {
            byte[] chunk = request.getPayload();
            // Every chunk from the phone must start with SLOT; the channel is given the rest.
            assertEquals(SLOT, chunk[0]);
            channel.input(Arrays.copyOfRange(chunk, 1, chunk.length));
            // Always reports success, since the bytes have already been handed to channel.input.
            return Single.just(TlsWriteDataResponse.build(TlsWriteDataResponse.State.SUCCESSFUL));
        }

        @Override
        public Flowable<TlsDataContainer> dataReceived() {
            return toPhone;
        }
    }
}
