/*
 * Shared base for the notification actions. It holds the context and message. It forwards a
 * category name to MainActivity as a package-scoped broadcast, launching the activity first when
 * no task has it as its base activity.
 */
package pl.bellenex.moja.action;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import pl.bellenex.moja.MainActivity;
import pl.bellenex.moja.dto.MessageDTO;

public class FCMActionAbstract {

    protected MessageDTO message;
    protected Context context;

    public FCMActionAbstract(Context context, MessageDTO message) {
        this.message = message;
        this.context = context;
    }

    /**
     * A null context makes this a no-op. Starting an activity from a receiver context needs
     * FLAG_ACTIVITY_NEW_TASK. The broadcast is sent from a new thread, so the optional five-second
     * wait never blocks the caller.
     */
    protected void sendMessageToMainActivity(final String msgType) {
        if (context != null) {
            final boolean isMainActivityRunning = isMainActivityRunning();
            if (!isMainActivityRunning) {
                Intent mainActivity = new Intent(context, MainActivity.class);
                mainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(mainActivity);
            }

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // give a freshly started MainActivity time to register its receiver
                    if (!isMainActivityRunning) {
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                        }
                    }
                    Intent intent = new Intent();
                    intent.setAction(FCMActionFactory.INTENT_FILTER_MSG);
                    // Limiting the broadcast to this app's package is what lets MainActivity's
                    // non-exported receiver accept it.
                    intent.setPackage(context.getPackageName());
                    intent.putExtra("message", msgType);
                    context.sendBroadcast(intent);
                }
            };

            new Thread(runnable).start();
        }
    }

    /**
     * The check compares MainActivity's name, ignoring case, with the base activity of each
     * running task, not just the top activity.
     */
    protected boolean isMainActivityRunning() {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningTaskInfo task : activityManager.getRunningTasks(Integer.MAX_VALUE)) {
            if (MainActivity.class.getCanonicalName().equalsIgnoreCase(task.baseActivity.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
