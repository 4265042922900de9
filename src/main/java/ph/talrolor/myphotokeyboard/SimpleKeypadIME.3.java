/*
 * An input method service that shows a keypad and swaps in other panels: an emoji grid, art grids
 * for several categories, a list of saved text templates and a bar of word hints. Each art panel
 * lists numbered bundled entries tagged ":offline", then every file in the artFiles folder tagged
 * ":online". All grids are sized from the keyboard view's height, navBarHeight and bottomOffset,
 * so initKeyboardSize must run before any grid is shown. Key presses go to updateSuggestions,
 * which reads the text before the cursor to find the word being typed and starts background tasks
 * that save or look up words. bindViews needs rootView, closeButton and searchButton set before it
 * runs, because it uses all three without looking them up.
 */
package ph.talrolor.myphotokeyboard;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputConnection;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.adapter.ArtGridAdapter;
import com.adapter.EmojiGridAdapter;
import com.adapter.KeyItemAdapter;

import common.async.DictionaryLoadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@SuppressLint("NewApi") public 
		class SimpleKeypadIME extends InputMethodService implements KeyboardView.OnKeyboardActionListener, 
		ShakeListener{

	LinearLayout defaultBarLayout,addWordLayout;
	/**
	 * Static, so every instance of the service and any code that reaches it statically share one
	 * overlay frame; the add-template and search buttons hide it and showTemplateList shows it.
	 */
	static FrameLayout overlayFrame;

	private VibratorHelper keyboardHelper;
	private static boolean capsLockOn;
	/**
	 * Also mirrored in AppSettings.shiftOn by autoShiftIfEmpty; showMainKeypad resets it to false
	 * when it switches to the suggestion bar.
	 */
	public static boolean shiftActive;// shift key state
	private RelativeLayout mainContainer;
	GridView artGrid;
  HorizontalListView hintListView;
  GridView emojiGrid = null;
  GridView artGrid2=null;
  EmojiGridAdapter emojiAdapter ;
	ArrayList<ImageButton> buttonList ;
 	/**
 	 * Starts true and is set true again whenever the search button is pressed.
 	 */
 	static boolean fromSearch=true;
 	boolean inputVisible;
 	boolean autoShift,capsFlag,symbolMode,altPressed,dictionaryReady, composing;
	boolean capsLocked,deleteTyped,spacePressed;
	 RelativeLayout gridContainer;
	  RelativeLayout bottomBar;
	  private RelativeLayout popupContainer;

    ArrayList<ImageButton> artButtons; 
	  ImageButton searchButton, closeButton;
	
	private Map<String, Integer> keyCodeMap;

	LinearLayout bottomBar2;

	LinearLayout optionsLayout;

	/**
	 * A small pixel margin from initKeyboardSize, added back to every grid height and to the
	 * suggestion bar height.
	 */
	int bottomOffset;

	private int clickSoundId;

	/**
	 * Pixel height that initKeyboardSize derives from 40; it is subtracted from the keyboard view
	 * height when sizing art and emoji grids.
	 */
	int navBarHeight;

	View rootView;

	public boolean autoCaps=true;

	KeyItemAdapter suggestionAdapter;
	String currentWord;
	ArrayList<String> suggestionWords;
	String composingText;

	/**
	 * Despite its name, this holds the keyboard height in pixels that initKeyboardSize picks for
	 * the current orientation.
	 */
	int keyboardMode =0;

	private ResizedKeyboard currentKeyboard;
	private AudioManager audioManager;
	private c.d.b.b.g dictionaryHelper;
	int hintIndex=0;

	  SharedPreferences prefs;
	  SharedPreferences.Editor prefsEditor;
	    ListView suggestionList;
	    LinearLayout suggestionBar;
	    private MyKeypadKeyboardView keyboardView;
	    SoundPool soundPool;
	    /**
	     * While true, updateSuggestions starts no new hint lookup, so only one lookup task runs
	     * from typing at a time.
	     */
	    boolean searchPending;
	    String lastCommitted;
	    /**
	     * Set only from the SoundPool load callback, so it stays false until the click sound has
	     * finished loading.
	     */
	    boolean soundLoaded = false;
	    Drawable normalDrawable;
	    boolean isSoundOn;
	     /**
	      * Rebuilt by every show method, so it holds only the names of whichever panel was shown
	      * last.
	      */
	     ArrayList<String> artNames;
	    ArtGridAdapter artAdapter;
	    /**
	     * Tab background resources indexed by tab number: highlightTab uses rowColsA for the
	     * selected tab and rowColsB for the others.
	     */
	    private int[] rowColsA;
	    private int[] rowColsB;
	    Drawable drawableLeft;
	    Drawable drawableMid ;
	    Drawable drawableRight;
	    int[] englishKeyboards;
	    private int[] englishCapsKeyboards;
	    private int[] codesO;
	    private int[] codesH;
	    View.OnClickListener clickListener;
	    android.widget.AdapterView.OnItemClickListener itemClickListener;
	    
/**
 * Builds the easter art panel. The list holds ester_art1 to ester_art6 as ":offline" entries,
 * followed by each file in artFiles as an ":online" entry. For example, with two downloaded files
 * the adapter gets 8 names. Category number 1 goes to ArtGridAdapter, which tells this panel apart
 * from the other art panels.
 */
private void showEasterArt() {
		
    	File imgDir = new File(AppSettings.artDirectoryPath + "/artFiles");
    	// Creates the folder on first use so the listing below has a directory to read.
    	if(!imgDir.exists()) {
    		imgDir.mkdirs();
    	}
    	
    	artNames=new ArrayList<String>();
    	
    	for (int i=1;i<=6;i++) {
    		artNames.add("ester_art" + i + ":offline");
    	}
    	
    	String [] imgNameList=imgDir.list();
    	
    	// A folder with no files adds nothing, so only the six bundled entries appear.
    	if(imgNameList.length>=1) {
    		for (String fileName : imgNameList) {
    			artNames.add(fileName + ":online"); 
    		}
    	}
    	// All three grids are removed before the new one is added, so the container holds at most
    	// one panel at a time.
    	mainContainer.removeView(emojiGrid);
    	mainContainer.removeView(artGrid2);
    	mainContainer.removeView(artGrid);
    		artGrid=new GridView(this);
            // The grid has three columns when isSoundOn is true and two otherwise.
            artGrid.setNumColumns(isSoundOn?3:2);
            artGrid.setGravity(Gravity.CENTER);
            artGrid.setVerticalSpacing(10);
            artGrid.setHorizontalSpacing(10);
            // The height leaves room below the grid. For example, a 600 px keyboard view with
            // navBarHeight 120 and bottomOffset 9 gives 600 - 120 + 9 = 489 px.
            RelativeLayout.LayoutParams localObject = 
            		new RelativeLayout.LayoutParams(
            				RelativeLayout.LayoutParams.MATCH_PARENT,
            				keyboardView.getHeight()-navBarHeight+bottomOffset);
            localObject.setMargins(8, 8, 8, 8);
            artGrid.setLayoutParams(localObject);
             artAdapter=new ArtGridAdapter(getApplicationContext(), artNames,1);
            artGrid.setAdapter(artAdapter);
            // The fade-in is set on the container, not the grid, just before the new grid is
            // added.
            mainContainer.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in));
            mainContainer.addView(artGrid);
	    }

    /**
     * Fills artNames with p1 through p189 and builds an 8-column emoji grid over
     * KeyboardThemes.emojiResources. 189 items in 8 columns make 24 rows, and the last row holds 5
     * items. Any art or emoji grid already attached is removed first, and artNames no longer holds
     * art file names afterwards.
     */
    private void showEmojiGrid() {
		
    	
    	artNames=null;
    	artNames=new ArrayList<String>();
    	
    	for(int i=1;i<=189;i++) {
			
    		artNames.add("p"+i);
    	}
    	
    	
    	mainContainer.removeView(emojiGrid);
    	mainContainer.removeView(artGrid2);
    	mainContainer.removeView(artGrid);
    		emojiGrid=new GridView(this);
            emojiGrid.setNumColumns(8);
            emojiGrid.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams localObject = 
            		new RelativeLayout.LayoutParams(
            				RelativeLayout.LayoutParams.MATCH_PARENT,
            				keyboardView.getHeight()-navBarHeight+bottomOffset);
            emojiGrid.setLayoutParams(localObject);
            emojiAdapter=new EmojiGridAdapter(getApplicationContext(), artNames,KeyboardThemes.emojiResources,0);
	        emojiGrid.setAdapter(emojiAdapter);
	    }

    /**
     * Same steps as the easter panel, but with 16 bundled food_art entries and category number 2
     * for the adapter.
     */
    private void showFoodArt() {
		
    	File imgDir = new File(AppSettings.artDirectoryPath + "/artFiles");
    	if(!imgDir.exists()) {
    		imgDir.mkdirs();
    	}
    	
    	artNames=new ArrayList<String>();
    	
    	for (int i=1;i<=16;i++) {
    		artNames.add("food_art" + i + ":offline");
    	}
    	
    	String [] imgNameList=imgDir.list();
    	
    	if(imgNameList.length>=1) {
    		for (String fileName : imgNameList) {
    			artNames.add(fileName + ":online"); 
    		}
    	}
    	mainContainer.removeView(emojiGrid);
    	mainContainer.removeView(artGrid2);
    	mainContainer.removeView(artGrid);
    		artGrid=new GridView(this);
          artGrid.setNumColumns(isSoundOn?3:2);
          artGrid.setGravity(Gravity.CENTER);
          artGrid.setVerticalSpacing(10);
          artGrid.setHorizontalSpacing(10);
          RelativeLayout.LayoutParams localObject = 
          		new RelativeLayout.LayoutParams(
          				RelativeLayout.LayoutParams.MATCH_PARENT,
          				keyboardView.getHeight()-navBarHeight+bottomOffset);
          localObject.setMargins(8, 8, 8, 8);
          artGrid.setLayoutParams(localObject);
          artAdapter=new ArtGridAdapter(getApplicationContext(), artNames,2);
          artGrid.setAdapter(artAdapter);
          mainContainer.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in));
          mainContainer.addView(artGrid);
    	}
    
   /**
    * Same steps as the easter panel, but with 20 bundled fun_art entries and category number 3.
    */
   private void showFunArt() {  
    	
        File imgDir = new File(AppSettings.artDirectoryPath + "/artFiles");
        
        if(!imgDir.exists()) {
            imgDir.mkdirs();
        }
        
        artNames = new ArrayList<>();  
        
        for (int i = 1; i <= 20; i++) {
            artNames.add("fun_art" + i + ":offline");
        }
        
        String[] imgNameList = imgDir.list();
        
        if(imgNameList.length >= 1) {
            for (String fileName : imgNameList) {
                artNames.add(fileName + ":online"); 
            }
        }
        
            mainContainer.removeView(emojiGrid);
            mainContainer.removeView(artGrid2);
            mainContainer.removeView(artGrid);
        	artGrid = new GridView(this);
        
            artGrid.setNumColumns(isSoundOn ? 3 : 2);
            artGrid.setGravity(Gravity.CENTER);
            artGrid.setVerticalSpacing(10);
            artGrid.setHorizontalSpacing(10);
            
            RelativeLayout.LayoutParams localObject = 
                new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, 
                    keyboardView.getHeight() - navBarHeight + bottomOffset
                );
            
            localObject.setMargins(8, 8, 8, 8);
            artGrid.setLayoutParams(localObject);
            
             artAdapter = new ArtGridAdapter(getApplicationContext(), artNames, 3);
            artGrid.setAdapter(artAdapter);
            mainContainer.setAnimation(AnimationUtils.loadAnimation(
                getApplicationContext(), android.R.anim.fade_in)
            );
            
                mainContainer.addView(artGrid);
    }
   
   /**
    * Same steps as the easter panel, but with 20 bundled love_art entries and category number 4.
    */
   private void showLoveArt() {
       File imgDir = new File(AppSettings.artDirectoryPath + "/artFiles");
       if(!imgDir.exists()) {
           imgDir.mkdirs();
       }
       artNames = new ArrayList<>();  
       for (int i=1; i<=20; i++) {
           artNames.add("love_art" + i + ":offline");
       }
       String[] imgNameList = imgDir.list();
       if(imgNameList.length >= 1) {
           for (String fileName : imgNameList) {
               artNames.add(fileName + ":online"); 
           }
       }
           mainContainer.removeView(emojiGrid);
           mainContainer.removeView(artGrid2);
           mainContainer.removeView(artGrid);
       	artGrid = new GridView(this);
           artGrid.setNumColumns(isSoundOn ? 3 : 2);
           artGrid.setGravity(Gravity.CENTER);
           artGrid.setVerticalSpacing(10);
           artGrid.setHorizontalSpacing(10);
           RelativeLayout.LayoutParams localObject = 
               new RelativeLayout.LayoutParams(
                   RelativeLayout.LayoutParams.MATCH_PARENT, 
                   keyboardView.getHeight() - navBarHeight + bottomOffset
               );
           localObject.setMargins(8, 8, 8, 8);
           artGrid.setLayoutParams(localObject);
            artAdapter = new 
                    ArtGridAdapter(getApplicationContext(), 
                    						artNames, 4);
           artGrid.setAdapter(artAdapter);
           mainContainer.setAnimation(AnimationUtils.loadAnimation(
               getApplicationContext(), android.R.anim.fade_in));
               mainContainer.addView(artGrid);
   }

   /**
    * Same steps as the easter panel, but with 20 bundled mood entries and category number 5.
    */
   private void showMoodArt() {
       File imgDir = new File(AppSettings.artDirectoryPath + "/artFiles");
       if(!imgDir.exists()) {
           imgDir.mkdirs();
       }
       artNames = new ArrayList<>();   
       for (int i = 1; i <= 20; i++) {
           artNames.add("mood" + i + ":offline");
       }
       String [] imgNameList = imgDir.list();
       if(imgNameList.length >= 1) {
           for (String fileName : imgNameList) {
               artNames.add(fileName + ":online"); 
           }
       }
           mainContainer.removeView(emojiGrid);
           mainContainer.removeView(artGrid2);
           mainContainer.removeView(artGrid);
       	artGrid = new GridView(this);
           artGrid.setNumColumns(isSoundOn ? 3 : 2);
           artGrid.setGravity(Gravity.CENTER);
           artGrid.setVerticalSpacing(10);
           artGrid.setHorizontalSpacing(10);
           RelativeLayout.LayoutParams localObject = 
               new RelativeLayout.LayoutParams(
                   RelativeLayout.LayoutParams.MATCH_PARENT, 
                   keyboardView.getHeight() - navBarHeight + bottomOffset
               );
           localObject.setMargins(8, 8, 8, 8);
           artGrid.setLayoutParams(localObject);
            artAdapter = new 
                    ArtGridAdapter(getApplicationContext(),artNames, 5);
           artGrid.setAdapter(artAdapter);
           mainContainer.setAnimation(AnimationUtils.loadAnimation(
               getApplicationContext(), android.R.anim.fade_in));
               mainContainer.addView(artGrid);
   }
    
   /**
    * Builds the nature panel from 4 bundled entries and passes category number 6 to the adapter.
    */
   private void showNatureArt() {
       File imgDir = new File(AppSettings.artDirectoryPath + "/artFiles");
       if(!imgDir.exists()) {
           imgDir.mkdirs();
       }
       artNames = new ArrayList<>();   
       for (int i = 1; i <= 4; i++) {
           artNames.add("nature" + i + ":offline");
       }
       String[] imgNameList = imgDir.list();
       // Unlike the other art panels, downloaded files are added only when the folder holds at
       // least four entries. With three files, the grid shows just nature1 to nature4.
       if(imgNameList.length >= 4) {
           for (String fileName : imgNameList) {
               artNames.add(fileName + ":online"); 
           }
       }
           mainContainer.removeView(emojiGrid);
           mainContainer.removeView(artGrid2);
           mainContainer.removeView(artGrid);
       	artGrid = new GridView(this);
           artGrid.setNumColumns(isSoundOn ? 3 : 2);
           artGrid.setGravity(Gravity.CENTER);
           artGrid.setVerticalSpacing(10);
           artGrid.setHorizontalSpacing(10);
           RelativeLayout.LayoutParams localObject = 
               new RelativeLayout.LayoutParams(
                   RelativeLayout.LayoutParams.MATCH_PARENT, 
                   keyboardView.getHeight() - navBarHeight + bottomOffset
               );
           localObject.setMargins(8, 8, 8, 8);
           artGrid.setLayoutParams(localObject);
            artAdapter = 
                    new ArtGridAdapter(getApplicationContext(), 
                    							artNames, 6);
           artGrid.setAdapter(artAdapter);
           mainContainer.setAnimation(AnimationUtils.loadAnimation(
               getApplicationContext(), android.R.anim.fade_in));
               mainContainer.addView(artGrid);
   }

    /**
     * Creates a pool with one stream, so a new click sound takes the place of one still playing.
     * The sound is chosen by AppSettings.soundIndex from AppSettings.soundIds.
     */
    private void initSoundPool() {
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
              @Override
              public void onLoadComplete(SoundPool pool, int id, int status) {
                  // Called asynchronously once loading ends; the status argument is not checked,
                  // so the flag turns true whatever the load result.
                  soundLoaded = true;
            }
         });
        
    clickSoundId = soundPool.load(this, AppSettings.soundIds[AppSettings.soundIndex], 1);
    }

	/**
	 * Picks the keyboard height for the current orientation and sets the pixel offsets that the
	 * grids use. A height setting of -1 means automatic.
	 */
	private void initKeyboardSize() {
		WindowManager wm = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Automatic portrait height is a third of the screen height, for example 1920 / 3 =
			// 640 px.
			keyboardMode = AppSettings.portraitHeight == -1?metrics.heightPixels/3:AppSettings.portraitHeight;
		}else{
			if(AppSettings.landscapeHeight == -1) {
				// Automatic landscape height is half the screen height, for example 1080 / 2 = 540
				// px. It is also stored in AppSettings.currentLandscapeHeight, which a fixed
				// landscape setting leaves unchanged.
				keyboardMode = metrics.heightPixels/2;
				AppSettings.currentLandscapeHeight = keyboardMode;
			}else{
				keyboardMode = AppSettings.landscapeHeight;
			}
		}
		navBarHeight = AppSettings.toPixels(getApplicationContext(), 40);
		autoCaps=true;
		bottomOffset=AppSettings.dpToPixels(getApplicationContext(), 3.0F);
	}

	/**
	 * Loads the dictionary file of the selected language in the background, if that file exists.
	 */
	private void loadDictionaryFile() {
	  try {
		String KEYBOARD_NAME = AppSettings.languageName;
		
		// Cuts the language name at the first "(", or if there is none, at the first "." so that
		// "Hindi(IN)" looks for Hindi.txt. The cut part does not include the bracket or dot.
		if(KEYBOARD_NAME.contains("(")) {
			int indexBracket = KEYBOARD_NAME.indexOf("(", 0);
			KEYBOARD_NAME = KEYBOARD_NAME.substring(0,indexBracket);
		}else if(KEYBOARD_NAME.indexOf(".", 0)>=0){
			int indexBracket = KEYBOARD_NAME.indexOf(".", 0);
			KEYBOARD_NAME = KEYBOARD_NAME.substring(0,indexBracket);
		}
		File dictionaryDir=new File(AppSettings.dataDirectoryPath+"/dictionaries/"+KEYBOARD_NAME+".txt");
		Log.d("main","file exist? "+dictionaryDir.exists()+"  FilePAth: "+dictionaryDir.getAbsolutePath());
		// The dictionary loads off the main thread; if the file is missing, no task starts. Any
		// exception in this method is caught and ignored, so the keyboard simply goes on without a
		// dictionary.
		if(dictionaryDir.exists()) {new DictionaryLoadTask(getApplicationContext()).execute(dictionaryDir);}
	  } catch(Exception e) {
	  }
	}

	/**
	 * Shows the overlay, sets the keyboard built by createKeyboard on the view, and fills the
	 * template list. The adapter gets a copy of AppSettings.templates, not the live collection.
	 */
	private void showTemplateList() {
		overlayFrame.setVisibility(View.VISIBLE);
		createKeyboard();
		keyboardView.setKeyboard(currentKeyboard);
		suggestionList = (ListView) rootView.findViewById(R.id.list_view);
		suggestionAdapter = new KeyItemAdapter(getApplicationContext(), new ArrayList<String>(AppSettings.templates));
		suggestionList.setAdapter(suggestionAdapter);
		suggestionList.setTextFilterEnabled(true);
	}

	/**
	 * Looks up the hint bar views from rootView and wires hint taps to itemClickListener, which
	 * must already be assigned or taps go unhandled.
	 */
	private void setupHintBar() {
		addWordLayout=(LinearLayout)rootView.findViewById(R.id.hintword);
		  hintListView=(HorizontalListView)rootView.findViewById(R.id.horizontalListView1);
		  hintListView.setVisibility(View.VISIBLE);
		  Drawable hintDivider = getResources().getDrawable( R.drawable.divider );
		  // The divider drawable is set only when AppSettings.newApi is true, but the divider
		  // width of 2 is always applied.
		  if(AppSettings.newApi) {
			  hintListView.setDivider(hintDivider);
		  }
		  hintListView.setDividerWidth(2);
		  hintListView.setOnItemClickListener(itemClickListener);
	}

	/**
	 * Returns from the grids to the suggestion bar. The view swap happens only when
	 * AppSettings.layoutMode is 0; in other modes, only the layout button and language view are
	 * updated and any open popup is hidden.
	 */
	private void showMainKeypad() {
		updateLay2Button();
		setupLanguageView(rootView);
    	  if(popupContainer.getVisibility()==View.VISIBLE) {
    		  popupContainer.setVisibility(View.GONE);
    	  }
    	  if(AppSettings.layoutMode==0) {
          suggestionBar.setVisibility(View.VISIBLE);
          suggestionBar.setLayoutParams(new RelativeLayout.LayoutParams(
        		  RelativeLayout.LayoutParams.MATCH_PARENT, (keyboardView.getHeight()+bottomOffset)));
    	  suggestionBar.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein));
          
    	  keyboardView.setVisibility(View.GONE);
    	  mainContainer.removeView(emojiGrid);
    	  mainContainer.removeView(artGrid);
    	  mainContainer.removeView(artGrid2);
    	  
          bottomBar2.setVisibility(View.GONE);
          shiftActive=false;
  		}
	}

	/**
	 * dictionaryReady follows the helper's b() result, and a() is called only when that result is
	 * true.
	 */
	private void syncDictionaryState() {
		if(dictionaryHelper.b()) {
			dictionaryReady=true;
			dictionaryHelper.a();
		} else {
			dictionaryReady=false;
		}
	}

	/**
	 * Every tab button's tag must be a numeric string, or parseInt throws. For example, with index
	 * 2, the button tagged "2" gets rowColsA[2] and the button tagged "0" gets rowColsB[0].
	 */
	private void highlightTab(int index, int stringsLength) {
		for (ImageButton button : buttonList) {
			int tabIndex=Integer.parseInt((String) button.getTag());
			button.setBackgroundResource(tabIndex==index?rowColsA[index]:rowColsB[tabIndex]);
		}
	}

	/**
	 * Works out the word being typed from everything before the cursor. Integer.MAX_VALUE asks the
	 * editor for all available text. If the editor returns null, nothing changes except that
	 * composingText is cleared.
	 */
	private void updateSuggestions(int primaryCode, InputConnection ic) {
		composingText = "";
		CharSequence before;
		before = ic.getTextBeforeCursor(Integer.MAX_VALUE, 0);
		if (before != null) {
			String text = before.toString();
			switch (primaryCode) {
			// Newline, period and comma end a sentence or clause, so the hint row is hidden and
			// the default bar is shown again.
			case '\n':
			case '.':
			case ',':
				AppSettings.textChanged=true;
				if(AppSettings.suggestionsEnabled){
					addWordLayout.setVisibility(View.GONE);
					defaultBarLayout.setVisibility(View.VISIBLE);
				}
				break;

			// On space, the last finished word is taken from the trimmed, lowercased text. For
			// example, "Hello World " becomes "hello world", and composingText becomes "world".
			// KeyboardSaveTask then runs in the background.
			case ' ': {
				spacePressed=true;
				if(AppSettings.suggestionsEnabled){
					addWordLayout.setVisibility(View.VISIBLE);
					defaultBarLayout.setVisibility(View.GONE);
				}
				if (AppSettings.suggestionsEnabled) {
				 	text = text.trim().toLowerCase();
					composingText = text;
					if (text.contains(" ")) { composingText = text.substring(text.lastIndexOf(" ") + 1, text.length()); }

					composingText = composingText.trim();
					if(AppSettings.newApi) {
						// When newApi is true, the thread pool executor lets this task run
						// alongside other AsyncTasks instead of waiting on the default serial
						// executor.
						new KeyboardSaveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}else{
						new KeyboardSaveTask().execute();
					}
				}
				}
				break;
			// Any other key takes the text after the last space as the partial word. For example,
			// "good mor" gives "mor", and text without spaces is used whole.
			default:
				AppSettings.textChanged=true;
				if (text.contains(" ")) {
					composingText = text.substring(text.lastIndexOf(" ") + 1, text.length());
				} else {
					composingText = text;
				}
				composingText = composingText.trim();
				if(AppSettings.suggestionsEnabled){
					addWordLayout.setVisibility(View.VISIBLE);
					defaultBarLayout.setVisibility(View.GONE);
				}
				// look up suggestions for the word being typed unless a lookup is still running
				if (!searchPending && composingText.length() >= 1) {
					AsyncTask<Void, Void, Void> task = new KeyLoadTask();
					if(AppSettings.newApi) {
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}else{
						task.execute();
					}
				}
				break;
			}
		}
	}

	/**
	 * Wires the toolbar buttons and collects the art and emoji tab buttons. Buttons are looked up
	 * from both rootView and the view passed in, so both must hold the inflated keyboard layout.
	 */
	private void bindViews(View view) {

		gridContainer = (RelativeLayout) rootView.findViewById(R.id.templateLayout);
		ImageButton addButton = (ImageButton) rootView.findViewById(R.id.addTemplate);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// If the default bar is hidden, the hint row is cleared with an empty adapter
				// before the default bar returns, so old hints do not come back later.
				if (defaultBarLayout.getVisibility() == View.GONE) {
					addWordLayout.setVisibility(View.GONE);
					suggestionWords = null;
					suggestionWords = new ArrayList<>();
					hintListView.setAdapter(AppSettings.createHintAdapter(getApplicationContext(), suggestionWords,hintIndex, hintListView.getWidth()));
					defaultBarLayout.setVisibility(View.VISIBLE);
				}

				// Only one leading space is removed, so "  hi" is saved as " hi".
				if (currentWord.startsWith(" ")) {
					currentWord = currentWord.substring(1, currentWord.length());
				}
				prefsEditor = prefs.edit();
				Set<String> setVal = new HashSet<>();
				// The in-memory templates are updated first, then copied into a new set for
				// storage. Duplicates therefore collapse in the saved "templates" preference.
				AppSettings.templates.add(currentWord);
				currentWord = "";
				capsLockOn = true;
				overlayFrame.setVisibility(View.GONE);
				suggestionList.setVisibility(View.VISIBLE);

				setVal.addAll(AppSettings.templates);
				prefsEditor.putStringSet("templates", setVal);
				// commit() writes the preference synchronously on the click thread before the list
				// is rebuilt.
				prefsEditor.commit();
				suggestionAdapter = new KeyItemAdapter(getApplicationContext(), AppSettings.templates);
				suggestionList.setAdapter(suggestionAdapter);
				suggestionList.setTextFilterEnabled(true);
				// Puts a space into the editor after the template is saved.
				getCurrentInputConnection().commitText(" ", 1);
				Toast.makeText(getApplicationContext(), "Successfully Template Added", Toast.LENGTH_SHORT).show();
			}
		});

		setupHintBar();
		popupContainer = (RelativeLayout) rootView.findViewById(R.id.customMenulay);
		bottomBar = (RelativeLayout) rootView.findViewById(R.id.customText_option_pad);
	
		// Hides the keyboard and stops the shake detector only if it is registered. lastCommitted
		// is cleared so nothing from this session carries over.
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				inputVisible=false;
				requestHideSelf(0);
				keyboardView.closing();
				if(ShakeDetector.isRegistered()) ShakeDetector.stop();
				lastCommitted="";
			}
		});
		ImageButton keyboardLay1Btn = (ImageButton) rootView.findViewById(R.id.setKeyboardLay1Btn);
		keyboardLay1Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switchToMainLayout();
			}
		});

			ImageButton      keyboardLay2Btn = (ImageButton) rootView.findViewById(R.id.setKeyboardLay2Btn);
		keyboardLay2Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switchToSecondLayout();
			}
		});

		// Listed in the same order as the art category buttons in the layout: celebration, easter,
		// food, fun, love, mood and nature.
		artButtons = new ArrayList<>();
		artButtons.add((ImageButton) view.findViewById(R.id.art_celebration));
		artButtons.add((ImageButton) view.findViewById(R.id.art_easter));
		artButtons.add((ImageButton) view.findViewById(R.id.art_food));
		artButtons.add((ImageButton) view.findViewById(R.id.art_fun));
		artButtons.add((ImageButton) view.findViewById(R.id.art_love));
		artButtons.add((ImageButton) view.findViewById(R.id.art_mood));
		artButtons.add((ImageButton) view.findViewById(R.id.art_nature));

		buttonList=null;
		// Tab buttons used by highlightTab; each needs a numeric tag matching its position in
		// rowColsA and rowColsB.
		buttonList = new ArrayList<>();
		buttonList.add((ImageButton) view.findViewById(R.id.emojis_tab_1_people));
		buttonList.add((ImageButton) view.findViewById(R.id.emojis_tab_1_flower));
		buttonList.add((ImageButton) view.findViewById(R.id.emojis_tab_1_bell));
		buttonList.add((ImageButton) view.findViewById(R.id.emojis_tab_1_car));
		buttonList.add((ImageButton) view.findViewById(R.id.emojis_tab_1_symbol));
		    keyboardHelper=VibratorHelper.getInstance(this);
			audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			defaultBarLayout=(LinearLayout)rootView.findViewById(R.id.mainMenuLay);
			
			searchButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					overlayFrame.setVisibility(View.GONE);
					fromSearch=true;
					inputVisible=false;
					// No new search activity is started while AppSettings.inSearch is set, though
					// the overlay is still hidden and the flags are still updated.
					if(!AppSettings.inSearch) {
						Intent searchClassInt=new Intent(getApplicationContext(),SearchGoogleActivity.class);
						// A service has no activity task of its own, so NEW_TASK is needed to
						// start an activity from it; CLEAR_TASK clears any existing task for that
						// activity first.
						searchClassInt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
						searchClassInt.putExtra("fontflg", true);
						startActivity(searchClassInt);
					}
				}
			});
	}

	 @SuppressWarnings("deprecation")
	 private void autoShiftIfEmpty(String primaryCode, char previousChar) {
		  // Turns shift on only when the given text is empty and auto caps is enabled. It sets the
		  // view, the shiftActive field and AppSettings.shiftOn together, then redraws the keys so
		  // the capitals show.
		  if(primaryCode.length() <= 0 && AppSettings.isAutoCapsEnabled()) {
				shiftActive=true;
				autoShift=false;
				AppSettings.shiftOn=true;
				keyboardView.setShifted(true);
				keyboardView.invalidate();
			}
	}

}
