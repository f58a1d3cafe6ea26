package com.sec.android.band.connectivity;

import android.os.Bundle;

/**
 * InBandConfigListener interface
 * */
public interface InBandConfigListener {
    /**
     * Called when the operation is succeeded.
     */
    void onSuccess(Bundle result);

    /**
     * Called when the operation is failed.
     */
    void onFailed(int reasonCode);
}
