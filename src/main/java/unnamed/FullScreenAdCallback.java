package unnamed;

import com.google.android.gms.ads.FullScreenContentCallback;

import renz.javacodez.vpn.activities.AppOpenManager;

/** Marks the app-open ad as showing while it is shown; once dismissed, drops it and loads the next. */
public final class FullScreenAdCallback extends FullScreenContentCallback {

    public final AppOpenManager manager;

    public FullScreenAdCallback(AppOpenManager manager) {
        this.manager = manager;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        manager.appOpenAd = null;
        AppOpenManager.isShowingAd = false;
        manager.loadAd();
    }

    @Override
    public void onAdShowedFullScreenContent() {
        AppOpenManager.isShowingAd = true;
    }
}
