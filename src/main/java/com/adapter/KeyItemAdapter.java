package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;

import ph.talrolor.myphotokeyboard.R;
import ph.talrolor.myphotokeyboard.SimpleKeypadIME;

/**
 * The keyboard's template list. The filter keeps the templates that start with the typed text
 * (ignoring case); when none does, the row that adds the typed text shows. A tap types the template
 * in place of the typed word.
 */
public class KeyItemAdapter extends BaseAdapter implements Filterable {

	ArrayList<String> items;
	ArrayList<String> shownItems;
	private LayoutInflater inflater;

	public KeyItemAdapter(Context context, ArrayList<String> items) {
		this.items = items;
		this.shownItems = items;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return shownItems.size();
	}

	@Override
	public String getItem(int position) {
		return shownItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.key_item_row, parent, false);
		}
		TextView text = (TextView) convertView.findViewById(R.id.keyItemText);
		text.setText(shownItems.get(position));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SimpleKeypadIME.commitPopupText(shownItems.get(position));
			}
		});
		return convertView;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence prefix) {
				ArrayList<String> found = new ArrayList<String>();
				String typed = prefix == null ? "" : prefix.toString().trim().toLowerCase();
				for (String item : items) {
					if (item.toLowerCase().startsWith(typed)) {
						found.add(item);
					}
				}
				FilterResults results = new FilterResults();
				results.values = found;
				results.count = found.size();
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence prefix, FilterResults results) {
				shownItems = (ArrayList<String>) results.values;
				notifyDataSetChanged();
				if (results.count == 0) // no template matches: the row that adds the typed text takes the list's place
					((SimpleKeypadIME) SimpleKeypadIME.instance).showPlaceholder();
			}
		};
	}
}
