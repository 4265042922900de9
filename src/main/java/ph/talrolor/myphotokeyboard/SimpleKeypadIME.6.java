/*
 * An input method service that puts text into the focused field and manages the panels shown
 * around its keyboard view. Most commit methods take an index into a static EmojiData array and
 * send that string through the current InputConnection. resetKeyboardState returns the view, caps
 * flags, overlay grids, a shared preference and the suggestion bar to their defaults. switchPanel
 * starts a fade-out on the popup container, hands off to one of five layout methods and then
 * empties the container. Settings shared with other code live in static AppSettings fields
 * (keyboardLayout, activePanel, sendResetKey) and in the static shiftActive and suggestionFrame.
 */
package ph.talrolor.myphotokeyboard;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.KeyboardView;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputConnection;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import core.input.base.helper.InputHelper;
import com.adapter.KeyItemAdapter;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class SimpleKeypadIME extends InputMethodService implements KeyboardView.OnKeyboardActionListener, KeyboardActionCallback {
    // Main container that the panel grids are added to and removed from.
    private RelativeLayout mainContainer;

    private InputHelper dictionaryHelper;

    ArrayList<String> suggestionWords;

    ArrayList<ImageButton> buttonList2;

    KeyItemAdapter suggestionAdapter;

    private VibratorHelper keyboardHelper;

    // Negative values fall back to the view's haptic feedback.
    private long lastEventTime;

    private MyKeypadKeyboardView keyboardView;

    ListView suggestionList;

    // Root view used to look up the second-layout button.
    View rootView;

    LinearLayout extraLayout;

    SharedPreferences.Editor prefsEditor;

    // Overlay layout cleared after a panel switch.
    private RelativeLayout popupContainer;

    LinearLayout suggestionBar;

    LinearLayout addWordLayout;

    LinearLayout defaultBarLayout;

    /**
     * Static, so every instance of the service shares one frame, and showPlaceholder reads its
     * visibility.
     */
    static FrameLayout suggestionFrame;

    Drawable drawable;

    boolean emailField;

    //shift state flag
    public static boolean shiftActive = false;

    String currentWord;

    boolean capsFlagB;

    boolean capitalizeAllowed;

    boolean autoShift;

    public boolean autoCaps = true;

    GridView artGrid;

    RelativeLayout gridContainer;

    GridView emojiGrid = null;
    GridView artGrid2 = null;

    LinearLayout bottomBar2;

    int keyboardMode = 0;

    boolean handled;

    // Reset the whole input surface to the default logical state.
    public void resetKeyboardState() {
        handled = false;

        keyboardView.initTypefaces();
        capsFlagB = false;
        // Layout 0 in an email field sets capitalizeAllowed to true, and any other layout sets it
        // to false. Layout 0 outside an email field keeps whatever value was there before.
        if (AppSettings.keyboardLayout != 0) {
            capitalizeAllowed = false;
        } else if (AppSettings.keyboardLayout == 0 && emailField) {
            capitalizeAllowed = true;
        }

        suggestionBar.setVisibility(View.GONE);
        keyboardView.setVisibility(View.VISIBLE);
        // remove any overlay grids and return the normal keyboard body to the screen
        mainContainer.removeView(emojiGrid);
        mainContainer.removeView(artGrid);
        mainContainer.removeView(artGrid2);
        bottomBar2.setVisibility(View.GONE);
        // This is set only after the emoji and art grids are removed, so the shared panel index
        // agrees with what is on screen.
        AppSettings.activePanel = 0;

        // capsFlagB was set to false a few lines above, so only AppSettings.sendResetKey decides
        // this branch. Both shift flags are cleared before key code -1 and twelve -1 codes are
        // passed to onKey.
        if (!capsFlagB && AppSettings.sendResetKey) {
            autoShift = false;
            shiftActive = false;
            onKey(-1, new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1});
        }
        // commit() writes the editor's changes synchronously, so the flag is stored as 0 before
        // this method goes on.
        prefsEditor.putInt("flg_lang_change", 0);
        prefsEditor.commit();

        // Any exception here is swallowed. If clear() throws, the two visibility changes below are
        // skipped without notice.
        try {
            suggestionWords.clear();
            addWordLayout.setVisibility(View.GONE);
            defaultBarLayout.setVisibility(View.VISIBLE);
        } catch (Exception ignored) {

        }

        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein);
        keyboardView.setAnimation(anim);
    }

    // Commits the entry at the given index into the current input field
    public void commitSymbol(int index) {
        InputConnection ic = getCurrentInputConnection();
        // The index must be inside EmojiData.symbols. A newCursorPosition of 1 puts the cursor
        // just after the inserted text.
        ic.commitText(EmojiData.symbols[index], 1);
    }

    // Hides the second-layout button for the listed layouts and shows it for all others
    public void updateLay2Button() {
        switch (AppSettings.keyboardLayout) {
            case 3:
            case 13:
            case 17:
            case 21:
            case 22:
            case 23:
            case 27:
            case 32:
            case 37:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
                rootView.findViewById(R.id.setKeyboardLay2Btn).setVisibility(View.GONE);
                break;
            default:
                // For layouts not in the list, the button is shown only if it is currently GONE.
                // An INVISIBLE button stays as it is: layout 5 with a GONE button becomes VISIBLE,
                // but layout 5 with an INVISIBLE button does not change.
                if (rootView.findViewById(R.id.setKeyboardLay2Btn).getVisibility() == View.GONE) {
                    rootView.findViewById(R.id.setKeyboardLay2Btn).setVisibility(View.VISIBLE);
                } else {
                    break;
                }
        }
    }

    /**
     * Works like commitSymbol but reads EmojiData.altTexts. The same index-range rule and cursor
     * placement apply to the commit methods below, each with its own array.
     */
    public void commitAltText(int index) {
        InputConnection ic = getCurrentInputConnection();
        ic.commitText(EmojiData.altTexts[index], 1);
    }

    public void showPlaceholder() {
        // The placeholder grid replaces the suggestion list only when an adapter exists and the
        // shared frame is visible. Otherwise nothing changes.
        if (suggestionAdapter != null && suggestionFrame.getVisibility() == View.VISIBLE) {
            gridContainer.setVisibility(View.VISIBLE);
            suggestionList.setVisibility(View.GONE);
        }
    }

    public void commitCandidate(int index) {
        InputConnection ic = getCurrentInputConnection();
        ic.commitText(EmojiData.candidates[index], 1);
    }

    public void performKeyFeedback() {
        // A value of zero or more goes to the vibrator helper. The null checks mean no feedback at
        // all when the view or helper does not exist.
        if (lastEventTime < 0L) {
            if (keyboardView != null) {
                keyboardView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
            }
        } else if (keyboardHelper != null) {
            keyboardHelper.vibrate(lastEventTime);
        }
    }

    public void commitSpecialChar(int index) {
        InputConnection ic = getCurrentInputConnection();
        ic.commitText(EmojiData.specialChars[index], 1);
    }


    public void commitPunctuation(int index) {
        InputConnection ic = getCurrentInputConnection();
        ic.commitText(EmojiData.punctuation[index], 1);

    }

    public void commitSuffix(int index) {
        InputConnection ic = getCurrentInputConnection();
        ic.commitText(EmojiData.suffixes[index], 1);

    }


    public void switchPanel(int arg) {
        Animation anim;
        // Arguments 0 to 4 choose the main, second, third, fourth and fifth layout, and each
        // starts a fade-out on the popup container before switching.
        switch (arg) {
            case 0:
                anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeout);
                popupContainer.setAnimation(anim);
                switchToMainLayout();
                break;
            case 1:
                anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeout);
                popupContainer.setAnimation(anim);
                switchToSecondLayout();
                break;
            case 2:
                anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeout);
                popupContainer.setAnimation(anim);
                switchToThirdLayout();
                break;
            case 3:
                anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeout);
                popupContainer.setAnimation(anim);
                switchToFourthLayout();
                break;
            case 4:
                anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeout);
                popupContainer.setAnimation(anim);
                switchToFifthLayout();
                break;
            default:
                // An unknown argument such as 7 returns here, so the popup container keeps its
                // views and no animation is set.
                return;
        }
        // Runs only after one of the five layout switches has completed.
        popupContainer.removeAllViews();
    }

    /**
     * Main initialization of the input method component.  Be sure to call
     * to super class.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("IMServiceSimpleIME", "#onCreate");
        dictionaryHelper = new InputHelper(this);
        // The anonymous listener calls syncDictionaryState on the enclosing service once the
        // helper reports ready. The timing depends on InputHelper, not on onCreate.
        dictionaryHelper.setReadyListener(new InputHelper.ReadyListener() {
            @Override
            public void onReady() {
                SimpleKeypadIME.this.syncDictionaryState();
            }
        });
    }

}
