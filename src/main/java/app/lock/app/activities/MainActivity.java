package app.lock.app.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import app.lock.app.utils.AppConstants;
import app.lock.app.vault.Activity_Vault;

import photo.video.locker.R;

// The screen after login: the way into the vault and the settings the login screen reads
public class MainActivity extends AppCompatActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		findViewById(R.id.buttonVault).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(MainActivity.this, Activity_Vault.class));
			}
		});

		// Each with the default the login screen reads it with
		bindSetting(R.id.checkBoxRandomKeypad, AppConstants.RANDOM_KEYPAD, "false");
		bindSetting(R.id.checkBoxBreakInAlert, AppConstants.BREAK_IN_ALERT, "true");
		bindSetting(R.id.checkBoxFingerprint, AppConstants.USE_FINGERPRINT, "false");
	}

	// Shows the setting ticked as stored and stores each tick as "true" or "false"
	private void bindSetting(int checkBoxId, final String key, String defaultValue)
	{
		final SharedPreferences preferences = getSharedPreferences(AppConstants.PREFS_NAME, MODE_PRIVATE);
		CheckBox checkBox = (CheckBox) findViewById(checkBoxId);
		checkBox.setChecked(preferences.getString(key, defaultValue).equals("true"));
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				preferences.edit().putString(key, String.valueOf(isChecked)).apply();
			}
		});
	}
}
