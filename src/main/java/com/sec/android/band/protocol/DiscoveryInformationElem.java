/*
 * Parses, builds and serializes a discovery information element. The element is a byte record made
 * of a three-byte type/length/version header, a counted list of five-byte device types, three
 * counted TLV lists (available services, intended services, fast initial link setup), a counted
 * list of connected devices, and a length-prefixed extended field. Parsing walks the record once
 * with a running offset and checks before each read that enough bytes remain, throwing
 * IllegalArgumentException otherwise. Callers add entries through the set methods, and getBytes
 * calls updateLength to recompute the length byte and total size before writing the fields in the
 * order parse reads them. The connected-device count is kept in its own field rather than taken
 * from the list, so setNumOfConnectedDevice must run after that list changes or getBytes throws.
 */
package com.sec.android.band.protocol;

import android.util.Log;

import com.sec.android.band.BandService;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The set methods append to the lists without calling updateLength, so getLength and
 * getActualLength are stale after them until updateLength or getBytes runs.
 */
public class DiscoveryInformationElem extends InformationElem {

    /**
     * Major and minor version are passed to setVersion in the constructor and to getVersion in
     * getIEVersion, which forms the header's third byte.
     */
    private static final byte IE_MAJOR_VER = 1;
    private static final byte IE_MINOR_VER = 0;
    
    public static final byte FILS_TYPE_MASTER_IPV4 = 0X01;
    public static final byte FILS_TYPE_SLAVE_IPV4 = 0X02;
    public static final byte FILS_TYPE_GATEWAY_IPV4 = 0X03;
    public static final byte FILS_TYPE_SUBNETMASK = 0X04;
    public static final byte FILS_TYPE_HW_ADDR = 0X05;
    public static final byte FILS_TYPE_OPERATING_CHANNEL = 0X06;
    public static final byte FILS_TYPE_GO_INTENT_VALUE = 0X07;
    
    
    /**
     * Service IDs accepted by getPredefinedService; any other ID makes it return null.
     */
    public static final int PREDEFINED_SERVICE_PAIRING = 0;
    public static final int PREDEFINED_SERVICE_SHARING = 1;


    private static final String LOG_TAG = BandService.class.getSimpleName();
    /**
     * Gates every log call and both dump methods.
     */
    private static final Boolean DBG = Configuration.DBG;
    
    /**
     * Set by parse from the received count, but getBytes overwrites it from deviceTypeList's size,
     * so the list decides what is serialized.
     */
    private byte numOfDeviceType = 0;
    private List<DeviceType> deviceTypeList = new ArrayList<DeviceType>();
    /**
     * Each TLV list is serialized preceded by one count byte taken from the list's size.
     */
    private List<TLV> availableServiceList = new ArrayList<TLV>(); // tuple (t, l, v)
    private List<TLV> intendedServiceList = new ArrayList<TLV>(); // tuple (t, l, v)
    private List<TLV> fastInitialLinkSetupList = new ArrayList<TLV>(); // tuple (t, l, v)
    /**
     * Written by getBytes as stored, not recounted, and it must equal connectedDeviceList's size
     * or getBytes throws.
     */
    private byte numOfConnectedDevice = 0;
    private List<ConnectedDevice> connectedDeviceList = new ArrayList<ConnectedDevice>();
    /**
     * A signed byte, so parse copies the field only for lengths 1 to 127, and setExtendedField
     * rejects anything longer than 127.
     */
    private byte extendedFieldLength = 0;
    /**
     * Stays null until parse reads a positive length or setExtendedField stores an array.
     */
    private byte[] extendedField = null;
    
    /**
     * Constructor for Discovery Information Element.
     */
    public DiscoveryInformationElem() {
        setVersion(IE_MAJOR_VER, IE_MINOR_VER);
        /* Discovery IE ID is 0x11 */
        setType(IE_TYPE_DISCOVERY);
        // Computed here so that the length getters are valid before any field is added.
        updateLength();
    }
    
    /**
     * Constructor for Discovery Information Element.
     * 
     * @param data Discovery info element received
     */
    public DiscoveryInformationElem(byte[] data) {
        if (DBG) Log.i(LOG_TAG, "DiscoveryInformationElem()");
        // Starts at offset 0, and throws IllegalArgumentException on null or truncated data.
        parse(data, 0);
    }

    /**
     * Constructor for Discovery Information Element.
     * 
     * @param data Discovery info element received
     * @param offset offset of info element
     */
    public DiscoveryInformationElem(byte[] data, int offset) {
        // The offset lets an element be read from inside a larger received buffer.
        parse(data, offset);       
    }
    
    /**
     * Parse Discovery Information Element.
     * 
     * @param data Discovery info element received
     * @param offset offset of info element
     */
    private void parse(byte[] data, int offset) throws IllegalArgumentException  {
        // i is the running read offset, and each section advances it by exactly the bytes it
        // consumed, so a miscount in one section shifts every field after it.
        int i = offset;
        int j = 0;
        
        // Rejected here, before the debug log touches data.length.
        if (data == null) throw new IllegalArgumentException();
        
        if (DBG) Log.i(LOG_TAG, "parse() input data size=" + data.length + ", offset=" + offset);
        /* set TLV */
        checkRemaining(data, i, 3);
        // The received length byte is kept only until updateLength recomputes it from the parsed
        // lists at the end of parsing.
        setTLV(data, i);
        i = i+3;       
        
        /* parse Number of Device Type */
        checkRemaining(data, i, 1);
        // Counts are read as signed bytes, so each loop runs only for counts 1 to 127; a count
        // byte of 0x80 or more reads as negative and yields no entries.
        numOfDeviceType = data[i++];
        
        /* parse Device Type(s) */
        if (numOfDeviceType > 0) {
            for (j=0; j<numOfDeviceType; j++ ) {
                 DeviceType newDeviceType = new DeviceType();
                 // fillDeviceType does its own bounds check, which is why no checkRemaining call
                 // precedes it.
                 newDeviceType.fillDeviceType(data, i);
                 deviceTypeList.add(newDeviceType);
                 i += newDeviceType.getDeviceTypeSize();
             }
        }
        
        /* parse Available Service */
        checkRemaining(data, i, 1);
        byte numOfAvailServiceTlv = data[i++];
        if (numOfAvailServiceTlv > 0) {
            for (j=0; j<numOfAvailServiceTlv; j++ ) {
                 TLV newTlv = new TLV();
                 // Ensures the TLV's type and length bytes and its whole value lie inside data
                 // before fillTLV reads them.
                 checkTlv(data, i);
                 newTlv.fillTLV(data, i);
                 availableServiceList.add(newTlv);                
                 // Advancing by the entry's own size puts i at the first byte after its value.
                 i += newTlv.getTlvSize();
             }
        }
        
        /* parse Intended Service */
        checkRemaining(data, i, 1);
        byte numOfIntendedServiceTlv = data[i++];
        if (numOfIntendedServiceTlv > 0) {
            for (j=0; j<numOfIntendedServiceTlv; j++ ) {
                 TLV newTlv = new TLV();
                 checkTlv(data, i);
                 newTlv.fillTLV(data, i);
                 intendedServiceList.add(newTlv);                 
                 i += newTlv.getTlvSize();
             }
        }
        
        /* parse Fast Initial Link Setup field */
        checkRemaining(data, i, 1);
        byte numOfFastInitialLinkSetupTlv = data[i++];
        if (numOfFastInitialLinkSetupTlv > 0) {
            for (j=0; j<numOfFastInitialLinkSetupTlv; j++ ) {
                 TLV newTlv = new TLV();
                 checkTlv(data, i);
                 newTlv.fillTLV(data, i);
                 fastInitialLinkSetupList.add(newTlv);                 
                 i += newTlv.getTlvSize();
             }
        }
        
        /* parse Number of Conneted Device */
        checkRemaining(data, i, 1);
        numOfConnectedDevice = data[i++];
        if (numOfConnectedDevice > 0) {
            for (j=0; j<numOfConnectedDevice; j++ ) {
                 ConnectedDevice newConnDev = new ConnectedDevice();
                 // One check covers the address type (1), address (6), connectivity type (3) and
                 // the device-type count byte, 11 bytes in all.
                 checkRemaining(data, i, ConnectedDevice.SIZE_DEVICE_ADDR_TYPE + ConnectedDevice.SIZE_DEVICE_ADDR
                         + ConnectedDevice.SIZE_CONNECTIVITY_TYPE + 1);
                 newConnDev.deviceAddrType = data[i++];
                 newConnDev.deviceAddr = ByteArrCopy(data, i, ConnectedDevice.SIZE_DEVICE_ADDR);
                 i += ConnectedDevice.SIZE_DEVICE_ADDR;                
                 newConnDev.connectivityType = ByteArrCopy(data, i, ConnectedDevice.SIZE_CONNECTIVITY_TYPE);
                 i += ConnectedDevice.SIZE_CONNECTIVITY_TYPE;
                 // This stored count drives the loop below, while ConnectedDevice.getBytes later
                 // writes the list size instead.
                 newConnDev.setNumOfDeviceTypeInConnDev(data[i++]);
                 for (int m=0; m<newConnDev.getNumOfDeviceTypeInConnDev(); m++) {
                     DeviceType newDevType = new DeviceType();
                     newDevType.fillDeviceType(data, i);
                     newConnDev.setDeviceType(newDevType);
                     // Each device type is a fixed five bytes, so the offset moves by
                     // SIZE_DEVICE_TYPE rather than a per-entry size.
                     i += DeviceType.SIZE_DEVICE_TYPE;
                 }
                 // Needed because the last device type may end exactly at the end of data, leaving
                 // no byte for the service count.
                 checkRemaining(data, i, 1);
                 newConnDev.setNumOfAvailableServiceInConnDev(data[i++]);
                 for (int k=0; k<newConnDev.getNumOfAvailableServiceInConnDev(); k++) {
                     TLV newTlv = new TLV();
                     checkTlv(data, i);
                     newTlv.fillTLV(data, i);
                     newConnDev.setAvailableService(newTlv);
                     i += newTlv.getTlvSize();
                 }
                 connectedDeviceList.add(newConnDev);
             }
        }
        
        /* Extended Field */
        checkRemaining(data, i, 1);
        // The extended field is the tail of the element, after all counted sections.
        extendedFieldLength = data[i++];
        if (extendedFieldLength > 0) {
            // For example, a length byte of 4 read with i at 20 requires data.length to be at
            // least 24.
            checkRemaining(data, i, extendedFieldLength);
            extendedField = new byte[extendedFieldLength];
            extendedField = ByteArrCopy(data, i, extendedFieldLength);
        }
        /* update length field */
        updateLength();
        
        // Logs the parsed content, only when DBG is set.
        if (DBG) dump();
    }
    
    /**
     * Rejects a negative offset or size, an offset past the end, or too few remaining bytes.
     * Comparing data.length - offset with needed avoids the int overflow that offset + needed
     * could hit. For example, length 10, offset 8 and needed 3 leave 2 bytes, so it throws.
     */
    private static void checkRemaining(byte[] data, int offset, int needed) {
        if (offset < 0 || needed < 0 || offset > data.length || data.length - offset < needed) {
            throw new IllegalArgumentException("Information element is shorter than its fields");
        }
    }
    
    /**
     * The first check guarantees that data[offset + 1] is in bounds; the second then requires room
     * for the whole value. The length byte is read unsigned, so {0x05, 0x04} at offset 0 needs 6
     * bytes and a length byte of 0xFF needs 257.
     */
    private static void checkTlv(byte[] data, int offset) {
        checkRemaining(data, offset, 2);
        checkRemaining(data, offset, 2 + (data[offset + 1] & 0xFF));
    }
    
    /**
     * Logs each section in wire order; connected devices log through their own dump.
     */
    private void dump() {
        
        
        if (DBG) Log.i(LOG_TAG, "============Dump================");
        
        if (DBG) Log.i(LOG_TAG, "Number of Device Type=" + numOfDeviceType);
        for (DeviceType dt : deviceTypeList) {
            if (DBG) Log.i(LOG_TAG, "Connectivity=" + dt.getConnectivity());
            if (DBG) Log.i(LOG_TAG, "Category=" + dt.getCategory());
            if (DBG) Log.i(LOG_TAG, "Sub Category=" + dt.getSubCategory());
            if (DBG) Log.i(LOG_TAG, "Detailed Sub Category=" + Arrays.toString(dt.getDetailedSubCategory()));
        }
                
        if (DBG) Log.i(LOG_TAG, "=============================");
        
        if (DBG) Log.i(LOG_TAG, "Number of Available Service=" + availableServiceList.size());
        for (TLV tlv : availableServiceList) {
            if (DBG) Log.i(LOG_TAG, "Type=" + tlv.getType());
            if (DBG) Log.i(LOG_TAG, "Length=" + tlv.getLength());
            if (DBG) Log.i(LOG_TAG, "Value=" + Arrays.toString(tlv.getValue()));
        }
        
        if (DBG) Log.i(LOG_TAG, "=============================");
        
        if (DBG) Log.i(LOG_TAG, "Number of Intended Service=" + intendedServiceList.size());
        for (TLV tlv : intendedServiceList) {          
            if (DBG) Log.i(LOG_TAG, "Type=" + tlv.getType());
            if (DBG) Log.i(LOG_TAG, "Length=" + tlv.getLength());
            if (DBG) Log.i(LOG_TAG, "Value=" + Arrays.toString(tlv.getValue()));
        }
        
        if (DBG) Log.i(LOG_TAG, "=============================");
        
        if (DBG) Log.i(LOG_TAG, "Number of Fast Initial Link Setup=" + fastInitialLinkSetupList.size());
        for (TLV tlv : fastInitialLinkSetupList) {           
            if (DBG) Log.i(LOG_TAG, "Type=" + tlv.getType());
            if (DBG) Log.i(LOG_TAG, "Length=" + tlv.getLength());
            if (DBG) Log.i(LOG_TAG, "Value=" + Arrays.toString(tlv.getValue()));
        }
        
        if (DBG) Log.i(LOG_TAG, "=============================");
               
        if (DBG) Log.i(LOG_TAG, "Number of Connected Device=" + numOfConnectedDevice);
        for (ConnectedDevice cd : connectedDeviceList) {
            if (DBG) cd.dump();
        }
    }
    
    /**
     * Copies the three header bytes into the inherited fields; the caller must already have
     * checked that three bytes exist from offset.
     */
    private void setTLV(byte[] data, int offset) {
        int i;
        i = offset;
        type = data[i++];
        length = data[i++];
        version = data[i++];
    }
    
    /**
     * The buffer is sized by updateLength's actual length. If any entry writes more bytes than
     * updateLength summed, ByteBuffer throws BufferOverflowException; if fewer, the array ends in
     * zero bytes.
     */
    @Override
    public byte[] getBytes() {
        if (DBG) Log.i(LOG_TAG, "getBytes()");   
        
        // Must run first so that the length byte written below and the buffer size match the
        // current lists.
        updateLength();
        if (DBG) dump();
        
        int actualLength = getActualLength();
        byte[] output;
        ByteBuffer buff;
       
        buff = ByteBuffer.allocate(actualLength);       
        buff.put(getType());
        buff.put(getLength());
        buff.put(getIEVersion());
        
        /* Number of Deivce Type */
        numOfDeviceType = (byte)deviceTypeList.size();        
        // Rewritten from the list size so that device types added through setDeviceType are
        // counted.
        buff.put(numOfDeviceType);
        for (DeviceType newDeviceType : deviceTypeList) {
            buff.put(newDeviceType.connectivity);
            buff.put(newDeviceType.category);
            buff.put(newDeviceType.subCategory);
            buff.put(newDeviceType.detailedSubCategory);
        }
        
        /* Number of Available Service */        
        buff.put((byte)availableServiceList.size());
        for (TLV availSer : availableServiceList) {
            // Each entry contributes getTLV's bytes, and updateLength sized them with getTlvSize,
            // so those two must agree.
            buff.put(availSer.getTLV());
        }
        
        /* Number of Intended Service */
        buff.put((byte)intendedServiceList.size());
        for (TLV intendSer : intendedServiceList) {
            buff.put(intendSer.getTLV());            
        }
        
        /* Number of Fast Initial Link Setup */
        buff.put((byte)fastInitialLinkSetupList.size());
        for (TLV fils : fastInitialLinkSetupList) {
            buff.put(fils.getTLV());
        }
        
        /* Number of Connected Device */
        buff.put(numOfConnectedDevice);
        // The count byte is already written when this check runs, but no device bytes are. A
        // mismatch, such as after setConnectedDeviceList without setNumOfConnectedDevice, throws.
        if (numOfConnectedDevice != connectedDeviceList.size()) throw new IllegalArgumentException("Number of Connected Device Field is not same as connectedDeviceList array.");
        for (ConnectedDevice newConnDev : connectedDeviceList) {
            buff.put(newConnDev.getBytes());           
        }
        
        /* Extended Field */
        buff.put(extendedFieldLength);
        // With no extended field the length byte is 0 and only that byte is written.
        if (extendedField != null) buff.put(extendedField);        
       
        // The whole backing array is returned; its size is exactly the actual length.
        output = buff.array();
        
        return output;
    }
    
    /**
     * Calculates length of Discovery IE
     */
    public void updateLength() {
        // Example: with every list empty and no extended field, length is 1+1+0+1+0+1+0+1+0+1+0 =
        // 6 and the actual length is 1+1+6+1+0 = 9.
        int length = 0;
        // Another example: one device type, empty lists and a 3-byte extended field give a length
        // of 1+1+5+1+1+1+1 = 11 and an actual length of 2+11+1+3 = 17.
        int actualLength = 0;
        
        int nAvailableServiceSize = 0;
        int nIntendedServiceSize = 0;
        int nFastInitialLinkSetup = 0;
        int nConnectedDeviceSize = 0;
        int i;
        
        // Each TLV list adds the getTlvSize of every entry; its count byte is added separately in
        // the formula below.
        for (i = 0; i < availableServiceList.size(); i++) {
            nAvailableServiceSize += availableServiceList.get(i).getTlvSize();
        }
        for (i = 0; i < intendedServiceList.size(); i++) {
            nIntendedServiceSize += intendedServiceList.get(i).getTlvSize();
        }
        for (i = 0; i < fastInitialLinkSetupList.size(); i++) {
            nFastInitialLinkSetup += fastInitialLinkSetupList.get(i).getTlvSize();
        }
        // getConnectedDeviceSize already includes each device's own two count bytes.
        for (i = 0; i < connectedDeviceList.size(); i++) {
           nConnectedDeviceSize += connectedDeviceList.get(i).getConnectedDeviceSize(); 
        }
                
        /* version(1) + number of device types(1) + device types, then a count byte before each list */
        length = 1 + 1 + deviceTypeList.size() * DeviceType.SIZE_DEVICE_TYPE
                  + 1 + nAvailableServiceSize
                  + 1 + nIntendedServiceSize
                  + 1 + nFastInitialLinkSetup
                  + 1 + nConnectedDeviceSize;
       
        /* type(1) + length(1) + extended field length(1) */
        actualLength = 1 + 1 + 
                        length + 1 + extendedFieldLength;      
         
        // The length byte excludes the type byte, the length byte, the extended length byte and
        // the extended field. The cast keeps only the low 8 bits, so a sum above 255 wraps, while
        // actualLength stays a full int for buffer allocation.
        setLength((byte)length);
        setActualLength(actualLength);
        
        if (DBG) Log.i(LOG_TAG, "updateLength() Length=" + getLength() + ", Actual Length=" + getActualLength());
    }

    /**
     * Built from the same major and minor values that the default constructor passes to
     * setVersion.
     */
    @Override
    public byte getIEVersion() {
        return getVersion(IE_MAJOR_VER, IE_MINOR_VER);
    }

    /**
     * Packs the five bytes in DeviceType's field order and fills a new DeviceType from them. It
     * appends to the list without touching numOfDeviceType, which getBytes recounts anyway.
     */
    public void setDeviceType(ConnectivityInDeviceType connectivity, CategoryInDeviceType category,
                              SubCategoryForTelephone subCategory, DetailedSubCategoryForSmartphoneSingle detailedSubCategory){
        
        ByteBuffer buff = ByteBuffer.allocate(DeviceType.SIZE_DEVICE_TYPE);
        
        buff.put((byte)connectivity.value);
        buff.put((byte)category.value);
        buff.put((byte)subCategory.value);
        // Takes elements 2 and then 3 of intToByteArray's result as the two detailed sub-category
        // bytes.
        buff.put(intToByteArray(detailedSubCategory.value)[2]);
        buff.put(intToByteArray(detailedSubCategory.value)[3]);
        
        DeviceType newDeviceType = new DeviceType();
        newDeviceType.fillDeviceType(buff.array(), 0);
        deviceTypeList.add(newDeviceType);
    }
    
    /**
     * A linear search returns the matching constant, or null if none matches; an index outside
     * deviceTypeList makes List.get throw IndexOutOfBoundsException.
     */
    public CategoryInDeviceType getCategoryOfDeviceType(int index){
        CategoryInDeviceType category;
        
        // The mask matters for 0xFF: as a signed byte it is -1, masked it is 255, which equals
        // DT_CATEGORY_OTHERS.
        int dtCategory = deviceTypeList.get(index).category & 0xFF;
        
        category = null;
        
        for(CategoryInDeviceType cc : CategoryInDeviceType.values()){
            if(dtCategory == cc.value){
                category = cc;
                break;
            }
        }
       
        return category;
    }
    
    public SubCategoryForTelephone getSubCategoryOfDeviceType(int index){
        SubCategoryForTelephone subcategory;
        
        // Compared unmasked, which works because every SubCategoryForTelephone value is between 1
        // and 5; any other byte yields null.
        int dtSubCategory = deviceTypeList.get(index).subCategory;
        
        subcategory = null;
        
        for(SubCategoryForTelephone sc : SubCategoryForTelephone.values()){
            if(dtSubCategory == sc.value){
                subcategory = sc;
                break;
            }
        }
        
        return subcategory;
    }
    
    public DetailedSubCategoryForSmartphoneSingle getDetailedSubCategoryOfDeviceType(int index){
        DetailedSubCategoryForSmartphoneSingle detailedSubCategory;
        
        // The two bytes are read high byte first, as setDeviceType writes them. The bytes
        // {0x00, 0x02} give 0x02, which matches DT_DETAILED_SUB_CATEGORY_APPCESSORY.
        int dtDetailedSubCategory = (deviceTypeList.get(index).detailedSubCategory[0]&0xFF) << 8;
              // Completes the 16-bit value by ORing in the low byte, so {0x00, 0x01} gives 0x0001.
              dtDetailedSubCategory|= deviceTypeList.get(index).detailedSubCategory[1]&0xFF;
        
        detailedSubCategory = null;
        
        for(DetailedSubCategoryForSmartphoneSingle dsc : DetailedSubCategoryForSmartphoneSingle.values()){
            if(dtDetailedSubCategory == dsc.value){
                detailedSubCategory = dsc;
                break;
            }
        }
        
        return detailedSubCategory;
    }
    
    /**
     * Returns the live list, so changes made through it appear in the next getBytes.
     */
    public List<DeviceType> getDeviceType() {
       return deviceTypeList;
    }
    
    /**
     * numOfDeviceType feeds only getNumOfDeviceType and dump, since getBytes recomputes it from
     * the list.
     */
    public void setNumOfDeviceType() {
        numOfDeviceType = (byte)deviceTypeList.size();
    }
    
    public byte getNumOfDeviceType() {
        return numOfDeviceType;
    }
    
    /**
     * Call this after changing connectedDeviceList and before getBytes, which throws if the count
     * and the list size differ.
     */
    public void setNumOfConnectedDevice() {
        numOfConnectedDevice = (byte)connectedDeviceList.size();
    }
    
    /**
     * The list size is cast to a byte, so sizes above 127 read as negative; the two getters below
     * do the same.
     */
    public byte getNumOfAvailableServiceType() {
        byte size = 0;
        size = (byte)availableServiceList.size();
        return size;
    }
    
    public byte getNumOfIntendedServiceType() {
        byte size = 0;
        size = (byte)intendedServiceList.size();
        return size;
    }
    
    public byte getNumOfFastInitialLinkSetupType() {
        byte size = 0;
        size = (byte)fastInitialLinkSetupList.size();
        return size;
    }
    
    /**
     * Returns the stored count, which can differ from the list size until setNumOfConnectedDevice
     * runs.
     */
    public byte getNumOfConnectedDevice() {        
        return numOfConnectedDevice;
    }
    
    /**
     * A null value is ignored. Otherwise an entry is appended whose length byte is the array
     * length cast to a byte, so lengths above 255 keep only their low 8 bits. Lengths are not
     * updated here.
     */
    public void setAvailableService(byte type, byte[] availableService) {
        if (availableService == null) return;
        
        byte serviceLength = 0;
        
        if (DBG) Log.i(LOG_TAG, "setAvailableService() type=" + type + ", Available Service=" + Arrays.toString(availableService));
        
        serviceLength = (byte)availableService.length;
        TLV newTlv = new TLV();
        newTlv.setType(type);
        newTlv.setLength(serviceLength);
        newTlv.setValue(availableService);
        availableServiceList.add(newTlv);
    }
    
    public byte[] getAvailableService() {
        
        if (DBG) Log.i(LOG_TAG, "getAvailableService()");
        
        // Each entry takes 2 header bytes plus its unsigned value length, so entries of lengths 3
        // and 0 need 5 + 2 = 7 bytes; an empty list gives an empty array.
        int overallLength = 0;
        
        for (TLV item : availableServiceList) {
            overallLength += 2;
            // Masked, so a length byte of 200 (stored as -56) counts as 200.
            overallLength += item.getLength() & 0xFF;
        }        
        
        ByteBuffer tlvBuffer = ByteBuffer.allocate(overallLength);
        
        for (TLV item : availableServiceList) {
            tlvBuffer.put(item.getType());
            tlvBuffer.put(item.getLength());
            tlvBuffer.put(item.getValue());
        }
        
        return tlvBuffer.array();
    }
    
    public List<TLV> getAvailableServiceList() {
        if (DBG) Log.i(LOG_TAG, "getAvailableServiceList()");
        return availableServiceList;
    }
    
    /**
     * Same as setAvailableService, but appends to the intended service list.
     */
    public void setIntendedService(byte type, byte[] intendedService) {
        if (intendedService == null) return;
        
        byte serviceLength = 0;
         
        if (DBG) Log.i(LOG_TAG, "setIntendedService() type=" + type + ", Available Service=" + Arrays.toString(intendedService));
        
        serviceLength = (byte)intendedService.length;
        TLV newTlv = new TLV();
        newTlv.setType(type);
        newTlv.setLength(serviceLength);
        newTlv.setValue(intendedService);
        intendedServiceList.add(newTlv);
    }
    
    /**
     * Same concatenated type, length and value layout as getAvailableService, taken from the
     * intended list.
     */
    public byte[] getIntendedService() {
        
        if (DBG) Log.i(LOG_TAG, "getIntendedService()");
        
        int overallLength = 0;
        
        for (TLV item : intendedServiceList) {
            overallLength += 2;
            overallLength += item.getLength() & 0xFF;
        }
        
        ByteBuffer tlvBuffer = ByteBuffer.allocate(overallLength);
        
        for (TLV item : intendedServiceList) {
            tlvBuffer.put(item.getType());
            tlvBuffer.put(item.getLength());
            tlvBuffer.put(item.getValue());
        }
        
        return tlvBuffer.array();
        
    }
    
    public List<TLV> getIntendedServiceList() {
        if (DBG) Log.i(LOG_TAG, "getIntendedServiceList()");
        return intendedServiceList;
    }
    
    public void setFastInitialLinkSetup(byte type, byte[] filsData) {
        if(filsData == null) return;
        
        byte dataLength = 0;
        
        if (DBG) Log.i(LOG_TAG, "setFastInitialLinkSetup() type=" + type + ", Fast Initial Link Setup =" + Arrays.toString(filsData));
        
        dataLength = (byte)filsData.length;
        TLV newTlv = new TLV();
        newTlv.setType(type);
        newTlv.setLength(dataLength);
        newTlv.setValue(filsData);
        fastInitialLinkSetupList.add(newTlv);
        
    }
    
    /**
     * Sizes the buffer with getTlvSize rather than 2 plus the length byte, so getTlvSize must
     * match what the loop below writes.
     */
    public byte[] getFastInitialLinkSetup() {
        if (DBG) Log.i(LOG_TAG, "getFastInitialLinkSetup()");
        
        int overallLength = 0;
        
        for (TLV item : fastInitialLinkSetupList) {
            overallLength += item.getTlvSize();
        }
        
        ByteBuffer tlvBuffer = ByteBuffer.allocate(overallLength);
        
        for (TLV item : fastInitialLinkSetupList) {
            tlvBuffer.put(item.getType());
            tlvBuffer.put(item.getLength());
            tlvBuffer.put(item.getValue());
        }
        
        return tlvBuffer.array();    
    }
    
    /**
     * Returns the live list, so callers can add fast initial link setup entries directly.
     */
    public List<TLV> getFastInitialLinkSetupList() {
        if (DBG) Log.i(LOG_TAG, "getIntendedServiceList()");
        return fastInitialLinkSetupList;
    }
    
    /**
     * Returns the live list; devices added through it also require setNumOfConnectedDevice before
     * getBytes.
     */
    public List<ConnectedDevice> getConnectedDeviceList() {
        if (DBG) Log.i(LOG_TAG, "getConnectedList()");
        return connectedDeviceList;
    }
    
    /**
     * Replaces the list reference but leaves numOfConnectedDevice unchanged.
     */
    public void setConnectedDeviceList(List<ConnectedDevice> connDeviceList) {
        if (DBG) Log.i(LOG_TAG, "setConnectedList()");
        connectedDeviceList = connDeviceList;
    }
    
    /**
     * Stores the given array itself. A null argument throws NullPointerException at data.length.
     */
    public void setExtendedField(byte[] data) {
        if (DBG) Log.i(LOG_TAG, "setExtendedField() data=" + Arrays.toString(data));
        
        // The 127 cap keeps the length positive in its signed byte, which is the only case parse
        // reads back.
        if (data.length > 127) throw new IllegalArgumentException();
        
        extendedField = data;
        extendedFieldLength = (byte)data.length;
    }

    /**
     * Returns the stored array, or null when none was parsed or set.
     */
    public byte[] getExtendedField() {
        if (DBG) Log.i(LOG_TAG, "getExtendedField() data=" + Arrays.toString(extendedField));
        return extendedField;
    }
    
    /**
     * One device type record: connectivity, category and sub-category bytes, then a two-byte
     * detailed sub-category, five bytes in all.
     */
    public static class DeviceType {

        public static final int SIZE_CONNECTIVITY = 1;
        public static final int SIZE_CATEGORY = 1;
        public static final int SIZE_SUB_CATEGORY = 1;
        public static final int SIZE_DETAILED_SUB_CATEGORY = 2;
        public static final int SIZE_DEVICE_TYPE = SIZE_CONNECTIVITY + SIZE_CATEGORY
                + SIZE_SUB_CATEGORY + SIZE_DETAILED_SUB_CATEGORY;
        
        public byte connectivity;
        public byte category;
        public byte subCategory;
        /**
         * fillDeviceType replaces this array with a fresh two-byte copy.
         */
        public byte [] detailedSubCategory = new byte[SIZE_DETAILED_SUB_CATEGORY];
        
        /**
         * Returns the five bytes in the same order fillDeviceType reads them.
         */
        public byte[] getDeviceType(){
            
            ByteBuffer deviceTypeBuff = ByteBuffer.allocate(getDeviceTypeSize());
            
            deviceTypeBuff.put(getConnectivity());
            deviceTypeBuff.put(getCategory());
            deviceTypeBuff.put(getSubCategory());
            deviceTypeBuff.put(getDetailedSubCategory());
            
            return deviceTypeBuff.array();
        }
        
        public byte getConnectivity(){
            return connectivity;
        }
        
        public byte getCategory(){
            return category;
        }
        
        public byte getSubCategory(){
            return subCategory;
        }
        
        public byte[] getDetailedSubCategory(){
            return detailedSubCategory;
        }
        
        public int getDeviceTypeSize(){
            return SIZE_DEVICE_TYPE;
        }
        
        /**
         * Reads five bytes from startOffset after checking that they exist.
         */
        public void fillDeviceType(byte[] data, int startOffset) throws IllegalArgumentException{
            
            // An offset past the end makes the remainder negative, so that case throws too.
            if( startOffset < 0 || data.length - startOffset < SIZE_DEVICE_TYPE){
                throw new IllegalArgumentException("Start position is incorrect!");
            }
            
            int offset = startOffset;
            
            connectivity = data[offset++];
            category = data[offset++];
            subCategory = data[offset++];
            
            // Copies the two bytes into a new array, so later changes to data do not reach this
            // record.
            ByteBuffer buffer = ByteBuffer.allocate(SIZE_DETAILED_SUB_CATEGORY);
            buffer.put(data, offset, SIZE_DETAILED_SUB_CATEGORY);
            detailedSubCategory = buffer.array();
        }
    }
   
    
    /**
     * Connectivity byte values for setDeviceType; it writes value cast to a byte.
     */
    public enum ConnectivityInDeviceType {
        
        DT_CONNECTIVITY_WIFI(0x01),
        DT_CONNECTIVITY_BT(0x02);
        
        public int value;
        
        ConnectivityInDeviceType(int input) {
            value = input;
        }
    }

    public enum CategoryInDeviceType {
        
        DT_CATEGORY_COMPUTER(0X01),
        DT_CATEGORY_INPUTDEVICE(0X02),
        DT_CATEGORY_PRINTER(0X03),
        DT_CATEGORY_CAMERA(0X04),
        DT_CATEGORY_STORAGE(0X05),
        DT_CATEGORY_NETWORKINTERFACE(0X06),
        DT_CATEGORY_DISPLAYS(0X07),
        DT_CATEGORY_MULTIMEDIADEVICES(0X08),
        DT_CATEGORY_GAMINGDEVICES(0X09),
        DT_CATEGORY_TELEPHONE(0x0A),
        DT_CATEGORY_AUDIODEVICES(0x0B),
        /**
         * 255 does not fit a signed byte, which is why getCategoryOfDeviceType masks before
         * comparing.
         */
        DT_CATEGORY_OTHERS(0XFF);
        
        public int value;
        
        CategoryInDeviceType(int input){
            value = input;
        }
    }
    
    public enum SubCategoryForTelephone{
        
        PHONE_SUB_CATEGORY_WINDOWSMOBILE(0x01),
        PHONE_SUB_CATEGORY_SINGLEMODE(0x02),
        PHONE_SUB_CATEGORY_DUALMODE(0x03),
        PHONE_SUB_CATEGORY_SMARTPHONESINGLEMODE(0x04),
        PHONE_SUB_CATEGORY_SMARTPHONEDUALMODE(0x05);
        
        public int value;
        
        SubCategoryForTelephone(int input){
            value = input;
        }
    }
    
    /**
     * 16-bit values that setDeviceType splits into the two detailed sub-category bytes.
     */
    public enum DetailedSubCategoryForSmartphoneSingle{
        
        DT_DETAILED_SUB_CATEGORY_GROUPPLAY(0x0001),
        DT_DETAILED_SUB_CATEGORY_APPCESSORY(0x0002);
        
        public int value;
        
        DetailedSubCategoryForSmartphoneSingle(int input){
            value = input;
        }
    }
    
    /**
     * One connected device record: address type, six-byte address, three connectivity bytes, then
     * counted device types and counted available-service TLVs.
     */
    public static class ConnectedDevice {
        /* in Discovery Information */
        public static final int SIZE_DEVICE_ADDR_TYPE = 1;
        public static final int SIZE_DEVICE_ADDR = 6;       
        public static final int SIZE_CONNECTIVITY_TYPE = 3;
        
        private byte deviceAddrType;
        /**
         * Must be exactly SIZE_DEVICE_ADDR bytes, because getSize assumes that length when sizing
         * getBytes' buffer.
         */
        private byte[] deviceAddr = new byte[SIZE_DEVICE_ADDR]; 
        private byte[] connectivityType = new byte[SIZE_CONNECTIVITY_TYPE];
        /**
         * Count recorded by parse; getBytes writes the list sizes instead of these counts.
         */
        private byte numOfDeviceTypeInConnDev;
        private List<DeviceType> connectedDeviceTypeList = new ArrayList<DeviceType>();
        private byte numOfAvailableServiceInConnDev;
        private List<TLV> connectedAvailServiceList = new ArrayList<TLV>();
        
        public ConnectedDevice() {
            if (DBG) Log.i(LOG_TAG, "ConnectedDevice()");
        }
        
        /**
         * Stores the array as given, without a length check.
         */
        public void setDeviceAddress(int devAddrType, byte[] devAddr) {
            deviceAddrType = (byte)devAddrType;
            deviceAddr = devAddr;           
        }
        
        /**
         * Writes the three connectivity bytes in order. ConnectivityTypeField and
         * ConnectivityStatusField constants are single bits, so several can be ORed into one byte.
         */
        public void setConnectivityType(int connectivity, int status, int oPmode) {
            connectivityType[0] = (byte)connectivity;
            connectivityType[1] = (byte)status;
            connectivityType[2] = (byte)oPmode;
        }
        
        public void setNumOfDeviceTypeInConnDev(byte numOfDevType) {
            numOfDeviceTypeInConnDev = numOfDevType;
        }
        
        /**
         * Appends the device type without changing numOfDeviceTypeInConnDev.
         */
        public void setDeviceType(DeviceType devType) {
            connectedDeviceTypeList.add(devType);           
        }
        
        public void setNumOfAvailableServiceInConnDev(byte numOfAvailSer) {
            numOfAvailableServiceInConnDev = numOfAvailSer;
        }
        
        public void setAvailableService(TLV newTlv) {
            connectedAvailServiceList.add(newTlv);           
        }
        
        public byte getDeviceAddressType() {
            
            return deviceAddrType;
        }
        
        public byte[] getDeviceAddress() {            
            return deviceAddr;
        }
        
        public byte[] getConnectivityType() {            
            return connectivityType;
        }
        
        public byte getNumOfDeviceTypeInConnDev() {
            return numOfDeviceTypeInConnDev;
        }
        
        /**
         * Returns null for an index past the end; a negative index still throws from List.get.
         */
        public DeviceType getDeviceType(int index) {
            if (index >= connectedDeviceTypeList.size()) return null;
            return connectedDeviceTypeList.get(index);
        }
        
        public byte getNumOfAvailableServiceInConnDev() {
            return numOfAvailableServiceInConnDev;
        }
        
        public TLV getAvailableService(int index) {
            if (index >= connectedAvailServiceList.size()) return null;
            else return connectedAvailServiceList.get(index);
        }
        
        /**
         * Gives the same total as getSize. For example, one device type and no services make
         * 1+6+3+1+5+1+0 = 17 bytes.
         */
        private int getConnectedDeviceSize() {
            int nAvailableServiceSize = 0;
            int nConnDevType = 0;
            int nConnDevAvailService = 0;
            int i = 0;
            
            for (i = 0; i < connectedDeviceTypeList.size(); i++) {
                nConnDevType += connectedDeviceTypeList.get(i).getDeviceTypeSize();
            }
            for (i = 0; i < connectedAvailServiceList.size(); i++) {
                nConnDevAvailService += connectedAvailServiceList.get(i).getTlvSize();
            }
            
            /* the count bytes before the device types and the available services take one byte each */
            nAvailableServiceSize = SIZE_DEVICE_ADDR_TYPE + SIZE_DEVICE_ADDR +
                                    SIZE_CONNECTIVITY_TYPE + 1 + nConnDevType + 1 + nConnDevAvailService;
            
            return nAvailableServiceSize;
        }
        
        /**
         * The line labelled as the connected-device count prints the size of this device's type
         * list.
         */
        public void dump() {
            if (DBG) Log.i(LOG_TAG, "Device Address Type=" + deviceAddrType);
            if (DBG) Log.i(LOG_TAG, "Device Address=" + Arrays.toString(deviceAddr));
            if (DBG) Log.i(LOG_TAG, "Connectivity Type=" + Arrays.toString(connectivityType));
            if (DBG) Log.i(LOG_TAG, "Number of Connected Device=" + connectedDeviceTypeList.size());
            if (DBG) Log.i(LOG_TAG, "=============================");
            for (DeviceType dt : connectedDeviceTypeList) {
                if (DBG) Log.i(LOG_TAG, "Connectivity=" + dt.getConnectivity());
                if (DBG) Log.i(LOG_TAG, "Category=" + dt.getCategory());
                if (DBG) Log.i(LOG_TAG, "Sub Category=" + dt.getSubCategory());
                if (DBG) Log.i(LOG_TAG, "Detailed Sub Category=" + Arrays.toString(dt.getDetailedSubCategory()));
            }            
            if (DBG) Log.i(LOG_TAG, "=============================");            
            if (DBG) Log.i(LOG_TAG, "Number of Available Service=" + connectedAvailServiceList.size());
            for (TLV tlv : connectedAvailServiceList) {
                if (DBG) Log.i(LOG_TAG, "Type=" + tlv.getType());
                if (DBG) Log.i(LOG_TAG, "Length=" + tlv.getLength());
                if (DBG) Log.i(LOG_TAG, "Value=" + Arrays.toString(tlv.getValue()));
            }            
        }
                
        /**
         * Sizes getBytes' buffer, and must equal getConnectedDeviceSize or the outer element's
         * buffer is sized wrongly.
         */
        private int getSize() {            
            int availServiceSize = 0;
            
            for (TLV tlv : connectedAvailServiceList) {
                availServiceSize += tlv.getTlvSize();
            }
            /* device address type(1) + device address(6) + connectivity type(3)
             * + Number of Device Type(1) */
            int size = 11 + (connectedDeviceTypeList.size() * DeviceType.SIZE_DEVICE_TYPE)
                       + 1 + availServiceSize; 
            return size;
        }
        
        public byte[] getBytes() {            
            ByteBuffer buff = ByteBuffer.allocate(getSize());
            buff.put(deviceAddrType);
            buff.put(deviceAddr);
            buff.put(connectivityType);
            // Writes the list sizes, not the stored counts, so devices built with the setters
            // serialize correctly.
            buff.put((byte)connectedDeviceTypeList.size());
            for (DeviceType newConnDevType : connectedDeviceTypeList) {
                buff.put(newConnDevType.getDeviceType());
            }
            
            buff.put((byte)connectedAvailServiceList.size());
            for (TLV tlv : connectedAvailServiceList) {
                buff.put(tlv.getTLV());
            }
            
            return buff.array();
        }
        
        /**
         * Reads one connected device with the same checks as the outer parse. It appends to this
         * instance's lists, so a second call on one instance adds to the first call's entries.
         */
        public int parse(byte[] data, int offset) {
            int i = offset;
            int j = 0;
                       
            /* parse Device Address Type+Device Address */
            checkRemaining(data, i, SIZE_DEVICE_ADDR_TYPE + SIZE_DEVICE_ADDR + SIZE_CONNECTIVITY_TYPE + 1);
            // copyOfRange cannot run short here, because the check above already covered the
            // address and connectivity bytes.
            deviceAddrType = data[i++];
            deviceAddr = Arrays.copyOfRange(data, i, i+SIZE_DEVICE_ADDR);
            i += SIZE_DEVICE_ADDR;

            /* parse Connectivity Type */
            connectivityType = Arrays.copyOfRange(data, i, i+SIZE_CONNECTIVITY_TYPE);
            i += SIZE_CONNECTIVITY_TYPE;
            
            /* parse Number of Device Type */
            numOfDeviceTypeInConnDev = data[i++];
            
            /* parse Device Type(s) */
            for (j=0; j<numOfDeviceTypeInConnDev; j++ ) {
                DeviceType newConnDeviceType  = new DeviceType();
                newConnDeviceType.fillDeviceType(data, i);
                connectedDeviceTypeList.add(newConnDeviceType);
                i += newConnDeviceType.getDeviceTypeSize();
            }
            
            /* parse Number of Available Service */
            checkRemaining(data, i, 1);
            numOfAvailableServiceInConnDev = data[i++];

            /* parse Available Service(s) */
            for (j=0; j<numOfAvailableServiceInConnDev; j++ ) {
                checkTlv(data, i);
                
                TLV newTlv = new TLV();                
                newTlv.fillTLV(data, i);
                connectedAvailServiceList.add(newTlv);                
                i+= newTlv.getTlvSize();
            }
            
            // Always returns 0, not the number of bytes read, so a caller cannot use the result to
            // advance its offset.
            return 0;
        }
    }
    
    /**
     * Maps service ID 0 to the ASCII bytes of "Pairing" and 1 to those of "Sharing"; any other ID
     * returns null.
     */
    public static byte[] getPredefinedService(int serviceId) {
        String serviceName = null;
        byte[] data = null;
        
        switch (serviceId) {
            case PREDEFINED_SERVICE_PAIRING:
                serviceName = "Pairing";
                break;
            case PREDEFINED_SERVICE_SHARING:
                serviceName = "Sharing";
                break;
            default:
                break;
        }
        
        if (serviceName!= null) {
            try {
                    // US-ASCII is a charset every Java platform must support, so the catch is not
                    // expected to run.
                    data = serviceName.getBytes("US-ASCII");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    
    /**
     * Reads the header from the start of the array, which must hold at least three bytes or
     * ArrayIndexOutOfBoundsException is thrown.
     */
    @Override
    public void setTLV(byte[] original) {
        type = original[0];
        length = original[1];
        version = original[2];
    }
    
    /**
     * Widened from the signed length byte, so it is 0 to 127 whenever the value came from
     * setExtendedField or parse.
     */
    public int getExtendedFieldSize() {
        return extendedFieldLength;
    }
    
    /**
     * Each value is a single bit, so several connectivity types fit in one byte.
     */
    public enum ConnectivityTypeField {

        CT_WIFI(0x01),
        CT_WIFIDIRECT(0x02),
        CT_SOFTAP(0x04),
        CT_BT(0x08),
        CT_BLE(0x10),
        CT_NFC(0x20);
        
        int value;
        
        ConnectivityTypeField(int type) {
            value = type;
        }
    }

    /**
     * Uses the same bit positions as ConnectivityTypeField, one bit per connectivity kind.
     */
    public enum ConnectivityStatusField {

        CS_WIFI(0x01),
        CS_WIFIDIRECT(0x02),
        CS_SOFTAP(0x04),
        CS_BT(0x08),
        CS_BLE(0x10),
        CS_NFC(0x20);
        
        int value;
        
        ConnectivityStatusField(int status) {
            value = status;
        }
    }
}
