package com.sec.android.band.protocol;

import android.util.Log;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * The Class SecurityExchangeIE.
 */
public class SecurityExchangeIE extends InformationElem {
	
    /** The Constant IE_MAJOR_VER. */
    private static final byte IE_MAJOR_VER = 0x01;

    /** The Constant IE_MINOR_VER. */
    private static final byte IE_MINOR_VER = 0x00;

    /** The Constant KEY_AES_128. */
    public static final byte KEY_AES_128 = 0x00;

    /** The Constant KEY_AES_192. */
    public static final byte KEY_AES_192 = 0x01;

    /** The Constant KEY_AES_256. */
    public static final byte KEY_AES_256 = 0x02;

    /** The Constant KEY_RSA. */
    public static final byte KEY_RSA = 0x03;

    /** The Constant LOG_TAG. */
    private static final String LOG_TAG = SecurityExchangeIE.class.getSimpleName();

    /** The Constant DBG. */
    private static final Boolean DBG = Configuration.DBG;

    /** The m command type. */
    private byte mCommandType = 0x00;

    /** The m command data. */
    private byte[] mCommandData = null;

    /** The m extended field length. */
    private byte mExtendedFieldLength = 0x00;

    /** The m extended field. */
    private byte[] mExtendedField = null;

    /**
     * Instantiates a new security exchange ie.
     */
    public SecurityExchangeIE() {
        // Set Default Value
        setVersion(IE_MAJOR_VER, IE_MINOR_VER);
        setType(IE_TYPE_SECURITY_KEY_EXCHANGE);
        updateLength();
    }

    /**
     * Instantiates a new security exchange ie.
     * 
     * @param data
     *            the data
     * @throws Exception
     *             the exception
     */
    public SecurityExchangeIE(byte[] data) throws Exception {
        parse(data, 0);
    }

    /**
     * Instantiates a new security exchange ie.
     * 
     * @param data
     *            the data
     * @param idx
     *            : index of start position in data.
     * @throws Exception
     *             the exception
     */
    public SecurityExchangeIE(byte[] data, int idx) throws Exception {
        parse(data, idx);
    }

    /**
     * Parses the.
     * 
     * @param data
     *            the data
     * @return true, if successful
     * @throws Exception
     *             the exception
     */
    private boolean parse(byte[] data, int index) throws Exception {
        int offset = index;
        if (data == null) {
            throw new IllegalArgumentException("Parameter is null.");
        }

        if (index < 0 || data.length - index < 5) {
            throw new IllegalArgumentException("Length is incorrect.");
        }

        // Type, Length, Version
        type = data[offset++];
        length = data[offset++];
        version = data[offset++];

        if (type != 3) {
            throw new IllegalArgumentException("This is not Securiy Key Exchange IE.");
        }

        // Length Check
        if (length > (data.length - index)) {
            throw new IllegalArgumentException("Length is incorrect. length[" + (int) length + "],remaining length["
                    + (data.length - offset) + "]");
        }

        // Command Type
        mCommandType = data[offset++];
        int cLen = data[offset++] & 0xFF;
        if (cLen < 0 || cLen > data.length - offset) {
            throw new IllegalArgumentException("Command Type is incorrect.");
        }
        try {
            mCommandData = Arrays.copyOfRange(data, offset, offset + cLen);
        } catch (Exception e) {
            throw new IllegalArgumentException("Command Type is incorrect.");
        }

        offset += cLen;
        
        updateLength();

        dump();

        return true;
    }

    /**
     * Dump.
     */
    private void dump() {

        if (DBG) {
            Log.i(LOG_TAG, "Type = " + (int) type);
        }

        if (DBG) {
            Log.i(LOG_TAG, "Length = " + (int) length);
        }

        if (DBG) {
            Log.i(LOG_TAG, "Version = " + (int) version);
        }

        if (DBG) {
            Log.i(LOG_TAG, "Command Type = " + mCommandType);
        }

        if (mCommandData != null) {
        	
            if (DBG) {
                Log.i(LOG_TAG, "Command Length = " + (mCommandData.length));
            }

            if (DBG) {
                Log.i(LOG_TAG, "Command Data = " + Arrays.toString(mCommandData));
            }
        } else {
            if (DBG) {
                Log.i(LOG_TAG, "Command Data is null.");
            }
        }

        if (DBG) {
            Log.i(LOG_TAG, "Extended Field Length = " + mExtendedFieldLength);
        }

        if (DBG) {
            Log.i(LOG_TAG, "Extended Field = " + Arrays.toString(mExtendedField));
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sec.android.band.protocol.InformationElem#getBytes()
     */
    @Override
    public byte[] getBytes() {
        if (DBG) {
            Log.i(LOG_TAG, "getBytes()");
        }

        int size = getActualLength();
        ByteBuffer buff = ByteBuffer.allocate(size);

        buff.put(IE_TYPE_SECURITY_KEY_EXCHANGE);
        buff.put(getLength());
        buff.put(getIEVersion());
        buff.put(mCommandType);
        
        if (mCommandData != null) {
        	buff.put((byte)mCommandData.length);
        	buff.put(mCommandData);
        }
        if(mExtendedField != null){
            buff.put(getExtendedField());
        }

        if (DBG) {
            Log.i(LOG_TAG, "getBytes() - composed ieSize " + Arrays.toString(buff.array()));
        }

        return buff.array();
    }

    /**
     * Sets the command data.
     * 
     * @param type
     *            the type
     * @param data
     *            the data
     * @return true, if successful
     */
    public boolean setCommandData(byte type, byte[] data) {
    	if (DBG) {
    		Log.i(LOG_TAG, "setCommandData()");
    	}

        if (data == null) {
            return false;
        }
        mCommandType = type;
        mCommandData = data;

        updateLength();
        
        dump();

        return true;
    }

    public byte[] getCommandData(){
    	return mCommandData;
    }
    
    /**
     * Update length.
     */
    public void updateLength() {

        byte commandLength = 0;
        if(mCommandData != null){commandLength = (byte) mCommandData.length;}
        byte len = (byte) (commandLength + 3 + 1 + mExtendedFieldLength);

        int actualSize = (len & 0xFF) + 2;

        setLength(len);
        setActualLength(actualSize);

    }

    /**
     * Gets the iE version.
     * 
     * @return the iE version
     */
    @Override
    public byte getIEVersion() {
        return getVersion(IE_MAJOR_VER, IE_MINOR_VER);
    }

    /**
     * Sets the extended field.
     * 
     * @param data
     *            the new extended field
     */
    public void setExtendedField(byte[] data) {
        // Data longer than 127(0x7F) bytes is rejected.
        if (data.length > 0x7F) {
            throw new IllegalArgumentException();
        }
        mExtendedField = data;
        mExtendedFieldLength = (byte) mExtendedField.length;
        updateLength();

    }

    /**
     * Gets the extended field.
     * 
     * @return the extended field
     */
    public byte[] getExtendedField() {
        return mExtendedField;
    }

    /**
     * Sets the tLV.
     * 
     * @param original
     *            the new tLV
     */
    @Override
    public void setTLV(byte[] original) {
        type = original[0];
        length = original[1];
        version = original[2];
    }

}
