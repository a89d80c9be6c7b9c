/*
 * Robolectric tests start MainActivity on a Phone that feeds it location fixes and sensor events,
 * then read back its text views, dialogs, toasts and the activities and services it starts. The
 * arrow renderer is read by reflection from the activity and drawn into a proxy GL10 that logs
 * every call in calls. drawFrames then returns the arguments of the last logged call to a given GL
 * method. The angle of glRotatef gives the arrow's direction, glColor4f its colour and
 * glDrawElements its geometry.
 */
package fr.lanvemex.kaabalocator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.GeomagneticField;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import fr.lanvemex.kaabalocator.Phone;
import fr.lanvemex.kaabalocator.R;
import fr.lanvemex.kaabalocator.activity.wizard.WizardActivity;
import fr.lanvemex.kaabalocator.business.AngleTool;
import fr.lanvemex.kaabalocator.business.KaabaLocator;
import fr.lanvemex.kaabalocator.service.LoggingService;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Every fix in these tests is given here, and the expected declination is computed for the
	 * same point.
	 */
	private static final double SEATTLE_LAT = 47.6062, SEATTLE_LON = -122.3321;
	private Phone phone;

	/** A test's stand-in for the GPU: it records each GL call with its arguments. */
	private final List<Object[]> calls = new ArrayList<Object[]>();
	/**
	 * Each GL call adds its method name and argument array to calls and returns null, so the log
	 * can be searched once frames are drawn.
	 */
	private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
			(proxy, method, args) -> {
				calls.add(new Object[] { method.getName(), args });
				return null;
			});

	@Before
	public void setUp() {
		// The Phone is built before start() in every test, so the shadow SensorManager already
		// holds both sensors when MainActivity registers its listeners.
		phone = new Phone();
	}

	private MainActivity start() {
		// setup() takes the activity through creation, start and resume until it is visible, so
		// its listeners and first dialogs are in place.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static GLRenderer renderer(MainActivity activity) throws Exception {
		// The test breaks if the private field is renamed or no longer holds a GLRenderer.
		Field field = MainActivity.class.getDeclaredField("renderer");
		field.setAccessible(true);
		return (GLRenderer) field.get(activity);
	}

	/** Draws the frames and returns the arguments of the last call to the named GL method. */
	private Object[] drawFrames(GLRenderer renderer, int frames, String method) {
		// calls is not reset here, so the search runs over every frame drawn so far in the test
		// and returns null if the method was never called. For example, after 31 frames,
		// drawFrames(renderer, 1, "glRotatef") returns the rotation of frame 32.
		for (int i = 0; i < frames; i++)
			renderer.onDrawFrame(gl);
		Object[] last = null;
		for (Object[] call : calls)
			if (call[0].equals(method))
				last = (Object[]) call[1];
		return last;
	}

	@Test
	public void fixAndSensorsGiveBearingDistanceAndArrowCorrectedByDeclination() throws Exception {
		// The fix is given before start, with age 0 and 10 m accuracy. giveFix idles the main
		// looper, so the fix is already delivered.
		Location fix = phone.giveFix(LocationManager.GPS_PROVIDER, SEATTLE_LAT, SEATTLE_LON, 0, 10f);
		MainActivity activity = start();
		// Nothing is shown until a heading exists too.
		assertEquals("", text(activity, R.id.textDegree));

		// One accelerometer reading and one magnetic reading give the activity a heading of 0 from
		// magnetic north.
		phone.lieFlatTopToMagneticNorth();

		// The expected bearing and distance come from KaabaLocator on the same fix. The screen
		// shows them cut to whole numbers by longValue, so an azimuth of 41.9 reads "41 °".
		KaabaLocator kaaba = new KaabaLocator();
		kaaba.compute(fix);
		// Android's GeomagneticField gives the declination at altitude 0 and at the fix's time.
		float declination = new GeomagneticField((float) SEATTLE_LAT, (float) SEATTLE_LON, 0, fix.getTime()).getDeclination();
		assertEquals(kaaba.getAzimuth().longValue() + " °", text(activity, R.id.textDegree));
		assertEquals(kaaba.getDistance().longValue() + " km", text(activity, R.id.TextViewDistance));
		// Heading 0 from magnetic north: the arrow points at the true bearing less the declination.
		float arrow = (Float) drawFrames(renderer(activity), 360, "glRotatef")[0];
		float expected = AngleTool.normalizeAngle360((float) (kaaba.getAzimuth() - declination));
		// At one degree a frame, as the next test shows, the 360 frames are more than the at most
		// 180 steps that the short way needs, so the arrow has settled within 2 degrees.
		assertEquals(expected, arrow, 2f);
	}

	@Test
	public void rendererTurnsOneDegreeAFrameTheShortWayRoundAndStops() throws Exception {
		// The arrow starts at 0, and its first frame draws at 1. After 30 more frames it rests at
		// 9, within a degree of the target 10. Then 350 is reached downward, 9 to 8 and on through
		// 0 to 351. Last, -355 is 5 modulo 360, so from 351 it goes up, 352 and on through 0 to 4.
		GLRenderer renderer = renderer(start());
		renderer.setAngle(10f);
		assertEquals(1f, drawFrames(renderer, 1, "glRotatef")[0]);
		assertEquals(9f, drawFrames(renderer, 30, "glRotatef")[0]);
		// From 9 to 350, the short way is down through 0.
		renderer.setAngle(350f);
		assertEquals(8f, drawFrames(renderer, 1, "glRotatef")[0]);
		assertEquals(351f, drawFrames(renderer, 30, "glRotatef")[0]);
		// And back up through 0.
		renderer.setAngle(-355f);
		assertEquals(352f, drawFrames(renderer, 1, "glRotatef")[0]);
		assertEquals(4f, drawFrames(renderer, 30, "glRotatef")[0]);
	}

	@Test
	public void arrowIsColouredByCompassAccuracyAndDrawnAsOneTriangleFan() throws Exception {
		phone.giveFix(LocationManager.GPS_PROVIDER, SEATTLE_LAT, SEATTLE_LON, 0, 10f);
		MainActivity activity = start();
		phone.lieFlatTopToMagneticNorth();
		// The first listener registered with the shadow SensorManager is taken as MainActivity's
		// orientation listener.
		SensorEventListener orientation = shadowOf(phone.sensorManager).getListeners().get(0);
		GLRenderer renderer = renderer(activity);
		// These are the expected red and green values for each accuracy. Index 3 - accuracy maps
		// HIGH (3) to {0, 1}, MEDIUM (2) to {0.5, 0.5} and LOW (1) to {0.9, 0.1}.
		float[][] colours = { { 0f, 1f }, { 0.5f, 0.5f }, { 0.9f, 0.1f } };
		for (int accuracy = 3; accuracy >= 1; accuracy--) {
			orientation.onAccuracyChanged(phone.magnetometer, accuracy);
			Object[] colour = drawFrames(renderer, 1, "glColor4f");
			assertEquals(colours[3 - accuracy][0], (Float) colour[0], 1e-6f);
			assertEquals(colours[3 - accuracy][1], (Float) colour[1], 1e-6f);
		}
		// The log is emptied so that the count of glDraw calls below covers a single frame.
		calls.clear();
		Object[] draw = drawFrames(renderer, 1, "glDrawElements");
		// The arrow is one glDrawElements call: a triangle fan of 7 indices, which gives 5
		// triangles.
		assertEquals(GL10.GL_TRIANGLE_FAN, draw[0]);
		assertEquals(7, draw[1]);
		assertEquals(1, calls.stream().filter(call -> call[0].toString().startsWith("glDraw")).count());
	}

	@Test
	public void withNoProviderOnAToastSaysSo() {
		// Both providers are turned off before start, so the activity finds no provider while it
		// starts up.
		phone.setProvidersEnabled(false, false);
		MainActivity activity = start();
		assertTrue(ShadowToast.showedToast(activity.getString(R.string.location_provider_not_found)));
	}

	@Test
	public void startShowsInstructionsAndOpensWizardUntilItIsDone() {
		MainActivity activity = start();
		Dialog instructions = ShadowDialog.getLatestDialog();
		assertTrue(instructions.isShowing());
		// The instruction dialog closes when its btnPrayTime button is tapped. Because show_wizard
		// is not yet false, the wizard is the next activity started.
		instructions.findViewById(R.id.btnPrayTime).performClick();
		assertFalse(instructions.isShowing());
		assertEquals(WizardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		shadowOf(activity).clickMenuItem(R.id.menu_settings);
		assertEquals(WizardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// commit writes the flag at once, so the fresh start below reads show_wizard as false and
		// opens nothing.
		RuntimeEnvironment.getApplication().getSharedPreferences("KaabaManager", 0).edit().putBoolean("show_wizard", false).commit();
		assertNull(shadowOf(start()).getNextStartedActivity());
	}

	@Test
	public void everyFixIsHandedToLoggingServiceWhichLogsIt() {
		// One fix is given before start, to be read as the last known position, and one after, as
		// a live update.
		Location cached = phone.giveFix(LocationManager.GPS_PROVIDER, SEATTLE_LAT, SEATTLE_LON, 0, 10f);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		Location update = phone.giveFix(LocationManager.GPS_PROVIDER, 21.0, 40.0, 0, 10f);

		List<Location> logged = new ArrayList<Location>();
		Intent started;
		// The started services are drained in order. Each must be LoggingService, carrying its fix
		// in the "Location" extra.
		while ((started = shadowOf(controller.get()).getNextStartedService()) != null) {
			assertEquals(LoggingService.class.getName(), started.getComponent().getClassName());
			logged.add((Location) started.getParcelableExtra("Location"));
		}
		assertTrue(logged.contains(cached));
		assertEquals(update, logged.get(logged.size() - 1));

		Intent intent = new Intent(controller.get(), LoggingService.class).putExtra("Location", update);
		// The service is run on its own, created and then started with flags 0 and startId 1. It
		// logs String.valueOf of the fix, which contains the latitude 21.0, and stops itself.
		LoggingService service = Robolectric.buildService(LoggingService.class, intent).create().startCommand(0, 1).get();
		assertTrue(ShadowLog.getLogsForTag("LoggingService").get(0).msg.contains("21.0"));
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
