package com.norrolio.commonslib.application;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.norrolio.commonslib.network.ApiCall;
import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.Utility;

/**
 * Base of the app's Application. Keeps the running instance for code without a context and
 * registers itself for the activity lifecycle callbacks, which the subclass implements.
 */
public abstract class BaseApplication extends Application implements Application.ActivityLifecycleCallbacks {

	private static BaseApplication application;

	/**
	 * Null until onCreate has run.
	 */
	public static BaseApplication getApplication() {
		return application;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
		registerActivityLifecycleCallbacks(this);
	}

	/**
	 * ApiCall hands over an error reply that carried {"forceUpdate":n>0,"data":info}, with info
	 * under ApiCall.EXTRA_FORCE_UPDATE_INFO. The info is shown to the user and this app's store
	 * page is opened so the app can be updated. Returns true when handled; without info it
	 * returns false, and the caller reports the reply as an ordinary failure.
	 */
	public boolean handleForceUpdate(Intent intent) {
		String info = intent.getStringExtra(ApiCall.EXTRA_FORCE_UPDATE_INFO);
		if (Utility.isNullOrEmpty(info)) {
			return false;
		}
		AMLog.w("Force update required: " + info);
		Toast.makeText(this, info, Toast.LENGTH_LONG).show();
		Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
		storeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(storeIntent);
		} catch (ActivityNotFoundException e) {
			// No store app on the device: the message above is all the user gets.
			AMLog.e(e);
		}
		return true;
	}
}
