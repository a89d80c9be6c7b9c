/*
 * Final wizard step that checks the magnetometer before the compass screen opens. The activity
 * listens to the sensor only between onResume and onPause. It shows the magnitude of each reading
 * and grades it against the field expected at the last position, which PositionWizard stores in
 * the static GeoMagnetic.geomagneticField. Accuracy callbacks grade the sensor's calibration and
 * are kept in accuracy, which finish reads to decide whether to warn before clearing the wizard
 * flag and returning to MainActivity.
 */
package fr.lanvemex.kaabalocator.activity.wizard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import fr.lanvemex.kaabalocator.R;
import fr.lanvemex.kaabalocator.activity.MainActivity;
import fr.lanvemex.kaabalocator.business.GeoMagnetic;

public class MagneticActivity extends Activity implements SensorEventListener
{

	private SensorManager sensorManager;
	private Sensor compass;
	private TextView tvFieldStrength;
	private TextView tvNormalFieldStrength;
	private ImageView imFieldStrength;
	private TextView tvMagneticAccuracy;
	private ImageView imMagneticAccuracy;
	/**
	 * -1 means no accuracy callback has arrived yet. The sensor status constants run from 0
	 * (unreliable) to 3 (high), so finish treats -1 like any status below high.
	 */
	private int accuracy = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_magnetic);

		tvMagneticAccuracy = (TextView) findViewById(R.id.textViewCompassAccuracy);
		tvFieldStrength = (TextView) findViewById(R.id.textViewMagneticFieldStrength);
		tvNormalFieldStrength = (TextView) findViewById(R.id.textViewNormalMagneticField);
		// getFieldStrength is in nanotesla, so dividing by 1000 gives microtesla: 48000 nT shows
		// as "48 µTesla". Without a position fix the layout's default text stays.
		if (GeoMagnetic.geomagneticField != null)
			tvNormalFieldStrength.setText(String.valueOf(Math.round(GeoMagnetic.geomagneticField.getFieldStrength() / 1000f))+" \u00B5Tesla");
		imFieldStrength = (ImageView) findViewById(R.id.imageViewMagneticFieldStrength);
		imMagneticAccuracy = (ImageView) findViewById(R.id.imageViewCompassAccuracy);
		
		
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// compass is only used when the listener is registered in onResume.
		compass = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_magnetic, menu);
		return true;
	}


	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
		AlertDialog.Builder alertMagneticAccuracy = new AlertDialog.Builder(this)
				.setMessage(R.string.magnetic_accuracy_low)
				.setCancelable(false)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.dismiss();
					}
				});
		AlertDialog dialog = alertMagneticAccuracy.create();

		// The dialog is built on every call but shown only for the first callback (accuracy still
		// -1), and only if that first status is below high. Later drops update the icon without a
		// dialog.
		if ( this.accuracy ==-1 && accuracy != SensorManager.SENSOR_STATUS_ACCURACY_HIGH)
			dialog.show();

		this.accuracy = accuracy;

		// Low and unreliable share the error icon. A status outside the four constants leaves the
		// previous text and icon.
		if (accuracy == SensorManager.SENSOR_STATUS_ACCURACY_LOW || accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE)
		{
			imMagneticAccuracy.setImageResource(R.drawable.error);
			tvMagneticAccuracy.setText(getString(R.string.low));
		}
		if (accuracy == SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM)
		{
			tvMagneticAccuracy.setText(getString(R.string.medium));
			imMagneticAccuracy.setImageResource(R.drawable.warning);
		}
		if (accuracy == SensorManager.SENSOR_STATUS_ACCURACY_HIGH)
		{
			tvMagneticAccuracy.setText(getString(R.string.high));
			imMagneticAccuracy.setImageResource(R.drawable.ok);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{

		// Magnitude of the three-axis field vector in microtesla, rounded to a whole number. For
		// example (20, 30, 30) gives sqrt(2200) ≈ 46.9, shown as "47.0 µTesla" because a Double
		// prints with a decimal.
		Double strength = Math.sqrt(Math.pow(event.values[0], 2) + Math.pow(event.values[1], 2) + Math.pow(event.values[2], 2));
		strength = Math.rint(strength);

		tvFieldStrength.setText(strength + " " + "\u00B5Tesla");
		
		// The icon starts at error and is raised by the two checks below; the tighter check runs
		// last, so it wins.
		imFieldStrength.setImageResource(R.drawable.error);

		// 40 µT is the expected field when no fix exists. With an expected 48 µT, a reading of 47
		// (difference 1) is ok, 80 (difference 32) is warning, and 100 (difference 52) stays
		// error.
		Double normalField = 40d;
		if (GeoMagnetic.geomagneticField != null)
			normalField = Double.valueOf(GeoMagnetic.geomagneticField.getFieldStrength()) / 1000;
		if ((Math.abs(normalField - strength)) < 40)
			imFieldStrength.setImageResource(R.drawable.warning);
		if ((Math.abs(normalField - strength)) < 15)
			imFieldStrength.setImageResource(R.drawable.ok);

	}

	/**
	 * Button handler. The wizard flag is committed before the accuracy check, so the wizard is
	 * marked done even if the user stays here to calibrate. If MainActivity is already in the
	 * task, CLEAR_TOP removes the activities above it.
	 */
	public void finish(View view)
	{
		SharedPreferences sharedPreferences = this.getSharedPreferences("KaabaManager", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("show_wizard", false);
		editor.commit();
		final Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Any status below high asks first, including -1 when no callback came. OK keeps the user
		// here to calibrate; Ignore goes on to MainActivity.
		if (accuracy < SensorManager.SENSOR_STATUS_ACCURACY_HIGH)
		{
			AlertDialog.Builder alertMagneticAccuracy = new AlertDialog.Builder(this)
					.setMessage(R.string.magnetic_accuracy_low)
					.setCancelable(false)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.dismiss();
						}
					})
					.setNegativeButton(R.string.ignore, new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.dismiss();
							startActivity(intent);
						}
					});
			AlertDialog dialog = alertMagneticAccuracy.create();
			dialog.show();
		}
		else
			startActivity(intent);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		/*
		 * unregister listener
		 */
		sensorManager.unregisterListener(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Pairs with unregisterListener in onPause, so readings and accuracy callbacks only arrive
		// while the screen is visible.
		sensorManager.registerListener(this, compass, SensorManager.SENSOR_DELAY_NORMAL);
	}

}
