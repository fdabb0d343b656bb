/*
 * Loads all stored virtual keys, verifies each one's middleware signature and returns them as
 * public model objects, disconnecting the Bluetooth device when the selected key has disappeared.
 * buildFlowable chains the steps: look up and remember the selected key, fetch the key list,
 * prefetch ECU messages for the shared devices, verify signatures, re-check the selected key, then
 * map. The selectedKey field is the state shared by those steps, written by selectKey and read by
 * mapKeys. toBytes produces the bytes that VirtualKeySignatureCheck verifies.
 */
package com.solraria.kaas.library.usecase;

import android.util.Base64;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.ble.KaasDevice;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.EcuMessageRepository;
import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.library.LibraryUtils;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.exception.VirtualKeyException;
import com.solraria.kaas.library.executor.PostExecutionThread;
import com.solraria.kaas.library.executor.ThreadExecutor;
import com.solraria.kaas.library.external.VirtualKey;
import com.solraria.kaas.library.internal.SelectedVirtualKeyProvider;
import com.solraria.kaas.library.mapper.VirtualKeyMapper;
import com.solraria.kaas.library.preferences.KaasPreferences;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * This class retrieves the virtual keys from
 * {@link com.solraria.kaas.core.repository.VirtualKeyRepository} and drops
 * the keys with an invalid middleware signature.
 */
public class GetVirtualKeys extends UseCase<List<VirtualKey>, Object>
{
    private final KaasPreferences                sessionState;
    private final VirtualKeyRepository          virtualKeyRepository;
    private final SecurityController            securityController;
    private final EcuMessageRepository          ecuMessageRepository;
    private final VirtualKeyMapper              keyMapper;
    private final SelectedVirtualKeyProvider      selectedKeySource;
    private final KaasBleClient                 bleClient;
    /**
     * Set only when a selected key with a Bluetooth name is found and never cleared, so it may
     * still hold the key from an earlier call; mapKeys uses it to find the device to disconnect.
     */
    private VirtualKeyPrivate                   selectedKey;

    @Inject
    public GetVirtualKeys(ThreadExecutor                   executor,
                          PostExecutionThread              scheduler,
                          SecurityController               securityController,
                          KaasPreferences                   sessionState,
                          VirtualKeyMapper                 keyMapper,
                          VirtualKeyRepository             virtualKeyRepository,
                          EcuMessageRepository             ecuMessageRepository,
                          CloseSession                 closeSession,
                          SelectedVirtualKeyProvider         selectedKeySource,
                          KaasBleClient                    bleClient)
    {
        // Passing closeSession makes UseCase close the session and report SessionClosedException
        // when an unauthorized API error reaches it.
        super(executor, scheduler, closeSession);
        this.securityController  = securityController;
        this.sessionState        = sessionState;
        this.keyMapper           = keyMapper;
        this.virtualKeyRepository= virtualKeyRepository;
        this.ecuMessageRepository= ecuMessageRepository;
        this.selectedKeySource   = selectedKeySource;
        this.bleClient           = bleClient;
    }

    /**
     * Any failure of the first selected-key lookup is replaced by an empty VirtualKeyPrivate, so
     * listing works with no key selected. Signature checks run through Flowable.flatMap, so a key
     * that fails verification ends the stream with its error, and toList then fails the whole
     * result.
     */
    @Override
    protected final Flowable<List<VirtualKey>> buildFlowable(Object o)
    {
        // The session flag is read once, when UseCase.flowable builds the chain; subscribing later
        // does not read it again.
        if (!sessionState.getBoolean(KaasPreferences.Key.SESSION_OPEN))
        {
            return Flowable.error(new SessionClosedException("SDK session is closed, call KAAS#openSession() first"));
        }
        //get the selected key, then all the keys
        return selectedKeySource.getSelectedVirtualKey().onErrorResumeNext(throwable -> Single.just(new VirtualKeyPrivate()))
                        .flatMap(this::selectKey)
                        .flatMap(this::loadEcuMessages)//load the ecuMessages of the keys' shared devices
                        .flattenAsFlowable(GetVirtualKeys::asIterable)//map the keys as an iterable
                        .flatMap(new VirtualKeySignatureCheck(sessionState, securityController))//check
                        // for invalid signatures
                        .toList()
                        .flatMap(this::mapKeys)
                        .map(keyMapper::convertAll)//map the keys from private (db)
                        // objects to public model objects
                        .toFlowable();
    }

    @Override
    protected final String getName()
    {
        return "GetVirtualKeys";
    }

    /**
     * Remembers the selected key and loads all the virtual keys from the repository.
     *
     * @param selectedKey The selected virtual key.
     */
    private Single<List<VirtualKeyPrivate>> selectKey(final VirtualKeyPrivate selectedKey)
    {
        // The fallback key from buildFlowable is recorded only if it carries a Bluetooth name;
        // otherwise the field keeps whatever it held before.
        if (LibraryUtils.isNotNull(selectedKey.getBluetoothName()))
        {
            this.selectedKey = selectedKey;
        }

        // firstOrError takes the repository's first emitted list and ignores later updates; a
        // repository that completes without emitting makes the chain fail with
        // NoSuchElementException.
        return virtualKeyRepository.getVirtualKeys().firstOrError();
    }

    /**
     * Load the ecuMessages of the keys' shared devices.
     */
    private Single<List<VirtualKeyPrivate>> loadEcuMessages(final List<VirtualKeyPrivate> privateVirtualKeys)
    {
        //get a list of the sharedDeviceIds of the virtual keys (without duplicates)
        final List<String> sharedDeviceIds = new ArrayList<>();

        // Collects distinct, non-empty shared device ids; for keys with ids A, A, null and an
        // empty string, the list ends as just [A].
        for (final VirtualKeyPrivate key : privateVirtualKeys)
        {
            if (!sharedDeviceIds.contains(key.getSharedDeviceId()) &&
                !LibraryUtils.isNullOrEmpty(key.getSharedDeviceId()))
            {
                sharedDeviceIds.add(key.getSharedDeviceId());
            }
        }

        //if there is no sharedDeviceId, we don't need to load the ecuMessages

        if (LibraryUtils.isEmpty(sharedDeviceIds))
        {
            return Single.just(privateVirtualKeys);
        }
        else
        {
            // The loaded messages are discarded and the original keys passed on; only the load
            // itself matters, and its failure fails the whole chain.
            return ecuMessageRepository.getEcuMessages(sharedDeviceIds)
                                       .map(ecuMessages -> privateVirtualKeys);
        }
    }

    /**
     * Exposes the list as an iterable for flattenAsFlowable.
     */
    private static Iterable<VirtualKeyPrivate> asIterable(final List<VirtualKeyPrivate> input)
    {
        // Gives flattenAsFlowable the Iterable type it expects; the list itself is returned
        // unchanged.
        return input;
    }

    /**
     * Returns the keys; disconnects from the KaaS Device when the selected key is no more available.
     */
    private Single<List<VirtualKeyPrivate>> mapKeys(final List<VirtualKeyPrivate> virtualKeys)
    {
        // The selected key is looked up a second time, after verification; if it still resolves,
        // the keys are returned unchanged.
        return selectedKeySource.getSelectedVirtualKey()
                          .map(keyPrivate -> virtualKeys)
                          .onErrorResumeNext(throwable -> {
                              // Only VirtualKeyException leads to a disconnect attempt; other
                              // errors skip it and still return the keys.
                              if (throwable instanceof VirtualKeyException)
                              {
                                  Plop.w("Virtual key selected is no more available.");

                                  // selectedKey is still null if no call on this instance ever
                                  // found a named selected key.
                                  if (LibraryUtils.isNotNull(selectedKey) &&
                                      LibraryUtils.isNotNull(selectedKey.getBluetoothName()))
                                  {
                                      KaasDevice kaasDevice = bleClient.getKaasDevice(selectedKey.getBluetoothName());

                                      if (LibraryUtils.isNotNull(kaasDevice))
                                      {
                                          Plop.w("KaaS SDK will be disconnected from KaaS Device as the selected key " +
                                                 "is no more available.");
                                          kaasDevice.disconnect();
                                      }
                                  }
                              }
                              // Every error from the second lookup is absorbed here, so this step
                              // never fails the chain.
                              return Single.just(virtualKeys);
                          });
    }

    /**
     * This method transforms the virtual key into a byte array.
     */
    static byte[] toBytes(VirtualKeyPrivate virtualKey)
    {
        // Concatenates the key fields in a fixed order and width into the bytes whose signature
        // VirtualKeySignatureCheck verifies; changing the order, widths or encodings changes those
        // bytes and therefore the verification result.
        final List<byte[]> partList = new ArrayList<>();
        partList.add(virtualKey.getId().getBytes());
        partList.add(LibraryUtils.intToBytes((int)virtualKey.getSerialNumber(), 4));
        // Dates are written as whole seconds since the epoch, e.g. 1500000000789 ms becomes
        // 1500000000.
        partList.add(LibraryUtils.intToBytes((int)(virtualKey.getIntervalStartDate().getMillis() / 1000), 4));
        partList.add(LibraryUtils.intToBytes((int)(virtualKey.getIntervalEndDate().getMillis() / 1000), 4));
        partList.add(virtualKey.getSharedDeviceId().getBytes());
        partList.add(virtualKey.getBluetoothName().getBytes());
        partList.add(Base64.decode(virtualKey.getSharedDevicePublicKey(), Base64.DEFAULT));
        partList.add(LibraryUtils.intToBytes((int)virtualKey.getEcuMessageVersion(), 1));

        // One byte encodes the online flag: 1 when it is set, 0 otherwise.
        if (virtualKey.isFlagClientDevicePublicKeyOnline())
        {
            partList.add(new byte[] { (byte)0x01 });
        }
        else
        {
            partList.add(new byte[] { (byte)0x00 });
        }

        partList.add(virtualKey.getClientDeviceActionsAllowed().getBytes());
        partList.add(LibraryUtils.intToBytes(virtualKey.getClientDeviceNumberOfActionsAllowed(), 4));

        // The fixed-width parts add 4+4+4+1+1+4 = 18 bytes; the rest depends on the lengths of the
        // id, names, allowed actions and decoded public key.
        int finalSize = 0;

        for (final byte[] part : partList)
        {
            // Null parts are skipped in both passes, so the computed size matches the bytes
            // copied.
            if (LibraryUtils.isNotNull(part))
            {
                finalSize += part.length;
            }
        }

        final byte[] result = new byte[finalSize];
        int cursor = 0;

        for (final byte[] part : partList)
        {
            if (LibraryUtils.isNotNull(part))
            {
                System.arraycopy(part, 0, result, cursor, part.length);
                cursor += part.length;
            }
        }
        return result;
    }
}
