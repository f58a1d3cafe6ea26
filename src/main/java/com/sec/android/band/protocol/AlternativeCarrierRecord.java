/*
 * Serializes an alternative carrier record into bytes. The layout is a two-bit cps value, a
 * length-prefixed ASCII carrier reference, a count byte, then each auxiliary reference as a length
 * byte followed by its ASCII text. Callers set the carrier reference and add auxiliary references,
 * then call getBytes. getBytes first runs updateLength so that the total size and the count byte
 * match the current list before the buffer is filled.
 */
package com.sec.android.band.protocol;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class AlternativeCarrierRecord {
    private static final String LOG_TAG = AlternativeCarrierRecord.class.getSimpleName();
    private static final Boolean DBG = Configuration.DBG;
    
    private static final String DEFAULT_CHARSET = "US-ASCII";
    
    static final byte[] ALTERNATIVE_CARRIER_CONNECTED_CARRIER = "cc".getBytes(Charset.forName("US-ASCII"));
    static final byte[] ALTERNATIVE_CARRIER_WFA_P2P = "p2".getBytes(Charset.forName("US-ASCII"));
    static final byte[] ALTERNATIVE_AUXILIARY_NETWORK_IDENTITY = "ni".getBytes(Charset.forName("US-ASCII"));
    static final byte[] ALTERNATIVE_AUXILIARY_SERVICE_RECORD = "vb".getBytes(Charset.forName("US-ASCII"));
    
    /**
     * Total serialized size in bytes; it is only brought up to date by updateLength, which
     * getBytes calls first.
     */
    private int length = 0;
    private byte cps = 0;
    private byte carrierDataReferenceLength = 0;
    private String carrierDataReferenceChar = null;
    
    private byte auxDataReferenceCount = 0;
    private List<AuxiliaryDataReference> auxDataReferenceList = new ArrayList();
    
    public int getLength() {
        return length;
    }
    public void setLength(int length) {
        this.length = length;
    }
    public byte getCps() {
        return cps;
    }
    public void setCps(int cps) {
        // Keeps only the low two bits, so 5 becomes 1 and 7 becomes 3.
        this.cps = (byte) (cps & 0x3);
    }  
    public byte getCarrierDataReferenceLength() {
        return carrierDataReferenceLength;
    }
    private void setCarrierDataReferenceLength(byte carrierDataReferenceLength) {
        this.carrierDataReferenceLength = carrierDataReferenceLength;       
    }
    public String getCarrierDataReferenceChar() {
        return carrierDataReferenceChar;
    }
    public void setCarrierDataReferenceChar(String carrierDataReferenceChar) {
        this.carrierDataReferenceChar = carrierDataReferenceChar;
        // The length byte follows the string's char count, so the reference must be set before
        // getBytes; a null argument throws NullPointerException here, and the cast keeps only the
        // low eight bits of the count.
        setCarrierDataReferenceLength((byte)this.carrierDataReferenceChar.length());
    }
    public byte getAuxDataReferenceCount() {
        return auxDataReferenceCount;
    }
    public void setAuxDataReferenceCount(int auxDataReferenceCount) {
        // Masks to one byte, so 256 stores 0 and 255 reads back as -1 through the signed getter.
        this.auxDataReferenceCount = (byte) (auxDataReferenceCount & 0xFF);
    }
    public List<AuxiliaryDataReference> getAuxDataReferenceList() {
        return auxDataReferenceList;
    }
    /**
     * Appends without touching the count byte; updateLength recomputes the count from the list
     * size.
     */
    public void addAuxDataReferenceList(AuxiliaryDataReference auxDataReference) {
        auxDataReferenceList.add(auxDataReference);
    }
    
    /**
     * Writes cps, reference length, reference text, aux count, then each aux entry, and returns
     * the whole backing array sized by updateLength.
     */
    public byte[] getBytes() {
        updateLength();
        
        ByteBuffer buff = ByteBuffer.allocate(this.getLength());
        buff.put(cps);
        buff.put(carrierDataReferenceLength);
        
        try {
            // US-ASCII is a charset every Java platform must support, so the catch below does not
            // fire in practice.
            buff.put(carrierDataReferenceChar.getBytes(DEFAULT_CHARSET));
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        
        buff.put(auxDataReferenceCount);
        
        for (AuxiliaryDataReference auxData : auxDataReferenceList) {
            buff.put(auxData.getBytes());
        }
        
        return buff.array();
    }
    
    /**
     * Example: reference "ab" and one auxiliary reference "xyz" give 2 + 2 + 1 + (3 + 1) = 9
     * bytes, and the count byte becomes 1.
     */
    public void updateLength() {
        int length = 0, cnt = 0;
        length += (1 + 1);  // cps + carrier data reference length
        // Masked so a length byte above 127 still counts as a positive size.
        length += (this.carrierDataReferenceLength & 0xFF);
        length += (1);  // aux data reference count
        
        for (AuxiliaryDataReference auxData : auxDataReferenceList) {
            length += auxData.getActualSize();
            cnt++;
        }
        
        setAuxDataReferenceCount(cnt);
        this.setLength(length);
    }

    
    /**
     * One auxiliary reference, serialized as a length byte followed by that many ASCII bytes of
     * text.
     */
    public static class AuxiliaryDataReference {
        private byte auxDataRefLength = 0;
        private String auxDataRefChar = null;
        
        public AuxiliaryDataReference() {
        }
        
        /**
         * Length is taken from the string's char count; the no-arg constructor leaves the text
         * null, so both setters must be used before getBytes.
         */
        public AuxiliaryDataReference(String auxDataString) {
            this.setAuxDataRefChar(auxDataString);
            this.setAuxDataRefLength((byte) this.auxDataRefChar.length());
        }
        
        /**
         * Adds one byte for the length prefix; the outer updateLength sums these sizes.
         */
        public int getActualSize() {
            return this.getAuxDataRefLength() + 1;
        }

        public byte getAuxDataRefLength() {
            return auxDataRefLength;
        }
        public void setAuxDataRefLength(byte auxDataRefLength) {
            this.auxDataRefLength = auxDataRefLength;
        }
        public String getAuxDataRefChar() {
            return auxDataRefChar;
        }
        public void setAuxDataRefChar(String auxDataRefChar) {
            this.auxDataRefChar = auxDataRefChar;
        }

        public byte[] getBytes() {
            // Sized from the stored length rather than the text, so the two must agree for the put
            // below to fit.
            ByteBuffer buff = ByteBuffer.allocate(auxDataRefLength + 1);
            buff.put(this.auxDataRefLength);
            
            try {
                buff.put(this.auxDataRefChar.getBytes(DEFAULT_CHARSET));
                if (DBG) Log.i(LOG_TAG, "AuxiliaryDataReference : In getBytes() = " + (new String(buff.array(), DEFAULT_CHARSET)));
            }
            catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            
            return buff.array();
        }
    }
}
