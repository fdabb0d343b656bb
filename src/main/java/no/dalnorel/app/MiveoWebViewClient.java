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

    /**
     * Returning false keeps the URL in this WebView, and returning true means it was handled
     * outside.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri target = Uri.parse(url);
        // This checks whether "tel:" starts with the scheme, so "tel" and "t" both match. A null
        // scheme throws here.
        if("tel:".startsWith(target.getScheme())){
            Intent dialer = new Intent(Intent.ACTION_DIAL);
            dialer.setData(target);
            view.getContext().startActivity(dialer);
            return true;
        }

        if(mAppUrlPolicy.shouldOpenInApp(target))
            return false;

        // When no app can open the link, it is silently dropped but still counted as handled.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, target);
            view.getContext().startActivity(intent);
        } catch (ActivityNotFoundException ignored) {

        }
        return true;
    }
}
