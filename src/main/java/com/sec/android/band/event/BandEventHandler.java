/*
 * Contract for band event handlers: each receives an outgoing message Handler and dispatches
 * string actions carrying Bundle payloads.
 */
package com.sec.android.band.event;

import android.os.Bundle;
import android.os.Handler;

import com.sec.android.band.config.Global;

public interface BandEventHandler {
    
    public static final boolean DBG = Global.LOG.LOG_LEVEL_2;
    
    public abstract void setEventListener (Handler eventHandler);
    
    public abstract int handler (String action, Bundle data);
}
