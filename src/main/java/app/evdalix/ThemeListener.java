/*
 * Callbacks a screen implements to receive connectivity, dictionary-name and theme-list results.
 */
package app.evdalix;

import java.util.ArrayList;

public interface ThemeListener{
	void onConnectionChecked(boolean isOnline);
	void onDictionariesLoaded(String[] dictionaryNames);
	void onThemesLoaded(ArrayList<DictionaryInfo> themes);
}
