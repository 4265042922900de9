/*
 * Draws a custom keypad on top of the platform KeyboardView and turns single-finger swipes into
 * words. onDraw paints each key's nine-patch background, then either an icon picked by the key's
 * first code or a case-adjusted text label, plus corner symbol hints on the 33-key letter layout;
 * it also records where each typing key sits in keyXs and keyYs. onTouchEvent hit-tests move
 * events against those recorded rectangles to build typedText, keeps the swipe path in
 * gestureTrails for onDraw to paint, and on lift publishes the word through
 * AppSettings.gestureWord and gestureWordReady. The key preview is one PopupWindow and one
 * TextView held in AppSettings, so every instance shares them. onDraw must run before touches are
 * handled, because it fills currentKeys and the recorded key positions.
 */
package ph.talrolor.myphotokeyboard;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.Keyboard.Key;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class MyKeypadKeyboardView extends KeyboardView {

	/**
	 * Hint characters drawn in a corner of the non-icon keys, paired with them by position in the
	 * key list; only the first 26 such keys on a 33-key letter layout get one.
	 */
	String[] symbols = { "1", "2", "3", "4", "5", "6","7", "8", "9", "0", "@", "#", "$", "&", "*", "-", "+", "(", ")","!", "\"", "'", ":", ";", "/", "?" };
	/**
	 * Indexed by AppSettings.themeIndex in both constructors, so that index must stay within 0..7.
	 */
	int[] themeIds = { R.drawable.bg_keyboard1, R.drawable.bg_keyboard,R.drawable.bg_keyboard2, R.drawable.bg_keyboard3,R.drawable.bg_keyboard4, R.drawable.bg_keyboard5,R.drawable.bg_keyboard6, R.drawable.bg_keyboard7 };
	/**
	 * gestureEnabled says whether swiping is allowed in the current mode and is reset by
	 * initTypefaces; gestureActive says whether the current touch sequence counts as a swipe and
	 * is recomputed on each move.
	 */
	boolean gestureEnabled = AppSettings.gestureTypingEnabled;
	boolean gestureActive = AppSettings.gestureTypingEnabled;
	/**
	 * Both lists are refreshed from getKeyboard() on every onDraw and stay null until the first
	 * draw; the preview and move handlers read currentKeys inside try blocks.
	 */
	List<Key> allKeys = null, currentKeys = null;
	/**
	 * -1 is opaque white as an ARGB int; previewTextColor keeps it until setDrawables copies
	 * AppSettings.keyTextColor in.
	 */
	int keyColor = -1, previewTextColor = -1;
	private Path gesturePath;
	/**
	 * One Path per move event; onTouchEvent drops the oldest entry once there are more than 25, so
	 * at most 26 are kept.
	 */
	ArrayList<Path> gestureTrails = new ArrayList<Path>();
	/**
	 * Bounding box of the latest swipe segment, rebuilt by resetTouchBounds and grown by
	 * extendTouchBounds.
	 */
	private final RectF touchBounds = new RectF();
	/**
	 * strokeScale is picked from screen density in the constructors. touchDownX/Y hold the end of
	 * the previous segment, which is where the next one starts. strokeWidth is the running width
	 * used while drawGestureTrails tapers many trails.
	 */
	private float strokeScale = 1.0f, touchDownX, touchDownY, strokeWidth;
	private Paint strokePaint;
	Paint keyPaint = new Paint();
	/**
	 * Top-left corners of the typing keys in draw order, filled by onDraw and read by the move hit
	 * test; each array has 126 slots.
	 */
	int[] keyXs, keyYs;
	/**
	 * offsetX and offsetY are added to the view's window position when the preview is placed;
	 * windowY caches the view's screen y, which decides whether the preview must flip below the
	 * key.
	 */
	int pointerCount, offsetX, offsetY, windowY;
	Typeface boldTypeface = null;
	Drawable keyBackground;
	/**
	 * Letters collected during one swipe; cleared when the finger lifts.
	 */
	String typedText = new String();
	Paint labelPaint = new Paint();
	int previewYOffset = 0;
	/**
	 * Filled on the first preview and reused for every later one.
	 */
	int[] windowLocation = null;
	/**
	 * Size of the last typing key onDraw recorded; the hit test applies this one size to every
	 * recorded key.
	 */
	int keyWidthSaved = 0, keyHeightSaved = 0;
	Context context;
	NinePatchDrawable pressedDrawable,normalDrawable;
	// key icon drawable objects
	NinePatchDrawable shiftDrawable, actionDrawable, spaceDrawable, backspaceDrawable, doneDrawable, optionDrawableA, optionDrawableB, optionDrawableC, optionDrawableD;

	// constructor - KeyboardView
	public MyKeypadKeyboardView(Context aContext) {
		// Order matters: context is set before initTypefaces, which loads an asset through it, and
		// keyBackground is loaded before setupPreviewPopup, which uses it as the preview
		// background.
		super(aContext, null);
		keyColor = AppSettings.keyTextColor;
		context = aContext;
		// set up some default attributes
		initTypefaces();
		initGesturePaint();

		// Room for up to 126 recorded typing-key positions; onDraw writes one slot per typing key.
		keyXs = new int[126];
		keyYs = new int[126];
		pressedDrawable = (NinePatchDrawable) aContext.getResources().getDrawable(R.drawable.btn_key_pressed);
		normalDrawable = (NinePatchDrawable) aContext.getResources().getDrawable(R.drawable.btn_key_normal);
		keyBackground = this.getResources().getDrawable(themeIds[AppSettings.themeIndex]);

		// set up all key icons
		shiftDrawable = (NinePatchDrawable) aContext.getResources().getDrawable(R.drawable.btn_shift);
		actionDrawable = (NinePatchDrawable) aContext.getResources().getDrawable(R.drawable.btn_action_go);
		spaceDrawable = (NinePatchDrawable) aContext.getResources().getDrawable(R.drawable.btn_space);
		backspaceDrawable = (NinePatchDrawable) aContext.getResources().getDrawable(R.drawable.btn_delete);
		doneDrawable = (NinePatchDrawable) aContext.getResources().getDrawable(R.drawable.btn_action_home);
		optionDrawableA = (NinePatchDrawable) aContext.getResources().getDrawable(R.drawable.btn_voice);
		optionDrawableB = (NinePatchDrawable) aContext.getResources().getDrawable(R.drawable.btn_emoji);
		optionDrawableC = (NinePatchDrawable) aContext.getResources().getDrawable(R.drawable.btn_world);
		optionDrawableD = (NinePatchDrawable) aContext.getResources().getDrawable(R.drawable.btn_settings);

		// At this point previewTextColor is still -1, so the preview text starts white until
		// setDrawables runs.
		setupPreviewPopup();

		// A density below 330 gives 0.25 and 330 to 489 gives 0.5; higher densities keep the field
		// default of 1.0. At a density of 320, a short swipe draws at 15 × 0.25 = 3.75 px.
		if (AppSettings.screenDensity < 330)
			strokeScale = .25f;

		else if (AppSettings.screenDensity >= 330 && AppSettings.screenDensity < 490)
			strokeScale = .5f;
	}

	// constructor - KeyboardView
	public MyKeypadKeyboardView(Context aContext, AttributeSet aAttributeSet) {
		// Same setup as the one-argument constructor, with the layout attributes handed to
		// KeyboardView; the same order of steps applies.
		super(aContext, aAttributeSet);
		keyColor = AppSettings.keyTextColor;
		context = aContext;
		// set up some default attributes
		initTypefaces();
		initGesturePaint();

		keyXs = new int[126];
		keyYs = new int[126];
		pressedDrawable = (NinePatchDrawable) aContext.getResources().getDrawable(R.drawable.btn_key_pressed);
		normalDrawable = (NinePatchDrawable) aContext.getResources().getDrawable(R.drawable.btn_key_normal);
		keyBackground = this.getResources().getDrawable(themeIds[AppSettings.themeIndex]);

		// set up all key icons
		shiftDrawable = (NinePatchDrawable) aContext.getResources().getDrawable(R.drawable.btn_shift);
		actionDrawable = (NinePatchDrawable) aContext.getResources().getDrawable(R.drawable.btn_action_go);
		spaceDrawable = (NinePatchDrawable) aContext.getResources().getDrawable(R.drawable.btn_space);
		backspaceDrawable = (NinePatchDrawable) aContext.getResources().getDrawable(R.drawable.btn_delete_normal);
		doneDrawable = (NinePatchDrawable) aContext.getResources().getDrawable(R.drawable.btn_action_home);
		optionDrawableA = (NinePatchDrawable) aContext.getResources().getDrawable(R.drawable.btn_voice);
		optionDrawableB = (NinePatchDrawable) aContext.getResources().getDrawable(R.drawable.btn_emoji);
		optionDrawableC = (NinePatchDrawable) aContext.getResources().getDrawable(R.drawable.btn_world);
		optionDrawableD = (NinePatchDrawable) aContext.getResources().getDrawable(R.drawable.btn_settings);

		setupPreviewPopup();

		// This branch also sets 1.0 explicitly for a density of 490 and above.
		if (AppSettings.screenDensity < 330)
			strokeScale = .25f;

		else if (AppSettings.screenDensity >= 330 && AppSettings.screenDensity < 490)
			strokeScale = .5f;

		else
			strokeScale = 1.0f;
	}

	/**
	 * The else-if is enough: after resetTouchBounds, left is never greater than right, so a point
	 * cannot lie both left of left and right of right.
	 */
	private void extendTouchBounds(final float x, final float y) {
		if (x < touchBounds.left)
			touchBounds.left = x;
		else if (x > touchBounds.right)
			touchBounds.right = x;
		if (y < touchBounds.top)
			touchBounds.top = y;
		else if (y > touchBounds.bottom)
			touchBounds.bottom = y;
	}

	/**
	 * With fewer than 7 trails, every trail is drawn at 15 × strokeScale. With 7 or more, the
	 * width starts at 5 and grows by strokeScale per trail while it is at most 17, so older trails
	 * are thin and newer ones thick. At scale 0.5, trails 0..25 get widths 5, 5.5, … up to 17.5.
	 */
	private void drawGestureTrails(Canvas canvas) {
		strokeWidth = 5;
		for (int i = 0; i < gestureTrails.size(); i++) {
			// scale stroke width based on device resolution
			if (gestureTrails.size() < 7) {
				strokePaint.setStrokeWidth(15f * strokeScale);
				canvas.drawPath(gestureTrails.get(i), strokePaint);

			}
			// grow stroke width when there are 7 or more trails
			else {
				strokePaint.setStrokeWidth(strokeWidth);
				canvas.drawPath(gestureTrails.get(i), strokePaint);
				if (strokeWidth <= 17f)
					strokeWidth += (1f * strokeScale);
			}
		}
	}

	// show character preview
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@SuppressWarnings("deprecation")
	private void showCharPreview(Key key, char c) {
		// Shows the single character a long press produced.
		AppSettings.previewText.setText("" + c);

		// This mode list is the same set isCustomFontMode tests; the loaded typeface is used there
		// and DEFAULT_BOLD elsewhere.
		if (AppSettings.keyboardMode == 0 || AppSettings.keyboardMode == 1 || AppSettings.keyboardMode == 2 || AppSettings.keyboardMode == 5 || AppSettings.keyboardMode == 6 || AppSettings.keyboardMode == 7 || AppSettings.keyboardMode == 8 ||
			AppSettings.keyboardMode == 9 || AppSettings.keyboardMode == 10 || AppSettings.keyboardMode == 11 || AppSettings.keyboardMode == 12 || AppSettings.keyboardMode == 18 || AppSettings.keyboardMode == 19 ||
			AppSettings.keyboardMode == 20 || AppSettings.keyboardMode == 24 || AppSettings.keyboardMode == 25 || AppSettings.keyboardMode == 26 || AppSettings.keyboardMode == 28 || AppSettings.keyboardMode == 29 ||
			AppSettings.keyboardMode == 30 || AppSettings.keyboardMode == 33 || AppSettings.keyboardMode == 34 || AppSettings.keyboardMode == 35 || AppSettings.keyboardMode == 36 || AppSettings.keyboardMode == 42)
			AppSettings.previewText.setTypeface(boldTypeface);

		else
			AppSettings.previewText.setTypeface(Typeface.DEFAULT_BOLD);

		// The preview is 30 px taller than the key in portrait and 40 px in landscape, and 15 px
		// wider.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			positionPreview(AppSettings.previewText, key, 30, 15);

		else
			positionPreview(AppSettings.previewText, key, 40, 15);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@SuppressWarnings("deprecation")
	private void showCodePreview(Key key, int keyCode) {
		// The label is lowercased when caps is off in a mode isUpperCaseMode accepts; otherwise it
		// is shown exactly as the key's label.
		if (AppSettings.capsEnabled == false && isUpperCaseMode())
			AppSettings.previewText.setText(key.label.toString().toLowerCase());

		else
			AppSettings.previewText.setText(key.label.toString());

		if (AppSettings.keyboardMode == 0 || AppSettings.keyboardMode == 1 || AppSettings.keyboardMode == 2 || AppSettings.keyboardMode == 5 || AppSettings.keyboardMode == 6 || AppSettings.keyboardMode == 7 || AppSettings.keyboardMode == 8 ||
			AppSettings.keyboardMode == 9 || AppSettings.keyboardMode == 10 || AppSettings.keyboardMode == 11 || AppSettings.keyboardMode == 12 || AppSettings.keyboardMode == 18 || AppSettings.keyboardMode == 19 ||
			AppSettings.keyboardMode == 20 || AppSettings.keyboardMode == 24 || AppSettings.keyboardMode == 25 || AppSettings.keyboardMode == 26 || AppSettings.keyboardMode == 28 || AppSettings.keyboardMode == 29 ||
			AppSettings.keyboardMode == 30 || AppSettings.keyboardMode == 33 || AppSettings.keyboardMode == 34 || AppSettings.keyboardMode == 35 || AppSettings.keyboardMode == 36 || AppSettings.keyboardMode == 42)
			AppSettings.previewText.setTypeface(boldTypeface);

		else
			AppSettings.previewText.setTypeface(Typeface.DEFAULT_BOLD);

		// Same height extra as showCharPreview, but only 10 px of extra width.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			positionPreview(AppSettings.previewText, key, 30, 10);

		else
			positionPreview(AppSettings.previewText, key, 40, 10);
	}

	/**
	 * Centers a preview above the key. Example: key x=100, y=200, width 60, height 80, measured
	 * text width 50, no padding, yOffset 30, widthPadding 10. Width is max(50, 60) + 10 = 70 and
	 * height is 80 + 30 = 110. X is 100 − (70 − 60) / 2 = 95 and y is 200 − 110 + previewYOffset =
	 * 90. Both are then shifted by the cached window location.
	 */
	private void positionPreview(TextView previewText, Key key, int yOffset, int widthPadding) {
		// A null key shows nothing and leaves an open popup where it is.
		if (key == null)
			return;

		// Set the TextView so we can measure the approximate size of the text
		previewText.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		// The preview is never narrower than the key plus the TextView's horizontal padding.
		int previewWidth = Math.max(previewText.getMeasuredWidth(), key.width + previewText.getPaddingLeft() + previewText.getPaddingRight()) + widthPadding;
		int previewHeight = key.height + yOffset;

		int previewOffsetX = key.x - (previewWidth - key.width) / 2;
		int previewOffsetY = key.y - previewHeight + previewYOffset;

		// Window and screen positions are read only on the first call; offsetX and offsetY are
		// folded in at that point.
		if (windowLocation == null) {
			windowLocation = new int[2];
			getLocationInWindow(windowLocation);

			windowLocation[0] += offsetX;
			windowLocation[1] += offsetY;

			int[] windowLocationOnScreen = new int[2];
			getLocationOnScreen(windowLocationOnScreen);
			windowY = windowLocationOnScreen[1];
		}

		previewOffsetX += windowLocation[0];
		previewOffsetY += windowLocation[1];

		// If the preview has gone outside the top edge of the screen, then
		// display the preview *below* the key instead
		if (windowY + previewOffsetY < 0) {
			// If the preview would go above the screen, it drops by its own height and moves 2.5
			// key widths toward the middle. A 60 px key in the left half moves it 150 px right; in
			// the right half, 150 px left.
			previewOffsetY += previewHeight;
			if (key.x + key.width <= (int) (getWidth() / 2))
				previewOffsetX += (int) ((double) key.width * 2.5);

			else
				previewOffsetX -= (int) ((double) key.width * 2.5);
		}

		// If popup is already visible, then update it's size and
		// position on-screen. Otherwise, show if for the first time.
		if (AppSettings.previewPopup.isShowing())
			AppSettings.previewPopup.update(previewOffsetX - 5, previewOffsetY - 20, previewWidth, previewHeight);

		else {
			// An open popup is moved with a shift of 5 px left and 20 px up from the computed
			// spot; a first showing only lifts it 18 px. Gravity 0 makes the offsets absolute
			// within the window.
			AppSettings.previewPopup.setWidth(previewWidth);
			AppSettings.previewPopup.setHeight(previewHeight);
			AppSettings.previewPopup.showAtLocation(MyKeypadKeyboardView.this, 0, previewOffsetX, previewOffsetY - 18);
		}
	}

	// check keys that we're going to apply glide input to
	private boolean isTypingKey(Key key) {
		// True unless the key's first code is one of the listed values. onDraw records positions
		// only for keys that pass, and the move handler hit-tests only those.
		return key.codes[0] != -2830 && key.codes[0] != -2831 && key.codes[0] != -5000 && key.codes[0] != -6002 && key.codes[0] != -6003 && key.codes[0] != -1762
				&& key.codes[0] != -1763 && key.codes[0] != -1764 && key.codes[0] != -1765 && key.codes[0] != 978907 && key.codes[0] != -97890 && key.codes[0] != -9789001
				&& key.codes[0] != -972550 && key.codes[0] != -978903 && key.codes[0] != -99255 && key.codes[0] != -97255 && key.codes[0] != -978901 && key.codes[0] != -978902
				&& key.codes[0] != -9789020;
	}

	// set touch event boundaries from the touch-down point to the given point
	private void resetTouchBounds(float aTouchDownX, float aTouchDownY) {
		// Sets the box to span the previous point and the new one: from (10, 50) to (40, 20), it
		// becomes left 10, right 40, top 20, bottom 50.
		touchBounds.left = Math.min(touchDownX, aTouchDownX);
		touchBounds.right = Math.max(touchDownX, aTouchDownX);
		touchBounds.top = Math.min(touchDownY, aTouchDownY);
		touchBounds.bottom = Math.max(touchDownY, aTouchDownY);
	}

	/* ==================================================== */
	// Check current mode
	/* ==================================================== */
	private boolean isLetterMode() {
		// Modes in which the 33-key layout gets corner symbol hints and a long press inserts the
		// key's first popup character.
		return (AppSettings.keyboardMode == 0 || AppSettings.keyboardMode == 1 || AppSettings.keyboardMode == 2
				|| AppSettings.keyboardMode == 5 || AppSettings.keyboardMode == 6 || AppSettings.keyboardMode == 7
				|| AppSettings.keyboardMode == 9 || AppSettings.keyboardMode == 13 || AppSettings.keyboardMode == 15
				|| AppSettings.keyboardMode == 18 || AppSettings.keyboardMode == 19 || AppSettings.keyboardMode == 20
				|| AppSettings.keyboardMode == 22 || AppSettings.keyboardMode == 24 || AppSettings.keyboardMode == 25
				|| AppSettings.keyboardMode == 28 || AppSettings.keyboardMode == 29 || AppSettings.keyboardMode == 30
				|| AppSettings.keyboardMode == 34 || AppSettings.keyboardMode == 36 || AppSettings.keyboardMode == 41
				|| AppSettings.keyboardMode == 42 || AppSettings.keyboardMode == 43 || AppSettings.keyboardMode == 45);

	}

	/**
	 * In these modes onDraw keeps the typeface initTypefaces chose. In other modes it sets
	 * DEFAULT_BOLD on the shared labelPaint, which stays set until initTypefaces runs again.
	 */
	private boolean isCustomFontMode() {
		return (AppSettings.keyboardMode == 0 || AppSettings.keyboardMode == 1 || AppSettings.keyboardMode == 2
				|| AppSettings.keyboardMode == 5 || AppSettings.keyboardMode == 6 || AppSettings.keyboardMode == 7
				|| AppSettings.keyboardMode == 8 || AppSettings.keyboardMode == 9 || AppSettings.keyboardMode == 10
				|| AppSettings.keyboardMode == 11 || AppSettings.keyboardMode == 12 || AppSettings.keyboardMode == 18
				|| AppSettings.keyboardMode == 19 || AppSettings.keyboardMode == 20 || AppSettings.keyboardMode == 24
				|| AppSettings.keyboardMode == 25 || AppSettings.keyboardMode == 26 || AppSettings.keyboardMode == 28
				|| AppSettings.keyboardMode == 29 || AppSettings.keyboardMode == 30 || AppSettings.keyboardMode == 33
				|| AppSettings.keyboardMode == 34 || AppSettings.keyboardMode == 35 || AppSettings.keyboardMode == 36
				|| AppSettings.keyboardMode == 42);
	}

	/* ==================================================== */
	// create the popup preview object
	/* ==================================================== */
	@SuppressLint("NewApi")
	private void setupPreviewPopup() {
		// The shared popup and TextView are created only if missing, but they are restyled on
		// every call, so setDrawables can reapply the text color and background.
		LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (AppSettings.previewPopup == null)
			AppSettings.previewPopup = new PopupWindow(context);

		if (AppSettings.previewText == null)
			AppSettings.previewText = (TextView) inflate.inflate(R.layout.key_preview10, null, false);

		AppSettings.previewText.setTextColor(previewTextColor);
		// setBackground exists only from API 16; older versions use the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= 16)
			AppSettings.previewText.setBackground(keyBackground);

		else
			AppSettings.previewText.setBackgroundDrawable(keyBackground);
		AppSettings.previewText.setPadding(0, 13, 0, 0);
		AppSettings.previewPopup.setContentView(AppSettings.previewText);
		// With no popup background, only the TextView's background shows, and the popup takes no
		// touch events.
		AppSettings.previewPopup.setBackgroundDrawable(null);
		AppSettings.previewPopup.setTouchable(false);
		AppSettings.previewPopup.setAnimationStyle(R.style.PreviewPopupAnimation);
	}

	/* ==================================================== */
	// initialize the stroke/gesture paint
	/* ==================================================== */
	private void initGesturePaint() {
		// Round joins and caps make consecutive move segments look like one continuous line; the
		// color is read from AppSettings.gestureColor once, at construction.
		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setStrokeMiter(40f);
		strokePaint.setColor(AppSettings.gestureColor);
	}

	/* ==================================================== */
	// Display popup preview
	/* ==================================================== */
	public void showKeyPreview(final int keyCode) {
		// A code of -1 shows nothing and delete closes the preview. The listed codes get no
		// preview. Any other code previews every key in currentKeys whose first code matches, so
		// with duplicates the last match ends up positioned. Exceptions, such as a null
		// currentKeys before the first draw or a key without a label, are swallowed, and no
		// preview appears.
		if (keyCode != -1) {
			try {
				// dismiss the preview on delete, otherwise show the
				// preview of the matching key
				if (keyCode == Keyboard.KEYCODE_DELETE)
					dismissPreview();

				else if (keyCode != -978903 && keyCode != -4 && keyCode != 32 && keyCode != -2830 && keyCode != -2831 && keyCode != -6002 && keyCode != -6003 &&
						keyCode != -1762 && keyCode != -1763 && keyCode != -1764 && keyCode != -1765 && keyCode != -97890 && keyCode != -9789001 &&
						keyCode != -972550 && keyCode != -978901 && keyCode != -978902 && keyCode != -9789020 && keyCode != -99255 && keyCode != -97255 &&
						keyCode != -2250 && keyCode != -2251 && keyCode != -2252 && keyCode != -2264 && keyCode != -2253 && keyCode != -2254 &&
						keyCode != -2255 && keyCode != -2256 && keyCode != -2257 && keyCode != -2258 && keyCode != -2259 && keyCode != -2260 &&
						keyCode != -2261 && keyCode != -2262 && keyCode != -2263) {
					for (final Key key : currentKeys) {
						if (key.codes[0] == keyCode)
							showCodePreview(key, keyCode);
					}
				}
			}
			catch (Exception errorShowKeyPreview) {
			}
		}
	}

	/* ==================================================== */
	// set drawable object to keys
	// @param normal - the drawable object of key in
	// normal state
	// @param pressed - the drawable object of key in
	// pressed state
	// @param textColor - the key text color
	// @param deleteDrawable - the delete key icon
	// @param doneDrawable - the done key icon
	/* ==================================================== */

	public void setDrawables(NinePatchDrawable pressed, NinePatchDrawable normal, int textColor, NinePatchDrawable spaceIcon, NinePatchDrawable shiftICon, NinePatchDrawable actionIcon,
			NinePatchDrawable deleteDrawable, NinePatchDrawable doneDrawable, Drawable aKeyBackground,NinePatchDrawable OptionA, NinePatchDrawable OptionB, NinePatchDrawable OptionC, NinePatchDrawable OptionD) {
		
		// The textColor argument is not read; every color comes from AppSettings.keyTextColor.
		pressedDrawable =  pressed;
		normalDrawable = normal;
		backspaceDrawable = deleteDrawable;
		this.doneDrawable = doneDrawable;
		shiftDrawable = shiftICon;
		actionDrawable = actionIcon;
		spaceDrawable = spaceIcon;
		optionDrawableA = OptionA;
		optionDrawableB = OptionB;
		optionDrawableC = OptionC;
		optionDrawableD = OptionD;
		keyColor = AppSettings.keyTextColor;
		previewTextColor = AppSettings.keyTextColor;
		keyBackground = aKeyBackground;
		labelPaint.setColor(AppSettings.keyTextColor);
		keyPaint.setColor(AppSettings.keyTextColor);
		
		// SRC_IN keeps each icon's shape and fills it with the key text color. A null icon throws
		// inside this single try and leaves the icons after it untinted.
		try {
			actionDrawable.setColorFilter(new PorterDuffColorFilter(keyColor, PorterDuff.Mode.SRC_IN));
			shiftDrawable.setColorFilter(new PorterDuffColorFilter(keyColor, PorterDuff.Mode.SRC_IN));
			spaceDrawable.setColorFilter(new PorterDuffColorFilter(keyColor, PorterDuff.Mode.SRC_IN));
			this.doneDrawable.setColorFilter(new PorterDuffColorFilter(keyColor, PorterDuff.Mode.SRC_IN));
			backspaceDrawable.setColorFilter(new PorterDuffColorFilter(keyColor, PorterDuff.Mode.SRC_IN));
			optionDrawableA.setColorFilter(new PorterDuffColorFilter(keyColor, PorterDuff.Mode.SRC_IN));
			optionDrawableB.setColorFilter(new PorterDuffColorFilter(keyColor, PorterDuff.Mode.SRC_IN));
			optionDrawableC.setColorFilter(new PorterDuffColorFilter(keyColor, PorterDuff.Mode.SRC_IN));
			optionDrawableD.setColorFilter(new PorterDuffColorFilter(keyColor, PorterDuff.Mode.SRC_IN));
		}

		catch (Exception errorSetDrawable) {
		}

		// Restyles the shared preview with the new background and text color, then redraws with
		// the new drawables.
		setupPreviewPopup();
		invalidate();
	}

	/* ==================================================== */
	// dismiss the popup preview
	/* ==================================================== */
	public void dismissPreview() {
		// Redrawing all keys after closing clears any pressed look the preview left behind.
		// AppSettings.previewPopup must already exist, which setupPreviewPopup ensures.
		if (AppSettings.previewPopup.isShowing()) {
			AppSettings.previewPopup.dismiss();
			invalidateAllKeys();

		}

	}

	/* ==================================================== */
	// initialize main typefaces
	/* ==================================================== */
	public void initTypefaces() {
		// Font index 0 uses the bundled asset and falls back to DEFAULT_BOLD if loading throws.
		// Any other index loads from fontAssetPaths with no catch here.
		if (AppSettings.fontIndex == 0) {
			try {
				Typeface t = Typeface.createFromAsset(context.getAssets(), "rob.ttf");
				keyPaint.setTypeface(t);
				labelPaint.setTypeface(t);

			}

			catch(Exception error) {
				keyPaint.setTypeface(Typeface.DEFAULT_BOLD);
				labelPaint.setTypeface(Typeface.DEFAULT_BOLD);

			}
		}

		else {
			// boldTypeface is assigned only on this branch, so with font index 0 it stays null
			// when the previews pass it to setTypeface.
			boldTypeface = Typeface.createFromAsset(getContext().getAssets(), AppSettings.fontAssetPaths[AppSettings.fontIndex]);
			labelPaint.setTypeface(boldTypeface);
			keyPaint.setTypeface(boldTypeface);
		}

		keyPaint.setTextAlign(Paint.Align.CENTER);
		keyPaint.setTextSize(getResources().getDimension(R.dimen.keyboard_letter_size));
		keyPaint.setAntiAlias(true);
		keyPaint.setColor(keyColor);
		keyPaint.setStrokeWidth(1);
		keyPaint.setStyle(Paint.Style.FILL);

		labelPaint.setTextAlign(Paint.Align.CENTER);

		labelPaint.setColor(keyColor);
		labelPaint.setStyle(Paint.Style.FILL);
		labelPaint.setAntiAlias(true);

		// Swiping is allowed only in modes 0–2. Other modes also clear the shared swipe flags, so
		// no half-built word is published after a mode change.
		if (AppSettings.keyboardMode == 0 || AppSettings.keyboardMode == 1 || AppSettings.keyboardMode == 2)
			gestureEnabled = AppSettings.gestureTypingEnabled;

		else {
			gestureEnabled = false;
			AppSettings.gestureWordReady = false;
			AppSettings.gestureInProgress = false;

		}

		invalidate();
	}

	/* ==================================================== */
	// check current mode
	/* ==================================================== */
	public boolean isUpperCaseMode() {
		// Modes in which capsEnabled turns labels and previews uppercase; outside these, onDraw
		// lowercases labels.
		return (AppSettings.keyboardMode == 0 || AppSettings.keyboardMode == 1 || AppSettings.keyboardMode == 2
				|| AppSettings.keyboardMode == 4 || AppSettings.keyboardMode == 5 || AppSettings.keyboardMode == 6
				|| AppSettings.keyboardMode == 7 || AppSettings.keyboardMode == 8 || AppSettings.keyboardMode == 9
				|| AppSettings.keyboardMode == 10 || AppSettings.keyboardMode == 11 || AppSettings.keyboardMode == 12
				|| AppSettings.keyboardMode == 14 || AppSettings.keyboardMode == 15 || AppSettings.keyboardMode == 18
				|| AppSettings.keyboardMode == 19 || AppSettings.keyboardMode == 20 || AppSettings.keyboardMode == 24
				|| AppSettings.keyboardMode == 25 || AppSettings.keyboardMode == 26 || AppSettings.keyboardMode == 28
				|| AppSettings.keyboardMode == 29 || AppSettings.keyboardMode == 30 || AppSettings.keyboardMode == 31
				|| AppSettings.keyboardMode == 32 || AppSettings.keyboardMode == 33 || AppSettings.keyboardMode == 34
				|| AppSettings.keyboardMode == 35 || AppSettings.keyboardMode == 36 || AppSettings.keyboardMode == 38
				|| AppSettings.keyboardMode == 39 || AppSettings.keyboardMode == 40 || AppSettings.keyboardMode == 42);

	}

	/* ==================================================== */
	// Draw my keypad keybaord
	/* ==================================================== */

	@SuppressLint("DefaultLocale")
	@Override
	public void onDraw(Canvas canvas) {
		// KeyboardView draws first, and everything below paints over it.
		super.onDraw(canvas);
		currentKeys = null;
		currentKeys = getKeyboard().getKeys();
		allKeys = getKeyboard().getKeys();

		// currentSymbolKey counts every key drawn through the default branch; currentTypingKey
		// counts only the typing keys whose positions are recorded.
		int currentSymbolKey = 0, currentTypingKey = 0;
		for (final Key key : currentKeys) {
			// -------------------------------------------
			// draw key background
			// -------------------------------------------
			pressedDrawable.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
			// Both backgrounds share the key's rectangle, and key.pressed picks which one is
			// drawn.
			normalDrawable.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
			if (key.pressed)
				pressedDrawable.draw(canvas);
			
			else
				normalDrawable.draw(canvas);

			// -------------------------------------------
			// draw Icons and Text on Keys
			// -------------------------------------------
			switch (key.codes[0]) {
			case -1: // draw shift
				// The shift key shows the shift icon while SimpleKeypadIME.shiftActive is false
				// and the action icon while it is true.
				if (SimpleKeypadIME.shiftActive == false) {
					shiftDrawable.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
					shiftDrawable.draw(canvas);
				}

				else {
					actionDrawable.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
					actionDrawable.draw(canvas);
				}

				break;

			// -4 is Keyboard.KEYCODE_DONE, and it gets doneDrawable.
			case -4: // draw done button
				doneDrawable.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
				doneDrawable.draw(canvas);
				break;

			case 32: // draw space icon
				spaceDrawable.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
				spaceDrawable.draw(canvas);
				break;

			case -978903: // draw action button
				actionDrawable.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
				actionDrawable.draw(canvas);
				break;

			// -5 is Keyboard.KEYCODE_DELETE; it and -2264 share the backspace icon.
			case -5: // draw delete icon
			case -2264:
				backspaceDrawable.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
				backspaceDrawable.draw(canvas);
				break;

			// Codes -2253, -2255, -2251 and -2258 map to option icons A, B, C and D.
			case -2253:
				optionDrawableA.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
				optionDrawableA.draw(canvas);
				break;

			case -2255:
				optionDrawableB.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
				optionDrawableB.draw(canvas);
				break;

			case -2251:
				optionDrawableC.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
				optionDrawableC.draw(canvas);
				break;

			case -2258:
				optionDrawableD.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
				optionDrawableD.draw(canvas);
				break;

			default: // other character buttons 
				@SuppressWarnings("unused")
				int width = key.width, height = key.height;

				// The counter advances on every default key even when no hint is drawn, so the nth
				// text key gets symbols[n]: the first gets "1" and the eleventh gets "@".
				if (currentKeys.size() == 33 && isLetterMode() && currentSymbolKey < symbols.length)
					canvas.drawText(symbols[currentSymbolKey], key.x + key.width - (int) getResources().getDimension(R.dimen.symbol_position_right), key.y + (int) getResources().getDimension(R.dimen.symbol_position_y), keyPaint);
				currentSymbolKey++;
				if (key.label != null) {

					// "?123" and "sym" have their own text sizes; all other labels use the
					// top-label size.
					if (isCustomFontMode() == true) {

						if (key.label.toString().equals("?123"))
							labelPaint.setTextSize((int) getResources().getDimension(R.dimen.other_symbols_size));

						else if (key.label.toString().equals("sym"))
							labelPaint.setTextSize((int) getResources().getDimension(R.dimen.sym));

						else
							labelPaint.setTextSize((int) getResources().getDimension(R.dimen.keyboard_top_label_size));
						// Uppercase only when caps is on in an uppercase-capable mode, and
						// forceLowerCase overrides both. The text is centered horizontally by the
						// CENTER alignment, and its baseline sits at the key's vertical middle
						// plus the padding dimension.
						String label = AppSettings.capsEnabled && isUpperCaseMode() ? key.label.toString().toUpperCase() : key.label.toString().toLowerCase();
						if (AppSettings.forceLowerCase)
							label = key.label.toString().toLowerCase();
						canvas.drawText(label, key.x + key.width / 2, key.y + key.height / 2
								+ (int) getResources().getDimension(R.dimen.keyboard_text_padding_y), labelPaint);
					}

					else {
						
						if (key.label.toString().equals("?123"))
							labelPaint.setTextSize((int) getResources().getDimension(R.dimen.other_symbols_size));

						else if (key.label.toString().equals("sym"))
							labelPaint.setTextSize((int) getResources().getDimension(R.dimen.sym));

						else
							labelPaint.setTextSize((int) getResources().getDimension(R.dimen.keyboard_top_label_size));
						// Non-custom-font modes force bold on the shared paint for this and every
						// later label in the frame.
						labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
						String label = AppSettings.capsEnabled && isUpperCaseMode() ? key.label.toString().toUpperCase() : key.label.toString().toLowerCase();
						if (AppSettings.forceLowerCase)
							label = key.label.toString().toLowerCase();
						canvas.drawText(label, key.x + key.width / 2, key.y + key.height / 2 + (int) getResources().getDimension(R.dimen.keyboard_text_padding_y),labelPaint);
					}
				}

				// save keys used for glide typing
				if (isTypingKey(key)) {
					// For a typing key at (0, 100) of size 60 × 80, slot n stores x=0 and y=100,
					// and the saved size becomes 60 × 80.
					keyXs[currentTypingKey] = key.x;
					keyYs[currentTypingKey] = key.y;
					keyHeightSaved = key.height;
					keyWidthSaved = key.width;
					currentTypingKey++;
				}

				break;
			}
		}

		// Trails are drawn only on a 33-key layout with swiping enabled; in any other case each
		// frame clears gestureWordReady.
		if (gestureEnabled && currentKeys.size() == 33)
			drawGestureTrails(canvas);

		else
			AppSettings.gestureWordReady = false;
	}

	@Override
	protected boolean onLongPress(final Key popupKey) {
		// A typedText of two or more letters means a swipe is under way, so the long press adds to
		// the swipe instead of typing.
		dismissPreview();
		if (typedText.length() < 2)
			AppSettings.gestureInProgress = false;

		else
			AppSettings.gestureInProgress = true;

		// The listed codes skip character handling but still flip the toggle below.
		if (popupKey.codes[0] != -978903 && popupKey.codes[0] != -2264 && popupKey.codes[0] != Keyboard.KEYCODE_SHIFT && popupKey.codes[0] != 32
				&& popupKey.codes[0] != -6003 && popupKey.codes[0] != -6002 && popupKey.codes[0] != -2831 && popupKey.codes[0] != -2830
				&& popupKey.codes[0] != Keyboard.KEYCODE_DELETE && popupKey.codes[0] != -4) {

			// On a 33-key letter layout, the key's first popup character is either sent as a key
			// code, with an optional preview, or appended to the swipe. A 33-key layout outside
			// letter mode sends nothing. Other layouts send the key's own first code. A missing
			// popupCharacters throws and is swallowed.
			if (allKeys.size() == 33) {
				if (isLetterMode()) {
					try {
						if (AppSettings.gestureInProgress == false) {
							char keyChar = popupKey.popupCharacters.charAt(0);
							dismissPreview();
							if (AppSettings.previewEnabled == true)
								showCharPreview(popupKey, keyChar);

							getOnKeyboardActionListener().onKey(keyChar, null);
						}

						else {
							char keyChar = popupKey.popupCharacters.charAt(0);
							typedText += keyChar;
						}
					}

					catch (Exception e) {
					}

				}
			}

			else
				getOnKeyboardActionListener().onKey(popupKey.codes[0], null);
		}

		// The flag flips on every call, so successive long presses alternate between reporting the
		// press as consumed (true) and leaving it to KeyboardView's own popup handling (false).
		if (AppSettings.longPressToggle) {
			AppSettings.longPressToggle = false;
			return true;
		}

		else {
			AppSettings.longPressToggle = true;
			return false;
		}

	}

	/* ==================================================== */
	// Main Touch event, handle and detect user
	// touch/motion event and perform desired action
	/* ==================================================== */
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Errors anywhere in the handler are swallowed, and the event always reaches KeyboardView
		// at the end, so ordinary key presses still work.
		try {
			// get touch and coordinate details
			int pointerIndex = e.getActionIndex();
			pointerCount = e.getPointerCount();
			e.getPointerId(pointerIndex);
			float x = e.getX(pointerIndex);
			float y = e.getY(pointerIndex);
			final float touchX = e.getX(pointerIndex);
			final float touchY = e.getY(pointerIndex);

			switch (e.getActionMasked()) {
			// In the action down handle, reset touch
			// coordinate
			case MotionEvent.ACTION_DOWN:
				// Marks the start of the first trail segment; typedText is not cleared here but on
				// lift.
				touchDownX = x;
				touchDownY = y;
				break;

			// In the action move handle, check each key
			// to find the activated keys
			// draw trail and dismiss any popup
			case MotionEvent.ACTION_MOVE:
				try {
					int currentTypingKey = 0;
					// These codes are never hit-tested and never advance the typing-key index.
					for (Key key : currentKeys) {
						if (key.codes[0] == Keyboard.KEYCODE_DELETE)
							continue;

						if (key.codes[0] == Keyboard.KEYCODE_SHIFT)
							continue;

						if (key.codes[0] == 32)
							continue;

						if (key.codes[0] == -6003)
							continue;

						if (key.codes[0] == -6002)
							continue;

						if (key.codes[0] == -2831)
							continue;

						if (key.codes[0] == -2830)
							continue;

						if (key.codes[0] == -5)
							continue;

						if (key.codes[0] == -4)
							continue;

						if (key.codes[0] == -978903)
							continue;
						// check particular touched key and add it's
						// character to the string
						try {
							// Each typing key checked while one finger is down sets gestureActive
							// and is compared with the rectangle at index currentTypingKey.
							if (isTypingKey(key)) {
								if (pointerCount == 1) {
									gestureActive = true;

									// check if touched key is within boundaries
									// on key code
									if (touchX >= keyXs[currentTypingKey] && touchX <= keyXs[currentTypingKey] + keyWidthSaved && touchY >= keyYs[currentTypingKey]
											&& touchY <= keyYs[currentTypingKey] + keyHeightSaved) {
										// check for duplicate keys so
										// they are not entered twice
										if (typedText != null && !typedText.contains("null") && typedText.length() > 0) {
											// A letter is added only if typedText does not already
											// end with it, so lingering over a key adds it once;
											// sliding over h, e, e gives "he".
											if (!typedText.endsWith(key.label.toString())) {
												typedText += key.label;
												dismissPreview();
											}

										}

										else {
											// This branch takes the first letter of a swipe. The
											// next typing key in the loop sets gestureActive back
											// to true, so it stays false only when the matched key
											// is the last one checked.
											gestureActive = false;
											AppSettings.gestureWordReady = false;
											typedText += key.label;
										}

									}

									currentTypingKey++;
								}

								else {
									// A second finger cancels the swipe and any pending word.
									gestureActive = false;
									AppSettings.gestureWordReady = false;
								}
							}

						}

						catch (Exception error) {
							gestureActive = false;
						}
					}

					// Builds one segment from the previous end point through the event's
					// historical points to the current point and stores it for onDraw.
					if (pointerCount == 1) {
						if (gestureActive) {
							AppSettings.gestureInProgress = true;
							int historySize;
							// Dropping the oldest entry before adding keeps at most 26 trails.
							if (gestureTrails.size() > 25)
								gestureTrails.remove(0);

							historySize = e.getHistorySize();
							resetTouchBounds(x, y);
							gesturePath = new Path();
							gesturePath.moveTo(touchDownX, touchDownY);
							float historicalX = 0f, historicalY = 0f;

							for (int i = 0; i < historySize; ++i) {
								historicalX = e.getHistoricalX(i);
								historicalY = e.getHistoricalY(i);
								extendTouchBounds(historicalX, historicalY);
								gesturePath.lineTo(historicalX, historicalY);
							}

							// The current point becomes the start of the next segment.
							touchDownX = x;
							touchDownY = y;
							gesturePath.lineTo(touchDownX, touchDownY);
							gestureTrails.add(gesturePath);

						}

					}
				}

				catch (Exception error) {
					gestureActive = false;
				}

				try {
					// Redrawing lets onDraw paint the updated trails.
					invalidate();
				}

				catch (Exception error) {
				}

				break;

			// In the action up handle, hand over the glided
			// string if it is long enough and clear the trail
			case MotionEvent.ACTION_UP:
				try {
					// When a swipe ends, a word of two or more letters is published and marked
					// ready only if swiping is enabled; typedText and the trails are then cleared.
					if (pointerCount == 1) {
						if (gestureActive) {
							AppSettings.gestureInProgress = false;
							if (typedText.length() > 1) {
								AppSettings.gestureWordReady = gestureEnabled;
								AppSettings.gestureWord = typedText;

							}

							typedText = "";
							// clear touch input and redraw the view
							invalidate();

							try {
								gesturePath.reset();
								gestureTrails.clear();

							}

							catch (Exception errorResetPath) {
							}

							// check current keyboard mode
							if (!(currentKeys.size() == 33 && gestureEnabled))
								AppSettings.gestureWordReady = false;

						}

					}

				}

				catch (Exception errorPointerCount) {
					// If ending the swipe fails, the word is withdrawn and the trail is cleared,
					// so nothing half-built is published.
					AppSettings.gestureWordReady = false;
					gestureActive = false;

					try {
						gesturePath.reset();
						gestureTrails.clear();

					}

					catch (Exception errorResetPath) {
					}

					invalidate();
				}

				// Closing the preview 25 ms later, on the handler of the calling thread, leaves it
				// visible briefly after the finger lifts.
				final Runnable r = new Runnable() {
					@Override
					public void run() {
						dismissPreview();
						invalidate();
					}
				};
				new Handler().postDelayed(r, 25);
				break;
			}
		}

		catch (Exception error) {
		}

		// KeyboardView still receives every event, so its own key detection runs alongside the
		// swipe tracking.
		return super.onTouchEvent(e);
	}

}
