package com.norrolio.commonslib.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts meant for the user, shown in every build.
 */
public class UserToast {

	public static void show(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
