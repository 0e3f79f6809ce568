/*
 * Routes broadcasts for push messages. Boot-completed and Firebase messaging events start
 * FCMService. A notification tap, sent by FCMService with the DETAIL_ACTION_PERFORMED action, is
 * turned back into a MessageDTO. FCMActionFactory picks an action for it, which is run, and then
 * the tapped notification is removed by its id.
 */
package pl.bellenex.moja;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import pl.bellenex.moja.action.FCMAction;
import pl.bellenex.moja.action.FCMActionFactory;
import pl.bellenex.moja.dto.MessageDTO;

public class FCMReceiver extends BroadcastReceiver {

    private Intent fcmServiceIntent = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null action would throw NullPointerException in the string switch, so such broadcasts
        // are ignored here.
        if (intent.getAction() == null) {
            return;
        }
        switch (intent.getAction()) {
            case "android.intent.action.BOOT_COMPLETED":
            case "com.google.firebase.MESSAGING_EVENT": {
                startFCMService(context);
                break;
            }
            case FCMActionFactory.DETAIL_ACTION_PERFORMED: {
                fcmActionPerformed(context, intent);
                break;
            }

        }

    }

    /**
     * The intent is cached in the field, so a second call on the same receiver instance returns it
     * without starting the service again.
     */
    private Intent startFCMService(Context context) {
        if (fcmServiceIntent == null) {
            fcmServiceIntent = new Intent(context, FCMService.class);
            context.startService(fcmServiceIntent);
        }
        return fcmServiceIntent;
    }

    private void fcmActionPerformed(Context context, Intent intent) {
        // The "message" and "notificationid" extras are the ones FCMService puts on the tap
        // intent.
        MessageDTO messageDTO = (MessageDTO) intent.getSerializableExtra("message");
        FCMAction fcmAction = FCMActionFactory.getAction(context, messageDTO);
        if (fcmAction != null) {
            fcmAction.actionPerformed();
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // If the id extra is missing, notification 0 is cancelled.
        notificationManager.cancel(intent.getIntExtra("notificationid", 0));
    }


}
