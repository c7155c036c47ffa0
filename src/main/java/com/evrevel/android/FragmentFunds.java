package com.evrevel.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.FontAwesomeText;
import com.evrevel.android.helper.ProgressWheel;
import com.evrevel.android.helper.ShowAlertDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Funds screen. It shows eligibility from the server and sends fund requests, keeping loaded data
 * in dataHashMap and the saved-state bundle so that recreated views of the same account skip the
 * request.
 */
public class FragmentFunds extends Fragment{

	private static String API_STRING = LogInActivity.API_STRING + LogInActivity.FUNDS + LogInActivity.API_TRUE;
	
	SharedPreferences preferences;
	private static AsyncHttpClient client;
	
	ShowAlertDialog showAlertDialog;
	View view;
	
	String userId,dataUserId;
	HashMap<String,String> dataHashMap;
	
	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		// Retained across configuration changes, so dataHashMap survives while the views are
		// rebuilt.
		setRetainInstance(true);
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		// The client is static, so each onCreate replaces the one shared by all instances.
		client = new AsyncHttpClient(schemeRegistry);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstance)
	{
		view = inflater.inflate(R.layout.fragment_funds, container,false);
		// Set here rather than in onCreate, so nothing that runs before onCreateView may use
		// preferences.
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		DashboardActivity.userNameTextView.setText(preferences.getString("userId", ""));
		userId = preferences.getString("userId", "");
		
		return view;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		outState.putSerializable("dataHashMap", dataHashMap);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstance)
	{		
		super.onActivityCreated(savedInstance);
		showAlertDialog = new ShowAlertDialog(getActivity(),"Loading...");
		// populateFundsData dismisses this first. If the request fails or parsing throws, it stays
		// showing, with a message that says why.
		showAlertDialog.show(getFragmentManager(), "loading dialog");
		// Data kept for another account than the one now in "userId" is dropped, so it loads again.
		if(!userId.equals(dataUserId))
		{
			savedInstance = null;
			dataHashMap = null;
		}
		if(savedInstance!=null)
		{
			populateFundsData((HashMap<String,String>)savedInstance.getSerializable("dataHashMap"));
			return;
		}
		else
		{
			// A retained instance that already has this account's data skips the network call.
			if(dataHashMap!=null)
			{
				populateFundsData(dataHashMap);
				return;
			}
			client.setMaxRetriesAndTimeout(3, 300000);
			// Fetches with GET on the same URL that the fund request later POSTs to.
			client.get(API_STRING + userId, new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode,Header[] headers,JSONObject response)
				{
					// The screen was left before the answer came; it loads again when shown.
					if(!isAdded()) return;
					try {
						// Expects an object under "data" with green, red and color. A missing key
						// throws and drops the whole response.
						JSONObject dataObject = response.getJSONObject("data");
						String green = dataObject.getString("green");
						String red = dataObject.getString("red");
						String color = dataObject.getString("color");
						
						HashMap<String,String> fundsHashMap = new HashMap<String, String>();
						fundsHashMap.put("green", green);
						fundsHashMap.put("red", red);
						fundsHashMap.put("color", color);
						populateFundsData(fundsHashMap);
					} catch (JSONException e) {						
						e.printStackTrace();
						showAlertDialog.setMessage("Something went wrong. Please try again");
					}
				}
				@Override
				public void onFailure(int statusCode,Header[] headers,Throwable throwable,JSONObject response)
				{
					// Shows the portal's message, or a plain text when the failure has no body.
					showAlertDialog.setFailureMessage(response);
				}
				@Override
				public void onFailure(int statusCode,Header[] headers,String responseString,Throwable throwable)
				{
					showAlertDialog.setMessage(responseString);
				}
			});
		}
		
	}//method onActivityCreated();
	
	private void populateFundsData(HashMap<String,String> dataHashMap)
	{
		Log.i("hashmap funds", dataHashMap.toString());
		showAlertDialog.dismiss();
		this.dataHashMap = dataHashMap;
		dataUserId = userId;
		ProgressWheel pw_eligible = (ProgressWheel) view.findViewById(R.id.pw_eligible);
		ProgressWheel pw_ineligible = (ProgressWheel) view.findViewById(R.id.pw_ineligible);
		TextView eligibleText = (TextView) view.findViewById(R.id.eligibleText);
		FontAwesomeText eligibleTextIcon = (FontAwesomeText) view.findViewById(R.id.eligibleTextIcon);
		
		String green = dataHashMap.get("green");
		String red = dataHashMap.get("red");
		String color = dataHashMap.get("color");
		
		final ProgressBar bar = (ProgressBar) view.findViewById(R.id.progressBar1);
		final TextView desiredAmount = (TextView) view.findViewById(R.id.desiredAmtEditText);
		final TextView phone = (TextView) view.findViewById(R.id.bestPhoneEditText);
		
		// Only the exact value "red" selects the ineligible wheel; any other color shows the
		// eligible one with the green value. Whichever value is used must parse as an int.
		if(color.contentEquals("red"))
		{
			pw_ineligible.setVisibility(View.VISIBLE);
			// Percentage to wheel degrees, rounded: 40 gives 40*360/100 = 144.
			pw_ineligible.setProgress((int)(Integer.valueOf(red)*360/100f + 0.5f));
			pw_ineligible.setText(Integer.valueOf(red)+"%");
			// The bar takes the raw percentage, not degrees.
			bar.setProgress(Integer.valueOf(red));
			view.findViewById(R.id.requestConsideration).setVisibility(View.VISIBLE);
			eligibleText.setText(R.string.eligible_not);
			eligibleText.setLines(2);
			eligibleTextIcon.setIcon("fa-times");
			eligibleTextIcon.setTextColor(getResources().getColor(R.color.red));
			
			eligibleText.setVisibility(View.VISIBLE);
		}//set text to not eligible
		else
		{
			pw_eligible.setVisibility(View.VISIBLE);
			pw_eligible.setProgress((int)(Integer.valueOf(green)*360/100f + 0.5f));
			pw_eligible.setText(Integer.valueOf(green)+"%");
			bar.setProgress(Integer.valueOf(green));
			view.findViewById(R.id.requestConsideration).setVisibility(View.GONE);
			eligibleText.setLines(2);
			eligibleTextIcon.setIcon("fa-check");
			eligibleTextIcon.setTextColor(getResources().getColor(R.color.green));
			eligibleText.setText(R.string.eligible_ok);
			eligibleText.setVisibility(View.VISIBLE);
		}//set text to eligible
		Button fundReqButton = (Button) view.findViewById(R.id.fundReqButton);
		fundReqButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Shown before validation, so every early return must dismiss it.
				final ShowAlertDialog dialog = new ShowAlertDialog(getActivity(), "Sending fund request...");
				dialog.show(getFragmentManager(), "loading screen");
				
				// An empty field, or a phone that is not 10 digits long, gets an error and stops the
				// request. Errors are cleared only when both fields pass.
				if(desiredAmount.getText().toString().isEmpty() || phone.getText().toString().isEmpty() || phone.getText().length()!=10)
				{
					if(desiredAmount.getText().toString().isEmpty())
						desiredAmount.setError("Desired amount must not be empty");
					if(phone.getText().toString().isEmpty())
						phone.setError("Phone number must not be empty");
					if(phone.getText().length()!=10)
						phone.setError("Phone number must be 10 digits");
					dialog.dismiss();
					return;
				}
				else
				{
					phone.setError(null);
					desiredAmount.setError(null);
				}
				HashMap<String,String> maps = new HashMap<String, String>();
				maps.put("phone", phone.getText().toString());
				maps.put("amount", desiredAmount.getText().toString());
				// Sends the phone and amount as request parameters.
				RequestParams params = new RequestParams(maps);
				client.post(API_STRING + userId,params,new JsonHttpResponseHandler(){
					@Override
					public void onSuccess(int statusCode,Header[] headers,JSONObject response)
					{
						dialog.dismiss();
						// No thanks are shown on a screen that was left before the answer came.
						if(isAdded())
							showThankYouMessage(getActivity());
					}
					@Override
					public void onFailure(int statusCode,Header[] header,String responseString, Throwable throwable)
					{
						Log.i("funds", responseString);
						// On failure the sending dialog stays open and shows the server's text.
						dialog.setMessage(responseString);
					}
					@Override
					public void onFailure(int statusCode,Header[] header,Throwable throwable, JSONObject response)
					{
						// A failure without a body (no connection) shows a plain text instead.
						if(response == null)
						{
							onFailure(statusCode, header, "Something went wrong. Please try again", throwable);
							return;
						}
						try {
							Log.i("funds", response.getString("message"));
							dialog.setMessage(response.getString("message"));
						} catch (JSONException e) {
							e.printStackTrace();
							dialog.setMessage("Something went wrong. Please try again");
						}
					}
				});
			}//method onClick
		});//method setOnClickListener
	}//method populateFundsData(HashMap<String,String> dataHashMap);
	
	/**
	 * The context must be an Activity, because its layout inflater builds the dialog view.
	 */
	public void showThankYouMessage(Context context)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View dialogView = ((Activity)context).getLayoutInflater()
					.inflate(R.layout.funds_thank_you_layout, null);
		builder.setView(dialogView);
		final AlertDialog alertDialog = builder.create();
		Button okButton = (Button) dialogView.findViewById(R.id.okButton);
		okButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});		
		alertDialog.show();
	}//method showThankYouMessage()
	
}//class FragmentFunds
