/*
 * Relays a broadcast to NotificationService. It copies the notification id, message and title
 * extras into a new service intent and starts that service.
 */
package org.cocos2dx.lua;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent pushService=new Intent(context, NotificationService.class);
		// A missing id extra is passed on as 0.
		pushService.putExtra("notification_id",intent.getIntExtra("notification_id", 0));
		pushService.putExtra("message",intent.getStringExtra("message"));
		pushService.putExtra("title",intent.getStringExtra("title"));
		System.out.println("LUA-MyReceiver:"+intent.getIntExtra("notification_id", 0)+intent.getStringExtra("message"));
		context.startService(pushService);
	}
}
