/*
 * Opens the home's third tab and checks several things. The WebView loads the docs server's root.
 * The action bar is hidden while the tab shows. The progress bar goes at 100 percent. The back key
 * walks the WebView's history instead of finishing the activity. A local server serves an
 * index.html from a temporary folder and is stopped in tearDown.
 */
package app.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import standin.DocsServer;
import top.ralravex.script.AppTestRunner;
import top.ralravex.script.MainActivity;
import top.ralravex.script.R;
import top.ralravex.script.Remote;
import top.ralravex.script.TestApp;
import top.ralravex.script.project.Project;
import top.ralravex.script.service.FloatService;
import top.ralravex.script.service.SocketServerService;

/** The home's docs tab: the docs site in a WebView, reached through the hosts setting. */
@RunWith(AppTestRunner.class)
public class WebViewFragmentTest {
    /**
     * A fresh folder for each test; it becomes the server's root.
     */
    @Rule
    public TemporaryFolder site = new TemporaryFolder();
    private DocsServer server;

    @After
    public void tearDown() {
        Remote.stop(server);
        Project.clear();
    }

    @Test
    public void docsTabLoadsTheDocsAndBackWalksItsHistory() throws Exception {
        Files.write(new File(site.getRoot(), "index.html").toPath(), "<h1>Docs</h1>".getBytes());
        // Started before the activity, so the hosts property already points at this server when
        // the tab loads its URL.
        server = Remote.start(new DocsServer(site.getRoot(), 0));
        // The expected URL is the bare root, with no path and no trailing slash.
        String docs = "http://127.0.0.1:" + server.getListeningPort();
        TestApp.bindServicesForReal(SocketServerService.class, FloatService.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, TestApp.launch(null)).setup().get();
        main.findViewById(R.id.home_bottom_navigation_item_3).performClick();
        ShadowLooper.idleMainLooper();

        WebView web = main.findViewById(R.id.webView);
        assertEquals(docs, shadowOf(web).getLastLoadedUrl());
        // The WebView shadow only records URLs, so a real HTTP request checks that the root serves
        // index.html as HTML.
        HttpURLConnection page = (HttpURLConnection) new URL(docs).openConnection();
        assertEquals(200, page.getResponseCode());
        assertEquals("text/html", page.getContentType());
        page.disconnect();
        assertFalse(main.getSupportActionBar().isShowing());
        // Robolectric does not report page progress, so the test calls the chrome client with 100
        // itself.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, main.findViewById(R.id.progressBar).getVisibility());

        // The user follows a link: the page history holds two pages.
        shadowOf(web).pushEntryToHistory(docs);
        // With two history entries the WebView can go back, so back must call goBack once and must
        // not finish the activity.
        shadowOf(web).pushEntryToHistory(docs + "/guide");
        main.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(main.isFinishing());

        // Leaving for the fourth tab brings the action bar back.
        main.findViewById(R.id.home_bottom_navigation_item_4).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.getSupportActionBar().isShowing());
    }
}
