package com.sf.utils;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Identifies the device to the switch.
 */
public class NetworkUtils {

	/** What the device answers when it hides its MAC, and the token used then. */
	private static final String HIDDEN_MAC = "02:00:00:00:00:00";
	private static final String DEFAULT_ORIGINATOR = "df:9c:2d:cb:88:4e";

	/**
	 * The Wi-Fi MAC address, "aa:bb:cc:dd:ee:ff"; the default token where the device gives none.
	 */
	public static String getTokenOriginator(Activity activity) {
		WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		String mac = info == null ? null : info.getMacAddress();
		if (mac == null || HIDDEN_MAC.equals(mac)) {
			return DEFAULT_ORIGINATOR;
		}
		return mac;
	}
}
