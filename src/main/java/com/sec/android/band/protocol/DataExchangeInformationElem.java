/*
 * Builds, serializes and parses the main connection configuration element. Its layout is type,
 * length and version bytes, a connectivity type, an encryption type, a counted list of data TLVs,
 * a counted list of FILS TLVs, and an extended field with its length byte. Callers either fill an
 * empty element through the setters and addDataTLV or addFilsTLV, or get one from the parsing
 * constructors, then call getBytes. updateLength derives the length byte from the two TLV lists,
 * and getBytes sizes its buffer from that length plus the extended field, which the length byte
 * does not count. The nested helpers build single-byte authentication and encryption flag values
 * for data TLVs.
 */
package com.sec.android.band.protocol;

import android.util.Log;

import com.sec.android.band.BandService;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class DataExchangeInformationElem extends InformationElem {
    /**
     * Log lines are tagged with BandService's simple name rather than this class's.
     */
    private static final String LOG_TAG = BandService.class.getSimpleName();
    private static final Boolean DBG = Configuration.DBG;

    /**
     * Type codes for data TLVs; the authentication and encryption codes are the values the nested
     * helpers return from getTlvType.
     */
    public static final byte TLV_TYPE_SSID          = 0x03;
    public static final byte TLV_TYPE_AUTHENTICATION= 0x04;
    public static final byte TLV_TYPE_ENCRYPTION    = 0x05;
    public static final byte TLV_TYPE_PASSPHRASE    = 0x08;
    public static final byte TLV_TYPE_BSSID         = 0x07;
    public static final byte TLV_TYPE_OPERATING_CHANNEL         = 0x09;

    private static final byte IE_MAJOR_VER = 0x01;
    private static final byte IE_MINOR_VER = 0x00;
    private static final String DEFAULT_CHARSET = "US-ASCII";

    public enum ConnectivityType {
        CT_WIFI(1),
        CT_BLUETOOTH(2),
        CT_WIFIDIRECT(3)
        ;
        public int value;

        ConnectivityType(int value) {
            this.value = value;
        }
    }

    public enum EncryptionMethod {
        EM_WPS(0),
        EM_GROUP_OWNER_NEGOTIATION(1),
        DHCP(3),
        ;
        public final int value;
        private EncryptionMethod(int value){
            this.value = value;
        }

    }
/////////////////////////////////
// IE
/////////////////////////////////
    private byte connectivityType;
    private byte encryptionType;
    /**
     * numOfDataTlv and numOfFilsTlv hold the counts parse read; dataFieldLength and
     * filsFieldLength are set by getBytes from the list sizes and written as the counts.
     */
    private byte numOfDataTlv;
    private byte dataFieldLength;
    private List<TLV> dataTLVList;
    private byte numOfFilsTlv;
    private byte filsFieldLength;
    private List<TLV> filsTLVList;
    private byte extendedFieldLength;
    private byte[] extendedField;
/////////////////////////////////
// Default constructor
/////////////////////////////////
    public DataExchangeInformationElem() {

        connectivityType = 0;
        encryptionType = 0;
        numOfDataTlv = 0;
        dataFieldLength = 0;
        dataTLVList = new ArrayList<TLV>();
        numOfFilsTlv = 0;
        filsFieldLength = 0;
        filsTLVList = new ArrayList<TLV>();

        extendedFieldLength = 0;
        extendedField = null;
        setVersion( IE_MAJOR_VER, IE_MINOR_VER );
        setType( IE_TYPE_MAIN_CONNECTION_CONFIGURATION );
        // With both lists empty, this sets the length byte to 5.
        updateLength();
    }

/////////////////////////////////
// Constructor with parsing
/////////////////////////////////
    public DataExchangeInformationElem( byte[] originalBytes ) throws BandFormatException {
        connectivityType = 0;
        encryptionType = 0;
        numOfDataTlv = 0;
        dataFieldLength = 0;
        dataTLVList = new ArrayList<TLV>();
        numOfFilsTlv = 0;
        filsFieldLength = 0;
        filsTLVList = new ArrayList<TLV>();

        extendedFieldLength = 0;
        extendedField = null;
        parse( originalBytes, 0 );
    }

    public DataExchangeInformationElem( byte[] originalBytes, int offset ) throws BandFormatException {
        connectivityType = 0;
        encryptionType = 0;
        numOfDataTlv = 0;
        dataFieldLength = 0;
        dataTLVList = new ArrayList<TLV>();
        numOfFilsTlv = 0;
        filsFieldLength = 0;
        filsTLVList = new ArrayList<TLV>();

        extendedFieldLength = 0;
        extendedField = null;
        parse( originalBytes, offset );
    }
    /**
     * Reads the header, requires type 5, then reads the two single bytes and both TLV lists, with
     * each TLV advancing the index by its own getTlvSize. At the end, updateLength replaces the
     * length byte that setTLV read.
     */
    public void parse( byte[] originalBytes, int offset ) throws BandFormatException {
        if (DBG) Log.i( LOG_TAG, "parse()" );
        int currentIndex = offset;
        if ( originalBytes == null ) {
            throw new IllegalArgumentException();
        }
        // Six bytes must remain: three header bytes, the connectivity type, the encryption type
        // and the data TLV count.
        checkAvailable( originalBytes, currentIndex, 3 + 3 );
        setTLV( originalBytes, offset );
        currentIndex += 3; // type + version + length
        if (getType() != 5) {
            throw new BandFormatException("Type is mismatched.");
        }
        connectivityType = originalBytes[currentIndex++];
        encryptionType = originalBytes[currentIndex++];

        // Counts are signed bytes, so a count of 0x80 or more is negative and its loop runs zero
        // times.
        numOfDataTlv = originalBytes[currentIndex++];
        //  Data Field:
        //  Parse TLV
        for (int idx=0; idx<numOfDataTlv; idx++) {
            TLV newTlv = new TLV();
            newTlv.fillTLV( originalBytes, currentIndex );
            dataTLVList.add( newTlv );
            currentIndex += newTlv.getTlvSize();
        }

        // The FILS count and the extended length each need one byte after the data TLVs; a short
        // buffer raises BandFormatException here.
        checkAvailable( originalBytes, currentIndex, 1 );
        numOfFilsTlv = originalBytes[currentIndex++];
        //  FILS Field:
        //  Parse TLV
        for (int idx=0; idx<numOfFilsTlv; idx++) {
            TLV newTlv = new TLV();
            newTlv.fillTLV( originalBytes, currentIndex );
            filsTLVList.add( newTlv );
            currentIndex += newTlv.getTlvSize();
        }

        checkAvailable( originalBytes, currentIndex, 1 );
        extendedFieldLength  = originalBytes[currentIndex++] ;
        // An extended length of 0x80 or more is negative and makes checkAvailable throw.
        checkAvailable( originalBytes, currentIndex, extendedFieldLength );
        extendedField = new byte[extendedFieldLength];
        extendedField = ByteArrCopy( originalBytes, currentIndex, extendedFieldLength );

        updateLength();
    }

    /**
     * Same bounds test as the capabilities element, but it throws the checked BandFormatException;
     * e.g. with 8 bytes, index 7 and count 2 throws since 7 > 6.
     */
    private static void checkAvailable( byte[] bytes, int index, int count ) throws BandFormatException {
        if ( index < 0 || count < 0 || index > bytes.length - count ) {
            throw new BandFormatException( "Length is out of range." );
        }
    }
/////////////////////////////////
// getBytes()
/////////////////////////////////
    @Override
    public byte[] getBytes() {
        // Recomputing first keeps the buffer size in step with TLVs added since the last call.
        updateLength();
        // type, length, extended field length and extended field
        ByteBuffer buff = ByteBuffer.allocate( 1+1+(getLength() & 0xFF) + 1 + extendedFieldLength );
        // Example: one data TLV whose getTlvSize is 4, no FILS TLVs and no extended field give
        // length 9 and a 12-byte buffer. That is 2 header bytes, version, connectivity,
        // encryption, count, 4 TLV bytes, FILS count and extended length.
        buff.put( getType() );
        buff.put( getLength() );
        buff.put( getIEVersion() ); // IE version
        buff.put( getConnectivityType() );
        buff.put( getEncryptionType() );

        // The list size, not a byte length, goes on the wire as the TLV count, matching what parse
        // reads back.
        dataFieldLength = (byte) dataTLVList.size();
        //  Data Field:    TLV List
        buff.put( dataFieldLength );
        for (int idx=0; idx<dataTLVList.size(); idx++ ) {
            buff.put( dataTLVList.get( idx ).getTLV() );
        }

        //  FILS Field:    TLV List
        filsFieldLength = (byte) filsTLVList.size();
        buff.put( filsFieldLength );
        for (int idx=0; idx<filsTLVList.size(); idx++ ) {
            buff.put( filsTLVList.get( idx ).getTLV() );
        }


        buff.put( extendedFieldLength );

        if ( extendedField != null ) {
            buff.put( extendedField );
        }

        return buff.array();
    }

/////////////////////////////////
// updateLength()
/////////////////////////////////
    public void updateLength() {
        // The five fixed bytes are the version, connectivity type, encryption type and the two
        // counts; getBytes adds the extended length byte and extended field separately. The sum is
        // cast to byte, so above 127 it goes negative, and getBytes masks it with 0xFF.
        int nDataTlvListSize = 0;
        int nFilsTlvListSize = 0;
        for( int idx=0; idx<dataTLVList.size(); idx++ ) {
            nDataTlvListSize += dataTLVList.get( idx ).getTlvSize();
        }
        for( int idx=0; idx<filsTLVList.size(); idx++ ) {
            nFilsTlvListSize += filsTLVList.get( idx ).getTlvSize();
        }

        setLength( (byte)( 1+1+1+1+1+nDataTlvListSize+nFilsTlvListSize ) ) ;
    }
/////////////////////////////////
// getIEVersion()
/////////////////////////////////
    @Override
    public byte getIEVersion() {
        // Built from the 1.0 constants, not from the version byte parse read.
        return getVersion( IE_MAJOR_VER, IE_MINOR_VER );
    }
/////////////////////////////////
// setConnectivityType()
/////////////////////////////////
    public void setConnectivityType( byte newConType ) { connectivityType = newConType; }
    public byte getConnectivityType() { return connectivityType; }
/////////////////////////////////
// setEncryptionType()
/////////////////////////////////
    public void setEncryptionType( byte newEncType ) { encryptionType = newEncType; }
    public byte getEncryptionType() { return encryptionType; }

/////////////////////////////////
// addDataTLV()
/////////////////////////////////
    public void addDataTLV( TLV dataTLV ) { dataTLVList.add( dataTLV ); }
    /**
     * Null data adds nothing. The text is encoded as US-ASCII, which every Java platform supports,
     * and the length byte keeps only the low 8 bits of the encoded size.
     */
    public void addDataTLV( byte type, String data) {
        if (data != null){
            TLV newTlv = new TLV();
            newTlv.setType(type);
            try {
                newTlv.setLength( (byte)data.getBytes( DEFAULT_CHARSET ).length );
                newTlv.setValue( data.getBytes( DEFAULT_CHARSET ));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            dataTLVList.add(newTlv);
        }
    }
    /**
     * Null data adds nothing; the array goes to setValue, and its length is kept as the low 8
     * bits.
     */
    public void addDataTLV( byte type, byte[] data ) {
        if (data != null){
            TLV newTlv = new TLV();
            newTlv.setType( type );
            newTlv.setLength( (byte)data.length );
            newTlv.setValue( data );
            dataTLVList.add(newTlv);
        }
    }
    /**
     * Returns the live list, so TLVs added through it are serialized by getBytes.
     */
    public List<TLV> getDataTLVList() { return dataTLVList; }

    public void addFilsTLV( TLV filsTLV ) { filsTLVList.add( filsTLV ); }
    public List<TLV> getFilsTLVList() { return filsTLVList; }

/////////////////////////////////
// setExtendedField()
/////////////////////////////////
    public void setExtendedField( byte[] extendedBuffer ) {
        // The 127-byte cap keeps extendedFieldLength non-negative for the buffer size in getBytes;
        // a null buffer throws NullPointerException.
        if ( extendedBuffer.length > 0x7F ) {
            throw new IllegalArgumentException();
        }
        extendedField = extendedBuffer;
        extendedFieldLength = (byte) extendedBuffer.length;
    }
    public byte[] getExtendedField() { return extendedField; }

/////////////////////////////////
// setTLV()
/////////////////////////////////
    @Override
    public void setTLV( byte[] originalBytes ) {
        type = originalBytes[0];
        length = originalBytes[1];
        version = originalBytes[2];
    }

    /**
     * Reads type, length and version starting at offset; the one-argument override does the same
     * from index 0.
     */
    public void setTLV( byte[] originalBytes, int offset ) {
        int currentIndex = offset;
        type = originalBytes[currentIndex++];
        length = originalBytes[currentIndex++];
        version = originalBytes[currentIndex++];
    }

    //<Helper class (Authentication)>=================================================
    public static class AuthTlvHelper {
        /**
         * Single-bit authentication flags that addTlvValue combines.
         */
        public static final byte   OPEN              = 0x01;
        public static final byte   WPA_PERSONAL      = 0x02;
        public static final byte   SHARED            = 0x04;
        public static final byte   WPA_ENTERPRISE    = 0x08;
        public static final byte   WPA2_PERSONAL     = 0x20;
        public static final byte   WPA2_ENTERPRISE   = 0x10;

        public static final String varName           = "Authentication TLV Helper";

        public static final byte   LENGTH            = 1;

        private byte mAuthenticationType;

        public AuthTlvHelper() {
            mAuthenticationType   = 0;
        }

        /**
         * Type, length and value together describe a one-byte authentication TLV, e.g. for
         * addDataTLV(byte, byte[]).
         */
        public byte getTlvType() { return DataExchangeInformationElem.TLV_TYPE_AUTHENTICATION; }
        public byte getTlvLength() { return LENGTH; }
        public byte[] getTlvValue() {

            ByteBuffer bb = ByteBuffer.allocate(getTlvLength());
            bb.put(mAuthenticationType);

            return bb.array();
        }

        public void addTlvValue(byte v) {

            // ORs in a flag, e.g. WPA_PERSONAL (0x02) then WPA2_PERSONAL (0x20) leaves 0x22; no
            // method removes a flag once set.
            mAuthenticationType = (byte) (mAuthenticationType | v);
        }
    }
//--------------------------------------------------------------------------------->

    //<Helper class (Encryption)>=====================================================
    public static class EncTlvHelper {
        /**
         * Single-bit encryption flags that addTlvValue combines.
         */
        public static final byte   NONE    = 0x01;
        public static final byte   WEP     = 0x02;
        public static final byte   TKIP    = 0x04;
        public static final byte   AES     = 0x08;

        public static final byte LENGTH = 1;

        public static final String varName = "Encryption TLV Helper";

        private byte mEncryptionType;

        public EncTlvHelper() { mEncryptionType = 0; }

        public byte getTlvType() { return DataExchangeInformationElem.TLV_TYPE_ENCRYPTION; }
        public byte getTlvLength() { return LENGTH; }
        /**
         * ORs in a flag, e.g. TKIP (0x04) then AES (0x08) leaves 0x0C; getTlvValue wraps the
         * result in a one-byte array for a TLV of type TLV_TYPE_ENCRYPTION.
         */
        public void addTlvValue(byte v) { mEncryptionType = (byte) (mEncryptionType | v); }
        public byte[] getTlvValue() {

            ByteBuffer bb = ByteBuffer.allocate(getTlvLength());
            bb.put(mEncryptionType);

            return bb.array();
        }

    }
//--------------------------------------------------------------------------------->

}
