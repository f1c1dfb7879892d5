/*
 * Shows restaurants in a list and lets the stored employee buy meal tickets from one of them.
 * getView fills each row and sets the row position as the tag on both the purchase button and the
 * row layout, which share this adapter's onClick. onClick reads that tag and opens a dialog where
 * 1 to 10 tickets are picked. On confirm it sends a purchase through the authenticated ApiService
 * with the employee's telephone, the restaurant's telephone and the count. A success closes the
 * dialog, shows the server's message and has the LandingActivity reload its data, while a 422
 * keeps the dialog open with the tickets error.
 */
package bf.orange.orangeresto.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import bf.orange.orangeresto.R;
import bf.orange.orangeresto.entities.ApiError;
import bf.orange.orangeresto.entities.Employee;
import bf.orange.orangeresto.entities.OrangeResponse;
import bf.orange.orangeresto.entities.Restaurant;
import bf.orange.orangeresto.network.ApiService;
import bf.orange.orangeresto.network.RetrofitBuilder;
import bf.orange.orangeresto.ui.LandingActivity;
import bf.orange.orangeresto.utils.Constants;
import bf.orange.orangeresto.utils.EmployeeManager;
import bf.orange.orangeresto.utils.TokenManager;
import bf.orange.orangeresto.utils.Utils;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.github.ybq.android.spinkit.style.ThreeBounce;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RestaurantAdapter extends ArrayAdapter<Restaurant> implements View.OnClickListener {

    /**
     * Used as the owner of every dialog and cast to LandingActivity after a successful purchase,
     * so it must be a LandingActivity.
     */
    private Activity parentActivity;
    private ArrayList<Restaurant> dataSet;
    Context mContext;
    private static final String TAG = "RestaurantAdapter";
    /**
     * Holds the latest purchase call; each confirm replaces it.
     */
    Call<OrangeResponse> callOrangeResponse;

    // View lookup cache
    private static class ViewHolder {
        TextView txtName;
        TextView txtTelephone;
        ImageView imgAvatar;
        Button btnPurchase;
        ConstraintLayout rstLayout;
    }

    /**
     * Built once in the constructor from the TokenManager, so every purchase request goes through
     * the authenticated client.
     */
    ApiService service;
    TokenManager tokenManager;
    EmployeeManager employeeManager;
    /**
     * Read once when the adapter is created; its telephone identifies the buyer in every purchase.
     */
    Employee purchaseEmployee;
    /**
     * Shared by all dialogs and overwritten each time onClick or a confirm runs, so they hold the
     * values of the most recent dialog.
     */
    String nbOfTickets;
    String purchaseRestaurantTelephone;

    public RestaurantAdapter(ArrayList<Restaurant> data, Context context, Activity activity) {
        super(context, R.layout.item_restaurant, data);
        this.dataSet = data;
        this.mContext = context;
        this.parentActivity = activity;

        // Both managers read the same private "prefs" shared preferences file.
        tokenManager = TokenManager.getInstance(mContext.getSharedPreferences("prefs", Context.MODE_PRIVATE));
        employeeManager = EmployeeManager.getInstance(mContext.getSharedPreferences("prefs", Context.MODE_PRIVATE));
        service = RetrofitBuilder.createServiceWithAuth(ApiService.class, tokenManager);
        purchaseEmployee = employeeManager.getEmployee();

    }

    @Override
    public void onClick(View v) {
        // The tag is the row position set in getView; a view without an Integer tag would fail
        // this cast.
        int position = (Integer) v.getTag();
        Restaurant restaurant = getItem(position);

        AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);

        LayoutInflater inflater;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the AlertDialog supplies the container through
        // setView.
        View mView = inflater.inflate(R.layout.dialog_purchase, null);

        final TextView restaurantName = mView.findViewById(R.id.purchaseRestaurantName);
        final TextView restaurantTelephone = mView.findViewById(R.id.purchaseRestaurantTelephone);
        restaurantName.setText(restaurant.getName());
        restaurantTelephone.setText(restaurant.getTelephone());

        // Kept in a field so the confirm handler sends this restaurant's number.
        purchaseRestaurantTelephone = restaurant.getTelephone();

        ProgressBar spinkit = mView.findViewById(R.id.purchaseSpinkit);
        ThreeBounce threeBounce = new ThreeBounce();
        spinkit.setIndeterminateDrawable(threeBounce);

        //Tickets Spinner
        String tickets[] = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
        // The choices are the fixed strings "1" to "10" and the first is preselected, so
        // getSelectedItem never comes back empty here.
        Spinner ticketSpinner = mView.findViewById(R.id.tickets_spinner);
        ArrayAdapter<String> ticketAdapter = new ArrayAdapter<String>(mView.getContext(), R.layout.spinner_item, tickets);
        ticketSpinner.setAdapter(ticketAdapter);
        ticketSpinner.setSelection(0);
        // Gives nbOfTickets the default "1" when the dialog opens; the confirm handler reads the
        // spinner again to pick up the user's choice.
        nbOfTickets = ((Spinner) mView.findViewById(R.id.tickets_spinner)).getSelectedItem().toString();

        final Button okButton = mView.findViewById(R.id.purchaseOk);
        final Button cancelButton = mView.findViewById(R.id.purchaseCancel);
        final TextView mErrorMessage = mView.findViewById(R.id.purchaseErrorResponse);
        mErrorMessage.setText("");

        builder.setView(mView);

        final AlertDialog dialog = builder.create();

        dialog.show();

        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Disabling the button and showing the spinner blocks a second request until a
                // reply arrives; both callbacks undo this.
                mView.findViewById(R.id.purchaseOk).setEnabled(false);
                mView.findViewById(R.id.purchaseSpinkit).setVisibility(View.VISIBLE);

                mErrorMessage.setText("");

                nbOfTickets = ((Spinner) mView.findViewById(R.id.tickets_spinner)).getSelectedItem().toString();
                // The count is sent as the selected string; for example choosing 3 sends "3".
                callOrangeResponse = service.purchase(purchaseEmployee.getTelephone(), purchaseRestaurantTelephone, nbOfTickets);
                callOrangeResponse.enqueue(new Callback<OrangeResponse>() {
                    @Override
                    public void onResponse(Call<OrangeResponse> call, Response<OrangeResponse> response) {
                        if (response.isSuccessful()) {
                            dialog.dismiss();

                            // The body's value is shown as the success text, then refreshData lets
                            // the landing screen show the new purchase.
                            OrangeResponse orangeResponse = response.body();
                            new SweetAlertDialog(parentActivity, SweetAlertDialog.SUCCESS_TYPE)
                                    .setContentText(orangeResponse.getValue())
                                    .show();
                            ((LandingActivity) parentActivity).refreshData();
                        } else {
                            // A 422 is a validation reply: the dialog stays open and the first
                            // message under the "tickets" key is shown inline, so the user can
                            // change the count and retry. Other keys are ignored, and a null
                            // ApiError leaves the message empty.
                            if (response.code() == 422) {
                                ApiError apiError = Utils.convertErrors(response.errorBody());
                                if (apiError != null) {
                                    for (Map.Entry<String, List<String>> error : apiError.getErrors().entrySet()) {
                                        if (error.getKey().equals("tickets")) {
                                            mErrorMessage.setText(error.getValue().get(0));
                                        }
                                    }
                                }
                            } else {
                                // Any other error code closes the dialog and shows a generic
                                // network error.
                                dialog.dismiss();
                                new SweetAlertDialog(parentActivity, SweetAlertDialog.ERROR_TYPE)
                                        .setContentText("Une erreur s'est produite lors du paiement du repas. Vérifiez votre accès internet, puis réssayez.")
                                        .show();
                            }
                        }
                        // Runs after every response, successful or not, so the button and spinner
                        // are reset even when the dialog was dismissed.
                        mView.findViewById(R.id.purchaseOk).setEnabled(true);
                        mView.findViewById(R.id.purchaseSpinkit).setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onFailure(Call<OrangeResponse> call, Throwable t) {
                        // On a network or parsing failure the dialog is not dismissed, so it stays
                        // open behind the error alert for another try.
                        new SweetAlertDialog(parentActivity, SweetAlertDialog.ERROR_TYPE)
                                .setContentText("Une erreur s'est produite lors du paiement du du repas. Vérifiez votre accès internet, puis réssayez.")
                                .show();
                        mView.findViewById(R.id.purchaseOk).setEnabled(true);
                        mView.findViewById(R.id.purchaseSpinkit).setVisibility(View.INVISIBLE);
                    }
                });
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Position of the last row drawn; it starts at -1, so the first row drawn counts as moving
     * down.
     */
    private int lastPosition = -1;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        Restaurant restaurant = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        final View result;

        // A row is inflated only when there is no recycled view, and its ViewHolder goes into the
        // tag so that reuse skips the lookups.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.item_restaurant, parent, false);
            viewHolder.txtName = convertView.findViewById(R.id.restaurant_list_item_name);
            viewHolder.txtTelephone = convertView.findViewById(R.id.restaurant_list_item_telephone);
            viewHolder.imgAvatar = convertView.findViewById(R.id.restaurant_list_item_avatar);
            viewHolder.btnPurchase = convertView.findViewById(R.id.restaurant_list_item_purchase);
            viewHolder.rstLayout = convertView.findViewById(R.id.restaurant_main_layout);

            result = convertView;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result = convertView;
        }

        // Rows past the last drawn one slide up from the bottom and rows before it slide down from
        // the top; for example after position 4, drawing 5 uses up_from_bottom and drawing 3 uses
        // down_from_top.
        Animation animation = AnimationUtils.loadAnimation(mContext, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        result.startAnimation(animation);
        lastPosition = position;

        viewHolder.txtName.setText(restaurant.getName());
        viewHolder.txtTelephone.setText(restaurant.getTelephone());

        // Tags are set again on every bind because a recycled view may still carry an older
        // position.
        viewHolder.btnPurchase.setTag(position);
        viewHolder.btnPurchase.setOnClickListener(this);
        viewHolder.rstLayout.setTag(position);
        viewHolder.rstLayout.setOnClickListener(this);

        // The image file name is appended to the storage base URL.
        Picasso.get().load(Constants.ORESTO_PHOTO_URL+restaurant.getImage()).into(viewHolder.imgAvatar);

        // Return the completed view to render on screen
        return convertView;
    }

}
