/*
 * Launches MainActivity under Robolectric before each test and closes it after each, then calls
 * the WebViewClient it installed on its web view directly for URL overrides, request interception
 * and SSL errors. Results are read back through Robolectric shadows: the last URL passed to the
 * view, the next activity started, or the intercepted response.
 */
package com.evtelor.bt.az.qipa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ren.yale.android.cachewebviewlib.CacheWebView;

/** The launch, and the game view's client. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Taken from the shadow once after setup, so the tests call the client's methods themselves
     * rather than relying on the WebView to navigate.
     */
    private WebViewClient client;

    @Before
    public void launch() {
        // setup runs create, start, resume and visible, so onCreate has built the web view and
        // asked it to load the start URL before any test runs.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        client = shadowOf(activity.webview).getWebViewClient();
    }

    @After
    public void close() {
        // Pausing, stopping and destroying inside GamePage.exits means an exit asked for during
        // teardown ends this step, not the test JVM.
        GamePage.close(controller);
    }

    @Test
    public void launchLoadsTheGameInTheCacheWebView() {
        assertTrue(activity.webview instanceof CacheWebView);
        assertTrue(activity.webview.getSettings().getJavaScriptEnabled());
        // getLastLoadedUrl records loadUrl calls, so this checks the URL the activity chose at
        // launch.
        assertEquals("https://gm.game.example/login/game.php", GamePage.lastUrl(activity));
    }

    @Test
    public void payAppUrlsStartAViewIntentAndOthersLoad() {
        // The pay-app URL is handed to another app as an ACTION_VIEW intent whose data is the URL
        // unchanged.
        client.shouldOverrideUrlLoading(activity.webview, "alipays://platformapi/startapp?appId=1");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("alipays://platformapi/startapp?appId=1", intent.getDataString());

        // An http URL is loaded into the same view, and getNextStartedActivity returning null
        // shows that no second intent was started.
        client.shouldOverrideUrlLoading(activity.webview, "http://gm.game.example/next.php");
        assertEquals("http://gm.game.example/next.php", GamePage.lastUrl(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With checkActivities on, startActivity throws when nothing resolves the intent, so this
        // asserts the client survives that failure and still returns true.
        shadowOf(activity.getApplication()).checkActivities(true); // no pay app on the device
        assertTrue(client.shouldOverrideUrlLoading(activity.webview, "ggggg://wap/pay?order=1"));
    }

    @Test
    public void verPathsAreAnsweredFromTheAssets() throws Exception {
        // Only a path under /ver/ naming a file in the assets gets a response: the body is that
        // file's bytes and the MIME type follows the .js extension.
        WebResourceResponse response = client.shouldInterceptRequest(activity.webview, request("http://cdn.game.example/res/ver/game.js"));
        assertEquals("var ver = 1;\n", new String(response.getData().readAllBytes(), StandardCharsets.UTF_8));
        assertEquals("text/javascript", response.getMimeType());
        // A missing asset, or a path outside ver, gives null, which leaves the request to the
        // WebView's normal loading.
        assertNull(client.shouldInterceptRequest(activity.webview, request("http://cdn.game.example/res/ver/none.js")));
        assertNull(client.shouldInterceptRequest(activity.webview, request("http://cdn.game.example/res/game.js")));
    }

    @Test
    public void anSslErrorCancelsTheLoad() {
        boolean[] cancelled = {false};
        // The SslError argument is null, so the client has to cancel without reading the error.
        client.onReceivedSslError(activity.webview, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);
    }

    /**
     * Builds a main-frame GET with no headers; only getUrl differs between calls, so the three
     * results above depend on the URL alone.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }
}
