/*
 * Runs the setup screen that gets this app's keyboard enabled and chosen as the default input
 * method, then hands off to HomeActivity. onResume and onWindowFocusChanged recheck the keyboard
 * state each time the user returns or focus changes, and show or hide the two buttons to match.
 * The enable button opens the system input method settings and first starts a ForegroundAppWatcher
 * on pollTimer, firing every 500 ms. The watcher and timer are shared by the click handler and the
 * lifecycle callbacks, and every path that leaves the screen cancels them. On create, a
 * non-cancelable dialog asks for usage access if the app op is not allowed.
 */
package ph.talrolor.myphotokeyboard;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class EnableKeyboardActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code passed when launching the input method settings screen.
     */
    int requestCode = 56;
    /**
     * TimerTask run by pollTimer while the user is in system settings; it is replaced rather than
     * rescheduled, because a cancelled TimerTask cannot run again.
     */
    ForegroundAppWatcher keyboardCheckTask;
    Timer pollTimer;
    Button enableKeyboardButton;
    Button setInputMethodButton;
    /**
     * Built once in setupUsageDialog and reused by checkUsageAccess, so it must exist before
     * checkUsageAccess runs.
     */
    Dialog usageAccessDialog;

    /**
     * OK runs the given action and Cancel only closes the dialog, since it has no listener.
     */
    private void showDialog(String message, DialogInterface.OnClickListener action) {
        AlertDialog.Builder builder = new AlertDialog.Builder(EnableKeyboardActivity.this);
        builder.setMessage(message);
        builder.setPositiveButton("OK", action);
        builder.setNegativeButton("Cancel", null);
        builder.create().show();
    }

    /**
     * Matches on the text of the whole enabled list, so any enabled input method whose description
     * contains this package name counts. For example,
     * "ph.talrolor.myphotokeyboard/.SimpleKeypadIME" in the list's toString makes this true.
     */
    private boolean isKeyboardEnabled() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        List<InputMethodInfo> inputMethodProperties = imm
                .getEnabledInputMethodList();
        return inputMethodProperties.toString().contains(
                getApplicationContext().getPackageName());
    }

    /**
     * The secure setting holds the current default as a flattened component, such as
     * "package/.ClassName". Unflattening it and comparing it with SimpleKeypadIME's component is
     * true only for an exact class match. A string without a slash unflattens to null, and the
     * comparison is then false.
     */
    private boolean isDefaultKeyboard() {
        String defaultKeyboard = Settings.Secure.getString(
                getApplicationContext().getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD);
        ComponentName cn = new ComponentName(getApplicationContext(),
                SimpleKeypadIME.class);
        ComponentName setCommponentName = ComponentName
                .unflattenFromString(defaultKeyboard);

        return cn.equals(setCommponentName);
    }

    /**
     * Returns true when all five permissions are already granted. Otherwise it asks only for the
     * missing ones under code 536 and returns false. The answer arrives later in
     * onRequestPermissionsResult, not in this return value.
     */
    private boolean requestStoragePermissions() {
        int readStorageCheckResult = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        int cameraCheckResult = ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA);
        int readContactsCheckResult = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_CONTACTS);
        int recordAudioCheckResult = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        int writeSettingsCheckResult = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_SETTINGS);
        List<String> listPermissionsNeeded = new ArrayList<>();

        if (cameraCheckResult != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }

        if (readContactsCheckResult != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.READ_CONTACTS);
        }

        if (recordAudioCheckResult != PackageManager.PERMISSION_GRANTED)
            listPermissionsNeeded.add(android.Manifest.permission.RECORD_AUDIO);

        if (writeSettingsCheckResult != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_SETTINGS);
        }

        if (readStorageCheckResult != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (listPermissionsNeeded.isEmpty()) {
            return true;
        }

        ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 536);
        return false;
    }

    @SuppressLint("NewApi")
    @Override
    public void onBackPressed() {
        // Stops any scheduled watcher runs before leaving. Failures are ignored so the screens
        // still close.
        try {
            if (keyboardCheckTask != null)
                keyboardCheckTask.cancel();
        } catch (Exception e) {
        }
        try {
            // Also closes the HomeActivity instance held in the static field, so back leaves both
            // screens.
            if (HomeActivity.currentActivity != null)
                HomeActivity.currentActivity.finish();
        } catch (Exception e) {
        }
        finish();

        super.onBackPressed();

    }

    @Override
    public void onClick(View v) {
        if (v == enableKeyboardButton) {
            Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
            // A cancelled Timer cannot accept new tasks, so a fresh Timer and watcher replace the
            // old pair each time the button is tapped.
            pollTimer.cancel();
            pollTimer = new Timer();
            if (keyboardCheckTask != null)
                keyboardCheckTask.cancel();
            keyboardCheckTask = null;
            keyboardCheckTask = new ForegroundAppWatcher(getApplicationContext(), true);
            // The watcher is scheduled before the settings screen opens, so it is already polling,
            // first after 500 ms and then every 500 ms, while the user is away.
            pollTimer.scheduleAtFixedRate(keyboardCheckTask, 500, 500);
            startActivityForResult(intent, requestCode);

        } else if (v == setInputMethodButton) {
            InputMethodManager imeManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

            // Shows the system picker where the user chooses the default keyboard. The result
            // comes back through the focus and resume checks, not through a callback.
            if (imeManager != null) {
                imeManager.showInputMethodPicker();
            } else {
                Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_enable_keyboard);
        // Must run before checkUsageAccess below, which shows the dialog built here.
        setupUsageDialog();

        // Created but not scheduled. Scheduling happens only in onClick.
        keyboardCheckTask = new ForegroundAppWatcher(getApplicationContext(), true);
        enableKeyboardButton = (Button) findViewById(R.id.enableKeyboardButton);
        setInputMethodButton = (Button) findViewById(R.id.setInputMethodButton);
        pollTimer = new Timer();

        enableKeyboardButton.setOnClickListener(this);
        setInputMethodButton.setOnClickListener(this);
        // Shows the usage access dialog right away if the app op is not allowed.
        checkUsageAccess();

    }

    @Override
    protected void onDestroy() {
        try {
            // Cancels the watcher and timer so no task keeps running after the activity is gone.
            if (keyboardCheckTask != null)
                keyboardCheckTask.cancel();
        } catch (Exception e) {
        }
        pollTimer.cancel();
        usageAccessDialog.dismiss();
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 536:
                Map<String, Integer> perms;
                // Each of the five permissions starts as granted, so a permission that was not
                // part of this request cannot trigger the denial branch. Only results actually
                // returned overwrite the defaults.
                perms = new HashMap<>();
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                perms.put(android.Manifest.permission.READ_CONTACTS, PackageManager.PERMISSION_GRANTED);
                perms.put(android.Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_SETTINGS, PackageManager.PERMISSION_GRANTED);
                perms.put(android.Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

                // Example: if only CAMERA and RECORD_AUDIO were requested and CAMERA was denied,
                // the CAMERA entry becomes denied and the check below is true.
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);

                    if (perms.get(android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                            || perms.get(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                            || perms.get(android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED
                            || perms.get(Manifest.permission.WRITE_SETTINGS) != PackageManager.PERMISSION_GRANTED
                            || perms.get(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {

                        // If the system still allows a rationale for any of the five, a dialog
                        // offers to ask again. Otherwise the user must grant them in system
                        // settings, which the toast tells them.
                        if (Build.VERSION.SDK_INT >= 23) {
                            if (shouldShowRequestPermissionRationale
                                    (Manifest.permission.CAMERA)
                                    || shouldShowRequestPermissionRationale
                                    (Manifest.permission.READ_CONTACTS)
                                    || shouldShowRequestPermissionRationale
                                    (Manifest.permission.WRITE_SETTINGS)
                                    || shouldShowRequestPermissionRationale
                                    (Manifest.permission.RECORD_AUDIO)
                                    || shouldShowRequestPermissionRationale
                                    (Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                showDialog("You need to allow Read External Storage the permissions",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (Build.VERSION.SDK_INT >= 23) {
                                                    requestStoragePermissions();
                                                }
                                            }
                                        });
                            } else {
                                Toast.makeText(EnableKeyboardActivity.this, "Go to settings and enable " +
                                        "permissions. If Enable then ignore it.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        // cancel returns false when nothing was pending, meaning the task was never scheduled,
        // already cancelled or finished. In that case a new, unscheduled watcher takes its place.
        if (!keyboardCheckTask.cancel()) {
            keyboardCheckTask = new ForegroundAppWatcher(getApplicationContext(),
                    true);
        }

        // Three outcomes: not enabled shows the enable button; enabled and default jumps to
        // HomeActivity and finishes; enabled but not default hides the enable button and leaves
        // only the picker button.
        if (!isKeyboardEnabled()) {
            Log.d("ena k not e", "k n e");
            enableKeyboardButton.setVisibility(View.VISIBLE);
            setInputMethodButton.setBackgroundResource(R.drawable.sbd);
        } else {
            if (isDefaultKeyboard()) {
                Log.d("ena k is set", "k is set");
                Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            } else {
                Log.d("ena k is not set", "k is not set");
                enableKeyboardButton.setVisibility(View.GONE);
                setInputMethodButton.setBackgroundResource(R.drawable.inputmethod_btn_xml);
            }
        }

        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        // Focus changes when dialogs such as the input method picker appear or close, so the state
        // is rechecked here as well as in onResume. Once the keyboard is enabled, the watcher is
        // no longer needed and is cancelled.
        if (isKeyboardEnabled()) {
            try {
                if (keyboardCheckTask != null) {
                    keyboardCheckTask.cancel();
                }
            } catch (Exception e) {
            }
            enableKeyboardButton.setVisibility(View.GONE);
            setInputMethodButton.setBackgroundResource(R.drawable.inputmethod_btn_xml);
        } else {
            enableKeyboardButton.setVisibility(View.VISIBLE);
            setInputMethodButton.setBackgroundResource(R.drawable.sbd);
        }

        // The isFinishing guard keeps HomeActivity from being launched a second time when onResume
        // has already finished this activity.
        if (isDefaultKeyboard() && !isFinishing()) {
            Log.d("Is Kwyboard is set", "Keyboard is Set");

            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
            // Opens HomeActivity on its first tab.
            intent.putExtra("TabPosition", 0);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    // Shows the usage access dialog if that access has not been granted.
    protected void checkUsageAccess() {
        // Usage access is checked only on API 21 and above. Any mode other than allowed, such as
        // default or ignored, shows the dialog.
        if (Build.VERSION.SDK_INT >= 21) {
            AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    android.os.Process.myUid(), getPackageName());
            if (mode != AppOpsManager.MODE_ALLOWED) {
                usageAccessDialog.show();
            }
        }
    }

    protected void setupUsageDialog() {
        usageAccessDialog = new Dialog(this);
        usageAccessDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        usageAccessDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The dialog cannot be dismissed by back or an outside tap, so the OK button is its only
        // exit.
        usageAccessDialog.setCancelable(false);
        usageAccessDialog.setContentView(R.layout.app_usage_dialog);
        Button okButton = (Button) usageAccessDialog.findViewById(R.id.btnOk);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system usage access screen under request code 7 and then dismisses the
                // dialog.
                Intent i = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityForResult(i, 7);
                usageAccessDialog.dismiss();
            }
        });

    }
}
