package ph.talrolor.myphotokeyboard;

/** Texts of the first emoji tab, and the English keyboards an email field uses, indexed by the layout family. */
public class KeyboardThemes {

	public static String[] emojiResources = EmojiData.peopleCodes;

	public static int[] normalLayouts = { R.xml.email_default_querty, R.xml.email_3key_querty,
			R.xml.email_gap_querty, R.xml.email_right_querty, R.xml.email_left_querty };
	public static int[] shiftedLayouts = { R.xml.caps_email_default_querty, R.xml.caps_email_3key_querty,
			R.xml.caps_email_gap_querty, R.xml.caps_email_right_querty, R.xml.caps_email_left_querty };
	// The keyboard an email field opens with
	public static int[] layouts = normalLayouts;
}
