/*
 * Supplies colour swatches for a colour list: one per entry of colors, with the position as id.
 * Each getView call builds a new RelativeLayout holding two ImageViews of the same square size:
 * the swatch, and over it a selection arrow. Position 0 shows the custom drawable instead of a
 * colour. mode picks which AppSettings index marks the selected row: 0 reads bgColorIndex, 1 reads
 * fontColorIndex.
 */
package com.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ph.talrolor.myphotokeyboard.AdHelper;
import ph.talrolor.myphotokeyboard.AppSettings;
import ph.talrolor.myphotokeyboard.R;

public class ColorListAdapter extends BaseAdapter
{
	Context context;
    int[] colors;
    int itemSize;
    int mode;

	public ColorListAdapter(Context context, int[] colors, int mode)
	{
		this.context = context;
        this.colors = colors;
        this.mode = mode;
        // 40dp in pixels, e.g. 80px at density 2.
        this.itemSize = AppSettings.dpToPx(context, 40);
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
        // convertView is not reused, so every row is built from scratch.
        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));

        ImageView imgColor = new ImageView(context);
        ImageView imgSelect = new ImageView(context);

        if(position==0){
            imgColor.setBackgroundResource(R.drawable.custom);
        }
        else
        {
            // mutate() gives this row its own drawable state, so setColor does not recolour the
            // other rows that share roundrect1.
            GradientDrawable color = (GradientDrawable) context.getResources().getDrawable(
                    R.drawable.roundrect1).mutate();
            color.setColor((Integer) getItem(position));
            // setBackground exists from API 16; older systems use the deprecated call, hence the
            // warning suppression.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                imgColor.setBackground(color);
            else
                imgColor.setBackgroundDrawable(color);
        }

        if(mode==0)
        {
            // Position 0 never shows the arrow, even when the saved index is 0.
            if(AppSettings.bgColorIndex==position && position!=0)
                imgSelect.setImageResource(R.drawable.select_font_arrow);
            else
                imgSelect.setImageResource(android.R.color.transparent);
        }
        else if(mode==1)
        {
            if(AppSettings.fontColorIndex==position && position!=0)
                imgSelect.setImageResource(R.drawable.select_font_arrow);
            else
                imgSelect.setImageResource(android.R.color.transparent);
        }

        // Both views share one params object with no layout rules, so they sit at the same
        // top-left spot and the arrow lies over the swatch. Each gets 5dp of horizontal margin.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemSize,itemSize);
        params.setMargins(AdHelper.dpToPx(5),0,AdHelper.dpToPx(5),0);

        imgColor.setLayoutParams(params);

        imgSelect.setScaleType(ImageView.ScaleType.CENTER);
        imgSelect.setLayoutParams(params);

        // Add order sets draw order: imgSelect, added last, draws on top.
        layout.addView(imgColor);
        layout.addView(imgSelect);

        return layout;
    }
}
