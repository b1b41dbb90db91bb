package renz.javacodez.vpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import renz.javacodez.vpn.activities.AppOpenManager;
import renz.javacodez.vpn.activities.MainActivity;
import renz.javacodez.vpn.service.SSHTunnelService;
import unnamed.VpnSettings;

/** The host's part that Robolectric lacks. */
public final class Host {

    /** Creates lifecycle-process's provider and the service that MainActivity's binding reaches. */
    public static SSHTunnelService start() {
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        SSHTunnelService service = Robolectric.setupService(SSHTunnelService.class);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SSHTunnelService.class), service.onBind(null));
        return service;
    }

    /** Sets what the start action sets before its first hidden value: the settings and the server's host. */
    public static void settle(SSHTunnelService service) {
        service.settings = new VpnSettings(service);
        service.serverHost = service.settings.getRemoteHost();
    }

    /** Runs the main looper past the process lifecycle's 700 ms delay. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Ends the screen and leaves the process-wide lifecycle and ad state as a new process has it. */
    public static void stop(ActivityController<MainActivity> controller) {
        controller.pause().stop().destroy();
        idle();
        AppOpenManager.isShowingAd = false;
    }
}
