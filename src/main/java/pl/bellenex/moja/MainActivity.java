/*
 * Capacitor host activity. On creation it makes sure FCMService is running. While it is alive, it
 * listens for in-app "MessageDTO" broadcasts that carry a category name. Each one brings the
 * activity forward and points the web view at the matching tab route. The receiver is registered
 * in onCreate and unregistered in onDestroy, and it pairs with FCMActionAbstract, which sends
 * these broadcasts.
 */
package pl.bellenex.moja;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.getcapacitor.BridgeActivity;
import com.getcapacitor.CapacitorWebView;

import pl.bellenex.moja.action.FCMActionFactory;

public class MainActivity extends BridgeActivity {
    private BroadcastReceiver messageBroadcastReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check compares the FCMService class name against each running service, so the
        // service is not started twice from here.
        if (!isFCMServiceRunning()) {
            startService(new Intent(this, FCMService.class));
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(FCMActionFactory.INTENT_FILTER_MSG);
        messageBroadcastReceiver = getMessageBroadcastReceiver(this);
        // The flags overload is used from API 26 on. NOT_EXPORTED keeps other apps from reaching
        // the receiver, and the sender still gets through because it sets this app's package on
        // its intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(messageBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(messageBroadcastReceiver, intentFilter);
        }
    }

    @Override
    public void onDestroy() {
        // This must mirror the registration in onCreate, since unregistering a receiver that is
        // not registered throws IllegalArgumentException.
        unregisterReceiver(messageBroadcastReceiver);
        super.onDestroy();
    }

    private boolean isFCMServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (FCMService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private BroadcastReceiver getMessageBroadcastReceiver(MainActivity mainActivity) {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The extra holds one of the FCMActionFactory category constants, not serialized
                // message data.
                String msg = intent.getStringExtra("message");
                if (msg != null) {
                    // Re-launching with the activity's own original intent brings the existing app
                    // screen to the front before the web view is navigated.
                    mainActivity.startActivity(mainActivity.getIntent());
                    View view = getDelegate().findViewById(com.getcapacitor.android.R.id.webview);
                    if (view instanceof CapacitorWebView) {
                        String url = null;
                        CapacitorWebView webView = (CapacitorWebView) view;
                        // For example, "ZMIANA OCENY" opens the grades tab. Any other string
                        // leaves url null, and nothing is loaded.
                        switch (msg) {
                            case FCMActionFactory.CATEGORY_WAZNE_KOMUNIKATY:
                                url = "http://localhost/tabs/tabHome?showMessages=1";
                                break;
                            case FCMActionFactory.CATEGORY_ZMIANA_PLANU:
                                url = "http://localhost/tabs/tabCalendar";
                                break;
                            case FCMActionFactory.CATEGORY_ZMIANA_OCENY:
                                url = "http://localhost/tabs/tabGrade";
                                break;
                        }
                        if (url != null) {
                            webView.loadUrl(url);
                        }
                    }
                }
            }
        };
    }
}
