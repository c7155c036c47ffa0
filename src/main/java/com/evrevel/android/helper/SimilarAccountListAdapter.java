/*
 * Lists account ids and switches the app to the one tapped. getView shows each id in a recycled
 * row and attaches a click handler. The handler closes the secondary sliding menu if it is open,
 * saves the id under "userId" in the default SharedPreferences, and replaces the fragment now in
 * R.id.fragment_placeholder with a new instance of the same class. The context must be an
 * ActionBarActivity holding that placeholder, because the handler casts it to reach the support
 * FragmentManager.
 */
package com.evrevel.android.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evrevel.android.DashboardActivity;
import com.evrevel.android.FragmentDashBoard;
import com.evrevel.android.FragmentFunds;
import com.evrevel.android.FragmentRewards;
import com.evrevel.android.R;

import java.util.List;

public class SimilarAccountListAdapter extends ArrayAdapter<String> {

    Context context;
    List<String> objects;
    /**
     * The default SharedPreferences for the context; clicks write the chosen id here under
     * "userId".
     */
    SharedPreferences preferences;

    public SimilarAccountListAdapter(Context context, List<String> objects) {

        // The TextView id is passed as well because rows are inflated from textview_for_accounts,
        // which holds accountTextView.
        super(context, R.layout.textview_for_accounts,R.id.accountTextView,objects);
        this.context = context;
        this.objects = objects;

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    private class ViewHolder {
        TextView accountName;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = new ViewHolder();

        // Rows are inflated only when none is recycled. The holder in the tag spares findViewById
        // on reuse.
        if(convertView == null) {

            LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.textview_for_accounts, parent,false);
            viewHolder.accountName = (TextView)convertView.findViewById(R.id.accountTextView);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // The list entry is the account id itself, shown as is and also written to preferences on
        // click.
        viewHolder.accountName.setText(objects.get(position).toString());


        // The listener is replaced on every bind so the captured position matches the id the row
        // shows now.
        convertView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View arg0) {

                // The sliding menu is shut first so the content view is visible when the fragment
                // swap takes place.
                if(DashboardActivity.SLIDINGMENU.isSecondaryMenuShowing()){
                    DashboardActivity.SLIDINGMENU.showContent();
                }

                // commit() writes the new id synchronously. This write happens before the fragment
                // swap below.
                preferences.edit().putString("userId", objects.get(position).toString()).commit();
                // findFragmentById returns null if the placeholder is empty, and getClass then
                // throws a NullPointerException. The classes are compared exactly, so a subclass
                // or any other fragment type matches no branch; only the preference changes and
                // the screen stays as it is.
                Class<? extends Object> currentFragment = ((ActionBarActivity)context).getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder).getClass();
                if(currentFragment == FragmentDashBoard.class){
                    // A new instance is created instead of reusing the current one, so the data
                    // loads again for the new id. Each switch gets a back-stack entry of its own,
                    // so Back undoes it alone and the placeholder keeps one screen.
                    FragmentDashBoard dasBoardObj = new FragmentDashBoard();
                    ((FragmentActivity) context).getSupportFragmentManager().beginTransaction().replace(R.id.fragment_placeholder, dasBoardObj).addToBackStack(null).commit();
                }else if(currentFragment == FragmentRewards.class){
                    // Same pattern as the dashboard branch: a new instance on its own back-stack
                    // entry.
                    FragmentRewards rewardObj = new FragmentRewards();
                    ((FragmentActivity) context).getSupportFragmentManager().beginTransaction().replace(R.id.fragment_placeholder, rewardObj).addToBackStack(null).commit();
                }else if(currentFragment == FragmentFunds.class){
                    // Same for the funds screen. There is no else, so other screens are not
                    // rebuilt.
                    FragmentFunds fundObj = new FragmentFunds();
                    ((FragmentActivity) context).getSupportFragmentManager().beginTransaction().replace(R.id.fragment_placeholder, fundObj).addToBackStack(null).commit();
                }
            }

        });


        return convertView;

    }
}
