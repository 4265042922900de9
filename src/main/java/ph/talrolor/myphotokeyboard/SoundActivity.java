/*
 * A sound picker screen. A grid filled by SoundAdapter lists key sounds, and tapping one plays it
 * and stores its position in AppSettings.selectedSound and in preferences. Positions from 1 on are
 * loaded into a SoundPool that holds one sample at a time, while position 0 plays the system key
 * click. onCreate also loads a banner ad, and onDestroy releases the banner and the SoundPool.
 */
package ph.talrolor.myphotokeyboard;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.adapter.SoundAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * This class used for the Play and Show Different types of Sound .
 * 
 */
public class SoundActivity extends AppCompatActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	SharedPreferences prefs;
	GridView soundGrid;
	// SoundAdapter is used for the Show List of Sounds.
	SoundAdapter soundAdapter;
	AudioManager audioManager;
	SharedPreferences.Editor editor;
	AdRequest adRequest;
	private AdView adView;
	// ImageButton is used as Back Button
	ImageButton backButton;
	private SoundPool soundPool;

	/**
	 * Ids of the sample in the pool and of its playing stream; both are 0 until the first preview.
	 */
	private int loadedSoundId;
	private int playingStreamId;

	/**
	 * Returns to HomeActivity and finishes this screen instead of going back through the back
	 * stack.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, HomeActivity.class);
		startActivity(intent);
		this.finish();
	}

	/**
	 * Only the back button is registered with this listener.
	 */
	@Override
	public void onClick(View v) {
		if (v == backButton) {
			onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_sound);

		adView = (AdView) findViewById(R.id.adView);
		AdRequest.Builder builder = new AdRequest.Builder();
		builder.addTestDevice("YOUR_TEST_DEVICE_ID");
		adRequest = builder.build();
		AdHelper.initAds(getApplicationContext(), getResources());
		AdHelper.showAd();
		adView.loadAd(adRequest);
		prefs = Build.VERSION.SDK_INT > Build.VERSION_CODES.M ? getSharedPreferences(
				AppSettings.PREFS_NAME, Context.MODE_PRIVATE) : getSharedPreferences(
				AppSettings.PREFS_NAME, Context.MODE_WORLD_READABLE);
		editor = prefs.edit();
		// While this screen is shown, the volume keys adjust the music stream, the same stream the
		// SoundPool plays on.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Allows at most 10 streams at once on the music stream; the final argument is the sample
		// quality, 0.
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		soundGrid = (GridView) findViewById(R.id.soundGrid);
		soundAdapter = new SoundAdapter(getApplicationContext());
		soundGrid.setAdapter(soundAdapter);
		soundGrid.setOnItemClickListener(this);
		backButton = (ImageButton) findViewById(R.id.BackButton);
		backButton.setOnClickListener(this);

	}

	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		// Frees every sample and stream the pool holds.
		soundPool.release();
		super.onDestroy();

	}

	/**
	 * Plays the tapped sound and stores it as the selected key sound.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Position 0 is the system key click. From position 1 on, entries index AppSettings.sounds.
		if (position >= 1) {
			// Stops the previous preview and unloads its sample, so the pool holds only the newly
			// tapped sound.
			soundPool.stop(playingStreamId);
			soundPool.unload(loadedSoundId);
			loadedSoundId = soundPool.load(SoundActivity.this, AppSettings.sounds[position],
					1);
			soundPool
					.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

						@Override
						public void onLoadComplete(SoundPool soundPool,
								int sampleId, int status) {
							// Playback waits until loading finishes. It plays at full volume on
							// both channels, priority 1, no loop, normal speed.
							playingStreamId = soundPool.play(loadedSoundId, 1, 1, 1, 0, 1);
						}
					});
		} else {
			audioManager.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD,1.0f);
		}
		// Stored for every position, including 0.
		AppSettings.selectedSound = position;
		editor.putInt("selectedSountID", position);
		// AppSettings.useApply chooses an asynchronous apply or a blocking commit.
		if (AppSettings.useApply) {
			editor.apply();
		} else {
			editor.commit();
		}
		// Redraws the grid so every cell is bound again after the selection changed.
		soundAdapter.notifyDataSetChanged();

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
		
	}

}
