/*
 * Drives the login screen and the screens around it through Robolectric, checking each route from
 * the launcher or from a lock-service intent. Each test stores its preferences first and opens the
 * login with StartApp.launch or an intent. It types digits by finding the key that shows them and
 * follows started intents with next, which checks the target class. Settings are changed through
 * MainActivity's checkboxes, as a user would change them. Results are read back from the
 * preferences, the toast shadow, the vault database and external storage.
 */
package app.lock.app.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import app.lock.app.ServiceWindowChangeDetecting;
import app.lock.app.StartApp;
import app.lock.app.utils.AppConstants;
import app.lock.app.utils.VaultDatabase;
import photo.video.locker.R;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Key views in keypad position order; their texts show which digit each one currently holds.
     */
    private static final int[] DIGITS = {R.id.Button01, R.id.Button02, R.id.Button03, R.id.Button04, R.id.Button05,
            R.id.Button06, R.id.Button07, R.id.Button08, R.id.Button09, R.id.Button10};
    /**
     * The letters expected under each digit, indexed by digit: 0 has +, 1 has spaces, 2 has ABC.
     */
    private static final String[] LETTERS = {"+", "    ", "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ"};

    private final Application app = RuntimeEnvironment.getApplication();
    private SharedPreferences preferences;

    @Before
    public void setUp() {
        preferences = app.getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE);
        // AsyncTasks run at once on the calling thread, so work the screens start in the
        // background is done before the next assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Granted by default so the login starts without asking; the storage test denies them
        // again.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    private void store(String key, String value) {
        // commit writes before returning, so a screen built on the next line reads the value.
        preferences.edit().putString(key, value).commit();
    }

    // Presses the keys that show these digits, wherever the keypad put them
    static void type(Activity login, String pin) {
        for (char digit : pin.toCharArray()) {
            // Scans all ten keys for each digit, so the same call works with the plain and the
            // random keypad; a digit that no key shows is skipped.
            for (int id : DIGITS) {
                TextView key = login.findViewById(id);
                // The click goes to the key's parent, the view that takes the press.
                if (key.getText().toString().equals(String.valueOf(digit))) {
                    ((View) key.getParent()).performClick();
                    break;
                }
            }
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static <T extends Activity> T next(Activity from, Class<T> expected) {
        return StartApp.next(from, expected).get();
    }

    // Ticks or unticks a setting's box on the screen after login, as a user does
    private static CheckBox tick(int checkBoxId) {
        // A fresh MainActivity shows the stored value, so one click flips it from its default: the
        // break-in alert goes from true to false, and the random keypad goes from false to true.
        CheckBox box = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(checkBoxId);
        box.performClick();
        return box;
    }

    // Opens the login, from the launcher or by intent, with a front camera whose preview surface is ready
    private static Activity launchWithFrontCamera(Intent intent) throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera 0 is registered as front-facing before launch, so the login finds a front camera.
        ShadowCamera.addCameraInfo(0, front);
        Activity login = intent == null ? StartApp.launch() : Robolectric.buildActivity(Activity_Login.class, intent).setup().get();
        SurfaceView surface = login.findViewById(R.id.surfaceView);
        // The fake holder has no real surface, so the test calls each callback with a 320 by 240
        // surface to signal a ready preview.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
            callback.surfaceChanged(surface.getHolder(), PixelFormat.RGBA_8888, 320, 240);
        }
        return login;
    }

    private static void fill(Activity form, int id, String value) {
        ((EditText) form.findViewById(id)).setText(value);
        // Sets one field and presses save, so the other field keeps whatever was typed before.
        form.findViewById(R.id.buttonSave).performClick();
    }

    @Test
    public void launcherOpensKeypadAndKeysShowDigits() throws Exception {
        store(AppConstants.PIN, "1234");
        Activity login = StartApp.launch();
        // With the random keypad off by default, layOne and layZero are the 1 and 0 keys; the
        // entry field shows the digits typed, here 10.
        login.findViewById(R.id.layOne).performClick();
        login.findViewById(R.id.layZero).performClick();
        assertEquals("10", text(login, R.id.textView1));
    }

    @Test
    public void firstStartSetsPinThenLoginAsksForIt() throws Exception {
        Activity login = StartApp.launch();
        // With no PIN stored, the login finishes at once and starts PIN setup.
        assertTrue(login.isFinishing());
        Activity_PIN_Setup setup = next(login, Activity_PIN_Setup.class);

        fill(setup, R.id.editText1, "");
        assertEquals("PIN can not be empty", ShadowToast.getTextOfLatestToast());
        // The empty PIN is refused before anything is written.
        assertFalse(preferences.contains(AppConstants.PIN));

        fill(setup, R.id.editText1, "2580");
        assertEquals("2580", preferences.getString(AppConstants.PIN, ""));
        Activity_Login asking = next(setup, Activity_Login.class);
        // The login opened after setup stays and starts nothing, since a PIN now exists.
        assertFalse(asking.isFinishing());
        assertNull(shadowOf(asking).getNextStartedActivity());
    }

    @Test
    public void rightPinOpensQuestionSetupThenMainActivity() throws Exception {
        store(AppConstants.PIN, "1234");
        Activity login = StartApp.launch();
        type(login, "1234");
        assertTrue(login.isFinishing());
        // With no security question stored yet, the right PIN leads to question setup first.
        Activity_Security_Question_Setup setup = next(login, Activity_Security_Question_Setup.class);

        ((EditText) setup.findViewById(R.id.editText1)).setText("First pet?");
        // A single space trims to blank, so setup refuses it and starts nothing.
        fill(setup, R.id.editText2, " ");
        assertEquals("Question and answer can not be blank", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(setup).getNextStartedActivity());

        fill(setup, R.id.editText2, "Rex");
        assertEquals("First pet?", preferences.getString(AppConstants.SECURITY_QUESTION, ""));
        next(setup, MainActivity.class);

        // Once a question is stored, the same PIN goes straight to MainActivity.
        Activity again = StartApp.launch();
        type(again, "1234");
        next(again, MainActivity.class);
    }

    @Test
    public void wrongPinShakesClearsAndTakesBreakInPhoto() throws Exception {
        store(AppConstants.PIN, "1234");
        Activity login = launchWithFrontCamera(null);

        type(login, "1239");
        // The wrong entry starts an animation on the entry field; after 500 ms of looper time the
        // field is empty and the message shows.
        assertNotNull(login.findViewById(R.id.textView1).getAnimation());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("", text(login, R.id.textView1));
        assertEquals(View.VISIBLE, login.findViewById(R.id.textView1WrongPIN).getVisibility());
        assertEquals("Wrong PIN", text(login, R.id.textView1WrongPIN));
        assertFalse(login.isFinishing());

        // Break-in alerts are on by default, so one alert row exists, holding the photo path and
        // the login's own label as the app name.
        Cursor alerts = new VaultDatabase(app).getReadableDatabase().rawQuery("SELECT BreakInAlertsImagePath, BreakInAlertsAppName FROM BreakInAlerts", null);
        assertTrue(alerts.moveToFirst());
        File photo = new File(alerts.getString(0));
        assertEquals("APP Lock", alerts.getString(1));
        alerts.close();
        File breakInFolder = new File(Environment.getExternalStorageDirectory(), AppConstants.APP_FOLDER + "/" + AppConstants.BREAK_IN_FOLDER);
        // The photo must sit in the break-in folder and hold data.
        assertEquals(breakInFolder, photo.getParentFile());
        assertTrue(photo.length() > 0);
    }

    @Test
    public void breakInAlertTickedOffTakesNoPhoto() throws Exception {
        store(AppConstants.PIN, "1234");
        assertFalse(tick(R.id.checkBoxBreakInAlert).isChecked());
        Activity login = launchWithFrontCamera(null);

        type(login, "1239");
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, login.findViewById(R.id.textView1WrongPIN).getVisibility());
        // No row and no file: break-in photos depend on the stored setting.
        assertEquals(0, DatabaseUtils.queryNumEntries(new VaultDatabase(app).getReadableDatabase(), "BreakInAlerts"));
        File breakInFolder = new File(Environment.getExternalStorageDirectory(), AppConstants.APP_FOLDER + "/" + AppConstants.BREAK_IN_FOLDER);
        // list returns null for a missing folder, so this line also requires the folder to exist.
        assertEquals(0, breakInFolder.list().length);
    }

    @Test
    public void randomKeypadShowsTenDistinctDigitsWithTheirLetters() throws Exception {
        store(AppConstants.PIN, "1234");
        // A stored question lets the right PIN go straight to MainActivity.
        store(AppConstants.SECURITY_QUESTION, "First pet?");
        assertTrue(tick(R.id.checkBoxRandomKeypad).isChecked());
        Activity login = StartApp.launch();
        Set<String> digits = new LinkedHashSet<>();
        for (int id : DIGITS) {
            String digit = text(login, id);
            digits.add(digit);
            // The letters label is the second child of the key's parent.
            TextView letters = (TextView) ((ViewGroup) login.findViewById(id).getParent()).getChildAt(1);
            // Each digit must carry its own letters wherever it was moved, e.g. a key showing 7
            // must read PQRS.
            assertEquals(LETTERS[Integer.parseInt(digit)], letters.getText().toString());
        }
        // Ten distinct digits means every digit from 0 to 9 appears once.
        assertEquals(10, digits.size());
        // the ticked setting took effect: the keys left their plain order
        assertNotEquals("1234567890", String.join("", digits));
        type(login, "1234");
        next(login, MainActivity.class);
    }

    @Test
    public void forgottenPinAnsweredRightSetsANewPin() throws Exception {
        store(AppConstants.PIN, "1234");
        store(AppConstants.SECURITY_QUESTION, "First pet?");
        store(AppConstants.SECURITY_ANSWER, "Rex");
        Activity login = StartApp.launch();
        login.findViewById(R.id.TextView01).performClick();
        ViewGroup menu = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
        // The popup's content view is either the ListView itself or holds it as its first child.
        ListView items = menu instanceof ListView ? (ListView) menu : (ListView) menu.getChildAt(0);
        // Clicking item 0 picks the first menu entry, which the test expects to start the forget
        // screen.
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        // peek leaves the intent queued, so next can still check and open it.
        Intent forgetIntent = shadowOf(login).peekNextStartedActivity();
        assertEquals("forget", forgetIntent.getStringExtra("PASSWORD"));
        Activity_Security_Question_Forget forget = next(login, Activity_Security_Question_Forget.class);
        assertEquals("First pet?", text(forget, R.id.textViewTitle));

        fill(forget, R.id.editText1, "Tom");
        assertEquals("Wrong answer", ShadowToast.getTextOfLatestToast());
        // A wrong answer keeps the user on the question screen.
        assertNull(shadowOf(forget).getNextStartedActivity());

        fill(forget, R.id.editText1, "Rex");
        Activity_PIN_Setup setup = next(forget, Activity_PIN_Setup.class);
        fill(setup, R.id.editText1, "5555");
        Activity_Login asking = next(setup, Activity_Login.class);
        // The new PIN 5555 now opens MainActivity, so it replaced 1234.
        type(asking, "5555");
        next(asking, MainActivity.class);
    }

    @Test
    public void unlockForServiceSetsFlagAndOpensNothing() throws Exception {
        store(AppConstants.PIN, "1234");
        store(AppConstants.SECURITY_QUESTION, "First pet?");
        // The flag is static, so it is reset to make sure the later true comes from this test's
        // unlock.
        ServiceWindowChangeDetecting.correctPinEntered = false;
        PackageInfo locked = new PackageInfo();
        locked.packageName = "com.example.clock";
        locked.applicationInfo = new ApplicationInfo();
        locked.applicationInfo.packageName = locked.packageName;
        // A package with a known icon is installed so the test can check that the login shows the
        // locked app's icon.
        shadowOf(app.getPackageManager()).installPackage(locked);
        Drawable icon = new ColorDrawable(Color.RED);
        shadowOf(app.getPackageManager()).setApplicationIcon(locked.packageName, icon);
        // DATA set to from_service marks a lock-service unlock; APP_NAME and APP_PACKAGE_NAME name
        // the locked app.
        Intent intent = new Intent(app, Activity_Login.class).putExtra("DATA", "from_service")
                .putExtra("APP_NAME", "Clock").putExtra("APP_PACKAGE_NAME", locked.packageName);
        Activity login = launchWithFrontCamera(intent);
        assertSame(icon, ((ImageView) login.findViewById(R.id.imageView1)).getDrawable());

        // a wrong PIN's break-in alert names the locked app
        type(login, "1239");
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        Cursor alerts = new VaultDatabase(app).getReadableDatabase().rawQuery("SELECT BreakInAlertsAppName FROM BreakInAlerts", null);
        assertTrue(alerts.moveToFirst());
        assertEquals("Clock", alerts.getString(0));
        alerts.close();
        assertFalse(ServiceWindowChangeDetecting.correctPinEntered);

        type(login, "1234");
        assertTrue(ServiceWindowChangeDetecting.correctPinEntered);
        assertTrue(login.isFinishing());
        // On a service unlock, the right PIN only sets the flag and finishes, starting no screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void fingerprintMatchUnlocksAndFailedTryShowsMessage() throws Exception {
        store(AppConstants.PIN, "1234");
        store(AppConstants.SECURITY_QUESTION, "First pet?");
        assertTrue(tick(R.id.checkBoxFingerprint).isChecked());
        // The shadow reports hardware and one enrolled fingerprint, so the login offers
        // fingerprint unlock.
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        Activity login = StartApp.launch();
        assertEquals(app.getString(R.string.use_fingerprint_or_enter_pin), text(login, R.id.textView2));

        // A failed match only changes the prompt; no screen starts.
        sensor.authenticationFails();
        assertEquals("Fingerprint not recognized", text(login, R.id.textView2));
        assertNull(shadowOf(login).getNextStartedActivity());

        sensor.authenticationSucceeds();
        next(login, MainActivity.class);
    }

    @Test
    public void grantedStorageMakesAppFoldersAndBackGoesHome() throws Exception {
        store(AppConstants.PIN, "1234");
        // With permissions denied, the login asks for storage with request code 101.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Activity login = StartApp.launch();
        File root = Environment.getExternalStorageDirectory();
        File data = new File(root, AppConstants.APP_FOLDER + "/" + AppConstants.DATA_FOLDER + "/" + AppConstants.DATA_SUB_FOLDER);
        assertEquals(101, shadowOf(login).getLastRequestedPermission().requestCode);
        // No folders are made before storage is granted.
        assertFalse(data.exists());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The test delivers the grant by hand; the login then makes the data, backup and break-in
        // folders.
        login.onRequestPermissionsResult(101, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(data.isDirectory());
        assertTrue(new File(root, AppConstants.SECONDARY_FOLDER).isDirectory());
        assertTrue(new File(root, AppConstants.APP_FOLDER + "/" + AppConstants.BREAK_IN_FOLDER).isDirectory());
        // The camera is asked for after storage, in a second request.
        assertEquals(Manifest.permission.CAMERA, shadowOf(login).getLastRequestedPermission().requestedPermissions[0]);

        login.onBackPressed();
        // Back from the login starts an intent with the home category.
        assertTrue(shadowOf(login).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }
}
