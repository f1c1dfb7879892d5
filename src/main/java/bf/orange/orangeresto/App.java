package bf.orange.orangeresto;

import android.app.Application;
import android.arch.persistence.room.Room;

public class App extends Application {

    /**
     * Built once the application starts; read from background threads by the fragments and
     * services.
     */
    public static AppDatabase db;

    @Override
    public void onCreate() {
        super.onCreate();
        db = Room.databaseBuilder(getApplicationContext(), AppDatabase.class, "oresto").build();
    }
}
