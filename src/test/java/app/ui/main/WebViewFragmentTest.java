package app.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.net.ServerSocket;

import app.config.RemoteHosts;
import top.ralravex.script.AppTestRunner;
import top.ralravex.script.MainActivity;
import top.ralravex.script.R;
import top.ralravex.script.TestApp;
import top.ralravex.script.project.Project;
import top.ralravex.script.service.FloatService;
import top.ralravex.script.service.SocketServerService;

/** The home's docs tab: the docs site in a WebView, reached through the hosts setting. */
@RunWith(AppTestRunner.class)
public class WebViewFragmentTest {

    @After
    public void tearDown() {
        System.clearProperty(RemoteHosts.PROPERTY);
        Project.clear();
    }

    @Test
    public void docsTabLoadsTheDocsAndBackWalksItsHistory() throws Exception {
        String docs;
        try (ServerSocket free = new ServerSocket(0)) {
            docs = "http://127.0.0.1:" + free.getLocalPort();
        }
        System.setProperty(RemoteHosts.PROPERTY, docs);
        TestApp.bindServicesForReal(SocketServerService.class, FloatService.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, TestApp.launch(null)).setup().get();
        main.findViewById(R.id.home_bottom_navigation_item_3).performClick();
        ShadowLooper.idleMainLooper();

        WebView web = main.findViewById(R.id.webView);
        assertEquals(docs, shadowOf(web).getLastLoadedUrl());
        assertFalse(main.getSupportActionBar().isShowing());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, main.findViewById(R.id.progressBar).getVisibility());

        // The user follows a link: the page history holds two pages.
        shadowOf(web).pushEntryToHistory(docs);
        shadowOf(web).pushEntryToHistory(docs + "/guide");
        main.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(main.isFinishing());

        main.findViewById(R.id.home_bottom_navigation_item_4).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.getSupportActionBar().isShowing());
    }
}
