package core.tasks;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import core.text.dictionary.WordDictionary;
import ph.talrolor.myphotokeyboard.AppSettings;

/**
 * Loads words in the background. Built with a Context and run with a word-list File (one word a
 * line), it replaces AppSettings.dictionaryWords with the file's words. Built with a Context and a
 * WordDictionary and run without arguments, it fills that dictionary's word pairs.
 */
public class DictionaryLoadTask extends AsyncTask<Object, Void, ArrayList<String>> {

	Context context;
	WordDictionary wordDictionary;

	public DictionaryLoadTask(Context context) {
		this.context = context;
	}

	public DictionaryLoadTask(Context context, WordDictionary wordDictionary) {
		this.context = context;
		this.wordDictionary = wordDictionary;
	}

	@Override
	protected ArrayList<String> doInBackground(Object... params) {
		if (wordDictionary != null) {
			wordDictionary.load();
			return null;
		}
		ArrayList<String> words = new ArrayList<String>();
		try {
			BufferedReader reader = new BufferedReader(new FileReader((File) params[0]));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().length() > 0)
					words.add(line.trim());
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return words;
	}

	@Override
	protected void onPostExecute(ArrayList<String> words) {
		if (words != null) {
			AppSettings.dictionaryWords.clear();
			AppSettings.dictionaryWords.addAll(words);
			AppSettings.dictionaryLoaded = true;
		}
	}
}
