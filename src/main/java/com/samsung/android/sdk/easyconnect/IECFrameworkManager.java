/*
 * Defines a Binder interface for registering event callbacks, managing connections, starting and
 * stopping audio sync, and sending messages, with every call answering a boolean. Stub is the
 * receiving side. It checks the interface token, reads arguments from the data parcel in a fixed
 * order, calls the matching method, and writes a no-exception marker followed by the result as an
 * int. Proxy is the calling side. It writes arguments in that same order, makes a blocking
 * transact, then reads the marker and the result. asInterface chooses between the in-process
 * object and a Proxy, so both ends must agree on the transaction codes and the field order.
 */
package com.samsung.android.sdk.easyconnect;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Each method reports its outcome as a boolean and declares RemoteException for calls that cross a
 * process boundary through a Proxy.
 */
public interface IECFrameworkManager extends IInterface {
	public boolean register(ECFCallback evtCallback,int supportedTypes , String packName) throws RemoteException;
	public boolean unregister(ECFCallback evtCallback) throws RemoteException;
    public boolean addConnection(ConnectionConfiguration device) throws RemoteException;
    public boolean acceptConnection(ConnectionConfiguration device) throws RemoteException;
    public boolean removeConnection(ConnectionType conType) throws RemoteException;
    /**
     * The four arguments are marshalled in this order: type with a presence flag, address, byte
     * array, then configuration with a presence flag; Stub and Proxy must keep the same order.
     */
    public boolean requestConnection(ConnectionType connectionType, String peerAddress, byte[] serviceChunk,
			ConnectionConfiguration config) throws RemoteException;
    public boolean startAudioSync(String role, String connName, boolean timeout ) throws RemoteException;
    public boolean stopAudioSync() throws RemoteException;
    public boolean sendMessage(ECFMessage ecfMsg) throws RemoteException;


	abstract class Stub extends Binder implements IECFrameworkManager {
		/**
		 * This token is written first by every Proxy call and checked by enforceInterface on the
		 * receiving side; it is also the reply to INTERFACE_TRANSACTION.
		 */
		private static final String DESCRIPTOR = "com.samsung.android.sdk.easyconnect.IECFrameworkManager";

		/**
		 * Codes run consecutively from FIRST_CALL_TRANSACTION (1), so register is 1 and
		 * sendMessage is 9; renumbering or reordering them breaks callers built against the old
		 * numbering.
		 */
		static final int TRANSACTION_register = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_unregister = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_addConnection = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_acceptConnection = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_removeConnection = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_requestConnection = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_startAudioSync = IBinder.FIRST_CALL_TRANSACTION + 6;
		static final int TRANSACTION_stopAudioSync= IBinder.FIRST_CALL_TRANSACTION + 7;
		static final int TRANSACTION_sendMessage= IBinder.FIRST_CALL_TRANSACTION + 8;

		public Stub() {
			// Attaching the descriptor makes queryLocalInterface return this object to callers in
			// the same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A null binder gives null. A binder living in this process yields the Stub itself, so
		 * calls run directly without parcels. Any other binder is wrapped in a new Proxy.
		 */
		public static IECFrameworkManager asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface iface = binder.queryLocalInterface(DESCRIPTOR);
			if (iface != null && iface instanceof IECFrameworkManager) {
				return (IECFrameworkManager) iface;
			}
			return new Proxy(binder);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			// This case answers the descriptor without calling enforceInterface, because it is the
			// query used to learn the token.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_register: {
				// enforceInterface throws SecurityException when the token written by the caller
				// does not match DESCRIPTOR.
				data.enforceInterface(DESCRIPTOR);
				// The callback arrives as a raw binder and is turned back into an ECFCallback; a
				// null binder from the caller ends up as a null callback here.
				ECFCallback evtCallback = ECFCallback.Stub.asInterface(data.readStrongBinder());
	    		// The int is read before the string because Proxy.register writes supportedTypes
	    		// before packName.
	    		int supportedType = data.readInt();
	    		boolean result = false;
	    		String packageName = data.readString();
	    		result = register(evtCallback, supportedType , packageName);
				reply.writeNoException();
				// Booleans travel as ints, 1 for true and 0 for false; Proxy reads any non-zero
				// value as true.
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_unregister: {
				data.enforceInterface(DESCRIPTOR);
				ECFCallback evtCallback = ECFCallback.Stub.asInterface(data.readStrongBinder());
				boolean result = unregister(evtCallback);
				
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_addConnection: {
				data.enforceInterface(DESCRIPTOR);
				ConnectionConfiguration device = null;
				// Each nullable parcelable is preceded by an int flag. A value of 0 means null and
				// nothing follows; any other value means the object follows and CREATOR rebuilds
				// it.
				if (0 != data.readInt()) {
					device = ConnectionConfiguration.CREATOR.createFromParcel(data);
				}
				boolean result = addConnection(device);
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_acceptConnection: {
				data.enforceInterface(DESCRIPTOR);
				ConnectionConfiguration device = null;
				if (0 != data.readInt()) {
					device = ConnectionConfiguration.CREATOR.createFromParcel(data);
				}
				boolean result = acceptConnection(device);
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_removeConnection: {
				data.enforceInterface(DESCRIPTOR);
				ConnectionType conType = null;
				if (0 != data.readInt()) {
					conType = ConnectionType.CREATOR.createFromParcel(data);
				}
				boolean result = removeConnection(conType);
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_requestConnection: {
				data.enforceInterface(DESCRIPTOR);
				ConnectionType conType = null;
				// Reading runs flag and type, address string, byte array, then flag and
				// configuration, mirroring Proxy.requestConnection; reading out of order would
				// misread every later field.
				if (0 != data.readInt()) {
					conType = ConnectionType.CREATOR.createFromParcel(data);
				}				
				String peerAddr = data.readString();
				// createByteArray gives back null when the caller wrote a null array.
				byte[] chunk = data.createByteArray();
				ConnectionConfiguration conConf = null;
				if (0 != data.readInt()) {
					conConf = ConnectionConfiguration.CREATOR.createFromParcel(data);
				}					
				boolean result = requestConnection(conType, peerAddr,chunk,conConf);
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}			
			case TRANSACTION_startAudioSync: {
				data.enforceInterface(DESCRIPTOR);	
    			String role = data.readString();
    			String connName = data.readString();
    			// The timeout flag arrives as an int, and any non-zero value counts as true.
    			boolean timeout = (data.readInt() != 0);
	    		boolean result = false;
	    		result = startAudioSync(role, connName, timeout);
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_stopAudioSync: {
				data.enforceInterface(DESCRIPTOR);
				boolean result = false;
    			result = stopAudioSync();
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_sendMessage: {
				data.enforceInterface(DESCRIPTOR);
				ECFMessage msg = null;
                if (0 != data.readInt()) {
                    msg = ECFMessage.CREATOR.createFromParcel(data);
                }      

				boolean result = false;
    			result = sendMessage(msg);
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			}
			// Codes not listed above, including ones Binder defines itself, are left to the base
			// class.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Proxy holds the remote binder and turns each interface call into one transaction. It
		 * obtains a data and a reply parcel per call and recycles both in finally, so they go back
		 * to the pool even when transact or readException throws.
		 */
		private static class Proxy implements IECFrameworkManager {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public boolean register(ECFCallback evtCallback, int supportedTypes, String packName) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result = false;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// A null callback is sent as a null binder, which the receiving side turns
					// back into null.
					_data.writeStrongBinder((evtCallback != null) ? evtCallback.asBinder() : null);
					_data.writeInt(supportedTypes);
					_data.writeString(packName);
					// Flags 0 make this a two-way call that blocks until the reply parcel is
					// filled.
					mRemote.transact(Stub.TRANSACTION_register, _data, _reply, 0);
					// readException rethrows any exception the service recorded instead of the
					// no-exception marker, so the result int is read only after a normal reply.
					_reply.readException();
					_result = 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public boolean unregister(ECFCallback evtCallback) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result = false;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((evtCallback != null) ? evtCallback.asBinder() : null);
					mRemote.transact(Stub.TRANSACTION_unregister, _data, _reply, 0);
					_reply.readException();
					_result = 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		    
	        public boolean addConnection(ConnectionConfiguration config) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result = false;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// The presence flag, 1 followed by the object or 0 alone, is what
					// Stub.onTransact checks before calling CREATOR.
					if (config != null) {
						_data.writeInt(1);
						config.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_addConnection, _data, _reply, 0);
					_reply.readException();
					_result = 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}		    

	        public boolean acceptConnection(ConnectionConfiguration config) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result = false;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if (config != null) {
						_data.writeInt(1);
						config.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_acceptConnection, _data, _reply, 0);
					_reply.readException();
					_result = 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}		    

	        public boolean removeConnection(ConnectionType conType) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result = false;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if (conType != null) {
						_data.writeInt(1);
						conType.writeToParcel(_data,0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_removeConnection, _data, _reply, 0);
					_reply.readException();
					_result = 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}		    

	        public boolean requestConnection(ConnectionType connectionType, String peerAddress, byte[] serviceChunk,
	    			ConnectionConfiguration config) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result = false;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if (connectionType != null) {
						_data.writeInt(1);
						connectionType.writeToParcel(_data,0);
					} else {
						_data.writeInt(0);
					}
					_data.writeString(peerAddress);
					// writeByteArray also accepts null and writes a marker that createByteArray on
					// the other side turns back into null.
					_data.writeByteArray(serviceChunk);
					if (config != null) {
						_data.writeInt(1);
						config.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_requestConnection, _data, _reply, 0);
					_reply.readException();
					_result = 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}		    	        

	        public boolean startAudioSync(String role, String connName, boolean timeout ) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result = false;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
		    		_data.writeString(role);
		    		_data.writeString(connName);
		    		// Booleans have no direct write here, so the flag goes out as 1 or 0.
		    		_data.writeInt(timeout ? 1 : 0);
					mRemote.transact(Stub.TRANSACTION_startAudioSync, _data, _reply, 0);
					_reply.readException();
					_result = 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}		    

	        public boolean stopAudioSync() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result = false;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Only the interface token is sent, because stopAudioSync takes no arguments.
					mRemote.transact(Stub.TRANSACTION_stopAudioSync, _data, _reply, 0);
					_reply.readException();
					_result = 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}		    
	        
	        public boolean sendMessage(ECFMessage ecfMsg) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result = false;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// With no message, a 0 flag is sent and the receiving side passes null to
					// sendMessage.
					if (ecfMsg != null ) {
						_data.writeInt(1);
						ecfMsg.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_sendMessage, _data, _reply, 0);
					_reply.readException();
					_result = 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}		        
		}
	}
}
