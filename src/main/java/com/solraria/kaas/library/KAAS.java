package com.solraria.kaas.library;

import android.app.Application;
import android.util.Log;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.library.exception.AlreadyInitializedException;
import com.solraria.kaas.library.exception.NotInitializedException;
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
import com.solraria.kaas.library.external.SessionRequest;
import com.solraria.kaas.library.external.SessionResponse;
import com.solraria.kaas.library.external.SynthesisChangedRequest;
import com.solraria.kaas.library.external.SynthesisRequest;
import com.solraria.kaas.library.external.SynthesisResponse;
import com.solraria.kaas.library.external.UpdateVirtualKeyRequest;
import com.solraria.kaas.library.external.UserAuthenticationController;
import com.solraria.kaas.library.external.VehicleDataResponse;
import com.solraria.kaas.library.external.VirtualKey;
import com.solraria.kaas.library.interactor.CreateSessionRequestTokenUseCase;
import com.solraria.kaas.library.interactor.ObserveBluetoothStateUseCase;
import com.solraria.kaas.library.interactor.ObserveConnectionStateUseCase;
import com.solraria.kaas.library.interactor.ObserveVehicleDataUseCase;
import com.solraria.kaas.library.internal.di.component.DaggerKaasLibraryComponent;
import com.solraria.kaas.library.internal.di.component.KaasLibraryComponent;
import com.solraria.kaas.library.internal.di.module.ApplicationModule;
import com.solraria.kaas.library.preferences.KaasPreferences;
import com.solraria.kaas.library.preferences.SensitivePreferences;
import com.solraria.kaas.library.push.NoPushController;
import com.solraria.kaas.library.push.PushController;
import com.solraria.kaas.library.push.PushMessage;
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
import com.solraria.kaas.logging.Plop;
import com.jalvetro.dexguard.runtime.detection.DebugDetector;
import com.jalvetro.dexguard.runtime.detection.EmulatorDetector;
import com.jalvetro.dexguard.runtime.detection.RootDetector;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import net.danlew.android.joda.JodaTimeAndroid;

/**
 * Entry point for the KAAS SDK each access to the SDK should first access this class.
 */
public enum KAAS {
    shared;

    @Inject
    UpdateClientDevice updateClientDevice;
    @Inject
    GetSessionToken getSessionRequestToken;
    @Inject
    CreateSessionRequestTokenUseCase createSessionRequestToken;
    @Inject
    OpenSession openSession;
    @Inject
    CloseSession closeSession;
    @Inject
    CreateVirtualKey createVirtualKey;
    @Inject
    GetSelectedVirtualKey getSelectedVirtualKey;
    @Inject
    SelectVirtualKey selectVirtualKey;
    @Inject
    GetVirtualKeys getVirtualKeys;
    @Inject
    UpdateVirtualKey updateVirtualKey;
    @Inject
    RevokeVirtualKey revokeVirtualKey;
    @Inject
    ObserveBluetoothStateUseCase bluetoothStateChanged;
    @Inject
    ConnectVehicle connectVehicle;
    @Inject
    DisconnectVehicle disconnectVehicle;
    @Inject
    ObserveConnectionStateUseCase connectionStateChanged;
    @Inject
    GetConnectionState connectionState;
    @Inject
    ScanVehicle scanVehicle;
    @Inject
    SendCommand sendCommand;
    @Inject
    ReadVehicleData readRawVehicleData;
    @Inject
    GetVehicleDataUseCase getVehicleData;
    @Inject
    DiscoverVehicleData discoverVehicleData;
    @Inject
    ObserveVehicleDataUseCase vehicleDataChanged;
    @Inject
    KaasPreferences kaasPreferences;
    @Inject
    SensitivePreferences sensitivePreferences;

    private static final String ERROR_COMMAND = "Command";
    private static final String ERROR_SYNTHESIS_CHANGES = "SynthesisChangedRequest";
    private static final String ERROR_NULL_ARGUMENT = "%s can not be null";
    private static final String ERROR_VIRTUAL_KEY = "VirtualKey";
    private static final String KAAS_URL = "https://backend.vehicle-api.example/";

    private KaasLibraryComponent kaasLibraryComponent;
    private Config config;

    /**
     * The Config class lets you set specific parameters to allow certain functions that are not recommended.
     */
    public static class Config {
        private final Application application;
        private UserAuthenticationController userAuthenticationController;
        private Plop.Tree tree;
        private boolean acceptRootedDevice;
        private boolean acceptRunOnSimulator;
        /**
         * Set only through allowDebugMode(). A false value makes init check both the debuggable
         * flag and an attached debugger.
         */
        private boolean acceptDebugMode;
        private boolean enableUserAuthentication;
        private PushController pushController;

        /**
         * Constructor for Config class.
         * Once finished with initialization, use as parameter in {@link KAAS#init(Config)}
         *
         * @param application Application calling the KAAS library.
         */
        public Config(Application application) {
            pushController = new NoPushController();
            acceptRootedDevice = false;
            acceptRunOnSimulator = false;
            enableUserAuthentication = false;
            acceptDebugMode = false;
            // The defaults above are set before the null check, but a null application still
            // throws, so no Config is ever built.
            if (Checks.isNull(application)) {
                throw new IllegalArgumentException("Application cannot be null");
            }
            this.application = application;
        }

        /**
         * Allow the KAAS library to run on rooted devices.
         *
         * @return The current config object.
         */
        public Config allowRooted() {
            acceptRootedDevice = true;
            return this;
        }

        /**
         * Allow the KAAS library to run on a simulator instead of a physical device.
         *
         * @return The current config object.
         */
        public Config allowRunOnSimulator() {
            acceptRunOnSimulator = true;
            return this;
        }

        /**
         * Allow the KAAS library to run with the debug mode enabled.
         *
         * @return The current config object.
         */
        public Config allowDebugMode() {
            acceptDebugMode = true;
            return this;
        }

        /**
         * Provide an implementation for UserAuthenticationController and enable user
         * authentication in the KAAS SDK.
         *
         * @param userAuthenticationController Provided or user created.
         * @return The current config object.
         */
        public Config userAuthenticationController(UserAuthenticationController userAuthenticationController) {
            // Setting a controller also turns user authentication on; there is no way to enable it
            // without one.
            if (Checks.isNull(userAuthenticationController)) {
                throw new IllegalArgumentException("UserAuthenticationController");
            }
            this.userAuthenticationController = userAuthenticationController;
            this.enableUserAuthentication = true;
            return this;
        }

        /**
         * Set the tree used for the SDK logs.
         * Logging should be disabled before releasing the SDK to production.
         *
         * @param tree tree receiving the SDK logs.
         * @return The current config object.
         */
        public Config setLogger(Plop.Tree tree) {
            // The warning is logged before the null check, so it appears even when the call then
            // throws.
            Log.w(KAAS.class.getName(),
                    "Important!! KaaS SDK logs are enable, this should be disabled before releasing to production.");
            if (Checks.isNull(tree)) {
                throw new IllegalArgumentException("tree cannot be null");
            }
            this.tree = tree;
            return this;
        }

        /**
         * Enable push notifications handled by the provided
         * {@link com.solraria.kaas.library.push.PushController}.
         *
         * @param pushController instance of the PushController class that will handle push notifications.
         * @return The current config object.
         */
        public Config enablePushNotification(PushController pushController){
            // Without this call, the Config keeps the NoPushController set in the constructor.
            if(Checks.isNull(pushController)){
                throw new IllegalArgumentException("Push cannot be null");
            } else {
                this.pushController = pushController;
            }

            return this;
        }
    }

    /**
     * This method is to be called at the entry point of the application. This ensures that
     * the KAAS SDK has all of the required components ready when the application is started.
     * <p>
     * Expect an {@link AlreadyInitializedException} when called more than once.
     *
     * @param application Application that is calling the KAAS library.
     */
    public final void init(Application application) {
        init(new Config(application));
    }

    /**
     * This method is to be called at the entry point of the application. This ensures that
     * the KAAS SDK has all of the required components ready when the application is started.
     * <p>
     * Expect an {@link AlreadyInitializedException} when called more than once.
     *
     * @param config class to configure the SDK.
     */
    public final void init(Config config) {
        if (Checks.isNull(config)) {
            throw new IllegalArgumentException(String.format(ERROR_NULL_ARGUMENT, "config"));
        }
        // Only the stored config marks the SDK as initialized. Setting it back to null through
        // clear() lets init run again.
        if (Checks.isInitialized(this.config)) {
            throw new AlreadyInitializedException();
        }
        // The order matters. The injector has to fill the use cases and preferences first, because
        // the safety check calls closeSession and the repository setup reads both preferences
        // stores.
        initializeInjector(config);
        initializeSafetyCheck(config.application, config.acceptRootedDevice, config.acceptRunOnSimulator, config.acceptDebugMode);
        initExternalLibraries(config.application);
        initializeRepository();
    }

    /**
     * Sets every non-final field of the SDK instance to null.
     *
     * @throws IllegalAccessException Thrown if a field cannot be set.
     */
    public final void clear() throws IllegalAccessException {
        // getDeclaredFields also returns the enum constant and other static final members. The
        // final check skips those, so only the injected use cases, the preferences, the component
        // and config become null.
        for (Field field : getClass().getDeclaredFields()) {
            field.setAccessible(true);
            int modifiers = field.getModifiers();
            // After a clear, every public method that checks kaasLibraryComponent throws
            // NotInitializedException until init is called again.
            if (!Modifier.isFinal(modifiers)) {
                field.set(this, null);
            }
        }
    }

    /**
     * Obtain the stored session status.
     *
     * @return true if a session is open
     * @throws NotInitializedException Thrown if KAAS SDK {@link #init} hasn't been called.
     */
    public final boolean isSessionOpened() {
        if (Checks.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }
        return kaasPreferences.getBoolean(KaasPreferences.Key.SESSION_OPEN);
    }

    /**
     * Get a session request token, required before calling {@link #openSession(SessionResponse)}.
     * User authentication is requested when it is enabled in the {@link Config}.
     *
     * @return A sync/async method to get a session request token.
     * @throws NotInitializedException Thrown if KAAS SDK {@link #init} hasn't been called.
     * @see Callable
     */
    public final Callable<SessionRequest, Single<SessionRequest>> getSessionRequestToken() {
        if (Checks.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }
        // Whether authentication is requested here is decided only by the Config, from whether a
        // UserAuthenticationController was given.
        boolean isAuthenticationEnabled = getKaasLibraryComponent().isUserAuthenticationEnabled();
        return getSessionRequestToken.single(isAuthenticationEnabled);
    }

    /**
     * Create a session request token, required before calling {@link #openSession(SessionResponse)},
     * without explicitly requesting user authentication.
     *
     * @return A sync/async method to create a session request token.
     * @throws NotInitializedException Thrown if KAAS SDK {@link #init} hasn't been called.
     * @see Callable
     */
    public final Callable<SessionRequest, Single<SessionRequest>> createSessionRequestToken() {
        // Never asks for user authentication, even when a controller was configured.
        return createSessionRequestToken(false);
    }

    /**
     * Create a session request token, required before calling {@link #openSession(SessionResponse)}.
     *
     * @param requestUserAuthentication true to explicitly ask the user for authentication
     * @return A sync/async method to create a session request token.
     * @throws NotInitializedException  Thrown if KAAS SDK {@link #init} hasn't been called.
     * @throws IllegalArgumentException Thrown when user authentication is requested but no
     *                                  {@link UserAuthenticationController} was provided in the {@link Config}.
     * @see Callable
     */
    public final Callable<SessionRequest, Single<SessionRequest>> createSessionRequestToken(
            boolean requestUserAuthentication) {
        if (Checks.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }
        // Authentication can be requested only when a UserAuthenticationController was set in the
        // Config; otherwise this throws before any work starts.
        if (requestUserAuthentication && !kaasLibraryComponent.isUserAuthenticationEnabled()) {
            throw new IllegalArgumentException(
                    "If user authentication is required, provide a `UserAuthenticationController` " +
                            "implementation using Config#userAuthenticationController().");
        }
        return createSessionRequestToken.single(requestUserAuthentication);
    }

    /**
     * Open a session with the token of the provided {@link SessionResponse}. The token follows
     * from {@link #getSessionRequestToken()} or {@link #createSessionRequestToken(boolean)}.
     *
     * @param sessionResponse Specific token data returned from an account request.
     * @return Report if a session was opened successfully
     * @throws NotInitializedException  Thrown if KAAS SDK {@link #init} hasn't been called.
     * @throws IllegalArgumentException Thrown when the provided {@link SessionResponse} is null
     * @see Callable
     */
    public final Callable<OpenSessionResult, Single<OpenSessionResult>> openSession(
            SessionResponse sessionResponse) {
        if (Checks.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }
        // The message is built before the check, so String.format runs even when the argument is
        // valid.
        String message = String.format(ERROR_NULL_ARGUMENT, "sessionResponse");
        if (Checks.isNull(sessionResponse)) {
            throw new IllegalArgumentException(message);
        }

        // Only the token is taken from the response. It is passed on without a null check of its
        // own.
        return openSession.single(OpenSession.Params.of(sessionResponse.getToken()));
    }

    /**
     * Close the open session.
     *
     * @return Report if session was closed successfully
     * @throws NotInitializedException Thrown if KAAS SDK {@link #init} hasn't been called.
     * @see Callable
     */
    public final Callable<Boolean, Single<Boolean>> closeSession() {
        if (Checks.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }
        // The close use case takes no parameters.
        return closeSession.single(null);
    }

    /**
     * Retrieve a list of all virtual keys.
     *
     * @return A sync/async/reactive call to retrieve the virtual keys.
     * @throws NotInitializedException Thrown if KAAS SDK {@link #init} hasn't been called.
     * @see Callable
     */
    public final Callable<List<VirtualKey>, Flowable<List<VirtualKey>>> getVirtualKeys() {
        if (Checks.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }
        return getVirtualKeys.flowable(null);
    }

    /**
     * Create a virtual key from the provided {@link CreateVirtualKeyRequest}.
     *
     * @param request contains the fields of the key to create.
     * @return A sync/async function
     * @throws NotInitializedException  Thrown if KAAS SDK {@link #init} hasn't been called.
     * @throws IllegalArgumentException Thrown when the provided {@link CreateVirtualKeyRequest} is null
     * @see Callable
     */
    public final Callable<VirtualKey, Single<VirtualKey>> createVirtualKey(CreateVirtualKeyRequest request) {
        if (Checks.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }
        String message = String.format(ERROR_NULL_ARGUMENT, "CreateVirtualKeyRequest");
        if (Checks.isNull(request)) {
            throw new IllegalArgumentException(message);
        }
        return createVirtualKey.single(request);
    }

    /**
     * Update a virtual key with the provided {@link UpdateVirtualKeyRequest}.
     *
     * @param request UpdateVirtualKeyRequest contains all required fields to update a VirtualKey.
     * @return A sync/async call to update the {@link VirtualKey}.
     * @throws NotInitializedException  Thrown if KAAS SDK {@link #init} hasn't been called.
     * @throws IllegalArgumentException Thrown when the provided {@link UpdateVirtualKeyRequest} is null
     * @see Callable
     */
    public final Callable<VirtualKey, Single<VirtualKey>> updateVirtualKey(UpdateVirtualKeyRequest request) {
        if (Checks.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }
        String message = String.format(ERROR_NULL_ARGUMENT, "UpdateVirtualKeyRequest");
        if (Checks.isNull(request)) {
            throw new IllegalArgumentException(message);
        }
        return updateVirtualKey.single(request);
    }

    /**
     * Select the virtual key described by the provided {@link SelectVirtualKeyRequest}.
     *
     * @param selectVirtualKeyRequest describes the key to select.
     * @return A sync/async function to select the {@link VirtualKey}.
     * @throws NotInitializedException  Thrown if KAAS SDK {@link #init} hasn't been called.
     * @throws IllegalArgumentException Thrown when the provided {@link SelectVirtualKeyRequest} is null
     * @see Callable
     */
    public final Callable<VirtualKey, Single<VirtualKey>> selectVirtualKey(SelectVirtualKeyRequest selectVirtualKeyRequest) {
        if (Checks.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }
        String message = String.format(ERROR_NULL_ARGUMENT, "SelectVirtualKeyRequest");
        if (Checks.isNull(selectVirtualKeyRequest)) {
            throw new IllegalArgumentException(message);
        }
        return selectVirtualKey.single(selectVirtualKeyRequest);
    }

    /**
     * Retrieve the selected VirtualKey.
     *
     * @return A sync/async function to get the selected {@link VirtualKey}.
     * @throws NotInitializedException Thrown if KAAS SDK {@link #init} hasn't been called.
     * @see Callable
     */
    public final Callable<VirtualKey, Single<VirtualKey>> getSelectedVirtualKey() {
        if (Checks.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }
        return getSelectedVirtualKey.single(null);
    }

    /**
     * Revoke the virtual key described by the provided {@link RevokeVirtualKeyRequest}.
     *
     * @param revokeVirtualKeyRequest describes the key to revoke.
     * @return A sync/async function to revoke the {@link VirtualKey}.
     * @throws NotInitializedException  Thrown if KAAS SDK {@link #init} hasn't been called.
     * @throws IllegalArgumentException Thrown when the provided {@link RevokeVirtualKeyRequest} is null
     * @see Callable
     */
    public final Callable<RevokeVirtualKeyResult, Single<RevokeVirtualKeyResult>>
    revokeVirtualKey(RevokeVirtualKeyRequest revokeVirtualKeyRequest) {
        if (Checks.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }
        String message = String.format(ERROR_NULL_ARGUMENT, "RevokeVirtualKeyRequest");
        if (Checks.isNull(revokeVirtualKeyRequest)) {
            throw new IllegalArgumentException(message);
        }
        return revokeVirtualKey.single(revokeVirtualKeyRequest);
    }

    /**
     * Receive changes of the device bluetooth state.
     *
     * @return Observable of {@link BluetoothState}.
     * @throws NotInitializedException Thrown if KAAS SDK {@link #init} hasn't been called.
     * @see Flowable
     */
    public final Callable<BluetoothState, Flowable<BluetoothState>> bluetoothStateChanged() {
        if (Checks.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }
        return bluetoothStateChanged.flowable(null);
    }

    /**
     * Scan for the nearby vehicle.
     *
     * @param timeoutInSeconds - Set the attempt to time out if the result fails to complete in x amount of seconds.
     * @return A sync/async method to scan for the vehicle.
     * @throws NotInitializedException Thrown if KAAS SDK {@link #init} hasn't been called.
     * @see Callable
     */
    public final Callable<ScanResult, Single<ScanResult>> scan(int timeoutInSeconds) {
        if (Checks.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }
        return scanVehicle.single(ScanVehicle.Params.of(timeoutInSeconds, TimeUnit.SECONDS));
    }

    /**
     * The SDK will attempt to connect with the vehicle. Setting the timeout at 30 seconds, with the
     * device time synchronization on.
     *
     * @return Observable of a vehicle {@link ConnectionResult}.
     * @throws NotInitializedException  Thrown if KAAS SDK {@link #init} hasn't been called.
     * @see Callable
     */
    public final Callable<ConnectionResult, Flowable<ConnectionResult>> connect() {
        if (Checks.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }
        // Connects with a 30 second timeout and time synchronization on, the same as connect(30, false).
        return connectVehicle.flowable(new ConnectVehicle.Params.Builder().timeout(30, TimeUnit.SECONDS).disableDeviceTimeSynchronization(false).build());
    }

    /**
     * The SDK will attempt to connect with the vehicle with the device time synchronization on.
     *
     * @param timeoutInSeconds - Set the attempt to time out if the result fails to complete in x amount of seconds.
     * @return Observable of {@link ConnectionResult}.
     * @throws NotInitializedException  Thrown if KAAS SDK {@link #init} hasn't been called.
     * @see Callable
     */
    public final Callable<ConnectionResult, Flowable<ConnectionResult>> connect(int timeoutInSeconds) {
        if (Checks.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }
        return connectVehicle.flowable(new ConnectVehicle.Params.Builder().timeout(timeoutInSeconds, TimeUnit.SECONDS)
                .disableDeviceTimeSynchronization(false).build());
    }

    /**
     * The SDK will attempt to connect with the vehicle.
     *
     * @param timeoutInSeconds       - Set the attempt to time out if the result fails to complete in x amount of seconds.
     * @param disableDeviceTimeSynchronization - Whether the device time synchronization is turned off for the connection.
     * @return Observable of {@link ConnectionResult}.
     * @throws NotInitializedException  Thrown if KAAS SDK {@link #init} hasn't been called.
     * @see Callable
     */
    public final Callable<ConnectionResult, Flowable<ConnectionResult>> connect(int timeoutInSeconds, boolean disableDeviceTimeSynchronization) {
        if (Checks.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }
        return connectVehicle.flowable(new ConnectVehicle.Params.Builder().timeout(timeoutInSeconds, TimeUnit.SECONDS)
                .disableDeviceTimeSynchronization(disableDeviceTimeSynchronization).build());
    }

    /**
     * Receive changes of the bluetooth connection state with the vehicle.
     *
     * @return Observable of {@link BleConnectionState}.
     * @throws NotInitializedException Thrown if KAAS SDK {@link #init} hasn't been called.
     * @see Flowable
     */
    public final Callable<BleConnectionState, Flowable<BleConnectionState>> connectionStateChanged() {
        if (Checks.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }
        return connectionStateChanged.flowable(null);
    }

    /**
     * Check if the vehicle is currently connected.
     * <p>
     * Example on how to use, enclose the function with feedback in the async callback:
     * <pre>
     * {@code
     * KAAS.shared.isConnected().async(new Callback<Boolean>() {
     *   @Override
     *   public void onSuccess(Boolean result){
     *     if(result){
     *          // the vehicle is connected
     *     }
     *   }
     *   @Override
     *  public void onError(Throwable cause){
     *    // handle error
     *  }
     * });
     * }</pre>
     *
     * @return Result if true, the vehicle is currently connected.
     * @throws NotInitializedException Thrown if KAAS SDK {@link #init} hasn't been called.
     * @see Callable
     */
    public final Callable<Boolean, Single<Boolean>> isConnected() {
        if (Checks.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }
        return connectionState.single(null);
    }

    /**
     * Disconnect from the vehicle.
     *
     * @return A sync/async action to disconnect the vehicle.
     * @throws NotInitializedException Thrown if KAAS SDK {@link #init} hasn't been called.
     * @see Callable
     */
    public final Callable<Boolean, Single<Boolean>> disconnect() {
        if (Checks.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }
        return disconnectVehicle.single(null);
    }

    /**
     * Send the command as described in {@link Command} to the vehicle, waiting 6 seconds for its answer.
     *
     * @param command Type of command being send. See the {@link Command} enum for a list of supported commands.
     * @return A sync/async method to send the provided {@link Command}.
     * @throws NotInitializedException Thrown if KAAS SDK {@link #init} hasn't been called.
     * @see Callable
     */
    public final Callable<CommandResult, Single<CommandResult>> sendCommand(final Command command) {
        // A six second timeout is used by default. See the two-argument overload for the null
        // and init checks.
        return sendCommand(command, 6);
    }


    /**
     * Send the command as described in {@link Command} to the vehicle.
     *
     * @param command Type of command being send. See the {@link Command} enum for a list of supported commands.
     * @param timeoutSeconds Seconds the library waits for the vehicle's answer before giving up.
     * @return A sync/async method to send the provided {@link Command}.
     * @throws NotInitializedException  Thrown if KAAS SDK {@link #init} hasn't been called.
     * @throws IllegalArgumentException Thrown when the provided {@link Command} is null
     * @see Callable
     */
    public final Callable<CommandResult, Single<CommandResult>> sendCommand(final Command command, final int timeoutSeconds) {
        if (Checks.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }
        String message = String.format(ERROR_NULL_ARGUMENT, ERROR_COMMAND);

        if (Checks.isNull(command)) {
            throw new IllegalArgumentException(message);
        }
        // The timeout reaches the use case unchecked, so zero or a negative timeout is left
        // for it to handle.
        return sendCommand.single(SendCommand.Params.of(command, timeoutSeconds));
    }

    /**
     * Read raw data from the vehicle.
     *
     * @param synthesisRequest Provided request object describing the vehicle data to read.
     * @return A sync/async function to read the requested vehicle data.
     * @throws NotInitializedException Thrown if KAAS SDK {@link #init} hasn't been called.
     * @see Callable
     */
    public final Callable<SynthesisResponse, Single<SynthesisResponse>> readRawVehicleData(SynthesisRequest synthesisRequest) {
        if (Checks.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }
        // Unlike the other request methods, this one does not check the request for null here.
        return readRawVehicleData.single(ReadVehicleData.Params.of(synthesisRequest));
    }

    /**
     * Returns the data provided by the {@link DataItem} list.
     *
     * @param dataItems Type of data being requested. See the {@link DataItem} for a list of available options.
     * @return An async function to get access to the provided list of {@link DataItem}.
     * @throws NotInitializedException Thrown if KAAS SDK {@link #init} hasn't been called.
     * @see Callable
     */
    public final Callable<VehicleDataResponse, Single<VehicleDataResponse>> getVehicleData(DataItem... dataItems) {
        if (Checks.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }
        // The varargs array goes straight to the use case; calling with no items passes an empty
        // array.
        return getVehicleData.single(GetVehicleDataUseCase.Params.of(dataItems));
    }

    /**
     * Returns the list of available data items on the vehicle.
     *
     * @return A sync/async method call to retrieve a list of available data items on the vehicle.
     * @throws NotInitializedException Thrown if KAAS SDK {@link #init} hasn't been called.
     * @see Callable
     */
    public final Callable<List<Item>, Single<List<Item>>> discoverVehicleData() {
        if (Checks.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }
        return discoverVehicleData.single(null);
    }

    /**
     * Receive changes of the vehicle data described by the provided {@link SynthesisChangedRequest}.
     *
     * @param synthesisChangedRequest describes the vehicle data to observe.
     * @return Observable of changes in the requested vehicle data.
     * @throws NotInitializedException  Thrown if KAAS SDK {@link #init} hasn't been called.
     * @see Flowable
     */
    public final Callable<SynthesisResponse, Flowable<SynthesisResponse>> vehicleDataChanged(SynthesisChangedRequest synthesisChangedRequest) {
        if (Checks.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }
        // The request is not checked for null at this level.
        return vehicleDataChanged.flowable(ObserveVehicleDataUseCase.Params.of(synthesisChangedRequest));
    }

    /**
     * Provides access to the {@link UserAuthenticationController} as defined in Config.
     *
     * @return The defined UserAuthenticationController instance, null if there is none provided.
     * @throws NotInitializedException Thrown if KAAS SDK {@link #init} hasn't been called.
     */
    public final UserAuthenticationController getUserAuthenticationController() {
        if (Checks.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }
        // Returns null when Config.userAuthenticationController was never called.
        return config.userAuthenticationController;
    }

    /**
     * Retrieve the ble client.
     *
     * @return Ble Client
     * @throws NotInitializedException Thrown if KAAS SDK {@link #init} hasn't been called.
     */
    public final KaasBleClient getKaasBleClient() {
        if (Checks.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }
        return kaasLibraryComponent.kaasBleClient();
    }


    // Refuses rooted, emulated or debuggable devices unless the config allows them.
    private void initializeSafetyCheck(Application application, boolean acceptRoot, boolean acceptSimulator, boolean acceptDebug) {
        boolean insecure = false;
        // A detector that returns any non-zero value marks the device as insecure. The checks add
        // up with OR, so a single positive result is enough.
        if (!acceptRoot) {
            insecure |= RootDetector.isDeviceRooted(application) != 0;
        }
        if (!acceptSimulator) {
            insecure |= EmulatorDetector.isRunningInEmulator(application) != 0;
        }
        // Both checks run when debug mode is refused: an app built as debuggable fails, and so
        // does one with a debugger attached at init time.
        if (!acceptDebug) {
            insecure |= DebugDetector.isDebuggable(application) != 0;
            insecure |= DebugDetector.isDebuggerConnected() != 0;
        }
        // The injector runs before this check, so a refusal closes the stored session and then
        // drops the component and config: the SDK stays uninitialized and a later init checks again.
        if (insecure) {
            closeSession().reactivex().subscribe((closed, error) -> { });
            kaasLibraryComponent = null;
            this.config = null;
            throw new IllegalStateException("KAAS SDK is not running on a safe device!");
        }
    }

    private void initializeInjector(Config config) {
        // Double-checked creation under the enum's lock. A second thread that arrives while the
        // component is being built waits, then finds it set and skips this block.
        if (kaasLibraryComponent == null) {
            synchronized (this) {
                if (kaasLibraryComponent == null) {
                    kaasLibraryComponent = DaggerKaasLibraryComponent.builder()
                            .kaasLibraryModule(new ApplicationModule(
                                    config.application, config.pushController,
                                    config.enableUserAuthentication))
                            .build();
                    // Config is assigned before inject so that init's isInitialized check, and
                    // getUserAuthenticationController, see the same config the component was built
                    // from.
                    this.config = config;
                    kaasLibraryComponent.inject(this);
                    // The logger tree is optional. A null tree leaves Plop's trees as they are.
                    if (config.tree != null) {
                        Plop.addTree(config.tree);
                    }
                }
            }
        }
    }

    private KaasLibraryComponent getKaasLibraryComponent() {
        return this.kaasLibraryComponent;
    }

    /**
     * Registers the push token by updating the client device.
     *
     * @param pushToken string that uniquely identifies the calling app instance
     * @return Callable
     * @throws NotInitializedException  Thrown if KAAS SDK {@link #init} hasn't been called.
     * @throws IllegalArgumentException Thrown when the provided push token is null
     */
    public final Callable<Boolean, Single<Boolean>> onTokenRefresh(String pushToken) {
        if (Checks.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();

        }
        if (Checks.isNull(pushToken)) {
            throw new IllegalArgumentException("pushToken cannot be null");
        }
        return updateClientDevice.single(UpdateClientDevice.Params.of(pushToken));
    }

    /**
     * Synchronizes the local list of VirtualKeys when a push message is received.
     *
     * @param pushMessage the received push message
     * @throws NotInitializedException  Thrown if KAAS SDK {@link #init} hasn't been called.
     * @throws IllegalArgumentException Thrown when the provided push message is null
     */
    public final void onNotificationReceive(PushMessage pushMessage) {
        if (Checks.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }
        if (Checks.isNull(pushMessage)) {
            throw new IllegalArgumentException("pushMessage cannot be null");
        }

        // The push message content is not read. Any notification triggers a full key refresh, and
        // the result is only logged.
        getVirtualKeys.flowable(null).reactivex().subscribe(
                list -> Plop.d("Synchonized keys done."),
                throwable -> Plop.e("Synchonized keys failed.", throwable));
    }

    private void initExternalLibraries(Application application) {
        try {
            JodaTimeAndroid.init(application);
        } catch (Exception e) {
            Plop.e(e);
        }
    }

    // Loads the stored credentials and base url into the rest client; a random value is the
    // default for missing credentials.
    private void initializeRepository() {

        // A UUID string has 36 characters. Removing the four dashes leaves 32 hex characters.
        String randomHash = UUID.randomUUID().toString().replace("-", "");

        // Without stored credentials, the API key and the secret key both fall back to the same
        // random value generated for this call.
        String apiKey = sensitivePreferences.getString(SensitivePreferences.Key.API_KEY, randomHash);
        String secretKey = sensitivePreferences.getString(SensitivePreferences.Key.SECRET_KEY, randomHash);
        String baseUrl = kaasPreferences.getString(KaasPreferences.Key.BASE_URL, KAAS_URL);
        // A stored but empty URL also falls back to the default, not only a missing one.
        baseUrl = Checks.isEmpty(baseUrl) ? KAAS_URL : baseUrl;

        // A base url the rest client rejects is only logged, so init still completes and
        // authentication is still set below.
        try {
            // The stored value is trimmed before use. changeUrl passes its argument through
            // without trimming.
            kaasLibraryComponent.restClient().baseUrl(baseUrl.trim());

        } catch (IllegalArgumentException e) {
            Plop.e(e);
        }

        kaasLibraryComponent.restClient().setAuthentication(apiKey, secretKey);
    }

    /**
     * Changes the base url of the rest client.
     *
     * @param baseUrl the rest client base url.
     */
    public final void changeUrl(String baseUrl) {
        // Unlike the other public methods, this one does not check initialization first.
        kaasLibraryComponent.restClient().baseUrl(baseUrl);
    }

}
