/*
 * Turns Firebase data messages into system notifications. The JSON string under the "msg" data key
 * is parsed into a MessageDTO, and its stripped subject and content become the notification text.
 * Tapping the notification sends a broadcast to FCMReceiver with the message and the notification
 * id, so the receiver can run the matching action and cancel the notification. Missing data and
 * parse or display failures are logged and the message is dropped.
 */
package pl.bellenex.moja;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.bellenex.moja.action.FCMActionFactory;
import pl.bellenex.moja.dto.MessageDTO;

public class FCMService extends FirebaseMessagingService {
    public static final String NOTIFICATION_CHANNEL_NAME = "MojaWSB";
    public static final String NOTIFICATION_CHANNEL_ID = "pl.bellenex.moja.mainchannel";
    /**
     * Data key whose value is the JSON message that getMessageFromJSON parses.
     */
    public static final String MESSAGE_KEY = "msg";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Map<String, String> data = remoteMessage.getData();
        // Messages that carry no data map (for example notification-only messages) end in the
        // final else branch and are only logged.
        if (data != null && !data.isEmpty()) {
            String jsonMessage = data.get(MESSAGE_KEY);
            if (jsonMessage != null && !jsonMessage.isEmpty()) {
                try {
                    MessageDTO message = getMessageFromJSON(jsonMessage);
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    NotificationCompat.Builder notificationBuilder;
                    // Channels exist only from API 26. Calling createNotificationChannel again
                    // with the same id does not add a second channel, so running it on every
                    // message is harmless.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannel notificationChannel =
                                new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME,
                                        NotificationManager.IMPORTANCE_DEFAULT);
                        notificationManager.createNotificationChannel(notificationChannel);
                        notificationBuilder = new NotificationCompat.Builder(this.getApplicationContext(), notificationChannel.getId());
                    } else {
                        notificationBuilder = new NotificationCompat.Builder(this.getApplicationContext());
                    }

                    // DEFAULT_ALL adds the default sound, vibration and lights, and auto-cancel
                    // removes the notification when it is tapped.
                    notificationBuilder.setSmallIcon(R.drawable.ic_icon).setColor(ContextCompat.getColor(this, com.getcapacitor.android.R.color.colorPrimary))
                            .setContentTitle(message.getSubjectStripped())
                            .setContentText(message.getContentStripped())
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setAutoCancel(true);

                    // One random int (it may be negative) serves three purposes: the notification
                    // id, the PendingIntent request code and the id FCMReceiver cancels. Two
                    // messages drawing the same value would share one notification slot.
                    int notificationId = new Random().nextInt();
                    Intent receiverIntent = new Intent(getApplicationContext(), FCMReceiver.class);
                    receiverIntent.putExtra("message", message);
                    receiverIntent.putExtra("notificationid", notificationId);
                    // The action FCMReceiver switches on.
                    receiverIntent.setAction(FCMActionFactory.DETAIL_ACTION_PERFORMED);
                    // a request code per notification keeps each notification's extras apart
                    PendingIntent broadcastIntent = PendingIntent.getBroadcast(getApplicationContext(), notificationId, receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    NotificationCompat.Action fcmAction = new NotificationCompat.Action(
                            0,
                            getBaseContext().getResources().getString(R.string.fcmActionPerformed),
                            broadcastIntent);
                    // The tap fires a broadcast rather than opening an activity, so FCMReceiver
                    // and the chosen action decide what to open.
                    notificationBuilder.setContentIntent(broadcastIntent);
                    notificationManager.notify(notificationId, notificationBuilder.build());
                } catch (Exception e) {
                    // This catches JSONException from missing keys as well as any failure while
                    // building or posting the notification.
                    Log.d("FCM_JSON_PARSE_ERROR", e.getMessage());
                    e.printStackTrace();
                }
            } else {
                Log.d("FCM_RECIVE_ERROR", "No data in expected msg field");
            }
        } else {
            Log.d("FCM_RECIVE_ERROR", "Message is not data message!");
        }
    }

    /**
     * "id", "content" and "subject" must be present and "category" must be an array, or a
     * JSONException is thrown. Null array entries are skipped, so ["ZMIANA PLANU", null] gives a
     * one-element list.
     */
    private MessageDTO getMessageFromJSON(String message) throws Exception {
        JSONObject jsonObject = new JSONObject(message);
        MessageDTO messageDTO = new MessageDTO();
        messageDTO.setId(jsonObject.getString("id"));
        messageDTO.setContent(jsonObject.getString("content"));
        messageDTO.setSubject(jsonObject.getString("subject"));
        JSONArray jsonArrayCategory = jsonObject.getJSONArray("category");
        List<String> category = new ArrayList<>();
        for (int i = 0; i < jsonArrayCategory.length(); i++) {
            if (!jsonArrayCategory.isNull(i)) {
                category.add(jsonArrayCategory.getString(i));
            }
        }
        messageDTO.setCategory(category);
        return messageDTO;
    }
}
