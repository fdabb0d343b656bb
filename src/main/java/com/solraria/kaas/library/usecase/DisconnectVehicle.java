/*
 * Drops the Bluetooth link to the vehicle of the selected virtual key. When the session flag is
 * off, buildSingle fails with SessionClosedException. Otherwise it loads the selected key and asks
 * the BLE client for a device with the key's Bluetooth name, disconnecting that device if one is
 * returned. The result is true whenever no error occurs, whether or not a device was returned.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.ble.KaasDevice;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.library.Checks;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.executor.PostExecutionThread;
import com.solraria.kaas.library.executor.ThreadExecutor;
import com.solraria.kaas.library.internal.SelectedVirtualKeyProvider;
import com.solraria.kaas.library.preferences.KaasPreferences;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import javax.inject.Inject;

public class DisconnectVehicle extends UseCase<Boolean, Object> {
    private final SelectedVirtualKeyProvider keySource;
    private final KaasPreferences session;
    private final KaasBleClient bleClient;

    @Inject
    DisconnectVehicle(
            ThreadExecutor threadExecutor,
            PostExecutionThread postExecutionThread,
            KaasPreferences session,
            KaasBleClient bleClient,
            SelectedVirtualKeyProvider keySource
    ) {
        super(threadExecutor, postExecutionThread);

        this.keySource = keySource;
        this.session = session;
        this.bleClient = bleClient;
    }

    @Override
    public final Single<Boolean> buildSingle(Object params) {
        // This check runs before getSelectedVirtualKey, so a closed session never touches the key
        // source or the BLE client.
        if (!this.session.getBoolean(KaasPreferences.Key.SESSION_OPEN)) {
            return Single.error(
                    new SessionClosedException("SDK session is closed, call KAAS#openSession() first")
            );
        }

        return this.keySource
                .getSelectedVirtualKey()
                .flatMap((Function<VirtualKeyPrivate, SingleSource<Boolean>>) vkp ->
                        disconnectDevice(this.bleClient, vkp)
                );
    }

    /**
     * Static, so it uses only its arguments. A null device is not an error and still yields true.
     */
    private static SingleSource<Boolean> disconnectDevice(KaasBleClient bleClient, VirtualKeyPrivate vkp) throws Exception {
        KaasDevice kaasDevice = bleClient.getKaasDevice(vkp.getBluetoothName());

        if (Checks.isNotNull(kaasDevice)) {
            kaasDevice.disconnect();
        }

        return Single.just(true);
    }

    @Override
    protected final String getName() {
        return "DisconnectVehicle";
    }
}
