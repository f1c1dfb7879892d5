/*
 * Keeps the subscription amount and ticket count in SharedPreferences, using the same
 * single-instance pattern as the employee store. The first getInstance call fixes the preferences,
 * save and delete commit each key separately, and the getter rebuilds a SubscriptionConfigs.
 */
package bf.orange.orangeresto.utils;

import android.content.SharedPreferences;

import bf.orange.orangeresto.entities.SubscriptionConfigs;

public class SubscriptionConfigManager {

    private static SubscriptionConfigManager INSTANCE=null;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private SubscriptionConfigManager(final SharedPreferences prefs) {
        this.prefs = prefs;
        editor=prefs.edit();
    }

    public static synchronized SubscriptionConfigManager getInstance(final SharedPreferences preferences) {
        if(INSTANCE==null){
            INSTANCE=new SubscriptionConfigManager(preferences);
        }
        return INSTANCE;
    }

    public void saveSubscriptionConfigs(SubscriptionConfigs subscriptionConfigs){
        editor.putInt("SUBSCRIPTION_AMOUNT",subscriptionConfigs.getAmount()).commit();
        editor.putInt("SUBSCRIPTION_TICKETS",subscriptionConfigs.getTickets()).commit();
    }

    public void deleteSubscriptionConfigs(){
        editor.remove("SUBSCRIPTION_AMOUNT").commit();
        editor.remove("SUBSCRIPTION_TICKETS").commit();
    }

    public SubscriptionConfigs getSubscriptionConfigs(){
        SubscriptionConfigs subscriptionConfigs = new SubscriptionConfigs();
        // Missing keys read as 0, so a config that was cleared or never saved gives amount 0 and
        // tickets 0.
        subscriptionConfigs.setAmount(prefs.getInt("SUBSCRIPTION_AMOUNT", 0));
        subscriptionConfigs.setTickets(prefs.getInt("SUBSCRIPTION_TICKETS", 0));
        return subscriptionConfigs;
    }
}
