package com.sec.android.band.protocol;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * The Class ServiceRecord.
 */
public class ServiceRecord extends TLV {

    /**
     * ServiceRecord Type
     */
    static final byte[] TYPE_SERVICE_RECORD = "sr".getBytes(Charset.forName("US-ASCII"));

    /**
     * Enum Type
     */
    public static enum ServiceType {

        /** The Requested. */
        TYPE_REQUESTED(1),
        /** The Selected. */
        TYPE_SELECTED(2),
        /** The Availabe. */
        TYPE_AVAILABLE(3);
        
        /** The Value. */
        public int value;

        ServiceType(int value) {
            this.value = value;
        }
    }

    /** The Constant SERVICE_ID_PRINT. */
    static final byte SERVICE_ID_PRINT = 0x01;

    /** The Constant SERVICE_ID_SEND. */
    static final byte SERVICE_ID_SEND = 0x02;

    /** The Constant SERVICE_ID_PLAY. */
    static final byte SERVICE_ID_PLAY = 0x03;

    /** The Constant SERVICE_ID_DISPLAY. */
    static final byte SERVICE_ID_DISPLAY = 0x04;

    /** The Constant SERVICE_ID_CONNECT. */
    static final byte SERVICE_ID_CONNECT = 0x05;

    /** The Constant SERVICE_ID_GET_APP. */
    static final byte SERVICE_ID_GET_APP = 0x06;

    /** The Constant SERVICE_ID_SCAN. */
    static final byte SERVICE_ID_SCAN = 0x07;

    /** The Constant SERVICE_ID_AUTHENTICATE. */
    static final byte SERVICE_ID_AUTHENTICATE = 0x08;

    /** The Constant SERVICE_ID_CONFIGURE. */
    static final byte SERVICE_ID_CONFIGURE = 0x09;

    /** The Constant SERVICE_ID_SETUP. */
    static final byte SERVICE_ID_SETUP = 0x0A;

    /** The Constant SERVICE_ID_VENDOR_UNIQUE. */
    static final byte SERVICE_ID_VENDOR_UNIQUE = (byte) 0xFF;

    /** The Constant IE_MAJOR_VER. */
    private static final byte IE_MAJOR_VER = 0x1;

    /** The Constant IE_MINOR_VER. */
    private static final byte IE_MINOR_VER = 0x0;

    /** The Constant LOG_TAG. */
    private static final String LOG_TAG = ServiceRecord.class.getSimpleName();

    /** The Constant DBG. */
    private static final Boolean DBG = Configuration.DBG;

    /** The version. */
    private byte version = 0x00;

    /** The service id. */
    private byte serviceId = 0x00;

    /** The service type. */
    private byte serviceType = 0x00;

    /** The service info tlv list. */
    private List<TLV> serviceInfoTlvList = new ArrayList<TLV>();

    /**
     * Instantiates a new service record.
     */
    public ServiceRecord() {

        // Set Default Value
        setVersion(IE_MAJOR_VER, IE_MINOR_VER);
    }

    /**
     * Instantiates a new service record.
     * 
     * @param version
     *            the version
     * @param serviceId
     *            the service id
     * @param serviceType
     *            the service type
     * @param serviceInfoTlvList
     *            the service info tlv list
     */
    public ServiceRecord(byte version, byte serviceId, byte serviceType, List<TLV> serviceInfoTlvList) {
        this.version = version;
        this.serviceId = serviceId;
        this.serviceType = serviceType;
        this.serviceInfoTlvList = serviceInfoTlvList;
    }

    /**
     * Instantiates a new service record.
     * 
     * @param serviceId
     *            the service id
     * @param serviceType
     *            the service type
     */
    public ServiceRecord(byte serviceId, ServiceType serviceType) {

        // Set Default Value
        setVersion(IE_MAJOR_VER, IE_MINOR_VER);
        setServiceId(serviceId);
        setServiceType((byte) serviceType.value);
    }

    /**
     * Instantiates a new service record.
     * 
     * @param data
     *            the data
     * @param idx
     *            the Index
     */
    public ServiceRecord(byte[] data, int idx) {
        parse(data, idx);
    }

    /**
     * Sets the version.
     * 
     * @param major
     *            the major
     * @param minor
     *            the minor
     */
    public void setVersion(int major, int minor) {

        byte ver = (byte) ((major << 4) | (minor));

        this.version = ver;
    }

    /**
     * Gets the version.
     * 
     * @return the version
     */
    public byte getVersion() {
        return this.version;
    }

    /**
     * Gets the service id.
     * 
     * @return the service id
     */
    public byte getServiceId() {
        return serviceId;
    }

    /**
     * Sets the service id.
     * 
     * @param serviceId
     *            the new service id
     */
    public void setServiceId(byte serviceId) {
        this.serviceId = serviceId;
    }

    /**
     * Gets the service type.
     * 
     * @return the service type
     */
    public byte getServiceType() {
        return serviceType;
    }

    /**
     * Sets the service type.
     * 
     * @param serviceType
     *            the new service type
     */
    public void setServiceType(byte serviceType) {
        this.serviceType = serviceType;
    }

    /**
     * Gets the service info tlv list.
     * 
     * @return the service info tlv list
     */
    public List<TLV> getServiceInfoTlvList() {
        return serviceInfoTlvList;
    }

    /**
     * Adds the service info tlv list.
     * 
     * @param serviceInfoTlv
     *            the service info tlv
     */
    public void addServiceInfoTlvList(TLV serviceInfoTlv) {
        serviceInfoTlvList.add(serviceInfoTlv);
    }

    /**
     * Parses the.
     * 
     * @param data
     *            the data
     * @param idx
     *            : index of start position in data.
     */
    public void parse(byte[] data, int idx) {

        int offset = idx;
        // get Version
        int major = (data[offset] & 0xF0) >> 4;
        int minor = data[offset] & 0xF;

        setVersion(major, minor);

        // Get Service Id
        this.serviceId = data[++offset];

        // Get Service Type
        this.serviceType = data[++offset];

        // parse Service Record
        TLV tlv;

        ++offset;
        while (offset < data.length) {
            tlv = new TLV();
            tlv.fillTLV(data, offset);

            serviceInfoTlvList.add(tlv);

            offset += tlv.getTlvSize();
        }

    }

    /**
     * Get TLV data
     * 
     * @return the bytes
     */
    public byte[] getBytes() {

        // update Length
        updateLength();

        // Allocate byte Buffer
        ByteBuffer buff = ByteBuffer.allocate(getLength() + 3);

        // Put
        buff.put(getVersion());
        buff.put(getServiceId());
        buff.put(getServiceType());

        for (TLV tlv : serviceInfoTlvList) {
            buff.put(tlv.getTLV());
        }

        return buff.array();

    }

    /**
     * Update length.
     */
    public void updateLength() {
        int len = 0;

        for (TLV tlv : serviceInfoTlvList) {
            len += tlv.getTlvSize();
        }
        setLength((byte) len);
    }
}
