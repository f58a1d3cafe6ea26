package com.sec.android.band.connectivity;

import com.sec.android.band.config.Global;

/**
 * InBandConfig for InBand
 * */
public final class InBandConfig {
    /**
     * These are negative reason codes for InBandConfigListener.onFailed. Keep any new code
     * distinct from these three values.
     */
    public static final int REASON_CODE_NOT_AVAILABLE = -1;
    public static final int REASON_CODE_TIMEOUT = -2;
    public static final int REASON_OVERLAPPED_OPERATION = -3;

    /**
     * This follows the global log level. InBandManager and InBandWiFi use their own DBG constants
     * instead.
     */
    static final boolean DBG = Global.LOG.LOG_LEVEL_3;

    /**
     * In band network type - Wi-Fi
     */
    public static final int INBAND_MODE_TYPE_WIFI = 0;
    /**
     * In band network type - Wi-Fi Direct
     */
    public static final int INBAND_MODE_TYPE_WIFIDIRECT = 1;
    /**
     * In band network type - Bluetooth
     */
    public static final int INBAND_MODE_TYPE_BLUETOOTH = 2;

    /**
     * Set In Band configuration.
     */
    public static final class InBandConfiguration {
        /**
         * Network name.
         */
        public String name;
        /**
         * Address of the network.
         */
        public String address;
        /**
         * Security encryption.
         */
        public String encryption;
        /**
         * Security authentication.
         */
        public String authentication;
        /**
         * Security pass phrase.
         */
        public String passphrase;
        /**
         * Operating channel.
         */
        public String operatingChannel;

        @Override
        public String toString() {
            // The passphrase is left out of this dump. InBandWiFi.enableHost logs this string, so
            // adding the passphrase here would put it in the log.
            String dumpStr = "Name [" + name + "]," +
                    "Address [" + address + "]," +
                    "Encryption [" + encryption + "]," +
                    "Authentication [" + authentication + "]," +
                    "OperatingChannel [" + operatingChannel + "]";
            return dumpStr;
        }
    }
}
