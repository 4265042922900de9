package ph.talrolor.myphotokeyboard;

/** Texts of the first emoji tab, and the English keyboards an email field uses, indexed by the layout family. */
public class KeyboardThemes {

	public static String[] emojiResources = EmojiData.setA;

	public static int[] normalLayouts = { R.xml.eng_default_querty0, R.xml.eng_default_querty3key0,
			R.xml.eng_gap_default_querty, R.xml.eng_right_default_querty, R.xml.eng_left_default_querty };
	public static int[] shiftedLayouts = { R.xml.caps_eng_default_querty0, R.xml.caps_eng_default_querty3key0,
			R.xml.caps_eng_gap_default_querty, R.xml.caps_eng_right_default_querty, R.xml.caps_eng_left_default_querty };
	// The keyboard an email field opens with
	public static int[] layouts = normalLayouts;
}
