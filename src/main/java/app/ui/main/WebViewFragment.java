/*
 * Shows the online documentation in a WebView that takes over the screen. The action bar is hidden
 * while this fragment's view exists. The back button first walks the WebView history through
 * BackPressCallback. onViewCreated configures the WebView only while the field is null, and
 * onDestroyView destroys it and clears the field. So each new view gets a freshly configured
 * WebView, while a WebView still held in the field is left as it is.
 */
package app.ui.main;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import java.util.Objects;

import app.config.RemoteHosts;

import app.web.ProgressChromeClient;

import top.ralravex.script.MainActivity;
import top.ralravex.script.R;

/**
 * Views come from requireActivity().findViewById, not from the view passed to onViewCreated, so
 * the ids must exist in the activity's layout.
 */
public class WebViewFragment extends Fragment {
    public WebView webView;
    public ProgressBar progressBar;

    private int getWebViewBackgroundColor() {
        // Masking uiMode leaves only the night bits, so only an explicit dark mode picks the night
        // color; undefined or light mode gets white.
        int nightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (nightMode == Configuration.UI_MODE_NIGHT_YES) {
            return getResources().getColor(R.color.webview_night_bg, requireActivity().getTheme());
        } else {
            return getResources().getColor(R.color.white, requireActivity().getTheme());
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requireNonNull throws if the activity has no action bar. onDestroyView shows the same
        // bar again.
        Objects.requireNonNull(((MainActivity) requireActivity()).getSupportActionBar()).hide();
        return inflater.inflate(R.layout.fragment_webview, container, false);
    }

    @Override
    public final void onDestroyView() {
        // 清理WebView资源
        if (webView != null) {
            // Destroying the WebView and clearing the field lets the next onViewCreated look it up
            // and configure it again.
            webView.destroy();
            webView = null;
        }
        Objects.requireNonNull(((MainActivity) requireActivity()).getSupportActionBar()).show();
        super.onDestroyView();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {

        if (webView == null) {
            progressBar = requireActivity().findViewById(R.id.progressBar);
            webView = requireActivity().findViewById(R.id.webView);

            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            // The background follows the night mode at setup time and is not updated if the mode
            // changes while the WebView lives.
            int backgroundColor = getWebViewBackgroundColor();
            webView.setBackgroundColor(backgroundColor);

            WebSettings webSettings = webView.getSettings();
            // JavaScript, DOM storage and database storage are on and file and content URLs are
            // blocked. LOAD_CACHE_ELSE_NETWORK serves a cached copy even when expired, going to
            // the network only on a cache miss.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setAllowFileAccess(false);
            webSettings.setAllowContentAccess(false);
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webSettings.setDomStorageEnabled(true);
            webSettings.setDatabaseEnabled(true);

            webView.setWebChromeClient(new ProgressChromeClient(WebViewFragment.this, 1));
            webView.loadUrl(RemoteHosts.resolve("https://doc.scripthub.example"));

            BackPressCallback callback = new BackPressCallback(WebViewFragment.this);
            // Registered with the view lifecycle owner, so the callback is removed when this view
            // is destroyed and a new one is added with the next view.
            requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), callback);

        }
    }

}
