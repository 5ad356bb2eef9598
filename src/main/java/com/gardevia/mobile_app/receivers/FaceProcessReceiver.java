/*
 * On any broadcast it receives, posts a high-priority "Face Search" completion notification.
 * Tapping the notification opens FaceActivity, reusing an existing instance instead of stacking a
 * new one.
 */
package com.gardevia.mobile_app.receivers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.gardevia.mobile_app.FaceActivity;
import com.gardevia.mobile_app.R;
import com.gardevia.mobile_app.services.FaceProcessService;

public class FaceProcessReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent){

		//show notification
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context.getApplicationContext(), "face_search");
		// CLEAR_TOP together with SINGLE_TOP brings an existing FaceActivity to the front, closing
		// anything above it, instead of starting another copy.
		Intent resultIntent = new Intent(context.getApplicationContext(), FaceActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// 134217728 is passed as the request code; SDK 31+ needs the FLAG_IMMUTABLE flag.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 134217728, resultIntent, PendingIntent.FLAG_IMMUTABLE);
		// Auto-cancel removes the notification once it is tapped.
		mBuilder
			.setAutoCancel(true)
			.setContentIntent(resultPendingIntent)
			.setContentTitle("Face Search")
			.setContentText("Complete!")
			.setSmallIcon(R.drawable.ic_note)
			.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_note_large))
			.setTicker("Face Search")
			.setPriority(NotificationCompat.PRIORITY_HIGH)
			.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
			.setWhen(System.currentTimeMillis());

		NotificationManager mNotificationManager = (NotificationManager)context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		// From Android 8 a notification shows only on an existing channel; this id matches the
		// builder's, and re-creating a channel that already exists leaves it unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) mNotificationManager.createNotificationChannel(new NotificationChannel("face_search", "Face Search", NotificationManager.IMPORTANCE_HIGH));
		// The fixed id from FaceProcessService means a new completion notice replaces the earlier
		// one rather than adding another.
		mNotificationManager.notify(FaceProcessService.NOTIFY_ID.intValue(), mBuilder.build());
	}
}
