/*
 * Shows the signed-in user's reward gifts and point total in a list, fetching them as JSON from
 * the gifts endpoint with the username stored under "userId" in default preferences. onCreate
 * builds the shared HTTP client, onCreateView inflates the layout and reads the user id, and
 * onActivityCreated opens a loading dialog before choosing a data source. That source is a saved
 * bundle, the fields kept on the retained instance, or a fresh request. Every source ends in
 * populateRewardsList, which closes the dialog, keeps the rows and points, and records which user
 * they belong to.
 */
package com.evrevel.android;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evrevel.android.helper.RewardsListAdapter;
import com.evrevel.android.helper.ShowAlertDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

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

public class FragmentRewards extends Fragment {

	View view;
	/**
	 * dataUserId is set only when a list is shown, so a new instance starts with null; userId is
	 * read again from preferences on each view creation.
	 */
	String userId,dataUserId;
	
	/**
	 * Rebuilt on every view creation and held in static fields shared by all instances.
	 */
	public static ImageLoaderConfiguration  config;
	public static DisplayImageOptions options;
	
	/**
	 * Evaluated once when this class is initialized; API_TRUE ends with "username=", so appending
	 * a user id such as "jdoe" gives "gifts.php?api=true&source=faf&username=jdoe" after the base.
	 */
	private static final String API_STRING = LogInActivity.API_STRING + LogInActivity.GIFTS + LogInActivity.API_TRUE;
	
	/**
	 * Static, so each onCreate replaces the client that every instance uses.
	 */
	private static AsyncHttpClient client;
	
	List<HashMap<String, String>> rewardsDataList;
	String totalPoints;
	
	SharedPreferences preferences;
	ShowAlertDialog showAlertDialog;
	
	TextView totalPointsTextView;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps rewardsDataList, totalPoints and dataUserId across
		// configuration changes, so onActivityCreated can reuse them without a new request.
		setRetainInstance(true);
		
		// Plain sockets on port 80 and the default SSL socket factory on port 443 are registered
		// so the client can reach both schemes.
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	    schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
								
	    client = new AsyncHttpClient(schemeRegistry);
	    
		
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.fragment_rewards, container, false);
		
		
		// Five loader threads at maximum priority and LIFO order, so the newest requests are
		// served first. The disk cache holds at most 20 * 1024 * 1024 = 20,971,520 bytes and 100
		// files named by MD5, and images saved to disk are bounded to 480 by 320.
		config = new ImageLoaderConfiguration.Builder(getActivity()).threadPriority(Thread.MAX_PRIORITY)
		           .denyCacheImageMultipleSizesInMemory()
		           .threadPoolSize(5)
		           .diskCacheFileNameGenerator(new Md5FileNameGenerator())
		           .diskCacheSize(20 * 1024 * 1024)
		           .diskCacheFileCount(100)
		           .diskCacheExtraOptions(480, 320, null)
		           .tasksProcessingOrder(QueueProcessingType.LIFO)
		           .writeDebugLogs()
		           .build();
		
		// Empty or failed image URIs fall back to the launcher icon. Images are cached on disk
		// only, scaled exactly, decoded as RGB_565 (2 bytes per pixel) and faded in over 300 ms.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_launcher)
		           .showImageOnFail(R.drawable.ic_launcher)
		           .resetViewBeforeLoading(true)
		           .cacheOnDisk(true)
		           .cacheInMemory(false)
		           .imageScaleType(ImageScaleType.EXACTLY)
		           .bitmapConfig(Bitmap.Config.RGB_565)
		           .considerExifParams(true)
		           .displayer(new FadeInBitmapDisplayer(300))
		           .build();
		
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity() );
		
		// The empty default leaves the dashboard's name view blank when no user id is stored.
		DashboardActivity.userNameTextView.setText(preferences.getString("userId", ""));
		
		userId = preferences.getString("userId", "");
		
		return view;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Lists built in onSuccess are ArrayLists, so the cast holds; a null list is stored as
		// null.
		outState.putSerializable("rewardsDataList", (Serializable) rewardsDataList);
		
		outState.putString("totalPoints", totalPoints);
	}

	
	@SuppressWarnings("unchecked")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Only populateRewardsList dismisses this dialog; on a request or parse error it stays
		// open showing the error text.
		showAlertDialog = new ShowAlertDialog(getActivity(), "Loading...");
		
		showAlertDialog.show(getFragmentManager(), "loading");
		
		
		// Data kept for another account than the one now in "userId" is dropped, so it loads again.
		if(!userId.equals(dataUserId)){
			savedInstanceState = null;
			rewardsDataList = null;
		}
		// The bundle is used only if it survived the user check above. Otherwise the retained
		// fields are tried, and a request is sent only when neither holds data and a user id
		// exists.
		if (savedInstanceState != null){

			 
			 this.populateRewardsList((List<HashMap<String, String>>) savedInstanceState.getSerializable("rewardsDataList"), 
					 savedInstanceState.getString("totalPoints"));
		}
			 
		else if((rewardsDataList != null) && (totalPoints != null)){
			
			this.populateRewardsList(rewardsDataList, totalPoints);
		}
		else if(!userId.isEmpty()){
			// get API details
			
			client.setMaxRetriesAndTimeout(3, 300000);
			
			client.get(API_STRING + userId, new JsonHttpResponseHandler(){

				
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					
					// The screen was left before the answer came; it loads again when shown.
					if(!isAdded()) return;
					try {
						
						// Gift picture paths are joined to this base; with base "img" and picture
						// "a.png" the row gets "img/a.png".
						String IMAGE_BASE_URL = response.getString("image");
						JSONObject data = response.getJSONObject("data");
						String totalPoints = data.getString("points");
						JSONArray giftsArray = data.getJSONArray("gifts");
						
						List<HashMap<String, String>> rewardsList = new ArrayList<HashMap<String,String>>();
						for(int i = 0; i < giftsArray.length(); i++){
							JSONObject jsonObject = (JSONObject) giftsArray.get(i);
							
							HashMap<String, String> tempMap = new HashMap<String, String>();
							
							tempMap.put("rewardId", jsonObject.getString("id"));
							// The account total is copied into every row, so each map carries it
							// next to that gift's costs.
							tempMap.put("totalPoints", totalPoints);
							tempMap.put("actualRewardCost", jsonObject.getString("points_value"));
							tempMap.put("rewardImage", IMAGE_BASE_URL + "/" + jsonObject.getString("picture"));
							tempMap.put("rewardProgress", jsonObject.getString("percent"));
							tempMap.put("rewardName", jsonObject.getString("title"));
							// A gift whose "points" is "5" shows cost "5K"; the raw "points_value"
							// is kept separately as actualRewardCost.
							tempMap.put("rewardCost", jsonObject.getString("points") + "K");
							tempMap.put("rewardFeature", trimBr(jsonObject.getString("description")));
							
							// Adding at index i to a list holding exactly i entries appends, so
							// rows keep the JSON array's order.
							rewardsList.add(i, tempMap);
							
						}
						populateRewardsList(rewardsList, totalPoints);  
						
						} catch (JSONException e) {
							e.printStackTrace();
							// A single missing key aborts the whole list, and nothing is shown.
							showAlertDialog.setMessage("Something went wrong. Please try again");
						}
					
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					// Shows the portal's message, or a plain text when the failure has no body.
					showAlertDialog.setFailureMessage(errorResponse);
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					showAlertDialog.setMessage(responseString);
				}
				
			});
		}
	}
	
	
	/**
	 * Stores the rows and total in the fields that onSaveInstanceState and the retained instance
	 * rely on. It also ties them to the current userId, so a later account change forces a reload.
	 * Views are looked up on each call because the view is recreated while the instance is
	 * retained.
	 */
	private void populateRewardsList(List<HashMap<String, String>> rewardsDataList, String totalPoints ){
		
		showAlertDialog.dismiss();
		this.rewardsDataList = rewardsDataList;
		this.totalPoints = totalPoints;
		dataUserId = userId;
		
		totalPointsTextView = (TextView) view.findViewById(R.id.pointsEarnTextView);
		totalPointsTextView.setText(totalPoints);
		
		ListView rewardsListView = (ListView) view.findViewById(R.id.rewardslistView);
		
		
		RewardsListAdapter rewardsListAdapter = new RewardsListAdapter(getActivity(), rewardsDataList, userId);
		
		rewardsListView.setAdapter(rewardsListAdapter);
	}
	
	private String trimBr(String string){
		
		// Removes only the exact lowercase "<br>", so "A<br>B" becomes "AB" while "<br/>" or
		// "<BR>" stay.
		return string.replace("<br>", "");
	}

	
	
}
