/*
 * Chooses the action for a tapped message from its categories. It also holds the broadcast action
 * strings and the category names shared by FCMService, FCMReceiver, the actions and MainActivity.
 */
package pl.bellenex.moja.action;

import android.content.Context;

import java.util.List;

import pl.bellenex.moja.dto.MessageDTO;

public class FCMActionFactory {
    /**
     * The action of a notification tap, which FCMReceiver switches on.
     */
    public static final String DETAIL_ACTION_PERFORMED = "pl.bellenex.moja.fcmActionPerformed";
    /**
     * Action of the in-app broadcast that carries a category name from FCMActionAbstract to
     * MainActivity.
     */
    public static final String INTENT_FILTER_MSG = "MessageDTO";
    public static final String CATEGORY_WAZNE_KOMUNIKATY = "Ważne komunikaty";
    public static final String CATEGORY_ZMIANA_PLANU = "ZMIANA PLANU";
    public static final String CATEGORY_ZMIANA_OCENY = "ZMIANA OCENY";

    /**
     * The checks run in a fixed order, so a message listing both "ZMIANA OCENY" and "Ważne
     * komunikaty" gets the latter's action. A null or empty list, or one with no known category,
     * returns null, and FCMReceiver skips it.
     */
    public static FCMAction getAction(Context context, MessageDTO message) {
        List<String> categoryList = message.getCategory();
        if (categoryList != null && !categoryList.isEmpty()) {
            if (categoryList.contains(CATEGORY_WAZNE_KOMUNIKATY)) {
                return new FCMActionWazneKomunikaty(context, message);
            } else if (categoryList.contains(CATEGORY_ZMIANA_PLANU)) {
                return new FCMActionZmianaPlanu(context, message);
            } else if (categoryList.contains(CATEGORY_ZMIANA_OCENY)) {
                return new FCMActionZmianaOceny(context, message);
            }
        }
        return null;
    }
}
