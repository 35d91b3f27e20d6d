/*
 * Reuses the two-field form to collect a question and an answer, trims both, and refuses either
 * being blank with a toast. It then stores both under the security keys and replaces itself with
 * MainActivity. The forget screen later shows the question and compares a trimmed answer with the
 * stored one.
 */
package app.lock.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.lock.app.utils.AppConstants;

import photo.video.locker.R;

// Stores the security question and its answer for a forgotten PIN, then opens MainActivity
public class Activity_Security_Question_Setup extends AppCompatActivity
{
	EditText questionInput, answerInput;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_form);

		((TextView) findViewById(R.id.textViewTitle)).setText("Security question, for a forgotten PIN");
		questionInput = (EditText) findViewById(R.id.editText1);
		questionInput.setHint("Question");
		answerInput = (EditText) findViewById(R.id.editText2);
		answerInput.setHint("Answer");

		findViewById(R.id.buttonSave).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				saveQuestion();
			}
		});
	}

	private void saveQuestion()
	{
		String question = questionInput.getText().toString().trim();
		String answer = answerInput.getText().toString().trim();

		// Trimming first makes a value of only spaces, such as " ", count as blank.
		if (question.equals("") || answer.equals(""))
		{
			Toast.makeText(this, "Question and answer can not be blank", Toast.LENGTH_SHORT).show();
			return;
		}

		// Both keys go in one edit, so they are written together.
		getSharedPreferences(AppConstants.PREFS_NAME, MODE_PRIVATE).edit()
				.putString(AppConstants.SECURITY_QUESTION, question)
				.putString(AppConstants.SECURITY_ANSWER, answer)
				.apply();
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
