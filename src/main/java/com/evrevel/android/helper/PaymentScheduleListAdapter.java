/*
 * Fills a payment schedule table, one row per map that must hold the keys "sn", "date", "payment"
 * and "status". getView reuses recycled rows through a ViewHolder kept in the view tag. It writes
 * the four text fields, stripes the row background by position, and colors the status cell from
 * the status text. All three steps run on every bind, so a recycled row is always fully
 * overwritten.
 */
package com.evrevel.android.helper;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evrevel.android.R;

import java.util.HashMap;
import java.util.List;

public class PaymentScheduleListAdapter extends ArrayAdapter<HashMap<String, String>> {

    Context context;
    /**
     * Each map is one schedule entry. A missing key makes get return null, and the toString calls
     * in getView then throw a NullPointerException.
     */
    List<HashMap<String, String>> objects;

    public PaymentScheduleListAdapter(Context context, List<HashMap<String, String>> objects) {

        super(context, R.layout.textview_for_paytable,objects);
        this.context = context;
        this.objects = objects;
    }

    static class ViewHolder {
        TextView sn;
        TextView date;
        TextView payment;
        TextView status;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = new ViewHolder();

        // The row is inflated and its four TextViews looked up only when there is nothing to
        // recycle. Otherwise the cached holder comes from the tag.
        if(convertView == null) {

            LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.textview_for_paytable, parent,false);
            viewHolder.sn = (TextView)convertView.findViewById(R.id.payTableNo);
            viewHolder.date = (TextView)convertView.findViewById(R.id.payTableDate);
            viewHolder.payment = (TextView)convertView.findViewById(R.id.payeTablePayment);
            viewHolder.status = (TextView)convertView.findViewById(R.id.payTableStatus);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        viewHolder.sn.setText(objects.get(position).get("sn").toString());
        viewHolder.date.setText(objects.get(position).get("date").toString());
        // The amount is shown as stored, with "$" prefixed. For example, "250.00" displays as
        // "$250.00".
        viewHolder.payment.setText("$"+objects.get(position).get("payment").toString());
        viewHolder.status.setText(objects.get(position).get("status").toString());

        // Even positions (0, 2, …) get the first color and odd positions the second. The color is
        // set on every bind because a recycled row would otherwise keep the stripe of its old
        // position.
        if(position %2 == 0){
            convertView.setBackgroundColor(Color.parseColor("#f9f9f9"));
        } else {
            convertView.setBackgroundColor(Color.parseColor("#ffffff"));
        }

        // The status compare ignores case. "bank fee" and "recovery" share the yellow background,
        // and any text not listed, including an empty one, falls through to blue.
        if(objects.get(position).get("status").toString().equalsIgnoreCase("paid")){
            viewHolder.status.setBackgroundResource(R.drawable.green_button_selector);
        } else if(objects.get(position).get("status").toString().equalsIgnoreCase("unpaid")){
            viewHolder.status.setBackgroundResource(R.drawable.unpaid_button_selector);
        } else if(objects.get(position).get("status").toString().equalsIgnoreCase("return")){
            viewHolder.status.setBackgroundResource(R.drawable.red_button_selector);
        } else if(objects.get(position).get("status").toString().equalsIgnoreCase("bank fee")){
            viewHolder.status.setBackgroundResource(R.drawable.yellow_button_selector);
        } else if(objects.get(position).get("status").toString().equalsIgnoreCase("recovery")){
            viewHolder.status.setBackgroundResource(R.drawable.yellow_button_selector);
        } else{
            viewHolder.status.setBackgroundResource(R.drawable.blue_button_selector);
        }

        return convertView;

    }
}
