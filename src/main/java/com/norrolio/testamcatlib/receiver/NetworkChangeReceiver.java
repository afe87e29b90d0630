package com.norrolio.testamcatlib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.Utility;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.utils.CommonUtils;

/**
 * Registered by ToolBarBaseActivity for android.net.conn.CONNECTIVITY_CHANGE while a test screen
 * lives. Tells the candidate when the connection drops, since answers cannot reach the server
 * then.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Registering for this sticky broadcast replays the last one at once; that is no change.
        if (isInitialStickyBroadcast()) {
            return;
        }
        boolean isConnected = Utility.isConnectingToInternet(context);
        AMLog.d("network changed, connected : " + isConnected);
        if (!isConnected) {
            Toast.makeText(context, CommonUtils.findString("internetUnavailable", R.string.internetUnavailable), Toast.LENGTH_LONG).show();
        }
    }
}
