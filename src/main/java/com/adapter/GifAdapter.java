/*
 * Shows a grid of GIF files from a single directory. Ion loads each file into its cell, and
 * tapping a cell passes the file's full path to the keyboard service through shareGif. Each cell
 * is sized once when it is inflated, from the screen width and the column count. The row count
 * comes from the constructor and not from the list size.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

import ph.talrolor.myphotokeyboard.AdHelper;
import ph.talrolor.myphotokeyboard.R;
import ph.talrolor.myphotokeyboard.SimpleKeypadIME;

public class GifAdapter extends BaseAdapter {

	/**
	 * The constructor copies the caller's names into this list, so later changes to the caller's
	 * list do not reach the grid.
	 */
	ArrayList<String> items = new ArrayList<String>();
	/**
	 * getCount returns this value, and getView reads items at every position up to count - 1, so
	 * it must not exceed the number of names.
	 */
	int count;
	private LayoutInflater inflater;
	Context context;
	String path;
	int itemWidth;

	public GifAdapter(Context con, ArrayList<String> items, int count,
			String path, int spanCount) {

		this.context = con;
		this.items.clear();
		this.items.addAll(items);
		this.count = count;
		this.path = path;
		// Division happens first. On a 1080-pixel screen with 3 columns the result is 360 minus
		// 24dp in pixels.
		itemWidth = AdHelper.getScreenWidth()/ spanCount - AdHelper.dpToPx(24);
		this.inflater = (LayoutInflater) con
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * The context must be the SimpleKeypadIME instance, because onClick casts it to reach
	 * shareGif.
	 */
	class ItemClickListener implements View.OnClickListener {

		private final int position;

		ItemClickListener(int position1) {
			position = position1;
		}

		@Override
		public void onClick(View view) {

			((SimpleKeypadIME) context).shareGif(path + "/"
					+ items.get(position));

		}

	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public String getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		GifHolder holder;
		View view = convertView;

		if (view == null) {
			holder = new GifHolder();
			view = inflater.inflate(R.layout.gif_item_row, null);

			holder.container = (RelativeLayout) view.findViewById(R.id.lybg);
			// Cells are a little taller than wide, by 12dp, and recycled cells keep the size set
			// here.
			holder.container.setLayoutParams(new LinearLayout.LayoutParams(
					itemWidth, itemWidth + AdHelper.dpToPx(12)));
			holder.image = (ImageView) view.findViewById(R.id.imageView);
			view.setTag(holder);

		} else {
			holder = (GifHolder) view.getTag();
		}

		// A new listener is set on each bind because a recycled cell may still hold the listener
		// of an earlier position.
		holder.container.setOnClickListener(new ItemClickListener(position));

		Ion.with(context).load("file://" + path + "/" + items.get(position)).intoImageView(holder.image);

		return view;
	}

	class GifHolder {
		RelativeLayout container;
		ImageView image;
	}

}
