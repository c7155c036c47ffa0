/*
 * Backs a list of dashboard menu entries, showing one row per label string with an icon picked
 * from that label. getView inflates a row only when the ListView passes no recycled view, and
 * keeps the row's ImageView and TextView in a ViewHolder stored as the view's tag. Every later
 * bind just refills those two views.
 */
package com.evrevel.android.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrevel.android.R;

import java.util.List;

public class DashBoardListAdapter extends ArrayAdapter<String> {

    /**
     * Kept so getView can reach the inflater service and the labels by position.
     */
    Context context;
    List<String> menuList;

    public DashBoardListAdapter(Context context,  List<String> menuList) {

        super(context, R.layout.textview_for_listview,menuList);
        this.context = context;
        this.menuList = menuList;
    }

    static class ViewHolder {
        ImageView rowImage;
        TextView rowText;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // This holder is used only for a freshly inflated row; a recycled row swaps it for the one
        // stored in its tag.
        ViewHolder viewHolder = new ViewHolder();

                // A null convertView means the ListView has no row to reuse. The holder is saved
                // in the tag so findViewById runs once per inflated row, not on every scroll.
                if(convertView == null) {

                    LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.textview_for_listview, parent,false);
                    viewHolder.rowImage = (ImageView)convertView.findViewById(R.id.menuImageView);
                    viewHolder.rowText = (TextView)convertView.findViewById(R.id.menuTextView);

                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder)convertView.getTag();
                }

                // Labels match without regard to case, so "Support" or "SUPPORT" both get the
                // envelope icon. The final else gives any other label the power icon. Because one
                // branch always runs, a recycled row never keeps the icon of its previous label.
                if(menuList.get(position).equalsIgnoreCase("rewards")){
                    viewHolder.rowImage.setImageResource(R.drawable.fa_gift);
                } else if(menuList.get(position).equalsIgnoreCase("get new funds")){
                    viewHolder.rowImage.setImageResource(R.drawable.fa_dollar);
                } else if(menuList.get(position).equalsIgnoreCase("support")){
                    viewHolder.rowImage.setImageResource(R.drawable.fa_envelope);
                } else{
                    viewHolder.rowImage.setImageResource(R.drawable.fa_power);
                }

                viewHolder.rowText.setText(menuList.get(position));


        return convertView;

    }
}
