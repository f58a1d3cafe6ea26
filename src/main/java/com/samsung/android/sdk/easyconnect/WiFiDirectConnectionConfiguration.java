package com.samsung.android.sdk.easyconnect;

/**
 * WiFiDirectConnectionConfiguration specifies the necessary configurations for Wi-Fi Direct connection.
 */
public class WiFiDirectConnectionConfiguration extends ConnectionConfiguration {
    /**
     * Role id in case of client role
     */
    public static final String ROLE_CLIENT = "p2p_cli";
    /**
     * Role id in case of group owner role
     */
    public static final String ROLE_GROUP_OWNER = "p2p_go";

    private String mRole = null;
    private String mAddress = null;
    private String mName = null;
    private String mPassKey = null;
    private String mEncryption  = null;
    private String mAuthentication = null;

    /**
     * Configuration for the Wi-Fi Direct role.<br>
     * @param role (ROLE_CLIENT or ROLE_GROUP_OWNER) Specifies the role of device in the network to which it will connect.
     */
    public WiFiDirectConnectionConfiguration(String role) throws UnsupportedOperationException
    {
        this.mRole = role;
    }

    /**
     * Configuration for the Wi-Fi Direct role for service.<br>
     * @param role (ROLE_CLIENT or ROLE_GROUP_OWNER)
     *             Specifies the role of device in the network to which it will connect.
     * @param ssid Network name
     * @param bssid Network address
     */
    public WiFiDirectConnectionConfiguration(String role, String ssid, String bssid) throws UnsupportedOperationException
    {
        this.mRole = role;
        this.mName = ssid;
        this.mAddress = bssid;
    }

    /**
     * WiFiDirectConnectionConfiguration specifies the necessary configurations for Wi-Fi Direct secured network creation.<br>
     * @param role (ROLE_GROUP_OWNER or ROLE_CLIENT) Specifies the role of device in the network to which it will connect.
     * @param ssid Network name
     * @param bssid Network address
     * @param passphrase Passphrase. It should be set if encryption is not NONE.
     * @param encryption Encryption type
     * @param authentication Authentication type
     */
    public WiFiDirectConnectionConfiguration(String role, String ssid, String bssid, String passphrase, String encryption, String authentication) throws UnsupportedOperationException
    {
        this.mRole = role;
        this.mName = ssid;
        this.mAddress = bssid;
        this.mPassKey = passphrase;
        this.mEncryption = encryption;
        this.mAuthentication = authentication;
    }

    @Override
    public boolean equals(Object object)
    {
        boolean equals = false;
        if (object != null) {
            if(object == this)
                equals = true;
            else if (object instanceof WiFiDirectConnectionConfiguration){
                equals = sameValues((ConnectionConfiguration) object);
            }
            else if(object instanceof ConnectionConfiguration){
                ConnectionConfiguration connConfig = (ConnectionConfiguration) object;
                if(connConfig.getConnectivityType().equals(ConnectionType.WIFIDIRECT))
                    equals = sameValues(connConfig);
            }
        }
        return equals;
    }

    @Override
    public int hashCode(){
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

    /**
     * This method gets Connectivity Type for the configuration.
     *
     * @return ConnectionType
     */
    @Override
    public ConnectionType getConnectivityType() {
        return ConnectionType.WIFIDIRECT;
    }

    /**
     * This method gets Role for the configuration.
     *
     * @return Role
     */
    @Override
    public String getRole() {
        return this.mRole;
    }
    /**
     * This method gets Address for the configuration.
     *
     * @return Address
     */
    @Override
    public String getAddress() {
        return this.mAddress;
    }
    /**
     * This method gets Name for the configuration.
     *
     * @return Name
     */
    @Override
    public String getName() {
        return this.mName;
    }
    /**
     * This method gets PassKey for the configuration.
     *
     * @return PassKey
     */
    @Override
    public String getPassKey() {
        return this.mPassKey;
    }
    /**
     * This method gets Encryption for the configuration.
     *
     * @return Encryption
     */
    @Override
    public String getEncryption() {
        return this.mEncryption;
    }
    /**
     * This method gets Authentication for the configuration.
     *
     * @return Authentication
     */
    @Override
    public String getAuthentication() {
        return this.mAuthentication;
    }
}
