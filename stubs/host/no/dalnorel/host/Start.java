/*
 * The start, not a stand-in: runs the program in Robolectric as the phone. It builds App and
 * MainActivity as Android would, brings up the stand-ins (StandIns; the security core, keystore and
 * Bluetooth stand-ins are registered for every run) and then plays the web page: each line of
 * standard input is a bridge call or a part the phone plays, and every URL the WebView is given is
 * printed as it comes. Run by stubs/start; the README lists the line forms.
 */
package no.dalnorel.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.solraria.kaas.library.KAAS;
import com.solraria.kaas.library.external.SessionRequest;

import io.reactivex.Single;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import no.dalnorel.app.MainActivity;
import no.dalnorel.app.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPageWebView.class, ShadowFileChooserParams.class})
public class Start {
    private static final String END = new String("end of input");
    private static final long ANSWER_WAIT_MS = 60_000;
    /** After the last line: what is still on its way, such as a state the Bluetooth stack polls once a second. */
    private static final long END_WAIT_MS = 2_000;

    private final Gson gson = new Gson();
    private PrintStream out;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView webView;
    private StandIns standIns;
    private ShadowActivity.PermissionsRequest answeredPermission;
    /** "(id," of each call whose answer the page still waits for. */
    private final Set<String> pending = new HashSet<>();
    /** Started for a result, for the person to answer (the permission screen, a chooser), oldest first. */
    private final Deque<ShadowActivity.IntentForResult> forResult = new ArrayDeque<>();
    /** The WebView calls the bridges on a thread of its own, not on the main thread. */
    private final ExecutorService javaBridge = Executors.newSingleThreadExecutor(runnable -> new Thread(runnable, "JavaBridge"));

    /** Standard output carries the session only; what the libraries print goes to standard error. */
    public static void main(String[] args) {
        System.setOut(System.err);
        Result result = new JUnitCore().run(Request.method(Start.class, "session"));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void session() throws Exception {
        out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter.getDefaultAdapter().enable();
        standIns = new StandIns(app);
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.activity_main_webview);

        SessionRequest request = await(KAAS.shared.getSessionRequestToken().reactivex());
        out.println("-- session response token (for this phone's keys): "
                + standIns.backend.sessionResponseToken(request.getToken()));
        out.println("-- KaaS virtual key id: " + standIns.kaasKeyId + " (vehicle box " + StandIns.KAAS_BOX_NAME + ")");
        out.println("-- CloudBoxx virtual key: " + standIns.cloudBoxxKey);
        printUrls();

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (Exception e) {
                e.printStackTrace();
            }
            lines.add(END);
        }, "standard-input");
        reader.setDaemon(true);
        reader.start();

        for (String line; (line = lines.poll(10, TimeUnit.MILLISECONDS)) != END; ) {
            idle();
            if (line == null || line.trim().isEmpty() || line.startsWith("#")) continue;
            try {
                play(line.trim());
            } catch (Exception e) {
                Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                out.println("-- error: " + cause);
            }
        }
        for (long end = System.currentTimeMillis() + END_WAIT_MS; System.currentTimeMillis() < end; Thread.sleep(10)) {
            idle();
        }
        standIns.close();
    }

    private void play(String line) throws Exception {
        String[] words = line.split("\\s+");
        switch (words[0]) {
            case "link":
                // Android pauses the activity before it hands on a new intent, then resumes it.
                controller.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(words[1]))).resume();
                break;
            case "back":
                boolean popup = popupOpen();
                boolean history = webView.canGoBack();
                activity.onBackPressed();
                out.println(popup ? "-- back: popup closed" : history ? "-- back: page " + webView.getOriginalUrl()
                        : activity.isFinishing() ? "-- back: activity finished" : "-- back");
                break;
            case "permission":
                answerPermission("grant".equals(words[1]));
                break;
            case "follow":
                follow(words[1]);
                break;
            case "popup":
                if (words.length > 1 && "close".equals(words[1])) {
                    WebView child = popup();
                    shadowOf(child).getWebChromeClient().onCloseWindow(child);
                } else {
                    // A real WebView makes this message when the page opens a window; here it is
                    // built by hand, never as a dialog and always as a user gesture.
                    Message message = Message.obtain(new Handler(Looper.getMainLooper()));
                    message.obj = webView.new WebViewTransport();
                    boolean opened = chrome().onCreateWindow(webView, false, true, message);
                    out.println("-- popup opened: " + opened);
                }
                break;
            case "chooser":
                chooseFiles(words.length > 1 ? words[1] : "*/*");
                break;
            case "file":
                answerChooser(words.length > 1 ? Uri.parse(words[1]) : null);
                break;
            case "geolocation":
                chrome().onGeolocationPermissionsShowPrompt(words[1],
                        (origin, allow, retain) -> out.println("-- geolocation " + origin + ": " + (allow ? "allowed" : "denied")));
                break;
            case "session":
                out.println("-- session response token: " + standIns.backend.sessionResponseToken(words[1]));
                break;
            default:
                callBridge(words);
        }
        awaitAnswers();
    }

    /**
     * The page follows a link. In an open popup its WebView starts loading it (the phone's WebView
     * then calls its client's onPageStarted); else the main WebView asks its client and loads the
     * URL where the app keeps it.
     */
    private void follow(String url) {
        if (popupOpen()) {
            WebView child = popup();
            child.loadUrl(url);
            // The phone's WebView would call onPageStarted itself; here the call is made by hand.
            shadowOf(child).getWebViewClient().onPageStarted(child, url, null);
        } else if (!shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url)) {
            webView.loadUrl(url);
        }
    }

    /** name.method args: calls the bridge MainActivity registered, on the bridge thread; its first argument is the answer's id. */
    private void callBridge(String[] words) throws Exception {
        String[] target = words[0].split("\\.", 2);
        Object bridge = shadowOf(webView).getJavascriptInterface(target[0]);
        if (bridge == null || target.length < 2) {
            out.println("-- no such bridge or line form: " + words[0]);
            return;
        }
        Object[] args = Arrays.copyOfRange(words, 1, words.length);
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(target[1]) && method.getParameterCount() == args.length
                    && method.isAnnotationPresent(JavascriptInterface.class)) {
                String name = method.getName();
                String answer = "(" + gson.toJson(args.length > 0 ? args[0] : null) + ",";
                if (args.length > 0 && !name.startsWith("unregister") && !name.equals("nativeLog")) {
                    pending.add(answer);
                }
                Future<?> call = javaBridge.submit(() -> method.invoke(bridge, args));
                while (!call.isDone()) {
                    idle();
                    Thread.sleep(10);
                }
                try {
                    call.get();
                } catch (ExecutionException e) {
                    pending.remove(answer); // thrown to the page, never answered
                    throw (Exception) e.getCause();
                }
                return;
            }
        }
        out.println("-- " + target[0] + " has no " + target[1] + " with " + args.length + " arguments");
    }

    /**
     * Idles until the page has the answers to the calls made so far, or the phone waits for the
     * person (a dialog, a permission request, a file chooser), so that the next line meets the
     * state the calls left. A call still unanswered after a minute is waited for no longer.
     */
    private void awaitAnswers() throws InterruptedException {
        long end = System.currentTimeMillis() + ANSWER_WAIT_MS;
        idle();
        while (!pending.isEmpty() && !personAsked() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            idle();
        }
        if (!personAsked()) pending.clear();
    }

    private boolean personAsked() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ShadowActivity.IntentForResult started = forResult.peek();
        return dialog != null && dialog.isShowing() || pendingPermission() != null
                || started != null && Intent.ACTION_CHOOSER.equals(started.intent.getAction());
    }

    private ShadowActivity.PermissionsRequest pendingPermission() {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        return request == answeredPermission ? null : request;
    }

    /**
     * The person answers: an explanation dialog is continued, then the system's request is granted
     * or denied.
     */
    private void answerPermission(boolean grant) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        }
        ShadowActivity.PermissionsRequest request = pendingPermission();
        if (request == null) {
            out.println("-- no permission request pending");
            return;
        }
        answeredPermission = request;
        forResult.poll(); // the system's permission screen
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            // The system records a granted permission itself; here it is granted by hand so that
            // checkSelfPermission reports it afterwards.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        // On a phone the system delivers this result; here the activity is called directly.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        out.println("-- " + (grant ? "granted " : "denied ") + String.join(",", request.requestedPermissions));
    }

    /** The page's file input: the chrome client opens the phone's chooser. */
    private void chooseFiles(String type) {
        boolean shown = chrome().onShowFileChooser(webView, files -> out.println("-- files given to the page: "
                + (files == null ? "none" : Arrays.toString(files))), new WebChromeClient.FileChooserParams() {
            // A real WebView fills these from the page's input element; here they are fixed: one
            // file, one accept type and no capture.
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[] {type}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() {
                return new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType(type);
            }
        });
        out.println("-- file chooser shown: " + shown);
    }

    /** The person picks a file in the chooser, or cancels it (no uri). */
    private void answerChooser(Uri file) {
        ShadowActivity.IntentForResult chooser = forResult.poll();
        if (chooser == null) {
            out.println("-- no file chooser pending");
            return;
        }
        shadowOf(activity).receiveResult(chooser.intent, file == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                file == null ? null : new Intent().setData(file));
    }

    private WebChromeClient chrome() {
        return shadowOf(webView).getWebChromeClient();
    }

    private WebView popup() {
        return activity.findViewById(R.id.childLayout).findViewWithTag("CHILD_WEBVIEW");
    }

    private boolean popupOpen() {
        return activity.findViewById(R.id.childContainer).getVisibility() == View.VISIBLE;
    }

    private <T> T await(Single<T> single) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        single.subscribe(result::set, result::set);
        while (result.get() == null) {
            idle();
            Thread.sleep(10);
        }
        if (result.get() instanceof Throwable) throw new Exception((Throwable) result.get());
        @SuppressWarnings("unchecked") T value = (T) result.get();
        return value;
    }

    /**
     * Runs what is posted to the main looper and prints the URLs the WebView was given and the
     * activities the app started.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        printUrls();
        for (ShadowActivity.IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            Uri data = started.intent.getData();
            out.println("-- started " + started.intent.getAction() + (data == null ? "" : " " + data));
            // As in Android, only a request code of 0 or more asks for a result; other starts are
            // printed and dropped.
            if (started.requestCode >= 0) forResult.add(started);
        }
    }

    private void printUrls() {
        for (String url; (url = ShadowPageWebView.URLS.poll()) != null; ) {
            out.println(url);
            if (url.startsWith("javascript:")) pending.removeIf(url::contains);
        }
    }
}
