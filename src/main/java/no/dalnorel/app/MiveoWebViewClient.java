/*
 * Decides for each navigation of the main WebView whether it loads in place. Phone links go to the
 * dialer, URLs the shared AppUrlPolicy accepts load in the WebView, and all others go to an
 * external app through ACTION_VIEW.
 */
package no.dalnorel.app;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MiveoWebViewClient extends WebViewClient {

    private final AppUrlPolicy mAppUrlPolicy;

    public MiveoWebViewClient(AppUrlPolicy appUrlPolicy) {
        mAppUrlPolicy = appUrlPolicy;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri target = Uri.parse(url);
        // Phone links go to the dialer; without one, the link is dropped but counted as handled.
        if("tel".equals(target.getScheme())){
            Intent dialer = new Intent(Intent.ACTION_DIAL);
            dialer.setData(target);
            try {
                view.getContext().startActivity(dialer);
            } catch (ActivityNotFoundException ignored) {

            }
            return true;
        }

        // Returning false lets the WebView load the URL itself; true means the app handled it,
        // even when no app could open it.
        if(mAppUrlPolicy.shouldOpenInApp(target))
            return false;

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, target);
            view.getContext().startActivity(intent);
        } catch (ActivityNotFoundException ignored) {

        }
        return true;
    }
}
