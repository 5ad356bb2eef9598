/*
 * List adapter showing a non-clickable "RECENT SEARCHES" header row followed by one row per stored
 * name, with the two row layouts kept apart by view type.
 */
package com.gardevia.mobile_app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.gardevia.mobile_app.R;

public class RecentSearchAdapter extends BaseAdapter {
    private String[] names;
    private final LayoutInflater inflater;

    private boolean blueColor = false;
    private final Context context;

    public RecentSearchAdapter(Context c, String[] nms){
        names = nms;

        context = c;

        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Takes effect only for rows drawn afterwards; no refresh is requested here.
     */
    public void setBlueColor(boolean blue){
        blueColor = blue;
    }

    /**
     * The whole list, header included, is hidden when the array is null, empty or its first entry
     * is blank; otherwise one extra row holds the header, e.g. {"Smith","Lee"} gives 3 rows.
     */
    @Override
    public int getCount() {
        return (names==null || names.length==0 || names[0].toString().trim().equals(""))? 0 : names.length + 1;
    }

    @Override
    public Object getItem(int i) {
        return (i==0)? "RECENT SEARCHES" : names[i-1];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled view always matches the position's layout because getItemViewType keeps
        // header and name rows in separate pools.
        if(view==null){
            view = (position==0)? inflater.inflate(R.layout.search_header, null) : inflater.inflate(R.layout.search_name, null);
        }

        if(position==0){
            return view;
        }

        TextView tv = (TextView)view.findViewById(R.id.text);
        if(blueColor){
            tv.setTextColor(ContextCompat.getColor(context, R.color.jb_blue));
        } else{
            tv.setTextColor(Color.parseColor("#F0F0F0"));
        }

        // INVISIBLE keeps the icon's space, so blank entries stay aligned with the other rows.
        if(names[position-1]==null || names[position-1].trim().equals("")){
            view.findViewById(R.id.image).setVisibility(View.INVISIBLE);
        } else{
            view.findViewById(R.id.image).setVisibility(View.VISIBLE);
        }
        tv.setText(names[position-1]);

        return view;
    }

    @Override
    public int getItemViewType(int position) {
        return (position==0)? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Row 0 is the header, so it cannot be selected.
     */
    @Override
    public boolean isEnabled(int position) {
        return position>0;
    }
}
