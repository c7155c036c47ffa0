/*
 * A dialog fragment that opens a date picker on today's date and writes the chosen date as
 * MM/dd/yyyy into the TextView it was built with. One made through the empty constructor has no
 * TextView and writes nothing.
 */
package com.evrevel.android.helper;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

/**
 * Date picker that writes the chosen date into the given TextView as MM/dd/yyyy.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    TextView textView;

    public DatePickerFragment() {
    }

    public DatePickerFragment(TextView textView) {
        this.textView = textView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        return new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        if (textView != null) {
            // DatePicker months start at 0, hence month + 1: year 2015, month 2, day 9 gives
            // 03/09/2015.
            textView.setText(String.format(Locale.US, "%02d/%02d/%04d", month + 1, day, year));
        }
    }
}
