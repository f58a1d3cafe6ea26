/*
 * Declares an abstract subtype of AudioSyncManager that adds no members.
 */
package com.sec.android.band.audiosync;

public abstract class WiFiPairingActionManager extends AudioSyncManager {
	
}
