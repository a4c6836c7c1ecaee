package android.taobao.windvane.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.taobao.windvane.config.GlobalConfig;

/**
 * Facts about the current network.
 */
public class NetWork {

    /**
     * True when there is a context and the active network is not metered. Without a context, or
     * when the state cannot be read, the connection is taken as expensive (false).
     */
    public static boolean isConnectionInexpensive() {
        Context context = GlobalConfig.context;
        if (context == null) {
            return false;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm != null && !cm.isActiveNetworkMetered();
        } catch (Exception e) {
            TaoLog.w("NetWork", "failed to read the network state", e);
            return false;
        }
    }
}
