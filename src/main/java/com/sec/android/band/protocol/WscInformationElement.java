/*
 * Builds, parses and serializes a vendor-specific WSC information element. It consists of a 1-byte
 * element id, a 1-byte length, a 3-byte OUI, a 1-byte OUI type and then a run of WscAttribute
 * entries. Parsing reads the 6-byte header and decodes attributes until the header length is used
 * up, then updateLength recomputes the length from the decoded attributes. getBytes recomputes it
 * the same way before writing, so the encoded header matches the attributes written after it.
 */
package com.sec.android.band.protocol;

import android.util.Log;

import com.sec.android.band.utility.Utils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Its ID_WSC_IE constant equals the OUI bytes 00 50 F2 followed by the OUI type 04 that the
 * default constructor writes.
 */
public class WscInformationElement extends WfaInformationElement {
    // Info element id
    public static final int ID_WSC_IE = 0x50F204;

    //WSC IE - internal use size.
    public static final int SIZE_WSC_IE_TYPE  = 1;
    public static final int SIZE_WSC_IE_LENGTH  = 1;

    private static final String LOG_TAG = WscInformationElement.class.getSimpleName();
    private static final Boolean DBG = Configuration.DBG;
    /**
     * Counts the attributes added by parse, including ones of unknown type; addWscAttribute does
     * not change it.
     */
    public int nNumOfP2pAttributeList = 0;
    public List<WscAttribute> wscAttributeList = new ArrayList<WscAttribute>();

    // Default construct for generate new.
    public WscInformationElement() {
        super();

        ByteBuffer buff = ByteBuffer.allocate(3);
        buff.put((byte) 0x00);
        buff.put((byte) 0x50);
        buff.put((byte) 0xF2);

        // Vendor specific element, WSC OUI type.
        this.setType((byte) 0xDD);
        this.setOui(buff.array());
        this.setOuiType((byte) 0x04);

        // With no attributes yet, this sets length 4 (OUI plus OUI type) and actual length 6.
        this.updateLength();
    }


    // Construct from  parsing
    public WscInformationElement(byte[] array) {
        parse(array, 0);
    }

    public WscInformationElement(byte[] array, int srcOffset) {
        parse(array, srcOffset);
    }

    public List<WscAttribute> getP2pAttributeList() {
        return wscAttributeList;
    }

    public void addWscAttribute(WscAttribute attr) {
        wscAttributeList.add(attr);
        this.updateLength();
    }

    /**
     * Returns the first attribute whose nested field matches the id, or null. Asking for 0 matches
     * an attribute of unknown type, since getAttributeId reports 0 for those.
     */
    public WscAttribute getAttribute(int attributeId) {
        for(WscAttribute attr  : wscAttributeList) {
            if(attr.getAttributeId() == attributeId) {
                return attr;
            }
        }
        Log.i(LOG_TAG, "No matched attribute.");

        return null;
    }
    private void parse(byte[] array, int srcOffset) throws IllegalArgumentException {
        if (array == null) {
            throw new IllegalArgumentException();
        }

        int offset = srcOffset;

        /* Generate TLV from the byte array. */
        this.setTLV(array, srcOffset);
        // Skip ID, Length, OUI and OUI type.
        offset += 6;

        // Runs until the bytes consumed since srcOffset reach the length byte plus the 2-byte id
        // and length fields. For example, length 26 stops at 28 consumed, which leaves 22 bytes of
        // attributes after the 6-byte header. Each attribute advances the offset by at least 4, so
        // the loop ends. An attribute that overruns the array throws IllegalArgumentException out
        // of the constructor.
        while ((offset - srcOffset) < (this.getLength() + SIZE_WSC_IE_TYPE + SIZE_WSC_IE_LENGTH)){
            Log.i(LOG_TAG, "Wsc IE: In while()     offset = " + offset + " getLength() = " + this.getLength() + " getActualLengh() = " + this.getActualLength());
            WscAttribute attr = new WscAttribute(array, offset);
            offset += attr.getAttributeSize();
            nNumOfP2pAttributeList += 1;

            wscAttributeList.add(attr);
        }

        // The parsed length is replaced by the sum over the decoded attributes. Unknown attributes
        // count 0, and fixed-size ones count their fixed size rather than their header length.
        this.updateLength();
        Log.i(LOG_TAG, "Wsc IE: End of while()     offset = " + offset + " getLength() = " + this.getLength() + " getActualLengh() = " + this.getActualLength());

    }

    /**
     * Sums the sizes of the nested attributes; for example, one 5-byte device name gives 9 + 4 =
     * 13 and an actual length of 15. Attributes with no nested object add nothing, which matches
     * getBytes skipping them.
     */
    public void updateLength() {
        int length = 0;


        // Update Value & size
        for (WscAttribute attr : wscAttributeList) {
            if (attr.deviceName != null) {
                length += attr.deviceName.getAttributeSize();
            } else if (attr.primaryDeviceType != null) {
                length += attr.primaryDeviceType.getAttributeSize();
            } else if (attr.secondaryDeviceType != null) {
                length += attr.secondaryDeviceType.getAttributeSize();
            } else if (attr.oobDevicePassword != null) {
                length += attr.oobDevicePassword.getAttributeSize();
            }

        }

        // OUI and OUI type.
        length += 4;

        int internalLength = length + SIZE_WSC_IE_TYPE + SIZE_WSC_IE_LENGTH;
        // The cast keeps only the low 8 bits, so a total above 255 does not fit the one-byte
        // length field.
        this.setLength((byte) length);

        // Actual length includes the ID and Length fields.
        this.setActualLength(internalLength);

        Log.i(LOG_TAG, "updateLength() Length=" + this.getLength() + ", Actual Length=" + this.getActualLength() );

    }

    public byte[] getBytes() {
        this.updateLength();

        /* Create byte buffer for the WSC IE */
        ByteBuffer buff = ByteBuffer.allocate(this.getActualLength());

        /* Write header and attributes to the buffer */
        buff.put(this.getType());
        // Only one byte of the length is written, taken from index 3 of the array that
        // Utils.intToByteArray returns.
        buff.put(Utils.intToByteArray(this.getLength())[3]);

        buff.put(this.getOui());
        buff.put(this.getOuiType());
        for (WscAttribute attr : wscAttributeList) {
            byte[] attBuff = attr.getBytes();
            if (attBuff != null) {
                buff.put(attBuff);
            }
        }

        return buff.array();
    }


    private void dump() {
        for (WscAttribute attr : wscAttributeList) {
        }
    }


    /**
     * Same header read as the private overload, fixed at offset 0.
     */
    public void setTLV(byte[] array) {
        elementId = array[0];
        length = array[1];
        oui =  Utils.ByteArrCopy(array, 2, 3);
        ouiType = array[5];

    }

    /*
     * Generate TLV information from the direct buffer. Before calling this,
     * array size and offset should be checked already.
     */
    private void setTLV(byte[] array, int srcOffset) {
        int offset = srcOffset;
        elementId = array[offset++];
        length =  array[offset++];
        oui =  Utils.ByteArrCopy(array, offset, 3);
        offset += 3;
        ouiType = array[offset];
    }
}
