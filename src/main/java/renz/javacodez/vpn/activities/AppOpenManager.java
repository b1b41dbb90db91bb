/*
 * Caches one app-open ad and shows it whenever the whole process returns to the foreground. The
 * process lifecycle delivers ON_START to onStart(), which shows a cached ad if one is fresh and
 * none is on screen; otherwise it starts a new load. The activity callbacks only record which
 * activity is on screen so that show() has a target. Loads run asynchronously: a result stored by
 * the load callback is first used on the next onStart().
 */
package renz.javacodez.vpn.activities;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

import unnamed.BaseActivity;
import unnamed.FullScreenAdCallback;

public class AppOpenManager implements
LifecycleObserver,
Application.ActivityLifecycleCallbacks{

    /**
     * Context for ad loading. Registration for activity callbacks also goes through it.
     */
    public final BaseActivity host;
    public Activity currentActivity;

    /**
     * Static, so it is shared by every instance. This class only reads it; another component must
     * set it while an ad is on screen.
     */
    public static boolean isShowingAd;
    public AppOpenAd appOpenAd = null;
    /**
     * Wall-clock milliseconds of the last successful load. It stays 0 until an ad arrives.
     */
    public long loadTime = 0;

    public AppOpenManager(BaseActivity activity) {
        host = activity;
        // From Android Q the activity itself accepts lifecycle callbacks, so only the host's own
        // events arrive. Below Q the application's callbacks report every activity in the process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            activity.registerActivityLifecycleCallbacks(this);
        } else {
            activity.getApplication().registerActivityLifecycleCallbacks(this);
        }
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    public void loadAd() {
        if (isAdAvailable()) {
            return;
        }

        AppOpenAd.AppOpenAdLoadCallback loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        super.onAdLoaded(ad);
                        appOpenAd = ad;
                        loadTime = (new Date()).getTime();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        Log.d("AppOpenManager", "failed to load");
                    }
                };
        AdRequest request = new AdRequest.Builder().build();
        String ad_unit_id = "ca-app-pub-0000000000000000/0000000000";
        // The callback fires later on success or failure. A failure is only logged, and the next
        // onStart() retries.
        AppOpenAd.load(
                host, ad_unit_id, request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    public boolean isAdAvailable() {
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        // An ad counts as fresh for under 4 × 3,600,000 = 14,400,000 ms. An ad loaded at t=0 is
        // shown at t=3h59m but reloaded at t=4h.
        return (appOpenAd != null && dateDifference < (numMilliSecondsPerHour * 4));
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        if (!isShowingAd && isAdAvailable()) {
            Log.d("AppOpenManager", "Will show ad.");

            FullScreenAdCallback fullScreenContentCallback =
            new FullScreenAdCallback(this);

            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            // Shown on whichever activity was last started or resumed.
            appOpenAd.show(currentActivity);

        } else {
            Log.d("AppOpenManager", "Can not show ad.");
            loadAd();
        }

        Log.d("AppOpenManager", "onStart");
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared when any activity is destroyed, even one that is not the current one.
        currentActivity = null;
    }
}
