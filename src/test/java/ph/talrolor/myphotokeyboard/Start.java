package ph.talrolor.myphotokeyboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start: Robolectric is its host here. README's start command runs this class alone. It does the
 * host's part and no more: it opens the launcher activity that the manifest names, follows the launch flow
 * (splash, permission screen, home), then starts the keyboard service SimpleKeypadIME on a text field, shows its
 * input view and presses its keys, printing what each step shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		say("application " + app.getClass().getSimpleName() + " created");
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = open(launch);
		ShadowLooper.idleMainLooper(2600, java.util.concurrent.TimeUnit.MILLISECONDS);
		screen = open(shadowOf(screen).getNextStartedActivity()); // the permission screen
		Intent next = shadowOf(screen).getNextStartedActivity();
		if (next.getComponent() == null) { // the system's permission dialog: the user allows
			String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
			shadowOf(app).grantPermissions(asked);
			screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode, asked,
					new int[asked.length]);
			next = shadowOf(screen).getNextStartedActivity();
		}
		screen = open(next); // home: while the keyboard is not enabled it opens the enable screen
		next = shadowOf(screen).getNextStartedActivity();
		if (next != null && next.getComponent().getClassName().endsWith("EnableKeyboardActivity")) {
			open(next);
			KeyboardHost.enableKeyboard(app); // what the user does in the system settings
			screen = open(new Intent(app, HomeActivity.class));
		}

		KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, 0);
		say("keyboard shown: " + host.keys().getKeyboard().getKeys().size() + " keys");
		host.type("Hi there.");
		say("the field holds: \"" + host.text() + "\"");
	}

	/** Opens the activity that the intent names, as the host does, and prints what it shows. */
	static Activity open(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		StringBuilder texts = new StringBuilder();
		collect(activity.getWindow().getDecorView(), texts);
		say(type.getSimpleName() + " shows:" + texts);
		return activity;
	}

	static void collect(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" [").append(((TextView) view).getText()).append("]");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	static void say(String line) {
		System.out.println("start: " + line);
	}
}
