/*
 * Acts as a singleton that turns NFC action strings and their Bundle extras into messages on a
 * Handler registered through setEventListener, but only while the "Band_OnOff" preference is true,
 * which is its default. In-range, out-of-range, send-complete and unsupported actions become empty
 * messages. Discovered NDEF messages are scanned for records with type "samsung.com:spr" and id
 * "band", and their payloads are forwarded. Handover-select messages are parsed into P2P and WSC
 * information elements to fill a WifiP2pDevice. When both a network identity record and a service
 * record are present, a peer connection is requested through AppInterface.
 */
package com.sec.android.band.event;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pDevice;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import com.sec.android.band.config.Global;
import com.sec.android.band.external.AppInterface;
import com.sec.android.band.handshake.BandHandover;
import com.sec.android.band.protocol.Configuration;
import com.sec.android.band.protocol.NetworkIdentityRecord;
import com.sec.android.band.protocol.P2pAttribute;
import com.sec.android.band.protocol.P2pInformationElement;
import com.sec.android.band.protocol.ServiceRecord;
import com.sec.android.band.protocol.TLV;
import com.sec.android.band.protocol.WscAttribute;
import com.sec.android.band.protocol.WscInformationElement;
import com.sec.android.band.utility.Utils;
import com.sec.android.band.wifi.WiFiDirectUtils;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class BandNfcEventHandler implements BandEventHandler {

    static final String LOG_TAG = BandNfcEventHandler.class.getSimpleName();

    private static final String DEFAULT_CHARSET = "US-ASCII";

    //Singleton Instance
    private static volatile BandNfcEventHandler mBandNfcEventHandler = null;

    WiFiDirectUtils mWifiDirectUtils;

    private Context mContext;

    private static final Boolean DBG = Configuration.DBG;

    private AppInterface mAppInterface = null;

    /**
     * Private so instances come only from getInstance; the context given on the first call is kept
     * for preferences, Wi-Fi Direct utilities and AppInterface.
     */
    private BandNfcEventHandler(Context context){
        mContext = context;
        mWifiDirectUtils = WiFiDirectUtils.getInstance(mContext);
        mAppInterface = new AppInterface(mContext);
    }

    /**
     * Uses double-checked locking: the unsynchronized first test avoids taking the class lock once
     * the instance exists. Any context passed after the first successful call is ignored.
     */
    public static BandNfcEventHandler getInstance(Context context){
        if(null == mBandNfcEventHandler)
        {
            synchronized(BandNfcEventHandler.class) {
                if(null == mBandNfcEventHandler) {
                    mBandNfcEventHandler = new BandNfcEventHandler(context);
                }
            }
        }
        return mBandNfcEventHandler;
    }

    /**
     * Stays null until setEventListener is called; every notifier checks for null and simply drops
     * the event, so events before registration are lost rather than queued.
     */
    private Handler mEventHandler = null;
    @Override
    public void setEventListener(Handler handler){
        mEventHandler = handler;
    }

    private void onInRange()
    {
        Log.i("Band_Time", "onInRange() time=" + SystemClock.elapsedRealtime());
        if(null != mEventHandler)
            mEventHandler.sendEmptyMessage(Global.MESSAGE.START);
    }



    private void onP2pOutOfRange() {
        Log.i("Band_Time", "onP2pOutOfRange() time=" + SystemClock.elapsedRealtime());
        if(null != mEventHandler)
            mEventHandler.sendEmptyMessage(Global.MESSAGE.END);
    }

    /**
     * Each record is checked independently, so a message with two matching records sends two
     * RECEIVE messages, each carrying that record's raw payload as obj.
     */
    private void onSecDiscovered(NdefMessage msg) {
        Log.i(LOG_TAG, "onSecDiscovered()");
        Log.i("Band_Time", "onSecDiscovered() time=" + SystemClock.elapsedRealtime());
        NdefRecord rtdRecord = null;

        for (int i = 0, count = msg.getRecords().length; i < count; ++i) {
            rtdRecord = msg.getRecords()[i];

            try {
                // Both the type and the id must match byte for byte. US-ASCII is a charset every
                // Java platform must support, so the catch below should not be reached in
                // practice.
                if (Arrays.equals(rtdRecord.getType(), "samsung.com:spr".getBytes(DEFAULT_CHARSET))
                        && Arrays.equals(rtdRecord.getId(), "band".getBytes(DEFAULT_CHARSET))) {

                    if(null != mEventHandler)
                        mEventHandler.obtainMessage(Global.MESSAGE.RECEIVE, rtdRecord.getPayload()).sendToTarget();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

    }

    private void onSendComplete() {
        if(null != mEventHandler)
            mEventHandler.sendEmptyMessage(Global.MESSAGE.SEND_COMPLETE);
        Log.i(LOG_TAG, "onSendComplete()");
    }

    private void onUnsupported() {
        if(null != mEventHandler)
            mEventHandler.sendEmptyMessage(Global.MESSAGE.UNSUPPORTED);
        Log.i(LOG_TAG, "onUnsupported()");
    }

    @Override
    public int handler(String action, Bundle msg) {
        Log.i(LOG_TAG, action);
        NdefMessage ndefMsg;

        boolean bandOnOff = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("Band_OnOff", true);
        if(bandOnOff){
            if(action.equals("android.nfc.action.P2P_INRANGE"))
            {
                onInRange();
            }
            else if(action.equals("android.nfc.action.SEC_HANDOVER_HANDOVER"))
            {
                // A handover request is only logged, and only when DBG is set; no message is sent
                // for it.
                if(msg != null)
                {
                    ndefMsg = msg.getParcelable("HandoverRequest");
                    if(ndefMsg != null)
                    {
                        if(DBG) Log.i(LOG_TAG, "Handover Request Received in Band()");
                    }
                }
            }
            else if(action.equals("android.nfc.action.SEC_HANDOVER_SELECT"))
            {
                if(msg != null)
                {
                    ndefMsg = msg.getParcelable("HandoverSelect");
                    if(ndefMsg != null)
                    {
                        onSecHandoverSelect(ndefMsg);
                    }
                }
            }
            else if(action.equals("android.nfc.action.SEC_DISCOVERED"))
            {
                if(msg != null)
                {
                    ndefMsg = msg.getParcelable("NdefMessage");
                    if(ndefMsg != null)
                    {
                        onSecDiscovered(ndefMsg);
                    }
                }
            }
            else if(action.equals("android.nfc.action.P2P_OUTOFRANGE"))
            {
                onP2pOutOfRange();
            }
            else if(action.equals("android.nfc.action.SEC_SENDCOMPLETE"))
            {
                onSendComplete();
            }
            else if(action.equals("android.nfc.action.SEC_UNSUPPORTED"))
            {
                onUnsupported();
            }
        }
        return 0;
    }


    /**
     * Delegates straight to doHandover, which does all of the parsing.
     */
    public void onSecHandoverSelect(NdefMessage ndefMessage) {
        doHandover(ndefMessage);
    }

    public void doHandover(NdefMessage ndefMessage) {
        int offset = 0;
        NetworkIdentityRecord networkIdentityInfo = null;
        ServiceRecord serviceInfo = null;

        // A null result from BandHandover.parse means there is no usable out-of-band payload, so
        // nothing is parsed or requested.
        byte payload[] = BandHandover.parse(ndefMessage);
        if(payload == null)
            return ;

        // network identity record
        byte[] networkIdentityPayload = BandHandover.parseHandoverSelectNetworkIdentityRecord(ndefMessage);
        byte[] serviceRecordPayload = BandHandover.parseHandoverSelectServiceRecord(ndefMessage);

        // The buffer has the payload's capacity, and each accepted element's bytes are copied into
        // it in the order they were parsed.
        ByteBuffer buff = ByteBuffer.allocate(payload.length);
        P2pInformationElement p2pIe = null;
        WscInformationElement wscIe = null;
        P2pAttribute p2pDeviceInfo = null;
        P2pAttribute p2pCapabilityInfo = null;
        P2pAttribute operatingChannel = null;
        P2pAttribute goIntent = null;
        WscAttribute devicePassword = null;

        List<P2pInformationElement> p2pIeList = new ArrayList<P2pInformationElement>();
        List<WscInformationElement> wscIeList = new ArrayList<WscInformationElement>();

        // Parse the information elements of the OOB payload
        int infoElementID;
        // Six bytes must remain for the header: the element ID is read as 4 bytes starting 2 bytes
        // past offset. With a 10-byte payload, offset 0 passes because 6 <= 10. If a P2P element
        // of length 8 then moves offset to 8, the next test is 14 > 10 and the loop ends.
        while(offset + 1 + 1 + 4 <= payload.length)
        {
            infoElementID = Utils.ByteArrayToInt(Utils.ByteArrCopy(payload, offset + 1 + 1, 4));

            if(DBG) Log.i(LOG_TAG, " BandHandover : Information Elements ID = " + infoElementID);

            try {
                if(infoElementID == P2pInformationElement.ID_P2P_IE)
                {
                    P2pInformationElement ie = new P2pInformationElement(payload, offset);
                    int ieLength = ie.getActualLength();
                    // Rejecting a non-positive length stops offset from never advancing, which
                    // would loop forever. Rejecting a length past the remaining bytes stops the
                    // next header read from overrunning the payload.
                    if (ieLength <= 0 || ieLength > payload.length - offset) {
                        if (DBG) Log.i(LOG_TAG, " BandHandover : Invalid P2pIe length = " + ieLength);
                        break;
                    }
                    // Each later P2P element overwrites p2pIe, so attribute extraction below uses
                    // only the last one, while p2pIeList keeps them all.
                    p2pIe = ie;
                    buff.put(p2pIe.getBytes());
                    offset += ieLength;

                    p2pIeList.add(p2pIe);
                    if (DBG) Log.i(LOG_TAG, " BandHandover : offset = " + offset + " P2pIe size = " + p2pIe.getActualLength());
                }
                else if(infoElementID == WscInformationElement.ID_WSC_IE)
                {
                    WscInformationElement ie = new WscInformationElement(payload, offset);
                    int ieLength = ie.getActualLength();
                    if (ieLength <= 0 || ieLength > payload.length - offset) {
                        if (DBG) Log.i(LOG_TAG, " BandHandover : Invalid WscIe length = " + ieLength);
                        break;
                    }
                    // As with P2P, only the last WSC element is used for the password lookup.
                    wscIe = ie;
                    offset += ieLength;
                    buff.put(wscIe.getBytes());
                    wscIeList.add(wscIe);

                    if (DBG) Log.i(LOG_TAG, " BandHandover : offset = " + offset + " WscIe size = " + wscIe.getActualLength());
                }
                else
                {
                    // An unknown ID ends parsing, because the element's length cannot be known
                    // without parsing it, so the next element's start cannot be found.
                    if (DBG) Log.i(LOG_TAG, " BandHandover : Incorrect Information Elements!!!  ID =" + infoElementID);
                    break;
                }
            } catch (RuntimeException e) {
                Log.e(LOG_TAG, " BandHandover : Malformed Information Elements", e);
                break;
            }

        }

        String devAddr = null;
        String devName = null;
        String pin_str = null; //pin string
        int wpsConfig = 0;
        int devCapa = 0;
        int groupCapa = 0;
        int goInt = 0;
        int freq = 0;
        int devPasswordId = 0;
        String primaryDevType = null;
        WifiP2pDevice dev = new WifiP2pDevice();
        //Retrieve P2P data
        if(p2pIe != null) {
            //Retrieve Required Attributes
            p2pDeviceInfo = p2pIe.getAttribute(P2pAttribute.ID_P2P_DEVICE_INFO);
            p2pCapabilityInfo = p2pIe.getAttribute(P2pAttribute.ID_P2P_CAPABILITY);
            operatingChannel = p2pIe.getAttribute(P2pAttribute.ID_OPERATING_CHANNEL);
            goIntent = p2pIe.getAttribute(P2pAttribute.ID_GROUP_OWNER_INTENT);
        }
        // All four attributes are required. If any is missing, devAddr, devName and primaryDevType
        // stay null, the numeric fields stay 0, and dev is left unfilled.
        if(p2pDeviceInfo != null && p2pCapabilityInfo != null
                && operatingChannel != null && goIntent != null) {

            devAddr = Utils.MacAddrInBytesToString(p2pDeviceInfo.p2pDeviceInfoAttribute.devAddr);
            try {
                devName = new String(p2pDeviceInfo.p2pDeviceInfoAttribute.devName.deviceName.getDeviceName(),DEFAULT_CHARSET);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The two bytes are combined big-endian and unsigned: 0x01 and 0x88 give 0x0188, which
            // is 392. The masks keep a negative byte from sign-extending into the upper bits.
            wpsConfig = ((p2pDeviceInfo.p2pDeviceInfoAttribute.wpsConfigMethodsSupported[0]&0x0ff)<<8);
            wpsConfig += (p2pDeviceInfo.p2pDeviceInfoAttribute.wpsConfigMethodsSupported[1]&0x0ff);
            devCapa = (p2pCapabilityInfo.p2pCapabilityAttribute.deviceCapabilityBitmap&0x0ff);
            groupCapa= (p2pCapabilityInfo.p2pCapabilityAttribute.groupCapabilityBitmap&0x0ff);

            int categoryId = Utils.ByteArrayToShort(
                    p2pDeviceInfo.p2pDeviceInfoAttribute.primDevType.getCategoryId(), 0);
            String oui = Utils.BytesToHexString(
                    p2pDeviceInfo.p2pDeviceInfoAttribute.primDevType.getOui());
            int subCategoryId = Utils.ByteArrayToShort(
                    p2pDeviceInfo.p2pDeviceInfoAttribute.primDevType.getSubCategory(), 0);
            // Builds "category-OUI-subcategory". Category 10 and subcategory 5 give "10-<oui
            // hex>-05". %02d only pads to at least two digits, and 18 is just the initial
            // capacity.
            StringBuilder sb = new StringBuilder(18);
            sb.append(String.format("%02d", categoryId));
            sb.append('-');
            sb.append(oui);
            sb.append('-');
            sb.append(String.format("%02d", subCategoryId));
            primaryDevType = sb.toString().toUpperCase(Locale.US);
            Log.i(LOG_TAG, " BandHandover : Primary Device Type = "
                    + primaryDevType);

            goInt = goIntent.groupOwnerIntentAttribute.goIntent;
            // The mask keeps the low eight bits, so a byte stored as -1 becomes 255 rather than a
            // negative intent.
            goInt = (goInt & 0x0ff);

            freq = operatingChannel.operatingChannelAttribute.operatingChannel;
            freq = (freq & 0x0ff);
            // The operating channel is first reduced to an unsigned 0–255 channel number, then
            // converted to a frequency by Utils.Channeltofreq.
            freq = Utils.Channeltofreq(freq);

            dev.deviceAddress         = devAddr;
            dev.deviceName            = devName;
            dev.primaryDeviceType     = primaryDevType;
            dev.wpsConfigMethodsSupported = wpsConfig;
            dev.deviceCapability         = devCapa;
            dev.groupCapability         = groupCapa;
        }

        if(wscIe != null)
        {
            //retrieve devicepassward
            devicePassword = wscIe.getAttribute(WscAttribute.ID_OOB_DEVICE_PASSWORD);

            // Both checks are needed because the attribute may be absent or may lack its password
            // field. In either case devPasswordId stays 0 and pin_str stays null.
            if(devicePassword != null && devicePassword.oobDevicePassword != null)
            {
                devPasswordId = devicePassword.oobDevicePassword.passwordId.getDevicePasswordId();
                try {
                    pin_str = new String(devicePassword.oobDevicePassword.password, DEFAULT_CHARSET);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

            Log.i(LOG_TAG, " BandHandover : devAddr= " + devAddr + " devName = " + devName + " wpsConfig = " + wpsConfig
                    + " devCapa = "    + devCapa + " groupCapa = "    + groupCapa + " Go Intent = " + goInt
                    + "frequency = " + freq + "devicePasswordId = "+devPasswordId);
            // With neither record present, only the timing is logged. With exactly one present,
            // neither branch runs and nothing further happens.
            if(networkIdentityPayload == null && serviceRecordPayload == null)
            {
                Log.i("Band_Time", "P2P + NFC Static Handover WiFi On Command Time =" + SystemClock.elapsedRealtime());
            }
            else if(networkIdentityPayload != null && serviceRecordPayload != null)
            {
                networkIdentityInfo = new NetworkIdentityRecord(networkIdentityPayload, 0);
                serviceInfo = new ServiceRecord(serviceRecordPayload, 0);
                List<TLV> tlv_list = serviceInfo.getServiceInfoTlvList();
                String appName = null;
                // Each TLV of the selected type is decoded as an ASCII app name and passed to
                // Utils.executeApplication, so several selected entries mean several calls.
                for(TLV tlv : tlv_list){
                    if(tlv.getType() == ServiceRecord.ServiceType.TYPE_SELECTED.value){
                        try {
                            appName = new String(tlv.getValue(), DEFAULT_CHARSET);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        Utils.executeApplication(mContext, appName);
                    }
                }

                // Runs once after the TLV loop whether or not any selected entry was found,
                // passing null as the first argument along with both parsed records.
                mAppInterface.sendRequestPeerConnection(null, networkIdentityInfo, serviceInfo);
            }
    }
}
