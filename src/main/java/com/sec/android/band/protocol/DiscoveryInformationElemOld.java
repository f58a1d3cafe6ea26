/*
 * Builds and parses a legacy discovery information element. Its layout is type, length and version
 * bytes, a two-byte device-discovery word, a two-byte service-discovery bitmap, a count followed
 * by ten-byte connected-device entries, then a length-prefixed optional extended field. The
 * no-argument constructor fills defaults for building. The byte-array constructors run parse,
 * which walks the buffer with a cursor and checks each range before reading it. Both paths end in
 * updateLength, which recomputes the length byte and the total size, and getBytes writes the
 * fields back out in the same order parse reads them.
 */
package com.sec.android.band.protocol;

import android.util.Log;

import com.sec.android.band.BandService;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class DiscoveryInformationElemOld
extends InformationElem
{
    /**
     * Only parse assigns this count, and getBytes requires it to equal the device list size, so a
     * built element must keep an empty list unless it was parsed.
     */
    private byte numOfConnectedDevice;
    
    /**
     * The low nibble of byte 0 holds the device type; the high nibble of byte 0 and all of byte 1
     * hold a 12-bit subtype.
     */
    private byte[] deviceDiscovery = new byte[2]; //16bit field
    /**
     * Little-endian 16-bit bitmap of ServiceDiscoveryField flags.
     */
    private byte[] serviceDiscovery = new byte[2];
    private List<ConnectedDevice> deviceList = new ArrayList<ConnectedDevice>();
    private byte extendedFieldLength;
    private byte[] extendedField = null; // This field is optional

    //---- debug option ----//

    private static final String LOG_TAG = BandService.class.getSimpleName();
    private static final Boolean DBG = Configuration.DBG;

    //----------------------//
    

    @Override
    public byte[] getBytes(){
        ByteBuffer buff = ByteBuffer.allocate(getLength() + SIZE_TYPE_FIELD + SIZE_LENGTH_FIELD + SIZE_EXTENDEDFIELDLENGTH + getExtendedFieldSize());
        this.updateLength();
        buff.put(this.getType());
        // The length byte covers version, both discovery words, the count and the device entries,
        // but not the extended field: two devices give 2*10+1+2+2+1 = 26. The cast keeps only the
        // low 8 bits.
        buff.put((byte)(deviceList.size() * ConnectedDevice.SIZE_CONNECTED_DEVICE + SIZE_VERSION_FIELD + SIZE_DEVICEDISCOVERY + SIZE_SERVICEDISCOVERY + SIZE_NUMBEROFCONNECTEDDEVICE));
        buff.put(this.getIEVersion());
        buff.put(deviceDiscovery);
        buff.put(serviceDiscovery);
        buff.put(this.numOfConnectedDevice);
        // This check runs after the fixed fields are already in the buffer, and a mismatch throws
        // instead of returning them.
        if(this.numOfConnectedDevice != this.deviceList.size()){
            throw new IllegalArgumentException("Number of Connected Device Field is not same as deviceList array.");
        }
        for(int i = 0; i < numOfConnectedDevice; i++){
            ConnectedDevice connDev = deviceList.get(i);
            // connectivity and availableService start out null in a new ConnectedDevice, so
            // callers must fill them, two bytes each, to match SIZE_CONNECTED_DEVICE.
            buff.put(connDev.macAddr);
            buff.put(connDev.connectivity);
            buff.put(connDev.availableService);
        }
        // The extended-length byte is always written, as 0 when no extended field was set.
        buff.put(extendedFieldLength);
        if(extendedField != null)
            buff.put(extendedField);
        return buff.array();
    }
    
    public void updateLength() {
        byte length = (byte)(deviceList.size() * ConnectedDevice.SIZE_CONNECTED_DEVICE + SIZE_VERSION_FIELD + SIZE_DEVICEDISCOVERY + SIZE_SERVICEDISCOVERY + SIZE_NUMBEROFCONNECTEDDEVICE);
        // With one device and a 4-byte extended field this gives length 16 and actualLength
        // 16+1+1+1+4 = 23.
        int actualLength = length + SIZE_TYPE_FIELD + SIZE_LENGTH_FIELD + SIZE_EXTENDEDFIELDLENGTH + extendedFieldLength;
        this.setLength(length);
        this.setActualLength(actualLength);
    }
    private static final byte IE_MAJOR_VER_OLD = 1;
    private static final byte IE_MINOR_VER_OLD = 0;
    
    @Override
    public byte getIEVersion() {
        // Packs 1 and 0 into nibbles, giving 0x10.
        return this.getVersion(IE_MAJOR_VER_OLD, IE_MINOR_VER_OLD);
    }
    
    /**
     * One connected-device entry: a 6-byte MAC, 2-byte connectivity and 2-byte available-service
     * fields, 10 bytes in all.
     */
    public static class ConnectedDevice {
        public static final int SIZE_MAC_ADDR = 6;
        public static final int SIZE_CONNECTIVITY = 2;
        public static final int SIZE_AVAIL_SERVICES = 2;
        public static final int SIZE_CONNECTED_DEVICE = SIZE_MAC_ADDR + SIZE_CONNECTIVITY + SIZE_AVAIL_SERVICES;
         
        public byte[] macAddr = new byte[SIZE_MAC_ADDR];
        public byte[] connectivity;
        public byte[] availableService;
    }
    
    public void setDeviceDiscovery(TypeInDeviceDiscovery type, int subtype){
        ByteBuffer buff = ByteBuffer.allocate(2);
        // intToByteArray is big-endian, so byte 3 holds subtype bits 0-3 in its high nibble and
        // byte 2 holds bits 4-11, while bits above 11 are dropped. For example, TV (1) with
        // subtype 0x23 gives shifted bytes {0,0,0x02,0x30} and the word {0x31, 0x02}.
        byte[] subtypeBytes = intToByteArray(subtype << 4);
        
        buff.put((byte)((byte)type.value | subtypeBytes[3]));
        buff.put(subtypeBytes[2]);
        
        this.deviceDiscovery = buff.array();
    }
    
    public byte[] getDeviceDiscovery(){
        return this.deviceDiscovery;
    }
    public TypeInDeviceDiscovery getDeviceDiscoveryType(){
        // Masks out the type nibble; nibbles 12 and 15 match no constant and yield null.
        int ddType = deviceDiscovery[0] & 0xF;
        for(TypeInDeviceDiscovery type : TypeInDeviceDiscovery.values() ){
            if(ddType == type.value)
                return type;
        } 
        return null;
    }
    
    public int getDeviceDiscoverySubtype(){
        // Inverse of setDeviceDiscovery: {0x31, 0x02} gives 0x3 | 0x20 = 0x23.
        int deviceDiscoverySubType = ((deviceDiscovery[0] & 0xF0) >> 4) | ((deviceDiscovery[1] & 0xFF) << 4);
        return deviceDiscoverySubType;
    }

    public void setServiceDiscovery(int availServices) {
        // Stores the low 16 bits little-endian, so 0x0021 becomes {0x21, 0x00}.
        serviceDiscovery[0] = (byte) (availServices & 0xFF);
        serviceDiscovery[1] = (byte) (availServices >> 8);
    }
    
    public int getServiceDiscovery() {
        // Masks each byte with 0xFF so a set high bit does not sign-extend the result.
        return (((int) this.serviceDiscovery[0]) & 0xFF) | (((int)this.serviceDiscovery[1] & 0xFF) << 8);
    }
    
    public void addServiceDiscovery(int value) {
        // Read-modify-write keeps flags already set; passing ServiceDiscoveryField.SD_AUDIO.value
        // sets bit 1.
        this.setServiceDiscovery(this.getServiceDiscovery() | value);
    }
    
    public List<ConnectedDevice> getConnectedList() {
        // Returns the live list, so changes to it affect getBytes and updateLength.
        return this.deviceList;
    }
    
    public void setConnectedList(List<ConnectedDevice> connDeviceList) {
        // Replaces the list without touching numOfConnectedDevice, which getBytes compares against
        // its size.
        this.deviceList = connDeviceList;
    }

    
    public void setExtendedField(byte[] data){
        // The length is stored in one signed byte, so 127 is the largest size it can hold; a null
        // array fails on data.length.
        if(data.length > 127)
            throw new IllegalArgumentException();
        extendedField = data;
        extendedFieldLength = (byte)data.length;
    }
    public byte[] getExtendedField(){
        return this.extendedField;
    }
    private static final int SIZE_NUMBEROFCONNECTEDDEVICE = 1;
    private static final int SIZE_DEVICEDISCOVERY = 2;
    private static final int SIZE_SERVICEDISCOVERY = 2;
    
    public DiscoveryInformationElemOld(){
        setVersion(IE_MAJOR_VER_OLD,  IE_MINOR_VER_OLD);
        setType(IE_TYPE_DISCOVERY_OLD);
        // With no devices and no extended field this sets length 6 and actualLength 9.
        this.updateLength();
    }
    
    public DiscoveryInformationElemOld(byte[] original){
        if(DBG) Log.i(LOG_TAG, "DiscoveryInformationElem()");
        parse(original, 0);
    }

    public DiscoveryInformationElemOld(byte[] original, int offset){
        parse(original, offset);
    }
    
    private void parse(byte[] data, int offset) throws IllegalArgumentException{
        if(data == null)
            throw new IllegalArgumentException();
        
        int cursor = offset;
        
        // The fixed part needs 8 bytes: three header bytes, both discovery words and the count.
        checkAvailable(data, cursor, SIZE_TLV + SIZE_DEVICEDISCOVERY + SIZE_SERVICEDISCOVERY + SIZE_NUMBEROFCONNECTEDDEVICE);
        this.setTLV(data, cursor);
        cursor += SIZE_TLV;
        
        this.deviceDiscovery = this.ByteArrCopy(data, cursor, SIZE_DEVICEDISCOVERY);
        cursor += SIZE_DEVICEDISCOVERY;
        
        this.serviceDiscovery = this.ByteArrCopy(data, cursor, SIZE_SERVICEDISCOVERY);
        cursor += SIZE_SERVICEDISCOVERY;
        
        // The count is a signed byte, so values of 0x80 and above read as negative and no device
        // entries are read.
        this.numOfConnectedDevice = data[cursor++];
        if(numOfConnectedDevice > 0){
            // Checks all entries up front so the loop below never reads past the buffer.
            checkAvailable(data, cursor, numOfConnectedDevice * ConnectedDevice.SIZE_CONNECTED_DEVICE);
            for(int d = 0; d < numOfConnectedDevice; d++){
                ConnectedDevice newConnDev = new ConnectedDevice();
                newConnDev.macAddr = this.ByteArrCopy(data, cursor, ConnectedDevice.SIZE_MAC_ADDR);
                cursor += ConnectedDevice.SIZE_MAC_ADDR;
                newConnDev.connectivity = this.ByteArrCopy(data, cursor, ConnectedDevice.SIZE_CONNECTIVITY);
                cursor += ConnectedDevice.SIZE_CONNECTIVITY;
                newConnDev.availableService = this.ByteArrCopy(data, cursor, ConnectedDevice.SIZE_AVAIL_SERVICES);
                cursor += ConnectedDevice.SIZE_AVAIL_SERVICES;
                this.deviceList.add(newConnDev);
            }
        }
        
        checkAvailable(data, cursor, SIZE_EXTENDEDFIELDLENGTH);
        this.extendedFieldLength = data[cursor++];
        // A negative extended length (byte 0x80 or above) fails this check because size is
        // negative.
        checkAvailable(data, cursor, this.extendedFieldLength);
        this.extendedField = new byte[this.extendedFieldLength];
        this.extendedField = ByteArrCopy(data, cursor, this.extendedFieldLength);
        // Overwrites the length byte read by setTLV with a value recomputed from the parsed
        // devices; bytes after the extended field are ignored.
        this.updateLength();
    }
    
    private static void checkAvailable(byte[] data, int cursor, int size){
        // Comparing size against data.length - cursor avoids the int overflow that cursor + size
        // could hit.
        if(cursor < 0 || size < 0 || cursor > data.length || size > data.length - cursor)
            throw new IllegalArgumentException();
    }
    
    private void setTLV(byte[] data, int offset){
        int cursor = offset;
        
        // Reads type, length and version in that order from three consecutive bytes starting at
        // offset.
        type = data[cursor++];
        length = data[cursor++];
        version = data[cursor++];
    }
    @Override
    public void setTLV(byte[] original){
        // Same layout as the private overload, fixed at index 0.
        type = original[0];
        length = original[1];
        version = original[2];
    }
    public int getExtendedFieldSize(){
        return extendedFieldLength;
    }
    
    //----value-----//
    public enum ServiceDiscoveryField{
        /**
         * Single-bit flags combined by OR into the service-discovery word through
         * addServiceDiscovery.
         */
        SD_FILETRANSFER (1 << 0),
        SD_AUDIO        (1 << 1),
        SD_VIDEO        (1 << 2),
        SD_INTERNET     (1 << 3),
        SD_PAIRING      (1 << 4),
        SD_SHARING      (1 << 5); 
        
        public int value;
        ServiceDiscoveryField(int value){
            this.value = value;
        }
    }
    
    public enum ConnectivityTypeField{
        CT_WIFI (0),
        CT_WIFIDIRECT    (1),
        CT_SOFTAP (4);
        
        int value;
        ConnectivityTypeField(int value){
            this.value = value;
        }
    }
    public enum ConnectivityStatusField{
        CS_WIFI (0),
        CS_WIFIDIRECT    (1),
        CS_SOFTAP (4);
        
        int value;
        ConnectivityStatusField(int value){
            this.value = value;
        }
    }
    
    /**
     * Device type values; compared as integers, not as a bitmap.
     */
    public enum TypeInDeviceDiscovery{
        /**
         * Each value must fit the 4-bit type nibble that setDeviceDiscovery ORs into byte 0.
         */
        DD_TYPE_PHONE (0),
        DD_TYPE_TV (1),
        DD_TYPE_PC (2),
        DD_TYPE_PRINTER (3),
        DD_TYPE_MFD (4),
        DD_TYPE_DSC (5),
        DD_TYPE_CAM (6),
        DD_TYPE_DBPLAYER (7),
        DD_TYPE_REFRIGERATOR (8),
        DD_TYPE_AIRCONDITIONER (9),
        DD_TYPE_WASHINGMACHINE (10),
        DD_TYPE_ROBOTICVACUUM (11),
        DD_TYPE_ALLSHARECASTDONGLE (13), 
        DD_TYPE_APPCESSORY (14);
        
        public int value;
        TypeInDeviceDiscovery(int value){
            this.value = value;
        }
    }
    public enum SubTypeForPhone{
        DD_SUBTYPE_BITMAP_GROUPCAST (1);
        public final int value;
        SubTypeForPhone(int value){
            this.value = value;
        }
    }
    public enum SubTypeForAppcessory{
        /**
         * Single-bit subtype flags; combined values must stay within the 12-bit subtype field that
         * setDeviceDiscovery encodes.
         */
        DD_SUBTYPE_BITMAP_EARPHONE (1 << 0),
        DD_SUBTYPE_BITMAP_HEADSET (1 << 1),
        DD_SUBTYPE_BITMAP_PEN (1 << 2),
        DD_SUBTYPE_BITMAP_SPEAKER (1 << 3),
        DD_SUBTYPE_BITMAP_NFCTAG (1 << 4),
        DD_SUBTYPE_BITMAP_JOYSTICK (1 << 5);
        
        public final int value;
        SubTypeForAppcessory(int value){
            this.value = value;
        }
    }
}
