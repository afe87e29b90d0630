package com.norrolio.commonslib.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.widget.Toast;

/**
 * Toasts meant for developers: shown only in a debuggable build, logged always.
 */
public class DebugToast {

	public static void show(Context context, String message) {
		AMLog.d("DebugToast: " + message);
		if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}
	}
}
