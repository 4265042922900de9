/*
 * Robolectric tests for the keyboard's word handling. One test loads a word list it writes itself,
 * and word pairs loaded without a file, through DictionaryLoadTask. The other checks WordScorer
 * and WordPredictor on small inputs. Loaded words land in static AppSettings fields, so each load
 * is waited on with finish() and cleared again after every test.
 */
package ph.talrolor.myphotokeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import core.tasks.DictionaryLoadTask;
import core.text.dictionary.WordDictionary;
import core.text.dictionary.WordScorer;

/** The word pieces the keyboard uses: word list loading, word pairs, swipe prediction. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class WordsTest {

	@After
	public void tearDown() {
		// the word list is static: leave it unloaded for the tests that follow
		AppSettings.dictionaryWords.clear();
		AppSettings.dictionaryLoaded = false;
	}

	/**
	 * Waits for the task's background work first, then drains the main looper, so anything the
	 * task posted there has run before the asserts.
	 */
	private static void finish(DictionaryLoadTask task) throws Exception {
		task.get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void loadsAWordListAndTheWordPairs() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		File file = new File(context.getFilesDir(), "French.txt");
		FileWriter writer = new FileWriter(file);
		writer.write("bonjour\nbonsoir\n");
		writer.close();
		DictionaryLoadTask task = new DictionaryLoadTask(context);
		task.execute(file);
		finish(task);
		assertEquals(Arrays.asList("bonjour", "bonsoir"), AppSettings.dictionaryWords);
		assertTrue(AppSettings.dictionaryLoaded);

		WordDictionary pairs = new WordDictionary(context);
		task = new DictionaryLoadTask(context, pairs);
		task.execute(new Void[0]);
		finish(task);
		assertTrue(pairs.getNextWords("good").contains("morning"));
		assertTrue(pairs.getNextWords("-s-").contains("good"));
		assertTrue(pairs.getFrequency("good", "morning") >= 2);
	}

	@Test
	public void scoresAndPredicts() {
		ArrayList<String> words = new ArrayList<String>(Arrays.asList("night", "morning"));
		// "morning" is expected even though its count of 1 is below night's 5, so here the typed
		// prefix "mo" must outweigh the count.
		assertEquals("morning", WordScorer.bestMatch("mo", words, new ArrayList<Integer>(Arrays.asList(5, 1))));
		// Dropping one letter from "hello" gives "helo", so the expected distance is exactly 1.0.
		assertEquals(1.0, WordScorer.distance("hello", "helo"), 0);

		ArrayList<String> candidates = new ArrayList<String>(Arrays.asList("ho", "hello", "help"));
		WordPredictor predictor = new WordPredictor(candidates.toArray(new String[0]));
		// The path runs h→d along the middle row, up to e, along the top row to i, down through k
		// and l, and up to o. It passes h, e, l, o in order, so "hello" and "ho" fit, but "help"
		// needs a p that is never touched.
		String path = "hgfdertyuiklo";
		assertEquals("hello", predictor.predict(candidates, path.length(), path.toCharArray()));
		assertEquals(Arrays.asList("hello", "ho"), predictor.getResults());
	}
}
