/*
 * Mirrors a WebView's load progress into the fragment's progress bar: each callback sets the
 * value, hiding the bar at 100 or more and showing it below that.
 */
package app.web;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.ui.main.WebViewFragment;

/** Shows the docs page's loading progress in WebViewFragment's progress bar, hidden when done. */
public final class ProgressChromeClient extends WebChromeClient {
    public final WebViewFragment fragment;
    public final int kind;

    public ProgressChromeClient(WebViewFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // With no progress bar nothing is shown, but the superclass still runs.
        if (fragment.progressBar != null) {
            fragment.progressBar.setProgress(newProgress);
            fragment.progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
        }
        super.onProgressChanged(view, newProgress);
    }
}
