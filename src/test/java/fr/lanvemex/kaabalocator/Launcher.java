package fr.lanvemex.kaabalocator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.location.LocationManager;
import android.widget.TextView;

import fr.lanvemex.kaabalocator.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app the way its host runs it: Robolectric plays the phone, with a GPS fix at -Dlat and
 * -Dlon and the phone lying flat with its top to magnetic north, and this prints what the screen
 * shows. It asserts nothing. Run with: mvn -q test -Dtest=Launcher -Dlat=48.8566 -Dlon=2.3522
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() {
		Phone phone = new Phone();
		phone.giveFix(LocationManager.GPS_PROVIDER, Double.parseDouble(System.getProperty("lat", "48.8566")),
				Double.parseDouble(System.getProperty("lon", "2.3522")), 0, 10f);

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		phone.lieFlatTopToMagneticNorth();

		System.out.println("Bearing: " + ((TextView) activity.findViewById(R.id.textDegree)).getText());
		System.out.println("Distance: " + ((TextView) activity.findViewById(R.id.TextViewDistance)).getText());
		System.out.println("Started: " + shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		Phone.tapLastButton(activity);
		Dialog dialog = ShadowDialog.getLatestDialog();
		System.out.println(shadowOf(dialog).getTitle());
		for (int id : new int[] { R.id.textViewFajr, R.id.textViewDhur, R.id.textViewAsr, R.id.textViewMaghreb, R.id.textViewIcha })
			System.out.println(((TextView) dialog.findViewById(id)).getText());
	}
}
