package renz.javacodez.vpn.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.briletec.apps.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import renz.javacodez.vpn.Host;
import renz.javacodez.vpn.service.SSHTunnelService;
import unnamed.MainActivityAdLoadCallback;
import unnamed.StringDecoder;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private SSHTunnelService service;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void launch() {
        service = Host.start();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        Host.idle();
    }

    @After
    public void close() {
        Host.stop(controller);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The README's start: the main screen launched and resumed, with the service bound and the ads loaded. */
    @Test
    public void starts() {
        assertEquals(Lifecycle.State.RESUMED, activity.getLifecycle().getCurrentState());
        assertNotNull(activity.interstitialAd);
        assertNotNull(activity.appOpenManager.appOpenAd);
        System.out.println("Started " + activity.getLocalClassName() + ": " + activity.getSupportActionBar().getTitle()
                + " | status: " + text(R.id.status) + " | buttons: " + text(R.id.connect) + ", " + text(R.id.disconnect)
                + " | bound: " + (service.listener == activity) + " | ads loaded: interstitial, app-open");
    }

    @Test
    public void showsTheServiceAndSendsItsActions() {
        service.sendState(R.string.state_connecting);
        service.log("hello");
        Host.idle();
        assertEquals("Connecting", text(R.id.status));
        assertEquals("hello\n", text(R.id.logview));

        shadowOf(activity).clearStartedServices();
        activity.findViewById(R.id.connect).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertEquals(StringDecoder.decodeString(-33015615368703L), shadowOf(activity).getNextStartedService().getAction());
        activity.findViewById(R.id.disconnect).performClick();
        assertEquals(StringDecoder.decodeString(-33092924780031L), shadowOf(activity).getNextStartedService().getAction());

        shadowOf(activity).clickMenuItem(R.id.menu_about);
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void interstitialIsShownOnConnectedAndDroppedWhenDismissedOrNotLoaded() {
        assertNotNull(activity.interstitialAd);
        service.handler.sendEmptyMessage(2);
        Host.idle();
        assertNull(activity.interstitialAd);

        MainActivityAdLoadCallback loader = new MainActivityAdLoadCallback(activity);
        InterstitialAd.load(activity, "unit", new AdRequest.Builder().build(), loader);
        Host.idle();
        assertNotNull(activity.interstitialAd);
        loader.onAdFailedToLoad(new LoadAdError(3, "No fill.", "test"));
        assertNull(activity.interstitialAd);
    }
}
