/*
 * Builds and parses the P2P vendor-specific information element: element id 0xdd, a one-byte
 * length, three OUI bytes, an OUI type, then a run of P2pAttribute TLVs. parse reads the six
 * header bytes through setTLV, then creates attributes until the header length is covered.
 * updateLength recomputes length and actualLength from the typed attributes. getBytes calls
 * updateLength before writing, so the header length counts the same attributes it writes.
 */
package com.sec.android.band.protocol;

import android.util.Log;

import com.sec.android.band.utility.Utils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is to transform the P2P information element to bytes and vice versa.
 */

public class P2pInformationElement extends WfaInformationElement {
	private static final String LOG_TAG = P2pInformationElement.class.getSimpleName();
	private static final Boolean DBG = Configuration.DBG;
	
	// P2P Information Element 
	public static final int ID_P2P_IE = 0x506f9a09;
	public static final int SIZE_P2P_IE_TYPE = 1;
	public static final int SIZE_P2P_IE_LENGTH = 1;
	
	public int nNumOfP2pAttributeList = 0;
	public List<P2pAttribute> p2pAttributeList = new ArrayList<P2pAttribute>();
	
	// For transmitting P2pInformationElement
	public P2pInformationElement() {
		ByteBuffer oui = ByteBuffer.allocate(3);
		oui.put((byte)0x50);
		oui.put((byte)0x6f);
		oui.put((byte)0x9a);
		
		setType((byte)0xdd);
		setOui(oui.array());
		setOuiType((byte)9);
		updateLength();
	}

	// To construct P2pInformationElement object from input stream.
	public P2pInformationElement(byte[] bytes) {
		parse(bytes, 0);
	}
	
	public P2pInformationElement(byte[] bytes, int offset) {
		parse(bytes, offset);
	}
	
	public List<P2pAttribute> getP2pAttributeList() {
		return p2pAttributeList;
	}
	
	/**
	 * Returns the first attribute whose getAttributeId equals the id, or null. Untyped attributes
	 * report 0, so asking for ID_STATUS returns the first attribute of unknown type.
	 */
	public P2pAttribute getAttribute(int attributeId){
		P2pAttribute returnAttribute = null;
		
		for (P2pAttribute attribute : p2pAttributeList){
			Log.i(LOG_TAG, "attribute id = "+attribute.getAttributeId()+" input id = "+attributeId);
			
			if(attribute.getAttributeId() == attributeId){
				returnAttribute = attribute;
				break;
			}
		}
		if(returnAttribute == null){
			Log.i(LOG_TAG, "No matched attribute.");
		}
		
		return returnAttribute;
	}
	
	/**
	 * Recomputes the lengths but leaves nNumOfP2pAttributeList unchanged, since only parse
	 * increments it.
	 */
	public void addP2pAttribute(P2pAttribute att) {
		p2pAttributeList.add(att);
		updateLength();
	}
	
	private void parse(byte[] bytes, int initialOffset) throws IllegalArgumentException {			
		int bytePos = initialOffset;
		int availableBytes = 0;
		
		
		if(bytes == null) {
			throw new IllegalArgumentException();
		}
		if(initialOffset < 0 || bytes.length - initialOffset < 6) {
			throw new IllegalArgumentException();
		}
		setTLV(bytes, bytePos);
		bytePos += 6;
		
		// The header length covers the OUI, the OUI type and the attributes, so the element ends 2
		// + length bytes after the start. For example, length 9 gives 11; after the 6 header
		// bytes, one 5-byte capability attribute reaches 11 and ends the loop. Masking reads
		// lengths of 0x80 and above as 128 to 255.
		availableBytes = SIZE_P2P_IE_TYPE + SIZE_P2P_IE_LENGTH + (getLength() & 0xFF);		
		
		while(bytePos - initialOffset < availableBytes) {
			Log.i(LOG_TAG,"P2p IE: In while() " + "    offset = " + bytePos +" getLength() = " + getLength() + " getActualLengh() = " + getActualLength());
			// An attribute that crosses the computed end is still parsed whole, and it throws
			// IllegalArgumentException if it runs past the array.
			P2pAttribute attribute = new P2pAttribute(bytes, bytePos);
			bytePos += attribute.getAttributeSize();
			nNumOfP2pAttributeList++;
			this.p2pAttributeList.add(attribute);
		}
		// The parsed header length is replaced by the recomputed one, which leaves out attributes
		// of unknown type.
		updateLength();
		Log.i(LOG_TAG,"P2p IE: end of while() " + "    offset = " + bytePos +" getLength() = " + getLength() + " getActualLengh() = " + getActualLength());
	}
	
	public void updateLength(){
		int length = 0;
		int actualLength = 0;
		
		for (P2pAttribute attribute : p2pAttributeList){
			if (attribute.p2pDeviceInfoAttribute != null)
				length += (attribute.p2pDeviceInfoAttribute.getAttributeSize());
			else if (attribute.p2pCapabilityAttribute != null)
				length += (attribute.p2pCapabilityAttribute.getAttributeSize());
			else if (attribute.operatingChannelAttribute != null)
				length += (attribute.operatingChannelAttribute.getAttributeSize());
			else if (attribute.groupOwnerIntentAttribute != null)
				length += (attribute.groupOwnerIntentAttribute.getAttributeSize());
		}
		// OUI and OUI type
		length += 3 + 1;
		actualLength += (length + SIZE_P2P_IE_TYPE + SIZE_P2P_IE_LENGTH); 

		setLength(length);
		setActualLength(actualLength);
	}
	
	public byte[] getBytes() {
		updateLength();
		
		int actualLength = getActualLength();
		ByteBuffer buff = ByteBuffer.allocate(actualLength);

		buff.put((byte)(getType() & 0xFF));
		buff.put((byte)(Utils.intToByteArray(getLength())[3] & 0xFF));
		buff.put(getOui());
		buff.put(getOuiType());
		for(P2pAttribute attribute : p2pAttributeList) {
			byte[] attBuff = attribute.getBytes();
			// Attributes of unknown type give null and are skipped, matching what updateLength
			// counted.
			if (attBuff != null)
				buff.put(attBuff);		//fill TLVs		
		}
	
		return buff.array();
	}
	
	private void dump() {
		for(P2pAttribute attribute : p2pAttributeList) {
			
		}
	}
	
	/**
	 * Reads from index 0 with no bounds check, so the array needs at least six bytes.
	 */
	public void setTLV(byte[] bytes) {
		elementId = bytes[0];
		length = bytes[1];
		oui = Utils.ByteArrCopy(bytes, 2, 3);
		ouiType = bytes[5];
	}
	
	private void setTLV(byte[] bytes, int offset) { 		
		int bytePos = offset;
		elementId 	= bytes[bytePos++];       
		length    	= bytes[bytePos++];		
		oui	= Utils.ByteArrCopy(bytes, bytePos, 3);
		bytePos		+= 3;	
		ouiType		= bytes[bytePos++];
	}
}
