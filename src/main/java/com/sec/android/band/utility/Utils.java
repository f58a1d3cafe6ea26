/*
 * Static helpers for the band code. They turn byte arrays and MAC addresses into text and back,
 * pack and unpack integers in the protocol byte order from Configuration, and check, surface or
 * launch app tasks through ActivityManager and PackageManager. They also read manifest metadata
 * and translate network settings between NetworkSetup and the easyconnect
 * GeneralConnectionConfiguration in both directions. No mutable state is shared; the only internal
 * call is intTo2BytesArray reusing intToByteArray. Debug output is gated by the DBG flag.
 */
package com.sec.android.band.utility;

import android.app.ActivityManager;
import android.app.ActivityManagerNative;
import android.app.IActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.samsung.android.sdk.easyconnect.ConnectionType;
import com.samsung.android.sdk.easyconnect.GeneralConnectionConfiguration;
import com.sec.android.band.config.Global;
import com.sec.android.band.config.NetworkSetup;
import com.sec.android.band.protocol.Configuration;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

/**
 * Holds only static members, so callers use it without an instance.
 */
public final class Utils {
    /**
     * Resolves to "BAND_Utils" and tags every log line here except the timing line in
     * isRunningTask.
     */
    static final String LOG_TAG = "BAND_" + Utils.class.getSimpleName() ;

    /**
     * Boxed Boolean read once at class load; each if(DBG) unboxes it to decide whether debug lines
     * are written.
     */
    private static final Boolean DBG = Global.LOG.LOG_LEVEL_2;
    
    /**
     * Bytes are treated as unsigned and written without zero padding, so {0x0A, 0xFF} gives "[a,
     * ff]". Null and empty input return the literal markers "null" and "[]" instead of throwing.
     */
    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return "null";
        } else if (bytes.length == 0) {
            return "[]";
        }

        // Capacity of six chars per byte covers up to two hex digits plus the ", " separator.
        StringBuilder sb = new StringBuilder(bytes.length * 6);
        sb.append('[');
        sb.append(Integer.toString(bytes[0] & 0xFF, 16));
        for(int i = 1; i < bytes.length; i++) {
            sb.append(", ");
            sb.append(Integer.toString(bytes[i] & 0xFF, 16));
        }
        sb.append(']');

        return sb.toString();
    }

    /**
     * Only exactly six bytes are accepted; anything else, including null, returns null rather than
     * a partial address.
     */
    public static String MacAddrInBytesToString(byte[] bytes) {
        if (bytes == null || bytes.length != 6) return null;
        StringBuilder sb = new StringBuilder(18);
        for (byte b : bytes) {
            if (sb.length() > 0)
                sb.append(':');
            // Formatter renders a negative byte as its unsigned two-digit value, so (byte)0xAB
            // prints "ab", not "-55".
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * Each byte is formatted as a signed decimal padded to at least two digits, with no separator.
     * {5, 12} gives "0512", and a negative byte keeps its minus sign, as in "-5". Null logs a
     * message and returns null.
     */
    public static String BytesToDecimalString(byte[] value) {
        if (value != null) {
            StringBuilder sb = new StringBuilder(value.length * 2);
            for (byte b : value) {
                sb.append(String.format("%02d", b));

                if(DBG) Log.i(LOG_TAG, "Utils.BytesToIntegerString() :  byte[" + b + "]");
            }
            return sb.toString();
        } else {
            if(DBG) Log.i(LOG_TAG, "Utils.BytesToString() :  value = null");
        }
        
        return null;
    }

    /**
     * Concatenates two lowercase hex digits per byte with no separator. Formatter treats a Byte as
     * unsigned here, so {1, -1} gives "01ff". Null input returns null.
     */
    public static String BytesToHexString(byte[] value) {
        if (value != null) {
            StringBuilder sb = new StringBuilder(value.length * 2);
            for (byte b : value) {
                sb.append(String.format("%02x", b));

                if(DBG) Log.i(LOG_TAG, "Utils.BytesToIntegerString() :  byte[" + b + "]");
            }
            return sb.toString();
        } else {
            if(DBG) Log.i(LOG_TAG, "Utils.BytesToString() :  value = null");
        }
        
        return null;
    }

    /**
     * Splits on ':' and writes each group into a fixed six-byte array, so input with fewer groups
     * leaves trailing zeros. More than six groups throws ArrayIndexOutOfBoundsException, and a
     * non-hex group throws NumberFormatException.
     */
    public static byte[] MacAddrInStringToBytes(String macAddr) {
        byte[] macAddress = null;
        
        if (macAddr == null) {
            return macAddress;
        }
        
        macAddress = new byte[6];
        String[] mac = macAddr.split(":");
        
        for (int i = 0; i < mac.length; i++) {
            // Integer.decode reads the "0x"-prefixed text as hex, and byteValue keeps the low
            // eight bits, so "ff" becomes (byte)-1.
            macAddress[i] = Integer.decode("0x" + mac[i]).byteValue();
        }

        return macAddress;
    }
    
    @SuppressWarnings("deprecation")
    public static boolean isRunningTask(Context context, String pkg) {
        boolean running = false;

        if (DBG) Log.i(LOG_TAG, "isRunningTask() ");
        // Start time for the "Band_Time" log, which reports how long the search took once a
        // running task is found.
        long startTime = SystemClock.elapsedRealtime();
        
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            // Asks for up to 512 recent tasks; a package whose task falls outside this list is
            // reported as not running.
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(512);
            if (tasks != null) {
                for (ActivityManager.RunningTaskInfo taskinfo : tasks) {
                    // Only the first task of the package is checked
                    if (taskinfo.baseActivity.getPackageName().equals(pkg)) {
                        // numRunning counts activities currently running in the task, so a task
                        // that exists but has none counts as not running.
                        if (taskinfo.numRunning > 0) {
                            Log.i("Band_Time", pkg + " is running " + (SystemClock.elapsedRealtime() - startTime) + " ms");
                            running = true;
                        }
                        break;
                    }
                }
            }
        }

        return running;
    }

    /**
     * Every task whose base package matches is moved to front, in list order. launcherPid holds the
     * launcher's task id, which is only logged: the framework has no way to send a task back by id.
     */
    public static void bringRunningPackageToFront(Context context, String pkg) {
        if (DBG) Log.i(LOG_TAG, "bringRunningPackageToFront() " + pkg);
        
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        if (am != null) {
            // Only the 32 most recent tasks are examined here, a smaller window than isRunningTask
            // uses.
            List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(32);

            int launcherPid = 0;
            if (taskList != null) {
                for (ActivityManager.RunningTaskInfo taskinfo : taskList) {
                    if(DBG) Log.i(LOG_TAG, taskinfo.baseActivity.getPackageName());
                    
                    // Matches the launcher by its fixed package name, so the id is recorded only
                    // when that exact package owns a listed task.
                    if (taskinfo.baseActivity.getPackageName().equals("com.sec.android.app.launcher")) {
                        if(DBG) Log.e(LOG_TAG, "launcher ID is " + taskinfo.id);
                        launcherPid = taskinfo.id;
                    }
                    
                    if (taskinfo.baseActivity.getPackageName().equals(pkg)) {
                        // Calls the hidden IActivityManager interface directly rather than through
                        // the public ActivityManager.
                        IActivityManager manager = ActivityManagerNative.getDefault();
                        try {
                            // Flags 0 and null options request a plain move to front. Any failure,
                            // such as a missing permission, is caught so remaining matching tasks
                            // are still tried.
                            manager.moveTaskToFront(null, context.getPackageName(), taskinfo.id, 0, null);
                            if (DBG) Log.i(LOG_TAG, "bring " + pkg + " to front! " + taskinfo.id);

                        } catch (Exception e) {
                            if (DBG) Log.e(LOG_TAG, "Exception move task to front");
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Starts the package's launcher activity in a new task. If nothing launchable is found, it
     * returns silently without starting anything.
     */
    public static void executeApplication(Context context, String pkg) {
        if (DBG) Log.i(LOG_TAG, "executeApplication [" + pkg + "]");
        
        PackageManager pm = context.getPackageManager();

        // This one package is resolved by querying launcher activities directly rather than
        // through getLaunchIntentForPackage, and the first match from the query is started.
        if (pkg != null && pkg.equals("com.samsung.groupcast")) {
            Intent intentToResolve = new Intent(Intent.ACTION_MAIN);
            intentToResolve.addCategory(Intent.CATEGORY_LAUNCHER);
            intentToResolve.setPackage(pkg);
            List<ResolveInfo> ris = pm.queryIntentActivities(intentToResolve, 0);

            if (ris != null && ris.size() > 0) {
                Intent i = new Intent(Intent.ACTION_MAIN );
                if (i != null) {
                    i.addCategory(Intent.CATEGORY_LAUNCHER);
                    // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a non-Activity
                    // context. RESET_TASK_IF_NEEDED brings an existing task forward in its reset
                    // state instead of stacking a second copy.
                    i.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
                    // An explicit component taken from the resolve result, so the intent targets
                    // exactly the activity the query returned.
                    i.setClassName(ris.get(0).activityInfo.packageName, ris.get(0).activityInfo.name);
                    context.startActivity(i);
                }
            }
        } else {
            Intent intent = pm.getLaunchIntentForPackage(pkg);
            if (intent != null) {
                intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED |Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }
    
    /**
     * Strips one pair of surrounding double quotes only when both ends are quotes. "\"net\"" gives
     * "net", while a lone "\"" or "\"net" is returned unchanged. A null argument throws
     * NullPointerException.
     */
    static String delQuotes(String string) { 
        int length;
        if (((length=string.length())>1) && (string.charAt(0)=='"') && (string.charAt(length-1)=='"')) {
            return string.substring(1, length-1); 
        }
        return string; 
    }
    
    /**
     * Reads a boolean flag from the package's manifest meta-data. A missing key, a missing
     * meta-data bundle or an uninstalled package all yield false.
     */
    public static boolean getBooleanFromMetaData(Context context, String pkgName, String metaData) {
        boolean bResult = false;
        PackageManager packageManager = context.getPackageManager();

        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            if (applicationInfo != null && applicationInfo.metaData != null) {
                bResult = applicationInfo.metaData.getBoolean(metaData);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // package not installed: treat as false
        }
        
        return bResult;
    }
    
    /**
     * Converts a NetworkSetup into a GeneralConnectionConfiguration. For example, type "P2PGO"
     * becomes role "p2p_go" on ConnectionType.WIFIDIRECT, and "AP" becomes "mobileAP" on WIFI. Any
     * unrecognized type, encryption or authentication string leaves the matching value null rather
     * than passing it through.
     */
    public static GeneralConnectionConfiguration convertConnectionConfiguration(NetworkSetup config) {
        ConnectionType connectionType = null;
        String role = null;
        String encryption = null;
        String authentication = null;
        
        if (config == null) {
            return null;
        }
        
        if (config.type != null) {
            if (config.type.equals("STA")) {
                role = "sta";
                connectionType = ConnectionType.WIFI;
            } else if (config.type.equals("AP")) {
                role = "mobileAP";
                connectionType = ConnectionType.WIFI;
            } else if (config.type.equals("P2PCLI")) {
                role = "p2p_cli";
                connectionType = ConnectionType.WIFIDIRECT;
            } else if (config.type.equals("P2PGO")) {
                role = "p2p_go";
                connectionType = ConnectionType.WIFIDIRECT;
            }
        }
        
        if (config.encryption != null) {
            if (config.encryption.equals("AES")) {
                encryption = "AES";
            } else if (config.encryption.equals("TKIP")) {
                encryption = "TKIP";
            } else if (config.encryption.equals("NONE")) {
                encryption = "NONE";
            }
        }
        
        if (config.authentication != null) {
            if (config.authentication.equals("OPEN")) {
                authentication = "OPEN";
            } else if (config.authentication.equals("WPA_PSK")) {
                authentication = "WPA_PSK";
            } else if (config.authentication.equals("WPA2_PSK")) {
                authentication = "WPA2_PSK";
            }
        }

        // Argument order is connection type, role, bssid, ssid, passphrase, encryption,
        // authentication. The reverse conversion reads these back through getAddress, getName and
        // getPassKey.
        return new GeneralConnectionConfiguration(connectionType, role, config.bssid,
                config.ssid, config.passphrase, encryption, authentication);
    }

    /**
     * Converts an easyconnect configuration back to NetworkSetup, reversing the role mapping of
     * the method above. getRole must not return null, since equals is called on it directly; an
     * unknown role leaves type unassigned.
     */
    public static NetworkSetup convertConnectionConfiguration(GeneralConnectionConfiguration config) {
        NetworkSetup networkSetup = null;

        if (config == null) {
            return null;
        }
        
        networkSetup = new NetworkSetup();
        
        if (config.getRole().equals("mobileAP")) {
            networkSetup.type = "AP";
        } else if (config.getRole().equals("sta")) {
            networkSetup.type = "STA";
        } else if (config.getRole().equals("p2p_go")) {
            networkSetup.type = "P2PGO";
        } else if (config.getRole().equals("p2p_cli")) {
            networkSetup.type = "P2PCLI";
        }

        // ssid pairs with getName and bssid with getAddress, mirroring the constructor argument
        // order used in the forward conversion.
        networkSetup.ssid = config.getName();
        networkSetup.bssid = config.getAddress();
        networkSetup.passphrase = config.getPassKey();
        
        
        if(config.getEncryption() != null) {
            if(config.getEncryption().equals("AES")) {
                networkSetup.encryption = "AES";
            } else if(config.getEncryption().equals("TKIP")) {
                networkSetup.encryption = "AES";//set AES as default
            } else if(config.getEncryption().equals("NONE")) {
                networkSetup.encryption = "NONE";
            }
        }
        
        if(config.getAuthentication() != null) {
            if(config.getAuthentication().equals("OPEN")) {
                networkSetup.authentication = "OPEN";
            } else if(config.getAuthentication().equals("WPA_PSK")) {
                networkSetup.authentication = "WPA_PSK";
            } else if(config.getAuthentication().equals("WPA2_PSK")) {
                networkSetup.authentication = "WPA2_PSK";
            }
        }
        
        
        return networkSetup;
    }
    
    /**
     * Walks every installed package and fetches each one's meta-data in a second call. The
     * meta-data has to be fetched separately because the list was requested with GET_ACTIVITIES
     * only. Each found "android.band.service_name" value is logged when DBG is on.
     */
    public static String queryPackageName(Context context, String rootServiceName) {
        if (DBG) Log.i(LOG_TAG, "queryPackageName");

        if (context != null) {
            PackageManager packageManager = context.getPackageManager();
            List<PackageInfo> appInfo = packageManager.getInstalledPackages(PackageManager.GET_ACTIVITIES);

            for (PackageInfo pi : appInfo) {
                if (pi.applicationInfo != null) {
                    ApplicationInfo aif = null;

                    // A package removed between the list call and this lookup throws
                    // NameNotFoundException; its trace is printed and the package is skipped.
                    try {
                        aif = packageManager.getApplicationInfo(pi.packageName, PackageManager.GET_META_DATA);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    if (aif != null && aif.metaData != null) {
                        Bundle bundle = aif.metaData;

                        if (bundle != null) {
                            if (DBG) Log.i(LOG_TAG, "Service Name = " + bundle.getString("android.band.service_name"));
                        }

                    }
                }
            }
        }
        
        return null;
    }

    /**
     * Copies size bytes of original, beginning at start, into a fresh array of exactly that
     * length. It throws if start plus size runs past the end of original.
     */
    public static byte[] ByteArrCopy(byte[] original, int start, int size) {
        ByteBuffer buff = ByteBuffer.allocate(size);
        buff.put(original, start, size);
        if(Configuration.PROTOCOL_ENDIAN == Configuration.ENDIAN.BIG_ENDIAN) {
            buff.order(ByteOrder.BIG_ENDIAN);
        } else {
            buff.order(ByteOrder.LITTLE_ENDIAN);
        }
        
        return buff.array();
    }
    
    /**
     * A new ByteBuffer is big-endian regardless of PROTOCOL_ENDIAN, so 0x12345678 yields {0x12,
     * 0x34, 0x56, 0x78}.
     */
    public static byte[] intToByteArray(int integer) {
        ByteBuffer buff = ByteBuffer.allocate(4);
        buff.putInt(integer);
        return buff.array();
    }
    
    /**
     * Keeps the two low-order bytes in big-endian order, so 300 (0x012C) yields {0x01, 0x2C}. Bits
     * above 16 are dropped, so 65536 yields {0, 0}.
     */
    public static byte[] intTo2BytesArray(int integer) {
        byte[] shortBuff = new byte[2];
        byte[] intBuff = intToByteArray(integer);
        shortBuff[0] = intBuff[2];
        shortBuff[1] = intBuff[3];
        
        return shortBuff;
    }
    
    /**
     * Reads the first four bytes as an int in the configured protocol order. {1, 0, 0, 0} is 1
     * little-endian but 16777216 big-endian. Fewer than four bytes throws
     * BufferUnderflowException.
     */
    public static int ByteArrayToInt(byte[] bytes) { 
        ByteBuffer buff = ByteBuffer.wrap(bytes);
        if(Configuration.PROTOCOL_ENDIAN == Configuration.ENDIAN.BIG_ENDIAN) {
            buff.order(ByteOrder.BIG_ENDIAN);
        } else {
            buff.order(ByteOrder.LITTLE_ENDIAN);
        }
        return buff.getInt(); 
    }
    
    // Reads two bytes at offset as an unsigned big-endian value
    public static int ByteArrayToShort(byte[] buf, int offset) {
        // {0x01, 0x2C} at offset 0 gives 300. The masks keep each byte unsigned, and the
        // increments change only the local copy of offset.
        return (buf[offset++] & 0xff) << 8 | (buf[offset++] & 0xff);
    }
    
    /**
     * Parses colon-separated hex groups into bytes stored last-first, so "AA:BB:CC" gives {0xCC,
     * 0xBB, 0xAA}. The result length equals the group count, and groups above ff keep only their
     * low eight bits.
     */
    public static byte[] AddressToReverseBytes(String macStr) {
        String strAddress[] =  macStr.split(":");
        byte[] address = new byte[strAddress.length];
        for (int i = 0; i < strAddress.length; i++) {
                address[strAddress.length-1-i] = (byte) Integer.parseInt(strAddress[i], 16);
        }
        return address;
    }
    
    /**
     * Same parsing as AddressToReverseBytes but keeps the text order, so "AA:BB:CC" gives {0xAA,
     * 0xBB, 0xCC}.
     */
    public static byte[] AddressToBytes(String macStr) {
        String strAddress[] =  macStr.split(":");
        byte[] address = new byte[strAddress.length];
        for (int i = 0; i < strAddress.length; i++) {
                address[i] = (byte) Integer.parseInt(strAddress[i], 16);
        }
        return address;
    }
    
    /**
     * Maps a Wi-Fi channel number to its centre frequency in MHz. Channel 6 gives 2437, 14 gives
     * 2484 and 36 gives 5180. Channels 15 to 33, zero and negatives fall through.
     */
    public static int Channeltofreq(int channel) {
        if (channel == 14)
            return 2484;
        else if (1 <= channel && channel <= 13)
            return channel * 5 + 2407;
        else if (channel >= 34)
            return channel * 5 + 5000;
        // Zero signals a channel none of the ranges above cover.
        return 0;
    }
    
}
