/*
 * Shows the restaurants of the customer's saved city in a list. onCreateView inflates the layout
 * and starts getAllRestaurants. That method reads the city and queries the database on a
 * background thread, then switches to the UI thread to build a RestaurantAdapter over the result
 * and attach it to the list view. The restaurants field is replaced on the background thread and
 * read on the UI thread.
 */
package bf.orange.orangeresto.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import bf.orange.orangeresto.App;
import bf.orange.orangeresto.R;
import bf.orange.orangeresto.adapters.RestaurantAdapter;
import bf.orange.orangeresto.entities.Restaurant;

import java.util.ArrayList;
import java.util.List;

public class RestaurantFragment extends Fragment {

    private static final String TAG = "RestaurantFragment";
    private RestaurantAdapter mListadapter;
    ListView mListView;
    ArrayList<Restaurant> restaurants;
    View fragmentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Starts empty so the field is non-null until the background query replaces it.
        restaurants = new ArrayList<Restaurant>();
        fragmentView = inflater.inflate(R.layout.fragment_restaurant, container, false);
        // Returns at once, so the view shows no rows until the query finishes and the UI-thread
        // step sets the adapter.
        getAllRestaurants();
        return fragmentView;
    }
    public void getAllRestaurants(){
        // Taken while attached: the task may end after the fragment is detached, when
        // getContext and getActivity give null.
        final FragmentActivity activity = getActivity();
        //Getting all restaurants
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // With no saved city, "Ouagadougou" is used.
                String city = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("CITY", "Ouagadougou");//Getting the customer city
                // The database query runs here on the background thread, which is why it sits
                // inside AsyncTask.execute and not directly in onCreateView.
                List<Restaurant> cityRestaurants = App.db.restaurantDao().loadAllByCity(city);//Getting all restaurants
                // Copied into a fresh ArrayList, so the adapter holds this list and not the one
                // the DAO returned.
                restaurants = new ArrayList<>(cityRestaurants);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //display restaurant on the interface
                        mListView = fragmentView.findViewById(R.id.restaurant_list);
                        // The host activity is cast to LandingActivity, so any other host throws
                        // ClassCastException here.
                        mListadapter = new RestaurantAdapter(restaurants, activity.getApplicationContext(), (LandingActivity)activity);
                        mListView.setAdapter(mListadapter);
                        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Restaurant restaurant = restaurants.get(position);
                            }
                        });
                    }
                });
            }
        });
    }
}
