package fr.lanvemex.kaabalocator.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import fr.lanvemex.kaabalocator.R;

/**
 * Shows the pray time layout as a full screen; MainActivity uses the same layout in a dialog.
 */
public class PrayTimeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pray_time);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_praytime, menu);
		return true;
	}

}
