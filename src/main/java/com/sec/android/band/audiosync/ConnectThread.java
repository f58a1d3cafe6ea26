/*
 * Opens an RFCOMM Bluetooth connection to a peer given by its address. doPrepare resolves the
 * device and builds a socket for BT_SERVICE_UUID, doRun makes a blocking connect, reports the peer
 * through setFeedback and closes the socket, and doCleanUp closes a socket that is still
 * connected.
 */
package com.sec.android.band.audiosync;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.io.IOException;

public class ConnectThread extends BTPairingThread{
	private final String mPeerAddress;
	private BluetoothDevice mBluetoothDevice;
	
	public ConnectThread(BluetoothAdapter adapter, AudioSyncActionListener listener, String peerAddress) {
		super(adapter, listener);
		mPeerAddress = peerAddress;
	}
	
	@Override
	public boolean doPrepare() {
		Log.i(LOG_TAG, "doPrepare()");
		boolean res = true;
		try {
			// getRemoteDevice throws on a malformed address; the catch turns that, and any socket
			// creation failure, into false.
			mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(mPeerAddress);
			mBTConnSocket = mBluetoothDevice.createRfcommSocketToServiceRecord(BT_SERVICE_UUID);
		} catch (Exception e) {
			e.printStackTrace();
			res = false;
		}
		return res;
	}
	@Override
	public boolean doRun() {
		Log.i(LOG_TAG, "doRun()");
		boolean res = false;
		// A null socket, left by a failed doPrepare, yields false without any connect attempt.
		if(mBTConnSocket != null){
			// block connect operation
			
			// IOException thrown, if the service or adapter is unable to connect
			try {
				
				mBTConnSocket.connect();
				
			} catch (IOException e) {
				e.printStackTrace();
				return res;
			}
			
			try {
				if(mBTConnSocket.getRemoteDevice() != null)
					// Success
					setFeedback(prepareFeedbackBundle(mBTConnSocket));
				
				// Done. Close connection.
				mBTConnSocket.close();
				
				res = true;
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return res;
	}
	
	@Override
	protected boolean doCleanUp(){
		Log.i(LOG_TAG, "doCleanUp()");
		
		boolean res = true;
		// After a normal doRun the socket is already closed, so this returns true; false means a
		// connection had to be torn down here.
		if(mBTConnSocket != null && mBTConnSocket.isConnected()){
	    	try {
	    		mBTConnSocket.close();
	    	} catch (IOException e) {
				e.printStackTrace();
	    	}
			res = false;
		}
		
		return res;
	}
}
