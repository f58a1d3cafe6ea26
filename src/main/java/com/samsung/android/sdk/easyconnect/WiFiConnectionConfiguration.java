package com.samsung.android.sdk.easyconnect;

import android.util.Log;

/**
 * WiFiConnectionConfiguration specifies the necessary configurations for Wi-Fi network creation.
 */
public class WiFiConnectionConfiguration extends ConnectionConfiguration {
    /**
     * Role id in case of mobile AP role
     */
    public static final String ROLE_MOBILEAP = "mobileAP";
    /**
     * Role id in case of station role
     */
    public static final String ROLE_STA = "sta";

    /**
     * Authentication type ID in case of Open System
     */
    public static final String AUTHENTICATION_OPEN = "OPEN";
    /**
     * Authentication type ID in case of WPA2 PSK mode
     */
    public static final String AUTHENTICATION_WPA2_PSK = "WPA2_PSK";
    /**
     * Authentication type ID in case of WPA PSK mode
     */
    public static final String AUTHENTICATION_WPA_PSK = "WPA_PSK";


    /**
     * Encryption type ID in case of None mode
     */
    public static final String ENCRYPTION_NONE = "NONE";
    /**
     * Encryption type ID in case of TKIP mode
     */
    public static final String ENCRYPTION_TKIP = "TKIP";
    /**
     * Encryption type ID in case of AES mode
     */
    public static final String ENCRYPTION_AES = "AES";

    static final String LOG_TAG = "ECF/" + WiFiConnectionConfiguration.class.getSimpleName();
    private String mRole = null;
    private String mName = null;
    private String mAddress = null;

    private String mPassKey = null;
    private String mEncryption   = null;
    private String mAuthentication = null;

    /**
     * Configuration for the mobile AP role.
     * It specifies its network role for service creation.
     *
     * @param role Specifies the role of device in the network for service creation.
     *             Only mobile AP is supported.
     * @throws UnsupportedOperationException role is null or not the mobile AP role.
     */
    public WiFiConnectionConfiguration(String role) throws UnsupportedOperationException
    {
        if(role == null)
            throw new UnsupportedOperationException("Undefined role is not supported.");
        else if(!role.equals(ROLE_MOBILEAP))
            throw new UnsupportedOperationException("Only host role is supported.");

        mRole = role;
    }

    /**
     * Configuration for the open AP. It specifies its network role and parameters to configure network for service creation.
     *
     * @param role Specifies the role of device in the network for service creation.
     * @param ssid Network name
     *
     * @throws UnsupportedOperationException can not use role or ssid with null value.
     */
    public WiFiConnectionConfiguration(String role, String ssid) throws UnsupportedOperationException
    {
        if(role == null)
            throw new UnsupportedOperationException("Role should not be null.");
        else if(ssid == null)
            throw new UnsupportedOperationException("Name should not be null.");

        mRole = role;
        mName = ssid;

        mPassKey = null;
        mEncryption = ENCRYPTION_NONE;
        mAuthentication = AUTHENTICATION_OPEN;
    }

    /**
     * Configuration for the open AP with a given bssid.
     *
     * @param role Specifies the role of device in the network for service creation.
     * @param ssid Network name
     * @param bssid Network address
     * @throws UnsupportedOperationException can not use role or ssid with null value.
     */
    public WiFiConnectionConfiguration(String role, String ssid, String bssid) throws UnsupportedOperationException
    {
        if(role == null)
            throw new UnsupportedOperationException("Role should not be null.");
        else if(ssid == null)
            throw new UnsupportedOperationException("Name should not be null.");

        mRole = role;
        mName = ssid;
        mAddress = bssid;

        mPassKey = null;
        mEncryption = ENCRYPTION_NONE;
        mAuthentication = AUTHENTICATION_OPEN;
    }

    /**
     * Configuration for the security AP. It specifies its network role and parameters to configure network for service creation.
     * @param role Specifies the role of device in the network for service creation.
     * @param ssid Network name
     * @param passphrase Passphrase. It should be set if encryption is not NONE.
     * @param encryption NONE, TKIP or AES
     * @param authentication OPEN, WPA_PSK or WPA2_PSK
     * @throws UnsupportedOperationException can not use role, ssid, passphrase, encryption or authentication with null value.
     */
    public WiFiConnectionConfiguration(String role, String ssid, String passphrase, String encryption, String authentication) throws UnsupportedOperationException
    {
        if(role == null)
            throw new UnsupportedOperationException("Role should not be null.");
        else if(ssid == null)
            throw new UnsupportedOperationException("Name should not be null.");
        else if(passphrase == null)
            throw new UnsupportedOperationException("Passphrase should not be null.");
        else if(encryption == null)
            throw new UnsupportedOperationException("Encryption should not be null.");
        else if(authentication == null)
            throw new UnsupportedOperationException("Authentication should not be null.");

        mRole = role;
        mName = ssid;

        mPassKey = passphrase;
        mEncryption = encryption;
        mAuthentication = authentication;
    }

    /**
     * Configuration for the security AP. It specifies its network role and parameters to configure network for service creation.
     *
     * @param role Specifies the role of device in the network for service creation.
     *             Mobile AP and station roles are supported.
     * @param ssid Network name
     * @param bssid Network address
     * @param passphrase Passphrase. It should be set if encryption is not NONE.
     * @param encryption NONE, TKIP or AES
     * @param authentication OPEN, WPA_PSK or WPA2_PSK
     * @throws UnsupportedOperationException role is null, or for the station role ssid, passphrase, encryption or authentication is null.
     * @throws IllegalArgumentException  role is not supported.
     */
    public WiFiConnectionConfiguration(String role, String ssid, String bssid, String passphrase, String encryption, String authentication) throws UnsupportedOperationException, IllegalArgumentException
    {
        Log.i(LOG_TAG,"role ["+ role +"], ssid [" +ssid+"], bssid ["+ bssid+"], passphrase ["+ (passphrase != null ? "****" : null)+"], encryption ["+ encryption+"], authentication ["+authentication+"]");

        if(role == null)
            throw new UnsupportedOperationException("Role should not be null.");

        if(role.equals(ROLE_MOBILEAP))
        {
            mRole = role;
            mName = ssid;
            mAddress = bssid;

            mPassKey = passphrase;
            mEncryption = encryption;
            mAuthentication = authentication;
        }
        else if(role.equals(ROLE_STA))
        {
            mRole = role;
            mName = ssid;
            mAddress = bssid;

            mPassKey = passphrase;
            mEncryption = encryption;
            mAuthentication = authentication;


            if(ssid == null)
                throw new UnsupportedOperationException("Name should not be null.");
            else if(passphrase == null)
                throw new UnsupportedOperationException("Passphrase should not be null.");
            else if(encryption == null)
                throw new UnsupportedOperationException("Encryption should not be null.");
            else if(authentication == null)
                throw new UnsupportedOperationException("Authentication should not be null.");
        }
        else
        {
            throw new IllegalArgumentException(role+"as a role is not supported.");
        }
    }

    /**
     * This method gets Connectivity Type for the configuration.
     *
     * @return ConnectionType
     */
    @Override
    public ConnectionType getConnectivityType()
    {
        return ConnectionType.WIFI;
    }

    /**
     * This method gets Role for the configuration.
     *
     * @return Role
     */
    @Override
    public String getRole()
    {
        return this.mRole;
    }

    /**
     * This method gets Address for the configuration.
     *
     * @return Address
     */
    @Override
    public String getAddress()
    {
        return this.mAddress;
    }

    /**
     * This method gets Name for the configuration.
     *
     * @return Name
     */
    @Override
    public String getName()
    {
        return this.mName;
    }

    /**
     * This method gets PassKey for the configuration.
     *
     * @return PassKey
     */
    @Override
    public String getPassKey()
    {
        return this.mPassKey;
    }

    /**
     * This method gets Encryption for the configuration.
     *
     * @return Encryption
     */
    @Override
    public String getEncryption()
    {
        return this.mEncryption;
    }

    /**
     * This method gets Authentication for the configuration.
     *
     * @return Authentication
     */
    @Override
    public String getAuthentication()
    {
        return this.mAuthentication;
    }

    @Override
    public boolean equals(Object object)
    {
        boolean equals = false;

        if (object != null)
        {
            if(object == this)
                equals = true;
            else if (object instanceof WiFiConnectionConfiguration)
            {
                equals = sameValues((ConnectionConfiguration) object);
            }
            else if (object instanceof ConnectionConfiguration)
            {
                ConnectionConfiguration connConfig = (ConnectionConfiguration) object;
                if(connConfig.getConnectivityType().equals(ConnectionType.WIFI))
                    equals = sameValues(connConfig);
            }
        }

        return equals;
    }

    @Override
    public int hashCode()
    {
        int hashCode = 23;

        if(this.getRole() != null)
            hashCode *= this.getRole().length();
        if(this.getAddress() != null)
            hashCode *= this.getAddress().length();
        if(this.getPassKey() != null)
            hashCode *= this.getPassKey().length();
        if(this.getEncryption() != null)
            hashCode *= this.getEncryption().length();
        if(this.getAuthentication() != null)
            hashCode *= this.getAuthentication().length();

        return hashCode;
    }
}
