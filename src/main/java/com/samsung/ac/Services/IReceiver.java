/*
 * Exposes a receiving service over binder: start and stop, state and result queries, and
 * registration of ICallback listeners. A client gets an IReceiver through Stub.asInterface, and
 * each Proxy method writes the interface token plus any argument, blocks in transact, then reads
 * back the exception status and result. Stub.onTransact reads the same fields in the same order
 * and calls the matching method on the implementation. Callbacks travel as binders and are rebuilt
 * with ICallback.Stub.asInterface on the receiving side.
 */
package com.samsung.ac.Services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IReceiver extends IInterface {
	public boolean startReceiving() throws RemoteException;
	public boolean isReceiving() throws RemoteException;
	public String getReceivedString() throws RemoteException;
	public void stop() throws RemoteException;
	public void registerCallback(ICallback cb) throws RemoteException;
	public void unregisterCallback(ICallback cb) throws RemoteException;

	abstract class Stub extends Binder implements IReceiver {
		private static final String DESCRIPTOR = "com.samsung.ac.Services.IReceiver";

		/**
		 * Six codes numbered up from FIRST_CALL_TRANSACTION; Proxy and onTransact must map each
		 * method to the same number or a call lands on the wrong method.
		 */
		static final int TRANSACTION_startReceiving = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_isReceiving = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_getReceivedString = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_stop = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 5;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IReceiver asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			// A binder from this process yields the Stub itself, so calls skip parceling; a remote
			// one is wrapped in a Proxy.
			IInterface iface = binder.queryLocalInterface(DESCRIPTOR);
			if (iface != null && iface instanceof IReceiver) {
				return (IReceiver) iface;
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
			// Answers the platform's descriptor query with this interface's name, without checking
			// a token.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_startReceiving: {
				// The token check rejects a parcel written for another interface before any method
				// runs.
				data.enforceInterface(DESCRIPTOR);
				boolean result = startReceiving();
				reply.writeNoException();
				// Booleans travel as an int, 1 for true and 0 for false; Proxy turns any nonzero
				// value back into true.
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_isReceiving: {
				data.enforceInterface(DESCRIPTOR);
				boolean result = isReceiving();
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_getReceivedString: {
				data.enforceInterface(DESCRIPTOR);
				String result = getReceivedString();
				reply.writeNoException();
				// A null string written here comes back as null from readString in Proxy.
				reply.writeString(result);
				return true;
			}
			case TRANSACTION_stop: {
				data.enforceInterface(DESCRIPTOR);
				stop();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_registerCallback: {
				data.enforceInterface(DESCRIPTOR);
				// A null binder in the parcel comes out of asInterface as null, and
				// registerCallback receives it as is.
				ICallback cb = ICallback.Stub.asInterface(data.readStrongBinder());
				registerCallback(cb);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_unregisterCallback: {
				data.enforceInterface(DESCRIPTOR);
				ICallback cb = ICallback.Stub.asInterface(data.readStrongBinder());
				unregisterCallback(cb);
				reply.writeNoException();
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IReceiver {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public boolean startReceiving() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result = false;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_startReceiving, _data, _reply, 0);
					// readException must come before readInt: it consumes the status that
					// writeNoException put first and throws if the service reported an error.
					_reply.readException();
					_result = 0 != _reply.readInt();
				} finally {
					// Recycling in finally returns both parcels to the pool even when transact or
					// readException throws.
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public boolean isReceiving() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result = false;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_isReceiving, _data, _reply, 0);
					_reply.readException();
					_result = 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public String getReceivedString() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				String _result = null;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getReceivedString, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void stop() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_stop, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void registerCallback(ICallback cb) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// A null callback is sent as a null binder rather than calling asBinder on it.
					_data.writeStrongBinder((cb != null) ? cb.asBinder() : null);
					mRemote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void unregisterCallback(ICallback cb) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((cb != null) ? cb.asBinder() : null);
					mRemote.transact(Stub.TRANSACTION_unregisterCallback, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
