/*
 * Shows one grid cell per DictionaryInfo in the list it is given, with the position used as the
 * item id. getView reuses the recycled convertView when there is one, otherwise inflates
 * theme_item, then sets the theme's name and has Picasso load its thumb URL into the image view.
 */
package app.evdalix;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import ph.talrolor.myphotokeyboard.R;
import ph.talrolor.myphotokeyboard.ThemeActivity;

/** The themes grid: each theme's thumbnail (an http or file:///android_asset URL) and name. */
public class ThemeAdapter extends BaseAdapter {

	ThemeActivity activity;
	ArrayList<DictionaryInfo> themes;

	public ThemeAdapter(ThemeActivity activity, ArrayList<DictionaryInfo> themes) {
		this.activity = activity;
		this.themes = themes;
	}

	@Override
	public int getCount() {
		return themes.size();
	}

	@Override
	public Object getItem(int position) {
		return themes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// Passing the parent with false takes its layout params without attaching the view;
			// the grid adds the returned view itself.
			view = LayoutInflater.from(activity).inflate(R.layout.theme_item, parent, false);
		}
		DictionaryInfo theme = themes.get(position);
		((TextView) view.findViewById(R.id.themeName)).setText(theme.name);
		// A recycled cell gets a new Picasso request for the new position's thumbnail each time it
		// is bound.
		Picasso.get().load(theme.thumb).into((ImageView) view.findViewById(R.id.themeThumb));
		return view;
	}
}
