package bf.orange.orangeresto.services;

import bf.orange.orangeresto.App;
import bf.orange.orangeresto.entities.History;
import bf.orange.orangeresto.network.ApiService;

import java.util.List;

import retrofit2.Call;

/**
 * Fetches the employee's payment history into Room, replacing the rows with the same id.
 */
public class RefreshHistoryService extends RefreshService<List<History>> {

    public RefreshHistoryService() {
        super("RefreshHistoryService");
    }

    @Override
    Call<List<History>> call(ApiService service) {
        return service.getHistory();
    }

    @Override
    void store(List<History> histories) {
        App.db.historyDao().insertAll(histories.toArray(new History[0]));
    }
}
