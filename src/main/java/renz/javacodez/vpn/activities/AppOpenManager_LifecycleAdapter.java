/*
 * Routes process lifecycle events to the manager without reflection: only ON_START reaches
 * AppOpenManager.onStart(), and the logger check lets it run at most once per dispatch.
 */
package renz.javacodez.vpn.activities;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AppOpenManager_LifecycleAdapter implements GeneratedAdapter {

    public final AppOpenManager manager;

    public AppOpenManager_LifecycleAdapter(AppOpenManager appOpenManager) {
        this.manager = appOpenManager;
    }

    @Override 
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // The manager has no handler for every event, so the any-event pass does nothing.
        if(onAny) {
            return;
        }

        if(event == Lifecycle.Event.ON_START) {
            if(hasLogger) {
                // each method is called at most once per logger
                if(!logger.approveCall("onStart", 1)) {
                    return;
                }
            }
            this.manager.onStart();
        }
    }
}
