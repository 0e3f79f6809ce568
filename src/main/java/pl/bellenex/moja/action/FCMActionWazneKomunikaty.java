/*
 * Tells MainActivity to show the messages view for the "Ważne komunikaty" category.
 */
package pl.bellenex.moja.action;

import android.content.Context;

import pl.bellenex.moja.dto.MessageDTO;

public class FCMActionWazneKomunikaty extends FCMActionAbstract implements FCMAction {

    public FCMActionWazneKomunikaty(Context context, MessageDTO message) {
        super(context, message);
    }

    @Override
    public void actionPerformed() {
        sendMessageToMainActivity(FCMActionFactory.CATEGORY_WAZNE_KOMUNIKATY);
    }
}
