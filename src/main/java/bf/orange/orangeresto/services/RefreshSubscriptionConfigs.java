package bf.orange.orangeresto.services;

import bf.orange.orangeresto.entities.SubscriptionConfigs;
import bf.orange.orangeresto.network.ApiService;
import bf.orange.orangeresto.utils.SubscriptionConfigManager;

import retrofit2.Call;

/**
 * Fetches the subscription config into SubscriptionConfigManager.
 */
public class RefreshSubscriptionConfigs extends RefreshService<SubscriptionConfigs> {

    public RefreshSubscriptionConfigs() {
        super("RefreshSubscriptionConfigs");
    }

    @Override
    Call<SubscriptionConfigs> call(ApiService service) {
        return service.getSubscriptionConfigs();
    }

    @Override
    void store(SubscriptionConfigs subscriptionConfigs) {
        SubscriptionConfigManager subscriptionConfigManager = SubscriptionConfigManager.getInstance(getSharedPreferences("prefs", MODE_PRIVATE));
        subscriptionConfigManager.deleteSubscriptionConfigs();
        subscriptionConfigManager.saveSubscriptionConfigs(subscriptionConfigs);
    }
}
