/*
 * Converts single P2P attributes between objects and a type-length-value byte layout: a one-byte
 * type, a two-byte big-endian length and the value. The wrapper P2pAttribute reads the header,
 * checks that the declared length fits in the array, then builds one typed subclass for
 * capability, group owner intent, operating channel or device info. That subclass rereads the
 * header from the same offset and decodes its own value. The first non-null typed field, in the
 * order device info, capability, operating channel, group owner intent, decides both
 * getAttributeId and getBytes. getAttributeSize adds the three header bytes to the stored length,
 * and callers use it to step to the next attribute.
 */
package com.sec.android.band.protocol;

import android.util.Log;

import com.sec.android.band.utility.Utils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * A wrapper built by a constructor holds at most one typed attribute. Attributes of any other type
 * keep only their type and length, report id 0 from getAttributeId and serialize to null.
 */
public class P2pAttribute {
	private static final String LOG_TAG = P2pAttribute.class.getSimpleName();
	private static final Boolean DBG = Configuration.DBG;

	public byte type = 0;
	/**
	 * Length of the value field only, excluding the three header bytes; 0 to 65535 when read from
	 * bytes.
	 */
	public int length = 0;
	public int actualLength = 0;
	
	static final int SIZE_ATTRIBUTE_TYPE = 2;
	static final int SIZE_ATTRIBUTE_LENGTH = 2;
	
	public static final int ID_STATUS = 0;
	public static final int ID_MINOR_REASON_CODE = 1;
	public static final int ID_P2P_CAPABILITY = 2;
	public static final int ID_P2P_DEVICE_ID = 3;
	public static final int ID_GROUP_OWNER_INTENT = 4;
	public static final int ID_CONFIGURATION_TIMEOUT = 5;
	
	public static final int ID_LISTEN_CHANNEL = 6;
	public static final int ID_P2P_GROUP_BSSID = 7;
	public static final int ID_EXTENDED_LISTEN_TIMING = 8;
	public static final int ID_INTENDED_P2P_INTERFACE_ADDRESS = 9;
	
	public static final int ID_P2P_MANAGEABILITY = 10;
	public static final int ID_CHANNEL_LIST = 11;
	public static final int ID_NOTICE_OF_ABSENCE = 12;
	public static final int ID_P2P_DEVICE_INFO = 13;
	
	public static final int ID_P2P_GROUP_INFO = 14;
	public static final int ID_P2P_GROUP_ID = 15;
	public static final int ID_P2P_INTERFACE = 16;
	public static final int ID_OPERATING_CHANNEL = 17;
	
	public static final int ID_INVITATION_FLAGS = 18;
	public static final int ID_OOB_GO_NEGOTIATION_CHANNEL = 19;
	public static final int ID_UNUSED = 20;
	public static final int ID_VENDOR_SPECIFIC_ATTRIBUTE = 221;
	
	public P2pDeviceInfoAttribute p2pDeviceInfoAttribute = null;
	public P2pCapabilityAttribute p2pCapabilityAttribute = null;
	public GroupOwnerIntentAttribute groupOwnerIntentAttribute = null;
	public OperatingChannelAttribute operatingChannelAttribute = null;
	
	/**
	 * Returns 0 when no typed field is set, which is also the value of ID_STATUS, so this id alone
	 * does not tell an unknown attribute from a status one.
	 */
	public int getAttributeId(){
		int attID = 0;
		
		if (p2pDeviceInfoAttribute != null)
			attID = ID_P2P_DEVICE_INFO;
		else if (p2pCapabilityAttribute != null)
			attID = ID_P2P_CAPABILITY;
		else if (operatingChannelAttribute != null)
			attID = ID_OPERATING_CHANNEL;
		else if (groupOwnerIntentAttribute != null)
			attID = ID_GROUP_OWNER_INTENT; 
			
		return attID;
	}
	
	public P2pAttribute() {
		
	}
	
	/**
	 * Stores the id as the wrapper type and creates an empty typed object for the four supported
	 * ids. Any other id leaves every typed field null, so getBytes then returns null.
	 */
	public P2pAttribute(int attribute) {
		setType((byte)attribute);
		
		switch(attribute){
		case ID_P2P_CAPABILITY:
			p2pCapabilityAttribute = new P2pCapabilityAttribute();
			break;
		case ID_P2P_DEVICE_INFO:
			p2pDeviceInfoAttribute = new P2pDeviceInfoAttribute();
			break;			
		case ID_GROUP_OWNER_INTENT:
			groupOwnerIntentAttribute = new GroupOwnerIntentAttribute();
			break;
		case ID_OPERATING_CHANNEL:
			operatingChannelAttribute = new OperatingChannelAttribute();
			break;
		default:
			break;
		}
	}
	public P2pAttribute(byte[] bytes, int offset) {
		parse(bytes, offset);
	}
	
	public void parse(byte[] bytes, int offset) {
		int bytePos = 0;
		// At least the type byte and both length bytes must remain after offset, else
		// IllegalArgumentException.
		checkAvailable(bytes, offset, 1 + SIZE_ATTRIBUTE_LENGTH);
		
		setType(bytes[offset + bytePos++]);
				
		// The length is big-endian; masking with 0xFF keeps bytes above 0x7F positive, e.g. 0x01
		// 0x2C gives 256 + 44 = 300.
		int iByte1 = bytes[offset + bytePos++] & 0xFF;
		int iByte2 = bytes[offset + bytePos++] & 0xFF;		
		setLength((iByte1 << 8) + iByte2);         
		
		Log.i(LOG_TAG, "array size[" + bytes.length + "]  length[" + getLength() + "] Offset[" + offset + "] att id = " + getType());
		// The declared value must fit in what follows the header: with a 20-byte array, offset 5
		// and length 13, 20 - 5 - 3 = 12 < 13, so parsing fails.
		if (bytes.length - offset - 1 - SIZE_ATTRIBUTE_LENGTH < getLength()) {
			throw new IllegalArgumentException("Invalid format causes parsing error! " +
					"-array size[" + bytes.length + "]  length[" + getLength() + "] Offset[" + offset + "] att id = " + getType());
		}
		
		// Each typed constructor gets the same offset, not the start of the value, because it
		// decodes the header again itself. getType is a byte, and the four case ids fit in a byte,
		// so they match directly.
		switch(getType()){
		case ID_P2P_CAPABILITY:
			p2pCapabilityAttribute = new P2pCapabilityAttribute(bytes, offset);
			break;
		case ID_P2P_DEVICE_INFO:
			p2pDeviceInfoAttribute = new P2pDeviceInfoAttribute(bytes, offset);			
			break;			
		case ID_GROUP_OWNER_INTENT:
			groupOwnerIntentAttribute = new GroupOwnerIntentAttribute(bytes, offset);
			break;
		case ID_OPERATING_CHANNEL:
			operatingChannelAttribute = new OperatingChannelAttribute(bytes, offset);
			break;
		// Other types keep only their header; callers still step past them with getAttributeSize,
		// which uses the length read above.
		default:
			break;
		}
	}
	
	/**
	 * Shared bounds check for every reader here: it rejects a negative offset or size, or fewer
	 * than size bytes after offset.
	 */
	private static void checkAvailable(byte[] bytes, int offset, int size) {
		if (offset < 0 || size < 0 || bytes.length - offset < size) {
			throw new IllegalArgumentException("Invalid format causes parsing error! " +
					"-array size[" + bytes.length + "] Offset[" + offset + "] size[" + size + "]");
		}
	}
	
	public byte getType() {
		return type;
	}
	
	public void setType(byte type) {
		this.type = type;
	}
	
	public int getLength() {
		return this.length;
	}

	/**
	 * Set the length of value field
	 * 
	 * @param length: the length of the "value" field 
	 */
	public void setLength(int length) {	
		this.length = length;
	}
	
	public void updateLength(){
		int length = getLength();
		
		setLength(length);
	}
	
	/**
	 * Only the first non-null typed field is written, in the same priority as getAttributeId. The
	 * capability, channel and intent fields recompute their length before the buffer is sized; the
	 * device info field uses its stored length, so that length must match its content.
	 */
	public byte[] getBytes() {
		ByteBuffer attributeBuff = null;
		
		if (p2pDeviceInfoAttribute != null){
			attributeBuff = ByteBuffer.allocate(p2pDeviceInfoAttribute.getAttributeSize());
			attributeBuff.put(p2pDeviceInfoAttribute.getBytes());
		}
		else if (p2pCapabilityAttribute != null){
			p2pCapabilityAttribute.updateLength();
			attributeBuff = ByteBuffer.allocate(p2pCapabilityAttribute.getAttributeSize());
			attributeBuff.put(p2pCapabilityAttribute.getBytes());
		}
		else if (operatingChannelAttribute != null){
			operatingChannelAttribute.updateLength();
			attributeBuff = ByteBuffer.allocate(operatingChannelAttribute.getAttributeSize());
			attributeBuff.put(operatingChannelAttribute.getBytes());
		}
		else if (groupOwnerIntentAttribute != null){
			groupOwnerIntentAttribute.updateLength();
			attributeBuff = ByteBuffer.allocate(groupOwnerIntentAttribute.getAttributeSize());
			attributeBuff.put(groupOwnerIntentAttribute.getBytes());
		}
		else
			return null;
		return attributeBuff.array();
	}
	
	/**
	 * Returns 3 plus the stored value length, e.g. 3 + 2 = 5 for a capability attribute; a wrapper
	 * built with the int constructor keeps length 0 and reports 3.
	 */
	public int getAttributeSize(){
		int attributeSize = 0;
		
		// the type field takes one byte on the wire
		attributeSize = 1 + SIZE_ATTRIBUTE_LENGTH + getLength();
		
		return attributeSize;
	}
	
	/**
	 * Bit flags for deviceCapabilityBitmap: OR the value fields together, e.g. SERVICE_DISCOVERY |
	 * CONCURRENT_OPERATION = 1 | 4 = 5, and pass the result to setAttributeValue.
	 */
	public enum DeviceCapaBitMap{
		SERVICE_DISCOVERY(1), P2P_CLIENT_DISCOVERABILITY(2), 
		CONCURRENT_OPERATION(4), P2P_INFRASTRUCTURE_MANAGED(8),
		P2P_DEVICE_LIMIT(16), P2P_INVITATION_PROCEDURE(32);
		
		public int value = 0;
		DeviceCapaBitMap(int value){
			this.value = value;
		}
	}
	
	/**
	 * Bit flags for groupCapabilityBitmap; the eight values fill one byte, so setting all of them
	 * gives 255.
	 */
	public enum GroupCapaBitMap{
		P2P_GROUP_OWNER(1), PERSISTENT_P2P_GROUP(2), 
		P2P_GROUP_LIMIT(4), INTRA_BSS_DISTRIBUTION(8),
		CROSS_CONNECTION(16), PERSISTENT_RECONNECT(32),
		GROUP_FORMATION(64), IP_ADDRESS_ALLOCATION(128);
		
		public int value = 0;
		GroupCapaBitMap(int value){
			this.value = value;
		}
	}
	
	/**
	 * The value is two bytes: the device capability bitmap, then the group capability bitmap.
	 */
	public static class P2pCapabilityAttribute extends P2pAttribute {
		public byte deviceCapabilityBitmap = 0;
		public byte groupCapabilityBitmap = 0;
		
		static final int SIZE_P2P_CAPABILITY = 2;
		static final int SIZE_DEV_CAPA_BITMAP = 1;
		static final int SIZE_GROUP_CAPA_BITMAP = 1;
		
		/**
		 * Constructor
		 */
		public P2pCapabilityAttribute() {
			setType((byte)P2pAttribute.ID_P2P_CAPABILITY);
		}
		
		public P2pCapabilityAttribute(byte[] bytes, int offset) {
			fillAttributeTlv(bytes, offset);
		}
		
		/**
		 * Fill each values of each field for this attribute
		 * 
		 * @param bytes : input array for creating the attribute
		 * @param offset : offset of the input bytes
		 */
		public void fillAttributeTlv(byte[] bytes, int offset){
			int bytePos = offset;
			checkAvailable(bytes, bytePos, 1 + SIZE_ATTRIBUTE_LENGTH);
			
			setType(bytes[bytePos++]);
			
			int iByte1 = bytes[bytePos++] & 0xFF;
			int iByte2 = bytes[bytePos++] & 0xFF;		
			setLength((iByte1 << 8) + iByte2);
			
			fillAttributeValue(bytes, bytePos);
		}
		
		/**
		 * Reads two fixed bytes from offset whatever the header length says, so a longer declared
		 * value leaves its extra bytes unread here; the wrapper still skips them using the header
		 * length.
		 */
		public void fillAttributeValue(byte[] bytes, int offset){			
			int bytePos = offset;
			
			checkAvailable(bytes, bytePos, SIZE_P2P_CAPABILITY);
			deviceCapabilityBitmap = bytes[bytePos++];
			groupCapabilityBitmap = bytes[bytePos++];
		}
		
		/**
		 * Set each values of each field for this attribute
		 *
		 * @param devCapaBitmap : set the device capability according to the device capability bitmap 
		 * @param groupCapaBitmap : set the group capability according to the group capability bitmap
		 */
		public void setAttributeValue(int devCapaBitmap, int groupCapaBitmap){			
			setType((byte)ID_P2P_CAPABILITY);
			
			// Only the low eight bits are kept, so 0x105 is stored as 0x05.
			deviceCapabilityBitmap = (byte) (devCapaBitmap & 0xFF);
			groupCapabilityBitmap = (byte) (groupCapaBitmap & 0xFF);
			
			setLength(SIZE_P2P_CAPABILITY);
		}
		
		public void updateLength(){
			int length = SIZE_DEV_CAPA_BITMAP + SIZE_GROUP_CAPA_BITMAP;
			
			setLength(length);
		}
		
		/**
		 * Allocates 3 + 2 bytes and fills them in order: type, length, device bitmap, group
		 * bitmap.
		 */
		public byte[] getBytes() {
			updateLength();
			ByteBuffer buff = ByteBuffer.allocate(getAttributeSize());
			
			buff.put(getType());
			buff.put(Utils.intTo2BytesArray(getLength()));
			buff.put(deviceCapabilityBitmap);
			buff.put(groupCapabilityBitmap);
			
			return buff.array();
		}				
	}
		
	/**
	 * The value is five bytes: three country bytes, the operating class and the channel number.
	 */
	public static class OperatingChannelAttribute extends P2pAttribute{
		public byte[] countryString = new byte[3];
		public byte operatingClass = 0;
		public byte operatingChannel = 0;
		
		static final int SIZE_OPERATING_CH_ATT = 5;
		static final int SIZE_COUNTRY_STRING = 3;
		static final int SIZE_OPERATING_CLASS = 1;
		static final int SIZE_CHANNEL_NUMBER = 1;
		
		public OperatingChannelAttribute() {
			setType((byte)P2pAttribute.ID_OPERATING_CHANNEL);
		}
		
		public OperatingChannelAttribute(byte[] bytes, int offset) {
			fillAttributeTlv(bytes, offset);
		}
		
		public void fillAttributeTlv(byte[] bytes, int offset){
			int bytePos = offset;
			checkAvailable(bytes, bytePos, 1 + SIZE_ATTRIBUTE_LENGTH);
			setType(bytes[bytePos++]);
			int iByte1 = bytes[bytePos++] & 0xFF;
			int iByte2 = bytes[bytePos++] & 0xFF;		
			setLength((iByte1 << 8) + iByte2);
			
			fillAttributeValue(bytes, bytePos);
		}
		
		public void fillAttributeValue(byte[] bytes, int offset){
			int bytePos = offset;
			// All five value bytes must be present after offset; the header length is not
			// consulted.
			checkAvailable(bytes, bytePos, SIZE_OPERATING_CH_ATT);
			countryString = Utils.ByteArrCopy(bytes, bytePos, SIZE_COUNTRY_STRING);
			
			bytePos += SIZE_COUNTRY_STRING;
			
			operatingClass = bytes[bytePos++];
			operatingChannel = bytes[bytePos++];
		} 
		
		public byte[] getCountryString() {
			return countryString;
		}
	
		/**
		 * Unlike setOperatingChannelValue, this setter does no length check. getBytes sizes its
		 * buffer for exactly three country bytes, so the array set here must have that length.
		 */
		public void setCountryString(byte[] countryString) {
			this.countryString = countryString;
		}
		
		public byte getOperatingClass() {
			return operatingClass;
		}
	
		public void setOperatingClass(byte operatingClass) {
			this.operatingClass = operatingClass;
		}
		
		public byte getOperatingChannel() {
			return operatingChannel;
		}
		
		public void setOperatingChannel(byte operatingChannel) {
			this.operatingChannel = operatingChannel;
		}
		
		/**
		 * A country array of any length other than three is ignored, and the previous country
		 * bytes stay. The class and channel are always replaced, and the length is reset to 5.
		 */
		public void setOperatingChannelValue(byte[] country, byte operClass, byte operCh){
			if (country.length == 3)
				countryString = country;
			
			operatingClass = operClass;
			operatingChannel = operCh;
			
			updateLength();
		}
		
		public void updateLength(){
			int length = SIZE_COUNTRY_STRING + SIZE_OPERATING_CLASS + SIZE_CHANNEL_NUMBER;
			
			setLength(length);
		}
		
		public byte[] getBytes() {
			updateLength();
			ByteBuffer buff = ByteBuffer.allocate(getAttributeSize());
			
			buff.put(getType());
			buff.put(Utils.intTo2BytesArray(getLength()));
			buff.put(countryString);
			buff.put(operatingClass);
			buff.put(operatingChannel);
					
			return buff.array();
		}
	}
		
	/**
	 * The value is a single byte holding the group owner intent.
	 */
	public static class GroupOwnerIntentAttribute extends P2pAttribute{
		public byte goIntent = 0;
		
		static final int SIZE_GO_INTENT = 1;
		
		/**
		 * Constructor
		 */
		public GroupOwnerIntentAttribute() {
			setType((byte)P2pAttribute.ID_GROUP_OWNER_INTENT);
		}
		
		public GroupOwnerIntentAttribute(byte[] bytes, int offset) {
			fillAttributeTlv(bytes, offset);
		}
		
		public byte getGoIntent() {
			return goIntent;
		}
		
		public void setGoIntent(byte newGoIntent) {
			goIntent = newGoIntent;
			setLength(1);
		}
		
		public void fillAttributeTlv(byte[] bytes, int offset){
			int bytePos = offset;
			checkAvailable(bytes, bytePos, 1 + SIZE_ATTRIBUTE_LENGTH);
			
			setType(bytes[bytePos++]);
			
			int iByte1 = bytes[bytePos++] & 0xFF;
			int iByte2 = bytes[bytePos++] & 0xFF;		
			setLength((iByte1 << 8) + iByte2);
			
			fillAttributeValue(bytes, bytePos);
		}
		
		/**
		 * Reads one byte at offset; only that byte must be present.
		 */
		public void fillAttributeValue(byte[] bytes, int offset){
			int bytePos = offset;
			
			checkAvailable(bytes, bytePos, SIZE_GO_INTENT);
			goIntent = bytes[bytePos];
		}
		
		public void updateLength(){
			setLength(SIZE_GO_INTENT);
		}
		
		public byte[] getBytes() {
			updateLength();
			ByteBuffer buff = ByteBuffer.allocate(getAttributeSize());
			
			buff.put(getType());
			buff.put(Utils.intTo2BytesArray(getLength()));
			buff.put(goIntent);
						
			return buff.array();
		}					
	}
	
	/**
	 * Value layout: 6-byte device address, 2-byte config methods, 8-byte primary device type,
	 * 1-byte count, then that many 8-byte secondary types, then the device name attribute held in
	 * devName.
	 */
	public static class P2pDeviceInfoAttribute extends P2pAttribute{
		public byte[] devAddr = new byte[6];
		public byte[] wpsConfigMethodsSupported = new byte[2];
		public DeviceTypeElement primDevType = new DeviceTypeElement();
		public byte numOfSecondaryDeviceType = 0;
		public List<DeviceTypeElement> secondDevTypeList = new ArrayList<DeviceTypeElement>();
		// WSC Device Name attribute
		public WscAttribute devName = new WscAttribute(WscAttribute.ID_DEVICE_NAME);
		
		public static final int SIZE_DEVICE_ADDRESS = 6;
		public static final int SIZE_WPS_CONFIG_METHOD = 2;		
						
		/**
		 * Constructor
		 */
		public P2pDeviceInfoAttribute() {
			setType((byte)P2pAttribute.ID_P2P_DEVICE_INFO);
		}
		
		public P2pDeviceInfoAttribute(byte[] bytes, int offset) {
			fillAttributeTlv(bytes, offset);
		}
		
		public byte[] getDevAddr() {
			return devAddr;
		}
	
		public void setDevAddr(byte[] devAddr) {
			this.devAddr = devAddr;
		}
		
		public byte[] getWpsConfigMethodsSupported() {
			return wpsConfigMethodsSupported;
		}
	
		public void setWpsConfigMethodsSupported(byte[] configMethod) {
			wpsConfigMethodsSupported = configMethod;
		}
		
		public void fillAttributeTlv(byte[] bytes, int offset){
			int bytePos = offset;
			checkAvailable(bytes, bytePos, 1 + SIZE_ATTRIBUTE_LENGTH);
			
			setType(bytes[bytePos++]);
			
			int iByte1 = bytes[bytePos++] & 0xFF;
			int iByte2 = bytes[bytePos++] & 0xFF;		
			setLength((iByte1 << 8) + iByte2);
						
			fillAttributeValue(bytes, bytePos);
		}
		
		/**
		 * Only the address and the count byte are required. The config methods and the primary
		 * type are read only if enough bytes remain; otherwise they keep their previous values.
		 */
		public void fillAttributeValue(byte[] bytes, int offset){
			int index, bytePos = offset;
			
			checkAvailable(bytes, bytePos, SIZE_DEVICE_ADDRESS);
			devAddr = Utils.ByteArrCopy(bytes, bytePos, SIZE_DEVICE_ADDRESS);
			bytePos += SIZE_DEVICE_ADDRESS;
			
			// These availability checks measure to the end of the whole array, not to the end
			// given by this attribute's header length.
			if(bytes.length - bytePos >= SIZE_WPS_CONFIG_METHOD){
				wpsConfigMethodsSupported = Utils.ByteArrCopy(bytes, bytePos, SIZE_WPS_CONFIG_METHOD);
				bytePos += SIZE_WPS_CONFIG_METHOD;
			}
			
			if(bytes.length - bytePos >= DeviceTypeElement.SIZE_DEVICE_TYPE){
				primDevType.setDeviceType(bytes, bytePos);
				bytePos += DeviceTypeElement.SIZE_DEVICE_TYPE;
			}
			
			checkAvailable(bytes, bytePos, 1);
			// The count byte is read as unsigned, 0 to 255. Parsed entries are appended to the list,
			// which is never cleared.
			numOfSecondaryDeviceType = bytes[bytePos++];
			// Each secondary type needs eight bytes, and setDeviceType throws
			// IllegalArgumentException when one is cut short. For example, count 3 with 20 bytes
			// left reads two entries and fails on the third.
			if(numOfSecondaryDeviceType != 0){
				for(index=0; index<(numOfSecondaryDeviceType & 0xFF); index++){
					DeviceTypeElement addDevType = new DeviceTypeElement();
					addDevType.setDeviceType(bytes, bytePos);
					secondDevTypeList.add(addDevType);
					bytePos += DeviceTypeElement.SIZE_DEVICE_TYPE;
				}
			}
			
			// Any bytes left in the array are passed to the device name attribute, starting at
			// bytePos. With none left, devName keeps the object it was built with.
			if(bytePos < bytes.length){
				devName.deviceName.fillAttributeTlv(bytes, bytePos);
				// An over-long name is only logged, and only when DBG is set; parsing continues.
				if(devName.getLength() > 32)
					if(DBG) Log.i(LOG_TAG, "P2pAttribute : Device Name lenght is exceeded.");
			}		
		}
		
		public byte[] getBytes() {
			ByteBuffer buff = ByteBuffer.allocate(getAttributeSize());
			
			buff.put(getType());
			buff.put(Utils.intTo2BytesArray(getLength()));
			buff.put(devAddr);
			buff.put(wpsConfigMethodsSupported);
			buff.put(primDevType.getBytes());
			// The count byte written here and the list entries written below are independent.
			// updateLength sizes the secondary part from this count, so the count must equal
			// secondDevTypeList.size().
			buff.put(numOfSecondaryDeviceType);
			for(DeviceTypeElement addDevType : secondDevTypeList) 
				buff.put(addDevType.getBytes());
			buff.put(devName.deviceName.getBytes());
						
			return buff.array();
		}
		
		/**
		 * The fixed part is 6 + 2 + 8 + 1 = 17 bytes. With two secondary types and a device name
		 * attribute of size 10, the value length is 17 + 16 + 10 = 43, and getAttributeSize gives
		 * 46.
		 */
		public void updateLength(){
			// device address, config methods, primary device type and the secondary type count
			int length = SIZE_DEVICE_ADDRESS + SIZE_WPS_CONFIG_METHOD + DeviceTypeElement.SIZE_DEVICE_TYPE + 1;
			
			// Masking reads a count byte such as 0xFF as 255, the same way fillAttributeValue
			// loops over it.
			length += (numOfSecondaryDeviceType & 0xFF) * DeviceTypeElement.SIZE_DEVICE_TYPE;
			length += devName.deviceName.getAttributeSize();
			setLength(length);
		}
		
		/**
		 * An 8-byte device type: 2-byte category, 4-byte OUI and 2-byte subcategory, kept in that
		 * order on the wire.
		 */
		public static class DeviceTypeElement {			
			static final int SIZE_CATEGORY_ID = 2;
			static final int SIZE_OUI = 4;
			static final int SIZE_SUBCATEGORY = 2;
			static final int SIZE_DEVICE_TYPE = SIZE_CATEGORY_ID+SIZE_OUI+SIZE_SUBCATEGORY;
			
			byte[] categoryId = new byte[2];
			byte[] oui = new byte[4];
			byte[] subCategory = new byte[2];		
			
			/**
			 * All eight bytes must remain after offset, else IllegalArgumentException is thrown
			 * before any field changes.
			 */
			public void setDeviceType(byte[] bytes, int offset){
				int bytePos = offset;
				
				checkAvailable(bytes, bytePos, SIZE_DEVICE_TYPE);
				categoryId = Utils.ByteArrCopy(bytes, bytePos, SIZE_CATEGORY_ID);
				bytePos += SIZE_CATEGORY_ID;
				oui = Utils.ByteArrCopy(bytes, bytePos, SIZE_OUI);
				bytePos += SIZE_OUI;
				subCategory = Utils.ByteArrCopy(bytes, bytePos, SIZE_SUBCATEGORY);
			} 
			
			/**
			 * Each argument is taken only if it has the exact field size; a wrong-sized argument
			 * is ignored and the old value stays.
			 */
			public void setDeviceTypeValue(byte[] category, byte[] ouiVale, byte[] subCat){
				if (category.length == SIZE_CATEGORY_ID)
					categoryId = category;
				
				if (ouiVale.length == SIZE_OUI)
					oui = ouiVale;
				
				if (subCat.length == SIZE_SUBCATEGORY)
					subCategory = subCat;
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
			 * The buffer is exactly 8 bytes, so arrays assigned through the plain setters must
			 * keep their sizes of 2, 4 and 2.
			 */
			public byte[] getBytes() {
				ByteBuffer buff = ByteBuffer.allocate(SIZE_DEVICE_TYPE);
				
				buff.put(categoryId);
				buff.put(oui);
				buff.put(subCategory);
							
				return buff.array();
			}
		}
	}
}
