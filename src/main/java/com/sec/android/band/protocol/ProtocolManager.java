package com.sec.android.band.protocol;

import java.nio.ByteBuffer;

/**
 * The Class ProtocolManager.
 */
public class ProtocolManager {

    /** The Constant IE_VERSION_MAJOR. */
    private static final byte IE_VERSION_MAJOR = 0x1;

    /** The Constant IE_VERSION_MINOR. */
    private static final byte IE_VERSION_MINOR = 0x0;

    /**
     * Gets the version.
     * 
     * @param major
     *            the major
     * @param minor
     *            the minor
     * @return the version
     */
    public static byte getVersion(byte major, byte minor) {
        byte ver = (byte) ((major << 4) | (minor));
        return ver;
    }

    /**
     * Gets the protocol version.
     * 
     * @return the protocol version
     */
    public static byte getProtocolVersion() {
        return getVersion(IE_VERSION_MAJOR, IE_VERSION_MINOR);
    }

    /**
     * Gets the protocol data.
     * 
     * @param data
     *            the data
     * @return the protocol data
     */
    public static byte[] getProtocolData(byte[] data) {
        if (data == null) {
            return null;
        }

        ByteBuffer buff = ByteBuffer.allocate(1 + data.length);
        buff.put(getProtocolVersion());
        buff.put(data);

        return buff.array();
    }

    /**
     * Parses the IEs.
     * 
     * @param data
     *            the data
     * @return the information elem[]
     */
    public InformationElem[] parseIEs(byte[] data) {
        int offset = 0;

        if (data.length == 0) {
            throw new IllegalArgumentException("data is null");
        }

        // Get IE Version
        byte versionIE = data[offset++];

        // Check Version
        if (versionIE != getProtocolVersion()) {
            throw new IllegalArgumentException("Version is incorrect");
        }

        // Every byte is only stepped over; no IE is built.
        while (data.length > offset) {
            byte type = data[offset++];
            switch (type) {
            case InformationElem.IE_TYPE_SECURITY_KEY_EXCHANGE:
                break;

            case InformationElem.IE_TYPE_AUTHENTICATION:
                break;

            case InformationElem.IE_TYPE_MAIN_CONNECTION_CONFIGURATION:
                break;

            case InformationElem.IE_TYPE_DISCOVERY:
                break;

            case InformationElem.IE_TYPE_CAPABILITIES_EXCHANGE:
                break;

            default:
                break;
            }
        }

        return null;
    }

    public interface IProtocol {

    }

    public interface IAuthenticateProtocol extends IProtocol {
    }

    public interface ISharingProtocol extends IProtocol {

        byte[] getSharingMessage(String text, String path);

        boolean isSharingMessage(byte[] message);

    }

    public interface IPairingProtocol extends IProtocol {

        boolean isPairingMessage(byte[] message);

        byte[] getSharingMessage(int type, String text, String path);
    }
}
