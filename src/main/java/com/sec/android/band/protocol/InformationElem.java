/*
 * Base type for protocol information elements. It holds the type, a one-byte length, an int total
 * length, a packed version and a fragment flag, and declares the type codes and field sizes the
 * subclasses read and write. Subclasses supply getBytes, setTLV and getIEVersion, while the
 * helpers here pack version nibbles and move bytes and ints through ByteBuffer.
 */
package com.sec.android.band.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class InformationElem
{
    public static final byte IE_TYPE_DISCOVERY = 0x11;
    public static final byte IE_TYPE_SECURITY_KEY_EXCHANGE = 0x03;
    public static final byte IE_TYPE_AUTHENTICATION = 0x04;
    public static final byte IE_TYPE_MAIN_CONNECTION_CONFIGURATION = 0x05;
    public static final byte IE_TYPE_CAPABILITIES_EXCHANGE = 0x12;
    public static final byte IE_TYPE_SERVICE_SPECIFIC_DATA = 0x06;

    public static final byte IE_TYPE_DISCOVERY_OLD = 0x01;
    public static final byte IE_TYPE_CAPABILITIES_EXCHANGE_OLD = 0x02;
    public static final byte PROTOCOL_VERSION = 0x11;
    public static final byte PROTOCOL_VERSION_OLD = 0x10;
    // information element size
    public static final int SIZE_TYPE_FIELD = 1;
    public static final int SIZE_LENGTH_FIELD = 1;
    public static final int SIZE_VERSION_FIELD = 1;
    public static final int SIZE_EXTENDEDFIELDLENGTH = 1;
    /**
     * Type, length and version bytes together: 3.
     */
    public static final int SIZE_TLV = SIZE_TYPE_FIELD + SIZE_LENGTH_FIELD + SIZE_VERSION_FIELD;
    public static final int SIZE_MIN_IE = SIZE_TYPE_FIELD + SIZE_LENGTH_FIELD;
    public static final int SIZE_MAX_IE = 255;
    public static final int SIZE_MAX_NOT_FRAGMENTED_IE = 254;
    
    public byte type = 0;
    
    public byte length = 0;
    
    /**
     * Total on-wire size as computed by subclasses, kept as an int since it can exceed what the
     * length byte holds.
     */
    public int actualLength = 0;
    
    public byte version = 0;
    
    public boolean fragment = false;
    
    public InformationElem(){
        
    }
    
    public void setFragment(boolean bFragment){
       this.fragment = bFragment;
    }
    
    public boolean getFragment(){
        return this.fragment;
        
    }
    public void setVersion(int major, int minor){
        this.version = getVersion((byte)major, (byte)minor);
        return;
    }
    
    public byte getVersion(byte major, byte minor){
        // Major goes to the high nibble and minor to the low one, so (1,0) gives 0x10; a minor
        // above 15 would overlap the major bits.
        return (byte) (major << 4 | minor) ;
    }
    
    public byte getProtocolVersion() {
        // Always 0x10, the same value as PROTOCOL_VERSION_OLD.
        return getVersion((byte) 1, (byte) 0);
    }
    
    public abstract byte getIEVersion();

    public byte getLength() {
        return this.length;
    }

    public void setLength(byte length) {
        this.length = length;
    }
    
    public int getActualLength() {
        return this.actualLength;
    }

    public void setActualLength(int actualLength) {
        this.actualLength = actualLength;
    }
    
    public byte getType() {
        return this.type;
    }

    public void setType(byte ieType) {
        this.type = ieType;
    }

    abstract public byte[] getBytes();
    
    abstract public void setTLV(byte[] original);
    
    protected byte[] ByteArrCopy(byte[] original, int start, int size)
    {
        // Copies size bytes starting at start into a new array. A range beyond original throws
        // IndexOutOfBoundsException, and a negative size throws IllegalArgumentException from
        // allocate.
        ByteBuffer buff = ByteBuffer.allocate(size);
        buff.put(original, start, size);
        if(Configuration.PROTOCOL_ENDIAN == Configuration.ENDIAN.BIG_ENDIAN)
            buff.order(ByteOrder.BIG_ENDIAN);
        else
            buff.order(ByteOrder.LITTLE_ENDIAN);
        return buff.array();
    }
    public byte[] intToByteArray(int integer){
        // A new ByteBuffer is big-endian, so 0x230 becomes {0x00, 0x00, 0x02, 0x30}.
        ByteBuffer buff = ByteBuffer.allocate(4);
        buff.putInt(integer);
        return buff.array();
    }
    
    protected static int byteArrayToInt(byte[] bytes){
        // Reads the first four bytes in the configured byte order; an array shorter than four
        // throws BufferUnderflowException.
        ByteBuffer buff = ByteBuffer.wrap(bytes);
        if(Configuration.PROTOCOL_ENDIAN == Configuration.ENDIAN.BIG_ENDIAN)
            buff.order(ByteOrder.BIG_ENDIAN);
        else
            buff.order(ByteOrder.LITTLE_ENDIAN);
        return buff.getInt();
    }
}
