package com.evrevel.android.helper;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import org.json.JSONObject;

/**
 * Progress dialog shown while a request runs. setMessage changes the text, also while it shows.
 */
public class ShowAlertDialog extends DialogFragment {

    String message;

    public ShowAlertDialog() {
    }

    public ShowAlertDialog(Context context, String message) {
        this.message = message;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A copy that the system restores after a rotation belongs to no request: the request's
        // answer closes the copy it showed, so this one closes now.
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    /** Does nothing for a copy that a rotation has already taken off the screen. */
    @Override
    public void dismiss() {
        if (getFragmentManager() != null) {
            super.dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(message);
        return dialog;
    }

    public void setMessage(String message) {
        this.message = message;
        if (getDialog() != null) {
            ((ProgressDialog) getDialog()).setMessage(message);
        }
    }

    /** Shows the portal's "message" of a failed request, or a plain text when the failure has none. */
    public void setFailureMessage(JSONObject errorResponse) {
        String fallback = "Something went wrong. Please try again";
        setMessage(errorResponse == null ? fallback : errorResponse.optString("message", fallback));
    }
}
