package com.evrevel.android;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evrevel.android.helper.PaymentScheduleListAdapter;
import com.evrevel.android.helper.ProgressWheel;
import com.evrevel.android.helper.ShowAlertDialog;
import com.evrevel.android.helper.SimilarAccountListAdapter;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dashboard screen. It loads the user's progress, payment schedule and similar accounts once, then
 * keeps them in fields and in the saved-state bundle so that recreated views of the same account
 * can be filled without another request.
 */
public class FragmentDashBoard extends Fragment implements View.OnClickListener{
	
	/**
	 * Built once when the class loads; the user id is appended to it for each request.
	 */
	private static String API_STRING = LogInActivity.API_STRING + LogInActivity.DASH_BOARD + LogInActivity.API_TRUE;
	
	private static AsyncHttpClient client;
	
	ProgressWheel pw;               //circular progress bar showing the progress percentage
	TextView paidUnpaidTextView;    //Text view "PAID" or "UNPAID"
	TextView remPayTextView;        //Text view "Remaining Payments" and value of remaining payments to be done
	TextView nextPayTextView;       //Text view "Next Payment" and value of next payment
	TextView pointsEarnedTextView;  //Text view "POINTS EARNED" and value of points earned so far
	TextView currentBalTextView;    //Text view "Current Balance" and the value of current balance left to be paid
	ListView paymentScheduleList;   //ListView showing the payment schedule
	ListView similarAccListView;    //ListView showing the similar accounts 
	SwitchCompat autoLogInSwitch;
	SharedPreferences preferences;
	
	
	String userId,argsUserId,dataUserId;
	
	ShowAlertDialog alertDialog; 
	View view,settingsMenu;
	
	HashMap<String,String> basicMap;
	List<HashMap<String,String>> statsList;
	
	List<String> similarAccount;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers plain http on port 80 and https on 443 with the default socket factories. The
		// client is static, so every onCreate replaces the one shared by all instances of this
		// fragment.
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		client = new AsyncHttpClient(schemeRegistry);
		
		// Retained across configuration changes, so the data fields survive while the views are
		// rebuilt.
		setRetainInstance(true);
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		
		// Relies on DashboardActivity having set up its static views before this fragment is
		// created.
		DashboardActivity.userNameTextView.setText(preferences.getString("userId", ""));
		if(getArguments()!=null)
		{
			argsUserId = getArguments().getString("userId");
			Log.d("FRAGMENT DASHBOARD", "args not null");
		}
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflate,ViewGroup container,Bundle savedInstance)
	{
		view = inflate.inflate(R.layout.fragment_dashboard, container, false);
		userId = preferences.getString("userId", "");		
		Log.w("USER ID",userId);
		
		//Initialize views
		pw           = (ProgressWheel)  view.findViewById(R.id.pw_spinner);
		paidUnpaidTextView = (TextView) view.findViewById(R.id.paidUnpaidText);
		remPayTextView = (TextView) view.findViewById(R.id.remainingPayTextView);
		nextPayTextView = (TextView) view.findViewById(R.id.nextPayTextView);
		pointsEarnedTextView = (TextView) view.findViewById(R.id.pointsEarnTextView);
		currentBalTextView = (TextView) view.findViewById(R.id.currBalanceTextView);
		paymentScheduleList = (ListView) view.findViewById(R.id.paymentScheduleList);
		// These two live in the sliding menu's secondary view, not in this fragment's layout, so
		// they are looked up there, in the menu of the current activity.
		settingsMenu = DashboardActivity.SLIDINGMENU
				 	.getSecondaryMenu();
		similarAccListView = (ListView) settingsMenu.findViewById(R.id.accountsListView);
		autoLogInSwitch = (SwitchCompat) settingsMenu.findViewById(R.id.switch1);
		
		alertDialog = new ShowAlertDialog(getActivity(),"Loading...");
		
		return view;
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		// Holds whatever populateDashBoardItems last stored. The lists are built as ArrayList in
		// onSuccess, which is why the Serializable casts hold.
		outState.putSerializable("basicMap", basicMap);
		outState.putSerializable("statsList",(Serializable) statsList);
		outState.putSerializable("similarList",(Serializable)similarAccount);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstance)
	{
		super.onActivityCreated(savedInstance);
		// The only dismiss in this class is at the end of populateDashBoardItems. If the request
		// fails or the response cannot be parsed, the dialog stays up and shows why.
		alertDialog.show(getFragmentManager(), "loadingScreen");
		TextView text = (TextView)view.findViewById(R.id.totalProgressText);
		// Data kept for another account than the one now in "userId" is dropped, so it loads again.
		if(!userId.equals(dataUserId))
		{
			savedInstance = null;
			basicMap = null;
		}
		if(savedInstance!=null)
		{
			Log.i("FragmentDashboard", "restoring state");
			populateDashBoardItems((HashMap<String,String>)savedInstance.get("basicMap"), (List<HashMap<String,String>>)savedInstance.get("statsList"), (List<String>)savedInstance.get("similarList"));
			return;
		}
		else{
			// A retained instance that already has this account's data refills the new views
			// without a network call.
			if (basicMap!=null && statsList!=null && similarAccount!=null)
			{
				populateDashBoardItems(basicMap, statsList, similarAccount);
				return;
			}
			
			String callingURL = API_STRING + userId;
			Log.d("FRAGMENT DASHBOARD", callingURL);
					
			
			
			client.setMaxRetriesAndTimeout(3, 300000);
			// POST with no body; the user id travels only in the URL.
			client.post(callingURL, new JsonHttpResponseHandler() {
	            
				@Override
	        	public void onSuccess(int statusCode,Header[] headers,JSONObject response)
	        	{
					// The screen was left before the answer came; it loads again when shown.
					if(!isAdded()) return;
	        		try {
	        			
						/*
						 * Parse the JSON object "response" and call populateDashBoardItems
						 * */
						HashMap<String,String> basicTextHashMap = new HashMap<String,String>();
						// getString throws JSONException on any missing key. That abandons the
						// whole response and leaves the dashboard unpopulated, with a message.
						basicTextHashMap.put("progress", response.getString("progress"));
						basicTextHashMap.put("status", response.getString("status"));
						basicTextHashMap.put("remaining", response.getString("remaining"));
						basicTextHashMap.put("next", response.getString("next"));
						basicTextHashMap.put("points", response.getString("points"));
						basicTextHashMap.put("balance", response.getString("balance"));
						/*
						 * Handle json key:stats
						 * Stats is a JSON array which contains further JSON objects.
						 * Each JSON object consists information of a particular row in payment schedule
						 */
						JSONArray jsonArrayStats = response.getJSONArray("stats");
						List<HashMap<String,String>> statsList = new ArrayList<HashMap<String,String>>();
						for(int i=0;i<jsonArrayStats.length();i++)
						{
							//get each JSON object in the JSON array
							JSONObject jsonObjectRow = jsonArrayStats.getJSONObject(i);
							//for each row in payment schedule list
							HashMap<String,String> statsRowMap = new HashMap<String,String>();
							// 1-based row number, so the third schedule entry gets "3".
							statsRowMap.put("sn", ""+(i+1));
							statsRowMap.put("date", jsonObjectRow.getString("date"));
							//get payment field value and status field value
							statsRowMap.put("payment", jsonObjectRow.getString("payment"));
							statsRowMap.put("status", jsonObjectRow.getString("status"));
							// Adds in index order, so a row's list position matches its position
							// in the array.
							statsList.add(i, statsRowMap);
						}
						/*
						 * Handle json key:similar
						 * similar is a JSONArray which contains JSON objects.
						 * each JSON object contains information of similar accounts
						 */
						JSONArray jsonArraySimilar= response.getJSONArray("similar");
						
						List<String> similarList = new ArrayList<String>();
						
						for(int j=0;j<jsonArraySimilar.length();j++)
						{
							JSONObject objectUserName = jsonArraySimilar.getJSONObject(j);
							similarList.add(j,objectUserName.getString("username"));
						}
						
						populateDashBoardItems(basicTextHashMap,statsList,similarList);
						
	        		} catch(JSONException e){
	        			e.printStackTrace();
	        			alertDialog.setMessage("Something went wrong. Please try again");
	        		}
	        	}//method onSuccess

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					// Shows the portal's message, or a plain text when the failure has no body, in the
					// loading dialog, which is still open.
					alertDialog.setFailureMessage(errorResponse);
				}//method onFailure

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					// Shows the server's text in the loading dialog, which is still open.
					alertDialog.setMessage(responseString);
				}//method onFailure
				
	        });//class jsonHttpResponseHandler
		}
		
	}// method onActivityCreated
	
	/* *
	 * Method to populate all items of dashboard
	 * @param basicTextMap the key,value pairs of the basic dashboard items
	 * @param statsList the rows of the payment schedule
	 * @param similarList the user names of similar accounts
	 * */
	
	private void populateDashBoardItems
		(HashMap<String,String> basicTextMap,
		List<HashMap<String,String>> statsList,
		List<String> similarList)
	{
		/*
		 * Progress wheel text held in basic item details with key-"progress"                            
		 * Record the progress wheel value to its text view with text
		 * */
		basicMap = basicTextMap;
		// Stored before any view is touched, so a later save or view rebuild reuses exactly this
		// data.
		this.statsList = statsList;
		similarAccount = similarList;
		dataUserId = userId;
		Log.i("populateDashBoardItems", "called");
		pw.setText(basicTextMap.get("progress").toString()+"%");
		// Converts the percentage to wheel degrees, rounded: 33 gives 33*360/100 = 118.8, so 119.
		// "progress" must parse as an int or this throws.
		pw.setProgress((int)(Integer.valueOf(basicTextMap.get("progress").toString())*360/100f + 0.5f));
		
		//set status text. Either paid or unpaid
		paidUnpaidTextView.setText(basicTextMap.get("status").toString());
		
		
		/*
		 * If payment status is paid, set the check image as compound drawable
		 * otherwise, set the unchecked image as compound drawable
		 * */
		if(basicTextMap.get("status").toString().equalsIgnoreCase("paid"))
		{	
			// Any status other than "paid", in any letter case, gets the unchecked icon.
			paidUnpaidTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.glyphicons_152_check), null, null, null);
		}
		else
		{
			paidUnpaidTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.glyphicons_153_unchecked), null, null, null);
		}
		
		/*
		 * Set 'remaining payments' field value to value in JSON response for key "remaining"
		 * Set 'Next Payment' field value to value in JSON response for key "next"
		 * Set 'Points Earned' field value to value in JSON response for key "points"
		 * Set 'Current Balance' field value to value in JSON response for key "balance"
		 * */
		remPayTextView.setText(basicTextMap.get("remaining").toString());
		nextPayTextView.setText(basicTextMap.get("next").toString());
		pointsEarnedTextView.setText(basicTextMap.get("points").toString());
		// The balance is shown as received, with a dollar sign in front.
		currentBalTextView.setText("$"+basicTextMap.get("balance").toString());
		
		/*
		 * Set adapter to payment schedule ListView.
		 * Once list view has an adapter, resize its height by determining the total height
		 * of list view row and number of rows
		 * */
		PaymentScheduleListAdapter adapter = new PaymentScheduleListAdapter(getActivity(), statsList);
		paymentScheduleList.setAdapter(adapter);
		// Must come after setAdapter, because the helper returns early when the list has no
		// adapter.
		setListViewHeightBasedOnChildren(paymentScheduleList);
		/*
		 * Similarly set the adapter for similar accounts ListView.
		 * */
		SimilarAccountListAdapter accAdapter = new SimilarAccountListAdapter(getActivity(), similarList);
		similarAccListView.setAdapter(accAdapter);
		setListViewHeightBasedOnChildren(similarAccListView);
		
		// The stored setting is applied before the listener is attached, so restoring it does not
		// write back to preferences.
		if(preferences.getBoolean("autoLogIn", false))
			autoLogInSwitch.setChecked(true);
		
		autoLogInSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// commit writes synchronously on the UI thread.
				preferences.edit().putBoolean("autoLogIn", isChecked).commit();
			}
		});
		
		final ScrollView scrollview = (ScrollView) view.findViewById(R.id.scrollview);
		// Posted so the jump to the top runs after the layout pass that the list height changes
		// trigger.
		scrollview.post(new Runnable() { 
		    @Override
		    public void run() { 
		        scrollview.fullScroll(ScrollView.FOCUS_UP);
		    } 
		});
		if(alertDialog!=null)
			alertDialog.dismiss();
	}//method populateDashBoardItems
	
	/**** Method for Setting the Height of the ListView dynamically.
	    **** Hack to fix the issue of not showing all the items of the ListView
	    **** when placed inside a ScrollView  ****/
	    public static void setListViewHeightBasedOnChildren(ListView listView) {
	        ListAdapter listAdapter = listView.getAdapter(); 
	        if (listAdapter == null) 
	            return;

	        // UNSPECIFIED mode, so rows are measured without a width constraint.
	        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
	        int totalHeight = 0;
	        View view = null;
	        // Measures every row. The previous row is passed back as the convert view, and only
	        // the first row gets explicit layout parameters.
	        for (int i = 0; i < listAdapter.getCount(); i++) {
	            view = listAdapter.getView(i, view, listView);
	            if (i == 0)
	                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

	            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
	            totalHeight += view.getMeasuredHeight();
	        }
	        ViewGroup.LayoutParams params = listView.getLayoutParams();
	        // Row heights plus one divider between each pair: 3 rows of 50 px with 2 px dividers
	        // give 150 + 4 = 154, and no rows give 0.
	        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
	        listView.setLayoutParams(params);
	        listView.requestLayout();
	    }//public static void setListViewHeightBasedOnChildren(ListView listView)

		@Override
		public void onClick(View v) {

			
		}//public void onClick(View v)
	

}
