package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

import java.net.Socket;

public final class VersionUtils {

    /** Keeps a socket of the tunnel out of the VPN. */
    public interface SocketProtector {
        boolean protectSocket(Socket sock);
    }

    public static SocketProtector protector;

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
