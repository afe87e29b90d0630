package com.norrolio.commonslib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utility {

	/**
	 * The HTTP method name for the int method code of ApiParams/RequestParams: -1 and 0 GET,
	 * 1 POST, 2 PUT, 3 DELETE, 4 HEAD, 5 OPTIONS, 6 TRACE, 7 PATCH.
	 */
	public static String getHttpMethodString(int method) {
		switch (method) {
			case 1:
				return "POST";
			case 2:
				return "PUT";
			case 3:
				return "DELETE";
			case 4:
				return "HEAD";
			case 5:
				return "OPTIONS";
			case 6:
				return "TRACE";
			case 7:
				return "PATCH";
			default:
				return "GET";
		}
	}

	/**
	 * True when the active network is connected or connecting.
	 */
	public static boolean isConnectingToInternet(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return false;
		}
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnectedOrConnecting();
	}

	public static boolean isNullOrEmpty(String value) {
		return value == null || value.isEmpty();
	}
}
