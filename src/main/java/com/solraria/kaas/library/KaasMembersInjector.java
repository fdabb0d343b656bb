package com.solraria.kaas.library;

import com.solraria.kaas.library.interactor.CreateSessionRequestTokenUseCase;
import com.solraria.kaas.library.interactor.ObserveBluetoothStateUseCase;
import com.solraria.kaas.library.interactor.ObserveConnectionStateUseCase;
import com.solraria.kaas.library.interactor.ObserveVehicleDataUseCase;
import com.solraria.kaas.library.usecase.CloseSession;
import com.solraria.kaas.library.usecase.ConnectVehicle;
import com.solraria.kaas.library.usecase.CreateVirtualKey;
import com.solraria.kaas.library.usecase.DisconnectVehicle;
import com.solraria.kaas.library.usecase.DiscoverVehicleData;
import com.solraria.kaas.library.usecase.GetConnectionState;
import com.solraria.kaas.library.usecase.GetSelectedVirtualKey;
import com.solraria.kaas.library.usecase.GetSessionToken;
import com.solraria.kaas.library.usecase.GetVehicleDataUseCase;
import com.solraria.kaas.library.usecase.GetVirtualKeys;
import com.solraria.kaas.library.usecase.OpenSession;
import com.solraria.kaas.library.usecase.ReadVehicleData;
import com.solraria.kaas.library.usecase.RevokeVirtualKey;
import com.solraria.kaas.library.usecase.ScanVehicle;
import com.solraria.kaas.library.usecase.SelectVirtualKey;
import com.solraria.kaas.library.usecase.SendCommand;
import com.solraria.kaas.library.usecase.UpdateClientDevice;
import com.solraria.kaas.library.usecase.UpdateVirtualKey;
import com.solraria.kaas.library.preferences.KaasPreferences;
import com.solraria.kaas.library.preferences.SensitivePreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Copies each dependency from its Provider into the matching field of a KAAS instance, so KAAS has
 * to expose these fields to this package.
 */
public final class KaasMembersInjector implements MembersInjector<KAAS> {
    /**
     * One Provider per KAAS field. injectMembers calls get() on each one, so all of them must be
     * set before the first injection.
     */
    private Provider<KaasPreferences> kaasPreferencesProvider;
    private Provider<SensitivePreferences> sensitivePreferencesProvider;
    private Provider<GetSessionToken> getSessionRequestTokenProvider;
    private Provider<OpenSession> openSession2Provider;
    private Provider<CloseSession> closeSession2Provider;
    private Provider<ConnectVehicle> connectVehicleProvider;
    private Provider<ScanVehicle> scanVehicleProvider;
    private Provider<ObserveConnectionStateUseCase> connectionStateChanged2Provider;
    private Provider<GetConnectionState> connectionStateProvider;
    private Provider<GetVirtualKeys> getVirtualKeysProvider;
    private Provider<GetSelectedVirtualKey> getSelectedVirtualKey2Provider;
    private Provider<SelectVirtualKey> selectVirtualKeyProvider;
    private Provider<SendCommand> sendCommand2Provider;
    private Provider<CreateVirtualKey> createVirtualKeyProvider;
    private Provider<RevokeVirtualKey> revokeVirtualKeyProvider;
    private Provider<UpdateVirtualKey> updateVirtualKeyProvider;
    private Provider<ReadVehicleData> readRawVehicleDataProvider;
    private Provider<GetVehicleDataUseCase> getVehicleDataProvider;
    private Provider<DiscoverVehicleData> discoverVehicleDataProvider;
    private Provider<ObserveVehicleDataUseCase> vehicleDataChangedProvider;
    private Provider<CreateSessionRequestTokenUseCase> createSessionRequestToken2Provider;
    private Provider<ObserveBluetoothStateUseCase> bluetoothStateChangedProvider;
    private Provider<DisconnectVehicle> disconnectVehicleProvider;
    private Provider<UpdateClientDevice> updateClientDeviceProvider;

    public KaasMembersInjector(Provider<KaasPreferences> kaasPreferencesProvider,
                               Provider<SensitivePreferences> sensitivePreferencesProvider,
                               Provider<GetSessionToken> getSessionRequestTokenProvider,
                               Provider<OpenSession> openSession2Provider,
                               Provider<CloseSession> closeSession2Provider,
                               Provider<ConnectVehicle> connectVehicleProvider,
                               Provider<ScanVehicle> scanVehicleProvider,
                               Provider<ObserveConnectionStateUseCase> connectionStateChanged2Provider,
                               Provider<GetConnectionState> connectionStateProvider,
                               Provider<GetVirtualKeys> getVirtualKeysProvider,
                               Provider<GetSelectedVirtualKey> getSelectedVirtualKey2Provider,
                               Provider<SelectVirtualKey> selectVirtualKeyProvider,
                               Provider<SendCommand> sendCommand2Provider,
                               Provider<CreateVirtualKey> createVirtualKeyProvider,
                               Provider<RevokeVirtualKey> revokeVirtualKeyProvider,
                               Provider<UpdateVirtualKey> updateVirtualKeyProvider,
                               Provider<ReadVehicleData> readRawVehicleDataProvider,
                               Provider<GetVehicleDataUseCase> getVehicleDataProvider,
                               Provider<DiscoverVehicleData> discoverVehicleDataProvider,
                               Provider<ObserveVehicleDataUseCase> vehicleDataChangedProvider,
                               Provider<CreateSessionRequestTokenUseCase> createSessionRequestToken2Provider,
                               Provider<ObserveBluetoothStateUseCase> bluetoothStateChangedProvider,
                               Provider<DisconnectVehicle> disconnectVehicleProvider,
                               Provider<UpdateClientDevice> updateClientDeviceProvider) {
        this.kaasPreferencesProvider = kaasPreferencesProvider;
        this.sensitivePreferencesProvider = sensitivePreferencesProvider;
        this.getSessionRequestTokenProvider = getSessionRequestTokenProvider;
        this.openSession2Provider = openSession2Provider;
        this.closeSession2Provider = closeSession2Provider;
        this.connectVehicleProvider = connectVehicleProvider;
        this.scanVehicleProvider = scanVehicleProvider;
        this.connectionStateChanged2Provider = connectionStateChanged2Provider;
        this.connectionStateProvider = connectionStateProvider;
        this.getVirtualKeysProvider = getVirtualKeysProvider;
        this.getSelectedVirtualKey2Provider = getSelectedVirtualKey2Provider;
        this.selectVirtualKeyProvider = selectVirtualKeyProvider;
        this.sendCommand2Provider = sendCommand2Provider;
        this.createVirtualKeyProvider = createVirtualKeyProvider;
        this.revokeVirtualKeyProvider = revokeVirtualKeyProvider;
        this.updateVirtualKeyProvider = updateVirtualKeyProvider;
        this.readRawVehicleDataProvider = readRawVehicleDataProvider;
        this.getVehicleDataProvider = getVehicleDataProvider;
        this.discoverVehicleDataProvider = discoverVehicleDataProvider;
        this.vehicleDataChangedProvider = vehicleDataChangedProvider;
        this.createSessionRequestToken2Provider = createSessionRequestToken2Provider;
        this.bluetoothStateChangedProvider = bluetoothStateChangedProvider;
        this.disconnectVehicleProvider = disconnectVehicleProvider;
        this.updateClientDeviceProvider = updateClientDeviceProvider;
    }

    /**
     * Dependencies are assigned in the order listed, and each Provider is asked once per call.
     * Whether the same object comes back across calls depends on each Provider's scope.
     */
    @Override
    public final void injectMembers(KAAS instance) {
        // Preferences come first, but the injectors below only assign fields and never read them.
        // The order therefore does not affect the result.
        injectKaasPreferences(instance, kaasPreferencesProvider.get());
        injectSensitivePreferences(instance, sensitivePreferencesProvider.get());
        injectSessionRequestToken(instance, getSessionRequestTokenProvider.get());
        injectOpenSession2(instance, openSession2Provider.get());
        injectCloseSession2(instance, closeSession2Provider.get());
        injectConnectVehicle(instance, connectVehicleProvider.get());
        injectScanVehicle(instance, scanVehicleProvider.get());
        injectConnectionStateChanged2(instance, connectionStateChanged2Provider.get());
        injectConnectionState(instance, connectionStateProvider.get());
        injectGetVirtualKeys(instance, getVirtualKeysProvider.get());
        injectGetSelectedVirtualKey2(instance, getSelectedVirtualKey2Provider.get());
        injectSelectVirtualKey(instance, selectVirtualKeyProvider.get());
        injectSendCommand2(instance, sendCommand2Provider.get());
        injectCreateVirtualKey(instance, createVirtualKeyProvider.get());
        injectRevokeVirtualKey(instance, revokeVirtualKeyProvider.get());
        injectUpdateVirtualKey(instance, updateVirtualKeyProvider.get());
        injectReadRawVehicleData(instance, readRawVehicleDataProvider.get());
        injectGetVehicleData(instance, getVehicleDataProvider.get());
        injectDiscoverVehicleData(instance, discoverVehicleDataProvider.get());
        injectVehicleDataChanged(instance, vehicleDataChangedProvider.get());
        injectCreateSessionRequestToken2(instance, createSessionRequestToken2Provider.get());
        injectBluetoothStateChanged(instance, bluetoothStateChangedProvider.get());
        injectDisconnectVehicle(instance, disconnectVehicleProvider.get());
        injectUpdateClientDevice(instance, updateClientDeviceProvider.get());
    }

    /**
     * The static injectors let callers set a single field without going through the Provider
     * fields. Each one overwrites the target field, including with null.
     */
    public static void injectKaasPreferences(KAAS instance,
                                             KaasPreferences kaasPreferences) {
        instance.kaasPreferences = kaasPreferences;
    }

    public static void injectSensitivePreferences(KAAS instance,
                                                  SensitivePreferences sensitivePreferences) {
        instance.sensitivePreferences = sensitivePreferences;
    }

    /**
     * The method name omits the "get" that the target field getSessionRequestToken carries. Rename
     * both together.
     */
    public static void injectSessionRequestToken(KAAS instance,
                                                 GetSessionToken sessionRequestToken) {
        instance.getSessionRequestToken = sessionRequestToken;
    }

    /**
     * Methods ending in "2" still write the field without the suffix. Here that field is
     * openSession.
     */
    public static void injectOpenSession2(KAAS instance, OpenSession openSession) {
        instance.openSession = openSession;
    }

    public static void injectCloseSession2(KAAS instance, CloseSession closeSession) {
        instance.closeSession = closeSession;
    }

    public static void injectConnectVehicle(KAAS instance,
                                            ConnectVehicle vehicle) {
        instance.connectVehicle = vehicle;
    }

    public static void injectScanVehicle(KAAS instance, ScanVehicle vehicle) {
        instance.scanVehicle = vehicle;
    }

    /**
     * This writes connectionStateChanged. The type GetConnectionState is handled separately, by
     * injectConnectionState.
     */
    public static void injectConnectionStateChanged2(KAAS instance,
                                                     ObserveConnectionStateUseCase connectionStateChanged2) {
        instance.connectionStateChanged = connectionStateChanged2;
    }

    /**
     * The parameter name says connectionStateChanged, but the value is a GetConnectionState and goes
     * into connectionState.
     */
    public static void injectConnectionState(KAAS instance,
                                             GetConnectionState connectionStateChanged) {
        instance.connectionState = connectionStateChanged;
    }

    public static void injectGetVirtualKeys(KAAS instance, GetVirtualKeys virtualKeys) {
        instance.getVirtualKeys = virtualKeys;
    }

    /**
     * The parameter named vehicle is the GetSelectedVirtualKey use case.
     */
    public static void injectGetSelectedVirtualKey2(KAAS instance,
                                                    GetSelectedVirtualKey vehicle) {
        instance.getSelectedVirtualKey = vehicle;
    }

    public static void injectSelectVirtualKey(KAAS instance,
                                              SelectVirtualKey virtualKey) {
        instance.selectVirtualKey = virtualKey;
    }

    public static void injectSendCommand2(KAAS instance, SendCommand command) {
        instance.sendCommand = command;
    }

    public static void injectCreateVirtualKey(KAAS instance,
                                              CreateVirtualKey virtualKey) {
        instance.createVirtualKey = virtualKey;
    }

    public static void injectRevokeVirtualKey(KAAS instance,
                                              RevokeVirtualKey virtualKey) {
        instance.revokeVirtualKey = virtualKey;
    }

    public static void injectUpdateVirtualKey(KAAS instance, UpdateVirtualKey virtualKey) {
        instance.updateVirtualKey = virtualKey;
    }

    public static void injectReadRawVehicleData(KAAS instance,
                                                ReadVehicleData vehicleData) {
        instance.readRawVehicleData = vehicleData;
    }

    public static void injectGetVehicleData(KAAS instance,
                                            GetVehicleDataUseCase vehicleData) {
        instance.getVehicleData = vehicleData;
    }

    public static void injectDiscoverVehicleData(KAAS instance,
                                                 DiscoverVehicleData vehicleData) {
        instance.discoverVehicleData = vehicleData;
    }

    public static void injectVehicleDataChanged(KAAS instance,
                                                ObserveVehicleDataUseCase vehicleData) {
        instance.vehicleDataChanged = vehicleData;
    }

    /**
     * This is CreateSessionRequestToken and is kept apart from GetSessionRequestToken, which
     * injectSessionRequestToken assigns.
     */
    public static void injectCreateSessionRequestToken2(KAAS instance,
                                                        CreateSessionRequestTokenUseCase sessionRequestToken) {
        instance.createSessionRequestToken = sessionRequestToken;
    }

    public static void injectBluetoothStateChanged(KAAS instance,
                                                   ObserveBluetoothStateUseCase bluetoothStateChanged) {
        instance.bluetoothStateChanged = bluetoothStateChanged;
    }

    public static void injectDisconnectVehicle(KAAS instance, DisconnectVehicle vehicle) {
        instance.disconnectVehicle = vehicle;
    }

    public static void injectUpdateClientDevice(KAAS instance,
                                                UpdateClientDevice clientDevice) {
        instance.updateClientDevice = clientDevice;
    }
}
