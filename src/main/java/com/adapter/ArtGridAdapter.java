/*
 * Supplies grid cells for art items, each a string whose part before the last colon is a name. The
 * suffix ':offline' or ':online' decides whether the name is a drawable resource or a file under
 * AppSettings.sdPath/artFiles. Cells reuse recycled views through a holder kept in the view's tag.
 * A touch that ends on a cell passes its position to one of the SimpleKeypadIME commit methods,
 * chosen by the mode given at construction.
 */
package com.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;

import ph.talrolor.myphotokeyboard.AppSettings;
import ph.talrolor.myphotokeyboard.R;
import ph.talrolor.myphotokeyboard.SimpleKeypadIME;

public class ArtGridAdapter extends BaseAdapter
{

	Context context = null;
	ArrayList<String> items;
    private LayoutInflater inflater;
    int mode = 0;

	public ArtGridAdapter(Context context, ArrayList<String> items, int mode) {
		this.context = context;
		// Copies the caller's list, so later changes to it don't reach the grid.
		this.items = new ArrayList<String>();
		this.items.addAll(items);
		this.mode = mode;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

    public int getDrawableId(String imgName, Class<?> classType)
    {
        // Looks a drawable up by name in this app's package; getIdentifier yields 0 when none
        // matches.
        return context.getResources().getIdentifier(imgName, "drawable",
                context.getPackageName());
    }

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public String getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        EmojiArtViewHolder holder = null;
        if (convertView == null)
        {
            holder = new EmojiArtViewHolder();
            convertView = inflater.inflate(R.layout.emoji_art_item, null);

            holder.image = (ImageView) convertView.findViewById(R.id.imageView1);
            convertView.setTag(holder);
        }
        else
        {
            holder = (EmojiArtViewHolder) convertView.getTag();
        }

        // For example, 'heart:offline' sets the drawable named 'heart' as background; clearing the
        // image URI first drops a picture left on a recycled view.
        if(items.get(position).contains(":offline")){
            holder.image.setImageURI(null);
            holder.image.setBackgroundResource(getDrawableId(items.get(position).substring(0,items.get(position).lastIndexOf(":")),
                    Drawable.class));
        }
        else
        if(items.get(position).contains(":online"))
        {
            Uri myUri = Uri.parse(new File(AppSettings.sdPath + "/artFiles/"
                    + items.get(position).substring(0,items.get(position).lastIndexOf(":"))).toString());
            // Color 0 is transparent, removing a drawable background left from an earlier offline
            // item.
            holder.image.setBackgroundColor(0);
            holder.image.setImageURI(myUri);
        }

        // A fresh listener is attached on each bind, since a recycled view may now stand for
        // another position.
        convertView.setOnTouchListener(new ItemTouchListener(position));

        return convertView;
    }

    class ItemTouchListener implements View.OnTouchListener
    {
        private final int position;

        ItemTouchListener(int position)
        {
            this.position = position;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            if (event.getAction() == MotionEvent.ACTION_UP)
            {
                // Modes 0 to 6 each route to one commit method; any other mode ignores the touch.
                if (mode == 0) {
                    ((SimpleKeypadIME) SimpleKeypadIME.instance).commitSetE(position);
                } else if (mode == 1)
                    ((SimpleKeypadIME) SimpleKeypadIME.instance).commitSetB(position);
                else if (mode == 2)
                    ((SimpleKeypadIME) SimpleKeypadIME.instance).commitSetC(position);
                else if (mode == 3)
                    ((SimpleKeypadIME) SimpleKeypadIME.instance).commitSetD(position);
                else if (mode == 4)
                    ((SimpleKeypadIME) SimpleKeypadIME.instance).commitSetF(position);
                else if (mode == 5)
                    ((SimpleKeypadIME) SimpleKeypadIME.instance).commitMoodArt(position);
                else if (mode == 6)
                    ((SimpleKeypadIME) SimpleKeypadIME.instance).commitNatureArt(position);
            }
            else if(event.getAction()==MotionEvent.ACTION_DOWN)
            {

            }
            // Returning true for ACTION_DOWN claims the gesture for this view, so its ACTION_UP
            // arrives here.
            return true;
        }
    }

	class EmojiArtViewHolder
	{
		ImageView image;
	}
}
