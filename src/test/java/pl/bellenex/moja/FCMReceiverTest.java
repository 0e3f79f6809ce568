/*
 * Robolectric tests that drive FCMReceiver with the broadcasts a tapped notification or a boot
 * event would send, then check the outcome: which URL MainActivity's web view loads, whether the
 * notification was cancelled, and which activity or service was started. tap posts a notification
 * under a fixed id, broadcasts the detail action carrying the message and that id, and idles the
 * main looper so the receiver runs before any assertion. Tests that expect the running activity to
 * handle the tap first mark MainActivity as a task's base activity. URL loads are awaited by
 * polling, since the category reaches the activity from the action's own thread.
 */
package pl.bellenex.moja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.getcapacitor.CapacitorWebView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import pl.bellenex.moja.action.FCMActionFactory;
import pl.bellenex.moja.action.FCMActionWazneKomunikaty;
import pl.bellenex.moja.action.FCMActionZmianaPlanu;
import pl.bellenex.moja.dto.MessageDTO;

@RunWith(RobolectricTestRunner.class)
public class FCMReceiverTest {
    /**
     * Used both to post the notification and as the tap's "notificationid" extra, so an empty
     * notification list afterwards shows the receiver cancelled the id it was handed.
     */
    private static final int NOTIFICATION_ID = 42;

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notificationManager = app.getSystemService(NotificationManager.class);

    /**
     * Only the category list is set; id, subject and content stay null. message() gives an empty
     * list, while message((String[]) null) gives a null list, so the factory test can cover both
     * cases.
     */
    private static MessageDTO message(String... categories) {
        MessageDTO message = new MessageDTO();
        message.setCategory(categories == null ? null : Arrays.asList(categories));
        return message;
    }

    /** Posts a notification and sends the broadcast that tapping it sends. */
    private void tap(MessageDTO message) {
        // Posted first so that a later count of zero active notifications proves a cancel
        // happened; only the id matters, not the content.
        notificationManager.notify(NOTIFICATION_ID, new Notification());
        Intent tap = new Intent(app, FCMReceiver.class).setAction(FCMActionFactory.DETAIL_ACTION_PERFORMED);
        tap.putExtra("message", message);
        tap.putExtra("notificationid", NOTIFICATION_ID);
        app.sendBroadcast(tap);
        // Robolectric delivers the broadcast on the main looper, so without idling here onReceive
        // would not yet have run when the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fills the shadow ActivityManager's task list with one task whose base activity is
     * MainActivity, so a running-task check finds it; the new-task test leaves this list empty to
     * take the other path.
     */
    private static void markMainActivityRunning(MainActivity activity) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(activity, MainActivity.class);
        shadowOf(activity.getSystemService(ActivityManager.class)).setTasks(List.of(task));
    }

    /** Waits for the action's own thread to broadcast the category and the activity to load it. */
    private static void assertLoadsSoon(String url, ShadowWebView webView) throws InterruptedException {
        // Polls for up to 10 seconds, idling the main looper each round so broadcasts posted from
        // the other thread get delivered; it stops as soon as the URL matches, and on timeout the
        // assert below reports the last URL seen.
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (url.equals(webView.getLastLoadedUrl())) {
                break;
            }
            Thread.sleep(50);
        }
        assertEquals(url, webView.getLastLoadedUrl());
    }

    private static ShadowWebView webViewOf(MainActivity activity) {
        // Looked up by Capacitor's webview id, the id under which the activity's web view is
        // created.
        CapacitorWebView webView = activity.findViewById(com.getcapacitor.android.R.id.webview);
        return shadowOf(webView);
    }

    @Test
    public void tapOpensTheCategoryTabAndCancelsTheNotification() throws InterruptedException {
        // setupActivity runs create, start and resume, so the web view exists and has already
        // loaded the start page before the tap.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        markMainActivityRunning(activity);

        tap(message("ZMIANA OCENY"));

        // The category "ZMIANA OCENY" is expected to load the tabGrade route.
        assertLoadsSoon("http://localhost/tabs/tabGrade", webViewOf(activity));
        assertEquals(0, notificationManager.getActiveNotifications().length);
    }

    @Test
    public void tapOpensTheCategoryTabBelowAndroid8() throws InterruptedException {
        int sdk = Build.VERSION.SDK_INT;
        // N_MR1 is API 25, one below Android 8 (API 26), so code that branches on the Android 8
        // version check takes its older path; the finally block restores the real value for the
        // tests that follow.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            MainActivity activity = Robolectric.setupActivity(MainActivity.class);
            markMainActivityRunning(activity);

            tap(message("Ważne komunikaty"));

            assertLoadsSoon("http://localhost/tabs/tabHome?showMessages=1", webViewOf(activity));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    /**
     * With all three categories the factory returns FCMActionWazneKomunikaty although it is listed
     * last, so the factory's own order decides, not the message's; without it, "ZMIANA PLANU" wins
     * over "ZMIANA OCENY". Matching is case-sensitive, and an empty or null list yields null.
     */
    @Test
    public void factoryPicksTheFirstKnownCategoryInItsOrder() {
        assertTrue(FCMActionFactory.getAction(app, message("ZMIANA OCENY", "ZMIANA PLANU", "Ważne komunikaty"))
                instanceof FCMActionWazneKomunikaty);
        assertTrue(FCMActionFactory.getAction(app, message("ZMIANA OCENY", "ZMIANA PLANU"))
                instanceof FCMActionZmianaPlanu);
        assertNull(FCMActionFactory.getAction(app, message("ważne komunikaty")));
        assertNull(FCMActionFactory.getAction(app, message()));
        assertNull(FCMActionFactory.getAction(app, message((String[]) null)));
    }

    @Test
    public void tapWithoutKnownCategoryOnlyCancelsTheNotification() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        markMainActivityRunning(activity);

        tap(message("Inne"));

        assertEquals(0, notificationManager.getActiveNotifications().length);
        // The page stays at the start URL and no activity is started, so an unknown category like
        // "Inne" only cancels the notification.
        assertEquals("http://localhost/", webViewOf(activity).getLastLoadedUrl());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void tapStartsMainActivityInANewTaskWhenItIsNotRunning() throws InterruptedException {
        // No running task is marked here, so the receiver is expected to start MainActivity
        // itself; Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
        // non-activity context such as a receiver.
        tap(message("ZMIANA PLANU"));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Built from the started intent, so the new activity sees the same extras it would get
        // from a real start.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        assertLoadsSoon("http://localhost/tabs/tabCalendar", webViewOf(activity));
    }

    @Test
    public void bootStartsTheService() {
        // Sent as an implicit broadcast without a component; the test expects it to reach a
        // receiver that starts FCMService.
        app.sendBroadcast(new Intent("android.intent.action.BOOT_COMPLETED"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(FCMService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void receiverStartsTheServiceOnceAndDropsBroadcastsWithoutAction() {
        // Calls onReceive directly, bypassing delivery; an intent without an action is expected to
        // start nothing.
        FCMReceiver receiver = new FCMReceiver();
        receiver.onReceive(app, new Intent());
        assertNull(shadowOf(app).getNextStartedService());

        receiver.onReceive(app, new Intent("com.google.firebase.MESSAGING_EVENT"));
        receiver.onReceive(app, new Intent("android.intent.action.BOOT_COMPLETED"));
        assertEquals(FCMService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // getNextStartedService consumes the record it returns, so this null shows that the two
        // broadcasts together started the service only once.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
