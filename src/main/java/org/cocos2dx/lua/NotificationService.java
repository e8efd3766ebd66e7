/*
 * Builds one auto-cancelling notification from the start intent's title, message and id extras,
 * posts it, then stops itself.
 */
package org.cocos2dx.lua;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.raldanex.en2.los.R;

/**
 * Posts the local notification that MyReceiver forwards: its id, title and message.
 */
public class NotificationService extends Service {
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		@SuppressWarnings("deprecation")
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(intent.getStringExtra("title"))
				.setContentText(intent.getStringExtra("message"))
				.setAutoCancel(true)
				.build();
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// A missing id defaults to 0. Posting with an id that is already shown replaces that
		// notification.
		manager.notify(intent.getIntExtra("notification_id", 0), notification);
		// Together with START_NOT_STICKY, the service ends after each command and is not restarted
		// if the process is killed.
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
