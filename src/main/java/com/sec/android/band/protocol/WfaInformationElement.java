package com.sec.android.band.protocol;

/**
 * The Class WfaInformationElement.
 */
public abstract class WfaInformationElement {

    /** The Constant SIZE_TYPE. */
    public static final int SIZE_TYPE = 1;
    
    /** The Constant SIZE_LENGTH. */
    public static final int SIZE_LENGTH = 1;
    
    /** The Constant SIZE_OUI. */
    public static final int SIZE_OUI = 3;
    
    /** The Constant SIZE_OUI_TYPE. */
    public static final int SIZE_OUI_TYPE = 1;

    /** The Constant SIZE_IE_HEADER. */
    public static final int SIZE_IE_HEADER = SIZE_TYPE + SIZE_LENGTH + SIZE_OUI + SIZE_OUI_TYPE;

    /** The Constant LOG_TAG. */
    private static final String LOG_TAG = WfaInformationElement.class.getSimpleName();

    /** The Constant DBG. */
    private static final Boolean DBG = Configuration.DBG;

    /** The element id. */
    public byte elementId = (byte) 0x00;
    
    /** The length. */
    public int length = 0;
    
    /** The oui. */
    public byte[] oui = new byte[3];
    
    /** The oui type. */
    public byte ouiType = (byte) (0x00);
    
    /** The actual length. */
    public int actualLength = 0;

    /**
     * Gets the length.
     *
     * @return the length
     */
    public int getLength() {
        return length;
    }

    /**
     * Sets the length.
     *
     * @param len the len
     */
    public void setLength(int len) {
        length = len;
    }
    
    /**
     * Gets the actual length.
     *
     * @return the actual length
     */
    public int getActualLength() {
        return actualLength;
    }

    /**
     * Sets the actual length.
     *
     * @param len the len
     */
    public void setActualLength(int len) {
        actualLength = len;
    }

    /**
     * Gets the type.
     *
     * @return the type
     */
    public byte getType() {
        return elementId;
    }

    /**
     * Gets the oui.
     *
     * @return the oui
     */
    public byte[] getOui() {
        return oui;
    }

    /**
     * Sets the oui.
     *
     * @param oui the new oui
     */
    public void setOui(byte[] oui) {
        this.oui = oui;
    }

    /**
     * Gets the oui type.
     *
     * @return the oui type
     */
    public byte getOuiType() {
        return ouiType;
    }

    /**
     * Sets the oui type.
     *
     * @param ouiType the new oui type
     */
    public void setOuiType(byte ouiType) {
        this.ouiType = ouiType;
    }

    /**
     * Gets the bytes.
     *
     * @return the bytes
     */
    public abstract byte[] getBytes();

    /**
     * Sets the type.
     *
     * @param elemId the new type
     */
    public void setType(byte elemId) {
        elementId = elemId;
    }

    /**
     * Sets the tLV.
     *
     * @param original the new tLV
     */
    public abstract void setTLV(byte[] original);

    /**
     * Update length.
     */
    public abstract void updateLength();
}
