package com.oblezo.log.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * Facts about the app's own configuration and its network connection, for pages, logs and policies.
 */
public final class ConfigHelper {

	private ConfigHelper() {
	}

	/** The app's version name and code, e.g. "2.4.1 (241)"; empty if the package is unknown. */
	public static String getConfig(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName + " (" + info.versionCode + ")";
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** True when there is an active network and it is connected; false for a null manager. */
	public static boolean isConnected(ConnectivityManager manager) {
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** The type of the active network (ConnectivityManager.TYPE_MOBILE, TYPE_WIFI ...), or -1 without one. */
	public static int getNetworkType(ConnectivityManager manager) {
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info == null ? -1 : info.getType();
	}

	/** The kind of the active connection; NONE without a connected one. */
	public static ConnectionKind getConnectionKind(ConnectivityManager manager) {
		if (!isConnected(manager)) {
			return ConnectionKind.NONE;
		}
		switch (getNetworkType(manager)) {
			case ConnectivityManager.TYPE_WIFI:
				return ConnectionKind.WIFI;
			case ConnectivityManager.TYPE_MOBILE:
				return ConnectionKind.MOBILE;
			default:
				return ConnectionKind.NONE;
		}
	}

	/**
	 * Binds the app's new sockets to the Wi-Fi network, for builds that keep VoIP on Wi-Fi while
	 * mobile data is up too.
	 */
	public static void setup(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (Network network : manager.getAllNetworks()) {
			NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
			if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
				manager.bindProcessToNetwork(network);
				return;
			}
		}
	}

	/** Undoes setup: new sockets take the default network again. */
	public static void reset() {
		Context context = com.oblezo.android.infra.AppContext.getContext();
		((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).bindProcessToNetwork(null);
	}

	/** The MCC and MNC of the network operator, e.g. "42501"; empty when unknown. */
	public static String getOperatorCode(Context context) {
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String code = telephony == null ? null : telephony.getNetworkOperator();
		return code == null ? "" : code;
	}

	/** The Wi-Fi network's SSID when wifi is true, else the mobile operator's name; empty when unknown. */
	public static String getConnectionName(Context context, boolean wifi) {
		String name = null;
		if (wifi) {
			WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = manager == null ? null : manager.getConnectionInfo();
			name = info == null ? null : info.getSSID();
		} else {
			TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			name = telephony == null ? null : telephony.getNetworkOperatorName();
		}
		return name == null ? "" : name;
	}
}
