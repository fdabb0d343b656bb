/*
 * Starts MainActivity through Robolectric with the real App and with shadows that record the
 * WebView's loaded URLs. The tests exercise the page bridges, fetched by name from the WebView
 * (general, keycore and invers), along with the host's link handling, back navigation, popup
 * windows, file chooser and permission prompts. Each bridge call carries a fresh id from nextId.
 * Its answer is found among the javascript: URLs drained from ShadowPageWebView.URLS into urls,
 * which loaded() separates from ordinary page loads. answerPermission plays the person's side of
 * permission dialogs, and StandIns supplies the session tokens, key ids and boxes the bridges talk
 * to; every test starts its own activity and tearDown ends it.
 */
package no.dalnorel.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;

import com.google.gson.Gson;
import com.solraria.kaas.library.KAAS;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import no.dalnorel.host.ShadowFileChooserParams;
import no.dalnorel.host.ShadowPageWebView;
import no.dalnorel.host.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.slf4j.LoggerFactory;

/**
 * The jobs of the three bridges and of the page's host, through MainActivity as Android starts it
 * (the real App, the manifest's launch), driven like the page's JavaScript and the phone's user
 * against the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPageWebView.class, ShadowFileChooserParams.class})
public class MainActivityTest {
    private static final Gson GSON = new Gson();
    private static final String INITIAL_URL = "https://app.dalnorel.example/";

    // Holds the drained URLs that have not been consumed yet, which is only javascript: answers
    // once loaded() has run.
    private final List<String> urls = new ArrayList<>();
    private StandIns standIns;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView webView;
    private int callbackId;

    @Before
    public void setUp() throws Exception {
        // URLS is static, so URLs left over from an earlier test are cleared before this one
        // starts.
        ShadowPageWebView.URLS.clear();
        // Robolectric keeps logback's context from test to test; a new process starts a new one.
        ((LoggerContext) LoggerFactory.getILoggerFactory()).reset();
        BluetoothAdapter.getDefaultAdapter().enable();
        // Built for each test on the application and closed in tearDown.
        standIns = new StandIns(RuntimeEnvironment.getApplication());
    }

    /** The activity ends as the process's would, so nothing of it runs on into the next test. */
    @After
    public void tearDown() {
        // controller stays null in a test that never called start.
        if (controller != null) controller.pause().stop().destroy();
        standIns.close();
    }

    private void start(Intent intent) {
        // setup() takes the activity through creation and resume, so the WebView and its bridges
        // exist when start returns.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.activity_main_webview);
    }

    private void start() {
        // The launcher intent, as sent for a tap on the app icon.
        start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    private <T> T bridge(String name) {
        // Looks up the object registered under that name; a wrong T shows up as a
        // ClassCastException in the caller.
        @SuppressWarnings("unchecked") T bridge = (T) shadowOf(webView).getJavascriptInterface(name);
        return bridge;
    }

    @Test
    public void generalBridgeSetsTheUserTheLoggingAndAnswersTheSession() throws Exception {
        start();
        JsCommunicationManager general = bridge("miveo_general");

        general.setCurrentUser(nextId(), "anna");
        assertEquals("true", resolved());
        general.setCurrentBid(nextId(), "bid-7");
        assertEquals("true", resolved());
        // The bridge writes the user and the bid into App's static fields.
        assertEquals("anna", App.currentUsername);
        assertEquals("bid-7", App.currentBid);

        // The general bridge resolves false while no session is open; keycore, below, rejects
        // instead.
        general.isSessionOpen(nextId());
        assertEquals("false", resolved());
        general.closeSession(nextId());
        assertEquals("true", resolved());
        general.sendCrashReport(nextId());
        assertEquals("", resolved());
        general.sendThisSessionLog(nextId());
        assertEquals("", resolved());

        // The appenders are attached after start by other work, so the test waits for the logcat
        // one. The loop has no bound and hangs if the appender never appears.
        Logger root = (Logger) LoggerFactory.getLogger("ROOT");
        while (root.getAppender(LoggingController.LOGCAT_APPENDER_NAME) == null) Thread.sleep(10);
        // nativeLog takes no callback id and sends no answer, so the message is checked in the log
        // output instead.
        general.nativeLog("{\"message\":\"from the page\"}");
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("{\"message\":\"from the page\"}")));

        general.setLogLevel(nextId(), "DEBUG");
        assertEquals("Logstash loglevel set to DEBUG", resolved());
        assertEquals(Level.DEBUG, root.getLevel());
        // A level name that is not known is rejected, with the name in the message.
        general.setLogLevel(nextId(), "LOUD");
        assertEquals("Could not set logLevel to unknown value: LOUD", rejected());

        while (root.getAppender(LoggingController.LOGSTASH_APPENDER_NAME) == null) Thread.sleep(10);
        // Disabling removes the network appender and also turns the root level OFF.
        general.disableNetworkLogging(nextId());
        assertEquals("SUCCESS", resolved());
        assertNull(root.getAppender(LoggingController.LOGSTASH_APPENDER_NAME));
        assertEquals(Level.OFF, root.getLevel());
        general.enableNetworkLogging(nextId());
        assertEquals("SUCCESS", resolved());
        assertNotNull(root.getAppender(LoggingController.LOGSTASH_APPENDER_NAME));
        // A second enable while network logging is already on is rejected.
        general.enableNetworkLogging(nextId());
        assertEquals("FAILED TO ENABLE", rejected());
    }

    @Test
    public void availabilityListenerHearsTheBluetoothState() {
        start();
        JsCommunicationManager general = bridge("miveo_general");
        // Registration reports the current availability at once, and location has not been granted
        // yet.
        general.registerBluetoothAvailabilityStatusListener("A1");
        assertEquals("LOCATION_PERMISSION_NOT_GRANTED", answer("bluetoothAvailabilityStatusChanged", "A1"));
        general.requestLocationPermissions(nextId());
        answerPermission(true);
        assertEquals("READY", answer("bluetoothAvailabilityStatusChanged", "A1"));

        // The adapter is switched off and the state-change broadcast is sent by hand for the
        // activity to hear.
        BluetoothAdapter.getDefaultAdapter().disable();
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        assertEquals("BLUETOOTH_NOT_ENABLED", answer("bluetoothAvailabilityStatusChanged", "A1"));

        general.unregisterBluetoothAvailabilityStatusListener("A1");
        BluetoothAdapter.getDefaultAdapter().enable();
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        // A1 is unregistered by now, so only A2 should hear the new state; awaitState skips any
        // earlier state that A2 is given.
        general.registerBluetoothAvailabilityStatusListener("A2");
        awaitState("bluetoothAvailabilityStatusChanged", "A2", "READY");
        // take looks once without waiting, so null shows that A1 got no call among the URLs loaded
        // so far.
        assertNull(take("bluetoothAvailabilityStatusChanged", "A1"));
    }

    @Test
    public void requestLocationPermissionsIsAnsweredByThePerson() throws Exception {
        start();
        JsCommunicationManager general = bridge("miveo_general");
        // When the person denies the request and no explanation dialog is shown, the call is
        // rejected.
        general.requestLocationPermissions(nextId());
        answerPermission(false);
        assertEquals("LOCATION_PERMISSION_DENIED", rejected());

        // With the rationale flag set, answerPermission finds an explanation dialog and presses
        // its positive button before the system request.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        // from the WebView's bridge thread, as the page calls
        Thread bridgeThread = new Thread(() -> general.requestLocationPermissions(nextId()));
        bridgeThread.start();
        // join makes sure the request has been made before the answer is given.
        bridgeThread.join();
        answerPermission(true);
        assertEquals("LOCATION_PERMISSION_GRANTED", resolved());
    }

    @Test
    public void keycoreOpensASessionAndDrivesTheVehicle() {
        start();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        JsAgentCommunicator keycore = bridge("miveo_keycore");

        // The request token goes to the backend of StandIns, and the response token it returns is
        // what opens the session.
        keycore.createSessionRequestToken(nextId());
        String requestToken = resolved();
        keycore.isSessionOpen(nextId());
        // Before openSession, this bridge rejects with false rather than resolving it.
        assertEquals("false", rejected());
        keycore.openSession(nextId(), standIns.backend.sessionResponseToken(requestToken));
        assertEquals("true", resolved());
        keycore.isSessionOpen(nextId());
        assertEquals("true", resolved());
        keycore.getSessionRequestToken(nextId());
        assertTrue(resolved().startsWith("1$"));

        // The key id comes back unchanged as the selected key.
        keycore.selectVirtualKey(nextId(), standIns.kaasKeyId);
        assertEquals(standIns.kaasKeyId, resolved());
        keycore.scan(nextId(), "5");
        assertEquals("true", resolved());
        keycore.registerBluetoothConnectionStatusListener("L1", "VIN-1");
        assertEquals("DISCONNECTED", answer("bluetoothConnectionStatusChanged", "L1"));
        keycore.connect(nextId(), "10", "VIN-1");
        assertEquals("true", resolved());
        // awaitState discards any intermediate states that reach L1 before CONNECTED.
        awaitState("bluetoothConnectionStatusChanged", "L1", "CONNECTED");
        keycore.getConnectionState(nextId(), "VIN-1");
        assertEquals("CONNECTED", resolved());
        keycore.checkConnected(nextId());
        assertEquals("CONNECTED", resolved());

        // LOCK and LOCK_AND_ENABLE_IMMOBILIZER are one command
        String[] operations = {"UNLOCK", "LOCK", "UNLOCK_AND_DISABLE_IMMOBILIZER", "LOCK_AND_ENABLE_IMMOBILIZER",
                "ENABLE_IMMOBILIZER", "DISABLE_IMMOBILIZER"};
        for (String operation : operations) {
            keycore.sendOperation(nextId(), operation);
            assertEquals(operation, "true", resolved());
        }
        // The six operations reach the box as six commands of only five different kinds.
        assertEquals(6, standIns.kaasBox.getCommands().size());
        assertEquals(5, standIns.kaasBox.getCommands().stream().distinct().count());

        keycore.getVehicleData(nextId());
        // The data come as one JSON string in the bridge's own key order, so the string is
        // compared exactly.
        assertEquals("{\"latitude\":59.91,\"battery\":12.6,\"longitude\":10.75,\"odometer\":1234.0}", resolved());

        keycore.disconnect(nextId());
        assertEquals("DISCONNECT_SUCCESSFUL", resolved());
        awaitState("bluetoothConnectionStatusChanged", "L1", "DISCONNECTED");
        keycore.unregisterBluetoothConnectionStatusListener("L1");
        keycore.getConnectionState(nextId(), "VIN-1");
        assertEquals("DISCONNECTED", resolved());
        // Once disconnected, checkConnected rejects while getConnectionState still resolves.
        keycore.checkConnected(nextId());
        assertEquals("DISCONNECTED", rejected());

        // A second listener for another VIN starts from DISCONNECTED, and the key selected earlier
        // connects there too.
        keycore.registerBluetoothConnectionStatusListener("L2", "VIN-2");
        assertEquals("DISCONNECTED", answer("bluetoothConnectionStatusChanged", "L2"));
        keycore.connect(nextId(), "10", "VIN-2");
        assertEquals("true", resolved());
        awaitState("bluetoothConnectionStatusChanged", "L2", "CONNECTED");

        // close resolves empty, and afterwards the shared session reports that it is closed.
        keycore.close(nextId());
        assertEquals("", resolved());
        assertFalse(KAAS.shared.isSessionOpened());
    }

    @Test
    public void inversConnectsAndOperatesTheCloudBoxx() {
        start();
        JsAgentCommunicator invers = bridge("miveo_invers");

        invers.selectVirtualKey(nextId(), standIns.cloudBoxxKey);
        assertEquals(StandIns.CLOUDBOXX_KEY_ID, resolved());
        // Without location permission the connect asks for it. A denial resolves, rather than
        // rejects, with LOCATION_PERMISSION_DENIED.
        invers.connect(nextId(), "10", "VIN-2");
        answerPermission(false);
        assertEquals("LOCATION_PERMISSION_DENIED", resolved());
        // This time the permission is granted directly, so the second connect raises no prompt.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        invers.connect(nextId(), "10", "VIN-2");
        assertEquals("true", resolved());
        invers.sendOperation(nextId(), "UNLOCK");
        assertEquals("true", resolved());
        invers.getVehicleData(nextId());
        // Battery and odometer differ from keycore's box, which shows the data come from this
        // bridge's own box.
        assertEquals("{\"latitude\":59.91,\"battery\":12.4,\"longitude\":10.75,\"odometer\":12345.6}", resolved());
        invers.close(nextId());
        assertEquals("", resolved());
        invers.getConnectionState(nextId(), "VIN-2");
        assertEquals("DISCONNECTED", resolved());
    }

    @Test
    public void linkIntentsAreOpenedOnTheInitialHost() {
        // A link on another host keeps its path, query and fragment but is loaded on the initial
        // host.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://elsewhere.example/a/b?x=1#f")));
        assertEquals(List.of("https://app.dalnorel.example/a/b?x=1#f"), loaded());

        // A link in the app's scheme without an authority is mapped the same way; with an
        // authority it loads nothing.
        openLink("dalnorel:/c/d?y=2");
        assertEquals(List.of("https://app.dalnorel.example/c/d?y=2"), loaded());
        openLink("dalnorel://host/x");
        assertEquals(List.of(), loaded());

        // The first activity ends before the second starts, so the next start gets its own
        // WebView.
        controller.pause().stop().destroy();
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:x@elsewhere.example")));
        // A mail link loads only the initial URL.
        assertEquals(List.of(INITIAL_URL), loaded());
    }

    @Test
    public void backClosesThePopupThenGoesBackThenLeaves() {
        start();
        openLink("https://app.dalnorel.example/next");
        View popup = openPopup();

        // Each press does one thing: the first hides the popup, the second goes back in history,
        // and only once no history is left does a press finish the activity.
        activity.onBackPressed();
        assertEquals(View.INVISIBLE, popup.getVisibility());
        activity.onBackPressed();
        assertEquals(INITIAL_URL, webView.getOriginalUrl());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageLinksFollowTheLinkPolicy() {
        start();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Pages on the initial host and on the two sign-in hosts stay in the WebView (false), and
        // nothing is started.
        for (String url : new String[] {INITIAL_URL + "trips", "https://login.microsoftonline.com/a", "https://x.login.town-b.example/"}) {
            assertFalse(url, client.shouldOverrideUrlLoading(webView, url));
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A phone link is handled outside the WebView: the client returns true and starts a dial
        // intent, while a page on another host opens in a viewer.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:+4712345678"));
        assertStarted(Intent.ACTION_DIAL, "tel:+4712345678");
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://elsewhere.example/"));
        assertStarted(Intent.ACTION_VIEW, "https://elsewhere.example/");

        // When a page for another host starts in the popup's child WebView, the popup closes and
        // the address opens outside the app.
        View popup = openPopup();
        WebView child = activity.findViewById(R.id.childLayout).findViewWithTag(MiveoWebChromeClient.CHILD_WEBVIEW_TAG);
        shadowOf(child).getWebViewClient().onPageStarted(child, "https://elsewhere.example/p", null);
        assertEquals(View.INVISIBLE, popup.getVisibility());
        assertStarted(Intent.ACTION_VIEW, "https://elsewhere.example/p");

        // A phone with no dialer, and no app for the popup's link: both links are dropped.
        shadowOf(activity.getApplication()).checkActivities(true);
        // With checkActivities on, Robolectric throws when no activity resolves an intent. The
        // client still returns true and the popup still closes, so the failure does not escape to
        // the test.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:+4712345678"));
        openPopup();
        child = activity.findViewById(R.id.childLayout).findViewWithTag(MiveoWebChromeClient.CHILD_WEBVIEW_TAG);
        shadowOf(child).getWebViewClient().onPageStarted(child, "market://details?id=x", null);
        assertEquals(View.INVISIBLE, popup.getVisibility());
    }

    private void assertStarted(String action, String uri) {
        // Pops the next started intent; a null here fails with a NullPointerException.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(action, started.getAction());
        assertEquals(Uri.parse(uri), started.getData());
    }

    @Test
    public void fileChooserAndGeolocationPromptGetThePersonsAnswer() {
        start();
        AtomicReference<Uri[]> files = new AtomicReference<>();
        // The chooser is started for a result with REQUEST_FILES, and a returned data uri becomes
        // the callback's one-element array.
        assertTrue(chrome().onShowFileChooser(webView, files::set, imageChooser(false)));
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MiveoWebChromeClient.REQUEST_FILES, chooser.requestCode);
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        assertEquals(List.of(Uri.parse("content://media/1")), Arrays.asList(files.get()));

        // The person takes a photo with the camera offered next to the chooser; it returns no uri.
        assertTrue(chrome().onShowFileChooser(webView, files::set, imageChooser(true)));
        chooser = shadowOf(activity).getNextStartedActivityForResult();
        // The camera intent travels as the first initial intent, and its EXTRA_OUTPUT is the uri
        // the callback receives when the result carries no data.
        Intent camera = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent());
        assertArrayEquals(new Uri[] {photo}, files.get());

        List<String> prompts = new ArrayList<>();
        chrome().onGeolocationPermissionsShowPrompt("https://app.dalnorel.example",
                (origin, allow, retain) -> prompts.add(origin + " " + allow));
        // The origin gets no answer until the location permission itself is answered.
        assertTrue(prompts.isEmpty());
        answerPermission(true);
        assertEquals(List.of("https://app.dalnorel.example true"), prompts);
    }

    private static WebChromeClient.FileChooserParams imageChooser(boolean capture) {
        return new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[] {"image/*"}; }
            @Override public boolean isCaptureEnabled() { return capture; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        };
    }

    /** The page opens a popup window (window.open on a person's tap); gives its container. */
    private View openPopup() {
        // The message's handler runs on the main looper, and its obj is a WebViewTransport, the
        // form the WebView API expects for handing over a new window.
        Message message = Message.obtain(new Handler(Looper.getMainLooper()));
        message.obj = webView.new WebViewTransport();
        // Not a dialog, and opened on a user gesture.
        assertTrue(chrome().onCreateWindow(webView, false, true, message));
        View popup = activity.findViewById(R.id.childContainer);
        assertEquals(View.VISIBLE, popup.getVisibility());
        return popup;
    }

    private WebChromeClient chrome() {
        return shadowOf(webView).getWebChromeClient();
    }

    private void openLink(String link) {
        // Pausing, delivering the intent and resuming mirror a link that arrives while the
        // activity runs, so it reaches onNewIntent.
        controller.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link))).resume();
    }

    /** The person continues an explanation dialog if one shows, then answers the system's request. */
    private void answerPermission(boolean grant) {
        // Idles first so that the dialog or request posted by the bridge exists.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails with a NullPointerException if no permission was requested.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The grant is recorded in the application before the result call, so permission checks
        // made inside onRequestPermissionsResult already see it.
        if (grant) shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    /** The page URLs loaded since the last look, javascript: answers left for answer(). */
    private List<String> loaded() {
        // Drains the shared queue into urls, and removeIf moves each URL that is not javascript:
        // into pages; add returns true, so that URL is also removed. With one page load and one
        // answer queued, pages gets the page and urls keeps only the answer.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowPageWebView.URLS.drainTo(urls);
        List<String> pages = new ArrayList<>();
        urls.removeIf(url -> !url.startsWith("javascript:") && pages.add(url));
        return pages;
    }

    private String nextId() {
        return Integer.toString(++callbackId);
    }

    private String resolved() {
        return answer("nativeCallResolve", Integer.toString(callbackId));
    }

    private String rejected() {
        return answer("nativeCallReject", Integer.toString(callbackId));
    }

    /** Takes the listener's states until the expected one comes. */
    private void awaitState(String function, String id, String expected) {
        // Each answer call has its own timeout, so a state that never comes fails the test instead
        // of looping forever.
        while (!expected.equals(answer(function, id))) {
            // an earlier state
        }
    }

    /**
     * Idles the main looper (where the bridges post their answers) until the page is called with
     * the id, takes the first such call and gives its second argument.
     */
    private String answer(String function, String id) {
        // Runs up to 2000 rounds with a 10 ms sleep, about twenty seconds plus the idling.
        for (int i = 0; i < 2000; i++) {
            String answer = take(function, id);
            if (answer != null) return answer;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("No " + function + "(" + id + ") among " + urls);
        return null;
    }

    private String take(String function, String id) {
        String prefix = "javascript:void(" + function + "(" + GSON.toJson(id) + ",";
        // loaded() idles the looper and pulls in new URLs, which also discards any page loads not
        // yet looked at.
        loaded();
        for (String url : urls) {
            if (url.startsWith(prefix)) {
                urls.remove(url);
                // The answer is the JSON string between the prefix and the last two characters;
                // removing the URL means each answer is taken only once.
                return GSON.fromJson(url.substring(prefix.length(), url.length() - 2), String.class);
            }
        }
        return null;
    }
}
