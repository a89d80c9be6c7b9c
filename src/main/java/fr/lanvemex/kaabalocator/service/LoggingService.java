package fr.lanvemex.kaabalocator.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;
import android.util.Log;

/**
 * Writes each fix that PositionManager hands on, in the extra "Location", to the Android log,
 * then stops itself.
 */
public class LoggingService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Location location = intent.getParcelableExtra("Location");
		Log.i("LoggingService", String.valueOf(location));
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
