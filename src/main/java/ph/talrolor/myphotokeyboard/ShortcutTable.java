package ph.talrolor.myphotokeyboard;

import java.util.Arrays;
import java.util.List;

/**
 * Word shortcuts of the suggestion strip: a suggestion equal to shortcuts[i] gets expansions[i]
 * offered right after it (SimpleKeypadIME's swipe and suggestion tasks).
 */
public class ShortcutTable {
	public static List<String> shortcuts = Arrays.asList("im", "ive", "dont", "cant", "wont", "isnt", "didnt", "thats");
	public static List<String> expansions = Arrays.asList("I'm", "I've", "don't", "can't", "won't", "isn't", "didn't", "that's");
}
