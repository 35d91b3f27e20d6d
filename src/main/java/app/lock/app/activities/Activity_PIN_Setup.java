/*
 * Saves the typed PIN under AppConstants.PIN in the shared preferences file, then replaces itself
 * with the login screen, which asks for that PIN. The form layout is shared with the
 * security-question screens, so the title is set here and the second field is hidden.
 */
package app.lock.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.lock.app.utils.AppConstants;

import photo.video.locker.R;

// Sets the PIN the login screen asks for, then opens the login screen
public class Activity_PIN_Setup extends AppCompatActivity
{
	EditText pinInput;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_form);

		((TextView) findViewById(R.id.textViewTitle)).setText("Set a PIN");
		pinInput = (EditText) findViewById(R.id.editText1);
		// Number keyboard with masked digits; the value is still stored as text.
		pinInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		findViewById(R.id.editText2).setVisibility(View.GONE);

		findViewById(R.id.buttonSave).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				savePin();
			}
		});
	}

	private void savePin()
	{
		String pin = pinInput.getText().toString();

		// Only an empty PIN is refused; it is not trimmed, so spaces and length are not checked
		// here.
		if (pin.equals(""))
		{
			Toast.makeText(this, "PIN can not be empty", Toast.LENGTH_SHORT).show();
			return;
		}

		getSharedPreferences(AppConstants.PREFS_NAME, MODE_PRIVATE).edit().putString(AppConstants.PIN, pin).apply();
		startActivity(new Intent(this, Activity_Login.class));
		finish();
	}
}
