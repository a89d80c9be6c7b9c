/*
 * First wizard step. It reports which location providers are enabled, the latest fix's accuracy,
 * age and coordinates, and computes the expected geomagnetic field from that fix. Each fix passes
 * through onLocationChanged, whether it is the last known one read in onCreate or a live update
 * delivered between onResume and onPause. That method records the fix time in lastLocationDate and
 * stores a GeomagneticField in the static GeoMagnetic.geomagneticField for MagneticActivity.
 * Provider enable and disable events re-run updatePositionMethod, which can prompt for location
 * settings. next moves on only when the last fix is recent enough; otherwise it asks first.
 */
package fr.lanvemex.kaabalocator.activity.wizard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.GeomagneticField;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import fr.lanvemex.kaabalocator.R;
import fr.lanvemex.kaabalocator.business.GeoMagnetic;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PositionWizard extends Activity implements LocationListener
{

	private LocationManager locationManager;
	/**
	 * Built once in onCreate and reused: each time no provider is enabled, a new dialog is created
	 * from this builder.
	 */
	private AlertDialog.Builder locationMethodAlert;
	/**
	 * True while the no-provider dialog is showing. It stops repeated provider callbacks from
	 * stacking dialogs, and either button clears it.
	 */
	private boolean lockAlertLocationMethod = false;
	private TextView tvPositionMethod;
	private ImageView imPositionMethod;
	private TextView tvPositionLastDate;
	private ImageView imPositionLastDate;
	private TextView tvPosition;
	private TextView tvPositionAccuracy;
	private ImageView imPositionAccuracy;
	/**
	 * Time of the most recent fix received. It stays null until the first non-null location, and
	 * next treats null as too old.
	 */
	private Date lastLocationDate = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_position_wizard);

		locationMethodAlert = new AlertDialog.Builder(this).setMessage(R.string.no_locator_found).setCancelable(false).setPositiveButton("Go", new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int id)
			{
				Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
				// Opens the system location settings so a provider can be turned on.
				startActivityForResult(intent, 0);
				dialog.dismiss();
				lockAlertLocationMethod = false;
			}
		}).setNegativeButton(R.string.ignore, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				lockAlertLocationMethod = false;
			}
		});

		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		tvPositionMethod = (TextView) findViewById(R.id.textViewPositionMethod);
		tvPositionLastDate = (TextView) findViewById(R.id.TextViewLastPosition);
		tvPosition = (TextView) findViewById(R.id.textViewPosition);
		tvPositionAccuracy = (TextView) findViewById(R.id.textViewPositionAccuracy);
		imPositionAccuracy = (ImageView) findViewById(R.id.imageViewPositionAccuracy);
		imPositionLastDate = (ImageView) findViewById(R.id.imageViewLastPositionDate);
		imPositionMethod = (ImageView) findViewById(R.id.imageViewPositionMethod);

		// Runs before any update is requested, so the no-provider dialog can appear as soon as the
		// screen opens.
		updatePositionMethod();
		try
		{
			// The GPS fix is applied first and the network fix second, so when both exist the
			// network one is what stays displayed and stored. onLocationChanged ignores a null
			// result. The IllegalArgumentException catches cover providers the device does not
			// have.
			onLocationChanged(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
		}
		catch (IllegalArgumentException e)
		{
		} // Just to prevent crash
		try
		{
			onLocationChanged(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
		}
		catch (IllegalArgumentException e)
		{
		} // Just to prevent crash
		try
		{
			// A minimum time and distance of 0 ask for every update the provider produces.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
		}
		catch (IllegalArgumentException e)
		{
		} // Just to prevent crash
		try
		{
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
		}
		catch (IllegalArgumentException e)
		{
		} // Just to prevent crash
	}

	private void updatePositionMethod()
	{
		// Starts at ok and switches to error only in the branch where neither provider is enabled.
		imPositionMethod.setImageResource(R.drawable.ok);

		if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
		{
			tvPositionMethod.setText(getText(R.string.network) + " " + getText(R.string.and) + " " + getText(R.string.gps));
		}
		else
		{
			if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
			{
				tvPositionMethod.setText(R.string.network);
			}
			else
			{
				if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
				{
					tvPositionMethod.setText(R.string.gps);
				}
				else
				{
					tvPositionMethod.setText(R.string.no_position_method);
					imPositionMethod.setImageResource(R.drawable.error);
					// Shows the dialog once until it is dismissed, however many provider callbacks
					// arrive in the meantime.
					if (!lockAlertLocationMethod)
					{
						lockAlertLocationMethod = true;
						AlertDialog alert = locationMethodAlert.create();
						alert.show();
					}
				}
			}
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Remove notifications from geoLocator
		locationManager.removeUpdates(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// ReAdd notifications from geoLocator
		try
		{
			// Pairs with removeUpdates in onPause, so updates only arrive while the screen is
			// visible.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
		}
		catch (IllegalArgumentException e)
		{
		} // Just to prevent crash
		try
		{
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
		}
		catch (IllegalArgumentException e)
		{
		} // Just to prevent crash
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onLocationChanged(Location location)
	{
		if (location != null)
		{
			// getAccuracy is a radius in metres. For the icon, 50 m stays ok, 30000 m turns
			// warning, and 150000 m passes both checks and ends as error.
			tvPositionAccuracy.setText(location.getAccuracy() + " m");
			imPositionAccuracy.setImageResource(R.drawable.ok);
			if (location.getAccuracy() > 20000)
				imPositionAccuracy.setImageResource(R.drawable.warning);
			
			if (location.getAccuracy() > 100000)
				imPositionAccuracy.setImageResource(R.drawable.error);
			

			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			// getTime is milliseconds since the epoch, and the age below is now minus this value.
			// A fix 30 minutes old (1800000 ms) shows warning; one 50 minutes old (3000000 ms)
			// shows error.
			lastLocationDate = new Date(location.getTime());
			tvPositionLastDate.setText(sdf.format(lastLocationDate));
			Date now = new Date();
			imPositionLastDate.setImageResource(R.drawable.ok);

			// 24 minutes
			if (now.getTime() - lastLocationDate.getTime() > 1440000)
				imPositionLastDate.setImageResource(R.drawable.warning);

			// 48 minutes
			if (now.getTime() - lastLocationDate.getTime() > 1440000L * 2L)
				imPositionLastDate.setImageResource(R.drawable.error);

			// Longitude is printed before latitude.
			tvPosition.setText("" + location.getLongitude() + " " + location.getLatitude());

			// GeomagneticField takes latitude, longitude, altitude in metres and time in
			// milliseconds. MagneticActivity reads the result and divides its nanotesla strength
			// by 1000.
			GeoMagnetic.geomagneticField = new GeomagneticField((float) location.getLatitude(), (float) location.getLongitude(), (float) location.getAltitude(), location.getTime());
		}
	}

	@Override
	public void onProviderDisabled(String provider)
	{
		updatePositionMethod();
	}

	@Override
	public void onProviderEnabled(String provider)
	{
		updatePositionMethod();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_position_wizard, menu);
		return true;
	}

	/**
	 * Button handler for moving to the magnetic check.
	 */
	public void next(View view)
	{

		Date now = new Date();
		final Intent intent = new Intent(this, MagneticActivity.class);

		// 1440 * 2 * 1000 = 2880000 ms, or 48 minutes, the same limit at which the date icon turns
		// to error. A null lastLocationDate means no fix has arrived yet, so the alert is shown.
		if (null != lastLocationDate && (now.getTime() - lastLocationDate.getTime()) <= 1440L * 2L * 1000L)
		{
			startActivity(intent);
		}
		else
		{
			AlertDialog.Builder alertLastPosition = new AlertDialog.Builder(this)
					.setMessage(R.string.last_location_far)
					.setCancelable(false)
					.setPositiveButton("Go", new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.dismiss();
							Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivity(intent);
						}
					})
					.setNegativeButton(R.string.ignore, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							startActivity(intent);

						}
					});
			AlertDialog dialog = alertLastPosition.create();
			dialog.show();
		}
	}
}
