/*
 * Fills a grid with buttons that switch the keyboard panel. Positions 0 to 4 get the backgrounds
 * lay1 to lay5. A tap on any button calls switchPanel on the running SimpleKeypadIME with that
 * position. The item strings set the count, but none of their text is shown.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import java.util.ArrayList;

import ph.talrolor.myphotokeyboard.R;
import ph.talrolor.myphotokeyboard.SimpleKeypadIME;

public class GridButtonAdapter extends BaseAdapter {

	Context context = null;
	ArrayList<String> items;
	private LayoutInflater inflater;

	public GridButtonAdapter(Context context, ArrayList<String> items) {
		this.context = context;
		this.items = items;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public String getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ButtonHolder {
		protected Button button;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ButtonHolder holder;

		if (view == null) {
			view = inflater.inflate(R.layout.cutom_grid_item, null);

			holder = new ButtonHolder();

			holder.button = (Button) view.findViewById(R.id.GridItemButton);

			view.setTag(holder);

		}

		holder = (ButtonHolder) view.getTag();

		// Only positions 0 to 4 have a case. A higher position sets no background and keeps
		// whatever its recycled view last showed.
		switch (position) {
		case 0:
			holder.button.setBackgroundResource(R.drawable.lay1);
			break;
		case 1:
			holder.button.setBackgroundResource(R.drawable.lay2);
			break;
		case 2:
			holder.button.setBackgroundResource(R.drawable.lay3);
			break;
		case 3:
			holder.button.setBackgroundResource(R.drawable.lay4);
			break;
		case 4:
			holder.button.setBackgroundResource(R.drawable.lay5);
		}
		
		// The listener is rebound on every call so that it captures this position. It relies on
		// SimpleKeypadIME.inputService being set and being a SimpleKeypadIME.
		holder.button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((SimpleKeypadIME)SimpleKeypadIME.inputService).switchPanel(position);
			}
		});

		return view;
	}

}
