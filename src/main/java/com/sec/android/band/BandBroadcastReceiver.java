/*
 * Forwards each received broadcast to BandService, carrying the broadcast's action and extras so
 * that the service can route it by action name.
 */
package com.sec.android.band;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sec.android.band.config.Global;

public class BandBroadcastReceiver extends BroadcastReceiver {
	
	static final String LOG_TAG = BandBroadcastReceiver.class.getSimpleName();
	static final boolean DBG = Global.LOG.LOG_LEVEL_2;
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent startServiceIntent = new Intent (context, BandService.class);
		
		// BandService.onStartCommand reads these two keys back.
		startServiceIntent.putExtra("NFC.Action", intent.getAction());
		startServiceIntent.putExtra("NFC.Param", intent.getExtras());
		
		/* start service */
		context.startService(startServiceIntent);
	}

}
