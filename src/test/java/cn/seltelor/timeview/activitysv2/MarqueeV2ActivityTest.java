/*
 * Robolectric test for the web-page variant of the scrolling text. It checks that the activity
 * loads the page at marqueeUrl full screen with JavaScript on, then drives the WebViewClient and
 * WebChromeClient callbacks by hand to check how the progress dialog and progress bar follow a
 * load, including a second start before the first load ends.
 */
package cn.seltelor.timeview.activitysv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MarqueeV2ActivityTest {

    @Test
    public void loadsThePageFullScreenWithBarAndDialogFollowingTheLoad() {
        MarqueeV2Activity activity = Robolectric.buildActivity(MarqueeV2Activity.class).setup().get();
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(MarqueeV2Activity.marqueeUrl, shadowOf(activity.webView).getLastLoadedUrl());
        assertTrue(activity.webView.getSettings().getJavaScriptEnabled());

        // The registered clients are fetched so their callbacks can be invoked directly instead of
        // waiting for a real page load.
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();
        // Starting a load shows the dialog; progress below 100 shows the bar with that value, 100
        // hides it, and finishing dismisses the dialog and clears the field.
        client.onPageStarted(activity.webView, MarqueeV2Activity.marqueeUrl, null);
        assertTrue(activity.progressDialog.isShowing());
        chrome.onProgressChanged(activity.webView, 40);
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        assertEquals(40, activity.progressBar.getProgress());
        chrome.onProgressChanged(activity.webView, 100);
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        client.onPageFinished(activity.webView, MarqueeV2Activity.marqueeUrl);
        assertNull(activity.progressDialog);

        // A redirect starts a second load before the first one ends: no dialog stays behind.
        client.onPageStarted(activity.webView, MarqueeV2Activity.marqueeUrl, null);
        // The dialog from the first start is kept so the test can check that the second start plus
        // one finish leave it closed.
        Dialog first = activity.progressDialog;
        client.onPageStarted(activity.webView, MarqueeV2Activity.marqueeUrl, null);
        client.onPageFinished(activity.webView, MarqueeV2Activity.marqueeUrl);
        assertFalse(first.isShowing());

        // A later load shows the bar again.
        chrome.onProgressChanged(activity.webView, 10);
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        assertEquals(10, activity.progressBar.getProgress());
    }
}
