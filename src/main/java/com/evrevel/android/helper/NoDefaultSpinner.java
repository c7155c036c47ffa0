/*
 * Wraps every adapter so that the spinner's position 0 is a blank TextView and position n shows
 * item n − 1 of the caller's adapter. It also wraps every listener to undo that shift. Both
 * overrides always apply, so the shift cancels out for the caller. Data-change observers are
 * registered straight on the caller's adapter, so its notifications still reach the spinner.
 */
package com.evrevel.android.helper;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

/**
 * A Spinner that shows no item and reports no selection until the user picks one. The adapter is
 * wrapped with an empty first row: while that row is selected, getSelectedItem() is null and the
 * listener hears onNothingSelected; the listener gets the positions of the adapter it was given.
 */
public class NoDefaultSpinner extends Spinner {

    public NoDefaultSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(final SpinnerAdapter adapter) {
        super.setAdapter(new SpinnerAdapter() {
            public View getView(int position, View convertView, ViewGroup parent) {
                // convertView is never handed on, since a recycled view might be the blank
                // TextView of row 0 or a row of the caller's adapter.
                return position == 0 ? new TextView(getContext()) : adapter.getView(position - 1, null, parent);
            }

            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                return position == 0 ? new TextView(getContext()) : adapter.getDropDownView(position - 1, null, parent);
            }

            public int getCount() {
                // One more than the caller's count, for the blank row: three items give a count of
                // 4.
                return adapter.getCount() + 1;
            }

            public Object getItem(int position) {
                return position == 0 ? null : adapter.getItem(position - 1);
            }

            public long getItemId(int position) {
                // Ids are the wrapper's positions, so the id − 1 passed to the listener is the
                // caller's position, not the caller's getItemId.
                return position;
            }

            public boolean hasStableIds() {
                return false;
            }

            public int getItemViewType(int position) {
                // The ignored view type and a single type count keep the list from recycling row
                // views between the two kinds.
                return IGNORE_ITEM_VIEW_TYPE;
            }

            public int getViewTypeCount() {
                return 1;
            }

            public boolean isEmpty() {
                // Follows the caller's adapter, so an empty list counts as empty although getCount
                // is 1.
                return adapter.isEmpty();
            }

            public void registerDataSetObserver(DataSetObserver observer) {
                adapter.registerDataSetObserver(observer);
            }

            public void unregisterDataSetObserver(DataSetObserver observer) {
                adapter.unregisterDataSetObserver(observer);
            }
        });
    }

    @Override
    public void setOnItemSelectedListener(final OnItemSelectedListener listener) {
        super.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is the blank row and is reported as nothing selected; row 2 reaches the
                // listener as position 1.
                if (position == 0) {
                    listener.onNothingSelected(parent);
                } else {
                    listener.onItemSelected(parent, view, position - 1, id - 1);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
                listener.onNothingSelected(parent);
            }
        });
    }
}
