/*
 * Receives the result of an interstitial ad load, storing the loaded ad in the activity's
 * interstitialAd field, or null on failure, and attaching a full-screen callback to a loaded ad.
 */
package unnamed;

import android.util.Log;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import renz.javacodez.vpn.activities.MainActivity;

public final class MainActivityAdLoadCallback extends InterstitialAdLoadCallback {
   public final MainActivity activity;

   public MainActivityAdLoadCallback(MainActivity mainActivity) {
      this.activity = mainActivity;
   }

   @Override
   public final void onAdFailedToLoad(LoadAdError error) {
      Log.i(StringDecoder.decodeString(-11545073855999L), error.getMessage());
      // Setting null drops any ad stored by an earlier load.
      this.activity.interstitialAd = null;
   }

   @Override
   public final void onAdLoaded(InterstitialAd interstitialAd) {
      this.activity.interstitialAd = interstitialAd;
      Log.i(StringDecoder.decodeString(-11441994640895L), StringDecoder.decodeString(-11497829215743L));
      // The full-screen callback is given this loader, and through it the activity.
      interstitialAd.setFullScreenContentCallback(new InterstitialFullScreenCallback(this));
   }

}
