package renz.javacodez.vpn.activities;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;

import java.util.Map;

import unnamed.CallLog;

public class AppOpenManager_LifecycleAdapter implements GeneratedAdapter {

    public final AppOpenManager manager;

    public AppOpenManager_LifecycleAdapter(AppOpenManager appOpenManager) {
        this.manager = appOpenManager;
    }

    @Override 
    public void a(Lifecycle.Event event, boolean onAny, CallLog callLog) {
        boolean hasCallLog = callLog != null;
        if(onAny) {
            return;
        }

        if(event == Lifecycle.Event.ON_START) {
            if(hasCallLog) {
                // each method is called at most once per logger
                Map calledMethods = (Map) callLog.calledMethods;
                Integer previousMask = (Integer) calledMethods.get("onStart");
                int mask = previousMask != null ? previousMask : 0;
                boolean alreadyCalled = (mask & 1) != 0;
                calledMethods.put("onStart", mask | 1);
                if(alreadyCalled) {
                    return;
                }
            }
            this.manager.onStart();
        }
    }
}
