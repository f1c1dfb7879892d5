package bf.orange.orangeresto.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import bf.orange.orangeresto.App;
import bf.orange.orangeresto.R;
import bf.orange.orangeresto.adapters.HistoryAdapter;
import bf.orange.orangeresto.entities.History;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the history entries stored in the local database.
 */
public class HistoryFragment extends Fragment {

    private RecyclerView recyclerView;
    private HistoryAdapter mAdapter;
    RecyclerView rvHistory;
    private static final String TAG = "HistoryFragment";
    ArrayList<History> dbHistory;
    View fragmentView;

    public HistoryFragment() {
        Log.w(TAG, " Constructor");
    }

    /**
     * Inflates the history layout and sets up its list.
     *
     * @param inflater           used to inflate the view.
     * @param container          used to inflate the view
     * @param savedInstanceState
     * @return fragmentView the inflated history layout
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Starts empty so the adapter created below has a list before the background load
        // completes.
        dbHistory = new ArrayList<>();
        fragmentView = inflater.inflate(R.layout.fragment_history, container, false);

        // The load runs asynchronously and later swaps in its own adapter, replacing the one set
        // at the end of this method.
        getAllHistory();

        recyclerView = fragmentView.findViewById(R.id.history_list);
        mAdapter = new HistoryAdapter(dbHistory);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(fragmentView.getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(fragmentView.getContext(), LinearLayoutManager.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        return fragmentView;
    }

    /**
     * get All history entities from local database
     */
    public void getAllHistory() {
        // Taken while attached: the task may end after the fragment is detached, when
        // getActivity gives null.
        final FragmentActivity activity = getActivity();

        // The database read runs off the main thread. Views are touched only inside runOnUiThread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                List<History> storedHistory = App.db.historyDao().getAll();
                dbHistory = new ArrayList<>(storedHistory);

                // Same history_list view as recyclerView in onCreateView.
                rvHistory = fragmentView.findViewById(R.id.history_list);

                // display history via adapter
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter is built from the freshly loaded list.
                        rvHistory.setAdapter(new HistoryAdapter(dbHistory));
                        rvHistory.setLayoutManager(new LinearLayoutManager(fragmentView.getContext()));
                    }
                });
            }
        });
    }

}
