/*
 * Encodes and decodes the attributes carried inside a WSC information element. Each attribute is
 * laid out as a 2-byte big-endian type, then a 2-byte big-endian length, then a value of that many
 * bytes. A WscAttribute read from bytes first checks that the whole attribute fits in the array.
 * It then hands the same offset to the subclass matching the type, which reads the header again
 * and fills its own value fields. The outer object keeps that subclass in one of four fields and
 * forwards getAttributeId and getBytes to whichever is set. Each subclass recomputes its length
 * from its content in updateLength before serializing, so the headers it writes match the value
 * bytes that follow.
 */
package com.sec.android.band.protocol;

import com.sec.android.band.utility.Utils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class WscAttribute {
    private static final String LOG_TAG = WscAttribute.class.getSimpleName();
    private static final Boolean DBG = Configuration.DBG;

    // WSC IE - Attribute ID.
    public static final int ID_DEVICE_NAME = 0x1011;
    public static final int ID_PRIMARY_DEVICE_TYPE = 0x1054;
    public static final int ID_SECONDARY_DEVICE_TYPE_LIST = 0x1055;
    public static final int ID_OOB_DEVICE_PASSWORD = 0x102C;

    /**
     * Type and length as read from the header or set by the caller; length counts only the value
     * bytes, not the 4-byte header.
     */
    public int type;
    public int length;

    /**
     * At most one of these four is set by the constructors and parse, and it holds the decoded
     * attribute; an attribute of any other type leaves all four null.
     */
    public DeviceName deviceName = null;
    public PrimaryDeviceType primaryDeviceType = null;
    public SecondaryDeviceType secondaryDeviceType = null;
    public OobDevicePassword oobDevicePassword = null;


    /**
     * Each constant's value is a distinct single bit: 0x08, 0x80 and 0x100.
     */
    public enum ConfigurationMethod {
        DISPLAY(0x08), PUSH_BUTTON(0x80), KEYPAD(0x100);

        public int value = 0;
        ConfigurationMethod(int v) {
            this.value = v;
        }
    }

    public WscAttribute() {

    }

    /**
     * Builds an empty attribute of the given type and, for the four known ids, the matching empty
     * subclass. Any other id sets only the type, so getBytes later returns null for it.
     */
    public WscAttribute(int type) {
        this.setType(type);

        switch (type) {
            case ID_DEVICE_NAME:
                deviceName = new DeviceName();
                break;
            case ID_PRIMARY_DEVICE_TYPE:
                primaryDeviceType = new PrimaryDeviceType();
                break;
            case ID_SECONDARY_DEVICE_TYPE_LIST:
                secondaryDeviceType = new SecondaryDeviceType();
                break;
            case ID_OOB_DEVICE_PASSWORD:
                oobDevicePassword = new OobDevicePassword();
                break;
        }

    }

    public WscAttribute(byte[] array, int srcOffset) {
        parse(array, srcOffset);
    }

    /**
     * Derives the id from which nested field is set rather than from type, so an attribute with an
     * unrecognised type reports 0. The checks run in the same order as in getBytes.
     */
    public int getAttributeId() {
        int id = 0;

        if (this.deviceName != null) {
            id = ID_DEVICE_NAME;
        } else if (this.primaryDeviceType != null) {
            id = ID_PRIMARY_DEVICE_TYPE;
        } else if (this.secondaryDeviceType != null) {
            id = ID_SECONDARY_DEVICE_TYPE_LIST;
        } else if (this.oobDevicePassword != null) {
            id = ID_OOB_DEVICE_PASSWORD;
        }

        return id;
    }

    /**
     * Reads the header at srcOffset, then rebuilds the attribute through the subclass for its
     * type. The subclass gets the original srcOffset, so it reads the header itself.
     */
    public void parse(byte[] array, int srcOffset) {
        // Big-endian example: bytes 0x10 0x11 give (0x10 << 8) + 0x11 = 0x1011, the device-name
        // id. Masking with 0xff stops sign extension of bytes above 0x7f.
        int offset = srcOffset;

        /* extract Type */
        int value = ((int) (array[offset++]) & 0xff) << 8;
        value += (int) (array[offset++]) & 0xff;
        this.setType(value);

        /* extract Length */
        value = ((int) (array[offset++]) & 0xff) << 8;
        value += (int) (array[offset++]) & 0xff;
        this.setLength(value);

        /* Check offset */
        if (this.getAttributeSize() + srcOffset > array.length) {
            // The four header bytes are read before this check, so the caller must make sure they
            // exist. After that, a length running past the array end lands here; for example,
            // length 5 at offset 0 needs 9 bytes in the array.
            throw new IllegalArgumentException(
                "Invalid format causes parsing error! -array size["
                + array.length + "]  length[" + this.getLength() + "]Offset[" + srcOffset + "]");
        }


        // Unknown types fall through with no nested object, but type and length are kept, so
        // getAttributeSize still lets a caller step over them.
        switch (this.getType()) {
            case ID_DEVICE_NAME:
                deviceName = new DeviceName(array, srcOffset);
                break;
            case ID_PRIMARY_DEVICE_TYPE:
                primaryDeviceType = new PrimaryDeviceType(array, srcOffset);

                break;
            case ID_SECONDARY_DEVICE_TYPE_LIST:
                secondaryDeviceType = new SecondaryDeviceType(array, srcOffset);
                break;
            case ID_OOB_DEVICE_PASSWORD:
                oobDevicePassword = new OobDevicePassword(array, srcOffset);
                break;
        }
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    /**
     * In this base class the length is left as it is; each subclass replaces this to recompute the
     * length from its content.
     */
    public void updateLength() {
        setLength(getLength());
    }

    /**
     * Sizes the buffer from the nested attribute's stored length, which is read before the nested
     * getBytes refreshes it, so that length must already match the content. Returns null when no
     * nested attribute is set.
     */
    public byte[] getBytes() {
        ByteBuffer buff = null;



        if (deviceName != null) {
            buff = ByteBuffer.allocate(deviceName.getAttributeSize());
            buff.put(deviceName.getBytes());
        } else if (primaryDeviceType != null) {
            buff = ByteBuffer.allocate(primaryDeviceType.getAttributeSize());
            buff.put(primaryDeviceType.getBytes());
        } else if (secondaryDeviceType != null) {
            buff = ByteBuffer.allocate(secondaryDeviceType.getAttributeSize());
            buff.put(secondaryDeviceType.getBytes());
        } else if (oobDevicePassword != null) {
            buff = ByteBuffer.allocate(oobDevicePassword.getAttributeSize());
            buff.put(oobDevicePassword.getBytes());
        } else {
            return null;
        }

        return buff.array();
    }

    /**
     * Whole encoded size: the value length plus 2 bytes of type and 2 of length.
     */
    public int getAttributeSize() {
        return this.getLength() + 4;
    }

    /**
     * Device-name attribute whose value is kept as raw bytes.
     */
    public static class DeviceName extends WscAttribute {
        byte[] deviceNameValue = null;

        public DeviceName () {
            this.setType(ID_DEVICE_NAME);
        }


        public DeviceName (byte[] array, int srcOffset) {
            this.fillAttributeTlv(array,  srcOffset);
        }

        public byte[] getDeviceName() {
            return deviceNameValue;
        }

        /**
         * Keeps the given array itself rather than a copy and sets the length to its size; a null
         * argument throws NullPointerException here.
         */
        public void setDeviceName(byte[] deviceName) {
            deviceNameValue = deviceName;
            setLength(deviceNameValue.length);
        }

        /**
         * Reads type and length from the header at srcOffset, then reads the value starting 4
         * bytes later.
         */
        public void fillAttributeTlv(byte[] array, int srcOffset) {
            int offset = srcOffset;

            /* Read type */
            int value = ((int)(array[offset++]) & 0xff) << 8;
            value += (int)(array[offset++]) & 0xff;
            this.setType(value);

            /* Read length */
            value = ((int)(array[offset++]) & 0xff) << 8;
            value += (int)(array[offset++]) & 0xff;
            this.setLength(value);

            this.fillAttributeValue(array, offset);
        }
        /**
         * Takes the value with Utils.ByteArrCopy from srcOffset, using the length read from the
         * header as the byte count.
         */
        public void fillAttributeValue(byte[] array, int srcOffset) {
            int offset = srcOffset;

            /* Read Device Name Value */
            deviceNameValue = Utils.ByteArrCopy(array, offset, this.getLength());
        }

        /**
         * Recomputes the length from the stored name first, so the header matches the bytes
         * written. The name must have been set, by parsing or by setDeviceName, before this runs.
         */
        @Override
        public byte[] getBytes() {
            this.updateLength();

            ByteBuffer buff = ByteBuffer.allocate(this.getAttributeSize());
            buff.put(Utils.intTo2BytesArray(this.getType()));
            buff.put(Utils.intTo2BytesArray(this.getLength()));
            buff.put(deviceNameValue);

            return buff.array();
        }

        public void updateLength() {
            int length = 0;
            length +=  deviceNameValue.length;

            this.setLength(length);
        }


    }

    /**
     * One 8-byte device type, in wire order: 2 bytes of category id, 4 of OUI and 2 of
     * subcategory.
     */
    public static class DeviceTypeElement {
        public static final int SIZE_CATEGORY_ID = 2;
        public static final int SIZE_OUI = 4;
        public static final int SIZE_SUBCATEGORY = 2;
        public static final int SIZE_DEVICE_TYPE = SIZE_CATEGORY_ID + SIZE_OUI + SIZE_SUBCATEGORY;

        byte[] categoryId = new byte[SIZE_CATEGORY_ID];
        byte[] oui = new byte[SIZE_OUI];
        byte[] subCategory = new byte[SIZE_SUBCATEGORY];

        public DeviceTypeElement() {

        }

        /**
         * Splits 8 consecutive bytes starting at srcOffset into category id, OUI and subcategory.
         */
        public void setDeviceType(byte[] array, int srcOffset) {
            int offset = srcOffset;

            categoryId = Utils.ByteArrCopy(array, offset, SIZE_CATEGORY_ID);
            offset += SIZE_CATEGORY_ID;

            oui = Utils.ByteArrCopy(array, offset, SIZE_OUI);
            offset += SIZE_OUI;


            subCategory = Utils.ByteArrCopy(array, offset, SIZE_SUBCATEGORY);

        }

        /**
         * Replaces only the parts whose length is right and silently keeps the old value of any
         * other, so a wrong-sized argument is ignored rather than rejected.
         */
        public void setDeviceTypeValue(byte[] categoryId, byte[] oui, byte[] subCategory) {
            if (categoryId.length == SIZE_CATEGORY_ID) {
                this.categoryId = categoryId;
            }

            if (oui.length == SIZE_OUI) {
                this.oui = oui;
            }

            if (subCategory.length == SIZE_SUBCATEGORY) {
                this.subCategory = subCategory;
            }
        }


        public byte[] getCategoryId() {
            return categoryId;
        }

        public void setCategoryId(byte[] categoryId) {
            this.categoryId = categoryId;
        }

        public byte[] getOui() {
            return oui;
        }

        public void setOui(byte[] oui) {
            this.oui = oui;
        }

        public byte[] getSubCategory() {
            return subCategory;
        }

        public void setSubCategory(byte[] subCategory) {
            this.subCategory = subCategory;
        }


        /**
         * The buffer is exactly 8 bytes. Parts stored through the plain setters aren't
         * length-checked: a longer part makes put throw BufferOverflowException, and a shorter one
         * leaves zero bytes at the end.
         */
        public byte[] getBytes() {
            ByteBuffer buff = ByteBuffer.allocate(SIZE_DEVICE_TYPE);
            buff.put(this.categoryId);
            buff.put(this.oui);
            buff.put(this.subCategory);

            return buff.array();
        }
    }


    /**
     * Primary device type attribute, holding exactly one device type element.
     */
    public static class PrimaryDeviceType extends WscAttribute {
        DeviceTypeElement deviceType = new DeviceTypeElement();

        public PrimaryDeviceType() {
            this.setType(ID_PRIMARY_DEVICE_TYPE);
        }

        public PrimaryDeviceType(byte[] array, int srcOffset) {
            this.fillAttributeTlv(array, srcOffset);
        }


        /**
         * Reads the header and one 8-byte device type, then overwrites the parsed length with 8.
         * As a result this object reports an attribute size of 12 whatever the header said.
         */
        public void fillAttributeTlv(byte[] array, int srcOffset) {
            int offset = srcOffset;

            /* Read type */
            int value = ((int)(array[offset++]) & 0xff) << 8;
            value += (int)(array[offset++]) & 0xff;
            this.setType(value);

            /* Read length */
            value = ((int)(array[offset++]) & 0xff) << 8;
            value += (int)(array[offset++]) & 0xff;
            this.setLength(value);

            /* read device type */
            deviceType.setDeviceType(array, offset);


            this.updateLength();
        }

        @Override
        public byte[] getBytes() {
            this.updateLength();

            ByteBuffer buff = ByteBuffer.allocate(this.getAttributeSize());
            buff.put(Utils.intTo2BytesArray(this.getType()));
            buff.put(Utils.intTo2BytesArray(this.getLength()));

            buff.put(deviceType.getBytes());

            return buff.array();
        }

        /**
         * The length is fixed at the size of one device type element, 8 bytes.
         */
        public void updateLength() {
            int length = 0;
            length += deviceType.SIZE_DEVICE_TYPE;

            this.setLength(length);
        }
    }

    /**
     * Secondary device type list attribute, holding zero or more 8-byte device type elements back
     * to back.
     */
    public static class SecondaryDeviceType extends WscAttribute {
        public List<DeviceTypeElement> secondaryDeviceTypeList = new ArrayList<DeviceTypeElement>();


        public SecondaryDeviceType() {
            this.setType(ID_SECONDARY_DEVICE_TYPE_LIST);
        }
        public SecondaryDeviceType(byte[] array, int srcOffset) {
            this.fillAttributeTlv(array, srcOffset);
        }

        public void addSecondaryDeviceType(DeviceTypeElement devType) {
            secondaryDeviceTypeList.add(devType);
        }

        /**
         * Appends to the existing list, so calling this twice on one object adds the elements
         * twice.
         */
        public void fillAttributeTlv(byte[] array, int srcOffset) {
            int offset = srcOffset;

            /* Read type */
            int value = ((int)(array[offset++]) & 0xff) << 8;
            value += (int)(array[offset++]) & 0xff;
            this.setType(value);

            /* Read length */
            value = ((int)(array[offset++]) & 0xff) << 8;
            value += (int)(array[offset++]) & 0xff;
            this.setLength(value);

            this.fillAttributeValue(array, offset);
        }

        /**
         * Reads whole 8-byte elements while at least 8 bytes of the header length remain, skipping
         * any shorter tail. For example, length 20 gives 2 elements and ignores the last 4 bytes.
         */
        public void fillAttributeValue(byte[] array, int srcOffset) {
            int offset = srcOffset;

            int remainLength = this.getLength();

            /* Read Secondary Device Type Value */
            while (remainLength >= DeviceTypeElement.SIZE_DEVICE_TYPE) {
                DeviceTypeElement newDevType = new DeviceTypeElement();

                newDevType.setDeviceType(array, offset);
                secondaryDeviceTypeList.add(newDevType);

                offset += DeviceTypeElement.SIZE_DEVICE_TYPE;
                remainLength -= DeviceTypeElement.SIZE_DEVICE_TYPE;
            }
        }

        /**
         * The length is recomputed from the list before the buffer is sized, so the encoding is 4
         * + 8 × entries bytes. A tail skipped while parsing is not written out.
         */
        public byte[] getBytes() {
            this.updateLength();

            ByteBuffer buff = ByteBuffer.allocate(this.getAttributeSize());
            buff.put(Utils.intTo2BytesArray(this.getType()));
            buff.put(Utils.intTo2BytesArray(this.getLength()));

            for (DeviceTypeElement newDevType : secondaryDeviceTypeList) {
                buff.put(newDevType.getBytes());
            }


            return buff.array();
        }

        /**
         * Counts 8 bytes per entry; an empty list gives length 0 and a 4-byte attribute.
         */
        public void updateLength() {
            int length = 0;

            for (DeviceTypeElement newDevType : secondaryDeviceTypeList) {
                length +=  newDevType.SIZE_DEVICE_TYPE;
            }


            this.setLength(length);
        }


    }

    /**
     * Two-byte big-endian password id, with named values for it.
     */
    public static class DevicePasswordId {
        public static final int SIZE_PASSWORD_ID = 2;
        public static final int DEFAULT_PIN = 0x0000;
        public static final int USER_SPECIFIED = 0x0001;
        public static final int MACHINE_SPECIFIED = 0x0002;
        public static final int REKEY = 0x0003;
        public static final int PUSH_BUTTON = 0x0004;
        public static final int REGISTRAR_SPECIFIED = 0x0005;
        public static final int NFC_CONNECTION_HANDOVER = 0x0007;


        public byte[] devicePasswordId = new byte[SIZE_PASSWORD_ID];

        /**
         * Combines the two stored bytes big-endian; for example, {0x00, 0x04} gives 4, which
         * equals PUSH_BUTTON.
         */
        public int getDevicePasswordId() {
            int value = ((int) (devicePasswordId[0])& 0xff) << 8;
            value += (int) (devicePasswordId[1]) & 0xff;

            return value;
        }

        public void setDevicePasswordId(int devicePasswordId) {
            this.devicePasswordId = Utils.intTo2BytesArray(devicePasswordId);
        }


        /**
         * Returns the stored array itself, so changes to the result change this id.
         */
        public byte[] getBytes() {
            return this.devicePasswordId;
        }
    }

    /**
     * OOB device password attribute with a fixed 30-byte value: a 20-byte public key hash, a
     * 2-byte password id and an 8-byte password.
     */
    public static class OobDevicePassword extends WscAttribute {
        static final int SIZE_KEY_HASH = 20;
        static final int SIZE_PASSWORD_ID = 2;
        static final int SIZE_PASSWORD = 8;
        static final int SIZE_OOB_DEVICE_PASSWORD = SIZE_KEY_HASH + SIZE_PASSWORD_ID + SIZE_PASSWORD;


        public byte[] publicKeyHashData = new byte[SIZE_KEY_HASH];
        public DevicePasswordId passwordId = new DevicePasswordId();
        public byte[] password = new byte[SIZE_PASSWORD];


        public OobDevicePassword() {
            this.setType(ID_OOB_DEVICE_PASSWORD);
        }
        public OobDevicePassword(byte[] array, int srcOffset) {
            this.fillAttributeTlv(array, srcOffset);
        }


        public byte[] getPublicKeyHashData() {
            return publicKeyHashData;
        }

        public void setPublicKeyHashData(byte[] publicKeyHashData) {
            this.publicKeyHashData = publicKeyHashData;
        }

        public DevicePasswordId getPasswordId() {
            return passwordId;
        }

        public void setPasswordId(DevicePasswordId passwordId) {
            this.passwordId = passwordId;
        }

        public byte[] getPassword() {
            return password;
        }

        public void setPassword(byte[] password) {
            this.password = password;
        }

        /**
         * Reads the header, then the fixed-size value starting 4 bytes after srcOffset.
         */
        public void fillAttributeTlv(byte[] array, int srcOffset) {
            int offset = srcOffset;

            /* Read type */
            int value = ((int)(array[offset++]) & 0xff) << 8;
            value += (int)(array[offset++]) & 0xff;
            this.setType(value);

            /* Read length */
            value = ((int)(array[offset++]) & 0xff) << 8;
            value += (int)(array[offset++]) & 0xff;
            this.setLength(value);


            this.fillAttributeValue(array, offset);
        }

        /**
         * Reads 30 bytes from srcOffset whatever the header length says, so the caller's bounds
         * check covers them only when that length is at least 30. The password id object is kept
         * and only its byte array is replaced.
         */
        public void fillAttributeValue(byte[] array, int srcOffset) {
            int offset = srcOffset;

            publicKeyHashData = Utils.ByteArrCopy(array, offset, SIZE_KEY_HASH);
            offset += SIZE_KEY_HASH;

            passwordId.devicePasswordId = Utils.ByteArrCopy(array, offset, SIZE_PASSWORD_ID);
            offset += SIZE_PASSWORD_ID;

            password = Utils.ByteArrCopy(array, offset, SIZE_PASSWORD);


        }
        /**
         * The length is reset to 30 before writing. The three value arrays can be set through the
         * setters without a size check, so they must be 20, 2 and 8 bytes long for the 34-byte
         * buffer to fill exactly.
         */
        @Override
        public byte[] getBytes() {
            this.updateLength();

            ByteBuffer buff = ByteBuffer.allocate(this.getAttributeSize());
            buff.put(Utils.intTo2BytesArray(this.getType()));
            buff.put(Utils.intTo2BytesArray(this.getLength()));

            buff.put(publicKeyHashData);
            buff.put(passwordId.getBytes());
            buff.put(password);

            return buff.array();
        }

        public void updateLength() {
            int length = 0;
            length +=  SIZE_OOB_DEVICE_PASSWORD;

            this.setLength(length);
        }

    }


}
