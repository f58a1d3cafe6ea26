/*
 * Carries a result code and an optional Bundle across a binder link to an onResult implementation.
 * Proxy writes the token, the code, then a presence flag followed by the Bundle when there is one.
 * Stub.onTransact reads them back in that order and calls onResult. asInterface returns the local
 * Stub in-process and a Proxy otherwise.
 */
package com.samsung.android.sdk.easyconnect;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ECFCallback extends IInterface {
	public void onResult(int code, Bundle data) throws RemoteException;

	abstract class Stub extends Binder implements ECFCallback {
		private static final String DESCRIPTOR = "com.samsung.android.sdk.easyconnect.ECFCallback";

		static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION + 0;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static ECFCallback asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface iface = binder.queryLocalInterface(DESCRIPTOR);
			if (iface != null && iface instanceof ECFCallback) {
				return (ECFCallback) iface;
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
			case TRANSACTION_onResult: {
				data.enforceInterface(DESCRIPTOR);
				int resultCode = data.readInt();
				Bundle bundle = null;
				// A flag of 0 means no Bundle follows and onResult gets null; any nonzero flag
				// means the Bundle's contents come next. For onResult(3, null) the parcel holds
				// the token, 3, then 0.
				if (0 != data.readInt()) {
					bundle = Bundle.CREATOR.createFromParcel(data);
				}
				onResult(resultCode, bundle);
				reply.writeNoException();
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements ECFCallback {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void onResult(int code, Bundle data) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(code);
					// The flag must precede the Bundle because the Stub side reads it to decide
					// whether to unparcel one.
					if (data != null) {
						_data.writeInt(1);
						data.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_onResult, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
