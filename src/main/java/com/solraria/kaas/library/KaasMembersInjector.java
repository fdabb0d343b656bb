/*
 * Fills the dependency fields of an existing KAAS object from twenty-four providers, one provider
 * per field. The constructor only stores the providers, and nothing is fetched until injectMembers
 * runs. injectMembers calls get() on each provider in a fixed order and passes the result to the
 * matching static inject method. Each static method makes exactly one field assignment, so any
 * single field can also be set without a provider. The fields are written directly, so KAAS must
 * declare them with at least package access in this package.
 */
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
 * Implements dagger's MembersInjector, so it injects into an object the caller has already created
 * rather than constructing one; the caller then passes that object to injectMembers.
 */
public final class KaasMembersInjector implements MembersInjector<KAAS> {
    /**
     * The providers are kept, not the values they supply, so every injectMembers call asks them
     * again; whether that yields a fresh or a shared object depends on the provider passed in.
     */
    private Provider<KaasPreferences> kaasPreferencesProvider;
    private Provider<SensitivePreferences> sensitivePreferencesProvider;
    /**
     * Typed GetSessionToken, but it feeds the KAAS field getSessionRequestToken; the separate
     * CreateSessionRequestTokenUseCase provider further down feeds createSessionRequestToken.
     */
    private Provider<GetSessionToken> getSessionRequestTokenProvider;
    private Provider<OpenSession> openSessionProvider;
    private Provider<CloseSession> closeSessionProvider;
    private Provider<ConnectVehicle> connectVehicleProvider;
    private Provider<ScanVehicle> scanVehicleProvider;
    /**
     * Observing connection changes and reading the current connection state come from two distinct
     * providers with distinct types, so neither can be passed in the other's place.
     */
    private Provider<ObserveConnectionStateUseCase> connectionStateChangedProvider;
    private Provider<GetConnectionState> connectionStateProvider;
    private Provider<GetVirtualKeys> getVirtualKeysProvider;
    private Provider<GetSelectedVirtualKey> getSelectedVirtualKeyProvider;
    private Provider<SelectVirtualKey> selectVirtualKeyProvider;
    private Provider<SendCommand> sendCommandProvider;
    private Provider<CreateVirtualKey> createVirtualKeyProvider;
    private Provider<RevokeVirtualKey> revokeVirtualKeyProvider;
    private Provider<UpdateVirtualKey> updateVirtualKeyProvider;
    /**
     * Supplies ReadVehicleData for the field readRawVehicleData; GetVehicleDataUseCase on the next
     * line is a different type and fills getVehicleData.
     */
    private Provider<ReadVehicleData> readRawVehicleDataProvider;
    private Provider<GetVehicleDataUseCase> getVehicleDataProvider;
    private Provider<DiscoverVehicleData> discoverVehicleDataProvider;
    /**
     * Of the three observe-style providers, vehicle data, connection state and Bluetooth state
     * each come from their own use case type.
     */
    private Provider<ObserveVehicleDataUseCase> vehicleDataChangedProvider;
    private Provider<CreateSessionRequestTokenUseCase> createSessionRequestTokenProvider;
    private Provider<ObserveBluetoothStateUseCase> bluetoothStateChangedProvider;
    private Provider<DisconnectVehicle> disconnectVehicleProvider;
    private Provider<UpdateClientDevice> updateClientDeviceProvider;

    /**
     * All twenty-four provider types differ, so passing arguments in the wrong order fails to
     * compile instead of mixing up fields. Nothing is checked here: a null provider goes unnoticed
     * until injectMembers calls get() on it and throws NullPointerException.
     */
    public KaasMembersInjector(Provider<KaasPreferences> kaasPreferencesProvider,
                               Provider<SensitivePreferences> sensitivePreferencesProvider,
                               Provider<GetSessionToken> getSessionRequestTokenProvider,
                               Provider<OpenSession> openSessionProvider,
                               Provider<CloseSession> closeSessionProvider,
                               Provider<ConnectVehicle> connectVehicleProvider,
                               Provider<ScanVehicle> scanVehicleProvider,
                               Provider<ObserveConnectionStateUseCase> connectionStateChangedProvider,
                               Provider<GetConnectionState> connectionStateProvider,
                               Provider<GetVirtualKeys> getVirtualKeysProvider,
                               Provider<GetSelectedVirtualKey> getSelectedVirtualKeyProvider,
                               Provider<SelectVirtualKey> selectVirtualKeyProvider,
                               Provider<SendCommand> sendCommandProvider,
                               Provider<CreateVirtualKey> createVirtualKeyProvider,
                               Provider<RevokeVirtualKey> revokeVirtualKeyProvider,
                               Provider<UpdateVirtualKey> updateVirtualKeyProvider,
                               Provider<ReadVehicleData> readRawVehicleDataProvider,
                               Provider<GetVehicleDataUseCase> getVehicleDataProvider,
                               Provider<DiscoverVehicleData> discoverVehicleDataProvider,
                               Provider<ObserveVehicleDataUseCase> vehicleDataChangedProvider,
                               Provider<CreateSessionRequestTokenUseCase> createSessionRequestTokenProvider,
                               Provider<ObserveBluetoothStateUseCase> bluetoothStateChangedProvider,
                               Provider<DisconnectVehicle> disconnectVehicleProvider,
                               Provider<UpdateClientDevice> updateClientDeviceProvider) {
        // Each parameter is copied into the field of the same name; the fields are written only
        // here.
        this.kaasPreferencesProvider = kaasPreferencesProvider;
        this.sensitivePreferencesProvider = sensitivePreferencesProvider;
        this.getSessionRequestTokenProvider = getSessionRequestTokenProvider;
        this.openSessionProvider = openSessionProvider;
        this.closeSessionProvider = closeSessionProvider;
        this.connectVehicleProvider = connectVehicleProvider;
        this.scanVehicleProvider = scanVehicleProvider;
        this.connectionStateChangedProvider = connectionStateChangedProvider;
        this.connectionStateProvider = connectionStateProvider;
        this.getVirtualKeysProvider = getVirtualKeysProvider;
        this.getSelectedVirtualKeyProvider = getSelectedVirtualKeyProvider;
        this.selectVirtualKeyProvider = selectVirtualKeyProvider;
        this.sendCommandProvider = sendCommandProvider;
        this.createVirtualKeyProvider = createVirtualKeyProvider;
        this.revokeVirtualKeyProvider = revokeVirtualKeyProvider;
        this.updateVirtualKeyProvider = updateVirtualKeyProvider;
        this.readRawVehicleDataProvider = readRawVehicleDataProvider;
        this.getVehicleDataProvider = getVehicleDataProvider;
        this.discoverVehicleDataProvider = discoverVehicleDataProvider;
        this.vehicleDataChangedProvider = vehicleDataChangedProvider;
        this.createSessionRequestTokenProvider = createSessionRequestTokenProvider;
        this.bluetoothStateChangedProvider = bluetoothStateChangedProvider;
        this.disconnectVehicleProvider = disconnectVehicleProvider;
        this.updateClientDeviceProvider = updateClientDeviceProvider;
    }

    /**
     * Fetches and assigns one dependency at a time, from kaasPreferences down to
     * updateClientDevice. If a provider throws partway, the fields before it are already set and
     * the ones after it keep their old values. No step reads a field that an earlier step wrote.
     */
    @Override
    public final void injectMembers(KAAS instance) {
        // get() is called immediately before each assignment, so every dependency is obtained
        // during this call, not when the injector was built.
        injectKaasPreferences(instance, kaasPreferencesProvider.get());
        injectSensitivePreferences(instance, sensitivePreferencesProvider.get());
        injectGetSessionRequestToken(instance, getSessionRequestTokenProvider.get());
        injectOpenSession(instance, openSessionProvider.get());
        injectCloseSession(instance, closeSessionProvider.get());
        injectConnectVehicle(instance, connectVehicleProvider.get());
        injectScanVehicle(instance, scanVehicleProvider.get());
        injectConnectionStateChanged(instance, connectionStateChangedProvider.get());
        // Fills connectionState with the GetConnectionState value, one line after the observing
        // use case went to connectionStateChanged.
        injectConnectionState(instance, connectionStateProvider.get());
        injectGetVirtualKeys(instance, getVirtualKeysProvider.get());
        injectGetSelectedVirtualKey(instance, getSelectedVirtualKeyProvider.get());
        injectSelectVirtualKey(instance, selectVirtualKeyProvider.get());
        injectSendCommand(instance, sendCommandProvider.get());
        injectCreateVirtualKey(instance, createVirtualKeyProvider.get());
        injectRevokeVirtualKey(instance, revokeVirtualKeyProvider.get());
        injectUpdateVirtualKey(instance, updateVirtualKeyProvider.get());
        injectReadRawVehicleData(instance, readRawVehicleDataProvider.get());
        injectGetVehicleData(instance, getVehicleDataProvider.get());
        injectDiscoverVehicleData(instance, discoverVehicleDataProvider.get());
        injectVehicleDataChanged(instance, vehicleDataChangedProvider.get());
        injectCreateSessionRequestToken(instance, createSessionRequestTokenProvider.get());
        injectBluetoothStateChanged(instance, bluetoothStateChangedProvider.get());
        injectDisconnectVehicle(instance, disconnectVehicleProvider.get());
        // Last step; once it returns, all twenty-four fields hold values from this call.
        injectUpdateClientDevice(instance, updateClientDeviceProvider.get());
    }

    /**
     * Public and static, so a caller that already holds a KaasPreferences can set the field
     * without building an injector; injectMembers uses the same path.
     */
    public static void injectKaasPreferences(KAAS instance,
                                             KaasPreferences kaasPreferences) {
        // Overwrites any earlier value, and a null argument is stored as given.
        instance.kaasPreferences = kaasPreferences;
    }

    public static void injectSensitivePreferences(KAAS instance,
                                                  SensitivePreferences sensitivePreferences) {
        instance.sensitivePreferences = sensitivePreferences;
    }

    /**
     * The parameter type is GetSessionToken, though the field and method use the name
     * getSessionRequestToken.
     */
    public static void injectGetSessionRequestToken(KAAS instance,
                                                    GetSessionToken getSessionRequestToken) {
        instance.getSessionRequestToken = getSessionRequestToken;
    }

    public static void injectOpenSession(KAAS instance, OpenSession openSession) {
        instance.openSession = openSession;
    }

    public static void injectCloseSession(KAAS instance, CloseSession closeSession) {
        instance.closeSession = closeSession;
    }

    public static void injectConnectVehicle(KAAS instance,
                                            ConnectVehicle connectVehicle) {
        instance.connectVehicle = connectVehicle;
    }

    /**
     * Like every setter here, it performs a bare assignment with no validation or return value.
     */
    public static void injectScanVehicle(KAAS instance, ScanVehicle scanVehicle) {
        instance.scanVehicle = scanVehicle;
    }

    /**
     * This writes connectionStateChanged. The type GetConnectionState is handled separately, by
     * injectConnectionState.
     */
    public static void injectConnectionStateChanged(KAAS instance,
                                                    ObserveConnectionStateUseCase connectionStateChanged) {
        instance.connectionStateChanged = connectionStateChanged;
    }

    public static void injectConnectionState(KAAS instance,
                                             GetConnectionState connectionState) {
        instance.connectionState = connectionState;
    }

    public static void injectGetVirtualKeys(KAAS instance, GetVirtualKeys getVirtualKeys) {
        instance.getVirtualKeys = getVirtualKeys;
    }

    public static void injectGetSelectedVirtualKey(KAAS instance,
                                                   GetSelectedVirtualKey getSelectedVirtualKey) {
        instance.getSelectedVirtualKey = getSelectedVirtualKey;
    }

    public static void injectSelectVirtualKey(KAAS instance,
                                              SelectVirtualKey selectVirtualKey) {
        instance.selectVirtualKey = selectVirtualKey;
    }

    public static void injectSendCommand(KAAS instance, SendCommand sendCommand) {
        instance.sendCommand = sendCommand;
    }

    public static void injectCreateVirtualKey(KAAS instance,
                                              CreateVirtualKey createVirtualKey) {
        instance.createVirtualKey = createVirtualKey;
    }

    public static void injectRevokeVirtualKey(KAAS instance,
                                              RevokeVirtualKey revokeVirtualKey) {
        instance.revokeVirtualKey = revokeVirtualKey;
    }

    public static void injectUpdateVirtualKey(KAAS instance, UpdateVirtualKey updateVirtualKey) {
        instance.updateVirtualKey = updateVirtualKey;
    }

    public static void injectReadRawVehicleData(KAAS instance,
                                                ReadVehicleData readRawVehicleData) {
        // The field is named readRawVehicleData while its type is ReadVehicleData.
        instance.readRawVehicleData = readRawVehicleData;
    }

    public static void injectGetVehicleData(KAAS instance,
                                            GetVehicleDataUseCase getVehicleData) {
        instance.getVehicleData = getVehicleData;
    }

    public static void injectDiscoverVehicleData(KAAS instance,
                                                 DiscoverVehicleData discoverVehicleData) {
        instance.discoverVehicleData = discoverVehicleData;
    }

    public static void injectVehicleDataChanged(KAAS instance,
                                                ObserveVehicleDataUseCase vehicleDataChanged) {
        instance.vehicleDataChanged = vehicleDataChanged;
    }

    /**
     * This is CreateSessionRequestToken and is kept apart from GetSessionRequestToken, which
     * injectGetSessionRequestToken assigns.
     */
    public static void injectCreateSessionRequestToken(KAAS instance,
                                                       CreateSessionRequestTokenUseCase createSessionRequestToken) {
        instance.createSessionRequestToken = createSessionRequestToken;
    }

    public static void injectBluetoothStateChanged(KAAS instance,
                                                   ObserveBluetoothStateUseCase bluetoothStateChanged) {
        instance.bluetoothStateChanged = bluetoothStateChanged;
    }

    public static void injectDisconnectVehicle(KAAS instance, DisconnectVehicle disconnectVehicle) {
        instance.disconnectVehicle = disconnectVehicle;
    }

    public static void injectUpdateClientDevice(KAAS instance,
                                                UpdateClientDevice updateClientDevice) {
        // Assigns the final field that injectMembers handles.
        instance.updateClientDevice = updateClientDevice;
    }
}
