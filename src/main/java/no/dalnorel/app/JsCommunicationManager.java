/*
 * Bridges a WebView page and native Android code: page script calls the @JavascriptInterface
 * methods, and answers go back by evaluating nativeCallResolve, nativeCallReject or
 * bluetoothAvailabilityStatusChanged in the page through callJs2, keyed by the callback or
 * listener id the script passed. Bluetooth and location availability flows from RxBleClient state
 * changes into a BehaviorSubject, whose handler sends each state to every registered listener id;
 * pollAvailabilityState replays the latest one. Location permission is asked through a dialog, and
 * the system's permission result is handed back through onGeolocationPermissionResult. The logging
 * methods change the logback root level, attach or detach the network appender through
 * LoggingController, and set MDC keys. registerBluetoothAvailabilityStatusObserver must run before
 * updates reach listeners and before shutdown is called.
 */
package no.dalnorel.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import ch.qos.logback.classic.Level;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.library.KAAS;
import com.google.gson.Gson;
import com.polidea.rxandroidble2.RxBleClient;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.HashSet;
import java.util.Set;

import no.dalnorel.app.util.Consumer;

import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

public class JsCommunicationManager {

    private static final org.slf4j.Logger LOGGER = LoggerFactory.getLogger(JsCommunicationManager.class);
    /**
     * Cast to the logback type so the level can be read and set at runtime by setLogLevel and the
     * network logging methods.
     */
    private static final ch.qos.logback.classic.Logger ROOT_LOGGER = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger("ROOT");

    /**
     * Listener ids from page script; every access is under this object's lock, so iteration in
     * handleBluetoothAvailabilityStateChange never overlaps an add or remove.
     */
    private final Set<String> activeBleAvailabilityStatusSubscribers = new HashSet<>();
    private final Gson gson;
    private final Activity activity;
    private final WebView webView;
    /**
     * Always holds the most recent update, so pollAvailabilityState can re-send it without asking
     * the Bluetooth stack again.
     */
    private final BehaviorSubject<AvailabilityStateUpdate> availabilityStates;
    private Disposable availabilityStateSubscriber;
    private final RxBleClient rxBleClient;

    /**
     * At most one pending permission request; a second request replaces the first, so only the
     * latest emitter is completed.
     */
    private Consumer<Boolean> mBlePermissionCallback;

    public JsCommunicationManager(WebView webView, Activity activity) {
        this.webView = webView;
        this.activity = activity;
        this.gson = new Gson();

        // Seeded with a direct check of the adapter, permission and location, so a listener that
        // registers before any RxBle state change still gets a value.
        this.availabilityStates = BehaviorSubject.createDefault(AvailabilityStateUpdate.global(getAvailabilityState()));
        this.rxBleClient = RxBleClient.create(activity.getApplicationContext());

        availabilityStates.subscribe(update -> LOGGER.debug("NEW availabilityState: {}", update));
    }

    static {
        // Runs once when the class loads; a mismatch makes loading fail with an
        // ExceptionInInitializerError, so no instance is ever built.
        if (KaasBleClient.State.values().length != AvailabilityState.values().length) {
            throw new RuntimeException("KaasBleClient.State != BluetoothState. Enums have unequal number of values.");
        }
    }

    /**
     * Maps each RxBleClient state to the value of the same name; any state not listed throws
     * AssertionError on the RxBle subscription.
     */
    private static AvailabilityState convertBluetoothState(RxBleClient.State state) {
        switch (state) {
            case BLUETOOTH_NOT_AVAILABLE:
                return AvailabilityState.BLUETOOTH_NOT_AVAILABLE;
            case BLUETOOTH_NOT_ENABLED:
                return AvailabilityState.BLUETOOTH_NOT_ENABLED;
            case LOCATION_PERMISSION_NOT_GRANTED:
                return AvailabilityState.LOCATION_PERMISSION_NOT_GRANTED;
            case LOCATION_SERVICES_NOT_ENABLED:
                return AvailabilityState.LOCATION_SERVICES_NOT_ENABLED;
            case READY:
                return AvailabilityState.READY;
            default:
                throw new AssertionError("Unexpected availabilityState state " + state);
        }
    }

    @JavascriptInterface
    public void setCurrentUser(String callbackId, String currentUsername) {
        // MDC values are per thread, so the name is set both on this bridge thread and, posted, on
        // the UI thread, for logs from either.
        MDC.put("username", currentUsername);
        activity.runOnUiThread(() -> MDC.put("username", currentUsername));
        App.currentUsername = currentUsername;
        // Resolves with the string "true" once the values are stored.
        nativeCallResolve(callbackId, Boolean.toString(true));
    }

    @JavascriptInterface
    public void setCurrentBid(String callbackId, String currentBid) {
        MDC.put("bid", currentBid);
        activity.runOnUiThread(() -> MDC.put("bid", currentBid));
        App.currentBid = currentBid;
        nativeCallResolve(callbackId, Boolean.toString(true));
    }

    public synchronized void registerBluetoothAvailabilityStatusObserver() {
        if (availabilityStateSubscriber == null || availabilityStateSubscriber.isDisposed()) {
            // Made only when there is no live subscription, so repeated calls don't stack RxBle
            // observers; LATEST keeps only the newest state if the consumer falls behind.
            availabilityStateSubscriber = rxBleClient.observeStateChanges()
                    .toFlowable(BackpressureStrategy.LATEST)
                    .map(state -> convertBluetoothState(state))
                    .forEach(state -> {
                        LOGGER.info("Ble state change. New state: {}", state);
                        // Under this object's lock, as pollAvailabilityState emits, so the subject
                        // never gets two onNext calls at once.
                        synchronized (JsCommunicationManager.this) {
                            availabilityStates.onNext(AvailabilityStateUpdate.global(state));
                        }
                    });
        }

        // Handler runs on a computation thread, not the RxBle or UI thread.
        availabilityStates
                .observeOn(Schedulers.computation())
                .subscribe(this::handleBluetoothAvailabilityStateChange,
                        e -> LOGGER.error("Got error from bluetooth connection status listener", e),
                        () -> LOGGER.error("Completed connection update sunscription"));
    }

    /**
     * Checks in a fixed order and returns the first failure, e.g. Bluetooth off and no location
     * permission gives BLUETOOTH_NOT_ENABLED, not LOCATION_PERMISSION_NOT_GRANTED.
     */
    private AvailabilityState getAvailabilityState() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // A null default adapter means the device has no Bluetooth support.
        if (bluetoothAdapter == null) {
            return AvailabilityState.BLUETOOTH_NOT_AVAILABLE;
        }

        if (!bluetoothAdapter.isEnabled()) {
            return AvailabilityState.BLUETOOTH_NOT_ENABLED;
        }

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return AvailabilityState.LOCATION_PERMISSION_NOT_GRANTED;
        }

        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        boolean locationServicesNotEnables;
        // From Android P a single location switch exists; older versions only check the GPS
        // provider, so network-only location counts as not enabled there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            locationServicesNotEnables = !locationManager.isLocationEnabled();
        } else {
            locationServicesNotEnables = !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }

        if (locationServicesNotEnables) {
            return AvailabilityState.LOCATION_SERVICES_NOT_ENABLED;
        }

        return AvailabilityState.READY;
    }

    /**
     * Re-emits the current value, so every listener, not just a new one, gets the state again;
     * false only if the subject holds no value or has terminated.
     */
    public synchronized boolean pollAvailabilityState() {
        AvailabilityStateUpdate update = availabilityStates.getValue();
        if (update != null) {
            availabilityStates.onNext(update);
            return true;
        }
        return false;
    }

    @JavascriptInterface
    public synchronized void registerBluetoothAvailabilityStatusListener(String listenerId) {
        LOGGER.info("Adding new bluetooth availability status listener, listenerId: {}", listenerId);

        // A duplicate id is kept once, so it still gets each update only once.
        if (!activeBleAvailabilityStatusSubscribers.add(listenerId)) {
            LOGGER.warn("Attempted to add the same bluetooth availability status listener twice. { listenerId={} }", listenerId);
        }
        // Gives the new listener the current state without waiting for a change.
        pollAvailabilityState();
    }

    @JavascriptInterface
    public synchronized void unregisterBluetoothAvailabilityStatusListener(String listenerId) {
        LOGGER.info("Removing bluetooth availability status listener, listenerId: {}", listenerId);
        activeBleAvailabilityStatusSubscribers.remove(listenerId);
    }

    /**
     * Synchronized on the same lock as register and unregister, so the set can't change while it
     * is being walked.
     */
    private synchronized void handleBluetoothAvailabilityStateChange(AvailabilityStateUpdate update) {
        LOGGER.info("Sending bluetooth availability status {} to {} listeners",
                update,
                activeBleAvailabilityStatusSubscribers.size());

        for (String listenerId : activeBleAvailabilityStatusSubscribers) {
            AvailabilityState status = update.getState();
            LOGGER.info("Sending bluetooth availability status: {} to subscriber: {}", status, listenerId);
            // Sends the enum name, e.g. "READY", with the listener id as the first argument.
            callJs2("bluetoothAvailabilityStatusChanged", listenerId, status.name());
        }
    }

    @JavascriptInterface
    public void isSessionOpen(String callbackId) {
        // Resolves with "true" or "false".
        nativeCallResolve(callbackId, Boolean.toString(KAAS.shared.isSessionOpened()));
    }

    @JavascriptInterface
    public void closeSession(final String callbackId) {
        LOGGER.info("Closing session... callbackId: {}", callbackId);
        // Resolves with the boolean as a string; on error rejects with the exception's localized
        // message.
        KAAS.shared.closeSession().reactivex()
                .subscribe((isSuccess) -> {
                    nativeCallResolve(callbackId, Boolean.toString(isSuccess));
                }, e -> {
                    LOGGER.error("Error when closing session", e);
                    nativeCallReject(callbackId, e.getLocalizedMessage());
                });
    }

    @JavascriptInterface
    @Deprecated
    public void sendCrashReport(String callbackId) {
        // Only resolves with an empty string; nothing is sent.
        nativeCallResolve(callbackId, "");
    }

    @JavascriptInterface
    @Deprecated
    public void sendThisSessionLog(String callbackId) {
        nativeCallResolve(callbackId, "");
    }

    @JavascriptInterface
    public void nativeLog(String logstashEntryJson) {
        // The page's string is logged as the message, so it reaches every attached appender as is.
        LOGGER.info(logstashEntryJson);
    }

    @JavascriptInterface
    public void setLogLevel(String callbackId, String logLevel) {
        // Unknown names fall back to WARN. Comparing the resulting name with the input catches
        // that fallback. The comparison is case-sensitive, so "debug" is rejected too. A rejected
        // name leaves the level as it was.
        Level previousLevel = ROOT_LOGGER.getLevel();
        ROOT_LOGGER.setLevel(Level.toLevel(logLevel, Level.WARN));
        String level = ROOT_LOGGER.getLevel().toString();
        // E.g. "INFO" maps to INFO and matches; "FOO" maps to WARN, "WARN" differs from "FOO", so
        // the old level is restored and the call rejected.
        if (!level.equals(logLevel)) {
            ROOT_LOGGER.setLevel(previousLevel);
            nativeCallReject(callbackId, ("Could not set logLevel to unknown value: " + logLevel));
            return;
        }

        nativeCallResolve(callbackId, ("Logstash loglevel set to " + level));
    }

    @JavascriptInterface
    public void enableNetworkLogging(String callbackId) {
        // The level becomes TRACE even when attaching fails.
        ROOT_LOGGER.setLevel(Level.TRACE);
        // Re-attaches the appender LoggingController.init built; fails if it is already attached
        // or init's thread hasn't stored it yet.
        boolean success = LoggingController.addAppender(LoggingController.LOGSTASH_APPENDER_NAME);

        if (success) {
            nativeCallResolve(callbackId, "SUCCESS");
        } else {
            nativeCallReject(callbackId, "FAILED TO ENABLE");
        }
    }

    @JavascriptInterface
    public void disableNetworkLogging(String callbackId) {
        // OFF silences the root logger for every appender, logcat included, and stays OFF even if
        // detaching fails.
        ROOT_LOGGER.setLevel(Level.OFF);

        boolean success = LoggingController.detachAppender(LoggingController.LOGSTASH_APPENDER_NAME);

        if (success) {
            nativeCallResolve(callbackId, "SUCCESS");
        } else {
            nativeCallReject(callbackId, "FAILED TO DISABLE");
        }
    }

    @JavascriptInterface
    public void shutdown() {
        // Ends only the RxBle subscription; registered listener ids remain. The field is null
        // until registerBluetoothAvailabilityStatusObserver has run.
        availabilityStateSubscriber.dispose();
    }

    @JavascriptInterface
    public void requestLocationPermissions(String callbackId) {
        // Turns the Single into a resolve with "LOCATION_PERMISSION_GRANTED" or a reject with
        // "LOCATION_PERMISSION_DENIED" or the error message.
        requestLocationPermissions()
                .subscribe(
                        granted -> {
                            if (granted) {
                                LOGGER.info("Location permission granted");
                                nativeCallResolve(callbackId, "LOCATION_PERMISSION_GRANTED");
                            } else {
                                LOGGER.info("Location permission denied");
                                nativeCallReject(callbackId, "LOCATION_PERMISSION_DENIED");
                            }
                        },
                        e -> {
                            LOGGER.error("Error when requesting location permission", e);
                            nativeCallReject(callbackId, e.getLocalizedMessage());
                        });
    }

    public Single<Boolean> requestLocationPermissions() {
        LOGGER.info("Checking permissions to use locations...");
        // Already granted skips all dialogs and gives Single.just(true) below.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The dialog runs inside Single.create, so nothing is shown until the Single is
            // subscribed. Subscribing again shows it again. It is built and shown on the UI
            // thread, whichever thread subscribes.
            return Single.<Boolean>create(singleEmitter -> {
                SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
                // The preference key is the permission name; absent means true, so the first
                // request always takes the explain-and-ask branch.
                boolean firstTimeAskingForLocation = preferences.getBoolean(Manifest.permission.ACCESS_FINE_LOCATION, true);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity).setNegativeButton(android.R.string.cancel, (DialogInterface dialog, int id) -> {
                    dialog.cancel();
                    LOGGER.info("Location permissions question denied");
                    // Cancel completes the Single with false.
                    singleEmitter.onSuccess(false);
                });

                // After one request (flag false), no rationale means the system dialog won't
                // appear again, so only the settings screen can grant it.
                if (!firstTimeAskingForLocation && !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // The system dialog won't be shown again; send the user to the app settings instead
                    builder.setTitle(R.string.permissions_fine_location_open_settings_title)
                            .setMessage(R.string.permissions_fine_location_open_settings_body)
                            .setPositiveButton(R.string.permissions_fine_location_open_settings_ok, (DialogInterface dialog, int which) -> {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                                activity.startActivityForResult(intent, 0);
                                // Emits false at once; the Single doesn't wait for the user to
                                // come back from settings.
                                singleEmitter.onSuccess(false);
                                LOGGER.info("Location permissions redirected to settings");
                            });
                } else {
                    // Explain the need, then ask for the permission through the system dialog
                    builder.setTitle(R.string.permissions_fine_location_title)
                            .setMessage(R.string.permissions_fine_location_body)
                            .setPositiveButton(R.string.continue_button, (DialogInterface dialog, int id) -> {
                                // Marks that the system dialog has been requested, which the check
                                // above uses to tell a permanent denial from a first request.
                                preferences.edit().putBoolean(Manifest.permission.ACCESS_FINE_LOCATION, false).apply();

                                // Completed later by onGeolocationPermissionResult, which the
                                // activity's permission result handler must call for request code
                                // FINE_LOCATION_REQUEST.
                                mBlePermissionCallback = singleEmitter::onSuccess;
                                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MainActivity.FINE_LOCATION_REQUEST);
                                LOGGER.info("Location permissions possibly granted");
                            });
                }

                builder.create().show();
            }).subscribeOn(Schedulers.from(activity::runOnUiThread));
        }

        LOGGER.info("Permission to use locations active...");
        return Single.just(true);
    }

    /**
     * Completes the page-side call registered under key with a result string.
     */
    public void nativeCallResolve(String key, String result) {
        LOGGER.info("nativeCallResolve on android. key={}, result={}", key, result);
        callJs2("nativeCallResolve", key, result);
    }

    /**
     * Fails the page-side call registered under key with a message string.
     */
    public void nativeCallReject(String key, String result) {
        LOGGER.info("nativeCallReject on android. key={}, result={}", key, result);
        callJs2("nativeCallReject", key, result);
    }

    /**
     * Gson turns each argument into a quoted, escaped JS string literal, e.g.
     * ("nativeCallResolve","a1","true") gives javascript:void(nativeCallResolve("a1","true"));
     * void keeps the page from being replaced by a returned value, and post runs loadUrl on the
     * WebView's thread whichever thread calls.
     */
    private void callJs2(String name, String arg1, String arg2) {
        this.webView.post(
                () -> webView.loadUrl("javascript:void(" + name + "(" + gson.toJson(arg1) + "," + gson.toJson(arg2) + "))")
        );
    }

    void onGeolocationPermissionResult(int grantResult) {
        // No pending request, e.g. a permission result that didn't come from this class's dialog.
        if (mBlePermissionCallback == null) {
            return;
        }

        mBlePermissionCallback.accept(grantResult == PackageManager.PERMISSION_GRANTED);
        // Cleared after use, so a later result can't complete the same request again.
        mBlePermissionCallback = null;
    }
}
