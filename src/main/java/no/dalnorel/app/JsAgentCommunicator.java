/*
 * Bridges page JavaScript in a WebView to an AgentCommunicator. Each bridge method takes a
 * callbackId, starts the matching Rx operation and reports back by calling the page's
 * nativeCallResolve or nativeCallReject with that id. Connection-state changes come from a
 * subscription started in the constructor; they are cached in lastBleConnectionStatus and pushed
 * through bluetoothConnectionStatusChanged to every registered listener the update is relevant
 * for. Scan and connect first request location permission. If the BLE library reports undocumented
 * scan throttling with a retry date, they wait until that date plus a margin and retry once.
 */
package no.dalnorel.app;

import android.util.ArrayMap;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.polidea.rxandroidble2.exceptions.BleScanException;

import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import no.dalnorel.app.shortloop.AgentCommunicator;
import no.dalnorel.app.shortloop.ConnectionState;
import no.dalnorel.app.shortloop.ConnectionStateUpdate;
import no.dalnorel.app.util.Consumer;
import no.dalnorel.app.util.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsAgentCommunicator {
    private static final Logger LOGGER = LoggerFactory.getLogger(JsAgentCommunicator.class);

    private static final Gson GSON = new Gson();

    private final AgentCommunicator agentCommunicator;
    private final WebView webView;
    private final Supplier<Single<Boolean>> requestLocationPermission;
    private final Map<String, Supplier<Single<Boolean>>> vehicleOperations;
    /**
     * Listener id to the cookie (VIN) given at registration. It is touched only inside
     * synchronized methods, because bridge calls and the computation scheduler run on different
     * threads.
     */
    private final Map<String, String> activeBleConnectionStatusSubscribers = new ArrayMap<>();
    /**
     * Starts as DISCONNECTED until the first update arrives. Volatile because the computation
     * scheduler writes it while checkConnected reads it without the lock.
     */
    private volatile ConnectionState lastBleConnectionStatus = ConnectionState.DISCONNECTED;
    private Consumer<Boolean> mBlePermissionCallback;
    /**
     * Milliseconds added after the suggested retry time before scanning again.
     */
    private static final int SCAN_THROTTLE_SAFETY_MARGIN = 1001;

    public JsAgentCommunicator(AgentCommunicator agentCommunicator, WebView webView, Supplier<Single<Boolean>> requestLocationPermission) {
        this.agentCommunicator = agentCommunicator;
        this.webView = webView;
        this.requestLocationPermission = requestLocationPermission;

        // Maps the operation names the page sends to communicator calls. LOCK and
        // LOCK_AND_ENABLE_IMMOBILIZER both call lockAndImmobilize.
        this.vehicleOperations = new ArrayMap<>(5);
        vehicleOperations.put("UNLOCK", agentCommunicator::unlock);
        vehicleOperations.put("LOCK", agentCommunicator::lockAndImmobilize);
        vehicleOperations.put("UNLOCK_AND_DISABLE_IMMOBILIZER", agentCommunicator::unlockAndMobilize);
        vehicleOperations.put("LOCK_AND_ENABLE_IMMOBILIZER", agentCommunicator::lockAndImmobilize);
        vehicleOperations.put("ENABLE_IMMOBILIZER", agentCommunicator::immobilize);
        vehicleOperations.put("DISABLE_IMMOBILIZER", agentCommunicator::mobilize);

        // Subscribing here means listeners get updates without the page having to start anything.
        reregisterBLEConnectionStatusSubscriptionHandler();
    }

    @JavascriptInterface
    public void openSession(String callbackId, String sessionResponseToken) {
        LOGGER.info("Opening session... callbackId: {}", callbackId);
        // The page gets "true" or "false" on success, or the error's localized message on failure.
        agentCommunicator.openSession(sessionResponseToken)
            .subscribe(
                opened -> this.nativeCallResolve(callbackId, Boolean.toString(opened)),
                e -> this.nativeCallReject(callbackId, e.getLocalizedMessage())
            );
    }

    @JavascriptInterface
    public void selectVirtualKey(String callbackId, String virtualKey) {
        agentCommunicator.selectVirtualKey(virtualKey)
            .subscribe(
                result -> this.nativeCallResolve(callbackId, result),
                e -> this.nativeCallReject(callbackId, e.getLocalizedMessage())
            );
    }

    @JavascriptInterface
    @Deprecated
    public void connect(String callbackId) {
        // Legacy overload with a 30 second timeout and no device id.
        connect(callbackId, "30");
    }

    @JavascriptInterface
    @Deprecated
    public void connect(String callbackId, final String timeoutParam) {
        connect(callbackId, timeoutParam, null);
    }

    @JavascriptInterface
    public void connect(String callbackId, final String timeoutParam, final String deviceIdParam) {
        LOGGER.info("connect({}, {}, {})", callbackId, timeoutParam, deviceIdParam);
        // A non-numeric timeout throws NumberFormatException here, so no resolve or reject is sent
        // for this callbackId.
        final int timeout = Integer.parseInt(timeoutParam);
        // A denied permission yields the string LOCATION_PERMISSION_DENIED, which the success
        // handler turns into text, so a denial resolves rather than rejects.
        this.requestLocationPermission
            .get()
            .flatMap(locationPermissionAvailable -> {
                if (locationPermissionAvailable) {
                    // On a throttling error the connect is retried once after the wait. Any other
                    // error, including one from the retry, reaches the reject handler.
                    return this.agentCommunicator
                        .connect(deviceIdParam, timeout, TimeUnit.SECONDS)
                        .toSingleDefault(true)
                        .onErrorResumeNext(handleScanThrottling(() -> agentCommunicator.connect(deviceIdParam, timeout, TimeUnit.SECONDS).toSingleDefault(true)));
                } else {
                    LOGGER.info("User denied location permission");
                    return Single.just("LOCATION_PERMISSION_DENIED");
                }
            })
            .subscribe(
                result -> this.nativeCallResolve(callbackId, result.toString()),
                e -> this.nativeCallReject(callbackId, e.getMessage())
            );
    }

    @JavascriptInterface
    public void disconnect(String callbackId) {
        LOGGER.info("Disconnecting... callbackId: {}", callbackId);
        this.agentCommunicator.disconnect().subscribe(
            () -> this.nativeCallResolve(callbackId, "DISCONNECT_SUCCESSFUL"),
            e -> {
                LOGGER.error("Connection error", e);
                this.nativeCallReject(callbackId, e.getMessage());
            }
        );
    }

    @JavascriptInterface
    @Deprecated
    public void scan(String callbackId) {
        // Legacy overload with a 10 second timeout.
        this.scan(callbackId, "10");
    }

    @JavascriptInterface
    public void scan(String callbackId, final String timeoutParam) {
        final int timeout = Integer.parseInt(timeoutParam);
        // The throttling handler sits after flatMap, so it sees scan errors and retries a
        // throttled scan once. The permission error is not a BleScanException and passes straight
        // to the reject handler.
        this.requestLocationPermission
            .get()
            .flatMap(locationPermissionAvailable -> {
                if (locationPermissionAvailable) {
                    return this.agentCommunicator.scan(timeout, TimeUnit.SECONDS);
                } else {
                    // Unlike connect, a denial here rejects, with message
                    // LOCATION_PERMISSION_DENIED.
                    return Single.error(new RuntimeException("LOCATION_PERMISSION_DENIED"));
                }
            })
            .onErrorResumeNext(handleScanThrottling(() -> this.agentCommunicator.scan(timeout, TimeUnit.SECONDS)))
            .subscribe(
                visible -> this.nativeCallResolve(callbackId, Boolean.toString(visible)),
                e -> {
                    LOGGER.warn("Scan error on {}", callbackId, e);
                    this.nativeCallReject(callbackId, e.getLocalizedMessage());
                }
            );
    }

    @JavascriptInterface
    public void close(String callbackId) {
        LOGGER.debug("close({})", callbackId);
        // Resolves with an empty string even when close fails, after logging the error.
        this.agentCommunicator.close().subscribe(
            () -> this.nativeCallResolve(callbackId, ""),
            e -> {
                LOGGER.error("close({}) failed", callbackId, e);
                this.nativeCallResolve(callbackId, "");
            }
        );
    }

    @JavascriptInterface
    public void getVehicleData(String callbackId) {
        agentCommunicator.getVehicleData()
            .map(data -> {
                Map<String, Object> resultMap = new ArrayMap<>(4);
                if (data.getBatteryVoltage() != null) resultMap.put("battery", data.getBatteryVoltage());
                if (data.getOdometer() != null) resultMap.put("odometer", data.getOdometer());
                if (data.getGpsLocation() != null) {
                    resultMap.put("longitude", data.getGpsLocation().getLongitude());
                    resultMap.put("latitude", data.getGpsLocation().getLatitude());
                }
                return resultMap;
            }).subscribe(
                dataMap -> this.nativeCallResolve(callbackId, GSON.toJson(dataMap)),
                e -> this.nativeCallReject(callbackId, e.getLocalizedMessage())
            );
    }

    @JavascriptInterface
    public void sendOperation(String callbackId, String operation) {
        // An unknown name throws IllegalArgumentException out of the bridge call, and no callback
        // is sent for callbackId.
        Supplier<Single<Boolean>> sendOperation = this.vehicleOperations.get(operation);
        if (sendOperation == null) {
            throw new IllegalArgumentException("Unsupported operation: " + operation);
        }
        sendOperation.get()
            .subscribe(
                success -> this.nativeCallResolve(callbackId, Boolean.toString(success)),
                e -> {
                    LOGGER.error("Error when sending remote command", e);
                    this.nativeCallReject(callbackId, e.getMessage());
                }
            );
    }

    @JavascriptInterface
    public void getConnectionState(String callbackId, String deviceId) {
        // Answers synchronously and always resolves, with the state's enum name.
        this.nativeCallResolve(callbackId, this.agentCommunicator.getConnectionState(deviceId).name());
    }

    @JavascriptInterface
    public void createSessionRequestToken(String callbackId) {
        agentCommunicator.createSessionRequestToken().subscribe(
            res -> this.nativeCallResolve(callbackId, res),
            e -> {
                LOGGER.error("Failed to create session request token", e);
                this.nativeCallReject(callbackId, e.getMessage());
            }
        );
    }

    @JavascriptInterface
    public void isSessionOpen(String callbackId) {
        agentCommunicator.isSessionOpen().subscribe(
            res -> {
                // A closed session rejects with "false", so the page sees it as a failure rather
                // than a false result.
                if (res) {
                    this.nativeCallResolve(callbackId, Boolean.toString(res));
                } else {
                    this.nativeCallReject(callbackId, Boolean.toString(res));
                }
            },
            e -> {
                LOGGER.error("Failed to check isSessionOpen", e);
                this.nativeCallReject(callbackId, e.getMessage());
            }
        );
    }


    @JavascriptInterface
    public void getSessionRequestToken(String callbackId) {
        agentCommunicator.getSessionRequestToken().subscribe(
            res -> this.nativeCallResolve(callbackId, res),
            e -> {
                LOGGER.error("Failed to get sessionRequestToken");
                this.nativeCallReject(callbackId, e.getMessage());
            }
        );
    }

    public synchronized void reregisterBLEConnectionStatusSubscriptionHandler() {
        // Updates are handled on the computation scheduler. After an error or completion, which
        // are only logged, this subscription delivers nothing further.
        agentCommunicator.observeConnectionState()
            .observeOn(Schedulers.computation())
            .subscribe(this::handleBluetoothConnectionStateChange,
                e -> LOGGER.error("Got error from  bluetooth connection status listener", e),
                () -> LOGGER.error("Completed connection update subscription")
            );
    }

    @JavascriptInterface
    public void checkConnected(String callbackId) {
        LOGGER.error("old checkConnected() called!!!");
        // Uses only the cached state, not a fresh query. Any state other than CONNECTED rejects
        // with that state's name.
        if (lastBleConnectionStatus == ConnectionState.CONNECTED) {
            nativeCallResolve(callbackId, lastBleConnectionStatus.name());
        } else {
            nativeCallReject(callbackId, lastBleConnectionStatus.name());
        }
    }


    @JavascriptInterface
    public synchronized void registerBluetoothConnectionStatusListener(String listenerId, String vin) {
        LOGGER.info("Adding new bluetooth connection status listener, cookie: {} listenerId: {}", vin, listenerId);
        // Registering an existing id again replaces its cookie, so each id holds exactly one
        // cookie.
        String prevVal = activeBleConnectionStatusSubscribers.put(listenerId, vin);
        if (prevVal != null) {
            LOGGER.warn("Replaced connection status listener { listenerId={}, oldCookie={}, newCookie={} }", listenerId, prevVal, vin);
        }
        // When pollConnectionState returns true nothing is sent here; otherwise the new listener
        // immediately receives DISCONNECTED.
        if (agentCommunicator.pollConnectionState(vin)) {
            return;
        }
        sendBluetoothConnectionStatusSubscriberValue(listenerId, ConnectionState.DISCONNECTED.name());
    }

    @JavascriptInterface
    public synchronized void unregisterBluetoothConnectionStatusListener(String listenerId) {
        LOGGER.info("Removing bluetooth connection status listener, listenerId: {}", listenerId);
        // Removing an id that was never registered has no effect.
        activeBleConnectionStatusSubscribers.remove(listenerId);
    }

    private synchronized void handleBluetoothConnectionStateChange(ConnectionStateUpdate update) {
        LOGGER.info("handleBluetoothConnectionStateChange, incoming update: {}", update);
        // The cache updates before filtering, so checkConnected reflects every update even when no
        // listener finds it relevant.
        this.lastBleConnectionStatus = update.getState();
        for (Map.Entry<String, String> sub : activeBleConnectionStatusSubscribers.entrySet()) {
            // don't send update to subscribers that don't care
            if (update.relevantFor(sub.getValue())) {
                sendBluetoothConnectionStatusSubscriberValue(sub.getKey(), update.getState().name());
            }
        }
    }

    private void sendBluetoothConnectionStatusSubscriberValue(String id, String connectionState) {
        LOGGER.info("Sending bluetooth connection status: {} to subscriber: {}", connectionState, id);
        this.callJs2("bluetoothConnectionStatusChanged", id, connectionState);
    }

    private void nativeCallResolve(String id, String data) {
        LOGGER.debug("Resolved {}: {}", id, data);
        this.callJs2("nativeCallResolve", id, data);
    }

    private void nativeCallReject(String id, String error) {
        LOGGER.debug("Rejected {}: {}", id, error);
        this.callJs2("nativeCallReject", id, error);
    }

    private void callJs2(String method, String arg1, String arg2) {
        // loadUrl must run on the WebView's UI thread, hence the post.
        this.webView.post(() -> {
            // Gson encodes each argument as a quoted, escaped JS string, or null for null. For
            // example, method nativeCallResolve with "7" and "true" loads
            // javascript:void(nativeCallResolve("7","true")).
            this.webView.loadUrl("javascript:void(" + method + "(" + GSON.toJson(arg1) + "," + GSON.toJson(arg2) + "))");
        });
    }

    private static <T> Function<Throwable, Single<? extends T>> handleScanThrottling(Supplier<Single<? extends T>> supplier) {
        // Builds an onErrorResumeNext handler that either waits and resubscribes to the supplier
        // once, or re-emits the original error.
        return e -> {
            long retryTimeMillis = getSuggestedScanRetry(e);
            if (retryTimeMillis >= 0) {
                // For example, a retry date 4000 ms in the future gives a wait of 4000 + 1001 =
                // 5001 ms.
                long waitTimeMillis = retryTimeMillis - System.currentTimeMillis() + SCAN_THROTTLE_SAFETY_MARGIN;
                LOGGER.info("Waiting {}ms for scan throttling", waitTimeMillis);
                // The timer runs on the io scheduler, so the retried operation is subscribed from
                // there.
                return Single.timer(waitTimeMillis, TimeUnit.MILLISECONDS, Schedulers.io())
                    .doAfterSuccess(tick -> LOGGER.debug("Finished waiting for scan throttle"))
                    .flatMap(dummy -> supplier.get());
            }
            return Single.error(e);
        };
    }

    private static long getSuggestedScanRetry(Throwable e) {
        BleScanException bleScanException = null;

        // Only the error itself and its direct cause are inspected, not deeper causes.
        if (e instanceof BleScanException) {
            bleScanException = (BleScanException) e;
        } else if (e.getCause() instanceof BleScanException) {
            bleScanException = (BleScanException) e.getCause();
        }

        // Returns the suggested retry time as epoch milliseconds. It returns -1, the no-retry
        // marker, when the reason is not UNDOCUMENTED_SCAN_THROTTLE or there is no suggestion.
        if (bleScanException != null
            && bleScanException.getReason() == BleScanException.UNDOCUMENTED_SCAN_THROTTLE
            && bleScanException.getRetryDateSuggestion() != null) {
            return bleScanException.getRetryDateSuggestion().getTime();
        } else {
            return -1;
        }
    }
}
