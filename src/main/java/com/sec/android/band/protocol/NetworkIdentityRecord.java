package com.sec.android.band.protocol;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class NetworkIdentityRecord extends TLV {

    private static final String LOG_TAG = NetworkIdentityRecord.class.getSimpleName();
    private static final Boolean DBG = Configuration.DBG;

    static final byte[] TYPE_WIFI_P2P_NETWORK_IDENTITY = "ni".getBytes(Charset.forName("US-ASCII"));
    public static final byte TYPE_IP_V6 = 0x01;
    public static final byte TYPE_IP_V4 = 0x02;
    public static final byte TYPE_DNS_HOSTNAME = 0x03;
    public static final byte TYPE_UUID = 0x04;
    public static final byte TYPE_DNS_SD_INSTANCE_NAME = 0x05;
    public static final byte TYPE_REMOTE_IP_V4 = 0x06;
    public static final byte TYPE_REMOTE_IP_V6 = 0x07;

    private byte version = (byte) 0x00;

    // Network Identity version
    private static final byte IE_MAJOR_VER = 0x01;
    private static final byte IE_MINOR_VER = 0x00;
    private List<TLV> networkIdentityTlvList = new ArrayList<TLV>();

    /*************************************************************************************************
     * Constructor.
     *************************************************************************************************/
    public NetworkIdentityRecord() {
        setVersion(IE_MAJOR_VER, IE_MINOR_VER);
    }

    /**
     * Constructor
     * 
     * @param data : buffer holding the version byte followed by the network identity TLVs
     * @param offset : offset of the version byte
     */
    public NetworkIdentityRecord(byte[] data, int offset) {
        this.parse(data, offset);

    }

    /*
     * Set version
     */
    public void setVersion(int major, int minor) {
        this.version = (byte) (major << 4 | minor);
    }

    /*
     * Get version
     */
    public byte getVersion() {
        return this.version;
    }

    /*
     * Get Network Identity TLV List
     */
    public List<TLV> getNetworkIdTlvList() {
        return networkIdentityTlvList;
    }

    /*
     * Add TLV to Network Identity TLV List
     * 
     * @param serviceInfoTlv : TLV to add
     */
    public void addNetworkIdentityInfoTlvList(TLV serviceInfoTlv) {
        networkIdentityTlvList.add(serviceInfoTlv);
    }

    /*
     * Parse NetworkIdentity, set each TLVs, version
     * 
     * @param data : buffer holding the version byte followed by TLVs up to its end
     * @param offset : offset of the version byte
     */
    public void parse(byte[] data, int offset) {
        int majorVer = (data[offset] & 0xF0) >> 4; // bitmask 1111 0000
        int minorVer = (data[offset] & 0x0F); // bitmask 0000 1111
        this.setVersion(majorVer, minorVer);

        TLV newTlv = null;
        int i = offset + InformationElem.SIZE_VERSION_FIELD;
        while (i < data.length) {
            newTlv = new TLV();
            newTlv.fillTLV(data, i);
            this.networkIdentityTlvList.add(newTlv);
            i += newTlv.getTlvSize();
        }

    }

    /*
     * Get Network Identity with Version for protocol implementation
     */
    public byte[] getBytes() {
        this.updateLength();
        ByteBuffer buff = ByteBuffer.allocate(this.getLength() + InformationElem.SIZE_VERSION_FIELD);
        buff.put(this.getVersion());

        for (TLV tlv : this.networkIdentityTlvList) {
            buff.put(tlv.getTLV());
        }
        return buff.array();
    }

    /*
     * update Length
     */
    public void updateLength() {
        int tlvListLength = 0;
        for (TLV tlv : this.networkIdentityTlvList) {
            tlvListLength += tlv.getTlvSize();
        }
        this.setLength((byte) tlvListLength);
    }

}
