/*
 * Holds one connection's seven settings in final fields, set once by a constructor and read back
 * through the getters the base class declares. Equality compares all seven values through the base
 * class's sameValues. The hash uses only the address length, so equal objects hash alike.
 */
package com.samsung.android.sdk.easyconnect;

class BluetoothConnectionConfiguration extends ConnectionConfiguration {

    private final String passkey;
    private final String encryption;
    private final String authentication;
    private final ConnectionType connectionType;
    private final String role;
    private final String address;
    private final String name;

    /**
     * Constructs a new {@link ConnectionConfiguration}.
     */
    public BluetoothConnectionConfiguration(ConnectionType ct, String role, String address, String name, String passKey, String encryption, String authentication) {
        this.connectionType = ct;
        this.role = role;
        this.address = address;
        this.name = name;
        this.passkey = passKey;
        this.encryption = encryption;
        this.authentication = authentication;
    }

    /**
     * Copies each value from a configuration of any subclass, so a GeneralConnectionConfiguration,
     * including one rebuilt from a Parcel, can be turned into this type. The argument must not be
     * null.
     */
    public BluetoothConnectionConfiguration(ConnectionConfiguration configuration) {
        this.connectionType = configuration.getConnectivityType();
        this.role = configuration.getRole();
        this.address = configuration.getAddress();
        this.name = configuration.getName();
        this.passkey = configuration.getPassKey();
        this.encryption = configuration.getEncryption();
        this.authentication = configuration.getAuthentication();
    }

    @Override
    public boolean equals(Object obj) {
        // Starts false, so null and objects of unrelated classes are never equal.
        boolean ret = false;
        if (obj != null) {
            if (obj == this) {
                ret = true;
            } else if (obj instanceof BluetoothConnectionConfiguration) {
                // Another instance of this class matches when all seven values agree, including
                // the connectivity type.
                ret = sameValues((ConnectionConfiguration) obj);
            } else if (obj instanceof ConnectionConfiguration) {
                // Other subclasses match only when their type equals BLUETOOTH. A configuration
                // rebuilt from a Parcel always comes back as GeneralConnectionConfiguration, so
                // this branch lets it still equal a matching instance here.
                if (((ConnectionConfiguration) obj).getConnectivityType().equals(ConnectionType.BLUETOOTH)) {
                    ret = sameValues((ConnectionConfiguration) obj);
                }
            }
        }
        return ret;
    }

    /**
     * The hash depends only on the address length, which equal configurations share. For example, "00:11:22:33:44:55" has 17
     * characters and gives 23 * 17 = 391. A null address gives 23, and an empty address gives 0.
     */
    @Override
    public int hashCode() {
        int ret = 23;
        if (this.address != null)
            ret *= this.address.length();
        return ret;
    }

    @Override
    public ConnectionType getConnectivityType() {
        return connectionType;
    }

    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getPassKey() {
        return passkey;
    }

    @Override
    public String getEncryption() {
        return encryption;
    }

    @Override
    public String getAuthentication() {
        return authentication;
    }

    @Override
    public String getRole() {
        return role;
    }
}
