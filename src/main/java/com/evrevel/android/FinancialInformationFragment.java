/*
 * Implements the financial page of the multi-page application form. It collects a tax id, the
 * amount needed, the date needed, card volume, revenue, a business location from a spinner and an
 * ownership percentage. The percentage can be typed or dragged, and a text watcher and a seek bar
 * listener keep the two in step. Next validates every input and then writes them into the static
 * ApplyActivity.hashMap before moving ApplyActivity.duplicate to item 2. Back moves it to item 0.
 * After recreation, the saved copy of the map refills the text fields.
 */
package com.evrevel.android;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.evrevel.android.helper.DatePickerFragment;
import com.evrevel.android.helper.NoDefaultSpinner;

import java.util.HashMap;

public class FinancialInformationFragment extends Fragment implements View.OnClickListener{

    View view;
    EditText amtNeed, creditCard, taxid, revenue, sharePer;
    TextView dateNeededEditText;
    NoDefaultSpinner businessLocationSpinner;
    /**
     * Set only by the spinner's selection listener and required by Next. It starts false, so Next
     * fails until an item is chosen.
     */
    boolean spinnerSelected = false;
    SeekBar percentageSeekBar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Keeps this instance, and with it spinnerSelected, across activity recreation.
        setRetainInstance(true);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.financial_information_layout, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // spinner

        businessLocationSpinner = (NoDefaultSpinner) view.findViewById(R.id.businessLocationSpinner);
        // Items come from the busi_loc_array string array. The chosen item's text is what Next
        // stores as "biz_type".
        ArrayAdapter<CharSequence> arrayAdapter = ArrayAdapter.createFromResource(getActivity(),R.array.busi_loc_array,android.R.layout.simple_spinner_item);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        businessLocationSpinner.setAdapter(arrayAdapter);
        businessLocationSpinner.setOnItemSelectedListener(onItemSelectedListener);

        // buttons
        BootstrapButton nextButton = (BootstrapButton) view.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(this);
        BootstrapButton backButton = (BootstrapButton) view.findViewById(R.id.backButton);
        backButton.setOnClickListener(this);

        // textview

        dateNeededEditText = (TextView) view.findViewById(R.id.cashNeededByEditText);
        dateNeededEditText.setOnClickListener(this);

        // edittext
        taxid = (EditText) view.findViewById(R.id.stateTaxIdEditText);
        amtNeed = (EditText) view.findViewById(R.id.cashNeddedEditText);
        creditCard = (EditText) view.findViewById(R.id.creditCardVolumeEditText);
        revenue = (EditText) view.findViewById(R.id.revenueEditText);
        sharePer = (EditText) view.findViewById(R.id.perOwnershipEditText);

        percentageSeekBar = (SeekBar) view.findViewById(R.id.businessPerSeekBar);
        sharePer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Empty text leaves the bar where it is, so clearing the field does not move the
                // bar. Non-empty text is parsed as an integer, and setProgress clamps it into the
                // bar's range.
                if (!charSequence.toString().isEmpty()) {
                    percentageSeekBar.setProgress(Integer.valueOf(charSequence.toString()));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        percentageSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Fires for user drags and also for the setProgress call in the text watcher. The
                // field is rewritten only when it does not already show the bar's value, so typing
                // keeps its cursor, and a value past the maximum shows the clamped value.
                if (!sharePer.getText().toString().equals(i+"")) {
                    sharePer.setText(i+"");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // restore instance
        if (savedInstanceState != null) {
            Log.i("not null", "saved");
            HashMap<String, String> hashMap = (HashMap<String, String>) savedInstanceState.getSerializable("hashMap");
            taxid.setText(hashMap.get("taxid"));
            amtNeed.setText(hashMap.get("amount_needed"));
            creditCard.setText(hashMap.get("credit_card"));
            revenue.setText(hashMap.get("revenue"));
            sharePer.setText(hashMap.get("share_per"));
            dateNeededEditText.setText(hashMap.get("date_needed"));
        }
    }

    /**
     * A field initializer, so the listener exists before onActivityCreated attaches it to the
     * spinner.
     */
    private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            spinnerSelected = true;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            spinnerSelected = false;
        }
    };
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Uses the same "hashMap" key as the finalize page and stores the whole shared map, not
        // only this page's entries.
        outState.putSerializable("hashMap", ApplyActivity.hashMap);
        super.onSaveInstanceState(outState);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nextButton:
                 // Checks stop at the first failure, so only the fields up to that point get an
                 // inline error; the date and the spinner give no inline error at all. For
                 // example, a tax id of "12345678", 8 characters, marks that field and skips the
                 // rest, then the toast appears.
                 if (validate(taxid) && validate(amtNeed) && !dateNeededEditText.getText().toString().isEmpty() && validate(creditCard) && validate(revenue) && spinnerSelected && validate(sharePer)) {

                    ApplyActivity.hashMap.put("taxid", taxid.getText().toString());
                    ApplyActivity.hashMap.put("amount_needed", amtNeed.getText().toString());
                    ApplyActivity.hashMap.put("date_needed", dateNeededEditText.getText().toString());
                    ApplyActivity.hashMap.put("credit_card", creditCard.getText().toString());
                    ApplyActivity.hashMap.put("revenue", revenue.getText().toString());
                    // getSelectedItem returns an item here because spinnerSelected was required
                    // just above.
                    ApplyActivity.hashMap.put("biz_type", businessLocationSpinner.getSelectedItem().toString());
                    ApplyActivity.hashMap.put("share_per", sharePer.getText().toString());

                    // Moves to item 2 only after all seven values are in the shared map. Back
                    // returns to item 0.
                    ApplyActivity.duplicate.setCurrentItem(2);
                } else {
                    Toast.makeText(getActivity(), "Please provide all necessary details", Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.backButton:
                ApplyActivity.duplicate.setCurrentItem(0);
                break;
            case R.id.cashNeededByEditText:
                // The picker is handed the date text view when it is created, and the Next check
                // reads that view's text.
                DatePickerFragment newFragment = new DatePickerFragment(dateNeededEditText);
                newFragment.show(getFragmentManager(), "date picker");
                break;
            default:
                break;
        }
    }

    /**
     * Returns whether the field passes and sets or clears its inline error as a side effect. The
     * tax id is checked only by length: exactly 9 characters, so an empty field fails with the
     * tax-id message. The other listed fields only need to be non-empty. An id not listed here
     * passes.
     */
    private boolean validate(EditText editText) {
        boolean valid = false;
        switch (editText.getId()) {
            case R.id.cashNeddedEditText:
                if (editText.getText().toString().isEmpty()) {
                    editText.setError("This field must not be empty");
                } else {
                    editText.setError(null);
                    valid = true;
                }
                break;
            case R.id.cashNeededByEditText:
                if (editText.getText().toString().isEmpty()) {
                    editText.setError("This field must not be empty");
                } else {
                    editText.setError(null);
                    valid = true;
                }
                break;
            case R.id.stateTaxIdEditText:
                if (editText.getText().toString().length() != 9) {
                    editText.setError("Tax Id must be 9 digits");
                } else {
                    editText.setError(null);
                    valid = true;
                }
                break;
            case R.id.creditCardVolumeEditText:
                if (editText.getText().toString().isEmpty()) {
                    editText.setError("This field must not be empty");
                } else {
                    editText.setError(null);
                    valid = true;
                }
                break;
            case R.id.revenueEditText:
                if (editText.getText().toString().isEmpty()) {
                    editText.setError("This field must not be empty");
                } else {
                    editText.setError(null);
                    valid = true;
                }
                break;
            case R.id.perOwnershipEditText:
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
}
