package com.samsung.android.sdk.easyconnect;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class represents possible connectivity types supported by EasyConnect
 * Framework. <br/>
 * The following are constants identifiers for available type of connectivity:
 * <ul>
 * <li>{@link ConnectionType#WIFI}</li>
 * <li>{@link ConnectionType#WIFIDIRECT}</li>
 * <li>{@link ConnectionType#BLUETOOTH}</li>
 * <li>{@link ConnectionType#BLE}</li>
 * <li>{@link ConnectionType#NFC}</li>
 * </ul>
 */

public final class ConnectionType implements Parcelable {
	/**
	 * NUM_FIRST and NUM_LAST mark the ends of the numbered range 16 to 22 and are used by
	 * isSupported and hashCode.
	 */
	private static final int NUM_FIRST = 16;
	private static final int NUM_WIFI = 16;
	private static final int NUM_WIFIDIRECT = 17;
	private static final int NUM_BLUETOOTH = 18;
	private static final int NUM_BLE = 19;
	private static final int NUM_NFC = 20;
	private static final int NUM_AUDIOSYNC = 21;
	private static final int NUM_UNKNOWN = 22;
	private static final int NUM_LAST = 22;

	/**
	 * Wireless Fidelity (Wi-Fi) connectivity type identifier.
	 */
	public static final ConnectionType WIFI = new ConnectionType(NUM_WIFI);

	/**
	 * Wi-Fi Direct peer to peer connectivity type identifier.
	 */
	public static final ConnectionType WIFIDIRECT = new ConnectionType(
			NUM_WIFIDIRECT);

	/**
	 * Bluetooth connectivity type identifier.
	 */
	public static final ConnectionType BLUETOOTH = new ConnectionType(
			NUM_BLUETOOTH);

	/**
	 * Bluetooth low energy (BLE) connectivity type identifier.
	 */
	public static final ConnectionType BLE = new ConnectionType(NUM_BLE);

	/**
	 * Near Field Communication (NFC) connectivity type identifier.
	 */
	public static final ConnectionType NFC = new ConnectionType(NUM_NFC);

	/**
	 * Unknown connectivity type identifier.
	 */
	public static final ConnectionType UNKNOWN = new ConnectionType(NUM_UNKNOWN);

	/**
	 * Creates instances of this class, and arrays of them, from a Parcel.
	 */
	public static final Creator<ConnectionType> CREATOR = new Creator<ConnectionType>() {

		@Override
		public ConnectionType createFromParcel(Parcel in) {
			int value = in.readInt();
			// Each unparcelled value is a new instance, not one of the shared constants. Compare
			// types with equals, not ==.
			return new ConnectionType(value);
		}

		@Override
		public ConnectionType[] newArray(int size) {
			return new ConnectionType[size];
		}
	};
	private int mTypeNumber = 0;

	/**
	 * Any int is accepted. A number outside 16 to 22 has no name, so getTypeName and toString
	 * return null for it.
	 */
	public ConnectionType(int number) {
		mTypeNumber = number;
	}

	/**
	 * Returns the name of the connectivity type.
	 * 
	 * @return the String type.
	 */
	public String getTypeName() {
		return getConnectivityTypeName(mTypeNumber);
	}

	@Override
	public String toString() {
		return getTypeName();
	}

	/**
	 * Checks if the connectivity type is valid for easy connect.
	 * 
	 * @param connectivityType
	 *            the connectivity type to check
	 * @return true if the connectivity type is valid for easy connect.
	 */
	public static boolean isSupported(int connectivityType) {
		// This yields min = 16 and max = 22 whichever of NUM_FIRST and NUM_LAST is larger.
		int max = -1, min = 100;
		max = Math.max(max, NUM_FIRST);
		max = Math.max(max, NUM_LAST);
		min = Math.min(min, NUM_FIRST);
		min = Math.min(min, NUM_LAST);

		// The lower bound is inclusive and the upper one exclusive, so 16 (Wi-Fi) through 21
		// return true and 22 (Unknown) does not.
		if (connectivityType >= min && connectivityType < max) {
			return true;
		}
		return false;
	}

	/**
	 * Maps a type number to its display name and returns null for any number with no case. The
	 * names must match the strings in getConnectivityNumber.
	 */
	private String getConnectivityTypeName(int type) {
		String connectivityTypeName = null;
		switch (type) {
		case NUM_WIFI:
			connectivityTypeName = "WI-FI";
			break;
		case NUM_WIFIDIRECT:
			connectivityTypeName = "WI-FI Direct";
			break;
		case NUM_BLUETOOTH:
			connectivityTypeName = "Bluetooth";
			break;
		case NUM_BLE:
			connectivityTypeName = "Bluetooth SMART Ready";
			break;
		case NUM_NFC:
			connectivityTypeName = "NFC";
			break;
		case NUM_AUDIOSYNC:
			connectivityTypeName = "Audio Sync";
			break;
		case NUM_UNKNOWN:
			connectivityTypeName = "Unknown";
			break;
		}
		return connectivityTypeName;
	}

	/**
	 * @hide
	 * 
	 *       Returns the connectivity number matching the name of the
	 *       connectivity type.
	 * 
	 * @param type
	 *            the name of a connectivity type
	 * @return the connectivity type number, or -1 if the name is unknown
	 */
	int getConnectivityNumber(String type) {
		int connectivityNumber = -1;

		if (type.equalsIgnoreCase("WI-FI")) {
			connectivityNumber = NUM_WIFI;
		} else if (type.equalsIgnoreCase("WI-FI Direct")) {
			connectivityNumber = NUM_WIFIDIRECT;
		} else if (type.equalsIgnoreCase("Bluetooth")) {
			connectivityNumber = NUM_BLUETOOTH;
		} else if (type.equalsIgnoreCase("Bluetooth SMART Ready")) {
			connectivityNumber = NUM_BLE;
		} else if (type.equalsIgnoreCase("NFC")) {
			connectivityNumber = NUM_NFC;
		} else if (type.equalsIgnoreCase("Audio Sync")) {
			connectivityNumber = NUM_AUDIOSYNC;
		} else if (type.equalsIgnoreCase("Unknown")) {
			connectivityNumber = NUM_UNKNOWN;
		}

		return connectivityNumber;
	}

	@Override
	public boolean equals(Object obj) {
		boolean ret = false;
		if (obj != null) {
			if (obj == this) {
				ret = true;
			} else if (obj instanceof ConnectionType) {
				// Compared by number, since a number outside the named range has no name.
				if (((ConnectionType) obj).mTypeNumber == mTypeNumber) {
					ret = true;
				}
			}
		}
		return ret;
	}

	@Override
	public int hashCode() {
		 // For example, BLUETOOTH (18) hashes to 22 * 18 = 396. Equal numbers give equal hashes.
		 int result = NUM_LAST * mTypeNumber;
        return result;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the number is written. createFromParcel rebuilds the instance from it.
		dest.writeInt(mTypeNumber);
	}
}
