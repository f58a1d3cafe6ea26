package vendor.nfc;

import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the band NDEF members of the vendor's NFC service, which only the vendor's NFC
 * stack and controller have. It does what the device does for the service's code: it hands out
 * service ids, keeps the enabled flag, and keeps every NDEF message handed to it, in order, for
 * the other end of the NFC link (the host side) to read. The link's events come back to the
 * program as the android.nfc.action broadcasts.
 */
public class SecNdefService {
	private static final SecNdefService sService = new SecNdefService();

	private boolean mEnabled = false;
	private int mLastServiceId = 0;
	private final List<Integer> mOpenServices = new ArrayList<Integer>();
	private final List<NdefMessage> mSentMessages = new ArrayList<NdefMessage>();
	private final List<NdefMessage> mDefaultMessages = new ArrayList<NdefMessage>();

	/** The service behind the given adapter. */
	public static SecNdefService getService(NfcAdapter adapter) {
		return sService;
	}

	public synchronized int createSecNdefService(String serviceName, int sap, String packageName,
			byte[] type, byte[] id) throws RemoteException {
		mLastServiceId++;
		mOpenServices.add(mLastServiceId);
		return mLastServiceId;
	}

	public synchronized boolean isSecNdefEnabled() throws RemoteException {
		return mEnabled;
	}

	public synchronized void enableSecNdef(boolean enable) throws RemoteException {
		mEnabled = enable;
	}

	public synchronized void sendSecNdefMsg(int serviceId, NdefMessage msg) throws RemoteException {
		if (!mOpenServices.contains(serviceId)) {
			throw new RemoteException("No band NDEF service " + serviceId);
		}
		mSentMessages.add(msg);
	}

	/** Closes the service; the id that stays valid afterwards is none, 0. */
	public synchronized int closeSecNdefService(int serviceId) throws RemoteException {
		mOpenServices.remove(Integer.valueOf(serviceId));
		return 0;
	}

	public synchronized void sendSecDefaultNdefMsg(NdefMessage msg) throws RemoteException {
		mDefaultMessages.add(msg);
	}

	/** What was sent on band NDEF services, oldest first; the host side reads and clears it. */
	public synchronized List<NdefMessage> takeSentMessages() {
		List<NdefMessage> sent = new ArrayList<NdefMessage>(mSentMessages);
		mSentMessages.clear();
		return sent;
	}

	/** What was handed to the default NDEF send, oldest first; the host side reads and clears it. */
	public synchronized List<NdefMessage> takeDefaultMessages() {
		List<NdefMessage> sent = new ArrayList<NdefMessage>(mDefaultMessages);
		mDefaultMessages.clear();
		return sent;
	}
}
