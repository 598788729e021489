package app.ui.main;

import d.u_2;

import n0.O_2;

/**
 * Type 0 walks back through the WebView history and starts enabled. Type 1 wraps fragmentManager
 * and starts disabled.
 */
public final class BackPressCallback extends u_2 {
    public final int type;
    public final Object target;

    public BackPressCallback(O_2 fragmentManager) {
        super(false);
        this.type = 1;
        this.target = fragmentManager;
    }

    public BackPressCallback(WebViewFragment webViewFragment) {
        super(true);
        this.type = 0;
        this.target = webViewFragment;
    }

    @Override // d.u_2
    public final void a() {
        int type = this.type;
        Object obj = this.target;
        switch (type) {
            case 0:
                WebViewFragment webViewFragment = (WebViewFragment) obj;
                if (webViewFragment.webView.canGoBack()) {
                    webViewFragment.webView.goBack();
                    return;
                } else {
                    // The callback is switched off only for the dispatcher call and switched back
                    // on after it, so it stays active for later presses.
                    setEnabled(false);
                    webViewFragment.z().getOnBackPressedDispatcher().c();
                    setEnabled(true);
                    return;
                }
            default:
                O_2 fragmentManager = (O_2) obj;
                fragmentManager.y(true);
                if (fragmentManager.h.a) {
                    fragmentManager.L();
                    return;
                } else {
                    fragmentManager.g.c();
                    return;
                }
        }
    }
}
