/*
 * Feeds a list of History records to a RecyclerView, one row per record. A row is inflated from
 * item_history and its view holder looks up the row's four text views. onBindViewHolder then
 * copies the name, ticket count, date and time of the record at that position into them. The
 * adapter keeps a reference to the caller's list, so the row count follows that list's current
 * size.
 */
package bf.orange.orangeresto.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bf.orange.orangeresto.R;
import bf.orange.orangeresto.entities.History;

import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.MyViewHolder> {

    private List<History> historyList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per inflated row, so rebinding a recycled row does not repeat
         * findViewById.
         */
        public TextView restoName, paymentTickets,paymentDate, paymentTime;

        public MyViewHolder(View view) {
            super(view);

            restoName = view.findViewById(R.id.history_resto_name);
            paymentTickets = view.findViewById(R.id.history_tickets);
            paymentDate = view.findViewById(R.id.history_date);
            paymentTime = view.findViewById(R.id.history_time);
        }
    }


    public HistoryAdapter(List<History> historyList) {
        this.historyList = historyList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_history, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        History history = historyList.get(position);
        holder.restoName.setText(history.getRestaurant_name());
        // The ticket count is an int, so it is joined to a label; for example 3 shows as "3 repas
        // acheté(s)".
        holder.paymentTickets.setText(history.getTickets()+" repas acheté(s)");
        holder.paymentDate.setText(history.getPayment_date());
        holder.paymentTime.setText(history.getPayment_time());
    }

    @Override
    public int getItemCount() {
        return historyList.size();
    }
}
