/*
 * Central constants for the program: intent action strings, extra key names, event and message
 * codes, and logging switches, grouped into nested classes by use. Most action strings are built
 * by joining a shared prefix with a suffix, so changing a prefix changes every action derived from
 * it. LogLog is the only method. bRegisterBroadcastReceiver is the only non-final field, and it is
 * the only shared mutable state.
 */
package com.sec.android.band.config;

import android.content.Context;
import android.os.Build;
import android.util.Log;

public final class Global {

    public static final boolean TIME_DBG = true;
    public static final String TIME_DBG_LOGTAG = "Band_Time";

    /**
     * Writes Contents at info level under TAG. The context argument is never read, so callers may
     * pass null for it.
     */
    public final static void LogLog(Context context, String TAG, String Contents) {
        Log.i(TAG, Contents);
    }

    public final static boolean ENABLE_SECURITY = false;
    
    /**
     * Starts false, and nothing in this file changes it, so whichever callers read or set it share
     * one process-wide value. It is neither volatile nor synchronized.
     */
    public static boolean bRegisterBroadcastReceiver = false;

    /**
     * Below is Constants
     */
    public static final String BAND_ACTION_PREFIX = "com.sec.android.band";
    
    /**
     * Prefix for the action strings in BAND_ACTION_INTENT_NEW_KEY, whose BASE points here, so
     * REGISTER becomes this prefix followed by ".REGISTER".
     */
    public static final String BAND_ACTION_INTENT_NEW_PREFIX = "com.samsung.android.sdk.send";
    
    public static final String BAND_AUDIOSYNC_ACTION_PREFIX = "com.sec.android.band.audiosync";

    public static final String ROLE_FIELD_NAME = "Role";
    public static final String INTENT_ACTION_NAME = "NFC.Action";
    public static final String INTENT_PARAM = "NFC.Param";
    public static final String CONTEXT_NAME = "Context";
    public static final String SERVICE_NAME_QUERY = "android.band.service_name";
    
    public static final String LOG_PROTO = "BAND_LOG_PROTO_BAND";
    
    public static final String SYMMETRIC_KEY = "YOUR_SYMMETRIC_KEY";
    
    /**
     * Type and record id for NDEF records; an NDEF external type takes the form domain:type.
     */
    public static final String NFC_NDEF_BAND_TYPE = "samsung.com:spr";
    public static final String NFC_NDEF_BAND_ID = "band";
    
    public final static class CONFIGURATION{

    	
		/**
		 * Package-private, unlike the other constants here, so only classes in this package can
		 * read it.
		 */
		static final boolean CONFIGURATION_USE_HANDSHAKE = true;

	}
    
    public final static class LOG {

        /**
         * Always on, whatever the build type.
         */
        public static final boolean LOG_LEVEL_1 = true;

        // Verbose logging is enabled only on non-shipping builds
        public static final boolean LOG_LEVEL_2 = "user".equals(Build.TYPE) ? false : true;

        /**
         * Mirrors LOG_LEVEL_2, so both flip together: false when Build.TYPE is "user", true for
         * any other build type such as "eng".
         */
        public static final boolean LOG_LEVEL_3 = LOG_LEVEL_2;

        public static final String BAND_PREFIX = "[Band]";

    }
    
    public final static class BAND_ACTION_INTENT_NEW_KEY {
    	
        /**
         * Reuses the outer prefix, so all six action strings below change together with
         * BAND_ACTION_INTENT_NEW_PREFIX.
         */
        public static final String BASE = BAND_ACTION_INTENT_NEW_PREFIX;
    	
    	public static final String REGISTER = BASE + ".REGISTER";
    	
    	public static final String UPDATE = BASE + ".UPDATE";
    
    	public static final String UNREGISTER = BASE + ".UNREGISTER";
    	
    	public static final String ADD_CONNECTION = BASE + ".ADD_CONNECTION";
    	
    	public static final String REMOVE_CONNECTION = BASE + ".REMOVE_CONNECTION";
    	
    	public static final String REQUEST_CONNECTION = BASE + ".REQUEST_CONNECTION";
    	    	
    	/**
    	 * Same text ("id") as EVENT.KEY_EVENT_ID, so extras written with either constant are read
    	 * back by the other.
    	 */
    	public static final String KEY_EVENT_ID= "id";
    	
    	public static final String KEY_EVENT_PEER_GROUP_ADDRESS= "peer_group_address";
    	
    	public static final String KEY_EVENT_PEER_ADDRESS= "peer_address";
    	
    	/**
    	 * Differs from EVENT.KEY_EVENT_PEER_SERVICENAME, which is "service_name", so the writer
    	 * and the reader of an extra must use the same class's key. KEY_EVENT_PEER_ADDRESS, by
    	 * contrast, is "peer_address" in both classes.
    	 */
    	public static final String KEY_EVENT_PEER_SERVICENAME= "peer_service_name";
    	
    	public static final String KEY_EVENT_NETWORK_IDENTITY= "networkIdentity";
    	
    	public static final String KEY_EVENT_CONNECTIVITY_INFORMATION= "connectivity_info";
    	
    	public static final String KEY_EVENT_VERB_INFO = "verbInfo";
    	
    	public static final String KEY_EVENT_CONNECTION_INFO = "connection_info";
    	
    	public static final String KEY_EVENT_CONNECTION_TYPE = "connection_type";
    	
        /**
         * Same text as BAND_EXTRA.SERVICE_CHUNK.
         */
        public static final String KEY_EVENT_PEER_SERVICE_CHUNK = "serviceChunk";
    	
    	
    	/**
    	 * Builds exactly the same three strings as RECEIVE, so a constant from one class matches
    	 * an intent action built from the other.
    	 */
    	public final static class BAND_RECEIVE_ACTION{
    		

            /**
             * Private, so outside code sees only the three joined strings, such as BASE +
             * ".status".
             */
            private static final String BASE = "com.samsung.android.sdk.receive";
    		
            public static final String STATUS = BASE + ".status";
            
    		public static final String EVENT = BASE + ".event";
    		
    		public static final String REQUEST = BASE + ".request";
    	}
    	
		/**
		 * Same base and suffixes as BAND_RECEIVE_ACTION, so STATUS, EVENT and REQUEST are equal
		 * strings in both classes.
		 */
		public static final class RECEIVE{
    		

            private static final String BASE = "com.samsung.android.sdk.receive";
    		
            public static final String STATUS = BASE + ".status";
            
    		public static final String EVENT = BASE + ".event";
    		
    		public static final String REQUEST = BASE + ".request";
    	}

        public final static class STATUS {
        	
    		/**
    		 * Extra key that holds the reason carried with a status.
    		 */
    		public static final String KEY_STATUS_REASON = "status_reason";

        }

        
    	// BAND_EVENT
        public final static class EVENT {
        	
        	public static final String KEY_EVENT_ID= "id";
        	
        	
        	/**
        	 * Several codes here share a value. REQUEST_CONNECTION and STATUS_CONNECTING are both
        	 * 0, and STATUS_CONNECTED and SYNC_PAIRING_COMPLETED are both 1. The number alone
        	 * therefore does not tell which of them was meant.
        	 */
        	public static final int REQUEST_CONNECTION = 0;
            
            public static final int STATUS_CONNECTING = 0;
            	
            public static final int STATUS_CONNECTED = 1;
            
            
            /**
             * Unlike the codes 0 and 1 above, 16, 17 and 18 are each used only once in this class,
             * so they identify their event without ambiguity.
             */
            public static final int EVENT_PEER_DETECTED = 16;
            
            public static final String KEY_EVENT_PEER_ADDRESS    = "peer_address";
            
            public static final String KEY_EVENT_GROUP_ADDRESS= "group_address";
            
            public static final String KEY_EVENT_CONNECTION= "connection";
            
            public static final String KEY_EVENT_PEER_SERVICENAME = "service_name";
            
            
            public static final int SYNC_PAIRING_FAILED = 17;
            
            public static final int SYNC_PAIRING_EVENT = 18;
            
            public static final int SYNC_PAIRING_COMPLETED = 1;
            
            

        }

    }


    /**
     * Integer message codes. The three lifecycle codes sit at 0 to 2, and the rest are grouped by
     * their high hex digit: 0x10 and 0x11 (16 and 17), 0x20 to 0x22 (32 to 34), and 0x30 (48). All
     * nine values differ within this class. SEND_COMPLETE (16) equals EVENT.EVENT_PEER_DETECTED,
     * so a receiver must know which class a code came from.
     */
    public static final class MESSAGE {
        public static final int START = 0;
        public static final int END = 1;
        public static final int RECEIVE = 2;

        public static final int SEND_COMPLETE = 0x10;
        public static final int UNSUPPORTED = 0x11;
        public static final int NETWORK_SETUP = 0x21;
        public static final int RESPONSE_NDEFMSG = 0x22;
        
        public static final int SERVICE_INFO = 0x20;
        public static final int ADD_CONNECTION = 0x30;
    }
    
    
    /**
     * Actions under BAND_ACTION_PREFIX; for example, REGISTER here is
     * "com.sec.android.band.REGISTER", which differs from BAND_ACTION_INTENT_NEW_KEY.REGISTER
     * because that class uses another prefix.
     */
    public final static class BAND_ACTION {

        public final static String REGISTER    = BAND_ACTION_PREFIX + ".REGISTER";
        public final static String UPDATE      = BAND_ACTION_PREFIX + ".UPDATE";
        public final static String UNREGISTER  = BAND_ACTION_PREFIX + ".UNREGISTER";

        public final static String NETWORK_SETUP   = BAND_ACTION_PREFIX + ".NETWORK_SETUP";
        public final static String NETWORK_RELEASE = BAND_ACTION_PREFIX + ".NETWORK_RELEASE";
        public final static String NETWORK_STATUS  = BAND_ACTION_PREFIX + ".NETWORK_STATUS";

        public final static String SERVICE_RESULT  = BAND_ACTION_PREFIX + ".SERVICE_RESULT";
        public final static String SERVICE_INFO    = BAND_ACTION_PREFIX + ".SERVICE_INFO";

        public final static String CONFIGURATION   = BAND_ACTION_PREFIX + ".CONFIGURAITON";

        public final static String NDEF_DISCOVERED = BAND_ACTION_PREFIX + ".NDEF_DISCOVERED";
        public final static String REQUEST_NDEFMESSAGE = BAND_ACTION_PREFIX + ".REQUEST_NDEFMESSAGE";
        public final static String RESPONSE_NDEFMESSAGE = BAND_ACTION_PREFIX + ".RESPONSE_NDEFMESSAGE";

    }


    /**
     * Result texts, compared as exact and case-sensitive strings.
     */
    public final static class BAND_ACTION_RESULT {
        public final static String SUCCESS = "Success";
        public final static String FAIL = "Fail";
    }


    /**
     * Each action is the audiosync prefix plus a suffix, so START becomes
     * "com.sec.android.band.audiosync.START".
     */
    public final static class BAND_AUDIOSYNC_ACTION {
        public final static String START = BAND_AUDIOSYNC_ACTION_PREFIX + ".START";
        public final static String STOP  = BAND_AUDIOSYNC_ACTION_PREFIX + ".STOP";
        public final static String PAIRING_FAILED  = BAND_AUDIOSYNC_ACTION_PREFIX + ".PAIRING_FAILED";
        public final static String PAIRING_COMPLETED  = BAND_AUDIOSYNC_ACTION_PREFIX + ".PAIRING_COMPLETED";
        
		public final static String PAIRING_EVENT  = BAND_AUDIOSYNC_ACTION_PREFIX + ".PAIRING_EVENT";
    }

    /**
     * Extra keys for the audiosync intents; these names are case-sensitive and mix styles, for
     * example "Timeout" and "fail_code".
     */
    public final static class BAND_AUDIOSYNC_EXTRA {
    	public final static String CONNECTIVITY_TYPE  = "ConnName";
        public final static String BT_REMOTE_ADDR  = "bt_remote_addr";
        public final static String BT_REMOTE_NAME  = "bt_remote_name";
        public final static String HOST_IP_ADDRESS_V4  = "host_ip_address_v4";
        public final static String MODE  = "mode";
        public final static String TIMEOUT  = "Timeout";
        public final static String FAIL_CODE  = "fail_code";
        
        public final static String event = "event";
    }
    
    /**
     * Fail codes run from 1 to 4. No constant is defined for 0, so a reader that gets 0 or a value
     * above 4 finds no match here.
     */
    public final static class BAND_AUDIOSYNC_FAILCODE {
    	public final static int FAILCODE_UNKNOWN  = 1;
    	public final static int FAILCODE_TIMEOUT  = 2;
    	public final static int FAILCODE_OVERLAPPED_OPERATION  = 3;
    	public final static int FAILCODE_TERMINATED_BY_USER  = 4;
    }


    /**
     * Mode values are plain strings, so a comparison must match the exact upper-case text.
     */
    public final static class BAND_AUDIOSYNC_MODE {
    	public final static String RECIPIENT  = "RECIPIENT";
    	public final static String ANNOUNCER  = "ANNOUNCER";
    	public final static String SMARTSWITCH_RECIPIENT  = "SMARTSWITCH_RECIPIENT";
    	public final static String SMARTSWITCH_ANNOUNCER  = "SMARTSWITCH_ANNOUNCER";
    }


    /**
     * Extra key names for network setup and service data; they are case-sensitive and mix
     * camelCase, such as "packageName", with lower case, such as "bssid".
     */
    public final static class BAND_EXTRA {
        public final static String BSSID = "bssid";
        public final static String SSID = "ssid";
        public final static String PASSPHRASE = "passphrase";
        public final static String TYPE = "type";
        public final static String AUTHENTICATION_TYPE = "authentication";
        public final static String ENCRYPTION_TYPE = "encryption";
        public final static String RESULT = "result";
        public final static String PACKAGE_NAME = "packageName";

        public final static String IP_V4 = "ipv4";
        public final static String IP_V6 = "ipv6";

        public final static String STATUS_INFO = "statusInfo";
        public final static String DNS_HOSTNAME = "dnsHostName";
        public final static String DNS_SD_INSTANCE_NAME = "dnsSdInstanceName";
        public final static String REMOTE_IP_V4 = "remoteIpv4";

        public final static String UUID = "uuid";
        public final static String CAPABILITY_INFO = "CapabilityInfo";
        public final static String OPERATING_CHANNEL = "operatingChannel";
        public final static String SERVICE_CHUNK = "serviceChunk";
        public final static String NDEFMSG = "ndef";
        public final static String NEW_CONNECTION = "new_connection";

        /**
         * Keys that are separate from BSSID and SSID above, so a default value and a current value
         * can travel in the same intent.
         */
        public final static String DEFAULT_BSSID = "default_bssid";
        public final static String DEFAULT_SSID = "default_ssid";
    }

    /**
     * Authentication and encryption types travel as upper-case strings rather than numbers.
     */
    public final static class BAND_AUTH_TYPE {
        public final static String OPEN = "OPEN";
        public final static String WPA_PSK = "WPA_PSK";
        public final static String WPA2_PSK = "WPA2_PSK";

    }

    public final static class BAND_ENCRYPTION_TYPE {
        public final static String NONE = "NONE";
        public final static String TKIP = "TKIP";
        public final static String AES = "AES";
    }

    public final static class BAND_NETWORK_STATUS {
        public final static String CONNECTION_ESTABLISHED = "CONNECTION_ESTABLISHED";
    }

    /**
     * Each setup type's value is the same text as its constant name.
     */
    public final static class BAND_NETWORK_SETUP_TYPE {
        public final static String AP = "AP";
        public final static String STA = "STA";
        public final static String P2PCLI = "P2PCLI";
        public final static String P2PGO = "P2PGO";
    }
    
    public final static class BAND_CONNECTIVITY_TYPE {
        public final static String BLUETOOTH = "BLUETOOTH";
        public final static String AUDIOSYNC = "AUDIOSYNC";
        
        public final static String WIFI = "WIFI";
        public final static String WIFIDIRECT = "WIFIDIRECT";

    }
    
    
    /**
     * NFC action strings, all under the "android.nfc.action." namespace.
     */
    public final static class INTENT_ACTION {
        public static final String INTENT_ACTION_NFC_ONP2INRANGE = "android.nfc.action.P2P_INRANGE";
        
        public static final String INTENT_ACTION_NFC_ONP2OUTOFRANGE = "android.nfc.action.P2P_OUTOFRANGE";
        public static final String INTENT_ACTION_NFC_SEC_DISCOVERED = "android.nfc.action.SEC_DISCOVERED";
        public static final String INTENT_ACTION_NFC_SEC_HANDOVER_SELECT ="android.nfc.action.SEC_HANDOVER_SELECT";
        public static final String INTENT_ACTION_NFC_SEC_HANDOVER_REQUEST ="android.nfc.action.SEC_HANDOVER_HANDOVER";
        public static final String INTENT_ACTION_UNSUPPORTED = "android.nfc.action.SEC_UNSUPPORTED";
        public static final String INTENT_ACTION_SEC_SEND_COMPLETE = "android.nfc.action.SEC_SENDCOMPLETE";
    }
}
