/*
 * Checks each entry of PERMISSIONS and asks, in one request, only for those not yet granted; when
 * none are missing it goes straight home. The answer is never inspected: any result, granted or
 * refused, ends in openHome.
 */
package ph.talrolor.myphotokeyboard;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/** Opened by the splash screen: asks for the runtime permissions the app uses, then opens the home screen, granted or not. */
public class PermissonActivity extends AppCompatActivity {
	static final String[] PERMISSIONS = { Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS,
			Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.POST_NOTIFICATIONS };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_permisson);
		List<String> needed = new ArrayList<>();
		for (String permission : PERMISSIONS) {
			// For example, if CAMERA and RECORD_AUDIO are already granted, only the other four
			// permissions go into the request.
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				needed.add(permission);
			}
		}
		if (needed.isEmpty()) {
			openHome();
		} else {
			// onRequestPermissionsResult does not check this request code; whatever request
			// answers, home opens.
			ActivityCompat.requestPermissions(this, needed.toArray(new String[0]), 536);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		openHome();
	}

	/**
	 * Finishing here keeps the permission screen from being left beneath home in the back stack.
	 */
	private void openHome() {
		startActivity(new Intent(this, HomeActivity.class));
		finish();
	}
}
