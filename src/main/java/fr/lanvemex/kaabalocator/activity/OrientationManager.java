/*
 * Turns accelerometer and magnetometer readings into a magnetic heading in degrees. onResume
 * registers for both sensors and onPause unregisters. Every event copies the reading into its own
 * array and records its magnitude. Once both arrays exist, each later event rebuilds the rotation
 * matrix, derives the azimuth and calls MainActivity.onDataAvailable with null. The magnetometer's
 * accuracy level is kept for the activity's arrow colour.
 */
package fr.lanvemex.kaabalocator.activity;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import fr.lanvemex.kaabalocator.business.AngleTool;

public class OrientationManager implements SensorEventListener {
	private Sensor gravitySensor;

	private float[] I;

	private SensorManager sensorManager;
	/**
	 * Data from Gravity sensor
	 */
	private float[] gravity;
	/**
	 * Force of gravity force, computed from gravity data
	 */
	private Double gravityForce;
	/**
	 * Activity reference, used to call onDataAvailable method
	 */
	private MainActivity mainActivity;
	/**
	 * Data from Magnetic sensor
	 */
	private float[] geomagnetic;
	/**
	 * Force of Magnetic force, computed from Magnetic data
	 */
	private Double magneticForce;
	/**
	 * Magnetic sensor
	 */
	private Sensor magneticSensor;
	/**
	 * Azimuth computed from Magnetic data and gravity data
	 */
	private Float azimuth;
	/**
	 * Rotation matrix
	 */
	private float[] R;
	/**
	 * Last accuracy reported for the magnetic sensor; 0 until onAccuracyChanged first reports it.
	 */
	private int accuracy;

	public OrientationManager(MainActivity activity) {
		sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		gravitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		mainActivity = activity;
		R = new float[16];
		I = new float[16];
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			this.accuracy = accuracy;
		}
		// The activity is notified for every sensor, with a null field so its stored declination
		// is kept.
		mainActivity.onDataAvailable(null);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			if (gravity == null)
				gravity = new float[3];
			System.arraycopy(event.values, 0, gravity, 0, 3);
			gravityForce = Math.sqrt(gravity[0] * gravity[0] + gravity[1] * gravity[1] + gravity[2]
					* gravity[2]);

		} else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			if (geomagnetic == null)
				geomagnetic = new float[3];
			System.arraycopy(event.values, 0, geomagnetic, 0, 3);
			magneticForce = Math.sqrt(geomagnetic[0] * geomagnetic[0] + geomagnetic[1] * geomagnetic[1]
					+ geomagnetic[2] * geomagnetic[2]);

		}

		// A heading is produced only after both sensors have reported once; before then getAzimuth
		// stays null.
		if (geomagnetic != null && gravity != null) {
			float[] data = new float[3];
			SensorManager.getRotationMatrix(R, I, gravity, geomagnetic);
			SensorManager.getOrientation(R, data);
			// Element 0 of getOrientation is the azimuth in radians; -π/2 becomes -90 degrees
			// before normalizing.
			this.azimuth = (float) (data[0] / Math.PI * 180.0);
			this.azimuth = AngleTool.normalizeAngle360(this.azimuth.floatValue());

			mainActivity.onDataAvailable(null);
		}
	}

	public void onPause() {
		sensorManager.unregisterListener(this);
	}

	public void onResume() {
		sensorManager.registerListener(this, gravitySensor, SensorManager.SENSOR_DELAY_GAME);
		sensorManager.registerListener(this, magneticSensor, SensorManager.SENSOR_DELAY_GAME);
	}

	public Float getAzimuth() {
		return azimuth;
	}

	public Double getMagneticForce() {
		return magneticForce;
	}
	public Double getGravityForce() {
		return gravityForce;
	}

	public int getAccuracy() {
		return accuracy;
	}
}
