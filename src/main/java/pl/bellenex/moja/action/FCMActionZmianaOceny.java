/*
 * Tells MainActivity to open the grades tab for the "ZMIANA OCENY" category.
 */
package pl.bellenex.moja.action;

import android.content.Context;

import pl.bellenex.moja.dto.MessageDTO;

public class FCMActionZmianaOceny extends FCMActionAbstract implements FCMAction {

    public FCMActionZmianaOceny(Context context, MessageDTO message) {
        super(context, message);
    }

    @Override
    public void actionPerformed() {
        sendMessageToMainActivity(FCMActionFactory.CATEGORY_ZMIANA_OCENY);
    }
}
