/*
 * Tests the prayer-time rule sets, built on School, and the way MainActivity shows their times.
 * Each rule set is built from resources, a latitude, a longitude and a date, and returns the times
 * of day as decimal hours. These are checked against known clock times, against each other for the
 * order of the day, and against what the main screen's dialog prints. setUp pins the default time
 * zone to Europe/Paris and tearDown restores the zone captured when the test instance was made, so
 * the expected clock times do not depend on the machine.
 */
package fr.lanvemex.kaabalocator.business.praytime.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.res.Resources;
import android.location.LocationManager;
import android.widget.TextView;

import fr.lanvemex.kaabalocator.Phone;
import fr.lanvemex.kaabalocator.R;
import fr.lanvemex.kaabalocator.activity.MainActivity;
import fr.lanvemex.kaabalocator.activity.PrayTimeActivity;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PrayTimeTest {
	private static final double PARIS_LAT = 48.8566, PARIS_LON = 2.3522;
	/**
	 * The zone is captured when the instance is made, before setUp changes it. JUnit makes a new
	 * instance for each test, so each test restores the zone it found.
	 */
	private final TimeZone defaultZone = TimeZone.getDefault();
	private Resources res;

	@Before
	public void setUp() {
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
		res = RuntimeEnvironment.getApplication().getResources();
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(defaultZone);
	}

	private static Date date(int year, int month, int day) {
		Calendar calendar = Calendar.getInstance();
		// The month is taken 1-based and passed 0-based to Calendar. Noon keeps the date on the
		// same day in the default zone.
		calendar.set(year, month - 1, day, 12, 0, 0);
		return calendar.getTime();
	}

	@Test
	public void mwlGivesParisTimesOfTheDay() {
		MWL mwl = new MWL(res, PARIS_LAT, PARIS_LON, date(2026, 12, 18));
		// The tolerance is two minutes, expressed in hours. For example, 06:43 is 6 + 43/60 ≈
		// 6.717.
		double minute = 1 / 60.0;
		assertEquals(6 + 43 / 60.0, mwl.fajr(), 2 * minute);
		assertEquals(8 + 39 / 60.0, mwl.sunRise(), 2 * minute);
		assertEquals(12 + 47 / 60.0, mwl.dhuhr(), 2 * minute);
		assertEquals(14 + 37 / 60.0, mwl.asr(), 2 * minute);
		assertEquals(16 + 55 / 60.0, mwl.maghrib(), 2 * minute);
		assertEquals(18 + 44 / 60.0, mwl.isha(), 2 * minute);
	}

	/** Paris in its winter and Sydney in its winter, for every rule set. */
	@Test
	public void everyRuleSetKeepsTheOrderOfTheDay() {
		// Each row is {latitude, longitude, year, month, day}. The date and zone are set for each
		// place before its rule sets are built.
		double[][] places = { { PARIS_LAT, PARIS_LON, 2026, 12, 18 }, { -33.8688, 151.2093, 2026, 6, 21 } };
		String[] zones = { "Europe/Paris", "Australia/Sydney" };
		for (int p = 0; p < places.length; p++) {
			double[] place = places[p];
			TimeZone.setDefault(TimeZone.getTimeZone(zones[p]));
			Date day = date((int) place[2], (int) place[3], (int) place[4]);
			School[] schools = { new MWL(res, place[0], place[1], day), new ISNA(res, place[0], place[1], day),
					new Egypt(res, place[0], place[1], day), new Makkah(res, place[0], place[1], day),
					new Karachi(res, place[0], place[1], day), new Teheran(res, place[0], place[1], day),
					new Jafari(res, place[0], place[1], day) };
			for (School school : schools) {
				String name = school.getClass().getSimpleName() + " at " + place[0];
				assertTrue(name, school.fajr() < school.sunRise());
				assertTrue(name, school.sunRise() < school.dhuhr());
				assertTrue(name, school.dhuhr() < school.asr());
				assertTrue(name, school.asr() < school.sunSet());
				// Only this comparison allows equality, so maghrib may fall exactly at sunset.
				assertTrue(name, school.sunSet() <= school.maghrib());
				assertTrue(name, school.maghrib() < school.isha());
				assertFalse(name, school.fullname.isEmpty() || school.usingBy.isEmpty());
			}
			Makkah makkah = (Makkah) schools[3];
			// For Makkah, isha comes 1.5 hours, that is 90 minutes, after maghrib, to within 1e-9
			// hours.
			assertEquals(makkah.maghrib() + 1.5, makkah.isha(), 1e-9);
			// Makkah's asr must also fall later than MWL's at the same place and date.
			assertTrue(makkah.asr() > schools[0].asr());
		}
	}

	@Test
	public void mainScreenButtonShowsTodayTimesByMwlAndOkCloses() {
		// The fix is delivered before start, so the dialog has a position to compute from.
		new Phone().giveFix(LocationManager.GPS_PROVIDER, PARIS_LAT, PARIS_LON, 0, 10f);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Phone.tapLastButton(activity);

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.today_pray_time_beta), shadowOf(dialog).getTitle());
		MWL mwl = new MWL(res, PARIS_LAT, PARIS_LON, new Date());
		String[] names = { "Fajr:", "Dhuhr:", "Asr:", "Maghrib:", "Isha:" };
		int[] ids = { R.id.textViewFajr, R.id.textViewDhur, R.id.textViewAsr, R.id.textViewMaghreb, R.id.textViewIcha };
		double[] expected = { mwl.fajr(), mwl.dhuhr(), mwl.asr(), mwl.maghrib(), mwl.isha() };
		for (int i = 0; i < ids.length; i++) {
			String line = ((TextView) dialog.findViewById(ids[i])).getText().toString();
			// Each line is the prayer name, one or more spaces, then H:MM or HH:MM.
			assertTrue(line, line.matches(names[i] + " +\\d{1,2}:\\d\\d"));
			// The text after the last space is split at the colon. The expected time in minutes
			// must match within one minute; for example, 12.78 h is 766.8 min against "12:47",
			// which is 767.
			String[] time = line.replaceAll(".* ", "").split(":");
			assertEquals(line, expected[i] * 60, Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]), 1);
		}
		dialog.findViewById(R.id.btnOK).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void withoutFixTheDialogSaysThereIsNoPositionMethod() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// No fix was given, and the view argument is null, so the method is called directly
		// without a click.
		activity.showPrayTime(null);
		assertEquals(activity.getString(R.string.no_position_method), shadowOf(ShadowDialog.getLatestDialog()).getTitle());
	}

	@Test
	public void timesAreShownWithMinutesOnTwoDigits() throws Exception {
		Method doubleToTime = MainActivity.class.getDeclaredMethod("doubleToTime", Double.class);
		doubleToTime.setAccessible(true);
		// The activity is only built, not set up, so doubleToTime runs without onCreate having
		// run.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
		// The method takes a boxed Double. 5.06 h is 5 h and 3.6 min, and the 0.6 minute is
		// dropped to give "5:03". 13.75 h is 13 h and 45 min, giving "13:45".
		assertEquals("5:03", doubleToTime.invoke(activity, 5.06));
		assertEquals("13:45", doubleToTime.invoke(activity, 13.75));
	}

	@Test
	public void prayTimeScreenOpensWithItsLayoutAndMenu() {
		PrayTimeActivity activity = Robolectric.buildActivity(PrayTimeActivity.class).setup().get();
		// This finds a view from the pray time layout, so the layout is the one set on the screen.
		assertNotNull(activity.findViewById(R.id.textViewIcha));
		assertTrue(activity.onCreateOptionsMenu(new RoboMenu(activity)));
	}
}
