/*
 * Lists dictionaries in a striped list, each row showing a name plus an icon and text color that
 * tell whether the dictionary is available or still to download. Rows reuse recycled views through
 * a holder kept in the tag. Tapping a row's ripple view hands the item, the view and its position
 * to DictionaryActivity.instance.downloadDictionary, so that static instance must be set while the
 * list is shown.
 */
package com.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gc.materialdesign.views.RippleView;

import java.util.ArrayList;

import ph.talrolor.myphotokeyboard.DictionaryActivity;
import ph.talrolor.myphotokeyboard.R;

public class DictionaryAdapter extends BaseAdapter {

    Activity activity;
	ArrayList<DictionaryItem> items;

    public DictionaryAdapter(Activity activity, ArrayList<DictionaryItem> items)
    {
        this.activity = activity;
        // Keeps the caller's list itself, so edits to it show once the adapter is notified.
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        DictionaryViewHolder holder = null;
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.dict_item, null);
            holder = new DictionaryViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.imageView1);
            holder.name = (TextView) convertView.findViewById(R.id.textView1);
            holder.background = (LinearLayout) convertView.findViewById(R.id.rlLang);
            holder.button = (RippleView) convertView.findViewById(R.id.llm);
            convertView.setTag(holder);
        } else {
            holder = (DictionaryViewHolder) convertView.getTag();
        }

        final DictionaryItem item = (DictionaryItem) getItem(position);

        // Even positions are white and odd ones take main_bg_color, so rows 0, 1 and 2 go white,
        // themed, white.
        if (position % 2 == 0)
            holder.background.setBackgroundColor(Color.parseColor("#ffffff"));
        else
            holder.background.setBackgroundColor(activity.getResources().getColor(R.color.main_bg_color));

        // Both branches set the icon and text color, so a recycled row never keeps the previous
        // item's look.
        if(item.available){
            holder.icon.setBackgroundResource(R.drawable.ic_available);
            holder.name.setTextColor(Color.parseColor("#000000"));
        }
        else
        {
            holder.icon.setBackgroundResource(R.drawable.ic_download);
            holder.name.setTextColor(Color.parseColor("#797979"));
        }

        Log.d("dics name", item.name);
        holder.name.setText(item.name);

        // Set again on each bind so the listener captures this row's item and position, not those
        // from the view's earlier use.
        holder.button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                DictionaryActivity.instance.downloadDictionary(item, view, position);
            }
        });
        return convertView;
    }

    @SuppressWarnings("unused")
    private class DictionaryViewHolder {
        ImageView icon;
		TextView name;
		RippleView button;
        LinearLayout background;
    }
}
