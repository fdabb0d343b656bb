/*
 * Answers whether the device behind the currently selected virtual key is connected over
 * Bluetooth. The session flag is read when the Single is built, so a closed session yields
 * SessionClosedException without touching the key provider. Otherwise the selected key's Bluetooth
 * name is looked up in the BLE client and its connection state is read once, when the key arrives.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.ble.KaasDevice;
import com.solraria.kaas.library.LibraryUtils;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.executor.PostExecutionThread;
import com.solraria.kaas.library.executor.ThreadExecutor;
import com.solraria.kaas.library.internal.SelectedVirtualKeyProvider;
import com.solraria.kaas.library.preferences.KaasPreferences;

import io.reactivex.Single;

import javax.inject.Inject;

/**
 * This class check Kaas device connection state via {@link KaasBleClient}.
 */
public class GetConnectionState extends UseCase<Boolean, Object>
{

    private final KaasPreferences           sessionState;
    private final SelectedVirtualKeyProvider virtualKeySource;
    private final KaasBleClient            bleClient;

    @Inject
    public GetConnectionState(ThreadExecutor           executor,
                              PostExecutionThread      scheduler,
                              KaasPreferences           sessionState,
                              SelectedVirtualKeyProvider virtualKeySource,
                              KaasBleClient            bleClient)
    {
        super(executor, scheduler);
        this.sessionState     = sessionState;
        this.virtualKeySource = virtualKeySource;
        this.bleClient        = bleClient;
    }

    @Override
    protected final Single<Boolean> buildSingle(Object o)
    {
        if (!sessionState.getBoolean(KaasPreferences.Key.SESSION_OPEN))
        {
            // Returned as an error Single instead of thrown, so it passes through the UseCase
            // error handling and logging like any other failure.
            return Single.error(new SessionClosedException("SDK session is closed, call KAAS#openSession() first"));
        }

        // Errors from the key provider, such as having no selected key, are not caught here and
        // reach the caller unchanged.
        return virtualKeySource.getSelectedVirtualKey()
                               .map(virtualKey ->
                                    {
                                        KaasDevice device = bleClient.getKaasDevice( virtualKey.getBluetoothName());

                                        if (LibraryUtils.isNotNull(device))
                                        {
                                            return device.getConnectionState().isConnected();
                                        }
                                        // A key whose device the BLE client does not know counts
                                        // as disconnected rather than as an error.
                                        return false;
                                    });
    }

    @Override
    protected final String getName()
    {
        return "ConnectionState";
    }
}
