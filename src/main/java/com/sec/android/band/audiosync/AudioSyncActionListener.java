/*
 * Callback contract for one pairing session. onSuccess carries the peer bundle, onFail carries one
 * of the FAILCODE values, and onEvent carries intermediate status strings such as
 * STATUS_AUDIOSYNCMSG_RECEIVED.
 */
package com.sec.android.band.audiosync;

import android.os.Bundle;

public interface AudioSyncActionListener
{
    public static final String STATUS_AUDIOSYNCMSG_RECEIVED = "MSG_RECEIVED";

    public static final int FAILCODE_UNKNOWN = 1;
    public static final int FAILCODE_TIMEOUT = 2;
    public static final int FAILCODE_OVERLAPPED_OPERATION = 3;
    public static final int FAILCODE_TERMINATED_BY_USER= 4;

    int onSuccess(Bundle bundle);
    int onFail(int failCode);
    int onEvent(String status);
}
