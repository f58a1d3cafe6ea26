/*
 * Holds handshake constants: a debug flag, a maximum level of 4 and a 2-second timeout.
 */
package com.sec.android.band.handshake;

import com.sec.android.band.config.Global;

public final class HandshakeConfig {

    static final boolean DBG = Global.LOG.LOG_LEVEL_2;

    public static final int HANDSHAKE_MAX_LEVEL = 4;

    public static final int HANDSHAKE_MAX_TIMEOUT_SEC = 2;
}
