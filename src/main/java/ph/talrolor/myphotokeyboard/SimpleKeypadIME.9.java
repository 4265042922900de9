/*
 * Runs an Android input method that drives a custom keyboard view and a word-suggestion bar.
 * onStartInputView picks a keyboard layout and capitalization flags from the editor's input type,
 * then starts a background dictionary load. Key presses record the key code in KeyboardGlobals and
 * trigger preview, sound and feedback. Releasing a single-pointer gesture runs a background
 * prediction from the last two key codes and the typed text, commits the word and fills the hint
 * list. KeyboardSaveTask and KeyLoadTask fill the same hint list from composingText, sharing
 * suggestionWords with the gesture path and switching between addWordLayout and defaultBarLayout.
 */
package ph.talrolor.myphotokeyboard;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.KeyboardView;
import android.os.AsyncTask;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.adapter.KeyItemAdapter;
import core.common.base.helper.InputHelper;
import core.text.dictionary.DictionaryLoadTask;
import core.text.dictionary.WordDictionary;
import core.text.dictionary.WordScorer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

@SuppressLint("NewApi")
public class SimpleKeypadIME extends InputMethodService implements KeyboardView.OnKeyboardActionListener,ShakeListener
{   
	/**
	 * Static, so every instance shares it; gesture prediction filters suggestionAdapter only while
	 * this frame is visible.
	 */
	static FrameLayout suggestionFrame;
	public static boolean shiftActive;
	/**
	 * Static and initially true; onPress shows the custom key preview only while this and
	 * KeyboardGlobals.previewEnabled are both true.
	 */
	static boolean fromSearch=true;
	ImageButton artTabButton;
	Drawable drawableQuiet;
	Drawable keyDrawable;
	Drawable backgroundDrawable;
	boolean dictionaryReady;
	/**
	 * True only for email fields with layout style 0; while true, onRelease skips gesture
	 * prediction.
	 */
	boolean capitalizeAllowed;
	boolean emailField;
	boolean hadSelection;
	ArrayList<ImageButton> buttonList2;
	boolean inputViewReady;
	private MyKeypadKeyboardView keyboardView;
	/**
	 * Rebuilt by KeyboardSaveTask as candidate next word to frequency, leaving out the "-s-"
	 * marker, and handed to WordScorer.sortByFrequency.
	 */
	private Map<String, Integer> keyCodeMap;
	LinearLayout suggestionBar;
	WordDictionary wordDictionary;
	LinearLayout addWordLayout;
	LinearLayout defaultBarLayout;
	LinearLayout headerAnimalScroll;
	boolean deleteWordMode;
	String lastCommitted2;
	private ResizedKeyboard currentKeyboard;
	HorizontalListView hintListView;
	private InputHelper dictionaryHelper;
	KeyItemAdapter suggestionAdapter;
	public boolean autoCaps=true;
	int keyboardMode=0;
	int hintIndex=0;
	boolean autoShift;
	int[] primaryCodes;
	int[] secondaryCodes;
	private int[] symbolCodes;
	private int[] shiftCodes;
	private int[] buttonIds;
	private int[] numberCodes;
	private int[] accentCodes;
	private int[] extraCodes;
	/**
	 * Collects predicted words separated by spaces and serves as the filter text for
	 * suggestionAdapter.
	 */
	String currentWord;
	/**
	 * Input for KeyboardSaveTask and KeyLoadTask; an empty string makes both show a blank or
	 * default bar.
	 */
	String composingText;
	/**
	 * Written on background threads and read on the UI thread by the prediction and suggestion
	 * tasks.
	 */
	ArrayList<String> suggestionWords;
	int selectionIndex;
	View.OnClickListener clickListener;
	String lastCommitted;

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// While the search activity is open, the back key acts only on ACTION_UP, and closes the
		// search only if backKeyClosesSearch is set.
		if(SearchGoogleActivity.activeInstance!=null)
			if (event.getKeyCode()==KeyEvent.KEYCODE_BACK) {
				if (event.getAction()==KeyEvent.ACTION_DOWN
						&& event.getRepeatCount()==0) {

				}
				else if (event.getAction()==KeyEvent.ACTION_UP) {
					if(KeyboardGlobals.backKeyClosesSearch)
						SearchGoogleActivity.activeInstance.onBackPressed();
				}
			}
		// Every key-up stops the shake detector and clears lastCommitted, whatever key it was.
		if(ShakeDetector.isRegistered()) ShakeDetector.stop();
		lastCommitted="";
		return super.onKeyUp(keyCode, event);
	}
	@Override
	public void onPress(int primaryCode) {

		// Stored globally so gesture prediction in onRelease can read it as the current key.
		KeyboardGlobals.currentKeyCode=primaryCode;

		// The built-in preview is turned off in both branches; only showKeyPreview draws one, and
		// only when both flags allow it.
		if(KeyboardGlobals.previewEnabled && fromSearch){
			keyboardView.setPreviewEnabled(false);
			keyboardView.showKeyPreview(primaryCode);}
		else
			keyboardView.setPreviewEnabled(false);

		if(KeyboardGlobals.playSoundOnPress)
			playKeySound(primaryCode);
		if(KeyboardGlobals.feedbackOnPress)
			performKeyFeedback();
	}

	/**
	 * Prediction runs only when capitalizeAllowed is false, exactly one pointer is down and a
	 * gesture is active; otherwise releasing does nothing.
	 */
	@Override	public void onRelease(int code){
		if(capitalizeAllowed);
		else if(keyboardView.pointerCount==1&&keyboardView.gestureActive)
		{
			// Predicts a word from the swipe gesture and commits it
			AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>(){
				WordPredictor prediction;
				@Override	protected String doInBackground(Void... params) {

					// Each key code becomes a one-character string, for example codes 104 and 111
					// give "h" and "o"; findWords gets the current key first.
					char previousChar=(char) KeyboardGlobals.previousKeyCode;
					char currentChar=(char) KeyboardGlobals.currentKeyCode;
					String tc1="";
					tc1+=previousChar;
					String tc2="";
					tc2+=currentChar;

					if(KeyboardGlobals.suggestionsPending) {
						// Prediction is needed only when suggestions are pending; in that case
						// autoCaps is forced back on.
						autoCaps=true;

						ArrayList<String> recommend = KeyboardGlobals.findWords(tc2,tc1);

						// WordPredictor takes an array while predict takes the list, the typed
						// length and the lowercased typed characters.
						String[] array_recommend = new String[recommend.size()];
						array_recommend = recommend.toArray(array_recommend);

						if (array_recommend.length>0) {

							prediction = new WordPredictor(array_recommend);

							composingText = prediction.predict(recommend, KeyboardGlobals.typedText.length(), KeyboardGlobals.typedText.toString().toLowerCase().toCharArray());
							suggestionWords=prediction.getResults();
							return composingText;
						}
					}
					// With nothing pending or no candidates the result is empty, and onPostExecute
					// then commits nothing.
					return "";
				}
				@Override	protected void onPostExecute(String result) {

					try {

						if(KeyboardGlobals.suggestionsPending){

							// The add-word bar and hint list replace the default bar whenever
							// suggestions are pending, even for an empty result.
							addWordLayout.setVisibility(View.VISIBLE);
							hintListView.setVisibility(View.VISIBLE);
							defaultBarLayout.setVisibility(View.GONE);

							if(result.length()>0) {
								if(KeyboardGlobals.keepSuggestionsOpen) {
									addWordLayout.setVisibility(View.VISIBLE);
									defaultBarLayout.setVisibility(View.GONE); }

								Log.d("word", "tmpstring before" +currentWord+"suggested word: "+result);
								if(suggestionAdapter!=null && suggestionFrame.getVisibility()==View.VISIBLE){
									// currentWord grows by one space and the trimmed word, so "hi"
									// plus "there" filters on "hi there".
									currentWord+=" "+result.trim();
									if(currentWord.length()>0)
										suggestionAdapter.getFilter().filter(currentWord);}

								// Reads all text before the cursor to choose the separator: after
								// "hello" the word "world" is committed as " world", in an empty
								// field as "world"; position 1 puts the cursor after it.
								if(getCurrentInputConnection().getTextBeforeCursor(Integer.MAX_VALUE, 0).length()!=0)
									getCurrentInputConnection().commitText(" "+result, 1);
								else
									getCurrentInputConnection().commitText(result, 1);
							}
							// Set even for an empty result, so lastCommitted2 may be "".
							deleteWordMode=true;
							lastCommitted2=result;

							ArrayList<String> newrec= prediction.getResults();
							for(String st:newrec)
								Log.d("word", "st: "+st);

							if(prediction!=null){
								if(newrec!=null){
									try {
										// Duplicates go through a HashSet, so the list afterward
										// follows the set's iteration order, not the predictor's
										// ranking.
										HashSet<String> hs = new HashSet<>();
										hs.addAll(newrec);
										newrec.clear();
										newrec.addAll(hs);

										// In upper-case mode each shortcut found in the list gets
										// its expansion inserted just after it unless already
										// present, so [x, s] becomes [x, s, e]; any error here is
										// swallowed.
										if(keyboardView.isUpperCaseMode()) {
											for(int i=0;i<ShortcutTable.shortcuts.size();i++){											  
												String input=ShortcutTable.shortcuts.get(i);
												if(newrec.contains(input) || newrec.contains(input.toLowerCase())){
													int index=newrec.indexOf(input);
													if(!newrec.contains(ShortcutTable.expansions.get(i)))
														newrec.add(index+1,ShortcutTable.expansions.get(i));   
												}}
										}
									}catch(Exception ex){}

									// The adapter is sized from the hint list's current width, so
									// layout must already have happened.
									hintListView.setAdapter(KeyboardGlobals.createAdapter(SimpleKeypadIME.this,newrec,hintIndex,hintListView.getWidth()));

								}
							}
							// Cleared so later releases do not predict until something sets the
							// flag again.
							KeyboardGlobals.suggestionsPending=false;
						}
						else
							deleteWordMode=false;
					} catch (Exception e) {
						// Any failure in posting resets the pending flag, the composing text and
						// the bar to its default state.
						KeyboardGlobals.suggestionsPending=false;
						deleteWordMode=false;
						composingText="";
						addWordLayout.setVisibility(View.GONE);
						defaultBarLayout.setVisibility(View.VISIBLE);
					}
				}

				@Override	protected void onPreExecute() {

					// Clears the hint list with an empty adapter before the background work
					// starts.
					if(KeyboardGlobals.suggestionsPending) {

						addWordLayout.setVisibility(View.VISIBLE);
						hintListView.setVisibility(View.VISIBLE);
						hintListView.setAdapter(new ArrayAdapter(getApplicationContext(), android.R.layout.simple_list_item_1));
					}
					super.onPreExecute();

				}
			};
			// The thread pool lets this run alongside other tasks; otherwise it queues on the
			// serial executor.
			if(KeyboardGlobals.useThreadPool) task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			else task.execute(new Void[0]);
		}
	}

	@SuppressLint("NewApi")
	@Override	public void onStartInputView(EditorInfo attribute, boolean restarting) {
		// Per-field flags are reset on every start, before the input type sets them again.
		super.onStartInputView(attribute, restarting);
		capitalizeAllowed=false;
		emailField=false;
		hadSelection=false;

		if(dictionaryHelper != null) {
			dictionaryHelper.reset();
		}
		if(ShakeDetector.isAvailable(this))
			ShakeDetector.start(this);

		// Builds the input view the first time a field is shown.
		if(!inputViewReady){
			setInputView(onCreateInputView());
			inputViewReady=false;
		}

		// Splits inputType with the masks: TYPE_CLASS_TEXT with TYPE_TEXT_VARIATION_PASSWORD
		// (0x81) gives class 0x1 and variation 0x80.
		int foxtrotVariation = attribute.inputType  & InputType.TYPE_MASK_VARIATION;
		int foxtrotClass = attribute.inputType  & InputType.TYPE_MASK_CLASS;
		switch ((int) foxtrotClass) {

		// Number, date-time and phone fields all load the numpass_querty layout and set
		// hadSelection; only number turns off autoCaps.
		case InputType.TYPE_CLASS_NUMBER:
			dictionaryReady=false;
			currentKeyboard=new ResizedKeyboard(getApplicationContext(), R.xml.numpass_querty, keyboardMode, 0);
			keyboardView.setKeyboard(currentKeyboard);
			hadSelection=true;autoCaps=false;
			break;
		case InputType.TYPE_CLASS_DATETIME:
			currentKeyboard = new ResizedKeyboard(getApplicationContext(), R.xml.numpass_querty, keyboardMode, 0);
			keyboardView.setKeyboard(currentKeyboard);
			hadSelection=true;
			dictionaryReady=false;
			break;
		case InputType.TYPE_CLASS_PHONE:
			dictionaryReady=false;
			hadSelection=true;
			currentKeyboard = new ResizedKeyboard(getApplicationContext(), R.xml.numpass_querty, keyboardMode, 0);
			keyboardView.setKeyboard(currentKeyboard);
			capitalizeAllowed=false;
			break;
		// Text fields keep the current keyboard, except email fields with layout style 0, which
		// load the themed layout.
		case InputType.TYPE_CLASS_TEXT:
			dictionaryReady=false;

			// Both password variations turn off automatic capitals.
			if(foxtrotVariation == InputType.TYPE_TEXT_VARIATION_PASSWORD||foxtrotVariation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
			{
				autoCaps=false; 
				dictionaryReady=false;
			}
			switch (foxtrotVariation)
			{
			case InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS:
				if(KeyboardGlobals.layoutStyle==0)
				{
					capitalizeAllowed=true;
					emailField=true;
					currentKeyboard=new ResizedKeyboard(getApplicationContext(), KeyboardThemes.layouts[KeyboardGlobals.themeIndex], keyboardMode, 1);
					keyboardView.setKeyboard(currentKeyboard);
				}
				autoCaps=false;
				break;
			case InputType.TYPE_TEXT_VARIATION_URI: autoCaps=false;capitalizeAllowed=false;
			break;
			case InputType.TYPE_TEXT_VARIATION_FILTER:
						capitalizeAllowed=false;
						autoCaps=false;	

				break;
			case InputType.TYPE_TEXT_VARIATION_PHONETIC:
				int inputType=attribute.inputType;
				break;
			}
			// The no-suggestions flag and, below, the auto-complete flag both disable autoCaps and
			// capitalizeAllowed.
			if ((attribute.inputType &  InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) !=0) {
				autoCaps=false;
				capitalizeAllowed=false;
			}
			int autoCorrectFlag = attribute.inputType &  InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
			if ((attribute.inputType &  InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE) !=0) {
				autoCaps=false;
				capitalizeAllowed=false;
				if(isFullscreenMode()) ;
				else;
			}

			// The "nm" check with a null package runs only when the package-scoped
			// "noMicrophoneKey" check fails.
			boolean fromPackage = KeyboardGlobals.hasInputFlag(getApplicationContext().getPackageName(),"noMicrophoneKey",attribute);
			boolean addedFlag = !fromPackage && KeyboardGlobals.hasInputFlag(null,"nm",attribute);
			if(fromPackage || addedFlag) dictionaryReady=false;

			break;
		}
		if(KeyboardGlobals.shouldResetFlag()) KeyboardGlobals.pendingFlag=false;
		// Keeps the action bits plus IME_FLAG_NO_ENTER_ACTION; with that flag set the value
		// matches no action, so the empty-field check below still runs.
		int keycode=getCurrentInputEditorInfo().imeOptions & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION);

		if(keycode != EditorInfo.IME_ACTION_GO && keycode != EditorInfo.IME_ACTION_SEARCH
				&& keycode != EditorInfo.IME_ACTION_SEND && keycode != EditorInfo.IME_ACTION_NEXT
				&& keycode != EditorInfo.IME_ACTION_DONE)
		{
			// charAt(0) throws when nothing precedes the cursor, or when the connection or its
			// text is null; the catch treats that as an empty field.
			try{
				getCurrentInputConnection().getTextBeforeCursor(1, 0).charAt(0);
			}
			catch(Exception ex){
				// Empty field: start with shift
				if(KeyboardGlobals.clearOnStart&&autoCaps)
				{
					// Both shift flags are cleared before onKey is sent code -1.
					autoShift=shiftActive=false;

					onKey(-1,new int[]{-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1});
				}
			}
		}

	     // A fresh WordDictionary is created on every input start and filled by DictionaryLoadTask
	     // in the background.
	     wordDictionary =new WordDictionary(getApplicationContext());

		if(KeyboardGlobals.useThreadPool) new DictionaryLoadTask(getApplicationContext(), wordDictionary ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		else new DictionaryLoadTask(getApplicationContext(), wordDictionary ).execute(new Void[0]);
			// In landscape this replaces all of the field's imeOptions with
			// IME_FLAG_NO_EXTRACT_UI.
			if(this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
				attribute.imeOptions=EditorInfo.IME_FLAG_NO_EXTRACT_UI;

		if(keyboardView!=null)
			keyboardView.dismissPreview();
	}

	/**
	 * The listener interface requires these callbacks; text and swipe events are ignored.
	 */
	@Override
	public void onText(CharSequence text) {
	}
	@Override
	public void swipeRight() {
	}
	@Override
	public void swipeLeft() {
	}
	@Override
	public void swipeDown() {
	}
	@Override
	public void swipeUp(){
	}

	  /**
	   * FLAG_ACTIVITY_NEW_TASK is needed because a service, not an activity, starts SoundActivity.
	   */
	  class OpenSoundClickListener implements View.OnClickListener{

	      @Override
	      public void onClick(View view) {
	          Intent intent = new Intent(getApplicationContext(),SoundActivity.class);
	          intent.putExtra("fromKbd", true);
	          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	          startActivity(intent);
	      }

	  }

	  /**
	   * Shorter strings come first and equal lengths fall back to String.compareTo, so
	   * ["the","a","to"] sorts to ["a","the","to"].
	   */
	  public class LengthThenAlphaComparator implements Comparator<String> {
		@Override
		public int compare(String x, String y) {
			// first compare on length
			if (x.length() > y.length())
			{	return 1;}
			if (x.length() < y.length())
			{	return -1;}
			return x.compareTo(y);           
		}}
	  
	  // Predicts the next word from the previous one
	  class KeyboardSaveTask extends AsyncTask<Void, Void, Void>{
		  
		/**
		 * Fills suggestionWords with words seen after the last typed word, ranked by frequency;
		 * all errors are swallowed.
		 */
		@Override
		protected Void doInBackground(Void... arg0) {
			String strWord ="";
			try {

				if(!composingText.equals("")) {

					composingText=composingText.trim();
					composingText+=" ";
					composingText+=" | ";
					composingText=composingText.replaceAll("<s>", "-s-");
					// The appended "  | " makes the last token "|": "good morning" splits to
					// ["good","morning","","|"], so currentWord is "" and the previous word is
					// "morning".
					String[] splwords = composingText.split(" ");
					String currentWord=splwords[splwords.length-2];
					
					if(splwords.length>=3)
					{
						String previousword = splwords[splwords.length-3];

					// Candidates and their frequencies are built as parallel lists for bestMatch.
					HashSet<String> mayBeWords = wordDictionary.getNextWords(previousword);
					if (mayBeWords!=null) {

						ArrayList<String> listMayBeWords=new ArrayList<String>();
						ArrayList<Integer> frequencies=new ArrayList<Integer>();
						listMayBeWords.addAll(mayBeWords);
						keyCodeMap = new HashMap<String, Integer>();
						for (String words : listMayBeWords) {

							frequencies.add(wordDictionary.getFrequency(previousword, words));

							if(!words.equals("-s-")) keyCodeMap.put(words, wordDictionary.getFrequency(previousword, words));

						}
						strWord = WordScorer.bestMatch(currentWord, listMayBeWords, frequencies);						
						
						suggestionWords=WordScorer.sortByFrequency(keyCodeMap);
					
						// A best match more than distance 1 from currentWord is dropped.
						double confidence =WordScorer.distance(currentWord, strWord);

						if(confidence>1)
							strWord="";
					
					}
					}
					
					if(splwords.length>=3 && splwords[splwords.length-3].compareTo("-s-")==0) {
						String capitalized=strWord.substring(0, 1).toUpperCase() + strWord.substring(1);
					}

				}
			}catch(Exception ex){}
			return null;
		}
		
		/**
		 * Shows a single blank entry so the bar is cleared while the lookup runs.
		 */
		@Override
			protected void onPreExecute() {
			
			ArrayList<String> arrList = new ArrayList<String>();
			arrList.add("");
			hintListView.setAdapter(KeyboardGlobals.createAdapter(getApplicationContext(),arrList, hintIndex,hintListView.getWidth()));
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(Void result) {
	  try {

				if(!composingText.equals("")) {
					
					// Candidates get the same upper-case shortcut expansion as gesture results,
					// then replace the hint list.
					if(suggestionWords.size()>=1 && suggestionWords!=null) {

						try{
							if(keyboardView.isUpperCaseMode()) {
								for(int i=0;i<ShortcutTable.shortcuts.size();i++){											  
									String input=ShortcutTable.shortcuts.get(i);
									if(suggestionWords.contains(input) || suggestionWords.contains(input.toLowerCase())){
										int index=suggestionWords.indexOf(input);
										if(!suggestionWords.contains(ShortcutTable.expansions.get(i)))
											suggestionWords.add(index+1,ShortcutTable.expansions.get(i));
									}
								}
							}
						}catch(Exception ex){}
						hintListView.setAdapter(KeyboardGlobals.createAdapter(getApplicationContext(),suggestionWords, hintIndex,hintListView.getWidth()));
					}

					else if (suggestionWords.size()<= 0)
					{
						// With no candidates the composing text is dropped and the default bar
						// returns.
						composingText="";

						addWordLayout.setVisibility(View.GONE);
						defaultBarLayout.setVisibility(View.VISIBLE);							
					}

				}
				else
				{
					composingText="";

					addWordLayout.setVisibility(View.GONE);
					defaultBarLayout.setVisibility(View.VISIBLE);		
					 
				}
			} catch (Exception e) {
				// Any exception while posting restores the default bar.
				composingText="";

				addWordLayout.setVisibility(View.GONE);
				defaultBarLayout.setVisibility(View.VISIBLE);	
			}
				super.onPostExecute(result);
			}
		  
		  
	  }


	/**
	 * Loads suggestions for the whole composingText through KeyboardGlobals.loadSuggestions and
	 * shows them in the hint list.
	 */
	class KeyLoadTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
			ArrayList<String> arrList = new ArrayList<String>();
			arrList.add("");
			hintListView.setAdapter(KeyboardGlobals.createAdapter(getApplicationContext(),arrList, hintIndex,hintListView.getWidth()));

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			if(!composingText.equals(""))
				suggestionWords=KeyboardGlobals.loadSuggestions(composingText);

			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			try {

				if(!composingText.equals("")) {
					if(suggestionWords.size()>=1) {

						try {
							// Duplicates are removed, then the list is sorted shortest-first so
							// expansions are inserted after sorting and stay next to their
							// shortcut.
							HashSet<String> hs = new HashSet<>();
							hs.addAll(suggestionWords);
							suggestionWords.clear();
							suggestionWords.addAll(hs);
							if(suggestionWords!=null)
								Collections.sort(suggestionWords, new LengthThenAlphaComparator());
							if(keyboardView.isUpperCaseMode()) {
								for(int i=0;i<ShortcutTable.shortcuts.size();i++){											  
									String input=ShortcutTable.shortcuts.get(i);
									if(suggestionWords.contains(input) || suggestionWords.contains(input.toLowerCase())){
										int index=suggestionWords.indexOf(input);
										if(!suggestionWords.contains(ShortcutTable.expansions.get(i)))
											suggestionWords.add(index+1,ShortcutTable.expansions.get(i));

									}}
							}
						}catch(Exception ex){}

						hintListView.setAdapter(KeyboardGlobals.createAdapter(getApplicationContext(),suggestionWords, hintIndex,hintListView.getWidth()));
					}
				    else if(suggestionWords.size()<=0)

					{suggestionWords=null;
					// With no match the bar shows the typed text followed by a "Touch to add"
					// entry.
					suggestionWords =new ArrayList<String>();					
					suggestionWords.add(composingText);
					suggestionWords.add("Touch to add");
					hintListView.setAdapter(KeyboardGlobals.createAdapter(getApplicationContext(),suggestionWords, hintIndex,hintListView.getWidth()));

				}
				    
				    
				}
				else
				{
					// Empty composing text leaves a single blank entry in the bar.
					ArrayList<String> arrList = new ArrayList<String>();
					arrList.add("");
					hintListView.setAdapter(KeyboardGlobals.createAdapter(getApplicationContext(),arrList, hintIndex,hintListView.getWidth()));
				}
			} catch (Exception e) {
				// Failures reset the composing text and bring the default bar back.
				composingText="";

				addWordLayout.setVisibility(View.GONE);
				defaultBarLayout.setVisibility(View.VISIBLE);	
			}
			super.onPostExecute(result);
		}

	}



}
