/*
 * Started service that opens the "url" extra in a viewing activity and then stops itself at once.
 */
package com.jalnoren.bbmodule.plugin.notification.receiver;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

/**
 * 点击下载通知时启动：打开下载链接后停止
 */
public class ClickService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getStringExtra("url") != null) {
			Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(intent.getStringExtra("url")));
			// NEW_TASK is required to start an activity from a service context.
			view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(view);
		}
		stopSelf();
		// NOT_STICKY, so the system does not restart the service with a null intent after killing
		// it.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
