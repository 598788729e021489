package app.ui.main;

import androidx.activity.OnBackPressedCallback;

/**
 * Type 0 walks back through the WebView history and starts enabled. Type 1 (wrapping the fragment
 * manager, starting disabled) was a library piece that nothing builds; it is kept aside, unchanged,
 * in BackPressCallbackLibrary.java, out of the build.
 */
public final class BackPressCallback extends OnBackPressedCallback {
    public final int type;
    public final Object target;

    public BackPressCallback(WebViewFragment webViewFragment) {
        super(true);
        this.type = 0;
        this.target = webViewFragment;
    }

    @Override
    public final void handleOnBackPressed() {
        switch (this.type) {
            case 0:
                WebViewFragment webViewFragment = (WebViewFragment) this.target;
                if (webViewFragment.webView.canGoBack()) {
                    webViewFragment.webView.goBack();
                    return;
                } else {
                    // The callback is switched off only for the dispatcher call and switched back
                    // on after it, so it stays active for later presses.
                    setEnabled(false);
                    webViewFragment.requireActivity().getOnBackPressedDispatcher().onBackPressed();
                    setEnabled(true);
                    return;
                }
        }
    }
}
