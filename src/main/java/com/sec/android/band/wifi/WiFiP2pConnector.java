package com.sec.android.band.wifi;

import static android.net.wifi.p2p.WifiP2pManager.BUSY;
import static android.net.wifi.p2p.WifiP2pManager.ERROR;
import static android.net.wifi.p2p.WifiP2pManager.P2P_UNSUPPORTED;
import static android.net.wifi.p2p.WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION;
import static android.net.wifi.p2p.WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION;
import static android.net.wifi.p2p.WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION;
import static android.net.wifi.p2p.WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.WifiP2pManager.Channel;
import android.net.wifi.p2p.WifiP2pManager.ChannelListener;
import android.util.Log;

/**
 * Opens a Wi-Fi P2P channel and listens for P2P broadcasts. enableGo makes this device a group
 * owner, and group details are then requested once the group forms.
 */
public class WiFiP2pConnector {

	private static final String LOG_TAG = WiFiP2pConnector.class.getSimpleName();
	/**
	 * Always false, so every Log.i below is skipped; set it true to trace broadcasts and group
	 * results.
	 */
	private static final Boolean DBG = false;
	
	private Context mContext;
	private WifiP2pManager mWifiP2pManager = null;
	private Channel mChannel = null;
	private boolean mChannelRetry = false;
	
	private final IntentFilter mIntentFilter = new IntentFilter();
	
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if (WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
				if (DBG) Log.i(LOG_TAG, "WIFI_P2P_STATE_CHANGED_ACTION");
			} else if (WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
				if (DBG) Log.i(LOG_TAG, "WIFI_P2P_PEERS_CHANGED_ACTION");
			} else if (WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
				if (DBG) Log.i(LOG_TAG, "WIFI_P2P_CONNECTION_CHANGED_ACTION");
				
				// The extra can be missing, so a null info object is ignored.
				WifiP2pInfo p2pInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO);
				if (p2pInfo != null) {
					if (p2pInfo.groupFormed) {
						// Only the group owner asks for group info; a client joining someone
						// else's group does nothing here.
						if (p2pInfo.isGroupOwner) {
							mWifiP2pManager.requestGroupInfo(mChannel, mGroupInfoListener);
						}
					}
				}
			} else if (WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
				if (DBG) Log.i(LOG_TAG, "WIFI_P2P_THIS_DEVICE_CHANGED_ACTION");
			}
		}
	};
	
	private WifiP2pManager.GroupInfoListener mGroupInfoListener = new WifiP2pManager.GroupInfoListener() {
		
		@Override
		public void onGroupInfoAvailable(WifiP2pGroup group) {
			// A null group means no group exists when the answer arrives, so it is only logged.
			if (group == null) {
				if (DBG) Log.i(LOG_TAG, "wifiP2pGroup is null");
			} else {
				if (DBG) Log.i(LOG_TAG, "SSID = [" + group.getNetworkName() 
						+ "] Interface =" + group.getInterface());
			}
		}
	};
	
	public WiFiP2pConnector(Context context) {
        mContext = context;
        mWifiP2pManager = (WifiP2pManager) mContext.getSystemService(Context.WIFI_P2P_SERVICE);

        mIntentFilter.addAction(WIFI_P2P_STATE_CHANGED_ACTION);
        mIntentFilter.addAction(WIFI_P2P_PEERS_CHANGED_ACTION);
        mIntentFilter.addAction(WIFI_P2P_CONNECTION_CHANGED_ACTION);
        mIntentFilter.addAction(WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
        mContext.registerReceiver(mBroadcastReceiver, mIntentFilter);
        
		mChannel = mWifiP2pManager.initialize(mContext, mContext.getMainLooper(), new ChannelListener() {
			@Override
			public void onChannelDisconnected() {
                // re-initialize the channel only once after it is lost
                if (mWifiP2pManager != null && !mChannelRetry) {
                	// Set before the retry and never cleared, so any later disconnect triggers no
                	// further attempt.
                	mChannelRetry = true;
                	mChannel = mWifiP2pManager.initialize(mContext, mContext.getMainLooper(), null);
                }
			}
		});
    }
	
	public void runP2pDevice() {
	}
	
	public void enableGo() {
		// The result comes back later on the main looper. Success also shows up as a
		// connection-changed broadcast handled above.
		mWifiP2pManager.createGroup(mChannel, new WifiP2pManager.ActionListener() {
			@Override
			public void onSuccess() {
				if (DBG) Log.i(LOG_TAG, "created P2p Group");
			}
			
			@Override
			public void onFailure(int reason) {
				// Reason codes other than these three are dropped without a log.
				switch(reason) {
				case P2P_UNSUPPORTED :
					if (DBG) Log.i(LOG_TAG , "Failed to create Group : P2p is not supported in this device");
					break;
				case BUSY :
					if (DBG) Log.i(LOG_TAG , "Failed to create Group : P2p is busy");
					break;
				case ERROR :
					if (DBG) Log.i(LOG_TAG , "Failed to create Group : unexpected error occured");
					break;
				}
			}
		});
	}
}
