package core.text.dictionary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

/** Ranks candidate words: by frequency, and by closeness to what was typed. */
public class WordScorer {

	/**
	 * The candidate that best fits the typed start of a word: among those that begin with it the
	 * most frequent, otherwise the closest one; "" when there is none.
	 */
	public static String bestMatch(String typed, ArrayList<String> words, ArrayList<Integer> frequencies) {
		String best = "";
		double bestDistance = Double.MAX_VALUE;
		int bestFrequency = -1;
		for (int i = 0; i < words.size(); i++) {
			String word = words.get(i);
			if (word.equals(WordDictionary.START))
				continue;
			double d = word.startsWith(typed) ? 0 : distance(typed, word);
			int frequency = frequencies.get(i);
			if (d < bestDistance || (d == bestDistance && frequency > bestFrequency)) {
				best = word;
				bestDistance = d;
				bestFrequency = frequency;
			}
		}
		return best;
	}

	/** The words of the map, most frequent first. */
	public static ArrayList<String> sortByFrequency(final Map<String, Integer> frequencies) {
		ArrayList<String> words = new ArrayList<String>(frequencies.keySet());
		Collections.sort(words, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				int c = frequencies.get(b).compareTo(frequencies.get(a));
				return c != 0 ? c : a.compareTo(b);
			}
		});
		return words;
	}

	/** Edit distance: the fewest letters inserted, deleted or changed to turn a into b. */
	public static double distance(String a, String b) {
		int[] row = new int[b.length() + 1];
		for (int j = 0; j <= b.length(); j++)
			row[j] = j;
		for (int i = 1; i <= a.length(); i++) {
			int diagonal = row[0];
			row[0] = i;
			for (int j = 1; j <= b.length(); j++) {
				int above = row[j];
				row[j] = Math.min(Math.min(row[j] + 1, row[j - 1] + 1),
						diagonal + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
				diagonal = above;
			}
		}
		return row[b.length()];
	}
}
