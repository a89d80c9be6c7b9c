/*
 * Robolectric tests walk the setup wizard from the welcome step through PositionWizard and
 * MagneticActivity back to MainActivity. Each step is opened from the Intent that the previous
 * step's last button started, as Android would open it. Phone supplies provider states, fixes of a
 * chosen age and accuracy, and magnetic readings, and the tests check texts, icon resource ids,
 * alert dialogs and the show_wizard flag in the "KaabaManager" preferences. The expected field
 * strength is read from the static GeoMagnetic.geomagneticField. setUp clears that field so that a
 * value set in one test does not carry into the next.
 */
package fr.lanvemex.kaabalocator.activity.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.GeomagneticField;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import fr.lanvemex.kaabalocator.Phone;
import fr.lanvemex.kaabalocator.R;
import fr.lanvemex.kaabalocator.activity.MainActivity;
import fr.lanvemex.kaabalocator.business.GeoMagnetic;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WizardTest {
	private static final double PARIS_LAT = 48.8566, PARIS_LON = 2.3522;
	/**
	 * This is a minute in milliseconds, used for the age of fixes.
	 */
	private static final long MINUTE = 60000L;
	private Phone phone;

	@Before
	public void setUp() {
		phone = new Phone();
		GeoMagnetic.geomagneticField = null;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int icon(Activity activity, int id) {
		// This gives the drawable resource id that the ImageView's image was created from, so
		// icons can be compared with R.drawable ids.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Taps the button and opens the step that it starts, as Android would. */
	private static <T extends Activity> T next(Activity step, Class<T> nextStep) {
		// The step is built from the very Intent that the button started, so any extras it carries
		// reach the next step. The step's options menu is then inflated on a RoboMenu.
		Phone.tapLastButton(step);
		Intent intent = shadowOf(step).getNextStartedActivity();
		assertEquals(nextStep.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(nextStep, intent).setup().get();
		assertTrue(activity.onCreateOptionsMenu(new RoboMenu(activity)));
		return activity;
	}

	private static AlertDialog latestAlert(int message) {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		// The message is resolved in the dialog's own context and compared as a String.
		assertEquals(alert.getContext().getString(message), shadowOf(alert).getMessage().toString());
		return alert;
	}

	private static void press(AlertDialog alert, int button) {
		alert.getButton(button).performClick();
		// The dialog's button click posts its dismissal to the main looper. Idling runs that
		// dismissal and anything else the handler posted before the test checks the effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void wizardGoesFromWelcomeThroughPositionAndMagneticStepsBackToMain() {
		// Both providers are on, so the method reads "Network and GPS". The fix is one minute old
		// with 10 m accuracy, which shows as "10.0 m" with the ok icon.
		phone.setProvidersEnabled(true, true);
		Location fix = phone.giveFix(LocationManager.GPS_PROVIDER, PARIS_LAT, PARIS_LON, MINUTE, 10f);
		WizardActivity welcome = Robolectric.buildActivity(WizardActivity.class).setup().get();
		assertTrue(welcome.onCreateOptionsMenu(new RoboMenu(welcome)));
		ViewGroup layout = (ViewGroup) ((ViewGroup) welcome.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(welcome.getString(R.string.wizard_welcome), ((TextView) layout.getChildAt(0)).getText().toString());

		PositionWizard position = next(welcome, PositionWizard.class);
		assertEquals("Network and GPS", text(position, R.id.textViewPositionMethod));
		assertEquals(R.drawable.ok, icon(position, R.id.imageViewPositionMethod));
		assertEquals("10.0 m", text(position, R.id.textViewPositionAccuracy));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(fix.getTime())),
				text(position, R.id.TextViewLastPosition));
		// Longitude comes first, so the text reads "2.3522 48.8566".
		assertEquals(PARIS_LON + " " + PARIS_LAT, text(position, R.id.textViewPosition));
		// The position step has filled the static field from the fix. getFieldStrength is in
		// nanotesla, and dividing by 1000 gives microtesla, which must match a field computed
		// afresh within 0.1.
		float expected = GeoMagnetic.geomagneticField.getFieldStrength() / 1000f;
		assertEquals(new GeomagneticField((float) PARIS_LAT, (float) PARIS_LON, 0f, fix.getTime()).getFieldStrength() / 1000f,
				expected, 0.1f);

		MagneticActivity magnetic = next(position, MagneticActivity.class);
		// The expected strength is shown rounded to a whole microtesla.
		assertEquals(Math.round(expected) + " \u00B5Tesla", text(magnetic, R.id.textViewNormalMagneticField));
		// The reading (0, 0, 50) has magnitude 50, which shows as "50.0 µTesla" and is expected to
		// bring the ok icon.
		phone.sendMagneticField(0f, 0f, 50f);
		assertEquals("50.0 \u00B5Tesla", text(magnetic, R.id.textViewMagneticFieldStrength));
		assertEquals(R.drawable.ok, icon(magnetic, R.id.imageViewMagneticFieldStrength));
		// A HIGH accuracy report shows "High" and opens no dialog.
		magnetic.onAccuracyChanged(phone.magnetometer, SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
		assertEquals("High", text(magnetic, R.id.textViewCompassAccuracy));
		assertNull(ShadowDialog.getLatestDialog());

		// Finish clears show_wizard and starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP. With
		// that flag, if the main screen is already in the task, the screens above it are closed
		// instead of a new one being stacked.
		Phone.tapLastButton(magnetic);
		assertFalse(magnetic.getSharedPreferences("KaabaManager", 0).getBoolean("show_wizard", true));
		Intent main = shadowOf(magnetic).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void positionIconsFollowAccuracyAndAgeOfTheFix() {
		// The step is built before any fix, so each fix arrives as a live update to a running
		// screen.
		PositionWizard position = Robolectric.buildActivity(PositionWizard.class).setup().get();
		// Each row is {age in ms, accuracy in m}: 10 min and 10 m, then 30 min and 25 km, then 60
		// min and 150 km. The row index picks the expected icon, ok, warning or error, for both
		// the date and the accuracy.
		long[][] fixes = { { 10 * MINUTE, 10 }, { 30 * MINUTE, 25000 }, { 60 * MINUTE, 150000 } };
		int[] icons = { R.drawable.ok, R.drawable.warning, R.drawable.error };
		for (int i = 0; i < fixes.length; i++) {
			phone.giveFix(LocationManager.GPS_PROVIDER, PARIS_LAT, PARIS_LON, fixes[i][0], fixes[i][1]);
			assertEquals(icons[i], icon(position, R.id.imageViewLastPositionDate));
			assertEquals(icons[i], icon(position, R.id.imageViewPositionAccuracy));
		}
		assertEquals("GPS", text(position, R.id.textViewPositionMethod));
	}

	@Test
	public void nextWithoutRecentFixAsksBeforeTheMagneticStep() {
		// Only the network provider is on, and no fix exists, so Next must ask before moving on.
		phone.setProvidersEnabled(false, true);
		PositionWizard position = Robolectric.buildActivity(PositionWizard.class).setup().get();
		assertEquals("Network", text(position, R.id.textViewPositionMethod));
		Phone.tapLastButton(position);
		// The positive answer opens the system location source settings instead of the next step.
		press(latestAlert(R.string.last_location_far), AlertDialog.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(position).getNextStartedActivity().getAction());

		// A network fix 49 minutes old still brings the same alert. The negative answer goes on to
		// the magnetic step anyway.
		phone.giveFix(LocationManager.NETWORK_PROVIDER, PARIS_LAT, PARIS_LON, 49 * MINUTE, 10f);
		Phone.tapLastButton(position);
		press(latestAlert(R.string.last_location_far), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(MagneticActivity.class.getName(), shadowOf(position).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withNoProviderOneAlertShowsWhateverTheCallbacks() {
		// The screen is built with both providers off, and each of the two disabled callbacks that
		// follow reports another provider off.
		phone.setProvidersEnabled(false, false);
		PositionWizard position = Robolectric.buildActivity(PositionWizard.class).setup().get();
		position.onProviderDisabled(LocationManager.GPS_PROVIDER);
		position.onProviderDisabled(LocationManager.NETWORK_PROVIDER);
		// Even after both callbacks, only one dialog has been shown in total.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertEquals(position.getString(R.string.no_position_method), text(position, R.id.textViewPositionMethod));
		assertEquals(R.drawable.error, icon(position, R.id.imageViewPositionMethod));

		press(latestAlert(R.string.no_locator_found), AlertDialog.BUTTON_POSITIVE);
		// The positive answer opens the location settings with startActivityForResult.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(position).getNextStartedActivityForResult().intent.getAction());
		// Once the alert has been answered, another disabled callback shows it again. The negative
		// answer then just dismisses it.
		position.onProviderDisabled(LocationManager.GPS_PROVIDER);
		AlertDialog again = latestAlert(R.string.no_locator_found);
		press(again, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(again.isShowing());
	}

	@Test
	public void magneticIconsFollowFieldStrengthAndAccuracy() {
		// The field is set directly, so this screen's expectations do not depend on the position
		// step having run.
		GeoMagnetic.geomagneticField = new GeomagneticField((float) PARIS_LAT, (float) PARIS_LON, 0f, System.currentTimeMillis());
		float expected = GeoMagnetic.geomagneticField.getFieldStrength() / 1000f;
		ActivityController<MagneticActivity> controller = Robolectric.buildActivity(MagneticActivity.class).setup();
		MagneticActivity magnetic = controller.get();
		// Readings 10, 30 and 45 µT above the expected strength bring ok, warning and error in
		// turn.
		float[] offsets = { 10f, 30f, 45f };
		int[] icons = { R.drawable.ok, R.drawable.warning, R.drawable.error };
		for (int i = 0; i < offsets.length; i++) {
			phone.sendMagneticField(0f, 0f, expected + offsets[i]);
			assertEquals(icons[i], icon(magnetic, R.id.imageViewMagneticFieldStrength));
		}
		// Back from another screen, the field is read again.
		controller.pause().resume();
		phone.sendMagneticField(0f, 0f, expected + offsets[0]);
		assertEquals(icons[0], icon(magnetic, R.id.imageViewMagneticFieldStrength));

		int[] accuracies = { SensorManager.SENSOR_STATUS_ACCURACY_LOW, SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM,
				SensorManager.SENSOR_STATUS_ACCURACY_HIGH };
		String[] texts = { "Low", "Medium", "High" };
		// The accuracy icons run opposite to the index: LOW gives error, MEDIUM gives warning and
		// HIGH gives ok.
		for (int i = 0; i < accuracies.length; i++) {
			magnetic.onAccuracyChanged(phone.magnetometer, accuracies[i]);
			assertEquals(texts[i], text(magnetic, R.id.textViewCompassAccuracy));
			assertEquals(icons[2 - i], icon(magnetic, R.id.imageViewCompassAccuracy));
		}
		// Only the first report, which was low, brought the alert.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		// The one dialog that was shown carries the low accuracy message.
		latestAlert(R.string.magnetic_accuracy_low);
	}

	@Test
	public void finishWithoutHighAccuracyAsksBeforeMain() {
		// No accuracy report has arrived, so the compass accuracy is not HIGH.
		MagneticActivity magnetic = Robolectric.buildActivity(MagneticActivity.class).setup().get();
		Phone.tapLastButton(magnetic);
		// The flag is cleared at the tap, before the alert is answered, while MainActivity is
		// started only after the alert's negative answer.
		assertFalse(magnetic.getSharedPreferences("KaabaManager", 0).getBoolean("show_wizard", true));
		assertNull(shadowOf(magnetic).getNextStartedActivity());
		press(latestAlert(R.string.magnetic_accuracy_low), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(MainActivity.class.getName(), shadowOf(magnetic).getNextStartedActivity().getComponent().getClassName());
	}
}
