package app.lock.app.activities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.lock.app.StartApp;
import app.lock.app.utils.AppConstants;
import photo.video.locker.R;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void storePin(String pin) {
        app.getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE).edit().putString(AppConstants.PIN, pin).commit();
    }

    @Test
    public void launcherOpensKeypadAndKeysShowDigits() throws Exception {
        storePin("1234");
        Activity login = StartApp.launch();
        login.findViewById(R.id.layOne).performClick();
        login.findViewById(R.id.layZero).performClick();
        assertEquals("10", ((TextView) login.findViewById(R.id.textView1)).getText().toString());
    }
}
