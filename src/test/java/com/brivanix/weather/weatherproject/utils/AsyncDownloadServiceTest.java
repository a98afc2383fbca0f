/*
 * Robolectric test of AsyncDownloadService's ACTION_DISPLAY path: display() starts the service,
 * waits for it to launch RecommendActivity, and returns the file behind the URL that activity's
 * WebView loaded. With the server out of reach the seed page stays in cache/recommend/index.html.
 * Once the server is back, a later download replaces that file.
 */
package com.brivanix.weather.weatherproject.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.brivanix.weather.weatherproject.R;
import com.brivanix.weather.weatherproject.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AsyncDownloadServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestEnv.resetStatics();
        TestEnv.server();
    }

    /** Starts the service with ACTION_DISPLAY, as the main screen does, and opens the page it launches. */
    private String display() throws IOException {
        app.startService(new Intent(app, AsyncDownloadService.class).setAction("ACTION_DISPLAY"));
        TestEnv.runStartedServices();
        Intent started = null;
        // Up to 500 rounds of settle(20), stopping at the first started activity. That is 500 × 20
        // = 10000 settle units before the assertion below fails.
        for (int i = 0; i < 500 && started == null; i++) {
            TestEnv.settle(20);
            started = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("RecommendActivity was not started", started);
        assertEquals(RecommendActivity.class.getName(), started.getComponent().getClassName());
        RecommendActivity activity = Robolectric.buildActivity(RecommendActivity.class, started).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        String url = shadowOf(webView).getLastLoadedUrl();
        assertEquals(started.getStringExtra("URL"), url);
        assertTrue(url, url.endsWith("/recommend/index.html?id=" + app.getPackageName()));
        // getPath drops the id query, leaving the local file the page was loaded from.
        return read(new File(Uri.parse(url).getPath()));
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void thePageShowsTheSeedThenTheDownloadedPage() throws IOException {
        // Server out of reach: the seed is shown and the failed download leaves it in place.
        try (ServerSocket closed = new ServerSocket(0)) {
            // Port 0 gets a free port, and the try closes it, so https.proxyPort names a port with
            // nothing listening.
            System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        assertTrue(display().contains("has not been downloaded yet"));
        // Time for the failed download to finish; the file must still hold the seed afterwards.
        TestEnv.settle(500);
        File html = new File(app.getCacheDir(), "recommend/index.html");
        assertTrue(read(html).contains("has not been downloaded yet"));

        // Server back: the cached page is shown at once and refreshed for the next time.
        TestEnv.server();
        // This call's page is not checked; it starts the refresh that the loop below waits for.
        display();
        // Polls up to 750 rounds of settle(20) until the downloaded text appears in the cached
        // file.
        for (int i = 0; i < 750 && !read(html).contains("This page was downloaded for"); i++) {
            TestEnv.settle(20);
        }
        String downloaded = display();
        assertTrue(downloaded, downloaded.contains("This page was downloaded for " + app.getPackageName()));
    }
}
