package renz.javacodez.vpn.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.ads.appopen.AppOpenAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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
}
