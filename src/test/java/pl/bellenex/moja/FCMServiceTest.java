/*
 * Robolectric tests that feed FCMService data messages and check the notifications it posts: title
 * and text stripped of HTML, icon, color and channel, plus a tap PendingIntent that broadcasts the
 * message to FCMReceiver with the notification's own id. receive wraps a one-entry Bundle in a
 * RemoteMessage and calls onMessageReceived directly, and tapOf pulls the broadcast intent saved
 * inside a notification's content intent.
 */
package pl.bellenex.moja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPendingIntent;

import pl.bellenex.moja.dto.MessageDTO;

@RunWith(RobolectricTestRunner.class)
public class FCMServiceTest {
    /**
     * JSON sent under the "msg" key; subject and content carry HTML tags the posted title and text
     * are expected to lose, and the category list holds a null before "ZMIANA PLANU" so the test
     * can check that the tap's message drops it.
     */
    private static final String PLAN_CHANGE = "{\"id\":\"7\",\"subject\":\"<b>Zmiana planu</b>\","
            + "\"content\":\"Zajęcia <i>przeniesione</i> do sali 12\",\"category\":[null,\"ZMIANA PLANU\"]}";

    private final FCMService service = Robolectric.setupService(FCMService.class);
    private final NotificationManager notificationManager = service.getSystemService(NotificationManager.class);

    /**
     * A null key leaves the Bundle empty, modelling a message that carries no data at all.
     */
    private void receive(String key, String value) {
        Bundle data = new Bundle();
        if (key != null) {
            data.putString(key, value);
        }
        service.onMessageReceived(new RemoteMessage(data));
    }

    /**
     * Fails unless the content intent is a broadcast PendingIntent, then returns the Intent it
     * would send.
     */
    private static Intent tapOf(Notification notification) {
        ShadowPendingIntent tap = shadowOf(notification.contentIntent);
        assertTrue(tap.isBroadcastIntent());
        return tap.getSavedIntent();
    }

    @Test
    public void dataMessageBecomesNotificationWhoseTapBroadcastsTheMessage() {
        receive("msg", PLAN_CHANGE);

        StatusBarNotification[] posted = notificationManager.getActiveNotifications();
        assertEquals(1, posted.length);
        Notification notification = posted[0].getNotification();
        assertEquals("Zmiana planu", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Zajęcia przeniesione do sali 12",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.ic_icon, notification.getSmallIcon().getResId());
        assertEquals(service.getColor(com.getcapacitor.android.R.color.colorPrimary), notification.color);
        assertEquals("pl.bellenex.moja.mainchannel", notification.getChannelId());

        Intent tap = tapOf(notification);
        assertEquals(FCMReceiver.class.getName(), tap.getComponent().getClassName());
        assertEquals("pl.bellenex.moja.fcmActionPerformed", tap.getAction());
        // The category list [null, "ZMIANA PLANU"] is expected to arrive as just ["ZMIANA PLANU"].
        assertEquals(List.of("ZMIANA PLANU"), ((MessageDTO) tap.getSerializableExtra("message")).getCategory());
        assertEquals(posted[0].getId(), tap.getIntExtra("notificationid", 0));
    }

    @Test
    public void eachMessageGetsItsOwnNotificationAndExtras() {
        receive("msg", PLAN_CHANGE);
        // Same payload with a different category; if the two tap PendingIntents matched, Android
        // could hand both notifications one set of extras, so the test checks that the ids and the
        // carried categories differ.
        receive("msg", PLAN_CHANGE.replace("ZMIANA PLANU", "ZMIANA OCENY"));

        StatusBarNotification[] posted = notificationManager.getActiveNotifications();
        assertEquals(2, posted.length);
        assertNotEquals(posted[0].getId(), posted[1].getId());
        for (StatusBarNotification each : posted) {
            assertEquals(each.getId(), tapOf(each.getNotification()).getIntExtra("notificationid", 0));
        }
        List<String> first = ((MessageDTO) tapOf(posted[0].getNotification()).getSerializableExtra("message")).getCategory();
        List<String> second = ((MessageDTO) tapOf(posted[1].getNotification()).getSerializableExtra("message")).getCategory();
        assertNotEquals(first, second);
    }

    @Test
    public void messagesWithoutUsableDataPostNothing() {
        // Each of the four inputs is expected to post nothing: no data, a wrong key, an empty
        // "msg" value, and a payload with no category field.
        receive(null, null);
        receive("other", PLAN_CHANGE);
        receive("msg", "");
        receive("msg", PLAN_CHANGE.replace(",\"category\":[null,\"ZMIANA PLANU\"]", ""));

        assertEquals(0, notificationManager.getActiveNotifications().length);
    }
}
