/*
 * Holds protocol-wide constants: protocol version 1.0, a debug logging switch taken from the
 * global log level, and big-endian byte order.
 */
package com.sec.android.band.protocol;

import com.sec.android.band.config.Global;

public final class Configuration {
    // Const
    public static final byte PROTOCOL_MAJOR_VER  = 1;
    public static final byte PROTOCOL_MINOR_VER  = 0;

    public static final boolean DBG = Global.LOG.LOG_LEVEL_2;
    
    public enum ENDIAN {
        BIG_ENDIAN,
        LITTLE_ENDIAN,
    }

    public static final ENDIAN PROTOCOL_ENDIAN = ENDIAN.BIG_ENDIAN;
}
