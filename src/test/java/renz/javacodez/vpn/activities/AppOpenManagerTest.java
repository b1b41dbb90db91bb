package renz.javacodez.vpn.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.appopen.AppOpenAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import renz.javacodez.vpn.Host;

@RunWith(RobolectricTestRunner.class)
public class AppOpenManagerTest {

    private ActivityController<MainActivity> controller;

    @After
    public void close() {
        Host.stop(controller);
    }

    private void backToForeground() {
        controller.pause().stop();
        Host.idle();
        controller.restart();
    }

    @Test
    public void showsALoadedAdOnEachForegroundAndLoadsTheNext() {
        Host.start();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        AppOpenManager manager = controller.get().appOpenManager;
        Host.idle();
        AppOpenAd first = manager.appOpenAd;
        assertNotNull(first);

        backToForeground();
        assertTrue(AppOpenManager.isShowingAd);
        assertSame(controller.get(), manager.currentActivity);
        controller.resume();
        Host.idle();
        assertFalse(AppOpenManager.isShowingAd);
        assertNotNull(manager.appOpenAd);
        assertNotSame(first, manager.appOpenAd);

        AppOpenAd stale = manager.appOpenAd;
        manager.loadTime -= 5 * 3600000L;
        backToForeground();
        assertFalse(AppOpenManager.isShowingAd);
        controller.resume();
        Host.idle();
        assertNotSame(stale, manager.appOpenAd);
    }

    @Test
    public void belowQTheAdIsShownInTheStartedActivity() {
        Host.start();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        AppOpenManager manager = new AppOpenManager(controller.get());
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        Host.idle();
        backToForeground();
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(manager);
        assertSame(controller.get(), manager.currentActivity);
    }

    @Test
    public void aClosedMainScreenShowsNoMoreAds() {
        Host.start();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        Host.idle();
        AppOpenManager closed = controller.get().appOpenManager;
        AppOpenAd kept = closed.appOpenAd;
        controller.pause().stop().destroy();
        Host.idle();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        Host.idle();
        assertSame(kept, closed.appOpenAd);
    }
}
