/*
 * Checks that a freshly set up MainActivity shows the web app at its start URL and starts
 * FCMService.
 */
package pl.bellenex.moja;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.getcapacitor.CapacitorWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsTheWebAppAndStartsTheService() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        CapacitorWebView webView = activity.findViewById(com.getcapacitor.android.R.id.webview);
        assertEquals("http://localhost/", shadowOf(webView).getLastLoadedUrl());
        // The shadow records service starts made during setupActivity, so this returns the start
        // issued while the activity was created.
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(FCMService.class.getName(), service.getComponent().getClassName());
    }
}
