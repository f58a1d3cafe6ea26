/*
 * Carries a single int event across a binder link: Stub receives the call and hands the int to
 * eventHandler, while Proxy packs the int for a remote binder and waits for the reply. asInterface
 * chooses between the two, so a caller in the same process gets the Stub object itself.
 */
package com.samsung.ac.Services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICallback extends IInterface {
	public void eventHandler(int event) throws RemoteException;

	abstract class Stub extends Binder implements ICallback {
		private static final String DESCRIPTOR = "com.samsung.ac.Services.ICallback";

		static final int TRANSACTION_eventHandler = IBinder.FIRST_CALL_TRANSACTION + 0;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static ICallback asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			// queryLocalInterface finds the object attached in the constructor only when the
			// binder lives in this process; any other binder is wrapped in a Proxy.
			IInterface iface = binder.queryLocalInterface(DESCRIPTOR);
			if (iface != null && iface instanceof ICallback) {
				return (ICallback) iface;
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
			case TRANSACTION_eventHandler: {
				data.enforceInterface(DESCRIPTOR);
				int event = data.readInt();
				eventHandler(event);
				reply.writeNoException();
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements ICallback {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void eventHandler(int event) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(event);
					mRemote.transact(Stub.TRANSACTION_eventHandler, _data, _reply, 0);
					// Flag 0 makes transact wait for the reply, and readException rethrows an
					// error the Stub side reported.
					_reply.readException();
				} finally {
					// The finally block returns both parcels to the pool even when the call
					// throws.
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
