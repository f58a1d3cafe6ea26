/*
 * Drives one Wi-Fi P2P session at a time as a singleton: callers start an operation (connect to a
 * peer, listen, discover, create a group, enable P2P) and pass an EventListener tied to the state
 * that operation must reach. Public methods record that target with reserveCallback and either
 * queue a DO_ message on mHandler or first turn P2P on, in which case the P2P-enabled broadcast
 * resumes the reserved operation. Framework callbacks and the two broadcast receivers report
 * progress through sendEventCallBack, which moves mCurrentState, notifies the listener and the
 * optional AllEventLogger, and completes or fails the reservation. A connect attempt loops through
 * discovery, the peer list and the connect request until the target address appears, guarded by a
 * 20-second timer that cancels it. release undoes whatever state is current, and destroy also
 * unregisters the receivers and restores the Wi-Fi and soft AP states seen at construction.
 */
package com.sec.android.band.wifi;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.WifiP2pManager.ActionListener;
import android.net.wifi.p2p.WifiP2pManager.Channel;
import android.net.wifi.p2p.WifiP2pManager.ChannelListener;
import android.net.wifi.p2p.WifiP2pManager.ConnectionInfoListener;
import android.net.wifi.p2p.WifiP2pManager.GroupInfoListener;
import android.net.wifi.p2p.WifiP2pManager.PeerListListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.sec.android.band.utility.Utils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class WiFiDirectUtils implements
		ChannelListener,
		ConnectionInfoListener,
		PeerListListener,
		GroupInfoListener {

	public static final int GROUP_CAPAB_GROUP_OWNER = 0x00000001;
	/**
	 * Reason codes passed to EventListener.onFailed: REASON_GO_IS_ALREADY_CREATED when connect()
	 * targets the address recorded as this group's owner, REASON_CHANGED_RESERVED_STATE when a
	 * waiting listener is displaced by a new reservation, REASON_CONNECTION_TIMEOUT when
	 * WifiDirectTimer fires while still CONNECTING.
	 */
	public static final int REASON_CHANGED_RESERVED_STATE = 200;
        public static final int REASON_GO_IS_ALREADY_CREATED = 100;
        public static final int REASON_CONNECTION_TIMEOUT = 300;
	
    /**
     * Holds the single pending reservation: the state an operation must reach and the listener to
     * tell. It is shared by reserveCallback, sendEventCallBack, WifiDirectTimer and both
     * receivers, and a new reservation displaces the old one.
     */
    public static class CallbackManager {
    	/**
    	 * IDLE means no target, and isReservedCallback never treats IDLE as reached. The target is
    	 * kept after success, so later code (peer handling, the P2P-enabled broadcast) still reads
    	 * it to decide what to resume.
    	 */
    	private WifiDirectState state = WifiDirectState.IDLE;
    	private EventListener mListener = null;
    }
    
    /**
     * Fires on the Timer's own thread and hands the work to mHandler, so the state and the
     * listener are only touched on the handler's thread. The failed listener is released.
     */
    class WifiDirectTimer extends TimerTask 
    {
        @Override
        public void run() 
        {
          mHandler.post(new Runnable() {
            @Override
            public void run() {
              // Only an attempt still in CONNECTING is abandoned; if the connection broadcast
              // already moved the state on, the timeout does nothing.
              if (mCurrentState == WifiDirectState.CONNECTING) {
                Log.i(TAG, "Timeout DO_CANCEL_CONNECT");
                mHandler.sendEmptyMessage(DO_CANCEL_CONNECT);
                // The listener is taken and the reservation cleared before onFailed runs, so a
                // listener that starts a new operation from onFailed is not failed again by
                // reserveCallback and its new reservation is not wiped.
                EventListener el = mReservedCallback.mListener;
                mReservedCallback.state = WifiDirectState.IDLE;
                mReservedCallback.mListener = null;
                if (el != null)
                  el.onFailed("Connection Timeout", REASON_CONNECTION_TIMEOUT);
                wifiDirect_stopPeerDiscovery();
              }
            }
          });
        }
    }

	/**
	 * onChangedState runs for every transition while the listener is reserved, onSuccess once the
	 * reserved target state is reached, and onFailed with a cause and one of the REASON_ codes, a
	 * framework reason, or NONE.
	 */
	public interface EventListener
	{
    public void onChangedState(WifiDirectState state, String cause);
		public void onSuccess();
		public void onFailed(String cause, int reason);
	}

	/**
	 * Receives mClientList itself, not a copy, so its contents change when group info is next
	 * refreshed or the connection drops.
	 */
	public interface ClientListListener {
		public void onClientList(ArrayList<WifiP2pDevice> cl);
	}

	public interface DeviceInfoListener {
		public void onDeviceInfo(WifiP2pDevice d);
	}

	/**
	 * Sees every state transition regardless of reservations, with the same cause string the
	 * reserved listener gets.
	 */
	public interface AllEventLogger {
		public void onChangedState(WifiDirectState state, String cause);
	}
	
	public static final String TAG = "WiFiDirectUtils";
	
	/**
	 * Message codes for mHandler; queuing work this way lets retries be delayed with
	 * sendEmptyMessageDelayed and lets release drop every pending one at once.
	 */
	private static final int DO_DISCOVER_PEER = 101;
	private static final int DO_CONNECT = 102;
	private static final int DO_GROUPCREATE = 103;
	private static final int DO_REQUEST_NFC_CONNECT = 104;
  private static final int DO_CANCEL_CONNECT = 105;
	private static final int DO_LISTEN = 1023;
	
	private static final int DELAY_CONNECT = 1000;
	/**
	 * Wait in milliseconds before rediscovering when a scan fails or the wanted peer was not among
	 * the results.
	 */
	private static final int DELAY_DISCOVERPEER = 5000;
	
	/**
	 * Reason passed to onFailed when no specific code exists; -1 stays clear of the REASON_
	 * values.
	 */
	public static final int NONE = -1;

	/**
	 * Static application context, so the singleton does not hold an Activity; destroy sets it to
	 * null along with the instance.
	 */
	private static Context mContext = null;
	
	/**
	 * Non-null only after createGroup(int, ...), holding the frequency under
	 * P2P_FREQUENCY_BUNDLE_KEY; DO_GROUPCREATE picks the group creation variant by whether it is
	 * set. connect, listen and createGroup(EventListener) reset it to null.
	 */
	private Bundle mCurrentConnectionInfo;
	
	/**
	 * Wi-Fi and soft AP states captured in the constructor and put back by destroy.
	 */
	private static boolean mInitWifiEnabled = false;
	private static boolean mInitWifiApEnabled = false;
	
	private final WifiP2pManager mWifiP2pManager;
	private Channel mChannel;
	
	private final WifiManager mWifiManager;
	
	/**
	 * Last peer list reported by onPeersAvailable, always accessed inside synchronized (mPeers).
	 * Emptied when discovery starts, on release, on disconnect and when results arrive in IDLE.
	 */
	private final ArrayList<WifiP2pDevice> mPeers = new ArrayList<WifiP2pDevice>();
	/**
	 * Clients of the group while this device is group owner, rebuilt by onGroupInfoAvailable and
	 * emptied on disconnect.
	 */
	private final ArrayList<WifiP2pDevice> mClientList = new ArrayList<WifiP2pDevice>();
	/**
	 * Device address of the peer connect() aims for; onPeersAvailable compares each result with
	 * it.
	 */
	private String mCurrentMac;
	/**
	 * Channel number for discovery; a value above 0 makes wifiDirect_discoverPeers scan the single
	 * frequency derived from it, otherwise a full scan is used.
	 */
	private int mFindChannel = 0;
	
	/**
	 * Connection timeout timer, created per attempt by DO_CONNECT and cancelled when the client
	 * connection comes up or on release.
	 */
	private Timer mConnectTimer;
	
	/**
	 * Set by createGroup before the group exists, so the connection broadcast reports GROUP_CREATE
	 * rather than CONNECTED; only flush clears it.
	 */
	private boolean isGroupOwner = false;
	/**
	 * Set when the connection broadcast reports a connected network; while true, connect() returns
	 * without calling its listener.
	 */
	private boolean isP2pConnected = false;
	/**
	 * Allows one channel re-initialisation in onChannelDisconnected; nothing resets it, so a later
	 * loss is only logged.
	 */
	private boolean retryChannel = false;	
	
	private final Boolean IS_SAMSUNGMODE = true;
	
	private final String P2P_GROUP_OWNER_INTENT_BUNDLE_KEY = "groupOwnerIntent_BundleKey";
	private final String P2P_FREQUENCY_BUNDLE_KEY = "Frequency_BundleKey";
	private final String P2P_PIN_BUNDLE_KEY = "Pin_BundleKey";
	private final String P2P_KEYPAD_BUNDLE_KEY = "Keypad_BundleKey";
	private final String P2P_KEYPAD_DEV_PW_ID_KEY = "Keypad_Dev_Pw_id_Key";
	
	/**
	 * Singleton built by getInstance and cleared by destroy.
	 */
	private static WiFiDirectUtils mWifiDirectUtils;
	private final CallbackManager mReservedCallback = new CallbackManager();
	/**
	 * The state most recently reported through sendEventCallBack; guards such as the CONNECTING
	 * and GROUP_CREATING checks read it.
	 */
	private WifiDirectState mCurrentState = WifiDirectState.IDLE;
	
	private ClientListListener mClientListListener;
	private DeviceInfoListener mDeviceInfoListener;
  private AllEventLogger mAllEventLogger;
	private WifiP2pInfo mWifip2pConnectionInfo;
	private WifiP2pDevice mThisDevice;
	/**
	 * Group owner's device address when this device joined as a client, taken from group info;
	 * connect() refuses a bssid equal to it.
	 */
	private String mGroupOwnerAddress;
	
	public enum WifiDirectState {
		IDLE,
		WIFI_AP_DISABLING,
		WIFI_AP_DISABLED,
		WIFI_P2P_ENABLING,
		WIFI_P2P_ENABLED,
		WIFI_P2P_DISABLED,
		GROUP_CREATING,
		GROUP_CREATE,
		REMOVE_GROUP,
		REMOVE_GROUPING,
		SCANNING,
		SCANNED,
    LISTEN,
    CONNECTING,
		CONNECTED,
    CONNECTION_COMPLTED,
		DISCONNECTED,
    CANCEL_CONNECT,
    CANCEL_CONNECTING,
		FAIL,
    WARNING
	};
	
  public void setClientListListener(ClientListListener cl) {
    this.mClientListListener = cl;
  }
  
	public void setDeviceInfoListener(DeviceInfoListener dl) {
    this.mDeviceInfoListener = dl;
  }
	
  public void setAllEventLogger(AllEventLogger ael) {
    this.mAllEventLogger = ael;
  }

	/**
	 * Creation is synchronized on the class so concurrent first calls build one instance; the
	 * context is used only on that first call and ignored afterwards.
	 */
	public static WiFiDirectUtils getInstance(Context c) {
		synchronized(WiFiDirectUtils.class) {
			if (mWifiDirectUtils == null) {
				mWifiDirectUtils = new WiFiDirectUtils(c);
			}
		}
		return mWifiDirectUtils;
	}
	
	/**
	 * A listener already waiting is failed with REASON_CHANGED_RESERVED_STATE before being
	 * replaced. Passing IDLE and null clears the reservation and so also fails whatever was
	 * waiting.
	 */
	private void reserveCallback(WifiDirectState s, EventListener l) {
    Log.i(TAG, "reserveCallback:" + s.name());
    if (mReservedCallback.mListener != null)
      mReservedCallback.mListener.onFailed("changed reserved state", REASON_CHANGED_RESERVED_STATE);

    mReservedCallback.state = s;
		mReservedCallback.mListener = l;
    
	}
	
  /**
   * The reserved listener and the logger get onChangedState first, then the reservation is
   * settled; mCurrentState is updated only afterwards, so during onChangedState it still holds the
   * previous state. Reaching the target calls onSuccess and drops the listener but keeps the
   * target; FAIL calls onFailed and resets both reservation and mCurrentState to IDLE. Example:
   * after connect() reserves CONNECTED, a SCANNED event only moves mCurrentState, while CONNECTED
   * triggers onSuccess.
   */
  private void sendEventCallBack(WifiDirectState state, String cause, int code)
  {
    Log.i(TAG, "StateChanged:" + mCurrentState.name() + "->" + state.name());
    if ( mReservedCallback.mListener != null )
      mReservedCallback.mListener.onChangedState(state, cause);
    if ( mAllEventLogger != null )
      mAllEventLogger.onChangedState(state, cause);
    if (isReservedCallback(state))
    {
      if ( mReservedCallback.mListener != null )
        mReservedCallback.mListener.onSuccess();
      mReservedCallback.mListener = null;
      mCurrentState = state;
    } 
    else if (state == WifiDirectState.FAIL)
    {
      if ( mReservedCallback.mListener != null )
        mReservedCallback.mListener.onFailed(cause, code);
      mReservedCallback.state = WifiDirectState.IDLE;
      mCurrentState = WifiDirectState.IDLE;
      mReservedCallback.mListener = null;
    }
    else
    {
        mCurrentState = state;
    }
  }
  
	/**
	 * Same as the three-argument form with a null cause; a FAIL here reaches onFailed with an
	 * empty cause and NONE.
	 */
	private void sendEventCallBack(WifiDirectState state)
	{
    Log.i(TAG, "StateChanged:" + mCurrentState.name() + "->" + state.name());
    if ( mReservedCallback.mListener != null )
      mReservedCallback.mListener.onChangedState(state, null);
    if ( mAllEventLogger != null )
      mAllEventLogger.onChangedState(state, null);
    if (isReservedCallback(state))
    {
      if ( mReservedCallback.mListener != null )
        mReservedCallback.mListener.onSuccess();
      mReservedCallback.mListener = null;
      mCurrentState = state;
    } 
    else if (state == WifiDirectState.FAIL)
    {
      if ( mReservedCallback.mListener != null )
        mReservedCallback.mListener.onFailed("", NONE);
      mReservedCallback.state = WifiDirectState.IDLE;
      mCurrentState = WifiDirectState.IDLE;
      mReservedCallback.mListener = null;
    }
    else
    {
        mCurrentState = state;
    }
		
	}
	
	/**
	 * True only when a target is reserved and equals the given state; IDLE never matches, so
	 * flush's IDLE event cannot complete a reservation.
	 */
	boolean isReservedCallback(WifiDirectState state)
	{
    return (mReservedCallback.state != WifiDirectState.IDLE && mReservedCallback.state == state);
	}
	
	/**
	 * The reservation is made before enabling, so the WIFI_P2P_ENABLED or WIFI_P2P_DISABLED event
	 * from the state broadcast completes it. The return value says whether the request was issued,
	 * not whether it took effect.
	 */
	public boolean setWifiP2pEnabled(boolean enabled,EventListener el) {
		if (enabled)
			reserveCallback(WifiDirectState.WIFI_P2P_ENABLED, el);
		else
			reserveCallback(WifiDirectState.WIFI_P2P_DISABLED, el);
		return setWifiP2pEnabled(enabled);
	}
	
	
	public String getGroupOwnerAddress() {
		return mGroupOwnerAddress;
	}

	/**
	 * Latest info from the connection broadcast or onConnectionInfoAvailable; null after flush.
	 */
	public WifiP2pInfo getGroupInfo(){
		return mWifip2pConnectionInfo;
	}
	
	/**
	 * Asks the framework directly; only the given listener receives the result, and
	 * mWifip2pConnectionInfo is not updated by this call.
	 */
	public void getGroupInfo(ConnectionInfoListener listener){
		mWifiP2pManager.requestConnectionInfo(mChannel, listener);
	}
	
	/**
	 * Runs on the handler, which issues the request only when IS_SAMSUNGMODE is set.
	 */
	public void requestNfcConnect(){
		mHandler.sendEmptyMessage(DO_REQUEST_NFC_CONNECT);
	}

	/**
	 * Joins the peer with address bssid as a client. With Wi-Fi off, P2P is enabled first and the
	 * enable broadcast posts DO_CONNECT because CONNECTED is reserved; otherwise discovery is
	 * stopped and DO_CONNECT runs wifiDirect_connect, which rediscovers until the address is in
	 * mPeers. The listener succeeds when the connection broadcast reports CONNECTED.
	 */
	public void connect(String bssid, int channel, EventListener el) {//P2P Client//connect as a device(client) - global connection
    // While a P2P connection is up the call is dropped and el is never called.
    if ( isP2pConnected ) {
      Log.v(TAG, "device is already connected, ignore!");
      return;
    }
    mCurrentConnectionInfo = null;
    // Fails at once, leaving the current reservation untouched, when bssid is the address recorded
    // for this device's group owner.
    if ( mGroupOwnerAddress != null && mGroupOwnerAddress.equals(bssid)) {
      Log.e(TAG, "connect onFailed");
      el.onFailed("connect() failed go is already created", REASON_GO_IS_ALREADY_CREATED);
      return;
    }

		reserveCallback(WifiDirectState.CONNECTED, el);
		mCurrentMac = bssid;
		mFindChannel = channel;
		
		// With Wi-Fi off, setWifiP2pEnabled turns it on and the state broadcast later resumes the
		// reserved operation.
		if (!mWifiManager.isWifiEnabled()) {
			Log.v(TAG,"setWifiP2pEnabled");
			setWifiP2pEnabled(true);
		} else {
      Log.v(TAG,"DO_CONNECT");
      wifiDirect_stopPeerDiscovery();
			mHandler.sendEmptyMessage(DO_CONNECT);
		}
	}
	
	/**
	 * Makes this device listen for incoming P2P requests. The LISTEN target is reached as soon as
	 * wifiDirect_Listen issues the request, before the framework confirms it.
	 */
	public void listen(EventListener el) {
		mCurrentConnectionInfo = null;
		reserveCallback(WifiDirectState.LISTEN, el);
		if (!mWifiManager.isWifiEnabled()) {
			Log.v(TAG,"setWifiP2pEnabled");
			setWifiP2pEnabled(true);
		} else {
			Log.v(TAG,"DO_CONNECT");
			wifiDirect_stopPeerDiscovery();
			mHandler.sendEmptyMessage(DO_LISTEN);
		}
	}
	
	/**
	 * Reserving SCANNED means the listener succeeds once discovery has started, not when peers are
	 * found; results arrive through onPeersAvailable.
	 */
	public void discoverPeers(int channel, EventListener el) {
	    reserveCallback( WifiDirectState.SCANNED, el );
	    mFindChannel = channel;
		if (!mWifiManager.isWifiEnabled()) {
			Log.v(TAG,"setWifiP2pEnabled");
			setWifiP2pEnabled(true);
		} else {
			mHandler.sendEmptyMessage(DO_DISCOVER_PEER);
		}
	}
	
	/**
	 * isGroupOwner is set first so that the later connection broadcast reports GROUP_CREATE, which
	 * completes this reservation.
	 */
	public void createGroup(EventListener el) {
		isGroupOwner = true;
		Log.v(TAG,"isGroupOwner set true");
		mCurrentConnectionInfo = null;
		reserveCallback(WifiDirectState.GROUP_CREATE, el);
		if (mWifiManager.isWifiEnabled()) {
			mHandler.sendEmptyMessageDelayed(DO_GROUPCREATE, 100);
		} else {
			setWifiP2pEnabled(true);
		}
	}
	
	/**
	 * Like createGroup(EventListener) but stores freq in mCurrentConnectionInfo, which
	 * DO_GROUPCREATE reads back to choose wifiDirect_createGroup(int).
	 */
	public void createGroup(int freq, EventListener el) {
		isGroupOwner = true;
		Log.v(TAG,"isGroupOwner set true");
		Bundle bundle = new Bundle();
		bundle.putInt(P2P_FREQUENCY_BUNDLE_KEY, freq);
		mCurrentConnectionInfo = bundle;
		reserveCallback(WifiDirectState.GROUP_CREATE, el);
		if (mWifiManager.isWifiEnabled()) {
			mHandler.sendEmptyMessageDelayed(DO_GROUPCREATE, 100);
		} else {
			setWifiP2pEnabled(true);
		}
	}
	
	/**
	 * Both receivers are registered on the application context for the object's whole life and are
	 * unregistered only by destroy.
	 */
	private WiFiDirectUtils(Context context) {
		mContext = context.getApplicationContext();
		mWifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
		mWifiP2pManager = (WifiP2pManager)mContext.getSystemService(Context.WIFI_P2P_SERVICE);
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.WIFI_AP_STATE_CHANGED_ACTION);
		mWifiReceiver = new WiFiStateBroadcastReceiver();
		mContext.registerReceiver(mWifiReceiver, intentFilter);
		
		IntentFilter intentFilterP2p = new IntentFilter();
		intentFilterP2p.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
		intentFilterP2p.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
		intentFilterP2p.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
		mWifiP2pReceiver = new WiFiDirectBroadcastReceiver();
		mContext.registerReceiver(mWifiP2pReceiver, intentFilterP2p);

		// The request helpers skip their framework call while mChannel is null, so the channel is
		// set up here before any operation can run.
		wifiDirect_init();
		
		// Captured before anything here changes Wi-Fi, so destroy can restore it.
		mInitWifiEnabled = mWifiManager.isWifiEnabled();
		mInitWifiApEnabled = mWifiManager.isWifiApEnabled();
		// No listener or logger is set yet, so this only resets the fields and records IDLE.
		flush();
	}

	private void wifiDirect_init() {
		// Callbacks run on the main looper. No ChannelListener is passed, so onChannelDisconnected
		// is not registered for this first channel.
		mChannel = mWifiP2pManager.initialize(mContext, mContext.getMainLooper() , null);
	}
	
	/**
	 * requestNfcConnect is reached through invokeP2p; on frameworks without it the
	 * NoSuchMethodError is caught and logged. Its result is logged only and changes no state.
	 */
	private void wifiDirect_requestNfcConnect(){
		if (mWifiP2pManager != null && mChannel != null) {
			Log.d(TAG, "----> requestNfcConnect");
			try {
				invokeP2p("requestNfcConnect", new Class[] { Channel.class, ActionListener.class }, mChannel, new ActionListener() {
					public void onSuccess() {
						Log.d(TAG, "onSuccess: requestNfcConnect" );
					}
					public void onFailure(int reason) {
						Log.e(TAG, "onFailure: requestNfcConnect" );
					}
				});
			} catch (NoSuchMethodError e) {
				Log.e(TAG, "wifiDirect_requestNfcConnect NoSuchMethodError");
			}
		}
	}
	
	/**
	 * Handles DO_LISTEN after the NFC connect request; with no manager or channel it only logs,
	 * leaving the LISTEN reservation open.
	 */
	private void wifiDirect_Listen() {
		if (mWifiP2pManager != null && mChannel != null) {
			Log.d(TAG, "----> wifiDirect_Listen()");
			mWifiP2pManager.startListening(mChannel, new ActionListener() {
				public void onSuccess() {
					Log.d(TAG, "onSuccess: requestP2pListen()" );
				}
				
				public void onFailure(int reason) {
					Log.e(TAG, "onFailure: requestP2pListen()" );
					sendEventCallBack(WifiDirectState.FAIL);
				}
			});
			// LISTEN is reported right after the request is sent, before the framework answers; a
			// later failure becomes FAIL, which resets the reservation to IDLE.
			sendEventCallBack(WifiDirectState.LISTEN);
		} else {
			Log.e(TAG, "wifiDirect_Listen : no manager");
		}
	}
	
  /**
   * Issues a P2P connect only if deviceAddress is in mPeers. It returns false after a WARNING
   * event when the list is empty or lacks the address, and DO_CONNECT then starts a fresh scan;
   * true is returned once the peer is found, whether or not the request could be sent. Example:
   * mPeers holds two devices, neither matching, so hasPeer stays false and the caller rescans.
   */
  private boolean wifiDirect_connect(String deviceAddress) {

    Log.d(TAG, "----> connect");
    boolean hasPeer = false;
		
    synchronized (mPeers)
    {
      // WARNING only moves mCurrentState; unlike FAIL it leaves the reservation, so the connect
      // loop keeps its listener.
      if (mPeers.isEmpty()) {
        Log.d(TAG, "wifiDirect_connect : Peers is empty");
        sendEventCallBack(WifiDirectState.WARNING, "Peers is empty", NONE);
        return false;
      }

      Iterator<WifiP2pDevice> iter = mPeers.iterator();
      while (iter.hasNext()) {
        WifiP2pDevice device = iter.next();
        if (device.deviceAddress.equals(deviceAddress)) {
          Log.d(TAG, "*****************************************************");
          Log.d(TAG, "      deviceName=[" + device.deviceName + "]");
          Log.d(TAG, "      isGroupOwner=["+ device.isGroupOwner() +"]");
          Log.d(TAG, "      Status=[" + getDeviceStatus(device.status) + "]");
          Log.d(TAG, "*****************************************************");
          hasPeer = true;
          break;
        }
      }
    }
		
    if (!hasPeer) {
				Log.d(TAG, "unknown peer");
        sendEventCallBack(WifiDirectState.WARNING, "Unknown peer", NONE);
        return hasPeer;
		} 

		if (mWifiP2pManager != null && mChannel != null)
    {
			// CONNECTING is set before the request so DO_CONNECT ignores repeats and
			// WifiDirectTimer sees the attempt as pending.
			sendEventCallBack(WifiDirectState.CONNECTING);
			WifiP2pConfig config = new WifiP2pConfig();
			config.deviceAddress = deviceAddress;
			// Group owner intent 0 asks to join as a client, matching connect()'s role; WPS push
			// button setup needs no PIN.
			config.groupOwnerIntent = 0;
			config.wps.setup = WpsInfo.PBC;
			
			mWifiP2pManager.connect(mChannel, config, 
			  new ActionListener()  
        {
			    public void onSuccess() {
				    Log.d(TAG, "onSuccess: connect()");
			    }

			    public void onFailure(int reason) {
				    Log.e(TAG, "onFailure: connect()");
            // Only a BUSY failure ends the attempt, and only if not already CONNECTED; other
            // reasons are logged and left to the connection broadcast or the timeout.
            if ( reason == WifiP2pManager.BUSY) {
              if ( mCurrentState != WifiDirectState.CONNECTED )
                sendEventCallBack(WifiDirectState.FAIL, "connect onFailure", reason);
            }
			    }
			  }
			);
		}
		return true;
	}

	private void wifiDirect_requestGroupInfo() {
		if (mWifiP2pManager != null && mChannel != null) {
			// The client list is emptied before asking, and onGroupInfoAvailable refills it.
			mClientList.clear();
			Log.d(TAG, "----> requestGroupInfo");
			mWifiP2pManager.requestGroupInfo(mChannel, this);
		}
	}

	/**
	 * Results arrive in onPeersAvailable on the singleton.
	 */
	private void wifiDirect_requestPeers() {

		Log.d(TAG, "----> requestPeers");
		if (mWifiP2pManager != null && mChannel != null)
			mWifiP2pManager.requestPeers(mChannel, mWifiDirectUtils);
	}
	
	/**
	 * Reports SCANNING, then SCANNED or WARNING from the framework's answer. With a connect
	 * pending (reserved CONNECTED) a successful scan requests the peer list and a failed one is
	 * retried after DELAY_DISCOVERPEER.
	 */
	public void wifiDirect_discoverPeers(int channel) {

		if (mWifiP2pManager != null && mChannel != null) {
			Log.d(TAG, "----> discoverPeers()");

			sendEventCallBack(WifiDirectState.SCANNING);
				
			if(IS_SAMSUNGMODE) {
				// A channel above 0 scans the one frequency given by Utils.Channeltofreq;
				// otherwise the reflective discoverPeersWithFlush is tried with 0, falling back to
				// the standard discoverPeers when it is missing.
				if ( channel > 0 ) {
					mWifiP2pManager.discoverPeersOnSpecificFrequency(mChannel, Utils.Channeltofreq(channel), new ActionListener() {

						public void onSuccess() {
							Toast.makeText(mContext, "Discovery Initiated", Toast.LENGTH_SHORT).show();
							Log.e(TAG, "onSuccess: discoverPeers()");
							sendEventCallBack(WifiDirectState.SCANNED);
							if ( mReservedCallback.state == WifiDirectState.CONNECTED )
								wifiDirect_requestPeers();
						}

						public void onFailure(int reasonCode) {
							Log.e(TAG, "onFailure: discoverPeers(" + reasonCode + ")");
							Toast.makeText(mContext, "Discovery Failed : " + reasonCode, Toast.LENGTH_SHORT).show();
							sendEventCallBack(WifiDirectState.WARNING, "discoverPeers onFailure", reasonCode);
							if ( mReservedCallback.state == WifiDirectState.CONNECTED )
								mHandler.sendEmptyMessageDelayed(DO_DISCOVER_PEER, DELAY_DISCOVERPEER);
						}
					});
				} else {
					// This success path reports SCANNED but requests no peers itself; the list is
					// fetched when a peers-changed broadcast arrives.
					try {
						invokeP2p("discoverPeersWithFlush", new Class[] { Channel.class, int.class, ActionListener.class }, mChannel, 0, new ActionListener() {
						
							public void onSuccess() {
								Log.e(TAG, "onSuccess: discoverPeers()");
								sendEventCallBack(WifiDirectState.SCANNED);
							}

							public void onFailure(int reasonCode) {
								Log.e(TAG, "onFailure: discoverPeers(" + reasonCode + ")");
								Toast.makeText(mContext, "Discovery Failed : " + reasonCode, Toast.LENGTH_SHORT).show();
								sendEventCallBack(WifiDirectState.WARNING, "wifiDirect_discoverPeers onFailure", NONE);
								if ( mReservedCallback.state == WifiDirectState.CONNECTED )
									mHandler.sendEmptyMessageDelayed(DO_DISCOVER_PEER, DELAY_DISCOVERPEER);
							}
						});
					} catch (NoSuchMethodError e) {
					
						mWifiP2pManager.discoverPeers(mChannel, new ActionListener() {
								
							public void onSuccess() {
								Toast.makeText(mContext, "Discovery Initiated", Toast.LENGTH_SHORT).show();
								Log.e(TAG, "onSuccess: discoverPeers()");
								sendEventCallBack(WifiDirectState.SCANNED);
								if ( mReservedCallback.state == WifiDirectState.CONNECTED )
									wifiDirect_requestPeers();                            
							}

							public void onFailure(int reasonCode) {
								Log.e(TAG, "onFailure: discoverPeers(" + reasonCode + ")");
								Toast.makeText(mContext, "Discovery Failed : " + reasonCode, Toast.LENGTH_SHORT).show();
								sendEventCallBack(WifiDirectState.WARNING, "wifiDirect_discoverPeers onFailure", NONE);
								if ( mReservedCallback.state == WifiDirectState.CONNECTED )
									mHandler.sendEmptyMessageDelayed(DO_DISCOVER_PEER, DELAY_DISCOVERPEER);
							}
						});
					}
				}
			} else {	
				
			// Others
				mWifiP2pManager.discoverPeers(mChannel, new ActionListener() {

					public void onSuccess() {
						Toast.makeText(mContext, "Discovery Initiated", Toast.LENGTH_SHORT).show();
						Log.e(TAG, "onSuccess: discoverPeers()");
						sendEventCallBack(WifiDirectState.SCANNED);
						if ( mReservedCallback.state == WifiDirectState.CONNECTED )
							wifiDirect_requestPeers();                            
					}

					public void onFailure(int reasonCode) {
						Log.e(TAG, "onFailure: discoverPeers(" + reasonCode + ")");
						Toast.makeText(mContext, "Discovery Failed : " + reasonCode, Toast.LENGTH_SHORT).show();
						sendEventCallBack(WifiDirectState.WARNING, "discoverPeers onFailure", reasonCode);
						if ( mReservedCallback.state == WifiDirectState.CONNECTED )
							mHandler.sendEmptyMessageDelayed(DO_DISCOVER_PEER, DELAY_DISCOVERPEER);
					}
				});
			}
		}

		// Runs right after the request is sent, before any result, so stale peers cannot be
		// matched; onPeersAvailable fills the list again.
		synchronized (mPeers) {
			mPeers.clear();
		}
	}
	
	/**
	 * Reports REMOVE_GROUP on success; the connection broadcast then reports the disconnect, which
	 * completes a DISCONNECTED reservation made by release. Failure is only logged.
	 */
	private void wifiDirect_removeGroup() {
		if (mWifiP2pManager != null && mChannel != null) {
			Log.d(TAG, "----> removeGroup");
			sendEventCallBack(WifiDirectState.REMOVE_GROUPING);
			mWifiP2pManager.removeGroup(mChannel, new ActionListener() {
				public void onSuccess() {
					Log.d(TAG, "onSuccess: removeGroup");
					sendEventCallBack(WifiDirectState.REMOVE_GROUP);
				}
				public void onFailure(int reason) {
					Log.e(TAG, "onFailure: removeGroup");
				}
			});
		}
	}
	
	private void wifiDirect_createGroup() {
		
		// A second DO_GROUPCREATE while one is in flight is dropped.
		if(mCurrentState == WifiDirectState.GROUP_CREATING ) {
			Log.w(TAG, "wifiDirect_createGroup :current status is GROUP_CREATING, return");
			return;
		}
		
		sendEventCallBack(WifiDirectState.GROUP_CREATING);
		
		if (mWifiP2pManager != null && mChannel != null) {
			Log.d(TAG, "----> createGroup");
			mWifiP2pManager.createGroup(mChannel, new ActionListener() {
				public void onSuccess() {
					Log.d(TAG, "onSuccess: createGroup");
					// Success only means the request was accepted; GROUP_CREATE is reported later
					// from the connection broadcast.
					isGroupOwner = true;
					Log.v(TAG, "isGroupOwner set true2");
				}
				
				public void onFailure(int reason) {  
					Log.w(TAG, "onFailure: createGroup"); 
					sendEventCallBack(WifiDirectState.FAIL, "createGroup onFailure", reason);
				}
			});
		}
	}
	
	/**
	 * Chosen by DO_GROUPCREATE when mCurrentConnectionInfo holds a frequency; the guard and events
	 * match the no-argument form.
	 */
	private void wifiDirect_createGroup(int freq) {
		
		if(mCurrentState == WifiDirectState.GROUP_CREATING) {
			Log.w(TAG, "wifiDirect_createGroup :current status is GROUP_CREATING, return");
			return;
		}
		
		sendEventCallBack(WifiDirectState.GROUP_CREATING);
		
		if (mWifiP2pManager != null && mChannel != null) {
			Log.d(TAG, "----> createGroup");
    
			mWifiP2pManager.createGroup(mChannel, new ActionListener() {
				public void onSuccess() {
						Log.d(TAG, "onSuccess: createGroup");
					isGroupOwner = true;
					Log.v(TAG, "isGroupOwner set true2");
				}

				public void onFailure(int reason) {
					Log.w(TAG, "onFailure: createGroup");
					sendEventCallBack(WifiDirectState.FAIL, "createGroup onFailure", reason);
				}
			});
		}
	}
  
  /**
   * Reports CANCEL_CONNECTING, then CANCEL_CONNECT on success or IDLE on failure; el, when given,
   * is told directly and is separate from the reserved listener.
   */
  private void wifiDirect_cancelConnect(final EventListener el)
	{
		if (mWifiP2pManager != null && mChannel != null) 
    {
			Log.d(TAG, "----> cancelConnect");
      sendEventCallBack(WifiDirectState.CANCEL_CONNECTING);
			mWifiP2pManager.cancelConnect(mChannel, new ActionListener() 
      {
				public void onSuccess() {
					Log.d(TAG, "onSuccess: cancelConnect");
          sendEventCallBack(WifiDirectState.CANCEL_CONNECT);
          if ( el != null)
            el.onSuccess();
				}
				public void onFailure(int reason) {
					Log.w(TAG, "onFailure: cancelConnect");
          sendEventCallBack(WifiDirectState.IDLE);
          if (el != null)
            el.onFailed("cancelConnect onFailure", reason);
				}
			});
		}
	}
	
	/**
	 * Only logs the result and changes no state, so callers invoke it before connects and during
	 * release and timeouts whether or not a scan runs.
	 */
	@SuppressLint("NewApi") private void wifiDirect_stopPeerDiscovery()//Stop Discovering Peers
	{
		if (mWifiP2pManager != null && mChannel != null) 
    {
			Log.d(TAG, "----> wifiDirect_stopPeerDiscovery");
			mWifiP2pManager.stopPeerDiscovery(mChannel, new ActionListener() 
      {
				public void onSuccess() 
        {
					Log.d(TAG, "onSuccess : stopPeerDiscovery");
				}
				public void onFailure(int reason) 
        {
					Log.d(TAG, "onFailure : stopPeerDiscovery(" + reason + ")");
				}
			});
		}
	}	
	
	/**
	 * Undoes the current operation by mCurrentState and role. Cases that finish at once reset to
	 * IDLE through flush and call el.onSuccess immediately; connected cases reserve DISCONNECTED
	 * for el and remove the group, so el succeeds when the disconnect is reported.
	 * reserveCallback(IDLE, null) fails any listener still waiting with
	 * REASON_CHANGED_RESERVED_STATE.
	 */
	private void wifiDirect_release(final EventListener el) {
		Log.d(TAG, "----> release");
		synchronized (mPeers) {//clear peer list
			mPeers.clear();
		}
		
		// As a client the connect timer is stopped first, so a pending timeout cannot fire after
		// release.
		if (!isGroupOwner) { //Not Group Owner
			if (mConnectTimer != null) {
				mConnectTimer.cancel();
				mConnectTimer = null;
			}
			wifiDirect_stopPeerDiscovery();
			if (mCurrentState == WifiDirectState.SCANNING || mCurrentState == WifiDirectState.SCANNED) {//Scanning or Scanned
				Log.d(TAG, "----> stopPeerDiscovery");
				wifiDirect_stopPeerDiscovery();
				reserveCallback(WifiDirectState.IDLE, null);
				flush();
				if (el != null)
					el.onSuccess();
			} else if (mCurrentState == WifiDirectState.CONNECTED) { //Connected
				// With no el the existing reservation is left in place while the group is removed.
				if (el != null)
					reserveCallback(WifiDirectState.DISCONNECTED, el);
				wifiDirect_removeGroup();
			} else if ( mCurrentState == WifiDirectState.CONNECTING ) { //Connecting
        // The cancel is issued but not awaited; state resets to IDLE immediately, so
        // CANCEL_CONNECT or IDLE from its callback arrives after flush.
        Log.i(TAG, "Release DO_CANCEL_CONNECT");
			  wifiDirect_cancelConnect(null);
        reserveCallback(WifiDirectState.IDLE, null);
				flush();

				if (el != null)
					el.onSuccess();
      } else if ( mCurrentState == WifiDirectState.LISTEN ) { //Listening
				wifiDirect_stopPeerDiscovery();
			  wifiDirect_cancelConnect(null);
        reserveCallback(WifiDirectState.IDLE, null);
				flush();
				if (el != null)
					el.onSuccess();
			} else {
				reserveCallback(WifiDirectState.IDLE, null);
				flush();
				if (el != null)
					el.onSuccess();
			}
		} else { // GroupOwner
			// As owner only a formed group (GROUP_CREATE) is removed; any other state,
			// GROUP_CREATING included, is reset at once.
			if ( mCurrentState == WifiDirectState.GROUP_CREATE ) {
				if (el != null)
					reserveCallback(WifiDirectState.DISCONNECTED, el);
				wifiDirect_removeGroup();
			} else {
				reserveCallback(WifiDirectState.IDLE, null);
				flush();
				if (el != null)
					el.onSuccess();
			}
		}
	}
	
  /**
   * Dropping every queued DO_ message first keeps a pending rediscovery or connect from restarting
   * work after the release.
   */
  public void release(EventListener el) {
    mHandler.removeCallbacksAndMessages(null);
    wifiDirect_release(el);
  }
  
	/**
	 * release runs while the receivers are still registered; then both are unregistered, Wi-Fi and
	 * soft AP go back to their states at construction, and the static instance and context are
	 * cleared so the next getInstance builds a new object.
	 */
	public void destroy(EventListener el) {	
    release(el);
    
    if (mWifiReceiver != null) {
      mContext.unregisterReceiver(mWifiReceiver);
      mWifiReceiver = null;
    }

    if (mWifiP2pReceiver != null) {
      mContext.unregisterReceiver(mWifiP2pReceiver);
      mWifiP2pReceiver = null;
    }

    mWifiManager.setWifiEnabled(mInitWifiEnabled);
    com.sec.android.band.connectivity.Utils.setWifiApEnabled(mContext, null, mInitWifiApEnabled);
    
    mWifiDirectUtils = null;
    mContext = null;
	}
	
	
	private BroadcastReceiver mWifiReceiver = null;
	private BroadcastReceiver mWifiP2pReceiver = null;
	
	
	/**
	 * As owner, rebuilds mClientList and notifies the listener only if at least one client is
	 * present; as a client, records the owner's address for connect()'s check. A null group
	 * changes nothing.
	 */
	@Override
	public void onGroupInfoAvailable(WifiP2pGroup group) {
		Log.d(TAG, "----> onGroupInfoAvailable");
    
		if (group != null) {//Client or GroupOwner
			if (isGroupOwner) {//Group Owner
				mClientList.clear();
				if (group.getClientList() != null) {//Client
					Log.d(TAG, "Client:");
					Iterator<WifiP2pDevice> iter = group.getClientList().iterator();
					while (iter.hasNext()) {
						WifiP2pDevice d2 = iter.next();
						Log.d(TAG, "    deviceName=[" + d2.deviceName + "]");
						Log.d(TAG, "    primaryDeviceType=[" + d2.primaryDeviceType + "]");
						Log.d(TAG, "    secondaryDeviceType=[" + d2.secondaryDeviceType + "]");
						Log.d(TAG, "    status=[" + getDeviceStatus(d2.status) + "]");
						
						mClientList.add(d2);
					}
				}
				
				if (mClientList.size() > 0 && mClientListListener != null)
				  mClientListListener.onClientList(mClientList);	

			} else {
				WifiP2pDevice go = group.getOwner();
				mGroupOwnerAddress = go.deviceAddress;
			}
		}
	}
	

	/**
	 * Any queued rediscovery is dropped first, so each delivery schedules at most one next step.
	 */
	@Override
	public void onPeersAvailable(WifiP2pDeviceList peers) {
		boolean match = false;

		mHandler.removeMessages(DO_DISCOVER_PEER);

		// Results arriving after release or flush are discarded so no connect is triggered.
		if (mCurrentState == WifiDirectState.IDLE) {
			Log.i(TAG, "Ignore onPeersAvailable because IDLE state.");
			synchronized (mPeers) {
				mPeers.clear();
			}
			return;
		}
		
		// Peers are appended, not replaced; the list is emptied when discovery starts, so a repeat
		// delivery without a new scan leaves duplicates.
		synchronized (mPeers) {
			Collection<WifiP2pDevice> devList = peers.getDeviceList();
			Iterator<WifiP2pDevice> iter = devList.iterator();
			Log.v(TAG, "onPeersAvailable:" + mCurrentMac + "(" + mCurrentState + "/" + mReservedCallback.state + ")");
			while (iter.hasNext()) {
				WifiP2pDevice device = iter.next();
				mPeers.add(device);
				Log.d(TAG, "      deviceName=[" + device.deviceName + "]");
				Log.d(TAG, "      isGroupOwner=[" + device.isGroupOwner() + "]");
				Log.d(TAG, "      deviceAddress=[" + device.deviceAddress + "]");
				Log.d(TAG, "      mCurrentMac=[" + mCurrentMac + "]");
				Log.d(TAG, "      status=[" + getDeviceStatus(device.status) + "]");

				if (mCurrentMac != null && device.deviceAddress.equals(mCurrentMac)) {
					Log.v(TAG, "onPeersAvailable match");
					match = true;
				}
			}
	
		  // Example: reserved CONNECTED, state SCANNED, mCurrentMac in the list: DO_CONNECT now.
		  // Same state without the address, or another reservation such as SCANNED: rescan in 5000
		  // ms. A group owner, or any state but SCANNED, takes no further step.
		  if (!isGroupOwner && mCurrentState == WifiDirectState.SCANNED) {
			  if (match && mReservedCallback.state == WifiDirectState.CONNECTED) {
				  mHandler.sendEmptyMessage(DO_CONNECT);
			  } else {
				  mHandler.sendEmptyMessageDelayed(DO_DISCOVER_PEER, DELAY_DISCOVERPEER);
			  }
		  }
    }
	}
    
	/**
	 * Requested when the connection broadcast reports a connected network; a null info keeps the
	 * previous value.
	 */
	@Override
	public void onConnectionInfoAvailable(WifiP2pInfo info) {
		Log.i(TAG, "onConnectionInfoAvailable");
    
		if (info != null)  {
      mWifip2pConnectionInfo = info;
			Log.d(TAG, "    groupFormed=["	+ ((mWifip2pConnectionInfo.groupFormed) ? "true" : "false") + "]");
			if (mWifip2pConnectionInfo.groupFormed)
				Log.d(TAG, "    groupOwnerAddress=[" + mWifip2pConnectionInfo.groupOwnerAddress.getHostAddress() + "]");
			Log.d(TAG, "    isGroupOwner=[" + ((mWifip2pConnectionInfo.isGroupOwner) ? "true" : "false") + "]");
		}
	}
	
	@Override
	public void onChannelDisconnected() {
		// Registered as channel listener only by the re-initialisation below, and that is tried
		// once.
		if (mWifiP2pManager != null && !retryChannel) {
			Log.i(TAG, "Channel lost. Trying again");
			retryChannel = true;
			mWifiP2pManager.initialize(mContext, mContext.getMainLooper(), this);
		} else {
			Log.i(TAG, "Severe! Channel is probably lost premanently. Try Disable/Re-Enable P2P.");
		}
	}
	/**
	 * Stores the device from the this-device broadcast and forwards it to the listener, null
	 * included.
	 */
	public void updateThisDevice(WifiP2pDevice device) {
    mThisDevice = device;
    if (mDeviceInfoListener != null)
      mDeviceInfoListener.onDeviceInfo(mThisDevice);
  }
    
  public WifiP2pDevice getDeviceInfo() {
		return mThisDevice;
	}


  /**
   * In Samsung mode, enables or disables P2P through the hidden WifiP2pManager.enableP2p/disableP2p
   * methods via reflection, falling back to WifiManager.setWifiEnabled if that fails.
   * Otherwise WifiManager.setWifiEnabled is used directly.
   */	
	private boolean setWifiP2pEnabled(boolean enabled)
	{
    // WIFI_P2P_ENABLING is reported for both enabling and disabling.
    sendEventCallBack(WifiDirectState.WIFI_P2P_ENABLING);
		if (IS_SAMSUNGMODE) {
			boolean result = true;
			try {
				Class<?> p2pManagerClass = Class.forName("android.net.wifi.p2p.WifiP2pManager");//reflection
				Method method = null;
				if(enabled)
					method = p2pManagerClass.getMethod("enableP2p", new Class[] { Channel.class });
				else
					method = p2pManagerClass.getMethod("disableP2p", new Class[] { Channel.class });
				method.invoke(mWifiP2pManager, mChannel);
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
				// Any reflection failure, a missing method included, falls back to switching Wi-Fi
				// itself, and that call's result is returned.
				result = mWifiManager.setWifiEnabled(enabled);
			}
			
			return result;
		} else {
			return mWifiManager.setWifiEnabled(enabled);
    }
	}

	
	/**
	 * Calls a WifiP2pManager member that only some frameworks have; NoSuchMethodError when this
	 * one lacks it.
	 */
	private void invokeP2p(String name, Class<?>[] types, Object... args) {
		try {
			// Any reflective failure, including an exception thrown by the invoked method, becomes
			// NoSuchMethodError, which callers catch as not available.
			WifiP2pManager.class.getMethod(name, types).invoke(mWifiP2pManager, args);
		} catch (ReflectiveOperationException e) {
			throw new NoSuchMethodError(name);
		}
	}

	/**
	 * Linear search of mClientList by device address; an empty list gives false.
	 */
	private boolean isClientList(String mac)
	{
		// search list before send
		for (int i = 0; i < mClientList.size(); i++) {
			WifiP2pDevice d = mClientList.get(i);
			Log.d(TAG, "isClientList: i=[" + i + "], da=[" + d.deviceAddress + "]");
			if (d.deviceAddress.equals(mac)) {
				return true;
			}
		}
		
		return false;
	}

	
	/**
	 * Runs the DO_ messages on the looper of the thread that created the singleton.
	 */
	public Handler mHandler = new Handler()	{
        @Override
        public void handleMessage(Message msg) 
        {
            switch (msg.what)
            {
                case DO_DISCOVER_PEER:
                  wifiDirect_discoverPeers(mFindChannel);
                  // Outside Samsung mode, discovery falls through into a connect attempt
                  if ( IS_SAMSUNGMODE )
                    break;
                case DO_CONNECT:
                  // One attempt at a time: while CONNECTING, further DO_CONNECT messages from
                  // onPeersAvailable or the enable broadcast are ignored.
                  if(mCurrentState != WifiDirectState.CONNECTING ) {
                    if (wifiDirect_connect(mCurrentMac)) {
                      Log.v(TAG, "wifiDirect connecting");
                      // A timeout still pending from an earlier attempt is cancelled, so only this
                      // attempt's timer runs. A cancelled Timer cannot schedule again, so a new one
                      // is made.
                      if (mConnectTimer != null) {
                        mConnectTimer.cancel();
                        mConnectTimer = new Timer();
                        mConnectTimer.schedule(new WifiDirectTimer(), 20000);
                      } else {
                        mConnectTimer = new Timer();
                        mConnectTimer.schedule(new WifiDirectTimer(), 20000);// timeout 20s
                      }
                    } else {
                      Log.v(TAG, "wifiDirect_discoverPeers");
                      wifiDirect_discoverPeers(mFindChannel);
                    }
                  } else {
                    Log.v(TAG, "Current state is CONNECTING, we will ignore this connect.");
                  }
                  break;
                case DO_GROUPCREATE:
                	if ( mCurrentConnectionInfo != null ) {
		              int freq = mCurrentConnectionInfo.getInt(P2P_FREQUENCY_BUNDLE_KEY);
		              wifiDirect_createGroup(freq);
		             } else {
                  wifiDirect_createGroup();
                }
                  break;
                case DO_REQUEST_NFC_CONNECT:
                	if(IS_SAMSUNGMODE)
                		wifiDirect_requestNfcConnect();
                  break;
                // Posted by WifiDirectTimer; cancels the pending connect and any scan without a
                // listener.
                case DO_CANCEL_CONNECT:
                  wifiDirect_cancelConnect(null);
                  wifiDirect_stopPeerDiscovery();
                  break;
				// Listening is preceded by an NFC connect request; without IS_SAMSUNGMODE nothing
				// happens and the LISTEN reservation stays open.
				case DO_LISTEN: 
					if(IS_SAMSUNGMODE){
						wifiDirect_requestNfcConnect();
						wifiDirect_Listen();
					}
					break;
              default:
                break;
            }
        }
    };

    
	//
    // util function 
    //    
    
    private static String getDeviceStatus(int deviceStatus) {
		// Readable label for a WifiP2pDevice status, used only in logs; other values give Unknown.
		String s = "Unknown";
		switch (deviceStatus) {
		case WifiP2pDevice.AVAILABLE:
			s = "Available";
			break;
		case WifiP2pDevice.INVITED:
			s = "Invited";
			break;
		case WifiP2pDevice.CONNECTED:
			s = "Connected";
			break;
		case WifiP2pDevice.FAILED:
			s = "Failed";
			break;
		case WifiP2pDevice.UNAVAILABLE:
			s = "Unavailable";
			break;
		}
		return s;
	}

	public boolean isGroupOwner() {
		return isGroupOwner;
	}
	
	/**
	 * Resets the per-connection fields and reports IDLE; since IDLE never matches a reservation,
	 * the reserved listener only sees onChangedState(IDLE). Callers wanting the reservation
	 * cleared call reserveCallback(IDLE, null) first.
	 */
	private void flush() {
		Log.v(TAG, "flush()");
		isGroupOwner = false;
		Log.v(TAG, "isGroupOwner set false");
		isP2pConnected = false;
		mWifip2pConnectionInfo = null;
    mGroupOwnerAddress = null;
    sendEventCallBack(WifiDirectState.IDLE);
	}
	
	/**
	 * True for an owner, even while the group is still being created, or a connected client.
	 */
	public boolean isGroupCreatedState() {
		return isGroupOwner || mCurrentState == WifiDirectState.CONNECTED;
	}
	
	/**
	 * Turns framework connection changes into GROUP_CREATE, CONNECTED or DISCONNECTED events that
	 * complete reservations, and keeps the peer and client lists current.
	 */
	public class WiFiDirectBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A peers change refreshes both the peer list and the group's client list.
			if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {//Peers list changed
				Log.v(TAG, "Received : WIFI_P2P_PEERS_CHANGED_ACTION");
				if (mWifiP2pManager != null || mChannel == null) {
					wifiDirect_requestPeers();//Peers list changed
					wifiDirect_requestGroupInfo();//Group connected
				} 
				
				Log.d(TAG, "P2P peers changed");
			} else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {//Connection status has changed
				Log.v(TAG, "Received : WIFI_P2P_CONNECTION_CHANGED_ACTION");
				if (mWifiP2pManager == null || mChannel == null) {
					Log.v(TAG, "manager is null, return");
					return;
				}
        
				// Connection info from the broadcast is stored at once; requestConnectionInfo
				// below refreshes it again.
				WifiP2pInfo wifiP2pInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO);
        
				if (wifiP2pInfo != null) {
				  mWifip2pConnectionInfo = wifiP2pInfo;
					Log.d(TAG, "    groupFormed=[" + ((mWifip2pConnectionInfo.groupFormed) ? "true" : "false") + "]");
					if (mWifip2pConnectionInfo.groupFormed)
              Log.d(TAG, "    groupOwnerAddress=[" + mWifip2pConnectionInfo.groupOwnerAddress.getHostAddress() + "]");
					Log.d(TAG, "    isGroupOwner=[" + ((mWifip2pConnectionInfo.isGroupOwner) ? "true" : "false") + "]");
				}

				NetworkInfo networkInfo = intent.getParcelableExtra(	WifiP2pManager.EXTRA_NETWORK_INFO);
				
				if (networkInfo != null) {
					Log.d(TAG, "networkState:" + networkInfo.getDetailedState());

					if (networkInfo.isConnected()) {
						Log.d(TAG, "networkInfo connected GO?: " + isGroupOwner);
						isP2pConnected = true;

            mWifiP2pManager.requestConnectionInfo(mChannel, mWifiDirectUtils);
						// The role flag set by createGroup decides the event: GROUP_CREATE
						// completes a createGroup reservation, CONNECTED a connect reservation.
						if (isGroupOwner) {
							sendEventCallBack(WifiDirectState.GROUP_CREATE);
							mHandler.sendEmptyMessage(DO_REQUEST_NFC_CONNECT);
						} else {
							wifiDirect_stopPeerDiscovery();
							sendEventCallBack(WifiDirectState.CONNECTED); 
							
			              	// The connection is up, so the 20-second timeout is stopped and
			              	// dropped.
			              	if (mConnectTimer != null) {
			              		mConnectTimer.cancel();
			              		mConnectTimer = null;
			              	}
						}
					} else if (networkInfo.getDetailedState().equals(NetworkInfo.DetailedState.DISCONNECTED)) {
						Log.d(TAG, "networkInfo disconnected");
						
						// Disconnects reported while P2P has just been enabled or while listening
						// are ignored, so those states are not reset.
						if ( mCurrentState != WifiDirectState.WIFI_P2P_ENABLED && mCurrentState != WifiDirectState.LISTEN ) {
							isP2pConnected = false;
							sendEventCallBack(WifiDirectState.DISCONNECTED);
							
							synchronized (mPeers) {
								mPeers.clear();
							}
							mClientList.clear();
							if (mClientListListener != null)
								mClientListListener.onClientList(mClientList);
								
							// DISCONNECTED is sent first so a release reservation succeeds, then
							// flush reports IDLE.
							flush();
						}
          }
				}
			} else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {//Device status changed
				Log.v(TAG, "Received : WIFI_P2P_THIS_DEVICE_CHANGED_ACTION");
				
				// A missing extra gives null, which is stored and passed on.
				updateThisDevice(intent
						.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE));
			}
		}
	}
	  
  /**
   * Watches P2P on/off and soft AP state; enabling P2P resumes whatever operation was reserved
   * while it was off.
   */
  public class WiFiStateBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
	    if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {//State changed - Wi-Fi on/off time
				Log.v(TAG, "Received : WIFI_P2P_STATE_CHANGED_ACTION");
				// -1 is the default for a missing extra and matches neither branch.
				int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
				if (state == WifiP2pManager.WIFI_P2P_STATE_ENABLED) { //WIFI_P2P_STATE_ENABLED = 2
          sendEventCallBack(WifiDirectState.WIFI_P2P_ENABLED);
					// Example: connect() with Wi-Fi off reserves CONNECTED and enables P2P, and
					// this broadcast then posts DO_CONNECT. A WIFI_P2P_ENABLED reservation was
					// already completed by the event just above.
					if (mReservedCallback.state == WifiDirectState.CONNECTED)
						mHandler.sendEmptyMessage(DO_CONNECT);
					else if (mReservedCallback.state == WifiDirectState.GROUP_CREATE)
						mHandler.sendEmptyMessage(DO_GROUPCREATE);
					else if (mReservedCallback.state == WifiDirectState.SCANNED)
						mHandler.sendEmptyMessage(DO_DISCOVER_PEER);
					else if (mReservedCallback.state == WifiDirectState.LISTEN)
						mHandler.sendEmptyMessage(DO_LISTEN);

        } else if (state == WifiP2pManager.WIFI_P2P_STATE_DISABLED) { //WIFI_P2P_STATE_DISABLED = 1
          // An owned group is removed, then the reservation is cleared and flush resets state; a
          // waiting listener is failed with REASON_CHANGED_RESERVED_STATE, except a
          // WIFI_P2P_DISABLED reservation, which succeeds on the event just before.
          if (isGroupOwner)
            wifiDirect_removeGroup();
          sendEventCallBack(WifiDirectState.WIFI_P2P_DISABLED);
          reserveCallback(WifiDirectState.IDLE, null);
          flush();
        }
	    }  else if (WifiManager.WIFI_AP_STATE_CHANGED_ACTION.equals(action)) {// Turn Wi-Fi back on once the soft AP is disabled
        // After the soft AP turns off, Wi-Fi is switched on if an operation is waiting; the
        // P2P-enabled broadcast then resumes it.
        int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
        switch (state) {
          case WifiManager.WIFI_AP_STATE_DISABLED:
              sendEventCallBack(WifiDirectState.WIFI_AP_DISABLED);
				      if (mReservedCallback.state == WifiDirectState.CONNECTED
					        || mReservedCallback.state == WifiDirectState.GROUP_CREATE
					        || mReservedCallback.state == WifiDirectState.SCANNED 
					        || mReservedCallback.state == WifiDirectState.LISTEN 
                  || mReservedCallback.state == WifiDirectState.WIFI_P2P_ENABLED)
					        mWifiManager.setWifiEnabled(true);
            break;
          default:
            break;
        }
      }
    }
  }

}
