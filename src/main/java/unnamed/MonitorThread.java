package unnamed;

import com.trilead.ssh2.Connection;

import renz.javacodez.vpn.service.SSHTunnelService;

/** Keeps the SSH session alive while the service runs; ends when it stops or the session fails. */
public final class MonitorThread extends Thread {

    private static final long KEEP_ALIVE_INTERVAL = 30000;

    private final SSHTunnelService service;
    private final Connection connection;
    private boolean running;

    public MonitorThread(SSHTunnelService service, boolean running) {
        this.service = service;
        this.connection = service.sshConnection;
        this.running = running;
    }

    @Override
    public void run() {
        try {
            while (running) {
                Thread.sleep(KEEP_ALIVE_INTERVAL);
                running = service.isRunning;
                if (running) {
                    connection.sendIgnorePacket();
                }
            }
        } catch (Exception e) {
        }
    }
}
