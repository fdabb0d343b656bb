/*
 * Hosts the app's web page in one WebView and bridges it to native code. onCreate registers a
 * general JavaScript bridge plus one JsAgentCommunicator per entry of mAgentCommunicators, each
 * agent wrapped in a timing proxy. It also wires the chrome and view clients to one shared
 * AppUrlPolicy and loads either a link from the intent or the initial URL. Resume and pause are
 * forwarded to every agent, and onNewIntent only flags the intent so that onResume does the
 * navigation. Permission and activity results are routed back by request code to the chrome client
 * and the JS manager.
 */
package no.dalnorel.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import ch.qos.logback.classic.LoggerContext;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

import no.dalnorel.app.shortloop.AgentCommunicator;
import no.dalnorel.app.shortloop.Invers;
import no.dalnorel.app.shortloop.KaasCommunicator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainActivity extends Activity {

    private static final Logger LOGGER = LoggerFactory.getLogger(MainActivity.class);

    /**
     * Request codes for requestPermissions; onRequestPermissionsResult sends FINE_LOCATION_REQUEST
     * only to the JS manager and LOCATION_REQUEST to both the chrome client and the JS manager.
     */
    public static final int LOCATION_REQUEST = 0;
    public static final int FINE_LOCATION_REQUEST = 111;

    private WebView mWebView;
    private MiveoWebChromeClient mWebChromeClient;
    /**
     * Set by onNewIntent and cleared in onResume after navigating, so each new link intent is
     * acted on once.
     */
    private boolean intentChanged;
    /**
     * Agents keyed by the JavaScript interface name each is exposed under; onCreate, onResume and
     * onPause walk it by index.
     */
    private ArrayMap<String, AgentCommunicator> mAgentCommunicators;
    private JsCommunicationManager jsCommunicationManager;

    /**
     * Returns a dynamic proxy implementing AgentCommunicator that forwards every interface call to
     * the given communicator and returns its result unchanged. It logs a warning with the method
     * name when a call takes more than 16 ms of wall-clock time, so a 20 ms call logs 'Slow call'
     * with 20, while a 16 ms call logs nothing.
     */
    private AgentCommunicator wrap(AgentCommunicator communicator) {
        InvocationHandler handler = (proxy, method, args) -> {
            long t0 = System.currentTimeMillis();
            Object result = method.invoke(communicator, args);
            long dt = System.currentTimeMillis() - t0;
            if (dt > 16) LOGGER.warn("Slow call '{}': {}", method.getName(), dt);
            return result;
        };
        return (AgentCommunicator)Proxy.newProxyInstance(
                getClassLoader(),
                new Class<?>[] { AgentCommunicator.class },
                handler);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        LoggingController.init(this);

        mWebView = findViewById(R.id.activity_main_webview);

        // The JS bridges get proxies around these instances, while the lifecycle calls in onResume
        // and onPause go to the instances themselves.
        AgentCommunicator keyCoreCommunicator = new KaasCommunicator();
        AgentCommunicator inversCommunicator = new Invers(getApplication());

        mAgentCommunicators = new ArrayMap<>();
        mAgentCommunicators.put("miveo_keycore", keyCoreCommunicator);
        mAgentCommunicators.put("miveo_invers", inversCommunicator);

        jsCommunicationManager = new JsCommunicationManager(mWebView, this);
        // The general bridge must exist before the loop below, because each agent bridge is handed
        // its location permission request.
        mWebView.addJavascriptInterface(jsCommunicationManager, "miveo_general");

        for (int i = 0; i < mAgentCommunicators.size(); i++) {
            AgentCommunicator communicator = mAgentCommunicators.valueAt(i);
            // The method reference binds jsCommunicationManager when it is evaluated, so the field
            // must already be set; a null receiver would throw here.
            mWebView.addJavascriptInterface(new JsAgentCommunicator(
                    wrap(communicator),
                    mWebView,
                    jsCommunicationManager::requestLocationPermissions
            ), mAgentCommunicators.keyAt(i));
        }

        final RelativeLayout childContainer = findViewById(R.id.childContainer);
        final RelativeLayout childLayout = findViewById(R.id.childLayout);

        // One policy instance is shared by the main view client and the popup windows, so both
        // decide in-app versus external the same way.
        AppUrlPolicy appUrlPolicy = new AppUrlPolicy(getString(R.string.initial_url));

        mWebChromeClient = new MiveoWebChromeClient(this, childContainer, childLayout, appUrlPolicy);

        mWebView.setWebViewClient(new MiveoWebViewClient(appUrlPolicy));
        mWebView.setWebChromeClient(mWebChromeClient);

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        // Multiple windows together with automatic window opening let window.open reach
        // onCreateWindow in the chrome client, which hosts the popup.
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Appends a token and the build's version name to the default user agent, so every request
        // carries the app version.
        settings.setUserAgentString(settings.getUserAgentString() + " Miveo/" + BuildConfig.VERSION_NAME);

        // A link carried by the starting intent takes precedence; the initial URL loads only when
        // navigateOnLinkIntent returned false.
        boolean navigatedOnIntent = navigateOnLinkIntent();
        if(!navigatedOnIntent)
            mWebView.loadUrl(getString(R.string.initial_url));

        jsCommunicationManager.registerBluetoothAvailabilityStatusObserver();
    }

    @Override
    protected void onStart() {
        super.onStart();
        LOGGER.debug("Application started.");
    }

    @Override
    protected void onStop() {
        LOGGER.debug("Application stopped.");
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onNewIntent may arrive while the activity is paused; navigation waits until here and
        // runs once per intent.
        if(intentChanged) {
            navigateOnLinkIntent();
            intentChanged = false;
        }

        for (int i = 0; i < mAgentCommunicators.size(); i++)
            mAgentCommunicators.valueAt(i).onResume();

        LOGGER.debug("Application resumed.");
    }

    @Override
    protected void onPause() {
        // Agents pause before super.onPause, mirroring onResume, where they resume after
        // super.onResume.
        for (int i = 0; i < mAgentCommunicators.size(); i++)
            mAgentCommunicators.valueAt(i).onPause();

        LOGGER.debug("Application paused.");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // After this message the logback context is stopped, which stops its appenders; the cast
        // requires SLF4J to be bound to logback.
        LOGGER.debug("Application destroyed.");
        ((LoggerContext)LoggerFactory.getILoggerFactory()).stop();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open popup, then steps back in page history, and only then leaves
        // the activity.
        if(mWebChromeClient.isChildOpen())
            mWebChromeClient.closeChild();
        else if(mWebView.canGoBack())
            mWebView.goBack();
        else
            super.onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new link when navigateOnLinkIntent later runs.
        setIntent(intent);
        intentChanged = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, as given for an interrupted request, carries no decision, so
        // nothing is forwarded.
        if(grantResults.length <= 0)
            return;

        LOGGER.info("PERMISSION REQ {}", requestCode);

        switch (requestCode){
            case FINE_LOCATION_REQUEST:
                // Only the first grant result is read.
                jsCommunicationManager.onGeolocationPermissionResult(grantResults[0]);
                break;
            case LOCATION_REQUEST:
                mWebChromeClient.onGeolocationPermissionResult(grantResults[0]);
                jsCommunicationManager.onGeolocationPermissionResult(grantResults[0]);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The file chooser result goes to the chrome client, which holds the page's pending
        // callback.
        if(requestCode == MiveoWebChromeClient.REQUEST_FILES){
            mWebChromeClient.onFilePickerResult(resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Rebuilds the incoming link on the initial URL's scheme and host, so only path, query and
     * fragment come from the intent. A link with path /a, query b=1 and fragment c loads the
     * initial URL's scheme and host followed by /a?b=1#c. Returns true only when a load was
     * started; a missing uri or scheme returns false.
     */
    private boolean navigateOnLinkIntent() {
        Uri data = getIntent().getData();

        if(data == null) {
            return false;
        }

        String scheme = data.getScheme();

        if(scheme == null) {
            return false;
        }

        if(scheme.startsWith("http")) {
            Uri url = Uri.parse(getString(R.string.initial_url)).buildUpon()
                    .path(data.getPath())
                    .encodedQuery(data.getEncodedQuery())
                    .fragment(data.getFragment())
                    .build();

            mWebView.loadUrl(url.toString());

            return true;
        }
        else if(scheme.startsWith("dalnorel") && TextUtils.isEmpty(data.getHost())) {
            // Only custom-scheme links with no host are accepted and take the same path, query and
            // fragment, with https set as the scheme; one with a host falls through to the warning
            // and returns false.
            Uri url = Uri.parse(getString(R.string.initial_url)).buildUpon()
                    .path(data.getPath())
                    .scheme("https")
                    .encodedQuery(data.getEncodedQuery())
                    .fragment(data.getFragment())
                    .build();

            mWebView.loadUrl(url.toString());

            return true;
        }

        LOGGER.warn("Attempted to navigate on link intent with unexpected uri data. { data: {} }", data);

        return false;
    }
}
