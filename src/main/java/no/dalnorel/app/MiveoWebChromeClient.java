/*
 * Handles the main WebView's browser-level requests: geolocation prompts, file choosing and popup
 * windows. Geolocation and file choosing each keep one pending callback in a field, start a system
 * request, and complete and clear it when MainActivity forwards the matching result. Popups live
 * as a single child WebView inside mChildLayout, and mChildContainer's visibility serves as the
 * open flag read by isChildOpen and the back key.
 */
package no.dalnorel.app;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

import no.dalnorel.app.util.Consumer;

class MiveoWebChromeClient extends WebChromeClient {

    /**
     * Tag that closeChild uses to find the popup view again.
     */
    public static final String CHILD_WEBVIEW_TAG = "CHILD_WEBVIEW";

    private final MainActivity mActivity;
    private final RelativeLayout mChildContainer;
    private final RelativeLayout mChildLayout;
    private final AppUrlPolicy mAppUrlPolicy;
    /**
     * Pending geolocation answer, set only while a location permission request is out and cleared
     * after use, so a later result is ignored.
     */
    private Consumer<Boolean> mGeolocationPermissionCallback;
    private ValueCallback<Uri[]> mFilePickerCallback;
    /** Where the camera offered next to the chooser writes its photo, or null. */
    private Uri mCameraOutput;
    /**
     * Request code that MainActivity.onActivityResult checks to route the chooser result to
     * onFilePickerResult.
     */
    public final static int REQUEST_FILES = 4389;

    public MiveoWebChromeClient(MainActivity activity, RelativeLayout childContainer, RelativeLayout childLayout, AppUrlPolicy appUrlPolicy) {
        mActivity = activity;
        mChildContainer = childContainer;
        mChildLayout = childLayout;
        mAppUrlPolicy = appUrlPolicy;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        // Below API 23, or with fine location already held, the origin is granted at once; the
        // third argument true asks WebView to remember the decision.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                mActivity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED) {

            // A new prompt replaces any earlier pending callback, so only the latest prompt gets
            // an answer.
            mGeolocationPermissionCallback = new Consumer<Boolean>() {
                @Override
                public void accept(Boolean value) {
                    callback.invoke(origin, value, true);
                }
            };

            mActivity.requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, MainActivity.LOCATION_REQUEST);
        } else {
            // Grant permission.
            callback.invoke(origin, true, true);
        }
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        super.onGeolocationPermissionsHidePrompt();
    }

    /**
     * Called by MainActivity with the first grant result for LOCATION_REQUEST; with no pending
     * prompt it does nothing.
     */
    void onGeolocationPermissionResult(int requestResult) {
        if(mGeolocationPermissionCallback == null)
            return;

        if(requestResult == PackageManager.PERMISSION_GRANTED) {
            // Grant permission.
            mGeolocationPermissionCallback.accept(true);
        }
        else {
            // Deny permission.
            mGeolocationPermissionCallback.accept(false);
        }

        mGeolocationPermissionCallback = null;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

        // An earlier chooser still waiting is answered with null, which WebView treats as
        // cancelled, before the new callback is stored.
        if(mFilePickerCallback != null){
            mFilePickerCallback.onReceiveValue(null);
            mFilePickerCallback = null;
        }

        Intent intent = fileChooserParams.createIntent();
        // Wrapping in a chooser is what lets the camera intent be added as an extra option below.
        Intent chooserIntent = Intent.createChooser(intent, null);

        // The camera is offered next to the chooser only when capture is requested and some accept
        // type is an image. The camera writes its photo to a file in the app's cache and returns
        // no uri, so that file is what the page gets.
        mCameraOutput = null;
        if(fileChooserParams.isCaptureEnabled()){
            boolean imageAccept = false;
            // Accept types of application/pdf and image/png with capture on offer the camera;
            // application/pdf alone does not.
            for(String accept : fileChooserParams.getAcceptTypes()){
                if(accept.startsWith("image/")) {
                    imageAccept = true;
                    break;
                }
            }

            if(imageAccept) {
                // The timestamped name gives each capture its own cache file; getUriForFile needs
                // a provider under this authority whose paths cover the cache directory.
                File photo = new File(mActivity.getCacheDir(), "camera-" + System.currentTimeMillis() + ".jpg");
                mCameraOutput = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".files", photo);
                // The write grant lets the camera app write its photo to the provider uri.
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[] {new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        .putExtra(MediaStore.EXTRA_OUTPUT, mCameraOutput).addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)});
            }
        }

        // Stored before launching so onFilePickerResult can find it; if no activity can handle the
        // chooser it is cleared, and returning false leaves the request to WebView's default
        // handling.
        mFilePickerCallback = filePathCallback;

        try {
            mActivity.startActivityForResult(chooserIntent, REQUEST_FILES);
            return true;
        }
        catch (ActivityNotFoundException e){
            mFilePickerCallback = null;
            Toast.makeText(mActivity, mActivity.getString(R.string.file_picker_error), Toast.LENGTH_LONG).show();
            return false;
        }

    }

    public void onFilePickerResult(int resultCode, Intent data) {
        if(mFilePickerCallback == null)
            return;

        // parseResult gives null when the chooser returned no data, which is the camera case,
        // since the photo goes to EXTRA_OUTPUT. On RESULT_OK with a camera file pending, that
        // file's uri is sent instead; a cancelled chooser sends null.
        Uri[] results = WebChromeClient.FileChooserParams.parseResult(resultCode,data);
        if(results == null && resultCode == Activity.RESULT_OK && mCameraOutput != null)
            results = new Uri[] {mCameraOutput};

        mFilePickerCallback.onReceiveValue(results);
        mFilePickerCallback = null;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // Windows not opened by a user gesture are refused, so scripted popups do nothing.
        if(!isUserGesture)
            return false;

        // Only one child exists at a time, so any earlier popup is closed.
        closeChild();
        mChildContainer.setVisibility(View.VISIBLE);

        // The child does not take the main view's settings; only the three settings set below
        // apply to it.
        WebView child = new WebView(mActivity);
        child.setTag(CHILD_WEBVIEW_TAG);
        child.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                Uri target = Uri.parse(url);

                // about:blank is the popup's initial page and must load. Any other URL outside the
                // app policy goes to an external app, and the popup closes. When no app can open
                // it, the link is dropped.
                if(!url.equals("about:blank") && !mAppUrlPolicy.shouldOpenInApp(target)) {
                    view.stopLoading();
                    closeChild();
                    Intent intent = new Intent(Intent.ACTION_VIEW, target);
                    try {
                        view.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException ignored) {

                    }
                }
            }
        });

        child.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
                // A page calling window.close lands here and hides the container, just as the back
                // key does.
                closeChild();
            }
        });

        WebSettings settings = child.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT
        );
        child.setLayoutParams(layoutParams);

        mChildLayout.addView(child);

        // Giving the child to the transport and sending the message completes the window.open;
        // returning true tells WebView a window was created.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(child);

        resultMsg.sendToTarget();

        return true;
    }

    public void closeChild() {
        // Loading about:blank before removal stops the popup's page. With no child it still clears
        // the layout and hides the container, so it can be called when nothing is open.
        WebView oldChild = mChildLayout.findViewWithTag(CHILD_WEBVIEW_TAG);

        if(oldChild != null)
            oldChild.loadUrl("about:blank");

        mChildLayout.removeAllViews();
        mChildContainer.setVisibility(View.INVISIBLE);
    }

    public boolean isChildOpen() {
        // Visibility is the only open flag: VISIBLE after onCreateWindow, INVISIBLE after
        // closeChild.
        return mChildContainer.getVisibility() == View.VISIBLE;
    }
}
