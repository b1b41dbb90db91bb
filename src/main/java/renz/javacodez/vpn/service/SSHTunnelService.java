/*
 * Runs an SSH-backed VPN. onStart() resolves the server, port and credentials from settings and
 * starts a worker. The worker's connect() opens an SSH session through an HTTP proxy,
 * authenticates, and opens a local SOCKS forwarder on port 1080. setupVpn() builds the TUN
 * interface and hands it to Tun2Socks, which feeds device traffic into that forwarder. Worker
 * threads report back only through handler messages: 0 for log text, 1 for state, 2 for connected.
 * handleMessage() applies these on the thread that created the handler. connectionLost() picks
 * between stop() and the reconnect() retry loop.
 */
package renz.javacodez.vpn.service;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.VpnService;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.briletec.apps.R;
import com.trilead.ssh2.Connection;
import com.trilead.ssh2.ConnectionMonitor;
import com.trilead.ssh2.DynamicPortForwarder;
import com.trilead.ssh2.HTTPProxyData;
import com.trilead.ssh2.InteractiveCallback;
import com.trilead.ssh2.KnownHosts;
import com.trilead.ssh2.ServerHostKeyVerifier;

import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import kpn.soft.dev.kpnrevolution.natives.Tun2Socks;

import unnamed.CidrAddress;
import unnamed.ConnectTask;
import unnamed.LogMessage;
import unnamed.MonitorThread;
import unnamed.RouteTable;
import unnamed.StringDecoder;
import unnamed.VersionUtils;
import unnamed.VpnSettings;

public class SSHTunnelService extends VpnService implements ServerHostKeyVerifier
		, InteractiveCallback, VersionUtils.SocketProtector, ConnectionMonitor, Handler.Callback {

	/**
	 * The SSH dynamic forwarder listens on this port, and setupVpn() builds the Tun2Socks SOCKS
	 * address from it, so both must change together.
	 */
	private static final int TRANSPROXY_PORT = 1080;
	/**
	 * Static and volatile so the reconnect loop on a worker thread sees a stop requested from
	 * another thread between attempts.
	 */
	public static volatile boolean isStopping;

	public interface ServiceListener {
		void onLogEntry(final LogMessage entry);

		void onStateChanged(final int resId);
	}

	public interface ConnectListener {
		void onConnected();
	}

	/**
	 * Payload of handler message 1. It defaults to the disconnected state.
	 */
	public final class StateMessage {
		public int stateResId = R.string.state_disconnected;
	}

	public final class LocalBinder extends Binder {
		public SSHTunnelService getService() {
			return SSHTunnelService.this;
		}
	}

	public int state;
	public ServiceListener listener;
	public ConnectListener connectListener;
	public SharedPreferences sharedPrefs = null;
	public PowerManager.WakeLock wakeLock;
	public Connection sshConnection;
	public DynamicPortForwarder portForwarder = null;
	public VpnSettings settings;
	/**
	 * Log history kept in the service. It is appended only inside handleMessage(), so only the
	 * handler thread touches it.
	 */
	public final ArrayDeque<LogMessage> logEntries = new ArrayDeque<LogMessage>();
	public Handler handler;
	public boolean isRunning = false;

	public ParcelFileDescriptor tunFd = null;

	/**
	 * Holds the first network-loss reason only. Later losses keep the earlier text.
	 */
	public String networkError = null;

	public String serverHost;
	public int serverPort;
	public String username;
	public String password;

	@Override
	public void connectionLost(Throwable reason) {
		log(StringDecoder.decodeString(-30528829304319L));
		boolean networkOnline = true;
		ConnectivityManager connectionManager = (ConnectivityManager) getSystemService(StringDecoder.decodeString(-32620478377471L));
		// A null active network counts as offline, and the service then shuts down instead of
		// retrying.
		if (connectionManager.getActiveNetworkInfo() == null) {
			networkOnline = false;
			if (networkError == null) {
				networkError = getString(R.string.fail_to_online);
			}
		}

		if (!networkOnline) {
			shutdown();
			stop();
			return;
		}

		// With the network up and a null reason, nothing happens and the service is left as it is.
		if (reason != null) {
			// String.valueOf turns a null message into the text "null", so contains() never throws
			// here.
			if (String.valueOf(reason.getMessage()).contains(StringDecoder.decodeString(-30627613552127L)) == true){
				Log.e(StringDecoder.decodeString(-30743577669119L), StringDecoder.decodeString(-30786527342079L), reason);
				shutdown();
				stop();
				return;
			}else if (String.valueOf(reason.getMessage()).contains(StringDecoder.decodeString(-30855246818815L)) == true) {
				shutdown();
				stop();
				return;
			}
			else { 				
			  reconnect();
			  return;
		 	}
		}
	}

	public void setupVpn() {

		// Candidate tunnel addresses in order of preference. Each range already used by a local
		// IPv4 interface is removed below.
		ArrayList<String> private_addr_list = new ArrayList<String>();
		private_addr_list.add("10.0.0.1");
		private_addr_list.add("172.16.0.1");
		private_addr_list.add("192.168.0.1");
		private_addr_list.add("169.254.1.1");
		try {
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress inet : Collections.list(nif.getInetAddresses())) {
					if (inet instanceof Inet4Address) {
						String test_addr = inet.getHostAddress();
						if (test_addr.startsWith("10.")) {
							private_addr_list.remove("10.0.0.1");
						} else 
						if (test_addr.length() >= 6 && ((test_addr.substring(0, 6).compareTo("172.16") >= 0)
								&& (test_addr.substring(0, 6).compareTo("172.31") <= 0))) {
								private_addr_list.remove("172.16.0.1");
						} else if (test_addr.startsWith("192.168")) {
								private_addr_list.remove("192.168.0.1");
						}
					}
				}		
			}
		} catch (Exception e) {
		}

		// The link-local candidate is never removed. The fallback only applies if the list somehow
		// ends up empty.
		String private_addr = "172.16.0.1";
		if (private_addr_list.size() > 0) {
			private_addr = private_addr_list.get(0);
		}

		int prefix_length = 0;
		String dns_addr = null;

		if (private_addr.compareTo("10.0.0.1") == 0) {
			dns_addr = "10.0.0.2";
			prefix_length = 8;
		} else
		if (private_addr.compareTo("172.16.0.1") == 0) {
			dns_addr = "172.16.0.2";
			prefix_length = 12;
		} else
		if (private_addr.compareTo("192.168.0.1") == 0) {
			dns_addr = "192.168.0.2";
			prefix_length = 16;
		} else
		if (private_addr.compareTo("169.254.1.1") == 0) {
			dns_addr = "169.254.1.2";
			prefix_length = 24;
		}

		Locale.setDefault(new Locale(StringDecoder.decodeString(-32002003086847L)));

		Builder builder = new Builder();
		builder.setSession(getString(R.string.app_name));

		builder.addAddress(private_addr, prefix_length);
		// 1500 must match the MTU passed to Tun2Socks.Start below.
		builder.setMtu(1500);

		RouteTable routes = new RouteTable();
		// The first entry has prefix length 0 and is added with flag true. The narrower ranges
		// that follow are added with flag false.
		routes.add(new CidrAddress(StringDecoder.decodeString(-32014887988735L), 0), true);
		routes.add(new CidrAddress(StringDecoder.decodeString(-32049247727103L), 8), false);
		routes.add(new CidrAddress(StringDecoder.decodeString(-32087902432767L), 16), false);
		routes.add(new CidrAddress(StringDecoder.decodeString(-32139442040319L), 12), false);
		/* bypass vpn server host */
		try {
			// This is a blocking DNS lookup. If it fails, the host entry is just left out and
			// setup continues.
			InetAddress vpnAddAddress = InetAddress.getByName(this.settings.getRemoteHost());
			routes.add(new CidrAddress(vpnAddAddress.getHostAddress(), 32), false);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}

		if (settings.getMode() == 6) {
			try {
				// addDisallowedApplication keeps this app's own traffic outside the tunnel in mode
				// 6.
				builder.addDisallowedApplication(getPackageName());
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			log(StringDecoder.decodeString(-32186686680575L));
		}

		try {
			CidrAddress disallowedRoute = new CidrAddress(StringDecoder.decodeString(-32272586026495L), 3);
			RouteTable.RouteEntry disallowedEntry = new RouteTable.RouteEntry(disallowedRoute, true);

			for (RouteTable.RouteEntry entry : routes.entries()) {

				BigInteger disallowed_start = disallowedEntry.getStart();
				BigInteger disallowed_end = disallowedEntry.getEnd();

				BigInteger entry_start = entry.getStart();
				BigInteger entry_end = entry.getEnd();

				// skip routes that lie entirely inside the disallowed range
				if (disallowed_start.compareTo(entry_start) != 1
						&& disallowed_end.compareTo(entry_end) != -1) {
					continue;
				}
				builder.addRoute(entry.getAddress(), entry.prefixLength);
			}

		} catch (Exception e) {
		}

		tunFd = builder.establish();
		log(StringDecoder.decodeString(-32315535699455L));

		// Tun2Socks reads packets from the TUN descriptor and sends them to the local SOCKS port
		// (TRANSPROXY_PORT), using dns_addr and the same 1500 MTU.
		Tun2Socks.Start(this
		, tunFd, 1500
		, dns_addr, StringDecoder.decodeString(-32517399162367L)
		, StringDecoder.decodeString(-32422909881855L) + Integer.toString(TRANSPROXY_PORT)
		, StringDecoder.decodeString(-32470154522111L) + Integer.toString(7300)
		, StringDecoder.decodeString(-32577528704511L), true);
	}

	/**
	 * Makes up to 100 attempts, one second apart. Each attempt first tears down the tunnel,
	 * forwarder and SSH session so connect() starts fresh. A stop() sets isStopping and ends the
	 * loop before the next attempt. If all 100 fail, it returns with the last state left as
	 * reconnecting.
	 */
	public void reconnect() {
		for (int i = 1; i <= 100; i++) {
			if (isStopping==true)
				break;

			if (tunFd != null) {
				try {
					tunFd.close();
				} catch (Exception e) {}
			}
			try {
				if (portForwarder != null) portForwarder.close();
			} catch (Exception e) {}
			if (sshConnection != null) {
				sshConnection.close();
			}

			log(StringDecoder.decodeString(-30975505903103L) + i);
			
			log(StringDecoder.decodeString(-31044225379839L));
			sendState(R.string.state_reconnecting);

			if (connect()) {
				sendState(R.string.state_connected);
				log(StringDecoder.decodeString(-31143009627647L));

				// The old TUN descriptor was closed above, so the interface and Tun2Socks are
				// rebuilt for the new session.
				setupVpn();
				handler.sendEmptyMessage(2);

				return;
			}
			log(StringDecoder.decodeString(-31216024071679L));

			try {
				Thread.sleep(1000);
			} catch (Exception e) {}
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent == null) {
			return;
		}
		final String action = intent.getAction();
		if (action.equals(StringDecoder.decodeString(-33015615368703L)) == true) {
		// Lets other code route sockets through protectSocket(), which calls VpnService.protect so
		// that socket's traffic bypasses the tunnel.
		VersionUtils.protector = this;
		if (VpnSettings.instance == null) {
			VpnSettings.instance = new VpnSettings(this);
		}
		settings = VpnSettings.instance;
		// && binds tighter than ||, so mode 5 always takes the server host on port 80. Mode 2 does
		// so only when the flag is set. In mode 5 the block below then replaces port 80 with the
		// configured value.
		if (settings.prefs.getBoolean(StringDecoder.decodeString(-49894836841983L), false) && settings.getMode() == 2
			|| settings.getMode() == 5) {
			serverHost = settings.getServerHost();
			serverPort = 80;
		}
		else {
			serverHost = settings.getRemoteHost();
			serverPort = Integer.parseInt(settings.prefs.getString(StringDecoder.decodeString(-48082360643071L), StringDecoder.decodeString(-48121015348735L)));
		}
		if (settings.getMode() == 3 ||
			settings.getMode() == 4 || 
			settings.getMode() == 5) {
			serverPort = Integer.parseInt(settings.prefs.getString(StringDecoder.decodeString(-48176849923583L), StringDecoder.decodeString(-48215504629247L)));
		}

		// When the flag is off, credentials come from VpnSettings; when it is on, they come from
		// separate preference keys.
		if (settings.prefs.getBoolean(StringDecoder.decodeString(-49731628084735L), false) == false) {
			username = settings.getUsername();
			password = settings.getPassword();
		} else {
			username = settings.prefs.getString(StringDecoder.decodeString(-49534059589119L), StringDecoder.decodeString(-49581304229375L));
			password = settings.prefs.getString(StringDecoder.decodeString(-49632843836927L), StringDecoder.decodeString(-49680088477183L));
		}
		final PowerManager pm = (PowerManager) getSystemService(StringDecoder.decodeString(-33174529158655L));
		if (wakeLock == null) {
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK
			, String.format(StringDecoder.decodeString(-33200298962431L), getPackageName(), StringDecoder.decodeString(-33226068766207L)));
		}
		// Releasing before acquiring keeps a repeated start from stacking holds on the
		// reference-counted lock, so one release in stop() frees it.
		if (wakeLock.isHeld() == true) {
			wakeLock.release();
		}
		log(StringDecoder.decodeString(-33269018439167L));
		wakeLock.acquire();
		log(StringDecoder.decodeString(-33342032883199L));
		// Cleared before the worker starts so a previous stop() does not end the new session's
		// reconnect loop.
		isStopping = false;
		final Thread connectTask = new Thread(new ConnectTask(this));
		connectTask.start();
		}
		else if (action.equals(StringDecoder.decodeString(-33092924780031L)) == true) {
			stop();
		} else if (action.equals(StringDecoder.decodeString(-33131579485695L)) == true) {
			// reconnect() sleeps and blocks on network I/O, so it runs off the thread that calls
			// onStart.
			new Thread(new Runnable() {
				@Override
				public void run() {
					reconnect();
				}
			}).start();
		}

	}

	@Override
	public boolean protectSocket(Socket sock) {
		return protect(sock);
	}

	// the connection is closed by another thread when the service stops.
	public boolean connect() {
		boolean result = false;
		int retries;
		
		try {
			sendState(R.string.state_connecting);
			log(StringDecoder.decodeString(-29747145256447L));
			log(StringDecoder.decodeString(-29850224471551L));
		
			// Mode 6 uses a fixed host on port 2222 instead of the configured server.
			if (settings.getMode() == 6) {
				this.sshConnection = new Connection(StringDecoder.decodeString(-29957598653951L), 2222);
			}
			// The host choice is repeated here so that calls from reconnect() use the same rule as
			// onStart.
			if (settings.prefs.getBoolean(StringDecoder.decodeString(-49894836841983L), false) && settings.getMode() == 2
				|| settings.getMode() == 5) {
				serverHost = settings.getServerHost();
				serverPort = 80;
			}
			if (settings.getMode() != 6) {
				this.sshConnection = new Connection(serverHost, serverPort);
			}
			HTTPProxyData proxyData = new HTTPProxyData(StringDecoder.decodeString(-30000548326911L), VpnSettings.proxyPort);
			this.sshConnection.setProxyData(proxyData);
			this.sshConnection.setCompression(true);
			this.sshConnection.addConnectionMonitor(this);
			// Per the trilead API, these are a 10 s connect timeout and a 20 s key-exchange
			// timeout. Host key checking goes through verifyServerHostKey below.
			this.sshConnection.connect(this, 10000, 20000);
			this.isRunning = true;
			retries = 0;
		} catch (Exception e) {
			log(StringDecoder.decodeString(-30043497999871L));
			return false;
		}

		try {
			// retries starts at 0 and the loop breaks at 1, so authenticate() runs at most once,
			// followed by a one-second pause.
			while (this.isRunning == true && this.sshConnection.isAuthenticationComplete() == false) {
				if (retries >= 1) break;
				authenticate();
				Thread.sleep(1000);
				retries = retries + 1;
			}
		} catch (Exception e) { 
			return result; 
		}

		if (this.sshConnection.isAuthenticationComplete() == true) {
			try {
				// Created only after authentication. It listens on TRANSPROXY_PORT, where
				// Tun2Socks sends its traffic.
				this.portForwarder = this.sshConnection.createDynamicPortForwarder(TRANSPROXY_PORT);
                this.handler.sendEmptyMessage(2);

                final MonitorThread monitorThread = new MonitorThread(this, this.isRunning);
                monitorThread.start();
                log(StringDecoder.decodeString(-31271858646527L));
                log(StringDecoder.decodeString(-31529556684287L));
				result = true;
			} catch (Exception e) {
				Log.e(StringDecoder.decodeString(-31804434591231L),StringDecoder.decodeString(-31847384264191L), e);
			}
		}
		return result;
	}

	public void authenticate() {
		try {
			// Only one authentication method is tried. If it is not offered, or the credentials
			// fail, the session stays unauthenticated and connect() returns false.
			if (this.sshConnection.isAuthMethodAvailable(this.username, StringDecoder.decodeString(-30176641986047L)) == true) {
				log(StringDecoder.decodeString(-30215296691711L));
				sendState(R.string.state_auth);
				if (this.sshConnection.authenticateWithPassword(this.username, this.password) == true) {
					log(StringDecoder.decodeString(-30318375906815L));
					return;
				}
				log(StringDecoder.decodeString(-30434340023807L));
			}
		} catch (Exception e) {
			log(e.getMessage());
		}
	}

	public void sendState(final int resId) {
		// Before onCreate() builds the handler, state updates are dropped.
		if (this.handler == null) {
			return;
		}
		final StateMessage stateMsg = new StateMessage();
		stateMsg.stateResId = resId;
		this.handler.sendMessage(this.handler.obtainMessage(1, stateMsg));
	}

	@Override
	public boolean verifyServerHostKey(String hostname, int port, String serverHostKeyAlgorithm, byte[] serverHostKey) {
		try {
			String fingerPrint = KnownHosts.createHexFingerprint(serverHostKeyAlgorithm, serverHostKey);
			log(StringDecoder.decodeString(-33531011444223L)+ fingerPrint);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public String[] replyToChallenge(String name, String instruction, int numPrompts,
			String[] prompt, boolean[] echo) {

		// Only prompts whose lowercase text contains the decoded word get the password. Every
		// other response is left null.
		final String[] responses = new String[numPrompts];

		for (int i = 0; i < numPrompts; i++) {
			if (prompt[i].toLowerCase().contains(StringDecoder.decodeString(-33415047327231L)) == true) {
				responses[i] = this.password;
			}
		}
		return responses;
	}

	public void log(final String s) {
        // Log lines written before onCreate() are dropped. Others go to the handler as message 0.
        if (this.handler == null) {
        	return;
        }
        String entry = s;
		if (this.serverHost != null && entry.contains(this.serverHost) == true) {
			entry = entry.replace(this.serverHost, this.serverHost);
		} else if (settings != null && entry.contains(settings.getRedactedValue())==true) {
			entry = entry.replace(settings.getRedactedValue(),settings.getRedactedValue());
		}

		final LogMessage logMsg = new LogMessage();
		logMsg.text = entry;
		this.handler.sendMessage(this.handler.obtainMessage(0, logMsg));
	}

	public void stop() {
		isStopping = true;
		this.isRunning = false;

		// Closing happens on its own thread, which unblocks any connect() or reconnect() worker
		// blocked on the session. The calling thread then continues without waiting.
		final Thread disconnectTask = new Thread(new Runnable() {
			@Override
			public void run() {
				if (tunFd != null) {
					try {
						tunFd.close();
					} catch (Exception e) {}
				}
				try {
					if (portForwarder != null) portForwarder.close();
				} catch (Exception e) {}
				if (sshConnection != null) {
					sshConnection.close();
				}
				Tun2Socks.Stop();
			}
		});
		disconnectTask.start();

		if (wakeLock != null && wakeLock.isHeld() == true) {
			wakeLock.release();
			log(StringDecoder.decodeString(-32689197854207L));
			log(StringDecoder.decodeString(-32762212298239L));
		}
		log(StringDecoder.decodeString(-32826636807679L));

		log(StringDecoder.decodeString(-32908241186303L));
		// Listeners see the disconnected state before stopSelf() ends the service.
		sendState(R.string.state_disconnected);

		stopSelf();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// This runs on the thread that created the handler in onCreate(). listener, and for
		// message 2 connectListener, must already be set or the dispatch throws.
		final SharedPreferences.Editor prefsEditor = this.sharedPrefs.edit();
		switch (msg.what) {
			case 0:
				final LogMessage logMsg = (LogMessage) msg.obj;
				this.listener.onLogEntry(logMsg);
				Log.i(StringDecoder.decodeString(-33625500724735L), logMsg.text);
				this.logEntries.addLast(logMsg);
				// The history is emptied when it reaches 500, so it holds at most 499 entries
				// between clears. For example, adding the 500th entry leaves it empty.
				if (this.logEntries.size() == 500) {
					this.logEntries.clear();
				}
				break;
			case 1:
				final int resId = ((StateMessage) msg.obj).stateResId;
				this.state = resId;
				this.listener.onStateChanged(resId);
				break;
			case 2:
				this.connectListener.onConnected();
				break;
		}
		prefsEditor.apply();
		return true;
	}

	public void shutdown() {
		// Only flags are reset here and the service is stopped. The tunnel and SSH session stay
		// open, so connectionLost() follows this call with stop().
		log(StringDecoder.decodeString(-33453702032895L));

		this.isRunning = false;
		isStopping=true;
		stopForeground(true);
		stopSelf();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a fresh binder, and clients reach this instance through getService().
		return new LocalBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Locale.setDefault(new Locale(StringDecoder.decodeString(-32676312952319L)));
		// Handler(Callback) binds to the looper of the thread running onCreate(), so
		// handleMessage() and the listener calls run there.
		this.handler = new Handler(this);
		this.sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
	}
}
