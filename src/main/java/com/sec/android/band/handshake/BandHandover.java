/*
 * Builds and reads NFC connection handover messages for a Wi-Fi P2P carrier. On the read side,
 * parse accepts a message only when its first record is a well-known Handover Select.
 * parseAlternativeCarrier drops that record's version byte and decodes the nested Alternative
 * Carrier records into the static alternativeCarrierRecordList, which every parse appends to.
 * parseHandoverSelect then returns the payload of the Wi-Fi P2P MIME record. On the build side,
 * request and select messages pair a Handover record with a MIME record. The Handover record holds
 * a version byte followed by a nested collision and/or alternative carrier record. The MIME
 * record's payload comes from makeP2pNfcIe.
 */
package com.sec.android.band.handshake;

import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.util.Log;

import com.sec.android.band.config.Global;
import com.sec.android.band.protocol.AlternativeCarrierRecord;
import com.sec.android.band.protocol.P2pAttribute;
import com.sec.android.band.protocol.P2pInformationElement;
import com.sec.android.band.protocol.WscAttribute;
import com.sec.android.band.protocol.WscInformationElement;
import com.sec.android.band.utility.Utils;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class BandHandover {

    static final String LOG_TAG = BandHandover.class.getSimpleName();
    /**
     * Gates only the debug log in createWifiAlternateCarrierRecord; the Log.i calls elsewhere in
     * this class run whatever its value.
     */
    static final boolean DBG = Global.LOG.LOG_LEVEL_2;
    /**
     * Record type of the collision resolution record built by createCollisionRecord.
     */
    static final byte[] RTD_COLLISION_RESOLUTION = new byte[] { 0x63, 0x72 };
    static final byte[] TYPE_ALTERNATIVE_CARRIER_RECORD = "ac"
            .getBytes(Charset.forName("US-ASCII"));
    static final byte[] TYPE_BT_OOB = "application/vnd.bluetooth.ep.oob"
            .getBytes(Charset.forName("US-ASCII"));
    /**
     * Matched by parseHandoverSelect and used as the record type in createWifiOobDataRecord, so
     * building and parsing agree on one MIME type.
     */
    static final byte[] TYPE_WIFI_P2P_OOB = "application/vnd.wfa.p2p"
            .getBytes(Charset.forName("US-ASCII"));
    /**
     * Type matched only by parseHandoverSelectNetworkIdentityRecord, and only on records whose TNF
     * is MIME media.
     */
    static final byte[] ALTERNATIVE_AUXILIARY_NETWORK_IDENTITY = "Ni"
            .getBytes(Charset.forName("US-ASCII"));
    /**
     * Type matched only by parseHandoverSelectServiceRecord, and only on records whose TNF is MIME
     * media.
     */
    static final byte[] ALTERNATIVE_AUXILIARY_SERVICE_RECORD = "V"
            .getBytes(Charset.forName("US-ASCII"));
    private static final String DEFAULT_CHARSET = "US-ASCII";
    
    /** Carrier Power State : Active (Bluetooth or Wifi is ON)*/
    static final int CARRIER_POWER_STATE_ACTIVE = 0x01;
    
    /** Carrier Power State : Activating (Bluetooth or Wifi is Turning ON)*/
    static final int CARRIER_POWER_STATE_ACTIVATING = 0x02;
    
    /** Carrier Power State : Unknown (Bluetooth or Wifi is OFF)*/
    static final int CARRIER_POWER_STATE_UNKNOWN = 0x03;

    /**
     * Connectivity selectors; only WIFI_P2P makes the create methods build a nested message, and
     * any other value yields a Handover record with a null payload.
     */
    static final int BLUETOOTH = 0x01;
    static final int WIFI_P2P = 0x02;
    
    /**
     * Shared by all callers and never cleared in this class: each parse appends one entry per
     * nested record, so the list holds results from every earlier parse.
     */
    public static List<AlternativeCarrierRecord> alternativeCarrierRecordList = new ArrayList<AlternativeCarrierRecord>();
    /**
     * Source of the two-byte collision nonce, shared by every call to createCollisionRecord.
     */
    static Random random = new Random();

    final Object mLock = new Object();

    /**
     * Returns the Wi-Fi P2P OOB payload, or null when the first record is not a well-known
     * Handover Select or its alternative carrier data cannot be read.
     */
    public static byte[] parse(NdefMessage ndefMessage) {
        byte[] retBuff = null;

        NdefRecord ndef = ndefMessage.getRecords()[0];
        short tnf = ndef.getTnf();
        byte[] type = ndef.getType();
        if (tnf == NdefRecord.TNF_WELL_KNOWN
                && Arrays.equals(type, NdefRecord.RTD_HANDOVER_SELECT)) {
            retBuff = parseHandoverSelect(ndefMessage);
        }

        return retBuff;

    }

    /**
     * Parses an NDEF Alternative Carrier record into an
     * AlternativeCarrierRecord object.
     * 
     * @return true if handover messages of alternative carrier record type
     * found
     */
    static boolean parseAlternativeCarrier(NdefRecord handoverRec) {
        // Becomes true only after every nested record has been read; any early return reports
        // false.
        boolean valid = false;

        byte[] payload = handoverRec.getPayload();

        if (payload == null) {
            return false;
        }

        /**
         * 4.2 Power State Indicator : Bit 0-1 A value of 0x00 indicates the
         * carrier is in an inactive, off or reset state and not available. A
         * value of 0x01 indicates the carrier is in an active state and
         * available for use. A value of 0x02 indicates the carrier is in an
         * activating or resetting state.
         */
        if (payload.length > 1) {
            NdefMessage handoverNdef = null;
            NdefRecord[] records = null;

            // Byte 0 of the Handover payload is the version (0x12 as written by the create
            // methods), so copying from index 1 leaves only the nested NDEF message; a 9-byte
            // payload gives an 8-byte buffer.
            byte[] ndefbuffer = new byte[payload.length - 1];
            System.arraycopy(payload, 1, ndefbuffer, 0, payload.length - 1);

            try {
                // A nested message that is not valid NDEF ends parsing with false before anything
                // is added to the list.
                handoverNdef = new NdefMessage(ndefbuffer);
            } catch (FormatException e) {
                return valid;
            }

            records = handoverNdef.getRecords();
            for (NdefRecord rec : records) {
                // Each nested record gets its own object, and a record with a null payload is
                // still appended, left empty.
                AlternativeCarrierRecord record = new AlternativeCarrierRecord();
                byte[] recordPayload = rec.getPayload();

                if (recordPayload != null) {

                    ByteBuffer buff = ByteBuffer.wrap(recordPayload);
                    // The power state byte and the reference length byte are both needed before
                    // anything else can be read.
                    if (buff.remaining() < 2) {
                        return valid;
                    }
                    // Only bits 0-1 carry the power state, so a byte of 0xF2 gives 2.
                    int cps = buff.get() & 0x03;
                    record.setCps(cps);

                    // Masking with 0xFF reads the length as unsigned, so 200 stays 200 instead of
                    // -56.
                    int carrierRefLength = (buff.get() & 0xFF);
                    // The extra one byte is the auxiliary count read below, so after this check
                    // that read cannot run past the end.
                    if (buff.remaining() < carrierRefLength + 1) {
                        return valid;
                    }

                    byte[] carrierRefChars = new byte[carrierRefLength];
                    buff.get(carrierRefChars, 0, carrierRefLength);
                    // US-ASCII is a charset every Java platform must support, so this catch does
                    // not fire in practice.
                    try {
                        record.setCarrierDataReferenceChar(new String(
                                carrierRefChars, DEFAULT_CHARSET));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    // For the payload from createWifiAlternateCarrierRecord this count is 0, so
                    // the loop is skipped.
                    int auxDataRefCount = buff.get() & 0xFF;
                    Log.i(LOG_TAG, " parseAlternativeCarrier(): auxDataRefCount = "
                            + auxDataRefCount);
                    record.setAuxDataReferenceCount(auxDataRefCount);
                    for (int i = 0; i < auxDataRefCount; ++i) {
                        AlternativeCarrierRecord.AuxiliaryDataReference auxDataRef = new AlternativeCarrierRecord.AuxiliaryDataReference();
                        // Each auxiliary reference is a length byte followed by that many
                        // characters, and both parts are bounds-checked before they are read.
                        if (!buff.hasRemaining()) {
                            return valid;
                        }
                        int charLength = buff.get() & 0xFF;
                        if (buff.remaining() < charLength) {
                            return valid;
                        }
                        auxDataRef.setAuxDataRefLength((byte) charLength);
                        byte[] auxDataRefChars = new byte[charLength];
                        buff.get(auxDataRefChars, 0, charLength);
                        try {
                            auxDataRef.setAuxDataRefChar(new String(
                                    auxDataRefChars, DEFAULT_CHARSET));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        record.addAuxDataReferenceList(auxDataRef);
                        Log.i(LOG_TAG, " parseAlternativeCarrier(): auxDataRef = "
                                + auxDataRef.getBytes().length);
                    }
                }
                /** add to alternative carrier record list */
                alternativeCarrierRecordList.add(record);
            }

            valid = true;
        }

        return valid;
    }

    /**
     * The alternative carrier data must parse first; then every MIME record of the P2P type is
     * checked, and when several match, the last payload wins. Returns null if none match.
     */
    public static byte[] parseHandoverSelect(NdefMessage ndefMessage) {
        byte[] buff = null;
        if (!parseAlternativeCarrier(ndefMessage.getRecords()[0])) {
            return null;
        }

        for (NdefRecord oob : ndefMessage.getRecords()) {
            if (oob.getTnf() == NdefRecord.TNF_MIME_MEDIA) {
                if (Arrays.equals(oob.getType(), TYPE_WIFI_P2P_OOB)) {
                    buff = oob.getPayload();
                }
            }
        }

        return buff;
    }

    /**
     * Scans all records with no Handover check first; the last match wins, and the result is null
     * when none match.
     */
    public static byte[] parseHandoverSelectServiceRecord(NdefMessage ndefMessage) {
        byte[] buff = null;
        for (NdefRecord oob : ndefMessage.getRecords()) {
            if (oob.getTnf() == NdefRecord.TNF_MIME_MEDIA) {
                if (Arrays.equals(oob.getType(),
                        ALTERNATIVE_AUXILIARY_SERVICE_RECORD)) {
                    buff = oob.getPayload();
                }
            }
        }
        return buff;
    }

    /**
     * Same scan as the service record lookup, keyed on the network identity type; the last match
     * wins, null if none.
     */
    public static byte[] parseHandoverSelectNetworkIdentityRecord(
            NdefMessage ndefMessage) {
        byte[] buff = null;
        for (NdefRecord oob : ndefMessage.getRecords()) {
            if (oob.getTnf() == NdefRecord.TNF_MIME_MEDIA) {
                if (Arrays.equals(oob.getType(),
                        ALTERNATIVE_AUXILIARY_NETWORK_IDENTITY)) {
                    buff = oob.getPayload();
                }
            }
        }

        return buff;
    }

    /**
     * Message of two records: the Handover Request record first, then the Wi-Fi P2P configuration
     * record.
     */
    public NdefMessage createHandoverRequestMsg(int connectivity) {
        return new NdefMessage(createHandoverRequestRecord(connectivity),
                createWifiOobDataRecord());
    }

    public static NdefRecord createHandoverRequestRecord(int connectivity) {

        NdefMessage nestedMessage = null;
        byte[] data = null;

        // The collision record comes before the alternative carrier record inside the nested
        // message.
        if (connectivity == WIFI_P2P) {
            nestedMessage = new NdefMessage(createCollisionRecord(),
                    createWifiAlternateCarrierRecord(false));
        }

        if (nestedMessage != null) {
            /*
             * 3.2 Handover Request record : the payload starts with the
             * Version field. Nested NDEF Records included in a Handover
             * Request record must include at least one NDEF Alternative Carrier
             * record [ALTCARREC]. The use of NDEF Collision Resolution Record
             * [CRRECORD] is not mandatory, but most Handover Request Messages
             * should contain one.
             */
            ByteBuffer buff = ByteBuffer.allocate(nestedMessage.toByteArray().length + 1);
            buff.put((byte) 0x12); // version 1.2
            buff.put(nestedMessage.toByteArray());

            // After the two puts, the position equals the number of bytes written, one version
            // byte plus the nested message length. Rewinding and reading copies exactly those
            // bytes.
            data = new byte[buff.position()];
            buff.position(0);
            buff.get(data);
        }

        return new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_HANDOVER_REQUEST, null, data);
    }

    /**
     * Two fresh random bytes on every call, so each request carries a new nonce.
     */
    public static NdefRecord createCollisionRecord() {
        byte[] data = new byte[2];
        random.nextBytes(data);
        /** Collision resolution nonce */
        return new NdefRecord(NdefRecord.TNF_WELL_KNOWN,
                RTD_COLLISION_RESOLUTION, null, data);
    }

    /**
     * parseAlternativeCarrier reads this fixed 4-byte payload back as power state 1 (or 2 when
     * activating), a one-character reference and zero auxiliary references.
     */
    public static NdefRecord createWifiAlternateCarrierRecord(boolean activating) {
        byte[] data = new byte[4];

        /**
         * Alternative Carrier Record structure 1 .CPS (Power State Indicator):
         * Carrier power State = activating or active 2 .CDRL
         * (Carrier Data Reference Length) = 1 (Byte) 3 .CDRC (Character Data
         * Reference): Data(Character) = 'w'(1) 4 .ADRC (Auxiliary Data
         * Reference Count) = 0 (Byte) 5 .variable (Auxiliary Data References)
         */
        data[0] = (byte) (activating ? CARRIER_POWER_STATE_ACTIVATING : CARRIER_POWER_STATE_ACTIVE);
        data[1] = 0x01;
        data[2] = 0x77;
        data[3] = 0x00;
        
        if (DBG)
            Log.d(LOG_TAG, "createWifiAlternateCarrierRecord: Make Wifi Hr Record.");

        return new NdefRecord(NdefRecord.TNF_WELL_KNOWN,
                NdefRecord.RTD_ALTERNATIVE_CARRIER, null, data);
    }

    /**
     * Handover uses the record ID to link this configuration record to the alternative carrier
     * record, so the ID must equal the reference character written at data[2] there. The payload
     * is rebuilt on each call.
     */
    public NdefRecord createWifiOobDataRecord() {
        /**
         * Wi-Fi P2P Carrier Configuration Record
         */
        return new NdefRecord(NdefRecord.TNF_MIME_MEDIA, TYPE_WIFI_P2P_OOB,
                new byte[] { 0x77 } /** 'w' for wifi */, createP2pIe());
    }

    /**
     * Always selects WIFI_P2P, so the select record here always has a payload.
     */
    public NdefMessage createHandoverSelectMessage(boolean activating) {
        return new NdefMessage(createHandoverSelectRecord(activating, WIFI_P2P),
                createWifiOobDataRecord());
    }

    /**
     * Only one alternative carrier record is nested, and its power state follows activating.
     */
    public NdefRecord createHandoverSelectRecord(boolean activating, int connect) {
        NdefMessage nestedMessage = null;
        byte[] data = null;

        if (connect == WIFI_P2P) {
            nestedMessage = new NdefMessage(createWifiAlternateCarrierRecord(activating));
        }

        if (nestedMessage != null) {
            /*
             * 3.3 Handover Select record : the payload starts with the
             * Version field. At least one NDEF Alternative Carrier record
             * [ALTCARREC] is included in the Handover Select record. The
             * Handover Select record is for only one of the alternative
             * carriers offered by the corresponding Handover Request record.
             */
            byte[] nestedBuff = nestedMessage.toByteArray();
            // One byte more than the nested message, to hold the version byte.
            ByteBuffer buff = ByteBuffer.allocate(nestedBuff.length + 1);
            buff.put((byte) 0x12); // version 1.2
            buff.put(nestedBuff);

            // Copies exactly the bytes written, the same as in createHandoverRequestRecord.
            data = new byte[buff.position()];
            buff.position(0);
            buff.get(data);
        }
        return new NdefRecord(NdefRecord.TNF_WELL_KNOWN,
                NdefRecord.RTD_HANDOVER_SELECT, null, data);
    }

    public byte[] createP2pIe() {
        return makeP2pNfcIe();
    }

    /**
     * Builds a P2P IE from device info, capability, operating channel and GO intent attributes,
     * and a WSC IE from one OOB device password attribute. It returns the two IEs joined into one
     * array.
     */
    public byte[] makeP2pNfcIe() {
        P2pInformationElement p2pIe = new P2pInformationElement();
        WscInformationElement wscIe = new WscInformationElement();
        P2pAttribute p2pDeviceInfo = new P2pAttribute(P2pAttribute.ID_P2P_DEVICE_INFO);
        P2pAttribute p2pCapaInfo = new P2pAttribute(P2pAttribute.ID_P2P_CAPABILITY);
        P2pAttribute p2pGoIntent = new P2pAttribute(P2pAttribute.ID_GROUP_OWNER_INTENT);
        P2pAttribute p2pOperationChannel = new P2pAttribute(P2pAttribute.ID_OPERATING_CHANNEL);

        String deviceAddrString = "5e:f8:a1:2b:2f:89";
        p2pDeviceInfo.p2pDeviceInfoAttribute.devAddr = Utils.AddressToBytes(deviceAddrString);
        // The method values are added; the sum equals a bitwise OR only while each value is a
        // distinct single bit.
        p2pDeviceInfo.p2pDeviceInfoAttribute.wpsConfigMethodsSupported = Utils.intTo2BytesArray(
                    WscAttribute.ConfigurationMethod.DISPLAY.value
                            + WscAttribute.ConfigurationMethod.PUSH_BUTTON.value
                            + WscAttribute.ConfigurationMethod.KEYPAD.value);
        Log.i(LOG_TAG, " config method = 0x"
                + p2pDeviceInfo.p2pDeviceInfoAttribute.wpsConfigMethodsSupported[0] + " 0x"
                + p2pDeviceInfo.p2pDeviceInfoAttribute.wpsConfigMethodsSupported[1]);
        // Primary device type fields: a 2-byte category, a 4-byte OUI and a 2-byte subcategory.
        // Any byte left unset here stays zero.
        byte[] category = new byte[2];
        byte[] oui = new byte[4];
        byte[] subcategory = new byte[2];
        category[1] = 10;
        oui[1] = 80;
        oui[2] = -14;
        oui[3] = 4;
        subcategory[1] = 5;
        p2pDeviceInfo.p2pDeviceInfoAttribute.primDevType.setDeviceTypeValue(category, oui, subcategory);
        p2pDeviceInfo.p2pDeviceInfoAttribute.numOfSecondaryDeviceType = 0;

        byte[] nameStr = null;
        try {
            nameStr = "Galaxy S4".getBytes(DEFAULT_CHARSET);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        p2pDeviceInfo.p2pDeviceInfoAttribute.devName.deviceName.setDeviceName(nameStr);
        // Must follow the name and type setters so that the attribute's stored length covers them.
        p2pDeviceInfo.p2pDeviceInfoAttribute.updateLength();
        Log.i(LOG_TAG, " p2pDeviceInfo size = " + p2pDeviceInfo.getAttributeSize());

        // Only element 3 of the array from Utils.intToByteArray is kept as the one-byte bitmap.
        p2pCapaInfo.p2pCapabilityAttribute.deviceCapabilityBitmap = Utils.intToByteArray(
                P2pAttribute.DeviceCapaBitMap.P2P_INVITATION_PROCEDURE.value
                        + P2pAttribute.DeviceCapaBitMap.CONCURRENT_OPERATION.value)[3];
        p2pCapaInfo.p2pCapabilityAttribute.groupCapabilityBitmap = Utils.intToByteArray(
                    0)[3];
        p2pCapaInfo.p2pCapabilityAttribute.updateLength();
        Log.i(LOG_TAG, " p2pCapaInfo size = " + p2pCapaInfo.getAttributeSize());

        p2pIe.addP2pAttribute(p2pDeviceInfo);
        // Called after each add so that the logged actual length includes the attribute just
        // added.
        p2pIe.updateLength();
        Log.i(LOG_TAG, " p2pIe size = " + p2pIe.getActualLength());
        p2pIe.addP2pAttribute(p2pCapaInfo);
        p2pIe.updateLength();
        Log.i(LOG_TAG, " p2pIe size = " + p2pIe.getActualLength());

        byte[] countryCode = null;
        try {
            countryCode = "KOR".getBytes(DEFAULT_CHARSET);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The operating channel takes a three-character country string plus two single-byte
        // values.
        p2pOperationChannel.operatingChannelAttribute.setOperatingChannelValue(countryCode,
                (byte) 1, (byte) 1);

        // Sets the group owner intent value to 1.
        p2pGoIntent.groupOwnerIntentAttribute.setGoIntent((byte) 1);

        p2pIe.addP2pAttribute(p2pOperationChannel);
        p2pIe.addP2pAttribute(p2pGoIntent);

        // The OOB device password attribute carries a 20-byte public key hash, a 2-byte password
        // ID and the password bytes.
        WscAttribute oobPassword = new WscAttribute(WscAttribute.ID_OOB_DEVICE_PASSWORD);
        // The key hash and the password are drawn anew for every payload, so no device shares them.
        SecureRandom secureRandom = new SecureRandom();
        byte[] publicKeyHash = new byte[20];
        secureRandom.nextBytes(publicKeyHash);
        oobPassword.oobDevicePassword.setPublicKeyHashData(publicKeyHash);
        Log.i(LOG_TAG, " public key hash = " + oobPassword.oobDevicePassword.publicKeyHashData.length);
        oobPassword.oobDevicePassword.passwordId.devicePasswordId = Utils.intTo2BytesArray(WscAttribute.DevicePasswordId.NFC_CONNECTION_HANDOVER);
        Log.i(LOG_TAG, " password ID  = " + oobPassword.oobDevicePassword.passwordId.devicePasswordId.length);

        // nextInt(100000000) gives a value from 0 to 99999999, and %08d pads it, so 42 becomes
        // "00000042" and the password is always 8 ASCII bytes.
        String passwordString = String.format(Locale.US, "%08d", secureRandom.nextInt(100000000));
        try {
            oobPassword.oobDevicePassword.password = passwordString.getBytes(DEFAULT_CHARSET);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.i(LOG_TAG, " password = " + oobPassword.oobDevicePassword.password.length);
        // Runs after the hash, ID and password are all set, so the length counts each of them.
        oobPassword.oobDevicePassword.updateLength();
        Log.i(LOG_TAG, " oobPassword size = " + oobPassword.getAttributeSize());
        wscIe.addWscAttribute(oobPassword);
        wscIe.updateLength();

        Log.i(LOG_TAG, " wscIe size = " + wscIe.getActualLength());

        // Capacity is the summed IE lengths, so array() holds just what was written.
        ByteBuffer buff = ByteBuffer
                .allocate(p2pIe.getActualLength() + wscIe.getActualLength());

        Log.i(LOG_TAG, " p2p buffer size = " + p2pIe.getActualLength());
        Log.i(LOG_TAG, " wsc buffer size = " + wscIe.getActualLength());
        // The WSC IE bytes come first in the payload, followed by the P2P IE.
        buff.put(wscIe.getBytes());
        buff.put(p2pIe.getBytes());

        return buff.array();
    }
}
