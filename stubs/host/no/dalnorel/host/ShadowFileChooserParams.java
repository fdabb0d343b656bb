package no.dalnorel.host;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in: the phone's WebView implementation where the app asks it to read a file chooser's
 * result (WebChromeClient.FileChooserParams.parseResult), which Robolectric's WebView lacks. A
 * picked file (the result's data) is handed to the page; a cancelled chooser hands it none.
 */
@Implements(WebChromeClient.FileChooserParams.class)
public class ShadowFileChooserParams {

    @Implementation
    protected static Uri[] parseResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return null;
        }
        return new Uri[] {data.getData()};
    }
}
