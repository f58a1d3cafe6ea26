/*
 * Shared integer codes and key names for messages passed between the band components. The codes
 * fall in disjoint ranges: receive-action kinds at 100 to 102, statuses at 1 to 4, errors from 256
 * (0x100) and events from 512 (0x200), so the range of a value alone tells which group it belongs
 * to. The string constants are the key names under which connection status, failure codes and
 * event details are stored.
 */
package com.sec.android.band.utility;

public class ConstantCodes {
	
	private final static String KEY_BT_REMOTE_ADDR     = "bt_remote_addr"; 
	private final static String KEY_BT_REMOTE_NAME     = "bt_remote_name";
	public final static String KEY_IP_ADDR            = "host_ip_address_v4"; 
	public final static int BAND_RECEIVE_ACTION_EVENT  = 100;
	public final static int BAND_RECEIVE_ACTION_STATUS = 101;
	public final static int BAND_RECEIVE_ACTION_ERROR = 102;
	public final static int STATUS_NETWORK_SETUP_COMPLETED = 1;
	public final static int STATUS_NETWORK_DISCONNECTED =2;    
	public final static int STATUS_ACCEPT_CONNECTION_SUCCESS = 3;
	public final static int STATUS_REQUEST_CONNECTION_SUCCESS = 4;

	public final static String KEY_CONNECTION_STATUS = "conn_status";
	public final static String KEY_CONNECTION_STATUS_REASON = "status_reason";
	public final static String KEY_FAIL_CODE = "fail_code";
	/* Error Code */
	public final static int ERROR_NETWORK_SETUP_FAILED = 256;
	public final static int ERROR_ACCEPT_CONNECTION_FAILED = 257;
	public final static int ERROR_REQUEST_CONNECTION_FAILED = 258;
	public final static int ERROR_SYNC_PAIRING_FAILED = 259;

	/* Including event ID,info and networkIdentity */
	public final static String KEY_EVENT_VERB_INFO = "verbInfo";
	public final static String KEY_EVENT_ID = "id";
	public final static String KEY_EVENT_CONNECTIVITY_INFO = "connectivity_info";
	public final static String KEY_EVENT_NETWORK_IDENTITY = "networkIdentity";
	/**
	 * Events run in steps of one from 0x200, so the next free event code is 516.
	 */
	public final static int EVENT_PEER_DETECTED = 512;
	public final static int EVENT_SYNC_PAIRING_STARTED = 513;
	public final static int EVENT_SYNC_PAIRING_COMPLETED = 514;
	public final static int EVENT_REQUEST_CONNECTION = 515;
	public final static String KEY_EVENT = "event";
}
