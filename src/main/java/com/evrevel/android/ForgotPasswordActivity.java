/*
 * Sends a password-reset request for the typed username and reports the outcome. A click on the
 * reset button checks that the field is not empty and shows a ShowAlertDialog. It then posts the
 * username to an address built from LogInActivity's constants. On success the dialog closes and
 * the portal's "message" appears as a long toast. On failure the dialog stays up, shows that
 * message and can be closed by a tap outside it.
 */
package com.evrevel.android;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.evrevel.android.helper.ShowAlertDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Asks the portal to reset the password of a username, and shows the portal's message.
 */
public class ForgotPasswordActivity extends ActionBarActivity implements View.OnClickListener {

	EditText usernameEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Calligraphy needs its default font set before setContentView inflates the layout, or the
		// inflated views keep the system font.
		CalligraphyConfig.initDefault("Lato-Regular.ttf", R.attr.fontPath);
		setContentView(R.layout.activity_forgot_password);
		usernameEditText = (EditText) findViewById(R.id.forgotUserNameField);
		BootstrapButton resetButton = (BootstrapButton) findViewById(R.id.resetButton);
		resetButton.setOnClickListener(this);
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wrapping the base context is what lets Calligraphy apply the font during inflation;
		// without it initDefault has no effect.
		super.attachBaseContext(new CalligraphyContextWrapper(newBase));
	}

	@Override
	public void onClick(View view) {
		if (usernameEditText.getText().toString().isEmpty()) {
			usernameEditText.setError("username must not be empty");
			return;
		}
		// Clears the error left by an earlier click made with the field empty.
		usernameEditText.setError(null);

		final ShowAlertDialog alertDialog = new ShowAlertDialog(this, "Sending request...");
		alertDialog.show(getSupportFragmentManager(), "alertDialog");

		RequestParams params = new RequestParams();
		params.put("username", usernameEditText.getText().toString());

		// The address is the plain concatenation API_STRING + FORGOT + API_TRUE, and username is
		// the one form field sent.
		new AsyncHttpClient().post(getApplicationContext(), LogInActivity.API_STRING + LogInActivity.FORGOT + LogInActivity.API_TRUE, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				alertDialog.dismiss();
				try {
					Toast.makeText(ForgotPasswordActivity.this, response.getString("message"), Toast.LENGTH_LONG).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				try {
					alertDialog.setMessage(errorResponse.getString("message"));
					alertDialog.getDialog().setCanceledOnTouchOutside(true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
