// Stand-in for Capacitor's BridgeActivity, the web app's host runtime, which is not rebuilt here:
// it only shows a CapacitorWebView with id "webview" that loads the web app.
package com.getcapacitor;

import android.app.Activity;
import android.os.Bundle;

public class BridgeActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CapacitorWebView webView = new CapacitorWebView(this);
        webView.setId(com.getcapacitor.android.R.id.webview);
        setContentView(webView);
        webView.loadUrl("http://localhost/");
    }

    /** Looks views up in this activity, as Capacitor's activity delegate does. */
    public Activity getDelegate() {
        return this;
    }
}
