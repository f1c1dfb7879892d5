package bf.orange.orangeresto.services;

import android.content.Intent;

import bf.orange.orangeresto.entities.Employee;
import bf.orange.orangeresto.network.ApiService;
import bf.orange.orangeresto.utils.EmployeeManager;

import retrofit2.Call;

/**
 * Fetches the employee and its tickets, stores it, then tells the open screens with a broadcast
 * of action "bf.orange.orangeresto" and result 1.
 */
public class RefreshTicketsService extends RefreshService<Employee> {

    public RefreshTicketsService() {
        super("RefreshTicketsService");
    }

    @Override
    Call<Employee> call(ApiService service) {
        return service.getEmployee();
    }

    @Override
    void store(Employee employee) {
        EmployeeManager.getInstance(getSharedPreferences("prefs", MODE_PRIVATE)).saveEmployee(employee);
        Intent result = new Intent("bf.orange.orangeresto");
        result.putExtra("result", 1);
        sendBroadcast(result);
    }
}
