/*
 * Supplies grid cells for emoji, drawn either as text from emojiTexts or as a drawable named by
 * the matching entry in items, depending on AppSettings.emojiSupported. Both arrays are read at
 * the same position, so emojiTexts must cover every position of items when text mode is on. A
 * touch that ends on a cell passes its position to one of the SimpleKeypadIME commit methods,
 * picked by mode.
 */
package com.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import ph.talrolor.myphotokeyboard.AppSettings;
import ph.talrolor.myphotokeyboard.R;
import ph.talrolor.myphotokeyboard.SimpleKeypadIME;

public class EmojiGridAdapter extends BaseAdapter
{
	/**
	 * Overwritten on every getView with the views of the cell being bound, so these fields hold
	 * only the last bound cell.
	 */
	EmojiTextView emojiText;
	ImageView imageView;
	ArrayList<String> items = null;
	Context context = null;
	int mode = 0;


	String[] emojiTexts;

	private LayoutInflater inflater;

	public EmojiGridAdapter(Context context, ArrayList<String> items,String[] emojiTexts, int mode) {
		this.context = context;
		// Keeps the caller's list itself; getCount follows its current size.
		this.items = items;
		this.mode = mode;
        this.emojiTexts = emojiTexts;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getDrawableId(String imgName, Class<?> classType)
	{
		return context.getResources().getIdentifier(imgName, "drawable",
				context.getPackageName());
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		EmojiViewHolder holder = null;
		if (convertView == null) {
			holder = new EmojiViewHolder();
			convertView = inflater.inflate(R.layout.emoji_item, null);

			convertView.setTag(holder);
		} else {
			holder = (EmojiViewHolder) convertView.getTag();
		}

		// The holder caches only the background, so these two views are looked up on each bind.
		emojiText = (EmojiTextView) convertView.findViewById(R.id.imageView1);
		imageView = (ImageView) convertView.findViewById(R.id.imageView2);

		holder.background = (RelativeLayout) convertView.findViewById(R.id.lybg);
		// Reset to transparent on each bind, clearing whatever color a recycled cell carried.
		holder.background.setBackgroundColor(Color.TRANSPARENT);

		// One of the two views is shown and the other gone, matching which branch below fills the
		// cell.
		if(AppSettings.emojiSupported) {
			emojiText.setVisibility(View.VISIBLE);
			imageView.setVisibility(View.GONE);
		}
		else
		{
			emojiText.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
		}

        Log.d("position",""+position);

		if(AppSettings.emojiSupported)
			emojiText.setText(emojiTexts[position]);
		else
			imageView.setBackgroundResource(getDrawableId(items.get(position),
				Drawable.class));

        convertView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    // Modes 0 to 4 each route to one commit method; any other value ignores the
                    // touch.
                    if (mode == 0) {
                        ((SimpleKeypadIME) SimpleKeypadIME.instance).commitSetA(position);
                    } else if (mode == 1)
                        ((SimpleKeypadIME) SimpleKeypadIME.instance).commitFlowerEmoji(position);
                    else if (mode == 2)
                        ((SimpleKeypadIME) SimpleKeypadIME.instance).commitBellEmoji(position);
                    else if (mode == 3)
                        ((SimpleKeypadIME) SimpleKeypadIME.instance).commitCarEmoji(position);
                    else if (mode == 4)
                        ((SimpleKeypadIME) SimpleKeypadIME.instance).commitSymbolEmoji(position);
                }
                else if(event.getAction()==MotionEvent.ACTION_DOWN)
                {

                }
                // Returning true for ACTION_DOWN claims the gesture, so the following ACTION_UP
                // comes to this listener.
                return true;
            }
        });
		return convertView;
	}

	class EmojiViewHolder
	{
		RelativeLayout background;
	}
}
