package com.sec.android.band.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.sec.android.band.connectivity.Utils;

import java.util.List;

/**
 * Reads the device's Wi-Fi state: the station connection and its network, and the mobile AP.
 * Authentication is given as OPEN, WPA_PSK or WPA2_PSK, encryption as AES, TKIP or NONE.
 */
public class WiFiConnector {
	private Context mContext;
	private WifiManager mWifiManager;

	public WiFiConnector(Context context) {
		mContext = context;
		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	public WifiInfo getConnectionInfo() {
		return mWifiManager.getConnectionInfo();
	}

	public String getSsid() {
		WifiInfo info = getConnectionInfo();
		return info == null ? null : info.getSSID();
	}

	public boolean isWifiApEnabled() {
		return Utils.isWifiApEnabled(mContext);
	}

	public WifiConfiguration getWifiApConfiguration() {
		return Utils.getWifiApConfiguration(mContext);
	}

	public boolean isWiFiConnected() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return netInfo != null && netInfo.isConnected();
	}

	/**
	 * The configured network that the station is connected to, or null.
	 */
	private WifiConfiguration getConnectedConfiguration() {
		WifiInfo info = getConnectionInfo();
		List<WifiConfiguration> networks = mWifiManager.getConfiguredNetworks();
		if (info == null || networks == null) {
			return null;
		}
		for (WifiConfiguration wc : networks) {
			if (wc.networkId == info.getNetworkId() || (wc.SSID != null && wc.SSID.equals(info.getSSID()))) {
				return wc;
			}
		}
		return null;
	}

	public String getPassphrase() {
		WifiConfiguration wc = getConnectedConfiguration();
		if (wc == null || wc.preSharedKey == null) {
			return null;
		}
		String key = wc.preSharedKey;
		if (key.length() > 1 && key.startsWith("\"") && key.endsWith("\"")) {
			key = key.substring(1, key.length() - 1);
		}
		return key;
	}

	public String getConnectAuth() {
		WifiConfiguration wc = getConnectedConfiguration();
		if (wc == null) {
			return null;
		}
		if (wc.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
			return wc.allowedProtocols.get(WifiConfiguration.Protocol.RSN) ? "WPA2_PSK" : "WPA_PSK";
		}
		return "OPEN";
	}

	public String getConnectEncryption() {
		WifiConfiguration wc = getConnectedConfiguration();
		if (wc == null) {
			return null;
		}
		if (wc.allowedPairwiseCiphers.get(WifiConfiguration.PairwiseCipher.CCMP)) {
			return "AES";
		}
		if (wc.allowedPairwiseCiphers.get(WifiConfiguration.PairwiseCipher.TKIP)) {
			return "TKIP";
		}
		return "NONE";
	}
}
