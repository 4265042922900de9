package core.common.app.dialog;

import android.view.View;
import android.widget.AdapterView;

// Called when an item of a list dialog is tapped.
public interface OnDialogItemClickListener {
	void onItemClick(AdapterView<?> parent, View view, int position, long id);
}
