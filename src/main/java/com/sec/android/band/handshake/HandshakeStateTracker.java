/*
 * Holds the current handshake level as one shared, mutable static value.
 */
package com.sec.android.band.handshake;

public class HandshakeStateTracker {
	public static int HANDSHAKE_CUR_LEVEL = 0;
}
