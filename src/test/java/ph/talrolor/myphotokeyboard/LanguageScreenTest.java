/*
 * Ticks Russian on the Languages screen, then checks the static AppSettings fields, the saved
 * preference, the tick on a fresh screen, and that a keyboard built afterwards types Russian
 * letters.
 */
package ph.talrolor.myphotokeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The Languages screen lists the keyboard's languages; a ticked language is kept. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LanguageScreenTest {

	@Test
	public void tickingALanguageKeepsIt() throws Exception {
		LanguageActivity activity = Robolectric.buildActivity(LanguageActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.listView1);
		assertEquals(47, list.getAdapter().getCount());
		// Russian sits at row 31 of the 47.
		assertEquals("Russian", list.getAdapter().getItem(31));

		View row = list.getAdapter().getView(31, null, list);
		// A click on the row's llm view ticks its check box.
		row.findViewById(R.id.llm).performClick();
		assertTrue(((CheckBox) row.findViewById(R.id.langselection)).isChecked());
		assertTrue(AppSettings.selectedLanguages.contains("Russian.31"));
		assertEquals(31, AppSettings.keyboardMode);
		// The adapter holds two entries after the tick.
		assertEquals(2, AppSettings.languageAdapter.getCount());

		// the choice is saved: a new start of the screen shows it ticked
		String saved = RuntimeEnvironment.getApplication()
				.getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE).getString("SelectedLanguages", "");
		assertTrue(saved.contains("Russian.31"));
		// With the static list cleared, the new screen can only get its tick from the saved
		// preference.
		AppSettings.selectedLanguages.clear();
		activity = Robolectric.buildActivity(LanguageActivity.class).setup().get();
		list = activity.findViewById(R.id.listView1);
		row = list.getAdapter().getView(31, null, list);
		assertTrue(((CheckBox) row.findViewById(R.id.langselection)).isChecked());

		// the keyboard then shows Russian, each of its letters on a key
		KeyboardHost keyboard = new KeyboardHost(KeyboardTest.TEXT, 0);
		// The text uses ж, ё, ъ, э and ю, so each of them must be on a key.
		keyboard.type("жёсткий съезд эхо юбка");
		assertEquals("жёсткий съезд эхо юбка", keyboard.text());
	}
}
