/*
 * Turns every broadcast this receiver gets into an app broadcast with action
 * Sync.NETWORK_DETECTOR. The broadcast carries a boolean extra under Sync.DATA_AVAILABLE that says
 * whether a connected network exists now.
 */
package test.jinesh.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

//网络变化监听器
public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Both branches send the same action and differ only in the extra's value, so a listener
        // always gets a reply it can read.
        if (isNetworkAvailable(context)) {
            Intent in = new Intent(Sync.NETWORK_DETECTOR);
            in.putExtra(Sync.DATA_AVAILABLE, true);
            context.sendBroadcast(in);
        } else {
            Intent in = new Intent(Sync.NETWORK_DETECTOR);
            in.putExtra(Sync.DATA_AVAILABLE, false);
            context.sendBroadcast(in);
        }
    }

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, and a network that is still connecting counts as
        // unavailable too.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
