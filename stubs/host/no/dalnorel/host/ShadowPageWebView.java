package no.dalnorel.host;

import android.webkit.WebView;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Test host, not a stand-in: the web page's side of a WebView. Robolectric's WebView keeps only
 * the last URL it was given; this shadow (for the start and the tests that ask for it) also hands
 * every URL, in order, to the page (URLS), and a page URL other than a javascript: one enters the
 * history, as a loaded page does.
 */
@Implements(WebView.class)
public class ShadowPageWebView extends ShadowWebView {

    /** Every URL given to a WebView, oldest first. */
    public static final BlockingQueue<String> URLS = new LinkedBlockingQueue<>();

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        URLS.add(url);
        // Enters history at once; a real WebView waits for the load.
        if (!url.startsWith("javascript:")) {
            pushEntryToHistory(url);
        }
    }
}
