/*
 * Wraps a typed byte message for passing across a Parcel: the type as its enum ordinal, then the
 * length, then the bytes.
 */
package com.samsung.android.sdk.easyconnect;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

class ECFMessage implements Parcelable {
	public enum MessageType {
		MESSAGE_TYPE_UNKNOWN, MESSAGE_TYPE_NFC
	}

	private MessageType mMessageType;
	private int mLength;
	private byte[] mMessage;

	public ECFMessage(Parcel in) {
		int type = in.readInt();
		mLength = in.readInt();
		// Rejects a negative length, or one beyond the bytes left, before allocating the array.
		if (mLength < 0 || mLength > in.dataAvail()) {
			throw new BadParcelableException("Invalid message length: " + mLength);
		}
		mMessage = new byte[mLength];
		in.readByteArray(mMessage);

		// Only 0 and 1 are mapped; any other type number leaves the type null.
		if (type == 0) {
			mMessageType = MessageType.MESSAGE_TYPE_UNKNOWN;
		} else if (type == 1) {
			mMessageType = MessageType.MESSAGE_TYPE_NFC;
		}
	}

	public ECFMessage(MessageType type, byte[] nfcMessage) {
		mMessageType = type;
		mLength = nfcMessage.length;
		mMessage = new byte[mLength];
		// The bytes are copied, so later changes to the caller's array do not reach this message.
		System.arraycopy(nfcMessage, 0, mMessage, 0, nfcMessage.length);
	}

	public static final Parcelable.Creator<ECFMessage> CREATOR = new Creator<ECFMessage>() {
		@Override
		public ECFMessage createFromParcel(Parcel in) {
			return new ECFMessage(in);
		}

		@Override
		public ECFMessage[] newArray(int size) {
			return new ECFMessage[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		Log.i("ECF", "writeToParcel");
		// The ordinal is the value written, so reordering MessageType would change what readers
		// decode.
		out.writeInt(mMessageType.ordinal());
		out.writeInt(mLength);
		out.writeByteArray(mMessage, 0, mLength);
	}

	public MessageType getMessageType() {
		return mMessageType;
	}

	public byte[] getMessage() {
		return mMessage;
	}
}
