/*
 * Reports whether the given connectivity manager has an active network that is available; with no
 * active network it returns false.
 */
package com.ixreno.util;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {
	
	public boolean isConnectNet(ConnectivityManager conManager){
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isAvailable();
	}

}
