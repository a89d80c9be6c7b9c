package fr.lanvemex.kaabalocator.activity.wizard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import fr.lanvemex.kaabalocator.R;

/**
 * Welcome step of the wizard; its Next button opens the position step.
 */
public class WizardActivity extends Activity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wizard);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_wizard, menu);
		return true;
	}

	public void next(View view)
	{
		startActivity(new Intent(this, PositionWizard.class));
	}
}
