/*
 * On any broadcast, hands work to FaceProcessService through WakefulIntentService, which holds a
 * wake lock so the device stays awake until the service runs; any failure is only logged.
 */
package com.gardevia.mobile_app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.gardevia.mobile_app.services.FaceProcessService;

public class FaceUploadReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent){
		try {
			WakefulIntentService.sendWakefulWork(context, FaceProcessService.class);
		}
		catch (Throwable caught) {
			Log.w("Gardevia", caught);
		}
	}
}
