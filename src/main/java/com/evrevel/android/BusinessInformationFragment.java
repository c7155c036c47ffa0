/*
 * Collects the company details of the first application page, checks them, and on Next copies them
 * into ApplyActivity.hashMap before moving the shared pager to page 1. Views are looked up in
 * onActivityCreated from the layout inflated in onCreateView, and onClick and validate rely on
 * that order. The formation date sits in a TextView filled by a date picker and is checked only
 * for being non-empty. On save the whole shared map goes into the bundle, and on recreation the
 * fields are refilled from it by key.
 */
package com.evrevel.android;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.evrevel.android.helper.DatePickerFragment;

import java.util.HashMap;

public class BusinessInformationFragment extends Fragment implements View.OnClickListener {

    View view;
    EditText companyName;
    EditText companyAdd;
    EditText companyCity;
    EditText companyState;
    EditText companyZip;
    EditText companyPhone;
    EditText companyWebsite;
    TextView formationEditText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeping the instance across configuration changes keeps its fields, but the view is
        // inflated again, which is why onActivityCreated looks every view up anew.
        setRetainInstance(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.business_information_layout, container, false);
        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        BootstrapButton nextBUtton = (BootstrapButton) view.findViewById(R.id.nextButton);
        nextBUtton.setOnClickListener(this);
        BootstrapButton backButton = (BootstrapButton) view.findViewById(R.id.backButton);
        backButton.setOnClickListener(this);


        companyName = (EditText) view.findViewById(R.id.companyNameEditText);
        companyAdd = (EditText) view.findViewById(R.id.addressEditText);
        companyCity = (EditText) view.findViewById(R.id.cityEditText);
        companyState = (EditText) view.findViewById(R.id.stateEditText);
        companyZip = (EditText) view.findViewById(R.id.zipEditText);
        formationEditText = (TextView) view.findViewById(R.id.formDateEditText);
        companyPhone = (EditText) view.findViewById(R.id.companyPhEditText);
        companyWebsite = (EditText) view.findViewById(R.id.webAddEditText);

        formationEditText.setOnClickListener(this);

        // Only a recreated fragment restores text; on a first start the fields keep their layout
        // contents.
        if (savedInstanceState != null) {
            Log.i("not null", "saved");
            HashMap<String, String> hashMap = (HashMap<String, String>) savedInstanceState.getSerializable("hashMap");
            companyName.setText(hashMap.get("cname"));
            companyAdd.setText(hashMap.get("caddress"));
            companyCity.setText(hashMap.get("ccity"));
            companyState.setText(hashMap.get("cstate"));
            companyZip.setText(hashMap.get("czip"));
            formationEditText.setText(hashMap.get("cest"));
            companyWebsite.setText(hashMap.get("cwebsite"));
            companyPhone.setText(hashMap.get("cphone"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The whole shared map is saved, not just this page's keys, so the bundle holds the
        // answers as they stood at save time, including those from other pages.
        outState.putSerializable("hashMap", ApplyActivity.hashMap);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Back finishes the host activity instead of moving to another page, since this is the
            // first page.
            case R.id.backButton:
                getActivity().finish();
                break;

            case R.id.formDateEditText:
                // The picker is handed the TextView it fills, so the chosen date shows there and
                // counts for the Next check.
                new DatePickerFragment(formationEditText).show(getFragmentManager(), "date picker");
                break;

            case R.id.nextButton:
                // The && chain stops at the first failing field, so only that field gets an error
                // mark and later fields keep whatever error they had. The date is checked inline
                // because validate takes an EditText, and the website is copied below without
                // being required.
                if (validate(companyName) && validate(companyAdd) && validate(companyCity) && validate(companyState) && validate(companyZip)
                        && !formationEditText.getText().toString().isEmpty() && validate(companyPhone)) {
                    // These keys are also read back in onActivityCreated, so a renamed key must
                    // change in both places.
                    ApplyActivity.hashMap.put("cname", companyName.getText().toString());
                    ApplyActivity.hashMap.put("caddress", companyAdd.getText().toString());
                    ApplyActivity.hashMap.put("ccity", companyCity.getText().toString());
                    ApplyActivity.hashMap.put("cstate", companyState.getText().toString());
                    ApplyActivity.hashMap.put("czip", companyZip.getText().toString());
                    ApplyActivity.hashMap.put("cest", formationEditText.getText().toString());
                    ApplyActivity.hashMap.put("cwebsite", companyWebsite.getText().toString());
                    ApplyActivity.hashMap.put("cphone", companyPhone.getText().toString());

                    // Moves to the financial page through the static pager alias, since swiping is
                    // off.
                    ApplyActivity.duplicate.setCurrentItem(1);
                } else
                    Toast.makeText(getActivity(), "Please provide all necessary details", Toast.LENGTH_LONG).show();

                break;
        }
    }

    /**
     * Checks one field by its view id, sets or clears its error text, and returns true when it
     * passes. Every listed field must be non-empty; zip must then be exactly 5 characters and
     * phone exactly 10, counting characters rather than digits, so "12a45" passes as a zip. An id
     * with no case passes without any check.
     */
    private boolean validate(EditText textField) {
        boolean valid = false;
        switch (textField.getId()) {
            case R.id.companyNameEditText:

                if (textField.getText().toString().isEmpty())
                    textField.setError("This field must not be empty");
                else {
                    textField.setError(null);
                    valid = true;
                }

                break;

            case R.id.addressEditText:
                if (textField.getText().toString().isEmpty())
                    textField.setError("This field must not be empty");
                else {
                    textField.setError(null);
                    valid = true;
                }
                break;

            case R.id.cityEditText:
                if (textField.getText().toString().isEmpty())
                    textField.setError("This field must not be empty");
                else {
                    textField.setError(null);
                    valid = true;
                }
                break;

            case R.id.stateEditText:

                if (textField.getText().toString().isEmpty()) {
                    textField.setError("This field must not be empty");
                } else {
                    textField.setError(null);
                    valid = true;
                }
                break;

            case R.id.zipEditText:
                if (textField.getText().toString().isEmpty()) {
                    textField.setError("This field must not be empty");
                } else {
                    if (textField.getText().toString().length() != 5) {
                        textField.setError("Zip must be 5 digits long");
                    } else {
                        textField.setError(null);
                        valid = true;
                    }
                }
                break;

            case R.id.formDateEditText:
                if (textField.getText().toString().isEmpty())
                    textField.setError("This field must not be empty");
                else {
                    textField.setError(null);
                    valid = true;
                }
                break;

            case R.id.companyPhEditText:
                if (textField.getText().toString().isEmpty())
                    textField.setError("This field must not be empty");
                else {
                    if (textField.getText().toString().length() != 10) {
                        textField.setError("Phone must be 10 digits");
                    } else {
                        textField.setError(null);
                        valid = true;
                    }
                }
                break;

            case R.id.webAddEditText:
                if (textField.getText().toString().isEmpty())
                    textField.setError("This field must not be empty");
                else {
                    textField.setError(null);
                    valid = true;
                }
                break;

            default:
                valid = true;
        }
        return valid;
    }
}
