/*
 * Shows one rounded swatch per color in an int array, each centered in a padded cell sized by the
 * color_size dimension.
 */
package com.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ph.talrolor.myphotokeyboard.R;

public class ColorGridAdapter extends BaseAdapter
{
	Context context;
    int[] colors;
    int colorSize;

	public ColorGridAdapter(Context context, int[] colors)
	{
		this.context = context;
        this.colors = colors;
        // getDimension returns pixels as a float; the cast truncates it.
        this.colorSize = (int) context.getResources().getDimension(R.dimen.color_size);
	}

    @Override
    public int getCount()
    {
        return colors.length;
    }

    @Override
    public Object getItem(int position)
    {
        return colors[position];
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Builds a new cell on every call; convertView is never reused.
        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        layout.setPadding(10, 10, 10, 10);

        ImageView iv = new ImageView(context);
        // mutate gives this swatch its own drawable state, so setColor does not tint other
        // drawables loaded from roundrect.
        GradientDrawable color = (GradientDrawable) context.getResources().getDrawable(
                R.drawable.roundrect).mutate();
        color.setColor((Integer) getItem(position));
        // setBackground exists from Jelly Bean on; older versions need the deprecated setter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            iv.setBackground(color);
        else
            iv.setBackgroundDrawable(color);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(colorSize, colorSize);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        iv.setLayoutParams(params);
        layout.addView(iv);

        return layout;
    }
}
