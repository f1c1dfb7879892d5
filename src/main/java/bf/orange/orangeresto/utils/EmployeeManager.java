/*
 * Stores one Employee's profile in SharedPreferences under fixed EMP_ keys and reads it back.
 * getInstance hands out one shared manager, built from the preferences passed on the first call,
 * and later arguments are ignored. saveEmployee writes each field, deleteEmployee removes them,
 * and getEmployee rebuilds an Employee from whatever is stored.
 */
package bf.orange.orangeresto.utils;

import android.content.SharedPreferences;

import bf.orange.orangeresto.entities.Employee;

public class EmployeeManager {

    /**
     * Created lazily inside the synchronized getInstance, so two threads calling at the same time
     * still get one object.
     */
    private static EmployeeManager INSTANCE=null;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private EmployeeManager(final SharedPreferences prefs) {
        this.prefs = prefs;
        // A single editor is reused for every write, and each put or remove is followed by its own
        // commit.
        editor=prefs.edit();
    }

    public static synchronized EmployeeManager getInstance(final SharedPreferences preferences) {
        if(INSTANCE==null){
            INSTANCE=new EmployeeManager(preferences);
        }
        return INSTANCE;
    }

    public void saveEmployee(Employee employee){
        // Each commit writes to storage synchronously, so a save makes seven separate writes, and
        // a failed one can leave some fields new and others old.
        editor.putString("EMP_FISTNAME",employee.getFirstname()).commit();
        editor.putString("EMP_LASTNAME",employee.getLastname()).commit();
        editor.putString("EMP_EMAIL",employee.getEmail()).commit();
        editor.putString("EMP_TELEPHONE",employee.getTelephone()).commit();
        editor.putInt("EMP_TICKETS",employee.getTickets()).commit();
        editor.putString("EMP_APIKEY",employee.getApikey()).commit();
        editor.putString("EMP_LASTUPDATE",employee.getLastupdate()).commit();
    }

    public void deleteEmployee(){
        editor.remove("EMP_FISTNAME").commit();
        editor.remove("EMP_LASTNAME").commit();
        editor.remove("EMP_EMAIL").commit();
        editor.remove("EMP_TELEPHONE").commit();
        editor.remove("EMP_APIKEY").commit();
        editor.remove("EMP_TICKETS").commit();
        editor.remove("EMP_LASTUPDATE").commit();
    }

    public Employee getEmployee(){
        Employee employee = new Employee();

        employee.setFirstname(prefs.getString("EMP_FISTNAME", null));
        employee.setLastname(prefs.getString("EMP_LASTNAME", null));
        employee.setEmail(prefs.getString("EMP_EMAIL", null));
        employee.setTelephone(prefs.getString("EMP_TELEPHONE", null));
        employee.setApikey(prefs.getString("EMP_APIKEY", null));
        // With nothing stored, the string fields come back null and tickets 0, so callers still
        // get an Employee object after deleteEmployee.
        employee.setTickets(prefs.getInt("EMP_TICKETS", 0));
        employee.setLastupdate(prefs.getString("EMP_LASTUPDATE", null));

        return employee;

    }
}
