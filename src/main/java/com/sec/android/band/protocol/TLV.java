package com.sec.android.band.protocol;

import java.nio.ByteBuffer;

/**
 * The Class TLV.
 */
public class TLV {
    
    /** The type. */
    private byte type;
    
    /** The length. */
    private byte length;
    
    /** The value. */
    private byte[] value;

    /**
     * Gets the type.
     *
     * @return the type
     */
    public byte getType() {
        return type;
    }

    /**
     * Sets the type.
     *
     * @param type the new type
     */
    public void setType(byte type) {
        this.type = type;
    }

    /**
     * Gets the length.
     *
     * @return the length
     */
    public byte getLength() {
        return length;
    }

    /**
     * Sets the length.
     *
     * @param length the new length
     */
    public void setLength(byte length) {
        this.length = length;
    }

    /**
     * Gets the value.
     *
     * @return the value
     */
    public byte[] getValue() {
        return value;
    }

    /**
     * Sets the value.
     *
     * @param value the new value
     */
    public void setValue(byte[] value) {
    	this.value = value;
    	
        this.length = (byte) value.length;
    }

    /**
     * Fill tlv.
     *
     * @param data the data
     * @param idx the idx
     * @throws IllegalArgumentException the illegal argument exception
     */
    public void fillTLV(byte[] data, int idx) throws IllegalArgumentException{
    	
    	if(idx < 0 || data.length < idx + 2){
    		throw new IllegalArgumentException("Start position is incorrect!");
    	}
    	
    	int offset = idx;
    	
        // Put Type Value
    	setType(data[offset++]);
        // Put Length Value
        setLength(data[offset++]);

        if(data.length <  ((getLength() & 0xFF) + offset)){
        	
        	throw new IllegalArgumentException("Invalid format causes parsing error! " +
        				"-array size["+data.length+"]  length["+getLength()+"]Offset["+offset+"]");
        }
        // Put Value
        ByteBuffer buff = ByteBuffer.allocate(getLength() & 0xFF);
        buff.put(data, offset, getLength() & 0xFF);

        setValue(buff.array());
    }

    /**
     * Gets the tLV.
     *
     * @return the tLV
     */
    public byte[] getTLV() {
    	
		ByteBuffer buff = ByteBuffer.allocate(getTlvSize());
		
		buff.put(getType());
		buff.put(getLength());
		buff.put(getValue());
		
        return buff.array();
    }
    
    /**
     * Gets the tlv size.
     *
     * @return the tlv size
     */
    public int getTlvSize(){
    	return ((getLength() & 0xFF) + 2); 
    }
}
