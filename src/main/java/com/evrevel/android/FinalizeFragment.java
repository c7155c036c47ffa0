/*
 * Implements the last page of a multi-page application form. It collects a cell number, an email,
 * acceptance of the terms and a drawn signature, and adds them to the static ApplyActivity.hashMap
 * that earlier pages have already filled. It then posts the whole map as form parameters with a
 * shared AsyncHttpClient. onCreateView stores the inflated view, and onActivityCreated looks up
 * every widget in it, so the lookups depend on that order. A server reply with a message opens a
 * dialog whose Okay button finishes the hosting ApplyActivity. Back moves ApplyActivity.duplicate
 * to item 2.
 */
package com.evrevel.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.evrevel.android.helper.ShowAlertDialog;
import com.evrevel.android.helper.SimpleConnectionCheck;
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.json.JSONException;
import org.json.JSONObject;

public class FinalizeFragment extends Fragment implements View.OnClickListener {

    /**
     * Assigned in onCreateView and read by onActivityCreated and the click handlers, so it holds
     * the layout of the current view.
     */
    View view;
    EditText cell, email;
    SignaturePad signaturePad;
    SwitchCompat switchTerm;
    private Button mClearButton;
    TextView viewTerms;
    /**
     * Driven only by the signature pad listener. It starts false, so submitting with an untouched
     * pad shows the missing-details toast.
     */
    boolean isSigned = false;
    /**
     * Static, so every instance shares one client. It is replaced each time onCreate runs.
     */
    private static AsyncHttpClient client;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Keeps this instance across activity recreation, so isSigned and the client survive a
        // rotation and onCreate is not run again for the retained instance.
        setRetainInstance(true);

        // Maps the http scheme to plain sockets on port 80 and https to SSL sockets on port 443,
        // so the client can reach either kind of URL.
        SchemeRegistry schemeRegistry = new SchemeRegistry( );
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80) );
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        client = new AsyncHttpClient(schemeRegistry);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.finalize_information_layout, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // buttons
        BootstrapButton submitButton = (BootstrapButton) view.findViewById(R.id.submitButton);
        submitButton.setOnClickListener(this);
        BootstrapButton backButton = (BootstrapButton) view.findViewById(R.id.backButton);
        backButton.setOnClickListener(this);
        // edittexts
        cell = (EditText)view.findViewById(R.id.cellPhoneEditText);
        email = (EditText) view.findViewById(R.id.emailEditText);
        // switch
        switchTerm = (SwitchCompat)view.findViewById(R.id.termsSwitch);
        // textviews
        viewTerms = (TextView) view.findViewById(R.id.viewTemsTextView);
        viewTerms.setOnClickListener(this);
        // signature
        mClearButton = (Button) view.findViewById(R.id.clear_button);
        signaturePad=(SignaturePad) view.findViewById(R.id.signature_pad);

        // restore instance
        if (savedInstanceState != null) {
            Log.i("not null", "saved");
            // Reads the saved copy of the shared map, not the live one. Only cell and
            // email are put back into their fields here.
            HashMap<String, String> hashMap = (HashMap<String, String>) savedInstanceState.getSerializable("hashMap");
            cell.setText(hashMap.get("user_cell"));
            email.setText(hashMap.get("user_email"));
        }
        // Keeps isSigned and the clear button's enabled state in step with whether the pad holds a
        // signature.
        signaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {
            }

            @Override
            public void onSigned() {
                // Mark as signed and enable the clear button
                isSigned = true;
                mClearButton.setEnabled(true);
            }

            @Override
            public void onClear() {
                // Mark as unsigned and disable the clear button
                isSigned = false;
                mClearButton.setEnabled(false);
            }
        });

        mClearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                signaturePad.clear();

            }
        });


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the live shared map, with every value any page has stored so far, under the key
        // "hashMap". The financial page uses the same key, and each page restores only its own
        // entries from it.
        outState.putSerializable("hashMap", ApplyActivity.hashMap);
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.submitButton:
                // Checks run in a fixed order: the terms switch first, then the phone, the email
                // and the signature, each with its own message on failure. The && chain stops at
                // the first failing field. For example, a 9-character phone sets the phone error
                // and leaves the email's error state as it was.
                if (switchTerm.isChecked()) {
                    if (validate(cell) && validate(email) && isSigned) {
                        // The shared map is written only after every check passes. A repeated
                        // submit overwrites these four keys and leaves the other pages' entries
                        // untouched.
                        ApplyActivity.hashMap.put("terms", "1");
                        ApplyActivity.hashMap.put("user_cell", cell.getText().toString());
                        ApplyActivity.hashMap.put("user_email", email.getText().toString());
                        // The signature travels as a text parameter, a PNG Base64 string, among
                        // the other form fields.
                        ApplyActivity.hashMap.put("signature", encodeSignature(signaturePad.getSignatureBitmap()));

                        // Every key/value pair of the shared map becomes one form parameter of the
                        // POST.
                        RequestParams questionsModel = new RequestParams(ApplyActivity.hashMap);

                        // Connectivity is checked before the progress dialog is shown, so while
                        // offline only the message dialog appears and nothing is posted.
                        SimpleConnectionCheck checkCon = new SimpleConnectionCheck(getActivity());
                        if (checkCon.isNetworkConnected()) {

                            final ShowAlertDialog alertDialog = new ShowAlertDialog(getActivity(),"Submitting form..");
                            alertDialog.show(getFragmentManager(),"");

                            // Up to 3 retries with a timeout of 300000 ms, that is 5 minutes.
                            client.setMaxRetriesAndTimeout(3, 300000);
                            // The endpoint URL is the concatenation of three LogInActivity
                            // constants.
                            client.post(LogInActivity.API_STRING + LogInActivity.APPLY + LogInActivity.API_TRUE, questionsModel, new JsonHttpResponseHandler(){

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                    // The form was left before the answer came, so there is no screen to show it on.
                                    if (!isAdded()) return;
                                    try {
                                        // The server's "message" text is shown in the completion
                                        // dialog, whose Okay closes the whole application
                                        // activity.
                                        showCompletion(getActivity(), response.getString("message"));
                                        alertDialog.dismiss();
                                        Log.i("success form",response.toString(3));


                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                    // A failure without a body (no connection), or one for a form
                                    // that was left, is handled like one whose body is not JSON.
                                    if (errorResponse == null || !isAdded()) {
                                        // Routes to the String overload, which closes the progress
                                        // dialog and shows the retry toast only while the fragment
                                        // is still attached.
                                        onFailure(statusCode, headers, (String) null, throwable);
                                        return;
                                    }
                                    try {
                                        // A JSON error body is shown through the same completion
                                        // dialog as a success, so its Okay also finishes the
                                        // activity.
                                        showCompletion(getActivity(), errorResponse.getString("message"));
                                        alertDialog.dismiss();
                                        Log.i("success form",errorResponse.toString(3));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                    // Reached when the failure body is not JSON or missing: the
                                    // progress dialog closes and the form stays open to be sent
                                    // again.
                                    Log.i("submit form", String.valueOf(responseString));
                                    alertDialog.dismiss();
                                    if (isAdded()) {
                                        Toast.makeText(getActivity(), "Something went wrong. Please try again", Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                        } else {
                            checkCon.displayMessageDialog("Network connection error", "Please check your internet connection");
                        }


                    } else {
                        Toast.makeText(getActivity(), "Please provide all necessary details", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "Please accept the Terms And Conditions to proceed", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.viewTemsTextView:
                // Shows the terms text from resources. The user's answer sets the switch that the
                // submit path checks first.
                showTermsAndConditions(getActivity(), getResources().getString(R.string.terms_and_conditions));
                break;
            case R.id.backButton:
                // Returns to pager item 2, the item the financial page's Next moves to.
                ApplyActivity.duplicate.setCurrentItem(2);
                break;
            default:
                break;
        }
    }
    /**
     * The dialog cannot be cancelled, so it closes only through a button. "I Agree" turns the
     * terms switch on and "I Disagree" turns it off, overriding any earlier toggle.
     */
    private void showTermsAndConditions(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("I Agree", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        switchTerm.setChecked(true);
                    }
                })
                .setNegativeButton("I Disagree", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        switchTerm.setChecked(false);
                    }
                });

        Log.i("builder","dialog");
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * The dialog cannot be cancelled, so Okay is the only way out. Okay casts the context to
     * ApplyActivity and finishes it, so the caller must pass that activity.
     */
    private void showCompletion(final Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        ((ApplyActivity)context).finish();
                    }
                });

        Log.i("builder","dialog");
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Returns whether the field passes and, as a side effect, sets or clears its inline error. The
     * phone check looks only at length, so any 10 characters pass; "555123456" gives "Phone must
     * be 10 digits". The email only has to be non-empty. An id not listed here always passes.
     */
    private boolean validate(EditText editText) {
        boolean valid = false;
        switch (editText.getId()) {
            case R.id.cellPhoneEditText:
                if (editText.getText().toString().isEmpty()) {
                    editText.setError("This field must not be empty");
                } else if (editText.getText().toString().length() != 10) {
                    editText.setError("Phone must be 10 digits");
                } else {
                    editText.setError(null);
                    valid = true;
                }
                break;
            case R.id.emailEditText:
                if (editText.getText().toString().isEmpty()) {
                    editText.setError("This field must not be empty");
                } else {
                    editText.setError(null);
                    valid = true;
                }
                break;
            default:
                valid = true;
                break;
        }

        return valid;
    }
    /**
     * PNG is lossless, so the quality argument of 100 has no effect. Base64.DEFAULT wraps its
     * output into lines, so the string contains newline characters.
     */
    private String encodeSignature(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100 , outputStream);
        return Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
    }

}
