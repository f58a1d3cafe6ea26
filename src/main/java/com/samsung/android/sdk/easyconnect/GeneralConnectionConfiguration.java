/*
 * Holds the seven connection settings in final fields and returns them unchanged through the base
 * class's getters. ConnectionConfiguration's Parcel creator always builds this type, so any
 * configuration passed through a Parcel arrives as this class.
 */
package com.samsung.android.sdk.easyconnect;

/**
 * Neither this class nor its base overrides equals or hashCode, so two instances compare by
 * identity even when their values match.
 */
public class GeneralConnectionConfiguration extends ConnectionConfiguration {
    
    final private ConnectionType connectionType;
    final private String role;
    final private String address;
    final private String name;
    final private String passkey;
    final private String encryption;
    final private String authentication;

    /**
     * Constructs a new {@link ConnectionConfiguration}.
     */
    public GeneralConnectionConfiguration(ConnectionType ct, String role, String address, String name, String passKey, String encryption, String authentication) {
        // No argument is checked, so any value, including a null type, is stored as given.
        this.connectionType = ct;
        this.role = role;
        this.address = address;
        this.name = name;
        this.passkey = passKey;
        this.encryption = encryption;
        this.authentication = authentication;
    }
    
    /**
     * Copies every value from a configuration of any subclass; the argument must not be null.
     */
    public GeneralConnectionConfiguration(ConnectionConfiguration configuration) {
        this.connectionType = configuration.getConnectivityType();
        this.role = configuration.getRole();
        this.address = configuration.getAddress();
        this.name = configuration.getName();
        this.passkey = configuration.getPassKey();
        this.encryption = configuration.getEncryption();
        this.authentication = configuration.getAuthentication();
    }

    @Override
    public ConnectionType getConnectivityType() {
        return this.connectionType;
    }

    @Override
    public String getAddress() {
        return this.address;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getPassKey() {
        return this.passkey;
    }

    @Override
    public String getEncryption() {
        return this.encryption;
    }

    @Override
    public String getAuthentication() {
        return this.authentication;
    }

    @Override
    public String getRole() {
        return this.role;
    }

}
