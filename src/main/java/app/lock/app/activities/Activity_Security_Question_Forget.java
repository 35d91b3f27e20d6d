/*
 * Shows the stored security question as the title and compares the typed answer with the stored
 * one. On a match it opens the PIN setup screen and finishes, so the user sets a new PIN from
 * there. Both values come from the preferences file that the question setup screen writes.
 */
package app.lock.app.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.lock.app.utils.AppConstants;

import photo.video.locker.R;

// Asks the stored security question; the right answer leads to setting a new PIN
public class Activity_Security_Question_Forget extends AppCompatActivity
{
	EditText answerInput;
	SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_form);
		preferences = getSharedPreferences(AppConstants.PREFS_NAME, MODE_PRIVATE);

		((TextView) findViewById(R.id.textViewTitle)).setText(preferences.getString(AppConstants.SECURITY_QUESTION, ""));
		answerInput = (EditText) findViewById(R.id.editText1);
		answerInput.setHint("Answer");
		findViewById(R.id.editText2).setVisibility(View.GONE);

		findViewById(R.id.buttonSave).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				checkAnswer();
			}
		});
	}

	private void checkAnswer()
	{
		String answer = answerInput.getText().toString().trim();

		// The typed answer is trimmed, as the setup screen trims the stored one, and compared
		// case-sensitively; an empty answer is always refused.
		if (answer.equals("") || !answer.equals(preferences.getString(AppConstants.SECURITY_ANSWER, "")))
		{
			Toast.makeText(this, "Wrong answer", Toast.LENGTH_SHORT).show();
			return;
		}

		startActivity(new Intent(this, Activity_PIN_Setup.class));
		finish();
	}
}
