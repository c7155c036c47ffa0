/*
 * Lists redeemable rewards and runs the redeem flow for them. getView binds each reward map into a
 * recycled row: it loads the image through the shared ImageLoader, sets the progress bar and
 * texts, and attaches a click handler. A click compares the user's points with the reward's cost,
 * then opens either an error dialog from showThankYouMessage or the order form from
 * showOrderMessage. The order form checks its fields and posts the order through the static
 * AsyncHttpClient. The response is reported back through showThankYouMessage. The context must be
 * an ActionBarActivity, because the dialog code casts it to Activity and ActionBarActivity.
 */
package com.evrevel.android.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.evrevel.android.FragmentRewards;
import com.evrevel.android.LogInActivity;
import com.evrevel.android.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardsListAdapter extends ArrayAdapter<HashMap<String, String>> {
    /**
     * Static, so every instance shares one client, and each constructor call replaces it with a
     * new client.
     */
    private static AsyncHttpClient client;
    Context context;
    /**
     * Each map holds one reward's strings: display fields plus "rewardId", "totalPoints" and
     * "actualRewardCost", which the click and order code read.
     */
    List<HashMap<String, String>> objects;
    /**
     * Sent both as the "username" form field and appended to API_URL.
     */
    String userId;
    /**
     * API_TRUE ends in "username=", so the user id is appended when the request is sent.
     */
    String API_URL = LogInActivity.API_STRING+LogInActivity.GIFTS+LogInActivity.API_TRUE;
    /**
     * Initializes the ImageLoader singleton with the config from FragmentRewards before getView
     * calls displayImage. It also builds the shared HTTP client.
     */
    public RewardsListAdapter(Context context, List<HashMap<String, String>> objects, String userId) {

        super(context, R.layout.rewards_row_layout,objects);
        this.context = context;
        this.objects = objects;
        this.userId = userId;
        // init uil and imageloader
        ImageLoader.getInstance().init(FragmentRewards.config);


        // Maps "http" to a plain socket factory on port 80 and "https" to the SSL socket factory
        // on port 443. The client is then built on this registry.
        SchemeRegistry supportedSchemes = new SchemeRegistry();
        supportedSchemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        supportedSchemes.register(new Scheme("https",SSLSocketFactory
                .getSocketFactory(), 443));
        client = new AsyncHttpClient(supportedSchemes);

    }

    static class ViewHolder {
        ImageView rewardImageView;
        ProgressBar rewardProgressBar;
        TextView rewardCost;
        TextView rewardName;
        TextView rewardFeature;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = new ViewHolder();

        if(convertView == null) {

            LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.rewards_row_layout, parent,false);
            viewHolder.rewardImageView = (ImageView)convertView.findViewById(R.id.rewardImageView);
            viewHolder.rewardProgressBar = (ProgressBar)convertView.findViewById(R.id.rewardsProgressBar);
            viewHolder.rewardCost = (TextView)convertView.findViewById(R.id.rewardsCost);
            viewHolder.rewardName = (TextView)convertView.findViewById(R.id.rewardsName);
            viewHolder.rewardFeature = (TextView)convertView.findViewById(R.id.rewardsFeature);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        ImageLoader.getInstance().displayImage(objects.get(position).get("rewardImage"),viewHolder.rewardImageView,FragmentRewards.options);
        // "rewardProgress" must be a plain integer string. Integer.valueOf throws a
        // NumberFormatException for null, empty or comma-grouped text.
        viewHolder.rewardProgressBar.setProgress(Integer.valueOf(objects.get(position).get("rewardProgress")));
        viewHolder.rewardCost.setText(objects.get(position).get("rewardCost"));
        viewHolder.rewardName.setText(objects.get(position).get("rewardName"));
        viewHolder.rewardFeature.setText(objects.get(position).get("rewardFeature"));


        // The listener is set again on every bind. It captures the final position, so a recycled
        // row always acts on the reward it shows now.
        convertView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View arg0) {
                // Commas are stripped before parsing so grouped numbers compare as numbers. For
                // example, totalPoints "1,200" and actualRewardCost "1,500" give 1200 < 1500, so
                // the "Sorry" dialog opens. Equal values go on to the order form.
                if(Integer.valueOf((objects.get(position).get("totalPoints").replace(",", ""))) < Integer.valueOf((objects.get(position).get("actualRewardCost").replace(",", "")))){
                    showThankYouMessage(context,"Sorry", "The cost of this item exceeds your total points balance.");
                }else{
                    showOrderMessage(context, objects.get(position));
                }
            }

        });


        return convertView;

    }



    /**
     * Shows the order form for one reward. Cancel closes it. Order sends the request only when
     * both fields are non-empty; otherwise it marks the empty fields and the form stays open.
     */
    public void showOrderMessage(final Context context,final HashMap<String, String> dataHashMap ){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        LayoutInflater layoutInflaterAndroid = ((Activity) context).getLayoutInflater();
        // Inflated without a parent, because the dialog itself hosts the view once setView is
        // called.
        View dialogView = layoutInflaterAndroid.inflate(R.layout.rewards_order_layout, null);

        TextView rewardName = (TextView)dialogView.findViewById(R.id.rewardName);
        rewardName.setText(dataHashMap.get("rewardName"));
        TextView rewardCost = (TextView)dialogView.findViewById(R.id.rewardCostTextView);
        rewardCost.setText(dataHashMap.get("rewardCost"));


        alertDialogBuilder.setView(dialogView);
        // The dialog is created before the button listeners are wired so that they can capture and
        // dismiss it.
        final AlertDialog alertDialog = alertDialogBuilder.create();


        final EditText name = (EditText)dialogView.findViewById(R.id.fullNameEditText);
        final EditText shippingAddress = (EditText)dialogView.findViewById(R.id.shippingAddEditText);
        BootstrapButton cancelButton = (BootstrapButton)dialogView.findViewById(R.id.cancelButton);

        cancelButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View arg0) {
                alertDialog.dismiss();
            }

        });

        BootstrapButton orderButton = (BootstrapButton)dialogView.findViewById(R.id.orderButton);
        orderButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View arg0) {
                // Both fields must contain text. Any errors left from an earlier attempt are
                // cleared before the order goes out.
                if(!(name.getText().toString().isEmpty()) && !(shippingAddress.getText().toString().isEmpty())) {
                    name.setError(null);
                    shippingAddress.setError(null);

                    final ShowAlertDialog alertLoadingDialog = new ShowAlertDialog(context,"Placing order...");
                    // Needs the support FragmentManager, so this cast requires the context to be
                    // an ActionBarActivity.
                    alertLoadingDialog.show(((ActionBarActivity) context).getSupportFragmentManager(), "orderAlert");
                    Log.e("gift id", dataHashMap.get("rewardId"));
                    HashMap<String, String> requestMap = new HashMap<String, String>();
                    requestMap.put("giftid", dataHashMap.get("rewardId"));
                    requestMap.put("name", name.getText().toString());
                    requestMap.put("address", shippingAddress.getText().toString());
                    requestMap.put("username", userId);
                    // "points" sends the gift's points value, not the displayed "rewardCost".
                    requestMap.put("points", dataHashMap.get("actualRewardCost"));
                    // The map becomes form parameters for the POST. The user id is also appended
                    // to API_URL.
                    RequestParams params = new RequestParams(requestMap);

                    client.post(API_URL+userId, params, new JsonHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              JSONObject response) {
                            // On success both the loading dialog and the order form close. A
                            // thank-you dialog shows the server's "message"; if that key is
                            // missing, the JSONException is only printed and no dialog follows.
                            alertLoadingDialog.dismiss();
                            alertDialog.dismiss();
                            try {
                                showThankYouMessage(context, "Request successful", response.getString("message"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              Throwable throwable, JSONObject errorResponse) {

                            // The loading dialog is dismissed in both branches so it does not stay
                            // on screen when the body lacks "message". A failure without a body (no
                            // connection) gets a plain text.
                            try {
                                // A null errorResponse means there was no JSON body, so the fixed
                                // text is used instead of reading "message".
                                String message = errorResponse == null ? "Something went wrong. Please try again" : errorResponse.getString("message");
                                Log.e("place order error", message);
                                alertLoadingDialog.dismiss();
                                showThankYouMessage(context, "Sorry!!", message);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                alertLoadingDialog.dismiss();


                            }
                        }
                        // Handles failures whose body is not JSON. Only the loading dialog closes
                        // here; the order form stays open and no message is shown.
                        @Override
                        public void onFailure(
                                int statusCode,
                                org.apache.http.Header[] headers,
                                String responseString,
                                Throwable throwable
                        ) {
                            Log.i("error", API_URL + userId + responseString);
                            alertLoadingDialog.dismiss();
                        }

                    });
                }else{
                    // Each field is checked on its own, so an error is set on every empty field at
                    // once.
                    if(name.getText().toString().isEmpty()){
                        name.setError("Name must not be empty");
                    }
                    if(shippingAddress.getText().toString().isEmpty()){
                        shippingAddress.setError("Shipping address must not be empty");
                    }
                }

            }

        });


        alertDialog.show();
    }


    /**
     * Shows a one-button dialog with a header and a message. It serves the points check and both
     * server outcomes. The context must be an Activity for the inflater cast.
     */
    public void showThankYouMessage(Context context,String headerMessage, String message ){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        LayoutInflater layoutInflaterAndroid = ((Activity) context).getLayoutInflater();
        View dialogView = layoutInflaterAndroid.inflate(R.layout.funds_thank_you_layout, null);
        TextView headerTextView = (TextView)dialogView.findViewById(R.id.thankyouTextView);
        headerTextView.setText(headerMessage);

        TextView messageTextView = (TextView)dialogView.findViewById(R.id.textView1);
        messageTextView.setText(message);


        alertDialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = alertDialogBuilder.create();

        // OK only dismisses this dialog; nothing else depends on it.
        Button okButton = (Button)dialogView.findViewById(R.id.okButton);
        okButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                alertDialog.dismiss();
            }

        });
        alertDialog.show();
    }
}
