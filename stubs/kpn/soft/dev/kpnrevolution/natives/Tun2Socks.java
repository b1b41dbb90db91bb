package kpn.soft.dev.kpnrevolution.natives;

import android.content.Context;
import android.os.ParcelFileDescriptor;

/**
 * Stand-in for the native tun2socks engine, which forwards the VPN's tun device to a SOCKS
 * server: it moves no packets and only keeps whether it was started or stopped.
 */
public class Tun2Socks {

    public static volatile boolean running;

    public static void Start(Context context, ParcelFileDescriptor tunFd, int mtu, String router,
            String netmask, String socksServer, String udpgwServer, String dnsServer,
            boolean transparentDns) {
        running = true;
    }

    public static void Stop() {
        running = false;
    }
}
