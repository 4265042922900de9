package ph.talrolor.myphotokeyboard;

import java.util.ArrayList;
import java.util.List;

/** The names of the themes downloaded so far (kept in the prefs as "allthemeName"). */
public class BackgroundThemes {

	public static List<String> themeNameList = new ArrayList<String>();
}
