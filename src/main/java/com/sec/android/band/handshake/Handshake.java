/*
 * Builds and parses the binary information elements (IEs) of a handshake exchanged with a peer
 * device through the message callback handed in at construction. onStart sends a discovery IE
 * followed by a capabilities IE, and onMessageReceived walks the incoming IEs, dispatching each by
 * its type byte to a parser that returns how many bytes it used. Discovery ends only once both
 * mDiscoverSent and mDiscoverRecv are true; either the send-success callback or a parser can be
 * the one that finds both set, and it then passes the network settings to the app interface. A
 * received connection-configuration IE is decoded into Wi-Fi settings, using mRemoteSecurityKey
 * when a security IE set it earlier, and turned into a peer connection request. onServiceInfo goes
 * the other way, encoding local network settings and an optional service-specific payload into one
 * outgoing message.
 */
package com.sec.android.band.handshake;

import android.content.Context;
import android.nfc.FormatException;
import android.util.Log;

import com.samsung.android.sdk.easyconnect.ConnectionType;
import com.samsung.android.sdk.easyconnect.ConnectivityInformation;
import com.sec.android.band.config.ApplicationState;
import com.sec.android.band.config.NetworkSetup;
import com.sec.android.band.external.AppInterface;
import com.sec.android.band.protocol.CapabilitiesInformationElem;
import com.sec.android.band.protocol.CapabilitiesInformationElemOld;
import com.sec.android.band.protocol.DataExchangeInformationElem;
import com.sec.android.band.protocol.DiscoveryInformationElem;
import com.sec.android.band.protocol.DiscoveryInformationElemOld;
import com.sec.android.band.protocol.InformationElem;
import com.sec.android.band.protocol.ProtocolManager;
import com.sec.android.band.protocol.SecurityExchangeIE;
import com.sec.android.band.protocol.ServiceSpecificInformationElem;
import com.sec.android.band.protocol.TLV;
import com.sec.android.band.utility.BandState;
import com.sec.android.band.utility.Security;
import com.sec.android.band.utility.Sound;
import com.sec.android.band.utility.Utils;
import com.sec.android.band.wifi.WiFiConnector;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * Driven by HandshakeManager through the IHandshakeModel methods: initialize, onStart,
 * onMessageReceived, onServiceInfo, onSendComplete, onUnsupported and onTerminate. The received
 * service name, group id, remote key and both discovery flags live in instance fields, so one
 * instance tracks one exchange at a time.
 */
public class Handshake implements HandshakeManager.IHandshakeModel {

    /**
     * Charset used for service names, passphrases, channel text and the plaintext that the string
     * overload of getMainConnectionConfigIE encrypts.
     */
    private static final String DEFAULT_CHARSET = "US-ASCII";
    /**
     * Charset for SSID bytes: received SSIDs are decoded with it, and the NetworkSetup overload of
     * getMainConnectionConfigIE encodes the SSID with it.
     */
    private static final String UNICODE_CHARSET = "UTF-8";

    private static final String LOG_TAG = Handshake.class.getSimpleName();

    /**
     * Gates nearly all logging in this class; the log in onServiceInfo that prints the whole
     * NetworkSetup is written whether or not it is set.
     */
    static final boolean DBG = HandshakeConfig.DBG;

    /**
     * Sends the composed messages and switches the exchange on and off; onStart enables it before
     * the first send and onTerminate disables it.
     */
    private HandshakeManager.CreateHandshakeMessageCallback mMessageCb = null;
    private Context mContext = null;
    private WiFiConnector mWiFiConnector = null;
    private ApplicationState mApplicationState = null;
    /**
     * Static, so every Handshake instance shares this one monitor; it guards the test-and-complete
     * step on the two discovery flags in the send callback and in both parsers that mark discovery
     * received.
     */
    static final Object mDiscoveryProcessingLock = new Object();
    /**
     * Set only by the send-success callback of sendDiscoveryMsg, cleared before an old-version
     * reply, and reset by initialize, onTerminate and discoveryProcedureDone.
     */
    private boolean mDiscoverSent = false;
    /**
     * Set by parseDiscoveryIEOld for the old protocol and by parseCapabilitiesIE for the new one;
     * parseDiscoveryIE leaves it alone.
     */
    private boolean mDiscoverRecv = false;
    private AppInterface mAppInterface = null;

    private Sound mSound = null;
    /**
     * When non-null, the string overload of getMainConnectionConfigIE encrypts the outgoing SSID
     * and passphrase with it; initialize and onTerminate reset it to null.
     */
    private byte[] mLocalSecurityKey = null;
    /**
     * Taken from the command data of a received security exchange IE; while non-null, received
     * SSID and passphrase TLVs are decrypted with it instead of being read as plain text.
     */
    private byte[] mRemoteSecurityKey = null;
    /**
     * Service name from the last discovery IE, or null when the peer sent the marker "null:" or
     * nothing; it feeds discoveryProcedureDone and the app launch check in parseDataExchangeIE.
     */
    private String mRecvServiceName = null;
    /**
     * Group id of the peer as a MAC address string, taken from the first identity of a
     * capabilities IE; onTerminate clears it but initialize does not.
     */
    private String mRecvGroupId = null;

    /**
     * Builds its Wi-Fi, app-interface and sound helpers on the given context; ApplicationState
     * comes from getInstance, so its registered package and status are read from there rather than
     * owned here.
     */
    public Handshake(HandshakeManager.CreateHandshakeMessageCallback messageCb, Context context) {
        if (DBG)
            Log.i(LOG_TAG, "Handshake");

        mMessageCb = messageCb;
        mContext = context;

        mWiFiConnector = new WiFiConnector(mContext);
        mAppInterface = new AppInterface(mContext);
        mApplicationState = ApplicationState.getInstance(mContext);
        mSound = new Sound(mContext);
    }

    /**
     * Resets the discovery flags and both keys, but keeps mRecvServiceName and mRecvGroupId from
     * any earlier exchange.
     */
    @Override
    public void initialize() {
        mDiscoverRecv = false;
        mDiscoverSent = false;

        mLocalSecurityKey = null;
        mRemoteSecurityKey = null;
    }

    /**
     * Disables the message callback first, then clears the flags, both keys and the received group
     * id; mRecvServiceName is left as it was.
     */
    @Override
    public void onTerminate() {
        if (DBG)
            Log.i(LOG_TAG, "onTerminate()");

        // Turned off before the state is cleared, the same callback that onStart turns on.
        mMessageCb.enableDisable(false);

        mDiscoverRecv = false;
        mDiscoverSent = false;

        mLocalSecurityKey = null;
        mRemoteSecurityKey = null;

        mRecvGroupId = null;


    }

    /**
     * Only logs; discovery progress is tracked through the SendResultListener passed to each send
     * instead.
     */
    @Override
    public void onSendComplete() {
        if (DBG)
            Log.i(LOG_TAG, "onSendComplete()");

    }

    /**
     * Starts the exchange with a current-version discovery message; an old-version message is sent
     * only as a reply, from parseDiscoveryIEOld.
     */
    @Override
    public void onStart() {
        if (DBG)
            Log.i(LOG_TAG, "onStart()");

        // Must come before the send, since the same callback carries the message out.
        mMessageCb.enableDisable(true);
        sendDiscoveryMsg(InformationElem.PROTOCOL_VERSION);
    }

    /**
     * Returns false without side effects unless both flags are set; otherwise it may forward
     * network settings to the registered app and then clears both flags, so the next exchange must
     * send and receive again. Its callers already hold mDiscoveryProcessingLock; the memberId
     * argument is passed as null and never read.
     */
    private boolean discoveryProcedureDone(String serviceData, String groupId, String memberId)
    {
        NetworkSetup networkSetup = null;
        boolean newConnection = false;
        if (DBG)
            Log.i(LOG_TAG, "discoveryProcedureDone()");

        // Read under the instance monitor, which is a different lock from
        // mDiscoveryProcessingLock.
        synchronized(this) {
            if (mDiscoverSent && mDiscoverRecv) {
            } else {
                if (DBG)
                    Log.i(LOG_TAG, "discoveryProcedureDone() is failed.");
                return false;
            }
        }

        // Settings are forwarded only when an app is registered in ApplicationState and
        // checkBandIntention holds; otherwise the flags are still cleared and true is returned.
        String packageName = mApplicationState.getPackageName();
        if (packageName != null && checkBandIntention()) {
            if (DBG)
                Log.i(LOG_TAG, "discoveryProcedureDone : Registred App is existing");

            // The current Wi-Fi network is preferred; only when it gives null is the Wi-Fi Direct
            // network used, and newConnection then tells the app a new link is involved.
            networkSetup = BandState.getCurrentWiFiNetworkInfo(mContext);
            if( networkSetup == null ) {
                networkSetup = BandState.getWiFiDirectNetworkInfo(mContext);
                newConnection = true;
            }

            // Maps the short alias before the colon back to the full package name, keeping the
            // colon and the rest; for example alias plus ":state" becomes package plus ":state". A
            // colon at index 0, or no colon at all (index -1), leaves the data as it is.
            if (serviceData != null) {
                int nPoint = serviceData.indexOf(":");
                if (nPoint > 0) {
                    String rootServiceName = serviceData.substring(0, nPoint);
                    if (rootServiceName != null && rootServiceName.equals("GroupPlay")) { 
                        rootServiceName = "com.samsung.groupcast";
                        serviceData = rootServiceName + serviceData.substring(nPoint); 
                    }
                }
            }
            // The first argument is passed as null; group id and service data come from the peer,
            // the network fields from the network chosen above.
            mAppInterface.sendNetworkConfiguration(null, groupId, serviceData, networkSetup.ssid, networkSetup.bssid, networkSetup.passphrase, networkSetup.encryption, networkSetup.authentication, networkSetup.operatingChannel, newConnection);
        }


        // Cleared here so that a repeated completion check for the same exchange finds the flags
        // false and returns early.
        mDiscoverRecv = false;
        mDiscoverSent = false;

        return true;
    }

    /**
     * Concatenates the discovery IE and the capabilities IE of the given version, wraps them with
     * ProtocolManager.getProtocolData and sends them. The success listener sets mDiscoverSent and
     * completes discovery if the peer's discovery was already received; a failure only logs, and
     * any exception thrown while sending is swallowed.
     */
    private void sendDiscoveryMsg(final byte ieVersion) {

        byte[] composedDiscoveryMsg = null;
        byte[] composedCapabilityMsg = null;
        int totalIeSize = 0;

        if( ieVersion == InformationElem.PROTOCOL_VERSION ) {
            if (DBG)
                Log.i(LOG_TAG, "Making New Discovery IE!!!.");
        }
        else {
            if (DBG)
                Log.i(LOG_TAG, "Making Old Discovery IE!!!.");
        }

        // Either composer may return null; a null part is left out of the size and the buffer
        // rather than failing the send.
        composedDiscoveryMsg = composeDiscoveryMsg(ieVersion);
        if ( composedDiscoveryMsg != null )
            totalIeSize += composedDiscoveryMsg.length;

        composedCapabilityMsg = composeCapabilitiesMsg(ieVersion);
        if ( composedCapabilityMsg != null )
            totalIeSize += composedCapabilityMsg.length;

        // Sized to the exact sum of the parts, discovery first and capabilities second; for
        // example a 20-byte discovery IE and a 30-byte capabilities IE give a 50-byte buffer whose
        // first byte starts the discovery IE.
        ByteBuffer bb = ByteBuffer.allocate(totalIeSize);
        if ( composedDiscoveryMsg != null )
            bb.put(composedDiscoveryMsg);
        if ( composedCapabilityMsg != null )
            bb.put(composedCapabilityMsg);

        try {
            if (DBG)
                Log.i(LOG_TAG, "NFC Send Discovery!!!." + ieVersion);

            // The IE bytes are wrapped by ProtocolManager.getProtocolData; the receiver's parseIEs
            // reads the first byte of what it receives as a version and the IEs after it.
            mMessageCb.SendMessageCb(ProtocolManager.getProtocolData(bb.array()), new HandshakeManager.CreateHandshakeMessageCallback.SendResultListener() {

                @Override
                public void onSuccess() {
                    // Setting the flag and testing both under the shared lock stops this callback
                    // and a parser from each seeing only its own flag set, so completion is not
                    // missed when both events happen close together.
                    synchronized(mDiscoveryProcessingLock) {
                        mDiscoverSent = true;

                        if (DBG) 
                            Log.i(LOG_TAG, "NfcS/IE : Discovery");
                        // mDiscoverSent was just set, so this tests in effect whether the peer's
                        // discovery already arrived.
                        if (mDiscoverSent && mDiscoverRecv) {
                            discoveryProcedureDone(mRecvServiceName, mRecvGroupId, null);
                        } else {
                            if (DBG)
                                Log.i(LOG_TAG,
                                        "Discovery message is not yet received.");
                        }
                    }
                }

                // A failed send leaves mDiscoverSent false, so discovery cannot complete for this
                // exchange.
                @Override
                public void onFailure(int reason) {
                    if (DBG)
                        Log.i(LOG_TAG, "onFailure()");
                }
            });

        } catch (Exception e) {

        }

    }

    /**
     * Builds the capabilities IE: the old version carries one identity (Wi-Fi BSSID and MAC), and
     * any other version carries two, one for Wi-Fi and one for Wi-Fi Direct, each with its own
     * group and member id.
     */
    private byte[] composeCapabilitiesMsg(byte version) {
        byte[] msg = null;

        // Only an exact match on PROTOCOL_VERSION_OLD takes the old layout; every other value,
        // including PROTOCOL_VERSION, builds the new one.
        if ( version == InformationElem.PROTOCOL_VERSION_OLD ) {
            if (DBG)
                Log.i(LOG_TAG, "Old composeCapabilitiesMsg()");
        CapabilitiesInformationElemOld capabilityIE = new CapabilitiesInformationElemOld();
        capabilityIE.setConnectivityType(31, 31);

        byte[] wiFiGroupId = BandState.getWiFiBssid(mContext);
        byte[] wiFiMemberId = BandState.getWiFiMacAddress(mContext);
        capabilityIE.setIdentity(wiFiGroupId, wiFiMemberId);

        msg = capabilityIE.getBytes();
        }
        else {
        if (DBG)
            Log.i(LOG_TAG, "composeCapabilitiesMsg()");
        // The new layout takes one more argument in setConnectivityType than the old one, and
        // identities are added per connectivity type instead of set once.
        CapabilitiesInformationElem capabilityIE = new CapabilitiesInformationElem();
        capabilityIE.setConnectivityType(31, 31, 1);

        byte[] wiFiGroupId = BandState.getWiFiBssid(mContext);
        byte[] wiFiMemberId = BandState.getWiFiMacAddress(mContext);
        capabilityIE.addIdentity( CapabilitiesInformationElem.TypeInConnectivityType.CONNECTIVITY_TYPE_WIFI.value,
                wiFiGroupId, wiFiMemberId );

        byte[] wiFiDirectGroupId = BandState.getWiFiDirectBssid(mContext);
        byte[] wiFiDirectMemberId = BandState.getWiFiDirectMacAddress(mContext);
        capabilityIE.addIdentity( CapabilitiesInformationElem.TypeInConnectivityType.CONNECTIVITY_TYPE_WIFIDIRECT.value,
                wiFiDirectGroupId, wiFiDirectMemberId );

        msg = capabilityIE.getBytes();
        }

        return msg;
    }

    /**
     * Chooses the service info and service type to advertise, then writes them into an old or new
     * discovery IE together with the device type and one available service picked from the hotspot
     * and Wi-Fi state.
     */
    private byte[] composeDiscoveryMsg(final byte version) {

        if (DBG)
            Log.i(LOG_TAG, "composeDiscoveryMsg()");

        byte[] msg = null;

        // The default is the foreground package name with type 3; the branches below may replace
        // both.
        String regPackageName = mApplicationState.getPackageName();
        String statusInfo = mApplicationState.getStatusInfo();
        String serviceInfo = BandState.getForegroundPackageName(mContext);
        String foregroundSvcName = BandState.getForegroundPackageName(mContext);
        // serviceInfo may be overwritten below, so the foreground name is kept separately for the
        // launcher check.
        byte serviceType = 3;


        // With status info set: a registered app whose foreground intention holds advertises
        // "name:status" with type 1; a registered app without it gets type 2 but keeps the
        // foreground package name as its info.
        if (statusInfo != null) {
            if( regPackageName != null && checkBandIntention() ) {
                // The reverse of the mapping on receipt: the full package name is sent as its
                // short alias, so the peer's discoveryProcedureDone and parseDataExchangeIE expand
                // it again.
                if (regPackageName.equals("com.samsung.groupcast")) {
                regPackageName = "GroupPlay";
                }
                serviceInfo = regPackageName + ":" + statusInfo;
                serviceType = 1;

            }
            else if( regPackageName != null && !checkBandIntention() ) {
                // Only the type changes here; serviceInfo still holds the foreground package name.
                serviceType = 2;
            }
        }

        // Overrides every earlier choice; "null:" is the marker that both discovery parsers turn
        // into a null service name on the other side.
        if (BandState.isLauncherApp(mContext, foregroundSvcName)) {
            serviceInfo = "null:";
            serviceType = 3;
        }
        // The old IE has no service type field, so only the info string goes out, in its extended
        // field.
        if( version == InformationElem.PROTOCOL_VERSION_OLD ) {
        if (DBG)
            Log.i(LOG_TAG, "composeDiscoveryMsg(): making old discovery");
        DiscoveryInformationElemOld discoveryIE = new DiscoveryInformationElemOld();

        // A null serviceInfo, for example when no foreground package is known, leaves the extended
        // field unset.
        if( serviceInfo != null ) {
            try {
                discoveryIE.setExtendedField(serviceInfo.getBytes(DEFAULT_CHARSET));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } 

        discoveryIE.setDeviceDiscovery( DiscoveryInformationElemOld.TypeInDeviceDiscovery.DD_TYPE_PHONE, 
                DiscoveryInformationElemOld.SubTypeForPhone.DD_SUBTYPE_BITMAP_GROUPCAST.value);

        // A hotspot takes precedence: with it enabled, pairing is advertised even if Wi-Fi is also
        // connected; with neither, no service is added.
        if (mWiFiConnector.isWifiApEnabled()) {
            if (DBG)
                Log.i(LOG_TAG, "composeDiscoveryMsg OLD: Discovery IE includes Pairing Service since Mobile AP is enabled.");
            discoveryIE.addServiceDiscovery( DiscoveryInformationElemOld.ServiceDiscoveryField.SD_PAIRING.value);
        } else if ( mWiFiConnector.isWiFiConnected() ) {
            if (DBG)
                Log.i(LOG_TAG, "composeDiscoveryMsg OLD: Discovery IE includes Sharing Service since WiFi is connected.");
            discoveryIE.addServiceDiscovery( DiscoveryInformationElemOld.ServiceDiscoveryField.SD_SHARING.value);
        }

        msg = discoveryIE.getBytes();
        }
        else {
        if (DBG)
            Log.i(LOG_TAG, "composeDiscoveryMsg(): making new discovery");
        DiscoveryInformationElem discoveryIE = new DiscoveryInformationElem();

        // Unlike the old IE, the new one carries serviceType together with the ASCII bytes of the
        // info.
        if (serviceInfo != null) {
            try {
                discoveryIE.setIntendedService(serviceType, serviceInfo.getBytes(DEFAULT_CHARSET));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        discoveryIE
        .setDeviceType(
                DiscoveryInformationElem.ConnectivityInDeviceType.DT_CONNECTIVITY_WIFI,
                DiscoveryInformationElem.CategoryInDeviceType.DT_CATEGORY_TELEPHONE,
                DiscoveryInformationElem.SubCategoryForTelephone.PHONE_SUB_CATEGORY_SMARTPHONESINGLEMODE,
                DiscoveryInformationElem.DetailedSubCategoryForSmartphoneSingle.DT_DETAILED_SUB_CATEGORY_GROUPPLAY);

        // Same precedence as the old layout: pairing when the hotspot is on, else sharing when
        // Wi-Fi is connected, else none.
        if (mWiFiConnector.isWifiApEnabled()) {
            if (DBG)
                Log.i(LOG_TAG, "composeDiscoveryMsg NEW: Discovery IE includes Pairing Service since Mobile AP is enabled.");
            discoveryIE
            .setAvailableService(
                    (byte) 1,
                    DiscoveryInformationElem.getPredefinedService(DiscoveryInformationElem.PREDEFINED_SERVICE_PAIRING));
        } else if (mWiFiConnector.isWiFiConnected()) {
            if (DBG)
                Log.i(LOG_TAG, "composeDiscoveryMsg NEW: Discovery IE includes Sharing Service since WiFi is connected.");
            discoveryIE
            .setAvailableService(
                    (byte) 1,
                    DiscoveryInformationElem.getPredefinedService(DiscoveryInformationElem.PREDEFINED_SERVICE_SHARING));
        }

        msg = discoveryIE.getBytes();
        }
        return msg;
    }

    /**
     * Always returns 0; an IllegalArgumentException from parseIEs, thrown for input of at most one
     * byte, is printed and goes no further.
     */
    @Override
    public int onMessageReceived(byte[] data) {

        try {
            parseIEs(data);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        // The return value carries no parse result; outcomes show only through fields and
        // app-interface calls.
        return 0;
    }

    /**
     * The first byte is a version, high nibble major and low nibble minor, so 0x21 logs major 2
     * and minor 1. After it each element starts with a type byte, and the matching parser returns
     * how many bytes it used. An unknown type ends parsing.
     */
    public void parseIEs(byte[] data) throws IllegalArgumentException {
        int offset = 0;
        int size = 0;
        // Caps the loop at six passes, which also ends it when a parser returns 0 or throws and
        // offset stops moving.
        int repeat = 6;
        // One byte would hold only the version and no element, so such input is refused.
        if (data.length <= 1) {
            throw new IllegalArgumentException("data is null");
        }

        if (DBG)
            Log.i(LOG_TAG, "NFC Message : Major Ver. "+((data[offset]&0xF0)>>4) + " Minor Ver."+(data[offset]&0x0F) );
        offset++;

        // repeat is decremented only when data remains, since the length test runs first.
        while (data.length > offset && repeat-- > 0) {
            try {
                // An exception inside any parser is caught below and offset keeps its value, so
                // the same type byte is dispatched again on the next pass until the budget runs
                // out.
                switch (data[offset]) {
                    case InformationElem.IE_TYPE_DISCOVERY:
                        if (DBG)
                            Log.i(LOG_TAG, "[Band]NfcR/IE : Discovery New");
                        size = parseDiscoveryIE(data, offset);
                        if (DBG)
                            Log.i(LOG_TAG, "New Discovery Size =" + size);
                        offset += size;
                        break;
                    case InformationElem.IE_TYPE_DISCOVERY_OLD:
                        if (DBG)
                            Log.i(LOG_TAG, "[Band]NfcR/IE : Discovery Old");
                        size = parseDiscoveryIEOld(data, offset);
                        if (DBG)
                            Log.i(LOG_TAG, "Old Discovery Size =" + size);
                        offset += size;
                        break;
                    case InformationElem.IE_TYPE_AUTHENTICATION:
                        if (DBG)
                            Log.i(LOG_TAG, "[Band]NfcR/IE : Authentication");
                        if (DBG)
                            Log.i(LOG_TAG, "Authentication IE received!");
                        // Stepped over by its length byte, which counts the bytes after it.
                        offset += 2 + (data[offset + 1] & 0xFF);
                        break;
                    case InformationElem.IE_TYPE_SECURITY_KEY_EXCHANGE:
                        if (DBG)
                            Log.i(LOG_TAG, "[Band]NfcR/IE : Security Key Exchange");
                        if (DBG)
                            Log.i(LOG_TAG, "Security Exchange IE received!");
                        // parseSecurityIE returns 0 when the element cannot be built, and that
                        // costs one pass of the budget.
                        size = parseSecurityIE(data, offset);
                        offset += size;
                        break;
                    case InformationElem.IE_TYPE_CAPABILITIES_EXCHANGE:
                        if (DBG)
                            Log.i(LOG_TAG, "[Band]NfcR/IE : Capabilities Exchange");
                        size = parseCapabilitiesIE(data, offset);
                        if (DBG)
                            Log.i(LOG_TAG, "Capability Size =" + size);
                        offset += size;
                        break;
                    case InformationElem.IE_TYPE_CAPABILITIES_EXCHANGE_OLD:
                        if (DBG)
                            Log.i(LOG_TAG, "[Band]NfcR/IE : Capabilities Exchange");
                        size = parseCapabilitiesIEOld(data, offset);
                        if (DBG)
                            Log.i(LOG_TAG, "Old Capability Size =" + size);
                        offset += size;
                        break;

                    case InformationElem.IE_TYPE_MAIN_CONNECTION_CONFIGURATION:
                        if (DBG)
                            Log.i(LOG_TAG, "[Band]NfcR/IE : Main Connection Configuration");
                        size = parseDataExchangeIE(data, offset);
                        offset += size;
                        break;
                    case InformationElem.IE_TYPE_SERVICE_SPECIFIC_DATA:
                        if (DBG)
                            Log.i(LOG_TAG, "NfcR/IE : NAME - Service Specific Data");
                        // Advances by the payload length plus the 2 header bytes of the
                        // service-specific IE; if the payload is null, offset does not move.
                        byte[] serviceData = parseServiceSpecificData(data, offset);
                        if (serviceData != null)
                            offset += serviceData.length + 2;
                        break;

                    // Stops at the first unknown type byte and drops any later elements, since
                    // their start cannot be found.
                    default:
                        return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Returns only the payload of the service-specific IE that starts at offset, without its
     * header; callers add the 2 header bytes themselves.
     */
    private byte[] parseServiceSpecificData(byte[] data, int offset) {
        byte[] serviceData = null;
        ServiceSpecificInformationElem ssie = new ServiceSpecificInformationElem(data,offset);
        serviceData = ssie.getServiceData();  
        return serviceData;
    }

    /**
     * Handles an old-version discovery IE: it stores the service name, replies with an old-version
     * discovery message, then marks discovery received and completes it if the reply was already
     * sent. Returns the element's actual length.
     */
    private int parseDiscoveryIEOld(byte[] data, int offset) {

        DiscoveryInformationElemOld die = new DiscoveryInformationElemOld(data, offset);
        if ( die.getDeviceDiscoveryType() ==  DiscoveryInformationElemOld.TypeInDeviceDiscovery.DD_TYPE_PHONE && 
                die.getDeviceDiscoverySubtype() == DiscoveryInformationElemOld.SubTypeForPhone.DD_SUBTYPE_BITMAP_GROUPCAST.value ) {
            if (DBG)
                Log.i(LOG_TAG, "parseDiscoveryIEOld : Device Type (Phone), SubDevice Type (GroupCast)!!!!");
        }

        String efl = null;
        // The extended field holds the peer's service info in ASCII; "null:" is read as no service
        // name.
        if (die.getExtendedField() != null) {
            try {
                efl = new String(die.getExtendedField(), DEFAULT_CHARSET);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (DBG) Log.i("BAND_LOG_PROTO_BAND", "parseDiscoveryIE : Service Name -" + efl);
            if (efl != null) {
                if (efl.equals("null:")) {
                    efl = null;
                    if (DBG) Log.i("BAND_LOG_PROTO_BAND", "Ignore received service name");
                }
            }
        }

        if (DBG)
            Log.i(LOG_TAG, "Old Discovery received.");
        // Overwrites whatever an earlier exchange stored, including with null.
        mRecvServiceName = efl;
        // Cleared before replying, so completion waits for the reply sent next rather than for an
        // earlier current-version send.
        mDiscoverSent = false;
        sendDiscoveryMsg(InformationElem.PROTOCOL_VERSION_OLD);

        // Checked under the shared lock because the reply's success callback tests the same two
        // flags.
        synchronized(mDiscoveryProcessingLock) {
        mDiscoverRecv = true;

        if (mDiscoverSent) {
            discoveryProcedureDone(mRecvServiceName,
                    mRecvGroupId, null);
        } else {
            if (DBG)
                Log.i(LOG_TAG,
                        "Discovery message is not yet sent.");
        }
        }

        // parseIEs adds this to its offset to find the next element.
        return die.getActualLength();
    }

    /**
     * Handles a current-version discovery IE: it copies the available and intended service TLVs,
     * logging them, and picks the service name. It leaves mDiscoverRecv unset; for this version
     * parseCapabilitiesIE does that.
     */
    private int parseDiscoveryIE(byte[] data, int offset) {

        DiscoveryInformationElem die = new DiscoveryInformationElem(data,
                offset);

        // This loop only logs when the device type matches the one this class advertises; a
        // mismatch is not rejected.
        for (int i = 0; i < die.getNumOfDeviceType(); i++) {
            if ((die.getCategoryOfDeviceType(i) == DiscoveryInformationElem.CategoryInDeviceType.DT_CATEGORY_TELEPHONE)
                && (die.getSubCategoryOfDeviceType(i) == DiscoveryInformationElem.SubCategoryForTelephone.PHONE_SUB_CATEGORY_SMARTPHONESINGLEMODE)
                && (die.getDetailedSubCategoryOfDeviceType(i) == DiscoveryInformationElem.DetailedSubCategoryForSmartphoneSingle.DT_DETAILED_SUB_CATEGORY_GROUPPLAY)) {
                    if (DBG)
                        Log.i(LOG_TAG, "parseDiscoveryIE : Device Type (Smartphone), SubDevice Type (GroupPlay)");
            }
        }

        // Each TLV is copied into a fresh TLV through fillTLV; the copies are read only for
        // logging and the name choice below.
        List<TLV> availableServiceName = new ArrayList<TLV>();
        for (int i = 0; i < die.getNumOfAvailableServiceType(); i++) {
            TLV newTlv = new TLV();
            newTlv.fillTLV(die.getAvailableServiceList().get(i).getTLV(), 0);
            availableServiceName.add(newTlv);
            if (DBG)
                try {
                    String serviceType = new String(availableServiceName.get(i).getValue(), DEFAULT_CHARSET);
                    if (DBG) Log.i("BAND_LOG_PROTO_BAND","parseDiscoveryIE : Available Service Name in Available Service TLV List - " + serviceType);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
        }

        List<TLV> intendedServiceName = new ArrayList<TLV>();
        for (int i = 0; i < die.getNumOfIntendedServiceType(); i++) {
            TLV newTlv = new TLV();
            newTlv.fillTLV(die.getIntendedServiceList().get(i).getTLV(), 0);
            intendedServiceName.add(newTlv);
            if (DBG) 
                try {
                    if (DBG) Log.i("BAND_LOG_PROTO_BAND","parseDiscoveryIE : Intended Service Name in Intended Service TLV List - " + (new String(intendedServiceName.get(i).getValue(), DEFAULT_CHARSET)));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
        }


        // Service name kept in the extended field, used only when the intended service list gives
        // none.
        String efl = null;
        if (die.getExtendedField() != null) {
            try {
                efl = new String(die.getExtendedField(), DEFAULT_CHARSET);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (DBG) Log.i("BAND_LOG_PROTO_BAND","parseDiscoveryIE : Service Name in EFL - "+efl);
            if (efl != null) {
                if (efl.equals("null:")) {
                    efl = null;
                    if (DBG) Log.i("BAND_LOG_PROTO_BAND", "Ignore received service name in EFL");
                }
            }
        }

        // The first intended TLV wins unless its type is 3: for example a type 1 TLV with value
        // "name:status" becomes mRecvServiceName, while a type 3 TLV or an empty list falls back
        // to the extended field.
        if (!intendedServiceName.isEmpty() && intendedServiceName.get(0).getType() != 3 )
        {
            try {
                if (DBG) Log.i("BAND_LOG_PROTO_BAND","parseDiscoveryIE : Intended Service Name in Intended Service TLV List before toss - " + (new String(intendedServiceName.get(0).getValue(), DEFAULT_CHARSET)));
                mRecvServiceName = new String(intendedServiceName.get(0).getValue(), DEFAULT_CHARSET);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        else
            mRecvServiceName = efl;

        // parseIEs adds this to its offset to find the next element.
        return die.getActualLength();
    }

    /**
     * Stores the command data of a security exchange IE as mRemoteSecurityKey, which
     * parseDataExchangeIE then uses for decryption. Returns 0 when the element could not be built.
     */
    private int parseSecurityIE(byte[] data, int offset) {

        if (DBG)
            Log.i(LOG_TAG, "parseSecurityIE()");

        SecurityExchangeIE sie = null;
        try {
            // If getCommandData throws after the element is built, sie is still non-null, so its
            // length is returned while the key keeps its earlier value.
            sie = new SecurityExchangeIE(data, offset);
            mRemoteSecurityKey = sie.getCommandData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning 0 leaves parseIEs at the same offset, so the next pass sees this same element
        // again.
        if ( sie == null ) {
            if (DBG)
                Log.i(LOG_TAG, "Security IE is empty!");
            return 0;

        } else {
            // Masked to the low eight bits, so a length read as the byte -56 counts as 200 bytes.
            return sie.getActualLength() & 0xff;
        }
    }

    /**
     * Handles a current-version capabilities IE: each Wi-Fi or Wi-Fi Direct identity becomes a
     * ConnectivityInformation reported through sendPeerDetected, other types are skipped, and the
     * first identity's group id is stored. Then discovery is marked received and completed if our
     * own discovery was already sent.
     */
    private int parseCapabilitiesIE(byte[] data, int offset) {
        if (DBG)
            Log.i(LOG_TAG, "parseCapabilitiesIE()");

        CapabilitiesInformationElem cie = new CapabilitiesInformationElem(data, offset);

        // Identities of any other connectivity type are left out, so the array sent may be shorter
        // than the identity count, or empty.
        Vector<ConnectivityInformation> connectivityInfos = new Vector<ConnectivityInformation>();
        for (int i = 0; i < cie.getNumberOfIdentity(); i++) {
            if (DBG)
                Log.i(LOG_TAG, " Connectivity Type : "
                        + cie.getIdentityConnectivity(i));
            if (DBG)
                Log.i(LOG_TAG, Arrays.toString(cie.getIdentityGroupId(i)));
            if (DBG)
                Log.i(LOG_TAG, Arrays.toString(cie.getIdentityMemberId(i)));

            // Group and member ids travel as raw bytes and are turned into MAC address strings for
            // the app.
            final byte type = cie.getIdentityConnectivity(i);
            if( type == CapabilitiesInformationElem.TypeInConnectivityType.CONNECTIVITY_TYPE_WIFI.value ) {
                connectivityInfos.add((new ConnectivityInformation(
                                ConnectionType.WIFI, 
                                Utils.MacAddrInBytesToString(cie.getIdentityGroupId(i)),
                                Utils.MacAddrInBytesToString(cie.getIdentityMemberId(i)),
                                null)));

            }
            else if( type == CapabilitiesInformationElem.TypeInConnectivityType.CONNECTIVITY_TYPE_WIFIDIRECT.value ) {
                connectivityInfos.add((new ConnectivityInformation(
                                ConnectionType.WIFIDIRECT, 
                                Utils.MacAddrInBytesToString(cie.getIdentityGroupId(i)),
                                Utils.MacAddrInBytesToString(cie.getIdentityMemberId(i)),
                                null)));
            }
        }
        mAppInterface.sendPeerDetected( connectivityInfos.toArray(new ConnectivityInformation[connectivityInfos.size()]) );
        // Only identity 0 gives the group id, whatever its connectivity type.
        mRecvGroupId = Utils.MacAddrInBytesToString(cie.getIdentityGroupId(0));
        if (DBG)
            Log.i(LOG_TAG,
                    "Capability IE Dump : " + Arrays.toString(cie.getBytes()));

        if (DBG)
            Log.i(LOG_TAG, "Discovery received.");

        // When the peer orders its IEs as sendDiscoveryMsg does, discovery before capabilities,
        // mRecvServiceName is already set by the time completion runs here.
        synchronized(mDiscoveryProcessingLock) {
        mDiscoverRecv = true;

        if (mDiscoverSent) {
            discoveryProcedureDone(mRecvServiceName,
                    mRecvGroupId, null);
        } else {
            if (DBG)
                Log.i(LOG_TAG,
                        "Discovery message is not yet sent.");
        }
        }
        // Masked to the low eight bits, so the length is read as 0 to 255.
        return cie.getActualLength() & 0xff;
    }

    /**
     * Handles an old-version capabilities IE by storing its single group id; the received flag for
     * the old protocol is set in parseDiscoveryIEOld instead.
     */
    private int parseCapabilitiesIEOld(byte[] data, int offset) {
        if (DBG)
            Log.i(LOG_TAG, "Old parseCapabilitiesIE()");

        CapabilitiesInformationElemOld cie = new CapabilitiesInformationElemOld(data,offset);

        if (DBG)
            Log.i(LOG_TAG, Arrays.toString(cie.getIdentityGroupId()));
        if (DBG)
            Log.i(LOG_TAG, Arrays.toString(cie.getIdentityMemberId()));
        // Overwrites the group id from any earlier capabilities IE.
        mRecvGroupId = Utils.MacAddrInBytesToString(cie.getIdentityGroupId());

        if (DBG)
            Log.i(LOG_TAG,
                    "Old Capability IE Dump : " + Arrays.toString(cie.getBytes()));

        // Masked to the low eight bits, so the length is read as 0 to 255.
        return cie.getActualLength() & 0xff;
    }

    /**
     * Decodes the connection configuration TLVs into SSID, passphrase, authentication, encryption,
     * BSSID and channel, launches the peer's named app when it is not running, plays a sound, and
     * sends the settings to the app interface twice: as discovered data and as a peer connection
     * request. A service-specific IE right after this one is used too and counted in the returned
     * length.
     */
    private int parseDataExchangeIE(byte[] data, int offset) {

        String strSsid = null;
        String strPassphrase = null;
        String strEncryption = null ;
        String strAuthen = null;
        String strChannel = null;
        byte[] bssid = null;
        byte[] decryptedData = null;
        byte bPairwiseCipher = 0;
        byte bAuthen = 0;
        byte[] serviceData = null;

        // The element is read from offset; its length byte is used below to find where it ends.
        DataExchangeInformationElem die = new DataExchangeInformationElem(data, offset);

        List<TLV> dataList = die.getDataTLVList();

        if (DBG)
            Log.i(LOG_TAG, "Number of Data TLV is " + dataList.size());

        // Later TLVs of the same type overwrite earlier ones, and types not listed here are
        // ignored.
        for (TLV tlv : dataList) {
            // SSID
            if (tlv.getType() == DataExchangeInformationElem.TLV_TYPE_SSID)
            {
                // With a remote key the value is decrypted first; if decryption returns null the
                // SSID keeps its earlier value, null when no earlier SSID TLV was seen.
                if( mRemoteSecurityKey != null ) {

                    decryptedData = Security.doAESDecrypt(mRemoteSecurityKey, tlv.getValue());
                    if (decryptedData != null) {
                        try {
                            strSsid = new String(decryptedData, UNICODE_CHARSET);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    try {
                        strSsid = new String(tlv.getValue(), UNICODE_CHARSET);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                if (DBG)
                    Log.i(LOG_TAG, "SSID TLV - " + strSsid);
            }
            // Authentication
            else if (tlv.getType() == DataExchangeInformationElem.TLV_TYPE_AUTHENTICATION)
            {
                if (DBG)
                    Log.i(LOG_TAG, "Authentication TLV");
                // Only the first value byte is read; a value that matches none of the four codes
                // leaves strAuthen null.
                bAuthen = tlv.getValue()[0];

                if( bAuthen == DataExchangeInformationElem.AuthTlvHelper.OPEN) 
                    strAuthen = "OPEN";
                else if( bAuthen == DataExchangeInformationElem.AuthTlvHelper.WPA_PERSONAL) 
                    strAuthen = "WPA_PSK";
                else if( bAuthen == DataExchangeInformationElem.AuthTlvHelper.WPA_ENTERPRISE) 
                    strAuthen = "WPA_EAP";
                else if( bAuthen == DataExchangeInformationElem.AuthTlvHelper.WPA2_PERSONAL) 
                    strAuthen = "WPA2_PSK";
            }
            // Encryption
            else if (tlv.getType() == DataExchangeInformationElem.TLV_TYPE_ENCRYPTION)
            {
                if (DBG)
                    Log.i(LOG_TAG, "Encryption TLV");
                // Only the first value byte is read; each check below is separate, so the last
                // match decides and no match leaves strEncryption null.
                bPairwiseCipher = tlv.getValue()[0];

                if( bPairwiseCipher == DataExchangeInformationElem.EncTlvHelper.NONE)
                    strEncryption = "NONE"; 
                if( bPairwiseCipher == DataExchangeInformationElem.EncTlvHelper.WEP)
                    strEncryption = "WEP"; 
                if( bPairwiseCipher == DataExchangeInformationElem.EncTlvHelper.TKIP)
                    strEncryption = "TKIP"; 
                if( bPairwiseCipher == DataExchangeInformationElem.EncTlvHelper.AES)
                    strEncryption = "AES"; 
            }
            // BSSID
            else if (tlv.getType() == DataExchangeInformationElem.TLV_TYPE_BSSID)
            {
                if (DBG)
                    Log.i(LOG_TAG, "BSSID TLV");
                // Kept as raw bytes and turned into a MAC address string after the loop.
                bssid = tlv.getValue();
            }
            // Passphrase
            else if (tlv.getType() == DataExchangeInformationElem.TLV_TYPE_PASSPHRASE)
            {
                // Decoded as ASCII, unlike the SSID; with a remote key the value is decrypted
                // first, and a null result leaves the passphrase as it was.
                if( mRemoteSecurityKey != null ) {

                    decryptedData = Security.doAESDecrypt(mRemoteSecurityKey, tlv.getValue());
                    if (decryptedData != null) {
                        try {
                            strPassphrase = new String(decryptedData, DEFAULT_CHARSET);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    if (DBG)
                        Log.i(LOG_TAG, "Passphrase TLV");
                } else {
                    try {
                        strPassphrase = new String(tlv.getValue(), DEFAULT_CHARSET);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Operating channel
            else if (tlv.getType() == DataExchangeInformationElem.TLV_TYPE_OPERATING_CHANNEL)
            {
                // The channel is kept as text, not as a number.
                try {
                    strChannel = new String(tlv.getValue(), DEFAULT_CHARSET);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        // bssid is still null here if no BSSID TLV came in.
        String strBssid = Utils.MacAddrInBytesToString(bssid);

        // From a name such as alias plus ":status", the part before the first colon is mapped to
        // the package to check; a name with no colon, or with the colon at index 0, is skipped.
        if (mRecvServiceName != null) { 
            int nPoint = mRecvServiceName.indexOf(":");
            if (nPoint > 0) {
                String rootServiceName = mRecvServiceName.substring(0, nPoint);
                if( rootServiceName != null ) {
                    if (rootServiceName.equals("GroupPlay")) { 
                        rootServiceName = "com.samsung.groupcast";
                    }

                    // When that app is not running, the registered package and status are cleared
                    // before the launch, so the local state no longer names an app.
                    if (!Utils.isRunningTask(mContext, rootServiceName)) {
                        mApplicationState.setPackageName(null);
                        mApplicationState.setStatusInfo(null);
                        if (DBG)
                            Log.i("BAND_TEST", rootServiceName + "is not running");
                        // The app is launched only when band is enabled for it; otherwise nothing
                        // is started.
                        if (BandState.isBandEnabled(mContext, rootServiceName)) {
                            Utils.executeApplication(mContext, rootServiceName);
                        }
                    }
                }
            }
        }

        // Played for every configuration IE handled, whether or not a connection request follows.
        mSound.play();

        // The element takes its length plus 3 bytes: type, length and the extended field length.
        int remainOffset = data.length - ((die.getLength() & 0xFF) + offset + 3 );
        // For example with 60 bytes of data, a length byte of 40 and offset 1, 60 - (40 + 1 + 3)
        // leaves 16 bytes, so the byte at index 44 is checked.
        if (DBG)
            Log.i(LOG_TAG, "remainning Offset = " +remainOffset);

        // A service specific IE may follow right after this IE
        if( remainOffset > 0 && data[(die.getLength() & 0xFF) + offset + 3] == InformationElem.IE_TYPE_SERVICE_SPECIFIC_DATA )
        {
            // Reads the payload of the following IE directly, so parseIEs does not see that IE
            // again on its own.
            serviceData = parseServiceSpecificData(data, (die.getLength() & 0xFF) + offset + 3);
            if (serviceData!=null) {
                if (DBG) Log.i("BAND_LOG_PROTO_BAND", "NfcR/IE : NAME - Service Specific Data - Data Size["+serviceData.length+"]");
                int nSvrDataSize = serviceData.length;

                // The service data goes to the app together with the network settings.
                mAppInterface.sendBandNdefDiscovered(strSsid, strBssid, strAuthen, strPassphrase, strEncryption, strChannel, serviceData);  

                NetworkSetup networkSetup = new NetworkSetup();
                // Wi-Fi maps to "STA" and Wi-Fi Direct to "P2PCLI"; any other connectivity type
                // also falls back to "STA".
                if( die.getConnectivityType() == DataExchangeInformationElem.ConnectivityType.CT_WIFI.value )
                    networkSetup.type = "STA";
                else if( die.getConnectivityType() == DataExchangeInformationElem.ConnectivityType.CT_WIFIDIRECT.value )
                    networkSetup.type = "P2PCLI";
                else networkSetup.type = "STA";
                networkSetup.ssid = strSsid;
                networkSetup.bssid = strBssid;
                networkSetup.passphrase = strPassphrase;
                networkSetup.encryption = strEncryption;
                networkSetup.authentication = strAuthen;
                networkSetup.serviceData = serviceData;

                // The request is built from NetworkSetup through
                // Utils.convertConnectionConfiguration; operatingChannel is not filled in on this
                // path.
                mAppInterface.sendRequestPeerConnection(Utils.convertConnectionConfiguration(networkSetup));

                // the service specific IE adds its 2 header bytes to its data
                return ( (die.getLength() & 0xFF) + 3 + 2 + nSvrDataSize );
            }
            else {
                // With no payload, only this IE is counted, so parseIEs finds the service-specific
                // IE next and handles it through its own case.
                return (die.getLength() & 0xFF) + 3;
            }
        }
        else {
            // Without a following service-specific IE, the same settings are sent with null
            // service data.
            mAppInterface.sendBandNdefDiscovered(strSsid, strBssid, strAuthen, strPassphrase, strEncryption, strChannel, null);  

            NetworkSetup networkSetup = new NetworkSetup();
            if( die.getConnectivityType() == DataExchangeInformationElem.ConnectivityType.CT_WIFI.value )
                networkSetup.type = "STA";
            else if( die.getConnectivityType() == DataExchangeInformationElem.ConnectivityType.CT_WIFIDIRECT.value )
                networkSetup.type = "P2PCLI";
            else networkSetup.type = "STA";
            networkSetup.ssid = strSsid;
            networkSetup.bssid = strBssid;
            networkSetup.passphrase = strPassphrase;
            networkSetup.encryption = strEncryption;
            networkSetup.authentication = strAuthen;

            mAppInterface.sendRequestPeerConnection(Utils.convertConnectionConfiguration(networkSetup));
            // Counts only this IE: its length plus the 3 header bytes.
            return (die.getLength() & 0xFF) + 3;
        }
    }

    /**
     * True only when a package is registered in ApplicationState, a foreground package is known,
     * and band is enabled for that foreground package; the registered package itself is not
     * compared with the foreground one.
     */
    private boolean checkBandIntention() {

        if (mApplicationState.getPackageName() != null) {
            String foreApp = BandState.getForegroundPackageName(mContext);
            if ((foreApp == null) || !BandState.isBandEnabled(mContext, foreApp)) {
                return false;
            }
            else {
                return true;
            }
        }
        else 
        {
            return false;
        }
    }

    /**
     * Wraps raw service data into a service-specific IE; on receipt its 2 header bytes are added
     * back to the payload length.
     */
    public byte[] getServiceSpecificIE(byte[] serviceSpecificData) {
        byte[] svrSpecificIE = null;
        ServiceSpecificInformationElem ssie = new ServiceSpecificInformationElem();
        ssie.setServiceSpecificData(serviceSpecificData);

        svrSpecificIE = ssie.getBytes();
        return svrSpecificIE;
    }

    /**
     * Encodes a NetworkSetup as a connection configuration IE: type "AP" or "STA" gives Wi-Fi,
     * "P2PGO" or "P2PCLI" gives Wi-Fi Direct, and any other type leaves the connectivity type
     * unset. SSID and passphrase go in as given, authentication and encryption TLVs only when
     * authentication is set, then BSSID and channel.
     */
    public byte[] getMainConnectionConfigIE(NetworkSetup networkSetup) throws FormatException {
        DataExchangeInformationElem deie = new DataExchangeInformationElem();
        if( networkSetup.type.equals("AP") || networkSetup.type.equals("STA")) 
            deie.setConnectivityType((byte)DataExchangeInformationElem.ConnectivityType.CT_WIFI.value);
        else if( networkSetup.type.equals("P2PGO") || networkSetup.type.equals("P2PCLI")) 
            deie.setConnectivityType((byte)DataExchangeInformationElem.ConnectivityType.CT_WIFIDIRECT.value);
        // Set to 0x00 on every path.
        deie.setEncryptionType((byte)0x00);

        // SSID and passphrase are sent unencrypted
        try {
            // Encoded as UTF-8, matching the charset parseDataExchangeIE uses for SSIDs.
            deie.addDataTLV(DataExchangeInformationElem.TLV_TYPE_SSID,
                    networkSetup.ssid.getBytes(UNICODE_CHARSET));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        deie.addDataTLV(DataExchangeInformationElem.TLV_TYPE_PASSPHRASE,
                networkSetup.passphrase);

        // Substring tests in this order: "NONE" gives OPEN, "WPA_PSK" WPA personal, "WPA_EAP" WPA
        // enterprise, and anything else, "WPA2_PSK" included, WPA2 personal.
        if (networkSetup.authentication != null) {
            DataExchangeInformationElem.AuthTlvHelper authTlvHelper = new DataExchangeInformationElem.AuthTlvHelper();

            if (networkSetup.authentication.contains("NONE")) {
                authTlvHelper.addTlvValue(DataExchangeInformationElem.AuthTlvHelper.OPEN);
            } else if (networkSetup.authentication.contains("WPA_PSK")) {
                authTlvHelper
                .addTlvValue(DataExchangeInformationElem.AuthTlvHelper.WPA_PERSONAL);
            } else if (networkSetup.authentication.contains("WPA_EAP")) {
                authTlvHelper
                .addTlvValue(DataExchangeInformationElem.AuthTlvHelper.WPA_ENTERPRISE);
            } else {
                authTlvHelper
                .addTlvValue(DataExchangeInformationElem.AuthTlvHelper.WPA2_PERSONAL);
            }

            deie.addDataTLV(authTlvHelper.getTlvType(),
                    authTlvHelper.getTlvValue());
        }

        // The encryption TLV is added only when authentication is set; a null encryption string
        // then throws, which onServiceInfo catches and answers by not sending.
        if (networkSetup.authentication != null) {


            DataExchangeInformationElem.EncTlvHelper encTlvHelper = new DataExchangeInformationElem.EncTlvHelper();

            // The encryption string is tested before authentication: "TKIP CCMP" contains TKIP and
            // gives TKIP; only when it names neither does authentication decide, and if that
            // matches neither, the helper gets no value.
            if ( networkSetup.encryption == null ) {
                throw new IllegalArgumentException("Unsupported authentication Algorithm");

            }
            else if (networkSetup.encryption.contains("TKIP")) {
                encTlvHelper.addTlvValue(DataExchangeInformationElem.EncTlvHelper.TKIP);
            } else if (networkSetup.encryption.contains("CCMP")) {
                encTlvHelper.addTlvValue(DataExchangeInformationElem.EncTlvHelper.AES);
            } else if (networkSetup.authentication.contains("WPA_PSK")) {
                encTlvHelper.addTlvValue(DataExchangeInformationElem.EncTlvHelper.TKIP);
            } else if (networkSetup.authentication.contains("WPA2_PSK")) {
                encTlvHelper.addTlvValue(DataExchangeInformationElem.EncTlvHelper.AES);
            }

            deie.addDataTLV(encTlvHelper.getTlvType(),
                    encTlvHelper.getTlvValue());
        }

        // The BSSID string is turned back into bytes for the TLV.
        deie.addDataTLV(DataExchangeInformationElem.TLV_TYPE_BSSID, Utils.MacAddrInStringToBytes(networkSetup.bssid));
        deie.addDataTLV(DataExchangeInformationElem.TLV_TYPE_OPERATING_CHANNEL, networkSetup.operatingChannel);
        return deie.getBytes();
    }

    /**
     * Builds the same IE from separate strings, always as Wi-Fi. SSID and passphrase are encrypted
     * with mLocalSecurityKey when it is set; an encryption call returning null drops that TLV.
     * Unlike the NetworkSetup overload, an unknown authentication throws, and BSSID and channel
     * are optional.
     */
    public byte[] getMainConnectionConfigIE(String strSSID, String strPassphrase,
            String strAuthentication, final String strAuthen, final String strEncryption, byte[] bssid, String strChannel) throws FormatException {

        DataExchangeInformationElem deie = new DataExchangeInformationElem();
        // Connectivity type is fixed to Wi-Fi; no argument selects Wi-Fi Direct.
        deie.setConnectivityType( (byte)DataExchangeInformationElem.ConnectivityType.CT_WIFI.value );
        deie.setEncryptionType((byte)0x00);

        // The SSID is required; every other argument may be null.
        if (strSSID == null)
            throw new IllegalArgumentException("Ssid is null?");

        // The SSID is encrypted from its ASCII bytes; the NetworkSetup overload would have used
        // UTF-8 for the plain value.
        if (mLocalSecurityKey != null) {
            byte[] encryptedData = null;
            try {
                encryptedData = Security.doAESEncrypt(mLocalSecurityKey, strSSID.getBytes(DEFAULT_CHARSET));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // If encryption returns null, no SSID TLV is written at all.
            if (encryptedData != null) {
                deie.addDataTLV(DataExchangeInformationElem.TLV_TYPE_SSID,
                        encryptedData);
            }
        } else {
            deie.addDataTLV(DataExchangeInformationElem.TLV_TYPE_SSID,
                    strSSID);
        }

        // A null passphrase simply leaves out the passphrase TLV.
        if (strPassphrase != null) {

            if (mLocalSecurityKey != null) {
                byte[] encryptedData = null;
                try {
                    encryptedData = Security.doAESEncrypt(mLocalSecurityKey, strPassphrase.getBytes(DEFAULT_CHARSET));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (encryptedData != null) {
                    deie.addDataTLV(DataExchangeInformationElem.TLV_TYPE_PASSPHRASE,
                            encryptedData);
                }
            } else {
                deie.addDataTLV(DataExchangeInformationElem.TLV_TYPE_PASSPHRASE,
                        strPassphrase);
            }
        }

        // Each known substring maps to one code; anything else, including an empty string, throws
        // instead of defaulting.
        if (strAuthentication != null) {
            DataExchangeInformationElem.AuthTlvHelper authTlvHelper = new DataExchangeInformationElem.AuthTlvHelper();

            if (strAuthentication.contains("NONE")) {
                authTlvHelper.addTlvValue(DataExchangeInformationElem.AuthTlvHelper.OPEN);
            } else if (strAuthentication.contains("WPA_PSK")) {
                authTlvHelper
                .addTlvValue(DataExchangeInformationElem.AuthTlvHelper.WPA_PERSONAL);
            } else if (strAuthentication.contains("WPA_EAP")) {
                authTlvHelper
                .addTlvValue(DataExchangeInformationElem.AuthTlvHelper.WPA_ENTERPRISE);
            } else if (strAuthentication.contains("WPA2_PSK")) {
                authTlvHelper
                .addTlvValue(DataExchangeInformationElem.AuthTlvHelper.WPA2_PERSONAL);
            } else {
                // The exception leaves the method, so no IE is built.
                throw new IllegalArgumentException("Unsupported authentication type ["+strAuthentication+"]");
            }

            deie.addDataTLV(authTlvHelper.getTlvType(),
                    authTlvHelper.getTlvValue());
        }

        // strAuthen decides first: "OPEN" gives NONE and "SHARED" gives WEP; otherwise
        // strEncryption does as in the other overload, then strAuthentication; a null
        // strEncryption throws.
        if (strAuthentication != null && strAuthen != null) {


            DataExchangeInformationElem.EncTlvHelper encTlvHelper = new DataExchangeInformationElem.EncTlvHelper();

            // The check is a substring test, so any value containing "OPEN" gives NONE.
            if (strAuthen.contains("OPEN")) {
                encTlvHelper.addTlvValue(DataExchangeInformationElem.EncTlvHelper.NONE);
            } else if (strAuthen.contains("SHARED")) {
                encTlvHelper.addTlvValue(DataExchangeInformationElem.EncTlvHelper.WEP);
            } else {
                // Reached only when strAuthen names neither OPEN nor SHARED.
                if ( strEncryption == null ) {
                    throw new IllegalArgumentException("Unsupported authentication Algorithm");

                }
                else if (strEncryption.contains("TKIP")) {
                    encTlvHelper.addTlvValue(DataExchangeInformationElem.EncTlvHelper.TKIP);
                } else if (strEncryption.contains("CCMP")) {
                    encTlvHelper.addTlvValue(DataExchangeInformationElem.EncTlvHelper.AES);
                } else if (strAuthentication.contains("WPA_PSK")) {
                    encTlvHelper.addTlvValue(DataExchangeInformationElem.EncTlvHelper.TKIP);
                } else if (strAuthentication.contains("WPA2_PSK")) {
                    encTlvHelper.addTlvValue(DataExchangeInformationElem.EncTlvHelper.AES);
                }
            }

            deie.addDataTLV(encTlvHelper.getTlvType(),
                    encTlvHelper.getTlvValue());
        }

        // Written only when given; the receiver then has no BSSID for the request.
        if( bssid != null )
        {
            deie.addDataTLV(DataExchangeInformationElem.TLV_TYPE_BSSID, bssid);
        }
        if( strChannel != null )
        {
            deie.addDataTLV(DataExchangeInformationElem.TLV_TYPE_OPERATING_CHANNEL, strChannel);
        }

        return deie.getBytes();
    }

    public interface onNetworkListener {
        public int onNetworkStatus(final String strSSID,
                String strBssid, final String strPassphrase,
                final String strAuthen, final String strEncryption);
        public int onNetworkConfiguration(final String filedName,
                final String viewType);
    }

    /**
     * Rejects a null NetworkSetup or null SSID, then sends the main configuration IE followed by a
     * service-specific IE when service data is non-empty. The send result goes to the app through
     * sendBandServiceResult; an exception while building returns with no send and no result
     * report.
     */
    @Override
    public void onServiceInfo(final NetworkSetup networkSetup) throws IllegalArgumentException {

        if (networkSetup == null) {
            throw new IllegalArgumentException("Parameter is null.");
        }
        // Logged whatever the DBG setting, with the whole NetworkSetup in the message.
        Log.i(LOG_TAG, "onServiceInfo()" + networkSetup);

        if (networkSetup.ssid == null)
        {
            throw new IllegalArgumentException("Parameter error.");
        }

        byte[] mainConfIE = null;
        byte[] svrSpecificIE = null;
        ByteBuffer bb = null;
        int nIEsSize = 0;

        try
        {
            // Exceptions from getMainConnectionConfigIE, such as a null encryption with
            // authentication set, land in the catch below.
            mainConfIE = getMainConnectionConfigIE(networkSetup);
            nIEsSize = mainConfIE.length;
            // Empty service data counts the same as none: no service-specific IE is added.
            if( networkSetup.serviceData != null && networkSetup.serviceData.length > 0 )
            {
                if (DBG) Log.i("BAND_LOG_PROTO_BAND", "[Band]NfcS/IE : Service Specific Original DataSize["+networkSetup.serviceData.length+"]");
                svrSpecificIE = getServiceSpecificIE(networkSetup.serviceData);
                nIEsSize += svrSpecificIE.length;
            }
        }
        catch( Exception e )
        {
            if (DBG) Log.i("BAND_LOG_PROTO_BAND", "[Band]Exception:" + e.getMessage());
            e.printStackTrace();
            // Returning here sends nothing and calls sendBandServiceResult with neither result.
            return;
        }

        // Sized to the sum of both IEs, with the configuration IE first, the order
        // parseDataExchangeIE expects when it looks for a trailing service-specific IE.
        bb = ByteBuffer.allocate(nIEsSize);
        bb.put(mainConfIE);
        if(svrSpecificIE != null )
            bb.put(svrSpecificIE);

        if ( bb.array().length > 0 )
        {
            try {
                if (DBG) Log.i("BAND_LOG_PROTO_BAND", "[Band]NfcS/IE - "+bb.array().length);


                // Sent as one message through ProtocolManager.getProtocolData, the same wrapping
                // as discovery messages.
                mMessageCb.SendMessageCb(ProtocolManager.getProtocolData(bb.array()), new HandshakeManager.CreateHandshakeMessageCallback.SendResultListener() {

                    @Override
                        public void onSuccess() {
                            if (DBG)
                                Log.i(LOG_TAG, "onSucess()");

                            // The app hears of success only after the callback reports the send as
                            // done.
                            mAppInterface.sendBandServiceResult(true);
                        }

                    @Override
                        public void onFailure(int reason) {
                            if (DBG)
                                Log.i(LOG_TAG, "onFailure()");
                            // Failure is passed to the app as false, whatever the reason code.
                            mAppInterface.sendBandServiceResult(false);
                        }
                });

                if (DBG) Log.i("BAND_LOG_PROTO_BAND", "[Band]NfcS/IE : Main Configuration");
                if( svrSpecificIE != null ) {
                    if (DBG) Log.i("BAND_LOG_PROTO_BAND", "[Band]NfcS/IE : Service Specific - DataSize["+svrSpecificIE.length+"]");
                }


            } catch (Exception e) {
                if (DBG) Log.i("BAND_LOG_PROTO_BAND", "[Band]NfcS/IE error !" + e.toString() + e.getMessage());
            }
        }

    }

    /**
     * Reports null through sendPeerDetected, where parseCapabilitiesIE would pass an array of
     * peers.
     */
    @Override
    public void onUnsupported() {

        if (DBG)
            Log.i(LOG_TAG, "Unsupported Device detected!");

        mAppInterface.sendPeerDetected(null);
    }

}
