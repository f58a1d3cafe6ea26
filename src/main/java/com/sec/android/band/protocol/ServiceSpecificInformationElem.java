package com.sec.android.band.protocol;

import android.util.Log;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * The Class ServiceSpecificInformationElem.
 */
public class ServiceSpecificInformationElem extends InformationElem {

    /** The Constant IE_MAJOR_VER. */
    private static final byte IE_MAJOR_VER = 0x1;

    /** The Constant IE_MINOR_VER. */
    private static final byte IE_MINOR_VER = 0x0;

    /** The Constant LOG_TAG. */
    private static final String LOG_TAG = ServiceSpecificInformationElem.class.getSimpleName();

    /** The Constant DBG. */
    private static final Boolean DBG = Configuration.DBG;
    
    /** The IE value data. */
    byte[] mIeValueData = null;
	byte[] mServiceData = null;
	
    /**
     * Instantiates a new Service Specific ie.
     */
    public ServiceSpecificInformationElem() {
        // Set Default Value
        setVersion(IE_MAJOR_VER, IE_MINOR_VER);
        setType(IE_TYPE_SERVICE_SPECIFIC_DATA);
        updateLength();
    }

	/**
	 * Instantiates a new service specific ie
	 *
	 * @param data the data
	 * @throws BandFormatException the band format exception
	 */
	public ServiceSpecificInformationElem(byte[] data) throws BandFormatException {
		int offset = 2;
		// Type
        if (data[0] == 6) {           
            parsingIeValue(data, offset);
        } else {
            Log.w(LOG_TAG, "Format Error : ServiceSpecificInformationElem");
        }
    }

	/**
	 * Instantiates a new service specific ie
	 *
	 * @param data the data
	 * @param idx  the start index
	 */
	public ServiceSpecificInformationElem(byte[] data, int idx) {
		// Parse
		int offset = idx;
		
		// Type
		offset ++;
		
        // 1byte length
        offset ++;
		
        if (data[idx] == 6) {
            parsingIeValue(data, offset);
        } else {
            Log.w(LOG_TAG, "Format Error : ServiceSpecificInformationElem");
        }
	}
	
	/**
	 * Sets the service specific data.
	 *
	 * @param data the new value data
	 * @return true, if successful
	 */
	public boolean setServiceSpecificData(byte[] data) {
		return setServiceSpecificData(data, 0);
	}
	
    /**
     * Sets the value data.
     * 
     * @param data
     *            the new value data
     */
    public boolean setServiceSpecificData(byte[] data, int offset) {

        boolean result = false;

        // Input Null check
        if (data == null) {
            return result;
        }
        if (data.length - offset < 0) {
        	if(DBG) Log.i(LOG_TAG, "setServiceSpecificData error - size is incorrect.");
        	return result;
        }
        int dataLen = data.length - offset;
        // Size compare: mark or clear the fragment flag for this data
        setFragment(dataLen > 0xFE);
        
        // Size calculate
        int size = dataLen;
        if (getFragment()) {
            // LSB 1 byte is length field.
            size = (1 + dataLen) + (dataLen / 0xFF);
        }

        if (DBG)
            Log.i(LOG_TAG, "Original Size [" + data.length + "], Actual size [" + size + "]");

        // Put data in buffer
        ByteBuffer buff = ByteBuffer.allocate(size);

        if (getFragment()) {

            int start = offset;
            int end = start + 0xFF;

            // Fragment
            while (dataLen > 0) {
                buff.put(Arrays.copyOfRange(data, start, end));

                // set Remaining length
                dataLen = dataLen - (end - start);
                start = end;

                end = end + 0xFF;
                if (end > data.length)
                    end = data.length;

                if (dataLen > 0xFF) {
                    buff.put((byte) 0xFF);
                } else {
                    buff.put((byte) dataLen);
                }
            }
        } else {
            buff.put(Arrays.copyOfRange(data, offset, data.length));
        }

        mIeValueData = buff.array();

        if (DBG)
            Log.i(LOG_TAG, "mIeValueData size=" + mIeValueData.length);
        
        this.updateLength();

        result = true;
        return result;
    }
	
	/**
	 * Parsing ie value.
	 *
	 * @param ieValue the ie value
	 * @param offset  the offset
	 */
	private void parsingIeValue(byte[] ieValue, int offset) {
        if (ieValue != null) {
            int len;
            byte newLen;
            int idx = offset;

            int dataLen = ieValue.length - offset;

            // Size compare
            if (dataLen > 0xFE) {
                // MarkFragment
                setFragment(true);
            }

            int serviceSpecificDataLen = dataLen;

            if (getFragment()) {
                serviceSpecificDataLen = dataLen - (dataLen / 0xff) - 1;
            }

            if (DBG)
                Log.i(LOG_TAG, "parsingIeValue - Original Size [" + ieValue.length + "], Service Data ["
                        + serviceSpecificDataLen + "]");

            ByteBuffer buff = ByteBuffer.allocate(serviceSpecificDataLen);
            if (getFragment()) {

                int start = idx + 0;
                int end = start + 0xFF;

                while (true) {

                    buff.put(Arrays.copyOfRange(ieValue, start, end));

                    dataLen = dataLen - (end - start);

                    if (ieValue.length > end) {
                    	if(DBG) Log.i("Test", Arrays.toString(Arrays.copyOfRange(ieValue, start, end)));
                        newLen = ieValue[end];
                        if (DBG)
                            Log.i(LOG_TAG, "parsingIeValue - Start [" + start + "], End [" + end + "],Next Size ["
                                    + (newLen & 0xFF) + "]");
                        len = newLen & 0xFF;

                        start = end + 1;
                        end = len + 1 + end;

                    } else {
                        buff.put(Arrays.copyOfRange(ieValue, end, ieValue.length));
                        break;
                    }
                }
            } else {
                buff.put(Arrays.copyOfRange(ieValue, idx, ieValue.length));
            }

            mServiceData = buff.array();
        }
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.sec.android.band.protocol.InformationElem#getBytes()
     */
    @Override
    public byte[] getBytes() {

        this.updateLength();

        int ieSize = 0;
        if (getFragment()) {
            // The length field holds 0xFF; the real size is the actual length.
            ieSize = getActualLength();
        } else {
            // Counted from the data, since 254 bytes of data make a length byte that wraps to 0.
            ieSize = (mIeValueData == null ? 0 : mIeValueData.length) + 2;
        }

        if (DBG)
            Log.i(LOG_TAG, "getBytes - Len = " + ieSize);

        if (ieSize < 0) {
            if (DBG)
                Log.e(LOG_TAG, "Size error!");
        }

        ByteBuffer buff = ByteBuffer.allocate(ieSize);

        buff.put(IE_TYPE_SERVICE_SPECIFIC_DATA);
        buff.put(getLength());

        if (mIeValueData != null) {
            // Put value data
            buff.put(mIeValueData);
        }

        return buff.array();
    }
    
    /**
     * Gets the value data.
     * 
     * @return the value data
     */
    public byte[] getIeValueData() {

        byte[] data;

        if (mIeValueData == null) {
            data = null;

        } else {
            data = mIeValueData;
        }
        return data;
    }

    public byte[] getServiceData() {
        if (mServiceData == null && mIeValueData == null)
            return null;

        parsingIeValue(mIeValueData, 0);

        return mServiceData;
    }

	/**
	 * Update length.
	 */
	public void updateLength() {
        
        if (mIeValueData == null) {
            setLength((byte) 2);

        } else {
            if (getFragment()) {
                // Fragmented: length field is 0xFF, actual length carries the real size.
                setLength((byte) 0xFF);
                setActualLength(mIeValueData.length + 2);
            } else {
                setLength((byte) (mIeValueData.length + 2));
            }
        }
    }
    
	/*
     * (non-Javadoc)
     * 
     * @see com.sec.android.band.protocol.InformationElem#getIEVersion()
     */
    @Override
    public byte getIEVersion() {
        return getVersion(IE_MAJOR_VER, IE_MINOR_VER);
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
