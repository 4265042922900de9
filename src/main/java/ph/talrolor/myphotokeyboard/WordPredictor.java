package ph.talrolor.myphotokeyboard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Swipe typing: finds the words whose letters a swiped path of keys passes through, in order,
 * starting on the word's first letter and ending on its last. Longer words explain more of the
 * path and rank first.
 */
public class WordPredictor {

	String[] words;
	ArrayList<String> results = new ArrayList<String>();

	public WordPredictor(String[] words) {
		this.words = words;
	}

	/** The best word among the candidates for the first length keys of the path, or "". */
	public String predict(ArrayList<String> candidates, int length, char[] path) {
		results = new ArrayList<String>();
		for (String candidate : candidates) {
			String word = candidate.toLowerCase();
			if (length > 0 && fits(word, path, length) && !results.contains(candidate))
				results.add(candidate);
		}
		Collections.sort(results, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				return b.length() - a.length();
			}
		});
		return results.isEmpty() ? "" : results.get(0);
	}

	/** The words that fit the last path, best first. */
	public ArrayList<String> getResults() {
		return results;
	}

	private static boolean fits(String word, char[] path, int length) {
		if (word.length() == 0 || word.charAt(0) != path[0] || word.charAt(word.length() - 1) != path[length - 1])
			return false;
		int p = 0;
		for (int i = 0; i < word.length(); i++) {
			char c = word.charAt(i);
			// a doubled letter is one key on the path
			if (i > 0 && c == word.charAt(i - 1))
				continue;
			while (p < length && path[p] != c)
				p++;
			if (p == length)
				return false;
		}
		return true;
	}
}
