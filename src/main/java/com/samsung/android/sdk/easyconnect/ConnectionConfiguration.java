/*
 * Declares the seven values every connection configuration exposes and builds shared behaviour on
 * those getters: a log text that masks the pass key, a field-by-field comparison for subclasses,
 * and Parcel support. writeToParcel and CREATOR share one fixed field order: type, role, address,
 * name, pass key, encryption and authentication. Reading always yields a
 * GeneralConnectionConfiguration, whatever subclass was written.
 */
package com.samsung.android.sdk.easyconnect;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.Objects;

abstract class ConnectionConfiguration implements Parcelable {
	public static final String ROLE_GUEST = "guest";
	public static final String ROLE_HOST = "host";
	public static final String ROLE_UNDEFINED = "undefind";
	
    public abstract ConnectionType getConnectivityType();
    
    public abstract String getAddress();

    public abstract String getName();

    public abstract String getPassKey();

    public abstract String getEncryption();
    
    public abstract String getAuthentication();
    
    public abstract String getRole();
    
    @Override
	public String toString() {
    	StringBuilder desc = new StringBuilder();
    	desc.append("Connectivity Type=").append(this.getConnectivityType());
    	desc.append("Role=").append(this.getRole());
    	desc.append("Name=").append(this.getName());
    	desc.append("Address=").append(this.getAddress());
    	// The key is masked, since this text goes to the log.
    	desc.append("Key=").append(this.getPassKey() != null ? "****" : null);
    	desc.append("Encryption Algorithm=").append(this.getEncryption());
    	desc.append("Authentication Algorithm=").append(this.getAuthentication());
    	return desc.toString();
    }

    /**
     * True when the other configuration has the same connectivity type and the same value in every
     * field. The subclasses' equals rest on it.
     */
    boolean sameValues(ConnectionConfiguration other) {
        // Objects.equals treats two nulls as equal, so a field left null on both sides does not
        // break the match; other must not be null.
        return Objects.equals(getConnectivityType(), other.getConnectivityType())
                && Objects.equals(getRole(), other.getRole())
                && Objects.equals(getName(), other.getName())
                && Objects.equals(getAddress(), other.getAddress())
                && Objects.equals(getPassKey(), other.getPassKey())
                && Objects.equals(getEncryption(), other.getEncryption())
                && Objects.equals(getAuthentication(), other.getAuthentication());
    }

    /**
     * Reads the fields in the order writeToParcel writes them, so changing either side alone
     * shifts every later field.
     */
    public static final Parcelable.Creator<ConnectionConfiguration> CREATOR = new Parcelable.Creator<ConnectionConfiguration>() {

        @Override
        public ConnectionConfiguration createFromParcel(Parcel in) {
        	ConnectionType ct = in.readParcelable(ConnectionType.class.getClassLoader());
        	String role = in.readString();
        	String address = in.readString();
        	String name = in.readString();
        	String passKey = in.readString();
        	String encryption = in.readString();
        	String authentication = in.readString();
            // Logs every value read except the pass key.
            Log.i("ConnectionConfiguration", "createFromParcel " + ct.getTypeName() + " " + role + " " + address + " " + name + " " + encryption + "  " + authentication);
            // The concrete subclass is not recorded in the Parcel, so the result is always a
            // GeneralConnectionConfiguration.
            return new GeneralConnectionConfiguration(ct, role, address, name, passKey, encryption, authentication);
        }

        @Override
        public ConnectionConfiguration[] newArray(int size) {
            return new ConnectionConfiguration[size];
        }
    };

    @Override
    public int describeContents() {
    	return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	// The type is written as a nested Parcelable together with its class name, so
    	// createFromParcel can read it back with ConnectionType's class loader.
    	dest.writeParcelable(getConnectivityType(), 0);
    	dest.writeString(getRole());
    	dest.writeString(getAddress());
    	dest.writeString(getName());
    	dest.writeString(getPassKey());
    	dest.writeString(getEncryption());
    	dest.writeString(getAuthentication());
    }
}
