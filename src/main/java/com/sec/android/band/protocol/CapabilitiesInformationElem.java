/*
 * Builds and parses one information element. Its bytes are type, length, version, a three-byte
 * connectivity type, an identity count, that many 13-byte identities, an exchange-layer byte, and
 * a length-prefixed extension. The no-arg constructor sets the version and type and starts empty;
 * callers then use the setters and addIdentity. getBytes runs updateLength before writing, so the
 * count and length bytes match the identity list. The byte-array constructors instead read every
 * field from the data at an offset, checking sizes as they go and rejecting short input with
 * IllegalArgumentException; the length byte excludes the type and length bytes, while the actual
 * length covers the whole element.
 */
package com.sec.android.band.protocol;

import android.util.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CapabilitiesInformationElem extends InformationElem {
    private static final String LOG_TAG = CapabilitiesInformationElem.class.getSimpleName();
    private static final Boolean DBG = Configuration.DBG;    
    
    private static final byte IE_MAJOR_VER = 0x1;
    private static final byte IE_MINOR_VER = 0x0;

    /**
     * These sizes mirror Identity's constants: one connectivity byte plus 6-byte member and group
     * IDs gives 13.
     */
    private final int SIZE_CONNECTIVITYTYPE = 3;
    private final int SIZE_CONNECTIVITY = 1;
    private final int SIZE_MEMBERID = 6;
    private final int SIZE_GROUPID = 6;
    private final int SIZE_IDENTITY = SIZE_CONNECTIVITY + SIZE_MEMBERID + SIZE_GROUPID;

    /**
     * Bit flags combined by setExchangeLayer; the low nibble marks where capabilities are
     * exchanged and the high nibble where authentication is.
     */
    public enum ExchangeLayerPosition {
        NO_CAPA_AND_AUTH(0x0),
        CAPA_IN_PRE(0x01), CAPA_IN_MAIN(0x02), CAPA_IN_SERVICE(0x04),
        AUTH_IN_PRE(0x10), AUTH_IN_MAIN(0x20), AUTH_IN_SERVICE(0x40);

        public final int value;

        private ExchangeLayerPosition(int value) {
            this.value = value;
        }
    }

    /**
     * Each value is a distinct single bit.
     */
    public enum TypeInConnectivityType {
        CONNECTIVITY_TYPE_WIFI(0x01),
        CONNECTIVITY_TYPE_WIFIDIRECT(0x02),
        CONNECTIVITY_TYPE_SOFTAP(0x04),
        CONNECTIVITY_TYPE_BT(0x08),
        CONNECTIVITY_TYPE_BLE(0x10),
        CONNECTIVITY_TYPE_NFC(0x20);

        public final int value;

        private TypeInConnectivityType(int value) {
            this.value = value;
        }
    }

    /**
     * A 13-byte record written as connectivity, group ID, member ID, in that order.
     */
    public static class Identity {
        public static final int SIZE_IDENTITY = 13;
        public static final int SIZE_CONNECTIVITY = 1;
        public static final int SIZE_GROUP_ID = 6;
        public static final int SIZE_MEMBER_ID = 6;

        private byte connectivity;
        private byte[] groupId = new byte[SIZE_GROUP_ID];
        private byte[] memberId = new byte[SIZE_MEMBER_ID];

        /**
         * Both ID arrays must be exactly six bytes long so that the three puts fill the 13-byte
         * buffer.
         */
        public byte[] getBytes() {
            ByteBuffer identityBuffer = ByteBuffer.allocate(SIZE_IDENTITY);

            identityBuffer.put(getConnectivity());
            identityBuffer.put(getGroupId());
            identityBuffer.put(getMemberId());
            return identityBuffer.array();
        }
        
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("Connectivity Type=").append(this.getConnectivity());
            builder.append(";Group Id=").append(Arrays.toString(this.getGroupId()));
            builder.append(";Member Id=").append(Arrays.toString(this.getMemberId()));
            
            return builder.toString();
        }
        
        public byte getConnectivity() {
            return connectivity;
        }

        public void setConnectivity(byte connectivity) {
            this.connectivity = connectivity;
        }

        public byte[] getGroupId() {
            return groupId;
        }

        /**
         * Stores the caller's array itself rather than a copy.
         */
        public void setGroupId(byte[] groupId) {
            this.groupId = groupId;
        }

        public byte[] getMemberId() {
            return memberId;
        }

        public void setMemberId(byte[] memberId) {
            this.memberId = memberId;
        }

        /**
         * Copies into new arrays, so later changes to data do not affect this identity.
         */
        public void fillIdentity(byte[] data, int offset) throws IllegalArgumentException {
            // An offset equal to data.length passes this check and is then rejected by the size
            // check below.
            if (offset < 0 || data.length < offset) {
                throw new IllegalArgumentException("Start position is incorrect!");
            }

            if (data.length - offset < SIZE_IDENTITY) {
                throw new IllegalArgumentException("Identity data is too short!");
            }

            int currentOffset = offset;

            connectivity = data[currentOffset++];

            ByteBuffer buffer = ByteBuffer.allocate(SIZE_GROUP_ID);
            buffer.put(data, currentOffset, SIZE_GROUP_ID);
            groupId = buffer.array();
            currentOffset += SIZE_GROUP_ID;
            
            
            ByteBuffer memberBuffer = ByteBuffer.allocate(SIZE_MEMBER_ID);
            memberBuffer.put(data, currentOffset, SIZE_MEMBER_ID);
            memberId = memberBuffer.array();
        }
    }


    // Fields in serialization order
    private byte[] connectivityType = new byte[SIZE_CONNECTIVITYTYPE];
    /**
     * Signed count byte kept in step with the list by addIdentity and updateLength.
     */
    private byte numOfIdentity = 0;
    private List<Identity> mArrIdentity = new ArrayList<Identity>();
    /**
     * Holds ExchangeLayerPosition flags ORed together.
     */
    private byte exchangeLayer;
    private byte extendedFieldLength = 0;
    /**
     * Null until set or parsed; with the default zero length, getBytes then writes only the length
     * byte.
     */
    private byte[] extendedField = null;

    public CapabilitiesInformationElem() {
        setVersion(IE_MAJOR_VER, IE_MINOR_VER);
        setType(IE_TYPE_CAPABILITIES_EXCHANGE);

        updateLength();
    }

    /**
     * Parsing takes type, length and version from the data rather than calling setVersion and
     * setType.
     */
    public CapabilitiesInformationElem(byte[] data) {
        parse(data, 0);
    }

    public CapabilitiesInformationElem(byte[] data, int offset) {
        parse(data, offset);
    }

    private void parse(byte[] data, int offset) throws IllegalArgumentException {
        int pBuffer = offset;

        if (data == null) {
            throw new IllegalArgumentException();
        }

        // The minimum is the three header bytes, the connectivity type and the count byte, which
        // makes 7 bytes.
        if (offset < 0 || offset > data.length || data.length - offset < 3 + SIZE_CONNECTIVITYTYPE + 1) {
            throw new IllegalArgumentException("Capabilities data is too short.");
        }

        setTLV(data, offset);
        pBuffer = pBuffer + 3; /* type, length, version */

        connectivityType = ByteArrCopy(data, pBuffer, SIZE_CONNECTIVITYTYPE);
        pBuffer += SIZE_CONNECTIVITYTYPE;
        numOfIdentity = data[pBuffer++];
        
        if (DBG) Log.i(LOG_TAG, "parse() : Number of Identity=" + numOfIdentity);

        // Each identity is checked for 13 remaining bytes before fillIdentity, so a count larger
        // than the data throws instead of reading past the end.
        if (numOfIdentity > 0) {
            for (int identityIndex = 0; identityIndex < numOfIdentity; identityIndex++) {
                if (data.length - pBuffer < SIZE_IDENTITY) {
                    throw new IllegalArgumentException("Identity data is too short.");
                }
                Identity newIdentity = new Identity();
                newIdentity.fillIdentity(data, pBuffer);
                mArrIdentity.add(newIdentity);
                pBuffer += SIZE_IDENTITY;

                if (DBG) Log.i(LOG_TAG, "parse() : Identity=" + newIdentity);
            }
        }

        // The exchange-layer and extension-length bytes must still follow the identities.
        if (data.length - pBuffer < 2) {
            throw new IllegalArgumentException("Capabilities data is too short.");
        }

        exchangeLayer = data[pBuffer++];
        extendedFieldLength = data[pBuffer++];        
        // A length byte above 127 reads as negative and is rejected, as is any length longer than
        // the bytes left.
        if (extendedFieldLength < 0 || data.length - pBuffer < extendedFieldLength) {
            throw new IllegalArgumentException("Extended field length is incorrect.");
        }
        extendedField = new byte[extendedFieldLength];
        extendedField = ByteArrCopy(data, pBuffer, extendedFieldLength);
        pBuffer += extendedFieldLength;
        // Example: no identities and an empty extension consume 9 bytes from offset, so the length
        // byte is 7 and the actual length is 9, the same values updateLength computes.
        setLength((byte) (pBuffer - offset - 2));
        setActualLength(pBuffer - offset);

        if (DBG) this.dump();
    }

    private void dump() {
        if (DBG) Log.i(LOG_TAG, "parse() : connectivityType=" + Arrays.toString(connectivityType));

        for (Identity newIdentity : mArrIdentity) {
            if (DBG) Log.i(LOG_TAG, "parse() : identity=" + Arrays.toString(newIdentity.getBytes()));
        }
        
        if (DBG) Log.i(LOG_TAG, "parse() : exchangeLayer=" + exchangeLayer);        
        if (DBG) Log.i(LOG_TAG, "parse() : extendedFieldLength=" + extendedFieldLength);
        if (DBG) Log.i(LOG_TAG, "parse() : extendedField=" + Arrays.toString(extendedField));
    }

    @Override
    public byte[] getBytes() {
        // Refreshes the count and lengths first so the buffer size matches the fields written
        // below.
        updateLength();

        int actualLength = getActualLength();
        ByteBuffer buff = ByteBuffer.allocate(actualLength);

        buff.put(getType());
        buff.put(getLength());
        buff.put(getIEVersion());
        buff.put(connectivityType);
        buff.put(numOfIdentity);
        buff.put(getIdentity());
        buff.put(exchangeLayer);
        buff.put(extendedFieldLength);

        if (extendedField != null) {
            buff.put(extendedField);
        }

        return buff.array();
    }

    @Override
    public byte getIEVersion() {
        return getVersion(IE_MAJOR_VER, IE_MINOR_VER);
    }

    /**
     * Positions 0, 1 and 2 hold type, status and op mode; each int is cut to its low byte.
     */
    public void setConnectivityType(int type, int status, int oPmode) {
        connectivityType[0] = (byte) type;
        connectivityType[1] = (byte) status;
        connectivityType[2] = (byte) oPmode;
    }

    public byte[] getConnectivityType() {
        return connectivityType;
    }

    /**
     * The byte is sign-extended, so 0x80 returns -128.
     */
    public int getTypeInConnectivityType() {
        return connectivityType[0];
    }

    public byte getStatusInConnectivityType() {
        return connectivityType[1];
    }

    public byte getOpmodeInConnectivityType() {
        return connectivityType[2];
    }

    /**
     * Null IDs become six zero bytes; non-null IDs must be exactly six bytes, or the call throws
     * before anything is added.
     */
    public void addIdentity(int connectivity, byte[] groupId, byte[] memberId) throws IllegalArgumentException {
        byte[] DEFAULT_GROUPID = {
                0, 0, 0, 0, 0, 0
        };

        byte[] DEFAULT_MEMBERID = {
                0, 0, 0, 0, 0, 0
        };

        if (groupId != null && groupId.length != SIZE_GROUPID) {
            throw new IllegalArgumentException("The size of group ID is incorrect.");
        }
        
        if (memberId != null && memberId.length != SIZE_MEMBERID) {
            throw new IllegalArgumentException("The size of member ID is incorrect.");
        }

        if (groupId == null) {
            groupId = DEFAULT_GROUPID;
        }
        
        if (memberId == null) {
            memberId = DEFAULT_MEMBERID;
        }
        
        if (DBG) {
            Log.i(LOG_TAG, "Connectivity Type[" + connectivity +"], GroupID[" + Arrays.toString(groupId) + "], Member ID[" + Arrays.toString(memberId) +"]");
        }
        
        Identity newIdentity = new Identity();
        newIdentity.setConnectivity((byte) connectivity);
        newIdentity.setGroupId(groupId);
        newIdentity.setMemberId(memberId);
        mArrIdentity.add(newIdentity);

        // Updates the count byte right away, so getNumberOfIdentity is current without calling
        // updateLength.
        numOfIdentity = (byte) mArrIdentity.size();
    }

    public byte[] getIdentity() {
        // Allocates 13 bytes per identity and concatenates them in insertion order.
        ByteBuffer buff = ByteBuffer.allocate(mArrIdentity.size() * Identity.SIZE_IDENTITY);

        for (Identity newIdentity : mArrIdentity) {
            buff.put(newIdentity.getBytes());            
        }

        return buff.array();
    }

    public byte getIdentityConnectivity(int index) {
        return mArrIdentity.get(index).getConnectivity();
    }
    
    public byte[] getIdentityGroupId(int index) {
        // Slices the serialized identity, where byte 0 is connectivity, 1 to 6 the group ID and 7
        // to 12 the member ID; the result is a fresh array.
        return Arrays.copyOfRange(mArrIdentity.get(index).getBytes(), 1, 7);
    }
    
    public byte[] getIdentityMemberId(int index) {
        return Arrays.copyOfRange(mArrIdentity.get(index).getBytes(), 7, 13);
    }
    
    public byte getNumberOfIdentity() {
        return numOfIdentity;
    }

    /**
     * Example: CAPA_IN_MAIN (0x02) with AUTH_IN_PRE (0x10) gives 0x12.
     */
    public void setExchangeLayer(int capaExchangeLayer, int authExchangeLayer) {
        exchangeLayer = (byte) (capaExchangeLayer | authExchangeLayer);
    }

    public byte getExchangeLayer() {
        return exchangeLayer;
    }

    /**
     * Counts the version byte but not the type and length bytes. With no identities and no
     * extension: 1+3+1+1+1 = 7. Each identity adds 13. The length is a byte, read unsigned for the
     * actual length, so totals up to 255 fit.
     */
    public void updateLength() {
        byte length = 1; /* version */

        length += SIZE_CONNECTIVITYTYPE;
        length += 1; /* numOfIdentity */

        // Recomputed from the list so that identities from parsing and from addIdentity are both
        // counted.
        numOfIdentity = (byte) mArrIdentity.size();
        
        int nIdentityListSize = numOfIdentity * SIZE_IDENTITY;
        length += nIdentityListSize;

        length += 1; /* exchangeLayer */
        length += 1; /* extendedFieldLength */
        length += extendedFieldLength;
        setLength(length);
        // The unsigned length plus the type and length bytes gives the whole element size.
        setActualLength((length & 0xFF) + 2);
    }

    public void setExtendedField(byte[] data) {
        // 127 is the largest length whose byte stays positive, matching the check in parse; a null
        // array throws NullPointerException here.
        if (data.length > 127) {
            throw new IllegalArgumentException();
        }

        // The array is kept by reference, not copied.
        extendedField = data;
        extendedFieldLength = (byte) data.length;
    }

    public byte[] getExtendedField() {
        return extendedField;
    }

    /**
     * Reads the three header bytes from index 0 only; the private overload below takes an offset
     * for parsing.
     */
    @Override
    public void setTLV(byte[] original) {
        type = original[0];
        length = original[1];
        version = original[2];
    }

    private void setTLV(byte[] data, int offset) {
        int pBuffer = offset;

        type = data[pBuffer];
        pBuffer++;
        length = data[pBuffer];
        pBuffer++;
        version = data[pBuffer];
        pBuffer++;
    }
}
