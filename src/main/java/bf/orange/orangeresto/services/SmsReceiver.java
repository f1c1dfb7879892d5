package bf.orange.orangeresto.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import bf.orange.orangeresto.events.ConfirmationCodeReceivedEvent;
import bf.orange.orangeresto.events.OTPCodeEvent;
import bf.orange.orangeresto.utils.Constants;

import org.greenrobot.eventbus.EventBus;

/**
 * Reads incoming SMS: the login code sent by O'resto and the OTP sent by mobile money are posted
 * as events for the screen that waits for them.
 */
public class SmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            String origin = message.getOriginatingAddress();
            String body = message.getMessageBody();
            if (Constants.SMS_ORIGIN.equals(origin) && body.contains(Constants.VERIFICATION_DELIMITER)) {
                EventBus.getDefault().post(new ConfirmationCodeReceivedEvent(codeAfter(body, Constants.VERIFICATION_DELIMITER)));
            } else if (Constants.OM_ORIGIN.equals(origin) && body.contains(Constants.OTP_DELIMITER)) {
                EventBus.getDefault().post(new OTPCodeEvent(codeAfter(body, Constants.OTP_DELIMITER)));
            }
        }
    }

    /**
     * The code is the word that directly follows the delimiter.
     */
    private static String codeAfter(String body, String delimiter) {
        return body.substring(body.indexOf(delimiter) + delimiter.length()).split("\\s")[0];
    }
}
