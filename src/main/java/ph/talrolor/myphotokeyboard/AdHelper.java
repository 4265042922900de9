/*
 * Keeps one process-wide interstitial ad and reloads it as it is used, alongside small display and
 * connectivity helpers. initAds must run before showAd or loadAd, since both use the static
 * interstitial without a null check. initAds builds it once and starts the first load, and the
 * close listener asks for the next ad, so showAd usually finds one ready.
 */
package ph.talrolor.myphotokeyboard;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdHelper {
    /**
     * Null until initAds runs; a later initAds call with another context keeps this first
     * instance.
     */
    public static InterstitialAd interstitial;

    public static int dpToPx(int dp){
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        // Scales by the system density and truncates, e.g. 10 dp at density 2.75 gives 27.5,
        // returned as 27 px.
        return (int) ((dp) * (displayMetrics.density));
    }

    public static void showAd(){
        if(interstitial.isLoaded()){
            interstitial.show();
        }else{
            // Nothing is shown on this call; the caller has to call showAd again after the load
            // completes.
            loadAd();
        }
    }

    public static void initAds(Context context, Resources resources) {

        if(interstitial==null){
            interstitial = new InterstitialAd(context);
            String adUnitId = resources.getString(R.string.iid);
            interstitial.setAdUnitId(adUnitId);

            // Request the next ad whenever the listener callback fires
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // No other callback is overridden, so a failed load is only retried by a later
                    // showAd or loadAd call.
                    super.onAdClosed();
                    loadAd();
                }
            });

            loadAd();
        }

    }

    // True when either network type 0 or 1 is connected or connecting
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // a device without one of the two radios (a Wi-Fi-only tablet) has no network info for it
        NetworkInfo mobile = cm.getNetworkInfo(0);
        NetworkInfo wifi = cm.getNetworkInfo(1);
        if (mobile != null && (mobile.getState() == NetworkInfo.State.CONNECTED || mobile.getState() == NetworkInfo.State.CONNECTING) ||
                wifi != null && (wifi.getState() == NetworkInfo.State.CONNECTING || wifi.getState() == NetworkInfo.State.CONNECTED)) {
            return true;
        } else if (mobile != null && mobile.getState() == NetworkInfo.State.DISCONNECTED || wifi != null && wifi.getState() == NetworkInfo.State.DISCONNECTED) {
            return false;
        }
        return false;
    }

    public static int getScreenWidth() {
        // Reads the system resources, not any activity's, so the width is in raw pixels.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static void loadAd(){

        // Only request a new ad when none is loading or already loaded
        if(!interstitial.isLoading() && !interstitial.isLoaded()){

            AdRequest adRequest = new AdRequest.Builder().build();

            interstitial.loadAd(adRequest);

        }

    }

}
