package core.text.dictionary;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Word pairs: for each word, the words seen after it and how often. "-s-" stands for the start
 * of a sentence, so getNextWords("-s-") gives the words that open sentences. The pairs are learned
 * from the sentences in assets/word_pairs.txt (one a line).
 */
public class WordDictionary {

	public static final String START = "-s-";

	Context context;
	private final HashMap<String, HashMap<String, Integer>> pairs = new HashMap<String, HashMap<String, Integer>>();

	public WordDictionary(Context context) {
		this.context = context;
	}

	/** Reads assets/word_pairs.txt and learns each of its lines. */
	public void load() {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("word_pairs.txt"), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null)
				learn(line);
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Counts each pair of neighbouring words in one sentence, starting with "-s-". */
	public synchronized void learn(String sentence) {
		String previous = START;
		for (String word : sentence.toLowerCase().replaceAll("<s>", " ").split("[^\\p{L}\\p{N}']+")) {
			if (word.length() == 0)
				continue;
			HashMap<String, Integer> next = pairs.get(previous);
			if (next == null)
				pairs.put(previous, next = new HashMap<String, Integer>());
			Integer count = next.get(word);
			next.put(word, count == null ? 1 : count + 1);
			previous = word;
		}
	}

	/** The words seen after the given word, or null when none were. */
	public synchronized HashSet<String> getNextWords(String word) {
		HashMap<String, Integer> next = pairs.get(word.toLowerCase());
		return next == null ? null : new HashSet<String>(next.keySet());
	}

	/** How often next was seen after word. */
	public synchronized int getFrequency(String word, String next) {
		HashMap<String, Integer> map = pairs.get(word.toLowerCase());
		Integer count = map == null ? null : map.get(next);
		return count == null ? 0 : count;
	}
}
