package unnamed;

import com.briletec.apps.R;

import renz.javacodez.vpn.service.SSHTunnelService;

/** Connects the tunnel; on success sets the VPN up, else stops the service. */
public final class ConnectTask implements Runnable {

    private final SSHTunnelService service;

    public ConnectTask(SSHTunnelService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if (service.connect()) {
            service.sendState(R.string.state_connected);
            service.setupVpn();
            service.handler.sendEmptyMessage(2);
        } else {
            service.stop();
        }
    }
}
