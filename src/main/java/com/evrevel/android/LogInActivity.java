/*
 * Signs a user in against the login endpoint and routes the screen's other controls to applying,
 * password recovery, the phone dialer and a chat web page. Its static strings form every endpoint
 * URL, which other screens such as FragmentRewards join with a username. onCreate wires the views
 * and, when auto-login was saved, pre-fills the fields. onClick validates input and checks the
 * network before doSignIn posts the credentials. A successful answer stores the username under
 * "userId" in default preferences and opens the dashboard, while a refusal clears those
 * preferences.
 */
package com.evrevel.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.evrevel.android.helper.ShowAlertDialog;
import com.evrevel.android.helper.SimpleConnectionCheck;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LogInActivity extends ActionBarActivity implements View.OnClickListener{

	/**
	 * URLs are joined as base + page + API_TRUE; LOG_IN gives
	 * "login.php?api=true&source=faf&username=" after the base. API_TRUE ends with an empty
	 * username for callers to append to.
	 */
	public static String API_STRING = "https://portal.example/";
	public static String LOG_IN = "login.php";
	public static String APPLY = "apply.php";
	public static String DASH_BOARD = "dashboard.php";
	public static String FUNDS = "funds.php";
	public static String GIFTS = "gifts.php";
	public static String UPLOAD = "upload.php";
	public static String FORGOT = "forgot.php";
	public static String API_TRUE = "?api=true&source=faf&username=";
	public static String API_WEB = "test.php";
	
	EditText usernameEditText, passwordEditText;
	
	SharedPreferences preferences;
	
	SwitchCompat autoLoginswitch;
	
	/**
	 * Static, so the client built by the latest onCreate is the one doSignIn uses.
	 */
	private static AsyncHttpClient client;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	    schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		
	    client = new AsyncHttpClient(schemeRegistry);
	    
        
		
		// Set before setContentView so the inflated views pick up the default font through the
		// wrapper from attachBaseContext.
		CalligraphyConfig.initDefault("Lato-Regular.ttf", R.attr.fontPath);
		setContentView(R.layout.activity_log_in );
		
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		Button applyButton = (Button) findViewById(R.id.applyButton);
		applyButton.setOnClickListener(this);	
		
		ImageView chat = (ImageView) findViewById(R.id.chatImageView);
		chat.setOnClickListener(this);
		
		TextView forgot = (TextView) findViewById(R.id.forgotTextView);
		forgot.setOnClickListener(this);
		
		TextView phoneCall = (TextView) findViewById(R.id.callPhoneTextView);
		phoneCall.setOnClickListener(this);
		
		usernameEditText = (EditText) findViewById(R.id.userNameField);
		passwordEditText = (EditText) findViewById(R.id.passwordField);
		
		autoLoginswitch = (SwitchCompat) findViewById(R.id.switch1);
		
		TextView t2= (TextView) findViewById(R.id.copyRightTextView);
		t2.setMovementMethod(LinkMovementMethod.getInstance());
	
		BootstrapButton signInButton = (BootstrapButton) findViewById(R.id.signInButton);
		signInButton.setOnClickListener(this);
		
		// This only pre-fills the fields and sets the switch; the user still has to press sign in.
		if(preferences.getBoolean("autoLogIn", false)){
			autoLoginswitch.setChecked(true);
			usernameEditText.setText(preferences.getString("parfundingUser", ""));
			passwordEditText.setText(preferences.getString("parfundingPass", ""));
		}
	
		
		
	}
	
	@Override
	protected void attachBaseContext(Context newBase) {
		// Wrapping the base context lets Calligraphy apply fonts to the views this activity
		// inflates.
		super.attachBaseContext(new CalligraphyContextWrapper(newBase));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.log_in, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings item is consumed without doing anything.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		
		case R.id.applyButton:{
			Intent intent = new Intent(this, ApplyActivity.class);
			startActivity(intent);
		}
			
			break;
			
		case R.id.signInButton: {
			
			// Both fields are checked separately, so an empty username and an empty password each
			// get their own error mark at once.
			if(usernameEditText.getText().toString().isEmpty() || passwordEditText.getText().toString().isEmpty()){
				
				if(usernameEditText.getText().toString().isEmpty()){
					
					usernameEditText.setError("username must not be empty");
				}
				if(passwordEditText.getText().toString().isEmpty()){
					
					passwordEditText.setError("password must not be empty");
				}
			}
			else{
				// Clears marks left by an earlier failed attempt.
				usernameEditText.setError(null);
				passwordEditText.setError(null);
				
				// Credentials and the flag are written before the network check, so they stay
				// saved when there is no connection; a portal refusal in doSignIn clears them.
				if(autoLoginswitch.isChecked()){
					
					
					preferences.edit().putString("parfundingUser", usernameEditText.getText().toString())
					.putString("parfundingPass", passwordEditText.getText().toString()) 
					.putBoolean("autoLogIn", true).commit();
				}
				
				SimpleConnectionCheck connectionCheck = new SimpleConnectionCheck(this);
				if(connectionCheck.isNetworkConnected()){
					
					doSignIn(usernameEditText.getText().toString(), passwordEditText.getText().toString());
				}
				else{
					
					connectionCheck.displayMessageDialog("Network connection error!!", "Please check your internet connection");
				}
			}
		}
			
			break;
			
		case R.id.forgotTextView:{
			
			Intent intent = new Intent(this, ForgotPasswordActivity.class);
			startActivity(intent);
		}
			
			break;
			
		case R.id.callPhoneTextView: {
			
			
	 		// ACTION_DIAL only opens the dialer with the number filled in; the user places the
	 		// call.
	 		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:5555550100"));
	 		startActivity(intent);
		}
			
			break;
		
		case R.id.chatImageView: {
			
			Intent intent = new Intent(this, WebViewActivity.class);
			// The chat page is the base URL plus API_WEB, passed to WebViewActivity under the
			// "web_url" extra.
			intent.putExtra("web_url", LogInActivity.API_STRING + LogInActivity.API_WEB);
			startActivity(intent);
		}
		
		break;
			
		default:
			break;
		}
		
	}

	/**
	 * Shows a "Validating user..." dialog, then posts the username and password as form fields.
	 * The URL's trailing "username=" stays empty because the credentials travel in the body. Each
	 * callback either leaves this screen or turns the dialog into an error message.
	 */
	private void doSignIn(final String userName, String password) {
		
		final ShowAlertDialog alertDialog = new ShowAlertDialog(this, "Validating user...");
		
		alertDialog.show(getSupportFragmentManager(), "alertDialog");
		
		RequestParams params = new RequestParams();
		params.put("username", userName);
		params.put("password", password);
		
		
		// Allows up to 3 retries, with 300000 ms (five minutes) as the timeout setting.
		client.setMaxRetriesAndTimeout(3, 300000);
		
		client.post(getApplicationContext(), API_STRING + LOG_IN + API_TRUE, params, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response){
				
				// "userId" holds the username typed at sign-in; FragmentRewards reads it back from
				// here.
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("userId", userName).commit();
				
				alertDialog.dismiss();
				
				try {
					
					// A response without "message" only skips the toast; the dashboard still
					// opens.
					Toast.makeText(LogInActivity.this, response.getString("message"), Toast.LENGTH_LONG).show();
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// The value was just committed from userName, which onClick ensured is not empty.
				// finish() removes the login screen from the back stack.
				if(!preferences.getString("userId", "").isEmpty()){
					
					Intent intent = new Intent(LogInActivity.this, DashboardActivity.class);
			 		startActivity(intent);
		 			finish();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				
				// A failure without a body (no connection) keeps the saved keys and shows a plain text;
				// only the portal's refusal clears them.
				if (errorResponse == null) {
					onFailure(statusCode, headers, "Something went wrong. Please try again", throwable);
					return;
				}
				// clear() removes every key in the default preferences, including the saved
				// credentials, the auto-login flag and "userId".
				preferences.edit().clear().commit();
				
				try {
					alertDialog.setMessage(errorResponse.getString("message"));
					// The dialog stays up to show the error, so tapping outside is allowed to
					// close it.
					alertDialog.getDialog().setCanceledOnTouchOutside(true);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				
				// Also reached from the JSON overload, with a fixed text, when the failure had no
				// body.
				alertDialog.setMessage(responseString);
				alertDialog.getDialog().setCanceledOnTouchOutside(true);
			}
		});
	}

	
}
