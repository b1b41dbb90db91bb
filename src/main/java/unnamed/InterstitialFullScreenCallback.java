package unnamed;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

/** Leaves MainActivity holding no interstitial once its ad was dismissed or failed to show. */
public final class InterstitialFullScreenCallback extends FullScreenContentCallback {

    public final MainActivityAdLoadCallback loader;

    public InterstitialFullScreenCallback(MainActivityAdLoadCallback loader) {
        this.loader = loader;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        loader.activity.interstitialAd = null;
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        loader.activity.interstitialAd = null;
    }
}
