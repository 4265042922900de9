/*
 * Shows a list of font names through FontStyleAdapter, with a banner ad loaded at the top of the
 * screen. A static instance field exposes the live activity, and finishWithResultOk closes it with
 * RESULT_OK, while back closes it with RESULT_CANCELED. The "fontflg" extra decides whether
 * leaving by back also opens HomeActivity.
 */
package ph.talrolor.myphotokeyboard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.adapter.FontStyleAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class FontsActivity extends AppCompatActivity {

    /**
     * Cleared in onDestroy only while it still points to this instance, so destroying an older
     * instance does not clear a newer one.
     */
    public static FontsActivity instance = null;
    /**
     * Reset to true in each onCreate before the extra is read.
     */
    public static boolean showHomeOnBack = true;
    ListView fontList;
    ImageButton backButton;
    ArrayList<String> fontNames = null;
    private AdView adView;
    AdRequest adRequest;

    /**
     * Names are passed to the adapter in this order, so "Default" is at list position 0.
     */
    private void loadFontNames() {
        fontNames = new ArrayList<>();
        fontNames.add("Default");
        fontNames.add("Serif-Regular");
        fontNames.add("Serif-Bold");
        fontNames.add("Serif-Italic");
        fontNames.add("Serif-Bolditalic");
        fontNames.add("Closeup Font");
        fontNames.add("Panefresco Font");
        fontNames.add("Aardvark Cafe Font");
        fontNames.add("Ultra Font");
        fontNames.add("Typewritter Font");
        fontNames.add("AYearWithoutRain Font");
        fontNames.add("AA TypeWritter Font");
        fontNames.add("Abricos Font");
        fontNames.add("Texgy Recursor Font");
        fontNames.add("King Richard Font");
        fontNames.add("Alienoid Flux Font");
        fontNames.add("Leander Font");
        fontNames.add("Maiden Orange Font");
        fontNames.add("Marketing Script Font");
        fontNames.add("Becker Font");
        fontNames.add("Podkova Font");
        fontNames.add("Renault Font");
        fontNames.add("X-Files Font");
        fontNames.add("Monitorica-Rg Font");
        fontNames.add("Johanna Italic Font");
        fontNames.add("London Font");
        fontNames.add("Sofia Font");
        fontNames.add("Slot Font");
        fontNames.add("ShortStack Font");
        fontNames.add("Rousseau Font");
        fontNames.add("Twilight Font");
        fontNames.add("Kenny Font");
        fontNames.add("Redressed Font");
    }

    @Override
    public void onBackPressed() {
        if (showHomeOnBack) {
            startActivity(new Intent(getApplicationContext(), HomeActivity.class));
        }
        // RESULT_CANCELED lets a caller that started this screen for a result tell back apart from
        // finishWithResultOk.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        instance = this;

        setContentView(R.layout.activity_fonts);
        adView = (AdView) findViewById(R.id.adView);

        AdRequest.Builder builder = new AdRequest.Builder();
        // Ad requests from the device registered here are served test ads.
        builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
        adRequest = builder.build();

        AdHelper.initAds(getApplicationContext(), getResources());
        AdHelper.showAd();

        adView.loadAd(adRequest);
        fontList = (ListView) this.findViewById(R.id.fontlist);
        backButton = (ImageButton) this.findViewById(R.id.BackButton);
        showHomeOnBack = true;
        // With no extras at all, getExtras returns null and the exception leaves the flag true.
        // With extras that lack "fontflg", getBoolean returns false.
        try {
            showHomeOnBack = getIntent().getExtras().getBoolean("fontflg");
        } catch (Exception e) {
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The on-screen back button behaves the same as the system back key.
                onBackPressed();
            }
        });
        loadFontNames();
        FontStyleAdapter fontStyleAdapter = new FontStyleAdapter(getApplicationContext(), fontNames);

        fontList.setAdapter(fontStyleAdapter);
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        if (instance == this)
            instance = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the banner ad's activity each time the screen comes back.
        if (adView != null)
            adView.resume();
    }

    public void finishWithResultOk() {
        setResult(RESULT_OK);
        finish();
    }

}
