package fr.lanvemex.kaabalocator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * The phone, played through Robolectric's shadows: its location providers, an accelerometer and a
 * magnetometer. Build it before the activity, so that the activity finds the sensors.
 */
public class Phone {
	private final LocationManager locationManager;
	public final SensorManager sensorManager;
	private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	public final Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);

	public Phone() {
		Context context = RuntimeEnvironment.getApplication();
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensorManager).addSensor(accelerometer);
		shadowOf(sensorManager).addSensor(magnetometer);
	}

	/** Turns the provider on and gives it a fix taken ageMillis ago, accurate to accuracy metres. */
	public Location giveFix(String provider, double latitude, double longitude, long ageMillis, float accuracy) {
		Location fix = new Location(provider);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setAccuracy(accuracy);
		fix.setTime(System.currentTimeMillis() - ageMillis);
		shadowOf(locationManager).setProviderEnabled(provider, true);
		shadowOf(locationManager).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		return fix;
	}

	public void setProvidersEnabled(boolean gps, boolean network) {
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, network);
	}

	/** One reading of each sensor, the phone lying flat with its top to magnetic north. */
	public void lieFlatTopToMagneticNorth() {
		shadowOf(sensorManager).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] { 0f, 0f, 9.81f }).build());
		sendMagneticField(0f, 20f, -40f);
	}

	public void sendMagneticField(float x, float y, float z) {
		shadowOf(sensorManager).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(magnetometer, new float[] { x, y, z }).build());
	}

	/** Taps the screen's button, the last view of each layout, which its onClick binds. */
	public static void tapLastButton(Activity activity) {
		ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		layout.getChildAt(layout.getChildCount() - 1).performClick();
	}
}
