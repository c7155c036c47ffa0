/*
 * Collects the applicant's personal details as one page of ApplyActivity's paged form, writing
 * them into the shared static ApplyActivity.hashMap under keys such as "full_name" and "ssn". Next
 * validates every field and the residence spinner. Only if all pass does it store the values and
 * move the pager to page 3, while Back moves to page 1 without storing. The birth date is chosen
 * through DatePickerFragment, which is given the date view. After recreation the fields are
 * refilled from the copy of the shared map saved in the bundle.
 */
package com.evrevel.android;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.evrevel.android.helper.DatePickerFragment;
import com.evrevel.android.helper.NoDefaultSpinner;

import java.util.HashMap;

public class PersonalInformationFragment extends Fragment implements View.OnClickListener{

    View view;

    NoDefaultSpinner residenceOwnerSpinner;

    EditText fullname, homeadd, city, zip, state, ssn, homephone;

    TextView dobEditText;

    /**
     * Starts false and is changed only by the spinner listener below, so Next fails until the
     * spinner reports a selection.
     */
    boolean spinnerSelected = false;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        // Keeps this instance and its fields across configuration changes of the hosting activity.
        setRetainInstance(true);

        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.personal_information_layout, container,false );

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        //initiate and set items for spinner
        residenceOwnerSpinner = (NoDefaultSpinner) view.findViewById(R.id.residenceOwnSpinner);
        // Choices come from the res_own_array resource, shown with the platform's plain spinner
        // layouts.
        ArrayAdapter<CharSequence> noAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.res_own_array, android.R.layout.simple_spinner_item);
        noAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        residenceOwnerSpinner.setAdapter(noAdapter);
        residenceOwnerSpinner.setOnItemSelectedListener(onItemSelectedListener);

        BootstrapButton backButton = (BootstrapButton) view.findViewById(R.id.backButton);
        backButton.setOnClickListener(this);

        BootstrapButton nextButton = (BootstrapButton) view.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(this);

        // A TextView rather than an EditText, so it is not typed into; a click opens the date
        // picker.
        dobEditText = (TextView) view.findViewById(R.id.dobEditText);
        dobEditText.setOnClickListener(this);

        fullname = (EditText) view.findViewById(R.id.fullNameEditText);
        homeadd = (EditText) view.findViewById(R.id.homeAddEditText);
        city = (EditText) view.findViewById(R.id.cityLocEditText);
        state = (EditText) view.findViewById(R.id.stateLocEditText);
        zip = (EditText) view.findViewById(R.id.zipCodeEditText);
        ssn = (EditText) view.findViewById(R.id.SSNEditText);
        homephone = (EditText) view.findViewById(R.id.homePhoneEditText);

        // The map holds whatever keys any page had stored when it was saved; a key never stored
        // gives null and leaves its field empty.
        if(savedInstanceState != null){
            Log.i("not null", "saved");

            HashMap<String, String> localHashMap = (HashMap<String, String>) savedInstanceState.getSerializable("hashMap");

            fullname.setText(localHashMap.get("full_name") );
            homeadd.setText(localHashMap.get("home_address"));
            city.setText(localHashMap.get("user_city"));
            state.setText(localHashMap.get("user_state"));
            zip.setText(localHashMap.get("user_zip"));
            ssn.setText(localHashMap.get("ssn"));
            homephone.setText(localHashMap.get("home_phone"));
            dobEditText.setText(localHashMap.get("birth_date"));


        }

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Saves the whole shared map, not only this page's fields, before the base class writes
        // its own state.
        outState.putSerializable("hashMap", ApplyActivity.hashMap);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.nextButton:
                // The && chain stops at the first failing check, so only that field gets an error
                // mark and later fields are not examined. With city empty, zip, state, ssn and
                // phone keep their old marks. The birth date is checked inline because it is a
                // TextView filled by the picker.
                if(validate(fullname) && validate(homeadd) && validate(city) && validate(zip) && validate(state) &&
                        validate(ssn) && !(dobEditText.getText().toString().isEmpty()) && validate(homephone) && spinnerSelected ){

                    // Values are written only after every check has passed, so a failed Next
                    // leaves the map unchanged.
                    ApplyActivity.hashMap.put("full_name", fullname.getText().toString());
                    ApplyActivity.hashMap.put("home_address", homeadd.getText().toString());
                    ApplyActivity.hashMap.put("user_city", city.getText().toString());
                    ApplyActivity.hashMap.put("user_zip", zip.getText().toString());
                    ApplyActivity.hashMap.put("user_state", state.getText().toString());
                    ApplyActivity.hashMap.put("res_type", residenceOwnerSpinner.getSelectedItem().toString());
                    ApplyActivity.hashMap.put("birth_date", dobEditText.getText().toString());
                    ApplyActivity.hashMap.put("ssn", ssn.getText().toString());
                    ApplyActivity.hashMap.put("home_phone", homephone.getText().toString());

                    // Page 3 follows this page and page 1 precedes it, as the back button below
                    // shows.
                    ApplyActivity.duplicate.setCurrentItem(3);

                }
                else{
                    Toast.makeText(getActivity(), "Please provide all necessary details", Toast.LENGTH_LONG).show();
                }

                break;

            case R.id.backButton:
                ApplyActivity.duplicate.setCurrentItem(1);
                break;

            case R.id.dobEditText:

                // The date view is passed to the picker; this fragment reads the date back only
                // from that view, on Next or when saving.
                DatePickerFragment datePickerFragment = new DatePickerFragment(dobEditText);

                datePickerFragment.show(getFragmentManager(), "date picker");

                break;

            default:
                break;
        }

    }

    //validating edittexts
    private boolean validate(EditText editText){

        // Fields are matched by view id; an id not listed below leaves valid true, so such a field
        // passes. Each case also sets or clears the field's error mark.
        boolean valid = true;

        switch (editText.getId()) {


            case R.id.fullNameEditText:
                if(editText.getText().toString().isEmpty()){
                    editText.setError("This field must not be empty");

                    valid = false;
                }
                else{

                    editText.setError(null);

                    valid =  true;
                }
                break;

            case R.id.homeAddEditText:
                if(editText.getText().toString().isEmpty()){
                    editText.setError("This field must not be empty");

                    valid =  false;
                }
                else{

                    editText.setError(null);

                    valid = true;
                }
                break;

            case R.id.cityLocEditText:
                if(editText.getText().toString().isEmpty()){
                    editText.setError("This field must not be empty");

                    valid = false;
                }
                else{

                    editText.setError(null);

                    valid =  true;
                }
                break;

            case R.id.stateLocEditText:
                if(editText.getText().toString().isEmpty()){
                    editText.setError("This field must not be empty");

                    valid =  false;
                }
                else{

                    editText.setError(null);

                    valid = true;
                }
                break;

            case R.id.zipCodeEditText:
                if(editText.getText().toString().isEmpty()){
                    editText.setError("This field must not be empty");

                    valid =  false;
                }
                else{
                    // Only the length is tested, so "12345" passes while "1234" or "123456" fails
                    // with the zip message; the characters themselves are not checked.
                    if(editText.getText().toString().length() != 5){
                        editText.setError("Zip must be 5 digits long");

                        valid = false;
                    }
                    else{

                        editText.setError(null);

                        valid = true;
                    }
                }

                break;

            case R.id.dobEditText:
                if(editText.getText().toString().isEmpty()){
                    editText.setError("This field must not be empty");

                    valid =  false;
                }
                else{

                    editText.setError(null);

                    valid = true;
                }
                break;

            case R.id.SSNEditText:
                if(editText.getText().toString().isEmpty()){
                    editText.setError("This field must not be empty");

                    valid =  false;
                }
                else{
                    // Exactly 9 characters as typed; a value entered with dashes, such as
                    // "123-45-6789" at 11 characters, fails.
                    if(editText.getText().toString().length() != 9){
                        editText.setError("Social Security Number must be 9 digits");

                        valid = false;
                    }
                    else{

                        editText.setError(null);

                        valid = true;
                    }
                }
                break;

            case R.id.homePhoneEditText:
                if(editText.getText().toString().isEmpty()){
                    editText.setError("This field must not be empty");

                    valid =  false;
                }
                else{
                    // Exactly 10 characters; a 7-character number fails with the phone message.
                    if(editText.getText().toString().length() != 10){
                        editText.setError("Phone must be 10 digits");

                        valid =  false;
                    }
                    else{

                        editText.setError(null);

                        valid = true;
                    }
                }
                break;
        }

        return valid;
    }

    //SPINNER LISTENER
    private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

            // Any reported selection, at any position, counts as chosen.
            spinnerSelected = true;

        }

        @Override
        public void onNothingSelected(AdapterView<?> parentView) {

            // Reset when the spinner reports no selection, so Next fails again.
            spinnerSelected = false;

        }
    };

}
