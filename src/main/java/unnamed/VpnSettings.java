package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** The tunnel's settings, read from the app's default SharedPreferences. */
public final class VpnSettings {

    public static VpnSettings instance;
    public static int proxyPort = 8080;

    public final SharedPreferences prefs;

    public VpnSettings(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public int getMode() {
        return prefs.getInt("mode", 0);
    }

    public String getServerHost() {
        return prefs.getString("server_host", "");
    }

    public String getRemoteHost() {
        return prefs.getString("remote_host", "");
    }

    public String getUsername() {
        return prefs.getString("username", "");
    }

    public String getPassword() {
        return prefs.getString("password", "");
    }

    /** The value that is kept out of the log. */
    public String getRedactedValue() {
        return prefs.getString("redacted_value", "");
    }
}
