/*
 * Tracks the device position from the GPS and network providers and derives a distance and an
 * azimuth through KaabaLocator. Each fix, including the last known ones read at construction, is
 * logged through LoggingService and stored. It is then turned into a GeomagneticField that is
 * passed to MainActivity.onDataAvailable along with the new results. onPause removes updates and
 * onResume requests them again.
 */
package fr.lanvemex.kaabalocator.activity;

import android.content.Context;
import android.content.Intent;
import android.hardware.GeomagneticField;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Toast;

import fr.lanvemex.kaabalocator.R;
import fr.lanvemex.kaabalocator.business.KaabaLocator;
import fr.lanvemex.kaabalocator.service.LoggingService;

public class PositionManager implements LocationListener{
	private Location lastlocation;	
	
	private KaabaLocator kaabaLocator = new KaabaLocator();
	private MainActivity mainActivity;
	private Double distance;
	private Double azimuth;
	private LocationManager locationManager;


	public PositionManager(MainActivity activity) {
		mainActivity = activity;
		locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		try {
			// Seeds the results from the last known fixes, GPS then network, so the second
			// non-null one wins; IllegalArgumentException, thrown for an unknown provider, is
			// ignored.
			onLocationChanged(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
		} catch (IllegalArgumentException e) {

		}
		try {
			onLocationChanged(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
		} catch (IllegalArgumentException e) {
		}

		// Warns at startup when neither provider is enabled; updates are still requested below.
		if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
				&& !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			Toast.makeText(activity, mainActivity.getString(R.string.location_provider_not_found), Toast.LENGTH_SHORT)
					.show();
		}

		try {
			// Zero time and distance ask for every fix the provider produces.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
		} catch (IllegalArgumentException e) {
		}
		try {
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
		} catch (IllegalArgumentException e) {
		}
		
	}
	@Override
	public void onLocationChanged(Location location) {

		// getLastKnownLocation may return null, so a null fix is ignored.
		if (location != null) {
			Intent loggerService = new Intent(mainActivity, LoggingService.class);
			loggerService.putExtra("Location", location);
			mainActivity.startService(loggerService);

			lastlocation = location;

			// The field uses altitude 0 and the fix time in milliseconds; MainActivity reads its
			// declination.
			GeomagneticField geomagneticField = new GeomagneticField((float) location.getLatitude(), (float) location
					.getLongitude(), 0, location.getTime());

			kaabaLocator.compute(location);
			distance = kaabaLocator.getDistance();
			azimuth = kaabaLocator.getAzimuth();

			// Called after distance and azimuth are set, so the activity sees both together.
			mainActivity.onDataAvailable(geomagneticField);
		}
	}
	@Override
	public void onProviderDisabled(String provider) {

	}
	@Override
	public void onProviderEnabled(String provider) {

	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}
	public Double getDistance() {
		return distance;
	}
	public Double getAzimuth() {
		return azimuth;
	}
	
	public void onPause() {
		locationManager.removeUpdates(this);
	}
	public void onResume() {
		try {
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
		} catch (IllegalArgumentException e) {
		}
		try {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
		} catch (IllegalArgumentException e) {
		}

	}
	public Location getLastlocation() {
		return lastlocation;
	}
	

}
