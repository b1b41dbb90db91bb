package renz.javacodez.vpn.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.briletec.apps.R;
import com.trilead.ssh2.signature.RSASHA1Verify;

import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import kpn.soft.dev.kpnrevolution.natives.Tun2Socks;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import renz.javacodez.vpn.Host;
import unnamed.ConnectTask;
import unnamed.LogMessage;
import unnamed.StringDecoder;

@RunWith(RobolectricTestRunner.class)
public class SSHTunnelServiceTest {

    private final List<Object> seen = new ArrayList<Object>();
    private SSHTunnelService service;

    @Before
    public void create() {
        service = Robolectric.setupService(SSHTunnelService.class);
        service.listener = new SSHTunnelService.ServiceListener() {
            @Override
            public void onLogEntry(LogMessage entry) {
                seen.add(entry.text);
            }

            @Override
            public void onStateChanged(int resId) {
                seen.add(resId);
            }
        };
        service.connectListener = () -> seen.add("connected");
    }

    @Test
    public void relaysLogLinesStatesAndConnectedAndKeepsUpTo500Lines() {
        service.log("first");
        service.sendState(R.string.state_auth);
        service.handler.sendEmptyMessage(2);
        Host.idle();
        assertEquals(Arrays.asList("first", R.string.state_auth, "connected"), seen);
        assertEquals(R.string.state_auth, service.state);
        assertEquals(1, service.logEntries.size());

        for (int i = 2; i < 500; i++) {
            service.log("line " + i);
        }
        Host.idle();
        assertEquals(499, service.logEntries.size());
        service.log("line 500");
        Host.idle();
        assertEquals(0, service.logEntries.size());
    }

    @Test
    public void stopActionClosesTheTunnelAndStopsTheService() throws Exception {
        PowerManager power = (PowerManager) service.getSystemService(Context.POWER_SERVICE);
        service.wakeLock = power.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "test:tunnel");
        service.wakeLock.acquire();
        Tun2Socks.running = true;

        service.onStartCommand(new Intent(StringDecoder.decodeString(-33092924780031L)), 0, 1);
        Host.idle();
        assertFalse(service.wakeLock.isHeld());
        assertEquals(R.string.state_disconnected, seen.get(seen.size() - 1));
        assertTrue(shadowOf(service).isStoppedBySelf());
        for (int i = 0; i < 500 && Tun2Socks.running; i++) {
            Thread.sleep(10);
        }
        assertFalse(Tun2Socks.running);
    }

    @Test
    public void connectTaskStopsWhenTheProxyCannotBeReached() {
        Host.settle(service);
        new ConnectTask(service).run();
        Host.idle();
        assertEquals(R.string.state_connecting, seen.get(0));
        assertTrue(seen.contains(StringDecoder.decodeString(-30043497999871L)));
        assertEquals(R.string.state_disconnected, seen.get(seen.size() - 1));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void modeSixConnectsToItsOwnEndpoint() {
        Host.settle(service);
        service.settings.prefs.edit().putInt("mode", 6).commit();
        assertFalse(service.connect());
        assertEquals(StringDecoder.decodeString(-29957598653951L), service.sshConnection.getHostname());
        assertEquals(2222, service.sshConnection.getPort());
    }

    @Test
    public void hostKeyIsAcceptedWithItsFingerprintLoggedAndPromptsGetThePassword() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        byte[] key = RSASHA1Verify.get().encodePublicKey(generator.generateKeyPair().getPublic());
        byte[] md5 = MessageDigest.getInstance("MD5").digest(key);
        String fingerprint = IntStream.range(0, md5.length)
                .mapToObj(i -> String.format("%02x", md5[i] & 0xff)).collect(Collectors.joining(":"));
        assertTrue(service.verifyServerHostKey("localhost", 22, "ssh-rsa", key));
        assertFalse(service.verifyServerHostKey("localhost", 22, "unknown-type", key));
        Host.idle();
        assertEquals(Arrays.asList(StringDecoder.decodeString(-33531011444223L) + fingerprint), seen);

        service.password = "secret";
        String[] prompts = {"Enter " + StringDecoder.decodeString(-33415047327231L) + ": ", "Code: "};
        assertArrayEquals(new String[] {"secret", null}, service.replyToChallenge("", "", 2, prompts, new boolean[2]));
    }
}
