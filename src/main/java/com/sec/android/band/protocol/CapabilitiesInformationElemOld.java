/*
 * Builds, serializes and parses a capabilities information element. Its layout is type, length and
 * version bytes, a 2-byte connectivity type, a 12-byte identity (group ID then member ID), an
 * exchange-layer byte, an extended-field length byte and up to 127 extended bytes. The no-argument
 * constructor starts an element to be filled through the setters, while the byte-array
 * constructors read every field through parse. getBytes recomputes the length with updateLength
 * before writing, so setters may be called in any order beforehand. The length byte counts
 * everything after itself, so the full element is length plus 2 bytes.
 */
package com.sec.android.band.protocol;

import android.util.Log;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class CapabilitiesInformationElemOld extends InformationElem {
    private static final String LOG_TAG = CapabilitiesInformationElemOld.class.getSimpleName();
    private static final Boolean DBG = Configuration.DBG;

    private static final byte IE_MAJOR_VER_OLD = 1;
    private static final byte IE_MINOR_VER_OLD = 0;

    /**
     * Bit values for the first connectivity-type byte; each is a distinct single bit, so several
     * can be ORed into one value passed to setConnectivityType.
     */
    public enum TypeInConnectivityType {
        CONNECTIVITY_TYPE_WIFI(0x01),
        CONNECTIVITY_TYPE_WIFIDIRECT(0x02),
        CONNECTIVITY_TYPE_SOFTAP(0x04),
        CONNECTIVITY_TYPE_BT(0x08),
        CONNECTIVITY_TYPE_BLE(0x10),
        CONNECTIVITY_TYPE_NFC(0x20),
        ;

        public final int value;
        private TypeInConnectivityType(int value){
            this.value = value;
        }
    }
    /**
     * Sizes of the fixed fields; the identity holds the 6-byte group ID followed by the 6-byte
     * member ID, in the order setIdentity writes them.
     */
    private final int SIZE_CONNECTIVITYTYPE = 2;
    private final int SIZE_MEMBERID = 6;
    private final int SIZE_GROUPID = 6;
    private final int SIZE_IDENTITY = SIZE_MEMBERID+SIZE_GROUPID;

    private byte[] connectivityType;
    private byte[] identity;
    private byte exchangeLayer;
    private byte extendedFieldLength;
    private byte[] extendedField;

    /**
     * Flags for the exchange-layer byte: capability positions use bits 0x01 to 0x04 and
     * authentication positions use bits 0x10 to 0x40, so one of each can share the byte through
     * setExchangeLayer.
     */
    public enum ExchangeLayerPosition {
        NO_CAPA_AND_AUTH(0x00),
        CAPA_IN_PRE(0x01),
        CAPA_IN_MAIN(0x02),
        CAPA_IN_SERVICE(0x04),
        AUTH_IN_PRE(0x10),
        AUTH_IN_MAIN(0x20),
        AUTH_IN_SERVICE(0x40)
        ;
        public final int value;
        private ExchangeLayerPosition(int value) {
            this.value = value;
        }
    }

    /**
     * Starts an empty element with zeroed connectivity type and identity and no extended field;
     * updateLength then gives length 17 and actual length 19.
     */
    public CapabilitiesInformationElemOld() {
        connectivityType = new byte[SIZE_CONNECTIVITYTYPE];
        identity = new byte[SIZE_IDENTITY];
        extendedFieldLength = 0x00;
        extendedField= null;
        setVersion(IE_MAJOR_VER_OLD, IE_MINOR_VER_OLD);
        setType(IE_TYPE_CAPABILITIES_EXCHANGE_OLD);
        updateLength();
    }

    /**
     * Parses an element starting at index 0; null or short input raises IllegalArgumentException
     * from parse.
     */
    public CapabilitiesInformationElemOld( byte[] originalBytes ) {
        connectivityType = new byte[SIZE_CONNECTIVITYTYPE];
        identity = new byte[SIZE_IDENTITY];
        extendedFieldLength = 0x00;
        extendedField = null;
        parse( originalBytes, 0 );
    }

    public CapabilitiesInformationElemOld( byte[] originalBytes, int offset ) {
        connectivityType = new byte[SIZE_CONNECTIVITYTYPE];
        identity = new byte[SIZE_IDENTITY];
        extendedFieldLength = 0x00;
        extendedField = null;
        parse( originalBytes, offset );
    }

    /**
     * Reads the fields in wire order and recomputes the length from the bytes consumed, replacing
     * the length byte that setTLV loads first. The type byte is kept as read without being
     * checked.
     */
    private void parse( byte[] originalBytes, int offset ) throws IllegalArgumentException {
        if ( originalBytes == null ) {
            throw new IllegalArgumentException();
        }

        int currentIndex = offset;
        byte bLength = 0x00;

        // At least 19 bytes must remain: 3 header bytes, 2 connectivity bytes, 12 identity bytes,
        // the exchange-layer byte and the extended-field length byte.
        checkAvailable( originalBytes, currentIndex, 3 + SIZE_CONNECTIVITYTYPE + SIZE_IDENTITY + 2 );
        setTLV( originalBytes, currentIndex );

        currentIndex += 3; // type + length + version

        connectivityType = ByteArrCopy( originalBytes, currentIndex, SIZE_CONNECTIVITYTYPE );
        currentIndex += SIZE_CONNECTIVITYTYPE;

        identity = ByteArrCopy( originalBytes, currentIndex, SIZE_IDENTITY );
        currentIndex += SIZE_IDENTITY;

        exchangeLayer  = originalBytes[currentIndex++];

        // The length is a signed byte, so a value of 0x80 or more is negative and makes
        // checkAvailable throw.
        extendedFieldLength  = originalBytes[currentIndex++];
        checkAvailable( originalBytes, currentIndex, extendedFieldLength );
        extendedField = new byte[extendedFieldLength];
        extendedField = ByteArrCopy( originalBytes, currentIndex, extendedFieldLength );
        currentIndex += extendedFieldLength;

        //  The stored length counts from the version byte on, as updateLength does.
        bLength = (byte) (currentIndex - offset - 2);
        // For example, 3 extended bytes mean 22 bytes consumed from offset, giving length 20 and
        // actual length 22.
        setLength( bLength );
        setActualLength( currentIndex - offset );
        dump();
    }

    /**
     * Testing index > bytes.length - count avoids the int overflow that index + count could hit;
     * e.g. with 20 bytes, index 19 and count 2 throws since 19 > 18.
     */
    private static void checkAvailable( byte[] bytes, int index, int count ) throws IllegalArgumentException {
        if ( index < 0 || count < 0 || index > bytes.length - count ) {
            throw new IllegalArgumentException( "Length is out of range." );
        }
    }

    private void dump() {
        if (DBG) Log.i(LOG_TAG, "connectivityType="+Arrays.toString(connectivityType));
        if (DBG) Log.i(LOG_TAG, "identity="+Arrays.toString(identity));
        if (DBG) Log.i(LOG_TAG, "exchangeLayer="+exchangeLayer);
        if (DBG) Log.i(LOG_TAG, "extendedFieldLength="+extendedFieldLength);
        if (DBG) Log.i(LOG_TAG, "extendedField="+Arrays.toString(extendedField));
    }

    @Override
    public byte[] getBytes() {
        if (DBG) Log.i(LOG_TAG, "getBytes() - Current length is "+getLength());

        // Recomputing first makes the buffer size match the current extended field; when
        // extendedField is null, extendedFieldLength is 0 and nothing follows the length byte.
        updateLength();
        ByteBuffer buff = ByteBuffer.allocate( getActualLength() ); // 2bytes for type and length
        buff.put( getType() );
        buff.put( getLength() );
        buff.put( getIEVersion() ); // IE version

        buff.put( connectivityType );
        buff.put( identity );
        buff.put( exchangeLayer );
        buff.put( extendedFieldLength );
        if ( extendedField != null ) {
            buff.put( extendedField );
        }

        return buff.array();
    }

    @Override
    public byte getIEVersion() {
        return getVersion( IE_MAJOR_VER_OLD, IE_MINOR_VER_OLD );
    }

    //  setConnectivityType
    //  Param:
    //  1. type of type in connectivity type
    //      (TypeInConnectivityType.CONNECTIVITY_TYPE_WIFI,
    //      TypeInConnectivityType.CONNECTIVITY_TYPE_WIFIDIRECT,
    //      TypeInConnectivityType.CONNECTIVITY_TYPE_SOFTAP,
    //      TypeInConnectivityType.CONNECTIVITY_TYPE_BT,
    //      TypeInConnectivityType.CONNECTIVITY_TYPE_BLE,
    //      TypeInConnectivityType.CONNECTIVITY_TYPE_NFC)
    //  2. status of in connectivity type
    public void setConnectivityType( int typeInConnectivityType, int statusInConnectivityType ) {
        // Each argument keeps only its low 8 bits.
        connectivityType[0] = (byte) typeInConnectivityType;
        connectivityType[1] = (byte) statusInConnectivityType;
    }
    //  getConnectivityType
    //  return: byte of connectivity type
    //  eg. type of type in connectivity type, status of in connectivity type
    public byte[] getConnectivityType() {
        // Returns the internal array itself, so writes to it change what getBytes sends.
        return connectivityType;
    }
    //  getTypeInConnectivityType
    //  return: byte of connectivityType[0]
    public int getTypeInConnectivityType() {
        // The byte is sign-extended to int, so a stored 0x80 reads back as -128.
        return connectivityType[0];
    }
    //  getStatusInConnectivityType
    //  return: byte of connectivityType[1]
    public byte getStatusInConnectivityType() {
        return connectivityType[1];
    }

    public void setIdentity( byte[] groupId, byte[] memberId ) throws IllegalArgumentException {
        // Null IDs become six zero bytes, and non-null IDs must be exactly 6 bytes. Both checks
        // run before anything is written, so a rejected call leaves identity unchanged.
        byte [] DEFAULT_GROUPID = new byte[SIZE_GROUPID];
        byte [] DEFAULT_MEMBERID = new byte[SIZE_MEMBERID];
        if ( (groupId != null)
                && (groupId.length != SIZE_GROUPID) ) {
            throw new IllegalArgumentException("The size of Group ID is incorrect.");
        }
        if ( (memberId != null)
                && (memberId.length != SIZE_MEMBERID) ) {
            throw new IllegalArgumentException("The size of Member ID is incorrect.");
        }

        if ( groupId == null )  {
            groupId = DEFAULT_GROUPID;
        }
        if ( memberId == null ) {
            memberId = DEFAULT_MEMBERID;
        }

        // A fresh 12-byte array replaces the old one, with the group ID in bytes 0 to 5 and the
        // member ID in bytes 6 to 11.
        ByteBuffer tempBuffer = ByteBuffer.allocate( SIZE_IDENTITY );
        tempBuffer.put( groupId );
        tempBuffer.put( memberId );
        identity = tempBuffer.array();
    }

    public byte[] getIdentity() {
        return identity;
    }

    public byte[] getIdentityGroupId() {
        return Arrays.copyOfRange( identity, 0, SIZE_GROUPID );
    }

    public byte[] getIdentityMemberId() {
        return Arrays.copyOfRange( identity, SIZE_GROUPID, SIZE_MEMBERID+SIZE_GROUPID );
    }

    //  setExchangeLayer
    //  Param:
    //  1. capability exchangeLayer  (eg. CAPA_IN_PRE, CAPA_IN_MAIN...)
    //  2. authentication exchangeLayer (eg. AUTH_IN_PRE, AUTH_IN_MAIN...)
    public void setExchangeLayer( int capaExchangeLayer, int authExchangeLayer ) {
        // Both masks are ORed, e.g. CAPA_IN_MAIN (0x02) with AUTH_IN_PRE (0x10) gives 0x12; only
        // the low 8 bits are stored.
        int exchangeLayerTmp = 0;
        exchangeLayerTmp |= capaExchangeLayer;
        exchangeLayerTmp |= authExchangeLayer;

        exchangeLayer = (byte) exchangeLayerTmp;
    }
    public byte getExchangeLayer() {
        return exchangeLayer;
    }



    /**
     * Sums the version, connectivity type, identity, exchange layer and extended length bytes plus
     * the extended bytes, which is 17 plus the extended length. Byte arithmetic wraps, so 127
     * extended bytes give 144, stored as -112; masking with 0xFF restores 144, and the actual
     * length becomes 146.
     */
    private byte updateLength() {
        byte newLength = 0x01; // IE version
        newLength += (byte)SIZE_CONNECTIVITYTYPE;
        newLength += (byte)SIZE_IDENTITY;
        newLength += (byte)1; // for exchangeLayer;
        newLength += (byte)1; // Extended field length
        newLength += extendedFieldLength;
        setLength( newLength );
        setActualLength( (newLength & 0xFF) + 2 );
        return newLength;
    }

    public void setExtendedField( byte[] extendedBuffer ) {
        // The 127-byte cap keeps the byte cast non-negative; a null buffer throws
        // NullPointerException when its length is read. The array is stored by reference.
        if ( extendedBuffer.length > 0x7F ) {
            throw new IllegalArgumentException();
        }
        extendedField = extendedBuffer;
        extendedFieldLength = (byte) extendedBuffer.length;
    }
    public byte[] getExtendedField() {
        return extendedField;
    }


    @Override
    public void setTLV( byte[] originalBytes ) {
        type = originalBytes[0];
        length = originalBytes[1];
        version = originalBytes[2];
    }
    private void setTLV( byte[] originalBytes, int offset ) {
        int currentIndex = offset;
        type = originalBytes[currentIndex++];
        length = originalBytes[currentIndex++];
        version = originalBytes[currentIndex++];
    }
}
