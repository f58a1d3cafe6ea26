/*
 * Delivers connection events to a client app by one of two routes: peer detection, connection
 * requests, status, network configuration, NDEF discovery, and audio-sync pairing results. When
 * the static callback list SEasyConnectNative.sRegisterInfo is non-empty, many methods put the
 * event in a Bundle and call onResult on each registered ECFCallback. Otherwise they broadcast an
 * Intent, using setPackage to limit it to the package name held in ApplicationState. Methods that
 * need both that package name and the status info before sending do so on a new Thread. That
 * thread polls ApplicationState with short sleeps and gives up after a fixed number of tries.
 */
package com.sec.android.band.external;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.samsung.android.sdk.easyconnect.ConnectionType;
import com.samsung.android.sdk.easyconnect.ConnectivityInformation;
import com.samsung.android.sdk.easyconnect.ECFCallback;
import com.samsung.android.sdk.easyconnect.GeneralConnectionConfiguration;
import com.samsung.android.sdk.easyconnect.SEasyConnectNative;
import com.sec.android.band.config.ApplicationState;
import com.sec.android.band.config.Global;
import com.sec.android.band.protocol.NetworkIdentityRecord;
import com.sec.android.band.protocol.ServiceRecord;
import com.sec.android.band.utility.ConstantCodes;

import java.io.UnsupportedEncodingException;

/**
 * Stateless apart from the context and the ApplicationState it reads. Each send method reads the
 * callback list and the registered package afresh, so the route can change from one call to the
 * next.
 */
public final class AppInterface {
    /**
     * Gates the extra Log.i calls marked "if (DBG)". Calls without that guard always log.
     */
    static final boolean DBG = Global.LOG.LOG_LEVEL_3;
    public final String LOG_TAG = "ECF/" + AppInterface.class.getSimpleName();

    private Context mContext = null;
    /**
     * Source of the target package name and status info. Every broadcast path reads these at send
     * time rather than caching them.
     */
    private ApplicationState mApplicationState = null;

    /**
     * Used only to turn NetworkIdentityRecord and ServiceRecord bytes into text for the log line
     * in the three-argument sendRequestPeerConnection.
     */
    private static final String DEFAULT_CHARSET = "US-ASCII";

    /**
     * Fetches the ApplicationState instance once here, so every method in this object reads the
     * same state.
     */
    public AppInterface(Context context) {
        mContext = context;
        mApplicationState = ApplicationState.getInstance(mContext);
    }

    /**
     * With registered callbacks, sends EVENT_PEER_DETECTED under BAND_RECEIVE_ACTION_EVENT to each
     * one. Without them, it broadcasts to the registered package instead. It returns true on both
     * routes, including when nothing was sent.
     */
    public boolean sendPeerDetected(ConnectivityInformation[] connectivityInfo) {
        Log.i(LOG_TAG, "sendPeerDetected");
        // A null or empty callback list selects the broadcast route below. A RemoteException from
        // one callback is logged, and the loop goes on to the next.
        if (SEasyConnectNative.sRegisterInfo != null && SEasyConnectNative.sRegisterInfo.size() > 0) {
            Bundle bundle = new Bundle();
            bundle.putInt("id", ConstantCodes.EVENT_PEER_DETECTED);

            // A null array is still delivered to callbacks as an event with only the id in the
            // bundle.
            if (connectivityInfo != null) {
                Log.i(LOG_TAG, "Array is not null size = " + connectivityInfo.length);
                bundle.putParcelableArray("connectivity_info", connectivityInfo);
            }

            for (ECFCallback evt : SEasyConnectNative.sRegisterInfo) {
                Log.e(LOG_TAG, "BAND_RECEIVE_ACTION_EVENT  EVENT_PEER_DETECTED");
                try {
                    evt.onResult(ConstantCodes.BAND_RECEIVE_ACTION_EVENT, bundle);
                } catch (RemoteException e) {
                    Log.i(LOG_TAG, "RemoteException in sendPeerDetected ");
                    e.printStackTrace();
                }
            }
            return true;
        }
        // Broadcast fallback. Unlike the callback route, it sends nothing at all unless both the
        // array and the registered package are non-null.
        Intent intent = new Intent("com.samsung.android.sdk.receive.event");
        intent.putExtra("id", Global.BAND_ACTION_INTENT_NEW_KEY.EVENT.EVENT_PEER_DETECTED);

        String targetService = mApplicationState.getPackageName();
        if (connectivityInfo != null) {
            if (targetService != null) {
		intent.putExtra("connectivity_info", connectivityInfo);
                intent.setPackage(targetService);
                mContext.sendBroadcast(intent);
                Log.i(LOG_TAG, "sendPeerDetected() - array[" + connectivityInfo.length + "]");
                for (int i = 0 ; i < connectivityInfo.length ; i++) {
                    Log.i(LOG_TAG, "sendPeerDetected() - index[" + i + "], Contents[" + connectivityInfo[i] + "]");
                }
            } 
        }
        return true;
    }


    /**
     * Sends conn_status to every callback with an empty status_reason. Use sendStatus when a
     * reason must reach the client. It has no broadcast route, so with no callbacks it only logs,
     * yet it still returns true.
     */
    public boolean sendConnectionStatus(int connectionStatus) {
        Log.i(LOG_TAG, "sendConnectionStatus "+connectionStatus);
        if (SEasyConnectNative.sRegisterInfo != null && SEasyConnectNative.sRegisterInfo.size() > 0) {
            Log.i(LOG_TAG, "sendConnectionEvent");
            String sReason = "";
            Bundle bundle = new Bundle();
            bundle.putInt("conn_status", connectionStatus);
            bundle.putString("status_reason", sReason);
            for (ECFCallback evt : SEasyConnectNative.sRegisterInfo) {
                try {
                    Log.i(LOG_TAG, "sendConnectionStatus BAND_RECEIVE_ACTION_STATUS " + connectionStatus);
                    evt.onResult(ConstantCodes.BAND_RECEIVE_ACTION_STATUS, bundle);
                } catch (RemoteException e) {
                    Log.i(LOG_TAG, "RemoteException in sendResult ");
                    e.printStackTrace();
                }
            }
            return true;
        }
        Log.e(LOG_TAG, "sendConnectionStatus No App is Registered");
        return true;
    }

    /**
     * Same delivery as sendConnectionStatus, but it carries the caller's reason. It also returns
     * true whether or not any callback was registered.
     */
    public boolean sendStatus(int connectionStatus, String reason) {
	    Log.i(LOG_TAG, "sendStatus "+connectionStatus + "  "+reason);

		// A null reason becomes "" so that the bundle always holds a String under status_reason.
		String sReason = "";
		if(reason != null)
			sReason = reason;

		if (SEasyConnectNative.sRegisterInfo != null && SEasyConnectNative.sRegisterInfo.size() > 0) {
            Log.i(LOG_TAG, "sendStatus");
            Bundle bundle = new Bundle();
            bundle.putInt("conn_status", connectionStatus);
            bundle.putString("status_reason", sReason);
            for (ECFCallback evt : SEasyConnectNative.sRegisterInfo) {
                try {
                    Log.i(LOG_TAG, "sendStatus   BAND_RECEIVE_ACTION_STATUS  " + connectionStatus + " reson="+sReason);
                    evt.onResult(ConstantCodes.BAND_RECEIVE_ACTION_STATUS, bundle);
                } catch (RemoteException e) {
                    Log.i(LOG_TAG, "RemoteException in sendResult ");
                    e.printStackTrace();
                }
            }
            return true;
        }
        Log.e(LOG_TAG, "sendConnectionStatus No App is Registered");
        return true;
    }

    /**
     * Broadcast-only variant of peer detection that sends the peer details as separate extras.
     * Each null argument is left out rather than sent as null.
     */
    public boolean sendPeerDetectedUnused(ConnectionType connectionType, String peerGroupAddress, String peerAddress, String peerServiceName) {
        Log.i(LOG_TAG, "sendPeerDetectedUnused");
        Intent intent = new Intent("com.samsung.android.sdk.receive.event");
        intent.putExtra("id", Global.BAND_ACTION_INTENT_NEW_KEY.EVENT.EVENT_PEER_DETECTED);
        if (connectionType != null) {
            intent.putExtra("connection_type", connectionType);
        }

        if (peerGroupAddress != null) {
            intent.putExtra("peer_group_address", peerGroupAddress);
        }

        if (peerAddress != null) {
            intent.putExtra("peer_address", peerAddress);
        }

        if (peerServiceName != null) {
            intent.putExtra("peer_service_name", peerServiceName);
        }

        // With no registered package the Intent goes out without setPackage, so it is not limited
        // to one package, unlike the other broadcasts here.
        String targetService = mApplicationState.getPackageName();
        if (targetService != null) {
            intent.setPackage(targetService);
        }
        mContext.sendBroadcast(intent);
        Log.i(LOG_TAG, "sendPeerDetected()");
        return true;
    }

    /**
     * Hands the request to a background thread and returns false at once. The false says nothing
     * about whether delivery later happens. A null configuration starts no thread.
     */
    public boolean sendRequestPeerConnection(GeneralConnectionConfiguration connectivityInfo) {
        Log.i(LOG_TAG, "sendRequestPeerConnection() - " + connectivityInfo);

        if(connectivityInfo !=null) {

            Runnable sendingThread = new Runnable(){

                @Override
                public void run() {
                    boolean bFound = false;

                    int retrycount = 0;

                    while (!bFound) {
                        // retrycount reaches 21 only after 21 failed polls of 200 ms each, so the
                        // thread waits about 4.2 s before giving up.
                        if (retrycount > 20) {
                            if (DBG) Log.i(LOG_TAG, "Ndef retry limit");
                            break;
                        }

                        String targetService = mApplicationState.getPackageName();
                        String strNdefMessage = mApplicationState.getStatusInfo();

                        // Registered callbacks are served on the first pass, before
                        // ApplicationState is checked. A package name is therefore not needed on
                        // this route.
                        if ((SEasyConnectNative.sRegisterInfo != null) && (SEasyConnectNative.sRegisterInfo.size() >= 1)) {
                            Log.i(LOG_TAG, "sendRequestPeerConnection() - :1");

                            Bundle bundle = new Bundle();
                            bundle.putInt("id", ConstantCodes.EVENT_REQUEST_CONNECTION);
                            bundle.putParcelable("connectivity_info", connectivityInfo);

                            Log.i(LOG_TAG, "sendRequestPeerConnection() - " + SEasyConnectNative.sRegisterInfo.size());

                            for (ECFCallback evt : SEasyConnectNative.sRegisterInfo) {
                                Log.i(LOG_TAG, "BAND_RECEIVE_ACTION_EVENT  EVENT_REQUEST_CONNECTION");
                                try {
                                    evt.onResult(ConstantCodes.BAND_RECEIVE_ACTION_EVENT, bundle);
                                } catch (RemoteException e) {
                                    Log.i(LOG_TAG, "RemoteException while sending BAND_RECEIVE_ACTION_EVENT");
                                    e.printStackTrace();
                                }
                            }
                            // Returns after one round of callbacks. There is no retry, and the
                            // broadcast below is not sent as well.
                            return;
                        }

                        // The broadcast route waits until both the package name and the status
                        // info are set. The status info is only tested for null and never sent.
                        if (targetService == null || strNdefMessage == null) {
                            // Wait until the registered application is known
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                            }

                            retrycount++;
                            continue;
                        } else {
                            Intent intent = new Intent("com.samsung.android.sdk.receive.request");
                            intent.putExtra("id", Global.BAND_ACTION_INTENT_NEW_KEY.EVENT.REQUEST_CONNECTION);
                            intent.putExtra("connection_info", connectivityInfo);

                            // The package name is read again here. If it became null since the
                            // check above, the loop breaks without broadcasting.
                            String targetPackage = mApplicationState.getPackageName();
                            if (targetPackage != null) {
                                intent.setPackage(targetPackage);
                                mContext.sendBroadcast(intent);
                            }
                            break;
                        }
                    }
                }

            };
            new Thread(sendingThread).start();

        }
        return false;
    }


    /**
     * Broadcasts the network settings only when no callbacks are registered. With callbacks it
     * returns false at once and sends nothing.
     */
    public boolean sendNetworkConfiguration(String groupInterface, String peerInformation, String serviceRecord,
                                            String defaultSsid, String defaultBssid, String defaultPassphrase,
                                            String defaultEncryption, String defaultAuthentication, String defaultOperatingChannel,
                                            boolean newConnection) {
        boolean retValue = false;
        Log.i(LOG_TAG, "sendNetworkConfiguration");
        if (SEasyConnectNative.sRegisterInfo != null && SEasyConnectNative.sRegisterInfo.size() > 0) {
            return retValue;
        }
        Intent intent = new Intent("com.sec.android.band.CONFIGURAITON");
        // Extra keys differ from parameter names, and receivers read the keys. groupInterface goes
        // under ssid, peerInformation under bssid, and serviceRecord under packageName. Null
        // values are left out.
        if (groupInterface != null) {
            intent.putExtra("ssid", groupInterface);
        }

        if (peerInformation != null) {
            intent.putExtra("bssid", peerInformation);
        }

        if (serviceRecord != null) {
            intent.putExtra("packageName", serviceRecord);
        }

        if (defaultSsid != null) {
            intent.putExtra("default_ssid", defaultSsid);
        }

        if (defaultBssid != null) {
            intent.putExtra("default_bssid", defaultBssid);
        }

        if (defaultPassphrase != null) {
            intent.putExtra("passphrase", defaultPassphrase);
        }

        if (defaultEncryption != null) {
            intent.putExtra("encryption", defaultEncryption);
        }

        if (defaultAuthentication != null) {
            intent.putExtra("authentication", defaultAuthentication);
        }

        if (defaultOperatingChannel != null) {
            intent.putExtra("operatingChannel", defaultOperatingChannel);
        }


        // Always present, unlike the optional string extras above.
        intent.putExtra("new_connection", newConnection);

        // Returns false without broadcasting when no client package is registered. Everything
        // built into the Intent above is then discarded.
        String targetService = mApplicationState.getPackageName();
        if (targetService == null) {
            if (DBG) Log.i("BAND_LOG_PROTO_BAND", "Registered application is not existing");
            return false;
        }

        if (DBG) Log.i(LOG_TAG, "sendNetworkConfiguration : registered app is " + targetService);
        intent.setPackage(targetService);
        mContext.sendBroadcast(intent);
        Global.LogLog(mContext, "BAND_LOG_PROTO_BAND", "BAND_CONFIGURATION");

        retValue = true;
        return retValue;
    }

    /**
     * Like the single-argument overload, but it also sends the raw bytes of the network identity
     * and service records. It starts the thread even when connectivityInfo is null, and it returns
     * false immediately.
     */
    public boolean sendRequestPeerConnection(GeneralConnectionConfiguration connectivityInfo, NetworkIdentityRecord networkIdentity, ServiceRecord verbInfo) {

        try {
            // Converts the records to text only for this log line. An UnsupportedEncodingException
            // is printed and skipped, and the send still goes ahead.
            Log.i(LOG_TAG, "sendRequestPeerConnection() with network & service info., configuration[" + connectivityInfo + "], " +
                            "networkIdentity[" + (networkIdentity != null ? new String(networkIdentity.getBytes(), DEFAULT_CHARSET) : null) + "], verbInfo[" + (verbInfo != null ? new String(verbInfo.getBytes(), DEFAULT_CHARSET) : null) + "]");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        Runnable sendingThread = new Runnable() {
            @Override
            public void run() {
                boolean bFound = false;
                int retrycount = 0;

                while (!bFound) {
                    // Shorter wait than the other overload: 11 failed polls of 100 ms each, about
                    // 1.1 s, before it stops.
                    if (retrycount > 10) {
                        if (DBG) Log.i(LOG_TAG, "Ndef retry limit");
                        break;
                    }

                    String targetService = mApplicationState.getPackageName();
                    String strNdefMessage = mApplicationState.getStatusInfo();

                    // Callbacks receive the records as byte arrays under networkIdentity and
                    // verbInfo, and each null argument is left out of the bundle.
                    if ((SEasyConnectNative.sRegisterInfo != null) && (SEasyConnectNative.sRegisterInfo.size() >= 1)) {
                        Log.e(LOG_TAG, "sendRequestPeerConnection()  overloded");

                        Bundle bundle = new Bundle();
                        bundle.putInt("id", ConstantCodes.EVENT_REQUEST_CONNECTION);
                        if (connectivityInfo != null)
                            bundle.putParcelable("connectivity_info", connectivityInfo);
                        if (networkIdentity != null)
                            bundle.putByteArray("networkIdentity", networkIdentity.getBytes());
                        if (verbInfo != null)
                            bundle.putByteArray("verbInfo", verbInfo.getBytes());

                        for (ECFCallback evt : SEasyConnectNative.sRegisterInfo) {
                            Log.e(LOG_TAG, "sendRequestPeerConnection()  overloded  EVENT_REQUEST_CONNECTION");
                            try {
                                evt.onResult(ConstantCodes.BAND_RECEIVE_ACTION_EVENT, bundle);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        return;
                    }


                    // Sends nothing until both the package name and the status info are known, the
                    // same rule as the other overload.
                    if (targetService == null || strNdefMessage == null) {
                        // Wait until the registered application is known
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                        }

                        retrycount++;
                        continue;
                    } else {
                        Intent intent = new Intent("com.samsung.android.sdk.receive.request");
                        intent.putExtra("id", Global.BAND_ACTION_INTENT_NEW_KEY.EVENT.REQUEST_CONNECTION);
                        if (connectivityInfo != null)
                            intent.putExtra("connection_info", connectivityInfo);
                        if (networkIdentity != null)
                            intent.putExtra("networkIdentity", networkIdentity.getBytes());
                        if (verbInfo != null)
                            intent.putExtra("verbInfo", verbInfo.getBytes());

                        String targetPackage = mApplicationState.getPackageName();
                        if (targetPackage != null) {
                            intent.setPackage(targetPackage);
                            mContext.sendBroadcast(intent);
                        }
                        break;
                    }
                }
            }

        };
        new Thread(sendingThread).start();
        return false;
    }

    /**
     * Broadcast-only, on a background thread. It returns true as soon as the thread starts, before
     * it is known whether the broadcast went out.
     */
    public boolean sendBandNdefDiscovered(String groupInterface, String peerInformation, String connCommand, String wpsPin, String wpsMethod, String goIntent, byte[] btServiceName) {

        Runnable sendingThread = new Runnable() {
            @Override
            public void run() {
                boolean bFound = false;
                int retrycount = 0;

                while (!bFound) {
                    // After 11 polls of 100 ms each with the package name or status info still
                    // null, the thread ends without broadcasting.
                    if (retrycount > 10) {
                        if (DBG) Log.i(LOG_TAG, "Ndef retry limit");
                        break;
                    }

                    String targetService = mApplicationState.getPackageName();
                    String strNdefMessage = mApplicationState.getStatusInfo();

                    if (targetService == null || strNdefMessage == null) {
                        // Wait until the registered application is known
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                        }

                        retrycount++;
                        continue;
                    } else {
                        Intent intent = new Intent("com.sec.android.band.NDEF_DISCOVERED");

                        // The Wi-Fi Direct fields are sent under configuration-style keys. wpsPin
                        // goes as passphrase, connCommand as authentication, wpsMethod as
                        // encryption, goIntent as operatingChannel, and btServiceName as
                        // serviceChunk.
                        if (groupInterface != null) {
                            intent.putExtra("ssid", groupInterface);
                        }

                        if (peerInformation != null) {
                            intent.putExtra("bssid", peerInformation);
                        }

                        if (wpsPin != null) {
                            intent.putExtra("passphrase", wpsPin);
                        }

                        if (connCommand != null) {
                            intent.putExtra("authentication", connCommand);
                        }

                        if (wpsMethod != null) {
                            intent.putExtra("encryption", wpsMethod);
                        }

                        if (goIntent != null) {
                            intent.putExtra("operatingChannel", goIntent);
                        }

                        if (btServiceName != null) {
                            intent.putExtra("serviceChunk", btServiceName);
                        }

                        if (DBG) Log.i(LOG_TAG, "sendBandNdefDiscovered : registered app is " + targetService);
                        // Sends a single broadcast and then breaks, so a later change in
                        // ApplicationState does not cause a second send.
                        intent.setPackage(targetService);
                        mContext.sendBroadcast(intent);
                        Global.LogLog(mContext, "BAND_LOG_PROTO_BAND", "BAND_NDEF_DISCOVERED");

                        break;
                    }
                }
            }

        };

        new Thread(sendingThread).start();

        return true;
    }

    /**
     * Uses the same NDEF_DISCOVERED action as the Wi-Fi Direct overload, so receivers tell the two
     * apart by which extras are present. Its wait and retry rules are also the same as that
     * overload's.
     */
    public boolean sendBandNdefDiscovered(String ipv6, String ipv4, String dnsHostName, String dnsSdTxtRecordString, String dnsSdInstanceName, String remoteIpv4) {

        Runnable sendingThread = new Runnable() {
            @Override
            public void run() {
                boolean bFound = false;
                int retrycount = 0;

                while (!bFound) {
                    if (retrycount > 10) {
                        if (DBG) Log.i(LOG_TAG, "Ndef retry limit");
                        break;
                    }

                    String targetService = mApplicationState.getPackageName();
                    String strNdefMessage = mApplicationState.getStatusInfo();

                    if (targetService == null || strNdefMessage == null) {
                        // Wait until the registered application is known
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                        }

                        retrycount++;
                        continue;
                    } else {
                        Intent intent = new Intent("com.sec.android.band.NDEF_DISCOVERED");

                        if (ipv6 != null) {
                            intent.putExtra("ipv6", ipv6);
                        }

                        if (ipv4 != null) {
                            intent.putExtra("ipv4", ipv4);
                        }

                        if (dnsHostName != null) {
                            intent.putExtra("dnsHostName", dnsHostName);
                        }

                        if (dnsSdTxtRecordString != null) {
                            // The DNS-SD TXT record string is sent under the key uuid, not under a
                            // name that matches the parameter.
                            intent.putExtra("uuid", dnsSdTxtRecordString);
                        }

                        if (dnsSdInstanceName != null) {
                            intent.putExtra("dnsSdInstanceName", dnsSdInstanceName);
                        }

                        if (remoteIpv4 != null) {
                            intent.putExtra("remoteIpv4", remoteIpv4);
                        }

                        if (DBG) Log.i(LOG_TAG, "sendBandNdefDiscovered for service triggering : registered app is " + targetService);
                        intent.setPackage(targetService);
                        mContext.sendBroadcast(intent);
                        Global.LogLog(mContext, "BAND_LOG_PROTO_BAND", "BAND_NDEF_DISCOVERED for Service Triggering");

                        break;
                    }
                }
            }

        };

        new Thread(sendingThread).start();

        return true;
    }

    /**
     * Reports a service outcome as the text "Success" or "Fail" under result. It returns false
     * without broadcasting when no package is registered.
     */
    public boolean sendBandServiceResult(boolean bResult) {
        Log.i(LOG_TAG, "sendBandServiceResult "+bResult);
        Intent intent = new Intent("com.sec.android.band.SERVICE_RESULT");
        String retcode = "";
        String targetService = mApplicationState.getPackageName();
        if (targetService == null) {
            if (DBG) Log.i(LOG_TAG, "Registered application is not existing.");
            return false;
        }

        if (bResult == true) {
            retcode = "Success";
        } else {
            retcode = "Fail";
        }

        if (DBG) Log.i(LOG_TAG, "sendServiceResult : Registered application is " + targetService);

        intent.putExtra("result", retcode);
        intent.setPackage(targetService);
        mContext.sendBroadcast(intent);

        Global.LogLog(mContext, "BAND_LOG_PROTO_BAND", "BAND_SERVICE_RESULT - bSuccess[" + bResult + "]");

        return true;
    }

    /**
     * Sends statusInfo as given, including null, because there is no null check. It returns false
     * only when no package is registered.
     */
    public boolean sendBandNetworkStatus(String statusInfo) {
        Log.i(LOG_TAG, "sendBandNetworkStatus "+statusInfo);
        Intent intent = new Intent("com.sec.android.band.NETWORK_STATUS");

        String targetService = mApplicationState.getPackageName();
        if (targetService == null) {
            if (DBG) Log.i(LOG_TAG, "Registered application is not existing");
            return false;
        }

        if (DBG) Log.i(LOG_TAG, "sendNetworkStatus : Registered application is " + targetService);

        intent.putExtra("statusInfo", statusInfo);

        intent.setPackage(targetService);
        mContext.sendBroadcast(intent);

        Global.LogLog(mContext, "BAND_LOG_PROTO_BAND", "BAND_NETWORK_STATUS - Status[" + statusInfo + "]");

        return true;
    }

    /**
     * Broadcasts an Intent that has no extras, so the action alone names the request. It returns
     * false when no package is registered.
     */
    public boolean sendRequestNdefMessage() {
        if (DBG) Log.i(LOG_TAG, "sendRequestNdefMessage()");
        Intent intent = new Intent("com.sec.android.band.REQUEST_NDEFMESSAGE");

        String targetService = mApplicationState.getPackageName();
        if (targetService == null) {
            if (DBG) Log.i(LOG_TAG, "Registered application is not existing");
            return false;
        }

        intent.setPackage(targetService);
        mContext.sendBroadcast(intent);

        Global.LogLog(mContext, "BAND_LOG_PROTO_BAND", "BAND_REQUEST_NDEF_MESSAGE");

        return true;
    }

    /**
     * With callbacks, it adds id to the caller's own Bundle, so the caller sees that change. A
     * null Bundle is replaced by a new one.
     */
    public boolean sendPairingCompleted(Bundle extras) {
        Log.i(LOG_TAG, "sendPairingCompleted()");
        if (SEasyConnectNative.sRegisterInfo != null && SEasyConnectNative.sRegisterInfo.size() > 0) {
            if (extras == null) {
                Log.i(LOG_TAG, "sendPairingCompleted bundle= null");
                extras = new Bundle();
            }
            extras.putInt("id", ConstantCodes.EVENT_SYNC_PAIRING_COMPLETED);
            for (ECFCallback evt : SEasyConnectNative.sRegisterInfo) {
                Log.i(LOG_TAG, "BAND_RECEIVE_ACTION_EVENT SYNC_PAIRING_COMPLETED");

                try {
                    evt.onResult(ConstantCodes.BAND_RECEIVE_ACTION_EVENT, extras);
                } catch (RemoteException e) {
                    Log.i(LOG_TAG, "RemoteException while sending BAND_RECEIVE_ACTION_EVENT");
                    e.printStackTrace();
                }
            }
        } else {
            // The broadcast route copies the caller's extras without adding an id, because the
            // action names the event. It returns false, and skips the LogLog below, when no
            // package is registered.
            Intent intent = new Intent("com.sec.android.band.audiosync.PAIRING_COMPLETED");
            String targetService = mApplicationState.getPackageName();
            if (targetService == null) {
                if (DBG) Log.i(LOG_TAG, "Registered application is not existing");
                return false;
            }
            if (extras != null) {
                intent.putExtras(extras);
            }
            intent.setPackage(targetService);
            mContext.sendBroadcast(intent);
        }
        // Reached on the callback route and after a successful broadcast, and logs the same tag on
        // both.
        Global.LogLog(mContext, "BAND_LOG_PROTO_BAND", "BAND_AUDIOSYNC_PAIRING_COMPLETED");
        return true;
    }

    public boolean sendPairingFailed(int errorCode) {
        Log.i(LOG_TAG, "sendPairingFailed "+errorCode);
        // Callbacks get the failure as an id plus fail_code under BAND_RECEIVE_ACTION_ERROR. Broadcast
        // receivers get only fail_code, because the action itself names the event.
        if (SEasyConnectNative.sRegisterInfo != null && SEasyConnectNative.sRegisterInfo.size() > 0) {
            Bundle bundle = new Bundle();
            bundle.putInt("id", ConstantCodes.ERROR_SYNC_PAIRING_FAILED);
            bundle.putInt("fail_code", errorCode);
            for (ECFCallback evt : SEasyConnectNative.sRegisterInfo) {
                Log.i(LOG_TAG, " BAND_RECEIVE_ACTION_EVENT  ERROR_SYNC_PAIRING_FAILED");

                try {
                    evt.onResult(ConstantCodes.BAND_RECEIVE_ACTION_ERROR, bundle);
                } catch (RemoteException e) {
                    Log.i(LOG_TAG, "RemoteException in sendPairingFailed");
                    e.printStackTrace();
                }
            }
        } else {
            Intent intent = new Intent("com.sec.android.band.audiosync.PAIRING_FAILED");
            String targetService = mApplicationState.getPackageName();
            if (targetService == null) {
                if (DBG) Log.i(LOG_TAG, "Registered application is not existing");
                return false;
            }
            intent.putExtra("fail_code", errorCode);
            intent.setPackage(targetService);
            mContext.sendBroadcast(intent);
        }
        Global.LogLog(mContext, "BAND_LOG_PROTO_BAND", "BAND_AUDIOSYNC_PAIRING_FAILED");
        return true;
    }

    /**
     * Sends a pairing progress text under the key event. Callbacks get it with id
     * EVENT_SYNC_PAIRING_STARTED, and broadcast receivers get it through the PAIRING_EVENT action.
     * It returns false only on the broadcast route when no package is registered.
     */
    public boolean sendEvent(String eventStatus) {
        Log.e(LOG_TAG, "sendEvent: eventStatus=" + eventStatus);

        if (SEasyConnectNative.sRegisterInfo != null && SEasyConnectNative.sRegisterInfo.size() > 0) {
            Bundle bundle = new Bundle();
            bundle.putInt("id", ConstantCodes.EVENT_SYNC_PAIRING_STARTED);
            bundle.putString("event", eventStatus);
            for (ECFCallback evt : SEasyConnectNative.sRegisterInfo) {
                Log.i(LOG_TAG, " BAND_RECEIVE_ACTION_EVENT  SYNC_PAIRING_EVENT");

                try {
                    evt.onResult(ConstantCodes.BAND_RECEIVE_ACTION_EVENT, bundle);
                } catch (RemoteException e) {
                    Log.i(LOG_TAG, "RemoteException in sendEvent");
                    e.printStackTrace();
                }
            }
        } else {
            Intent intent = new Intent("com.sec.android.band.audiosync.PAIRING_EVENT");
            String targetService = mApplicationState.getPackageName();
            if (targetService == null) {
                if (DBG) Log.i(LOG_TAG, "Registered application is not existing");
                return false;
            }
            intent.putExtra("event", eventStatus);
            intent.setPackage(targetService);
            mContext.sendBroadcast(intent);
        }

        Global.LogLog(mContext, "BAND_LOG_PROTO_BAND", "BAND_AUDIOSYNC_PAIRING_STATUS");
        return true;
    }

    /**
     * String constants for the send-side actions and the event bundle keys. Each action is BASE
     * followed by a dot and the operation name, and each KEY_ constant is a bare bundle key.
     */
    public static final class BAND_ACTION_INTENT_NEW_KEY {
        public static final String BASE = "com.samsung.android.sdk.send";
        public static final String REGISTER = "com.samsung.android.sdk.send.REGISTER";
        public static final String UPDATE = "com.samsung.android.sdk.send.UPDATE";
        public static final String UNREGISTER = "com.samsung.android.sdk.send.UNREGISTER";
        public static final String ADD_CONNECTION = "com.samsung.android.sdk.send.ADD_CONNECTION";
        public static final String REMOVE_CONNECTION = "com.samsung.android.sdk.send.REMOVE_CONNECTION";
        public static final String REQUEST_CONNECTION = "com.samsung.android.sdk.send.REQUEST_CONNECTION";

        public static final String KEY_EVENT_ID = "id";
        public static final String KEY_EVENT_CONNECTION = "connection";
        public static final String KEY_EVENT_GROUP_ADDRESS = "group_address";
        public static final String KEY_EVENT_PEER_ADDRESS = "peer_address";
        public static final String KEY_EVENT_PEER_SERVICENAME = "service_name";
    }
}
