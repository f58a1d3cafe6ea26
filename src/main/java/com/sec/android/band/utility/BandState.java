/*
 * Static helpers that report device and app state for the band feature: the foreground task and
 * whether it is a launcher, per-app manifest meta-data flags, a display name for the user, and the
 * Wi-Fi identifiers and network credentials the device would advertise. Each Wi-Fi query builds a
 * fresh WiFiConnector and chooses between soft-AP and station data depending on which mode is
 * active. getCurrentWiFiNetworkInfo, getWiFiDirectNetworkInfo and getDefaultNetworkInfo each fill
 * a NetworkSetup. The private string helpers strip quotes and brackets from SSID and MAC text and
 * generate passphrases. The class keeps no mutable state; its fields are constants.
 */
package com.sec.android.band.utility;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.provider.ContactsContract.Profile;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.sec.android.band.config.Global;
import com.sec.android.band.config.NetworkSetup;
import com.sec.android.band.connectivity.InBandManager;
import com.sec.android.band.wifi.WiFiConnector;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public final class BandState {
	private static final String LOG_TAG = BandState.class.getSimpleName();
	/**
	 * When true, methods log their inputs and results at info level, and the passphrase is logged
	 * only as a mask.
	 */
	static final boolean DBG = Global.LOG.LOG_LEVEL_3;
	
	/**
	 * Manifest meta-data keys read from other apps; META_ENABLE_BAND is read both as a boolean by
	 * isBandEnabled and as a string by getBandL2Type.
	 */
	static final String META_ENABLE_BAND = "android.nfc.enable_band";
	static final String META_DISABLE_BEAM_DEFAULT = "android.nfc.disable_beam_default";
	
	/**
	 * The only two values getBandL2Type lets through for META_ENABLE_BAND.
	 */
	static final String L2TYPE_WIFI_META_ENABLE_BAND = "wifi";
	static final String L2TYPE_WIFIP2P_META_ENABLE_BAND = "wifi-p2p";
	
	private static final String DEFAULT_CHARSET ="US-ASCII";
	
	public static String getVersion(Context context) {
		String version = "";
		
		try {
			// Reads the versionName of the calling app's own package; an empty string is returned
			// if the package manager cannot find it.
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = pi.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return version;
	}
	
	/*
	 * Get Foreground Component Name(Package Name, Activity Name)
	 */
	public static ComponentName getForegroundComponent(Context context) {
		
		ActivityManager am =
				(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am != null) {
			// Asks for at most one task, and the first entry is the most recent, so its top
			// activity is taken as the foreground one; null comes back when the service or the
			// task list is unavailable or empty.
			List<RunningTaskInfo> taskInfo = am.getRunningTasks(1);
			if (taskInfo != null && !taskInfo.isEmpty()) {
				return taskInfo.get(0).topActivity;
			}
		}
		return null;
	}
	
	/**
	 * True when any activity that answers the MAIN/HOME intent belongs to packageName. A null
	 * packageName, as when no app is in the foreground, is no launcher.
	 */
	public static boolean isLauncherApp(Context context, String packageName) {
		if (DBG) Log.i(LOG_TAG, "isLauncherApp() PackageName[" + packageName + "]");
		
		Intent homeIntent = new Intent(Intent.ACTION_MAIN, null);
		homeIntent.addCategory(Intent.CATEGORY_HOME);
		
		// MATCH_DEFAULT_ONLY limits the match to home activities that also declare
		// CATEGORY_DEFAULT.
		List<ResolveInfo> homeActivities = context.getPackageManager().queryIntentActivities(homeIntent, PackageManager.MATCH_DEFAULT_ONLY);
		
		boolean ret = false;
		Iterator<ResolveInfo> infoIterator = homeActivities.iterator();
		while (infoIterator.hasNext()) {
			ActivityInfo ai = infoIterator.next().activityInfo;
			if (packageName != null && packageName.equals(ai.packageName)) { // Launcher Application
				ret = true;
				break;
			}
		}
		
		return ret;
	}

	/*
	 * Get Application Package Name which is in foreground state
	 */
	public static String getForegroundPackageName(Context context) {
		// Null when no task is running in the foreground.
		ComponentName component = getForegroundComponent(context);
		if (DBG) Log.i(LOG_TAG, "getForegroundPackageName : " + (component != null ? component.getPackageName() : null));
		return component != null ? component.getPackageName() : null;
	}
	
	/*
	 * Get Application Class Name which is in foreground state
	 */
	public static String getForegroundClassName(Context context) {
		ComponentName component = getForegroundComponent(context);
		if (DBG) Log.i(LOG_TAG, "getForegroundClassName : " + (component != null ? component.getClassName() : null));
		return component != null ? component.getClassName() : null;
	}
	
	public static boolean getBooleanFromMetaData(Context context, String pkgName, String metaData) {
		PackageManager pkgManager = context.getPackageManager();
		ApplicationInfo appInfo;

		boolean ret = false;
		try {
			// Gives false when the package is not installed, has no meta-data bundle, or lacks the
			// key; Bundle.getBoolean also yields false when the key holds a non-boolean value.
			appInfo = pkgManager.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
			if (appInfo != null && appInfo.metaData != null) {
				ret = appInfo.metaData.getBoolean(metaData);
			}
		} catch (NameNotFoundException e) {
			ret = false;
		}
		
		return ret;
	}

	
	public static String getStringFromMetaData(Context context, String pkgName, String metaData) {
		PackageManager pkgManager = context.getPackageManager();
		ApplicationInfo appInfo;
		
		String ret = null;
		try {
			// Counterpart of getBooleanFromMetaData for string values, giving null in each of
			// those cases.
			appInfo = pkgManager.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
			if (appInfo != null && appInfo.metaData != null) {
				ret = appInfo.metaData.getString(metaData);
			}
		} catch (NameNotFoundException e) {
			ret = null;
		}
		
		return ret;
	}
	
	
	public static boolean isAndroidBeamDisabled(Context context, String pkgName) {
		return getBooleanFromMetaData(context, pkgName, META_DISABLE_BEAM_DEFAULT);
	}
	
	public static boolean isBandEnabled(Context context, String pkgName) {
		return getBooleanFromMetaData(context, pkgName, META_ENABLE_BAND);
	}
	
	public static String getBandL2Type(Context context, String pkgName) {
		String type = null;
		// Only "wifi" and "wifi-p2p" pass through; any other value, including an absent key,
		// becomes null. Because the key is shared with isBandEnabled, a manifest value of "wifi"
		// makes this return "wifi" while isBandEnabled reads it as false.
		type = getStringFromMetaData(context, pkgName, META_ENABLE_BAND);
		if (type==null) {
			type = null;
		}
		else if (type.equals(L2TYPE_WIFI_META_ENABLE_BAND) || type.equals(L2TYPE_WIFIP2P_META_ENABLE_BAND)) {
			/* Type OK. Need no change */
		}
		else {
			type = null;
		}
		
		return type;
	}
	
	/*
	 * Get User Name
	 */
	public static String getUserName(Context context) {

		AccountManager accMgr = AccountManager.get(context);

		String result = null;

		// Sources are tried in order, stopping at the first that yields a name: the owner's
		// profile row, then the first Google account, then the first com.osp.app.signin account,
		// and finally the device model with the masked phone number appended when one is known.
		Cursor c = context.getContentResolver().query(Profile.CONTENT_URI,
				null, null, null, null);

		if (c == null) {
			return null;
		}

		int count = c.getCount();
		String[] columnNames = c.getColumnNames();
		c.moveToFirst();
		int position = c.getPosition();
		// A value is taken only when the profile has exactly one row and more than 20 columns; the
		// column at index 20 of the returned projection is read.
		if (count == 1 && position == 0 && columnNames.length > 20) {
			result = c.getString(c.getColumnIndex(columnNames[20]));
		}
		c.close();

		if (result == null) {
			Account[] accounts = accMgr.getAccountsByType("com.google");
			for (Account account : accounts) {
				// Keeps the text before the first '@', so an account named "name@host" gives
				// "name"; a name that is just "@" splits to an empty array and the next account is
				// tried.
				String[] parts = account.name.split("@");
				if (parts.length > 0 && parts[0] != null) {
					result = parts[0];
					return result;
				}
			}

			Account[] ospAccounts = accMgr
					.getAccountsByType("com.osp.app.signin");
			if (ospAccounts.length != 0) {
				// Only the first account of this type is consulted.
				String[] parts = ospAccounts[0].name.split("@");
				if (parts.length > 0 && parts[0] != null) {
					result = parts[0];
					return result;
				}
			}

			String obscuredPhoneNo = getObscuredPhoneNumber(context);
			if (obscuredPhoneNo != null) {
				// For example, a model M and a number ending in 34 give "M (**34)".
				result = String.format("%s (%s)", Build.MODEL, obscuredPhoneNo);
			} else {
				result = Build.MODEL;
			}
		}

		return result;
	}
	
	
	/*
	 * Get Last 2 digits.
	 */
	public static String getObscuredPhoneNumber(Context context) {
		TelephonyManager tMgr =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String result = null;
	    String myPhoneNumber = tMgr.getLine1Number(); 
	    if (myPhoneNumber!=null) {
			// Keeps only the last two characters behind a "**" mask, so "5550123" becomes "**23";
			// an unknown line number or one shorter than two characters gives null.
			int phoneNumberLength = myPhoneNumber.length();
			if (phoneNumberLength >= 2) {
				result = "**" + myPhoneNumber.substring(phoneNumberLength-2, phoneNumberLength);
			}
	    }
	    return result;
	}

	/*
	 * Get SSID
	 */
	public static String getSsid(Context context) {
		WiFiConnector wiFiConnector = new WiFiConnector(context);
		String ssid = wiFiConnector.getSsid();
		return ssid;
	}

	public static String getBssidInString(Context context) {
		WiFiConnector wiFiConnector = new WiFiConnector(context);
		String strBssid = null;
		// Gives the device's own MAC while it hosts a soft AP, the access point's BSSID while
		// connected as a station, and null otherwise.
		if (wiFiConnector.isWifiApEnabled()) {
			strBssid = wiFiConnector.getConnectionInfo().getMacAddress();
		} else if (wiFiConnector.isWiFiConnected()) {
			strBssid = wiFiConnector.getConnectionInfo().getBSSID();
		}

		if (DBG) Log.i(LOG_TAG, "BSSID[" + strBssid + "]");
		return strBssid;
	}
	
	
	/*
	 * Retrieve WiFi's Bssid(If not connected, return null)
	 */
	public static byte[] getWiFiBssid(Context context) {
		WiFiConnector wiFiConnector = new WiFiConnector(context);
		String strBssid = null;
		byte[] bssid = null;

		// Outside soft-AP mode the BSSID is read straight from the connection info with no
		// connection check; a non-null string is then turned into raw bytes by
		// Utils.MacAddrInStringToBytes.
		if (wiFiConnector.isWifiApEnabled()) {
			strBssid = wiFiConnector.getConnectionInfo().getMacAddress();
		} else {
			strBssid = wiFiConnector.getConnectionInfo().getBSSID();
		}

		if (DBG) Log.i(LOG_TAG, "BSSID[" + strBssid + "]");

		if (strBssid != null)
			bssid = Utils.MacAddrInStringToBytes(strBssid);
		return bssid;
	}
	
	/*
	 * Retrieve WiFi's MAC address
	 */
	public static byte[] getWiFiMacAddress(Context context) {
		WiFiConnector wiFiConnector = new WiFiConnector(context);
		String strMacAddr = null;
		byte[] mac = null;

		// The own MAC is read only while hosting an AP or connected, otherwise the result is null.
		if (wiFiConnector.isWifiApEnabled() || wiFiConnector.isWiFiConnected()) {
			strMacAddr = wiFiConnector.getConnectionInfo().getMacAddress();
		}
		
		if (strMacAddr != null) {
			mac = Utils.MacAddrInStringToBytes(strMacAddr);
		}
		return mac;
	}

	public static byte[] getWiFiDirectBssid(Context context) {
		return null;
	}

	public static byte[] getWiFiDirectMacAddress(Context context) {
		WiFiConnector wiFiConnector = new WiFiConnector(context);
		String strMacAddr =  wiFiConnector.getConnectionInfo().getMacAddress();
		byte [] mac = Utils.MacAddrInStringToBytes(strMacAddr);
		
		// The Wi-Fi Direct address is derived from the Wi-Fi MAC by adding 2 to the first byte, so
		// 0x10 becomes 0x12; byte arithmetic wraps, so 0xFE becomes 0x00.
		if (mac != null)
			mac[0] += 2;
		
		return mac;
	}

	public static NetworkSetup getCurrentWiFiNetworkInfo(Context context) {
		WiFiConnector wiFiConnector = new WiFiConnector(context);
		WifiInfo wi = null;
		WifiConfiguration wc = null;
		NetworkSetup networkSetup = new NetworkSetup();
		InBandManager inBandManager = InBandManager.getInstance(context);
		String lastNetworkType = inBandManager.getLastNetworkType();
		
		// The last network type recorded by InBandManager takes priority over the live state, so a
		// remembered "AP" reads the AP configuration even when the hotspot is now off. In AP mode
		// the device's own MAC is reported as the BSSID, and a non-null pre-shared key implies
		// WPA2_PSK with TKIP.
		if (lastNetworkType.equals("AP") || wiFiConnector.isWifiApEnabled()) {
			wc = wiFiConnector.getWifiApConfiguration();
			if (DBG) Log.i(LOG_TAG, "Retreive AP information" + wc);

			// With no AP configuration the still-empty NetworkSetup is returned, not null.
			if (wc != null) {
				networkSetup.type = "AP";
				networkSetup.ssid = removeQuotes(wc.SSID);
				networkSetup.bssid = wiFiConnector.getConnectionInfo()
						.getMacAddress();
				networkSetup.passphrase = wc.preSharedKey;
				if (networkSetup.passphrase !=  null) {
					networkSetup.authentication = "WPA2_PSK";
					networkSetup.encryption = "TKIP";
				}
			}
		}
		else if (lastNetworkType.equals("STA") || wiFiConnector.isWiFiConnected()) {
			wi = wiFiConnector.getConnectionInfo();
			if (wi != null) {
				networkSetup.type = "STA";
				networkSetup.bssid = wi.getBSSID();
				networkSetup.ssid = removeQuotes(wi.getSSID());
				// Station credentials come from WiFiConnector, since WifiInfo only supplies the
				// BSSID and SSID.
				networkSetup.passphrase = wiFiConnector.getPassphrase();
				networkSetup.authentication = wiFiConnector.getConnectAuth();
				networkSetup.encryption = wiFiConnector.getConnectEncryption();
			}
			if (DBG) Log.i(LOG_TAG, "Retreive STA information." + networkSetup);
		}
		else {
			return null; // Neither AP nor STA
		}
		
		if (DBG) Log.i(LOG_TAG, "bssid="+networkSetup.bssid);
		if (DBG) Log.i(LOG_TAG, "ssid=" + networkSetup.ssid);
		if (DBG) Log.i(LOG_TAG, "passphrase=" + (networkSetup.passphrase != null ? "****" : null));
		if (DBG) Log.i(LOG_TAG, "authentication=" + networkSetup.authentication);
		if (DBG) Log.i(LOG_TAG, "encryption=" + networkSetup.encryption);
		if (DBG) Log.i(LOG_TAG, "operatingChannel=" + networkSetup.operatingChannel);
		
		return networkSetup;
	}

	/*
	 * Create WiFiDirect SSID based on MAC address
	 */
	public static NetworkSetup getWiFiDirectNetworkInfo(Context context) {
		// Describes this device as a P2P client: the address is the derived Wi-Fi Direct MAC, the
		// SSID is only the "DIRECT-" prefix, and channel 1 with WPA2_PSK and TKIP is fixed.
		String macAddr = Utils.MacAddrInBytesToString(getWiFiDirectMacAddress(context));
		NetworkSetup networkSetup = new NetworkSetup();

		networkSetup.type = "P2PCLI";
		networkSetup.ssid = "DIRECT-";
		networkSetup.bssid = macAddr;
		networkSetup.authentication = "WPA2_PSK";
		networkSetup.encryption = "TKIP";
		networkSetup.operatingChannel = "1";
		return networkSetup;
	}

	/*
	 * Create NetworkSetup based on MAC address
	 */
	public static NetworkSetup getDefaultNetworkInfo(Context context) {
		WiFiConnector wiFiConnector = new WiFiConnector(context);

		WifiInfo wi = wiFiConnector.getConnectionInfo();
		String macAddr = wi.getMacAddress();

		NetworkSetup networkSetup = new NetworkSetup();
		// The SSID is "BAND_" followed by the MAC text with any enclosing square brackets removed,
		// and the passphrase is 8 random lowercase letters; the type field stays at its
		// NetworkSetup default.
		networkSetup.ssid = "BAND_" + removeBracket(macAddr);
		networkSetup.bssid = macAddr;
		networkSetup.passphrase = getRandomString(8);
		networkSetup.authentication = "WPA2_PSK";
		networkSetup.encryption = "TKIP";

		return networkSetup;
	}

	/**
	 * Each character is drawn uniformly from the 26 lowercase letters with SecureRandom; each fits
	 * in one byte, so US-ASCII decoding returns them unchanged. Every Java platform must support
	 * US-ASCII, so the catch branch does not run in practice.
	 */
	private static String getRandomString(int length) {
		ByteBuffer bb = ByteBuffer.allocate(length);
		Random random = new SecureRandom();
		String seed = "abcdefghijklmnopqrstuvwxyz";
		for (int i = 0; i < length; i++) {
			char c = seed.charAt(random.nextInt(/* all alphabet */
					seed.length()));
			bb.put((byte) c);
		}
		String out = null;
		try {
			out = new String(bb.array(), DEFAULT_CHARSET);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return out;
	}

	/**
	 * Strips one pair of enclosing square brackets only when both are present, so "[AB]" becomes
	 * "AB" and "[]" becomes an empty string; null and one-character strings come back unchanged.
	 */
	private static String removeBracket(String string) {
		if (string == null) {
			return null;
		} else {
			int length = string.length();
			if (length > 1) {
				if (string.charAt(0) == '['
						&& string.charAt(length - 1) == ']') {
					return string.substring(1, length - 1);
				}
			}
			return string;
		}
	}
	
	/**
	 * Same rule as removeBracket but for the double quotes Android wraps around UTF-8 SSIDs, so a
	 * quoted Home becomes Home.
	 */
	private static String removeQuotes(String string) {
		int length = string.length();
		if (length > 1) {
			if (string.charAt(0) == '"' && string.charAt(length-1) == '"') {
				return string.substring(1, length - 1);
			}
		}
		return string;
	}

}
