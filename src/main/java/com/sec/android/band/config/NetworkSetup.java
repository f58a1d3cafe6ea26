/*
 * Plain holder for one network setup: the type, Wi-Fi identifiers, credentials, channel and raw
 * service bytes, all in public mutable fields that callers fill directly. toString renders the
 * object for logs.
 */
package com.sec.android.band.config;

import java.util.Arrays;

public class NetworkSetup {
    public String type;
    public String ssid;
    public String bssid;
    public String passphrase;
    public String encryption;
    public String authentication;
    public String operatingChannel;
    public byte[] serviceData;

    @Override
    public String toString() {
        // When serviceData is null the text shows "null"; otherwise Arrays.toString lists the
        // bytes, for example "[1, 2]". Any passphrase that is set appears as "****".
        String data;
        if (serviceData == null)
            data = "null";
        else
            data = Arrays.toString(serviceData);

        // The passphrase is masked, since this text goes to the log.
        return "Type [" + type + "],SSID [" + ssid + "],BSSID [" + bssid + "],Passphrase [" + (passphrase != null ? "****" : null) + "],Encryption [" + encryption +
                "],Authentication [" + authentication + "],OperatingChannel [" + operatingChannel + "],serviceData [" + data + "]";
    }
}
