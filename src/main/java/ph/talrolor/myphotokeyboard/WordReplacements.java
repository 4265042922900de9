package ph.talrolor.myphotokeyboard;

import java.util.List;

/**
 * A tapped suggestion in shownWords is committed as shown, while the keyboard goes on predicting
 * from its plain form replacementWords[i] (SimpleKeypadIME's suggestion tap).
 */
public class WordReplacements {
	public static List<String> shownWords = ShortcutTable.expansions;
	public static List<String> replacementWords = ShortcutTable.shortcuts;
}
