package ph.talrolor.myphotokeyboard;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Splash screen for App. It's will opened when app is started
 * 
 */
public class SplashScreenActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);
		AdHelper.initAds(getApplicationContext(), getResources());
		// After 2.5 seconds this opens PermissonActivity and finishes the splash, so Back does not
		// return here.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (isFinishing()) // the user left with Back
					return;
				Intent i = new Intent(SplashScreenActivity.this,
						PermissonActivity.class);
				startActivity(i);
				finish(); // finish Splash Screen
			}
		}, 2500);// Duration for the Splash Screen

	}

}
