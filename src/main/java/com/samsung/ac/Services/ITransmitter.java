/*
 * Exposes a transmitting service over binder: starting transmission for an int object type,
 * sending a string with an int type, state, file path and int queries, the parameterless
 * setStreamAlarm and setStreamVoicecall calls, a double passed to setDefaultTRVolume, and
 * ICallback registration. Proxy packs each call into a parcel headed by the interface token, sends
 * it with a blocking transact and unpacks the reply. Stub.onTransact reads the same fields in the
 * same order, calls the implementation and writes the status, then any result. asInterface returns
 * the Stub itself for an in-process binder and a Proxy otherwise.
 */
package com.samsung.ac.Services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITransmitter extends IInterface {
	public boolean startTransmitting(int objectType) throws RemoteException;
	public boolean sendMessage(String msg, int msgType) throws RemoteException;
	public boolean isTransmitting() throws RemoteException;
	public void stop() throws RemoteException;
	public void registerCallback(ICallback cb) throws RemoteException;
	public void unregisterCallback(ICallback cb) throws RemoteException;
	public String getFilePath() throws RemoteException;
	public int getAMType() throws RemoteException;
	public void setStreamAlarm() throws RemoteException;
	public void setStreamVoicecall() throws RemoteException;
	public void setDefaultTRVolume(double vol) throws RemoteException;

	abstract class Stub extends Binder implements ITransmitter {
		private static final String DESCRIPTOR = "com.samsung.ac.Services.ITransmitter";

		/**
		 * Eleven codes, FIRST_CALL_TRANSACTION plus 0 through 10; a peer process built with a
		 * different numbering would dispatch calls to the wrong methods.
		 */
		static final int TRANSACTION_startTransmitting = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_sendMessage = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_isTransmitting = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_stop = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_getFilePath = IBinder.FIRST_CALL_TRANSACTION + 6;
		static final int TRANSACTION_getAMType = IBinder.FIRST_CALL_TRANSACTION + 7;
		static final int TRANSACTION_setStreamAlarm = IBinder.FIRST_CALL_TRANSACTION + 8;
		static final int TRANSACTION_setStreamVoicecall = IBinder.FIRST_CALL_TRANSACTION + 9;
		static final int TRANSACTION_setDefaultTRVolume = IBinder.FIRST_CALL_TRANSACTION + 10;

		/**
		 * attachInterface registers this object under the descriptor so queryLocalInterface can
		 * hand it to same-process callers.
		 */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static ITransmitter asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface iface = binder.queryLocalInterface(DESCRIPTOR);
			if (iface != null && iface instanceof ITransmitter) {
				return (ITransmitter) iface;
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
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_startTransmitting: {
				// Each case first checks the token Proxy wrote; a parcel carrying another
				// descriptor makes enforceInterface throw before any argument is read.
				data.enforceInterface(DESCRIPTOR);
				int objectType = data.readInt();
				boolean result = startTransmitting(objectType);
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_sendMessage: {
				data.enforceInterface(DESCRIPTOR);
				// Fields are read in the order Proxy wrote them, string then int; swapping the
				// order would misread both.
				String msg = data.readString();
				int msgType = data.readInt();
				boolean result = sendMessage(msg, msgType);
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_isTransmitting: {
				data.enforceInterface(DESCRIPTOR);
				boolean result = isTransmitting();
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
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
				// The callback arrives as a binder and is turned back into an ICallback, which for
				// a remote caller is a Proxy that calls back across the link.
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
			case TRANSACTION_getFilePath: {
				data.enforceInterface(DESCRIPTOR);
				String result = getFilePath();
				reply.writeNoException();
				reply.writeString(result);
				return true;
			}
			case TRANSACTION_getAMType: {
				data.enforceInterface(DESCRIPTOR);
				int result = getAMType();
				reply.writeNoException();
				// Unlike the boolean methods, the int result is written as is, so every int value
				// passes through unchanged.
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_setStreamAlarm: {
				data.enforceInterface(DESCRIPTOR);
				setStreamAlarm();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setStreamVoicecall: {
				data.enforceInterface(DESCRIPTOR);
				setStreamVoicecall();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setDefaultTRVolume: {
				data.enforceInterface(DESCRIPTOR);
				// The volume is read as a double, matching writeDouble in Proxy.
				double vol = data.readDouble();
				setDefaultTRVolume(vol);
				reply.writeNoException();
				return true;
			}
			}
			// Codes not listed go to Binder.onTransact, which handles the platform's own
			// transactions and returns false for the rest.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements ITransmitter {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public boolean startTransmitting(int objectType) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				// The initial false is never returned from a failed call: if transact or
				// readException throws, the exception propagates past the return.
				boolean _result = false;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(objectType);
					mRemote.transact(Stub.TRANSACTION_startTransmitting, _data, _reply, 0);
					// readException consumes the status written by writeNoException and rethrows a
					// reported error, so the result is read only after a successful call.
					_reply.readException();
					// Any nonzero int reads as true; the Stub side writes 1 or 0.
					_result = 0 != _reply.readInt();
				} finally {
					// Both parcels go back to the pool in finally, whether or not the call threw.
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public boolean sendMessage(String msg, int msgType) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result = false;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// The string then the int, matching the reads in onTransact.
					_data.writeString(msg);
					_data.writeInt(msgType);
					mRemote.transact(Stub.TRANSACTION_sendMessage, _data, _reply, 0);
					_reply.readException();
					_result = 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public boolean isTransmitting() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result = false;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_isTransmitting, _data, _reply, 0);
					_reply.readException();
					_result = 0 != _reply.readInt();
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
					// Only the token is sent and the reply carries just the status, yet the call
					// still blocks until the service method has returned.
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
					// A null callback is sent as a null binder, which the Stub side turns back
					// into null.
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

			@Override
			public String getFilePath() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				String _result = null;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getFilePath, _data, _reply, 0);
					_reply.readException();
					// A null path written by the service comes back as null.
					_result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public int getAMType() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				// As with the booleans, 0 only satisfies definite assignment; a failed call throws
				// instead of returning it.
				int _result = 0;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getAMType, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void setStreamAlarm() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_setStreamAlarm, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void setStreamVoicecall() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_setStreamVoicecall, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void setDefaultTRVolume(double vol) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeDouble(vol);
					mRemote.transact(Stub.TRANSACTION_setDefaultTRVolume, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
