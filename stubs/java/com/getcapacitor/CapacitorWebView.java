// Stand-in for Capacitor's CapacitorWebView: a plain WebView.
package com.getcapacitor;

import android.content.Context;
import android.webkit.WebView;

public class CapacitorWebView extends WebView {

    public CapacitorWebView(Context context) {
        super(context);
    }
}
