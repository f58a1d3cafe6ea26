/*
 * Carries the peer details for one connectivity type and moves them across a Parcel. The
 * constructor rejects a null type or address, so every instance holds them, while the service
 * names stay null when none are given. writeToParcel emits the type, group address, peer address,
 * a name count and, only for a positive count, the names. CREATOR reads them back in that order
 * and returns null when the names cannot be read.
 */
package com.samsung.android.sdk.easyconnect;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Vector;

/**
 * This class represents connectivity information for a particular type of
 * connectivity.
 */

public class ConnectivityInformation implements Parcelable {
	private ConnectionType mConnectionType = null;
	private String mPeerGroupAddress = null;
	private String mPeerAddress = null;
	/**
	 * Null, not empty, when no service names were given; the count and array getters turn that
	 * into 0 and null.
	 */
	private Vector<String> mPeerServiceNames = null;

	public ConnectivityInformation(ConnectionType connectionType,
			String peerGroupAddress, String peerAddress,
			String[] peerServiceNames) throws IllegalArgumentException {
		if (connectionType == null)
		    throw new IllegalArgumentException("ConnectionType is null.");
		if (peerGroupAddress == null)
		    throw new IllegalArgumentException("peerGroupAddress is null.");
		if (peerAddress == null)
		    throw new IllegalArgumentException("peerAddress is null.");
		// The names are copied into a new Vector, so later changes to the caller's array are not
		// seen.
		if (peerServiceNames != null)
			this.mPeerServiceNames = new Vector<String>(
					Arrays.asList(peerServiceNames));
		this.mConnectionType = connectionType;
		this.mPeerGroupAddress = peerGroupAddress;
		this.mPeerAddress = peerAddress;
	}

	/**
	 * Creates instances of this class, and arrays of them, from a Parcel.
	 */
	public static final Creator<ConnectivityInformation> CREATOR = new Creator<ConnectivityInformation>() {

		@Override
		public ConnectivityInformation createFromParcel(Parcel in) {
			ConnectionType ct = in.readParcelable(ConnectionType.class.getClassLoader());

			String peerGroupAddress = in.readString();
			String peerAddress = in.readString();
			int numOfServiceName = in.readInt();
			String[] peerServiceNames = null;
			if (numOfServiceName > 0) {
				// Every string in a Parcel takes at least four bytes, so a count above the
				// remaining byte count cannot be real. The record is dropped before the array is
				// allocated.
				if (numOfServiceName > in.dataAvail()) {
					return null;
				}
				peerServiceNames = new String[numOfServiceName];
				try {
					// writeStringArray adds its own length prefix, and readStringArray checks it
					// against this array's size. A mismatch or short data throws, and the
					// exception is caught so the record reads as null.
					in.readStringArray(peerServiceNames);
				} catch (RuntimeException e) {
					e.printStackTrace();
					return null;
				}
			}

			// Null addresses read from the Parcel make the constructor throw
			// IllegalArgumentException rather than return null.
			return new ConnectivityInformation(
					ct, peerGroupAddress, peerAddress, peerServiceNames);
		}

		@Override
		public ConnectivityInformation[] newArray(int size) {
			return new ConnectivityInformation[size];
		}
	};

	/**
	 * Each element must be a ConnectivityInformation or null, or System.arraycopy throws
	 * ArrayStoreException.
	 */
	static ConnectivityInformation[] toMyObjects(Parcelable[] parcelables) {
		ConnectivityInformation[] objects = new ConnectivityInformation[parcelables.length];
		System.arraycopy(parcelables, 0, objects, 0, parcelables.length);

		return objects;
	}

	/**
	 * @hide Returns the connectivity type.
	 * 
	 * @return the connectivity type.
	 */
	public ConnectionType getConnectivity() {
		return this.mConnectionType;
	}

	/**
	 * @hide Returns the connectivity type number matching with the connectivity
	 *       type name.
	 * 
	 * @return the connectivity type number.
	 */
	public int getConnectivityType() {
		// Maps the type's name back to its number; for example, BLUETOOTH gives the name Bluetooth
		// and then 18.
		return mConnectionType.getConnectivityNumber(mConnectionType.getTypeName());
	}

	/**
	 * Returns the peer group address.
	 * 
	 * @return the peer group address.
	 */
	public String getPeerGroupAddress() {
		return this.mPeerGroupAddress;
	}

	/**
	 * Returns the peer address.
	 * 
	 * @return the peer address.
	 */
	public String getPeerAddress() {
		return this.mPeerAddress;
	}

	private boolean addPeerServiceName(String serviceName) {
		return this.mPeerServiceNames.add(serviceName);
	}

	private String[] getPeerServiceNames() {
		return mPeerServiceNames == null ? null : mPeerServiceNames.toArray(
				new String[mPeerServiceNames.size()]);
	}

	private int getNumOfServiceName() {
		return mPeerServiceNames == null ? 0 : mPeerServiceNames
				.size();
	}

	/**
	 * Returns the connectivity information as String.
	 */
	@Override
	public String toString() {
		StringBuilder desc = new StringBuilder();
		desc.append("Connectivity Type=");
		desc.append(getConnectivityType());
		desc.append(" ;PeerGroupAddress=");
		desc.append(getPeerGroupAddress());
		desc.append(" ;PeerAddress=");
		desc.append(getPeerAddress());
		final String[] peerServices = getPeerServiceNames();

		if (peerServices != null) {
			for (String peer : peerServices) {
				desc.append(" ;PeerServiceNames=");
				desc.append(peer);
			}
		}
		return desc.toString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(getConnectivity(), 0);
		dest.writeString(getPeerGroupAddress());
		dest.writeString(getPeerAddress());
		dest.writeInt(getNumOfServiceName());

		if (getNumOfServiceName() > 0) {
			dest.writeStringArray(getPeerServiceNames());
		}

	}

	@Override
	public int describeContents() {
		return 0;
	}

}
