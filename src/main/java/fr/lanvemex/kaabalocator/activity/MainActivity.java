/*
 * Main screen that ties the sensors, the location and the arrow together. OrientationManager and
 * PositionManager each call onDataAvailable when they have new data. That method waits until both
 * hold an azimuth, corrects the phone heading by the magnetic declination of the last known field,
 * and hands the difference to GLRenderer while updating the bearing and distance text. Lifecycle
 * callbacks pause and resume the GL surface and both managers, and a menu item or a first launch
 * opens the setup wizard. A dialog shows today's prayer times computed from the last fix.
 */
package fr.lanvemex.kaabalocator.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.GeomagneticField;
import android.location.Location;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import fr.lanvemex.kaabalocator.R;
import fr.lanvemex.kaabalocator.activity.wizard.WizardActivity;
import fr.lanvemex.kaabalocator.business.praytime.PrayTime;
import fr.lanvemex.kaabalocator.business.praytime.impl.MWL;

import java.util.Date;

public class MainActivity extends Activity {
	private GeomagneticField geomagneticField;

	private OrientationManager orientationManager;

	private PositionManager positionManager;
	private GLRenderer renderer;
	private TextView azimuthTextView;
	private TextView distanceTextView;

	private GLSurfaceView surfaceView;

	/**
	 * Maps the magnetic sensor's accuracy to the arrow's colour weight; it stays 0.0, a red arrow,
	 * until a level of 1 to 3 arrives.
	 */
	private Double accuracy = 0.0;

	private Dialog dialogInstruction;

	private Dialog dialogPraytime;

	/**
	 * Turns fractional hours into H:MM by truncating the minutes; 7.25 gives 7:15, and 6.1 gives 6
	 * minutes, padded to 6:06.
	 */
	private String doubleToTime(Double timeDouble) {
		StringBuilder time = new StringBuilder();
		time.append((int) Math.floor(timeDouble));
		time.append(":");
		// A billionth of a minute keeps floating point from truncating 5.05 to 5:02.
		Integer min = (int) ((timeDouble - Math.floor(timeDouble)) * 60 + 1e-9);
		if (min < 10){
			time.append("0");
		}
		time.append(min);
		
		return time.toString();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_activity);

		surfaceView = (MyGLSurface) findViewById(R.id.myGLSurface1);

		renderer = new GLRenderer(this);
		surfaceView.setRenderer(renderer);

		distanceTextView = (TextView) findViewById(R.id.TextViewDistance);
		azimuthTextView = (TextView) findViewById(R.id.textDegree);

		positionManager = new PositionManager(this);

		orientationManager = new OrientationManager(this);

		dialogInstruction = new Dialog(this);
		dialogInstruction.setContentView(R.layout.dialog_instruction);
		dialogInstruction.setTitle("Instructions");
		Button btnInstructionOK = (Button) dialogInstruction
				.findViewById(R.id.btnPrayTime);
		btnInstructionOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogInstruction.dismiss();
			}
		});

		dialogInstruction.show();
		SharedPreferences sharedPreferences = getSharedPreferences("KaabaManager", 0);
		// The wizard runs while show_wizard is true or unset, and NO_HISTORY drops it from the
		// back stack once the user leaves it.
		if(sharedPreferences.getBoolean("show_wizard", true)){
			Intent wizardIntent = new Intent(this, WizardActivity.class);
			wizardIntent.setFlags(wizardIntent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(wizardIntent);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_settings) {
			Intent wizardIntent = new Intent(this, WizardActivity.class);
			wizardIntent.setFlags(wizardIntent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(wizardIntent);
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		surfaceView.onPause();
		if (orientationManager != null)
			orientationManager.onPause();
		if (positionManager != null)
			positionManager.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		surfaceView.onResume();
		if (orientationManager != null)
			orientationManager.onResume();
		if (positionManager != null)
			positionManager.onResume();
	}

	@Override
	protected void onDestroy() {
		// Both dialogs are dismissed before the activity goes away so their windows don't outlive
		// it; only the latest pray time dialog is held.
		dialogInstruction.dismiss();
		if (dialogPraytime != null)
			dialogPraytime.dismiss();
		super.onDestroy();
	}

	public void onDataAvailable(GeomagneticField geomagneticField) {
		// A null argument, as OrientationManager always sends, keeps the field from the last fix,
		// so the declination survives sensor updates.
		if (geomagneticField != null)
			this.geomagneticField = geomagneticField;

		// Nothing is shown until both the heading and the bearing are known.
		if (orientationManager == null || orientationManager.getAzimuth() == null)
			return;
		if (positionManager == null || positionManager.getAzimuth() == null)
			return;

		float declinaison = 0f;

		if (this.geomagneticField != null) {

			declinaison = this.geomagneticField.getDeclination();

		}
		// The heading is magnetic and the bearing true: the declination added to the heading gives
		// it from true north, so the display and the arrow both use the true bearing.
		Float orientation = orientationManager.getAzimuth() + declinaison;
		Float azimuth = positionManager.getAzimuth().floatValue();
		// Levels other than 3, 2 or 1, such as 0, leave the previous accuracy in place.
		if (orientationManager.getAccuracy() == 3) {
			accuracy = 1.0;
		} else if (orientationManager.getAccuracy() == 2) {
			accuracy = 0.5;
		} else if (orientationManager.getAccuracy() == 1) {
			accuracy = 0.1;
		}

		// The arrow angle is the bearing minus the true heading, shifted by 360; heading 100 and
		// bearing 120 give 380, which the renderer passes through normalizeAngle360.
		renderer.setAngle(360-orientation + azimuth);
		// Bearing and distance are truncated, not rounded, for display; distance is set here
		// because PositionManager assigns it together with the azimuth checked above.
		azimuthTextView.setText(azimuth.longValue() + " °");

		distanceTextView.setText(positionManager.getDistance().longValue() + " km");
	}

	public Double getAccuracy() {
		return accuracy;
	}

	public void showPrayTime(View view) {
		dialogPraytime = new Dialog(this);
		dialogPraytime.setContentView(R.layout.activity_pray_time);
		Location location = positionManager.getLastlocation();
		// Without a fix the dialog shows only a title, and its OK button gets no listener.
		if (location == null) {
			dialogPraytime.setTitle(R.string.no_position_method);
		} else {
			dialogPraytime.setTitle(R.string.today_pray_time_beta);

			// Times are computed for the last fix's coordinates and today's date with the MWL
			// calculation.
			PrayTime prayTime = new MWL(getResources(), location.getLatitude(), location.getLongitude(), new Date());

			TextView tvFajr = (TextView) dialogPraytime.findViewById(R.id.textViewFajr);
			TextView tvDhur = (TextView) dialogPraytime.findViewById(R.id.textViewDhur);
			TextView tvAsr = (TextView) dialogPraytime.findViewById(R.id.textViewAsr);
			TextView tvMaghreb = (TextView) dialogPraytime.findViewById(R.id.textViewMaghreb);
			TextView tvIcha = (TextView) dialogPraytime.findViewById(R.id.textViewIcha);
			tvFajr.setText("Fajr:          " + doubleToTime(prayTime.fajr()));
			tvDhur.setText("Dhuhr:      " + doubleToTime(prayTime.dhuhr()));
			tvAsr.setText("Asr:          " + doubleToTime(prayTime.asr()));
			tvMaghreb.setText("Maghrib: " + doubleToTime(prayTime.maghrib()));
			tvIcha.setText("Isha:         " + doubleToTime(prayTime.isha()));
			Button btnPrayOK = (Button) dialogPraytime.findViewById(R.id.btnOK);
			btnPrayOK.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialogPraytime.dismiss();
				}
			});
		}
		dialogPraytime.show();
	}
}
