/*
 * Runs the PIN lock screen that stands between the user and either the main screen or an app
 * guarded by a background service. onCreate loads the stored PIN and preferences, wires the
 * keypad, can shuffle the digits, asks for storage and then camera permission, and sets up a front
 * camera preview and the fingerprint helper. Each digit handler appends its button's label to
 * enteredPin and calls checkPin. checkPin either opens the next screen and finishes, or, once the
 * entry is as long as the stored PIN, shakes, resets and may capture a photo. A wrong entry drives
 * TakePhotoTask, the camera's picture callback, SavePhotoTask and saveIntruderPhoto in that order,
 * ending in a break-in record in VaultDatabase.
 */
package app.lock.app.activities;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.lock.app.ServiceWindowChangeDetecting;
import app.lock.app.utils.AppConstants;
import app.lock.app.utils.VaultDatabase;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.pro100svitlo.fingerprintAuthHelper.c;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import photo.video.locker.R;

/**
 * The hidden preview surface controls the camera's lifetime through the SurfaceHolder.Callback
 * methods: surfaceCreated opens the front camera, surfaceChanged configures it and creates the
 * picture callback, and surfaceDestroyed releases it.
 */
public class Activity_Login extends AppCompatActivity implements SurfaceHolder.Callback, c
{

	/**
	 * The ten keypad cells; setKeypadClickable always sets the same clickable state on all of them
	 * at once.
	 */
	RelativeLayout keypadLayout1,keypadLayout2,keypadLayout3, keypadLayout4, keypadLayout5,
							keypadLayout6, keypadLayout7, keypadLayout8, keypadLayout9, keypadLayout0;

	/**
	 * The B* handlers read these labels rather than fixed digits, so after randomizeKeypad each
	 * key still appends the digit it shows; BZERO reads keypadButton10, and pinDisplay echoes
	 * enteredPin.
	 */
	TextView keypadButton1, keypadButton2, keypadButton3, keypadButton4, keypadButton5,
							keypadButton6, keypadButton7, keypadButton8, keypadButton9, keypadButton10, pinDisplay;

	/**
	 * Letter captions under each digit, rewritten by setLetters to match whatever digit
	 * randomizeKeypad placed above them; wrongPinText is hidden at the start of every check and
	 * reused for the Loading.. message on success.
	 */
	TextView keypadLetters1, keypadLetters5,keypadLetters6, keypadLetters7, keypadLetters8, keypadLetters9, keypadLetters10,
					 keypadLetters2, keypadLetters3, keypadLetters4, wrongPinText;

	ImageView appIcon, forgotPasswordButton;
	TextView statusText;

	LinearLayout pinContainer;

	/**
	 * Receives one addBreakInAlert call per saved intruder photo.
	 */
	VaultDatabase intruderReporter;
	Typeface robotoLightFont, robotoThinFont, robotoMediumFont;

	// Storing PIN here
	String storedPin = "";
	/**
	 * Digits typed so far; it is emptied 500 ms after a wrong full-length entry, and fingerprint
	 * success overwrites it with storedPin.
	 */
	String enteredPin = "";

	/**
	 * True only when the launching intent carries DATA equal to "from_service"; it decides whether
	 * a correct PIN sets the service's flag or opens another activity.
	 */
	boolean fromService = false;
	SharedPreferences preferences;

	/**
	 * Taken from the intent extras; appPackageName supplies the icon, and appName labels break-in
	 * records, falling back to "APP Lock" when it is null or empty.
	 */
	String appName = "";
	String appPackageName = "";

    private com.pro100svitlo.fingerprintAuthHelper.e fingerprintHelper;

	private SurfaceView cameraSurface;
	private SurfaceHolder surfaceHolder;
	/**
	 * Non-null only between a successful surfaceCreated and surfaceDestroyed; takePhoto checks for
	 * null, so a device without a front camera simply skips capture.
	 */
	private Camera camera;
	private Camera.Parameters cameraParameters;
	/**
	 * Holds the decoded JPEG from the latest picture callback; saveIntruderPhoto may replace it
	 * with a rotated copy before saving.
	 */
	private Bitmap capturedPhoto;
	/**
	 * Assigned only in surfaceChanged, and takePhoto passes it to takePicture, so capture relies
	 * on the surface having been sized first.
	 */
	Camera.PictureCallback pictureCallback;

	/**
	 * Kept in a field so showInterstitialAd can check isLoaded before showing it.
	 */
	InterstitialAd interstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_circle);
		ActionBar actionBar = getSupportActionBar();
		actionBar.hide();

		intruderReporter = new VaultDatabase(this);

		// FLAG_LAYOUT_NO_LIMITS lets the window draw under the system bars, so the wallpaper
		// background can fill the whole screen.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

		// Loading fonts
		robotoLightFont = Typeface.createFromAsset(getAssets(), "fonts/roboto_light.ttf");
		robotoThinFont = Typeface.createFromAsset(getAssets(), "fonts/roboto_thin.ttf");
		robotoMediumFont = Typeface.createFromAsset(getAssets(), "fonts/roboto_medium.ttf");

		pinContainer = (LinearLayout) findViewById(R.id.linearLayout1);

		pinDisplay = (TextView) findViewById(R.id.textView1);
		wrongPinText = (TextView) findViewById(R.id.textView1WrongPIN);
		forgotPasswordButton = (ImageView) findViewById(R.id.TextView01);
		appIcon = (ImageView) findViewById(R.id.imageView1);
		statusText = (TextView) findViewById(R.id.textView2);

		// Loading pin
		preferences = getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE);
		// The empty-string default stands for no PIN having been set yet.
		storedPin = preferences.getString(AppConstants.PIN, "");

		// With no PIN set, the setup screen is launched. finish() only marks the activity to
		// close, so the rest of onCreate still runs.
		if (storedPin.equals(""))
		{
			startActivity(new Intent(Activity_Login.this, Activity_PIN_Setup.class));
			finish();
		}

		// Show popup when user clicks on Forgot Password button
		forgotPasswordButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Gravity.RIGHT aligns the popup with the right edge of the forgot-password
				// button.
				PopupMenu popup = new PopupMenu(Activity_Login.this, forgotPasswordButton, Gravity.RIGHT);
				// Inflating the Popup using xml file
				popup.getMenuInflater().inflate(R.menu.menu_forgot_password, popup.getMenu());

				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
				{

					@Override
					public boolean onMenuItemClick(MenuItem item)
					{
						// Handle menu item click action here
						switch (item.getItemId())
						{

							// Forget password selected
							case R.id.action_forgot_password:

								Intent forgetIntent = new Intent(Activity_Login.this, Activity_Security_Question_Forget.class);
								forgetIntent.putExtra("PASSWORD", "forget");
								startActivity(forgetIntent);

							// The forgot-password case has no break, so it runs into default;
							// every menu item therefore returns true, marking the click as
							// handled.
							default:
								return true;
						}
					}
				});

				popup.show();

			}
		});

		// Extras are optional. Without them fromService stays false and appName and appPackageName
		// keep their empty defaults.
		Bundle intentExtras = getIntent().getExtras();
		if (intentExtras != null)
		{
			// Is it from above services or from MainActivity?
			if (intentExtras.getString("DATA") != null && intentExtras.getString("DATA").equals("from_service"))
			{
				fromService = true;
			}

			// Retrieving app name, app package name
			appName = intentExtras.getString("APP_NAME");
			appPackageName = intentExtras.getString("APP_PACKAGE_NAME");

			// getApplicationIcon throws when the package is unknown; the catch prints the error
			// and the layout's own icon stays.
			if (appPackageName != null && !appPackageName.equals(""))
			{
				try
				{
					Drawable appIconDrawable = getPackageManager().getApplicationIcon(appPackageName);
					appIcon.setImageDrawable(appIconDrawable);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		// Initializing buttons
		keypadButton1 = (TextView) findViewById(R.id.Button01);
		keypadButton2 = (TextView) findViewById(R.id.Button02);
		keypadButton3 = (TextView) findViewById(R.id.Button03);
		keypadButton4 = (TextView) findViewById(R.id.Button04);
		keypadButton5 = (TextView) findViewById(R.id.Button05);
		keypadButton6 = (TextView) findViewById(R.id.Button06);
		keypadButton7 = (TextView) findViewById(R.id.Button07);
		keypadButton8 = (TextView) findViewById(R.id.Button08);
		keypadButton9 = (TextView) findViewById(R.id.Button09);
		keypadButton10 = (TextView) findViewById(R.id.Button10);

		keypadLetters1 = (TextView) findViewById(R.id.Button01A);
		keypadLetters2 = (TextView) findViewById(R.id.Button02A);
		keypadLetters3 = (TextView) findViewById(R.id.Button03A);
		keypadLetters4 = (TextView) findViewById(R.id.Button04A);
		keypadLetters5 = (TextView) findViewById(R.id.Button05A);
		keypadLetters6 = (TextView) findViewById(R.id.Button06A);
		keypadLetters7 = (TextView) findViewById(R.id.Button07A);
		keypadLetters8 = (TextView) findViewById(R.id.Button08A);
		keypadLetters9 = (TextView) findViewById(R.id.Button09A);
		keypadLetters10 = (TextView) findViewById(R.id.Button10A);

		keypadLayout1 = (RelativeLayout) findViewById(R.id.layOne);
		keypadLayout2 = (RelativeLayout) findViewById(R.id.layTwo);
		keypadLayout3 = (RelativeLayout) findViewById(R.id.layThree);
		keypadLayout4 = (RelativeLayout) findViewById(R.id.layFour);
		keypadLayout5 = (RelativeLayout) findViewById(R.id.layFive);
		keypadLayout6 = (RelativeLayout) findViewById(R.id.laySix);
		keypadLayout7 = (RelativeLayout) findViewById(R.id.laySeven);
		keypadLayout8 = (RelativeLayout) findViewById(R.id.layEight);
		keypadLayout9 = (RelativeLayout) findViewById(R.id.layNine);
		keypadLayout0 = (RelativeLayout) findViewById(R.id.layZero);

		keypadButton1.setTypeface(robotoLightFont);
		keypadButton2.setTypeface(robotoLightFont);
		keypadButton3.setTypeface(robotoLightFont);
		keypadButton4.setTypeface(robotoLightFont);
		keypadButton5.setTypeface(robotoLightFont);
		keypadButton6.setTypeface(robotoLightFont);
		keypadButton7.setTypeface(robotoLightFont);
		keypadButton8.setTypeface(robotoLightFont);
		keypadButton9.setTypeface(robotoLightFont);
		keypadButton10.setTypeface(robotoLightFont);

		keypadLetters1.setTypeface(robotoThinFont);
		keypadLetters2.setTypeface(robotoThinFont);
		keypadLetters3.setTypeface(robotoThinFont);
		keypadLetters4.setTypeface(robotoThinFont);
		keypadLetters5.setTypeface(robotoThinFont);
		keypadLetters6.setTypeface(robotoThinFont);
		keypadLetters7.setTypeface(robotoThinFont);
		keypadLetters8.setTypeface(robotoThinFont);
		keypadLetters9.setTypeface(robotoThinFont);
		keypadLetters10.setTypeface(robotoThinFont);

		statusText.setTypeface(robotoMediumFont);
		wrongPinText.setTypeface(robotoMediumFont);

		// Randomizing keypad if it is enabled
		if (preferences.getString(AppConstants.RANDOM_KEYPAD, "false").equals("true"))
		{
			randomizeKeypad();
		}

		// Loading wallpaper and using it as the application background
		loadWallpaperBackground();


		cameraSurface = (SurfaceView) findViewById(R.id.surfaceView);
		surfaceHolder = cameraSurface.getHolder();
		// The camera is opened only after this registration leads to surfaceCreated, not here in
		// onCreate.
		surfaceHolder.addCallback(this);
		// Older Camera previews require the push-buffers surface type.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		// Storage is requested first; the camera request follows only once storage is granted,
		// either right away or in onRequestPermissionsResult.
		requestStoragePermissions();

		// Resizing the pin container
		resizeContainer();

		// setupFingerprint reads preferences and statusText, so it has to run after both are
		// assigned above.
		setupFingerprint();

		// Loading banner ad and interstitial ad
		loadBannerAd();
	}

	// To rotate a Bitmap (captured frontal camera's photo)
	public static Bitmap rotateBitmap(Bitmap bitmap, float relativeAngle)
	{
		Matrix matrix = new Matrix();

		matrix.postRotate(relativeAngle);

		// Returns a new bitmap. Turning it by 90 or 270 degrees swaps its sides, so a 1280x960
		// photo becomes 960x1280; the final true turns on filtering.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	// Used for saving Photo from Camera
	@SuppressWarnings("ResultOfMethodCallIgnored")
	private class SavePhotoTask extends AsyncTask<String, String, String>
	{
		@Override
		protected String doInBackground(String... params)
		{
			// Rotation, JPEG compression and the database insert run off the UI thread; the
			// returned string is not used.
			saveIntruderPhoto();
			return "";
		}

		protected void onPostExecute(String res)
		{
			onSaved(res);
		}

		protected void onSaved(String res)
		{

		}
	}

	// Used for capturing photo
	private class TakePhotoTask extends AsyncTask<String, String, String>
	{
		@Override
		protected String doInBackground(String... params)
		{

			// takePicture returns at once. The image arrives later in pictureCallback, which
			// starts SavePhotoTask.
			takePhoto();

			return "Done";
		}

		protected void onPostExecute(String res)
		{
			onTaken(res);
		}

		protected void onTaken(String mResult)
		{

		}

	}

	// Saves a bitmap as '.bitFileName' file in external storage; null when it can't be written
	@SuppressWarnings("ResultOfMethodCallIgnored")
	private String saveBitmap(Bitmap finalBitmap, String bitFileName)
	{

		String root = Environment.getExternalStorageDirectory().toString();
		// The path is external storage, then APP_FOLDER, then BREAK_IN_FOLDER, then bitFileName.
		// createAppDirectories builds that folder; if it is missing, opening the stream throws and
		// null is returned.
		File myDir = new File(new File(root + "/" + AppConstants.APP_FOLDER + "/" + AppConstants.BREAK_IN_FOLDER), bitFileName);

		// A file with the same name, which happens if two photos fall in the same second, is
		// deleted before writing.
		if (myDir.exists())
			myDir.delete();

		try
		{
			FileOutputStream outputStream = new FileOutputStream(myDir);

			// JPEG quality 60 out of 100 keeps break-in photos small.
			finalBitmap.compress(Bitmap.CompressFormat.JPEG, 60, outputStream);
			outputStream.flush();
			outputStream.close();

		} catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}

		return myDir.getAbsolutePath();

	}

	// Used for adding letters to a particular button of the keypad
	private void setLetters(TextView letterLabel, String number)
	{
		// Each digit gets the letters of a standard phone keypad; a string outside 0-9 leaves the
		// label unchanged.
		if (number.equals("1"))
			letterLabel.setText("    ");

		if (number.equals("2"))
			letterLabel.setText("ABC");

		if (number.equals("3"))
			letterLabel.setText("DEF");

		if (number.equals("4"))
			letterLabel.setText("GHI");

		if (number.equals("5"))
			letterLabel.setText("JKL");

		if (number.equals("6"))
			letterLabel.setText("MNO");

		if (number.equals("7"))
			letterLabel.setText("PQRS");

		if (number.equals("8"))
			letterLabel.setText("TUV");

		if (number.equals("9"))
			letterLabel.setText("WXYZ");

		if (number.equals("0"))
			letterLabel.setText("+");

	}

	// Used for setting keypad number buttons clickable/unclickable
	private void setKeypadClickable(boolean status)
	{
		keypadLayout1.setClickable(status);
		keypadLayout2.setClickable(status);
		keypadLayout3.setClickable(status);
		keypadLayout4.setClickable(status);
		keypadLayout5.setClickable(status);
		keypadLayout6.setClickable(status);
		keypadLayout7.setClickable(status);
		keypadLayout8.setClickable(status);
		keypadLayout9.setClickable(status);
		keypadLayout0.setClickable(status);
		keypadLayout1.setClickable(status);

	}

	// Loading banner ad
	private void loadBannerAd()
	{
		// Banner Ads
		final AdView bannerAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
                .build();

		bannerAdView.loadAd(adRequest);

		// The listener only defers to the default behaviour, so a loaded banner triggers nothing
		// extra.
		bannerAdView.setAdListener(new AdListener()
		{
			@Override
			public void onAdLoaded()
			{
				super.onAdLoaded();
			}
		});

		// The interstitial is requested at the same time as the banner, at the end of onCreate.
		loadInterstitialAd();

	}

	// Loading Interstitial Ad
	private void loadInterstitialAd()
	{
		// Create the interstitial.
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getResources().getString(R.string.adsInterstitialID));

		// Create ad request.
		AdRequest adRequest = new AdRequest.Builder().build();

		// Begin loading your interstitial.
		interstitialAd.loadAd(adRequest);

		// The interstitial is shown as soon as it finishes loading, while the lock screen is in
		// front.
		interstitialAd.setAdListener(new AdListener()
		{
			@Override
			public void onAdLoaded()
			{
				showInterstitialAd();
			}
		});
	}

	private void showInterstitialAd()
	{
		// isLoaded keeps show from being called before an ad is ready.
		if (interstitialAd != null && interstitialAd.isLoaded())
		{
			interstitialAd.show();
		}
	}

	// Used for resizing the container according to different screen resolutions
	private void resizeContainer()
	{
		// Taking reference of LinearLayout containing button to resize it
		// Depending on the screen resolution
		float scale = getResources().getDisplayMetrics().density;

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int densityDpi = metrics.densityDpi;
		// Densities up to 240 dpi other than exactly 160 get 245x290 dp, 160 dpi gets 275x330 dp,
		// and higher densities keep the layout size. At 240 dpi with density 1.5 this gives
		// 367x435 px; at 160 dpi with density 1.0 it gives 275x330 px.
		if (densityDpi <= 240 && densityDpi != 160)
		{
			ViewGroup.LayoutParams params = pinContainer.getLayoutParams();

			float desiredWidth = (245);
			float desiredHeight = (290);

			params.width = (int) (desiredWidth * scale);
			params.height = (int) (desiredHeight * scale);

			pinContainer.setLayoutParams(params);
		} else if (densityDpi == 160)
		{
			ViewGroup.LayoutParams params = pinContainer.getLayoutParams();

			float desiredWidth = (275);
			float desiredHeight = (330);

			params.width = (int) (desiredWidth * scale);
			params.height = (int) (desiredHeight * scale);

			pinContainer.setLayoutParams(params);
		}
	}

	// Loading wallpaper from WallpaperManager
	private void loadWallpaperBackground()
	{
		try
		{
			// Any exception while reading the wallpaper is printed, and the background view keeps
			// whatever the layout gave it.
			@SuppressWarnings("deprecation") WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);

			ImageView backgroundImage = (ImageView) findViewById(R.id.ImageViewBackground);
			backgroundImage.setVisibility(View.VISIBLE);
			backgroundImage.setImageDrawable(wallpaperManager.getDrawable());
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// Used for randomizing keypad
	private void randomizeKeypad()
	{
		// Starts from the strings "0" to "9". Each draw takes a random index below the current
		// size and removes that entry by value, so the ten buttons get each digit exactly once.
		// For example, a first draw of 0.37 gives index 3, which is "3", leaving nine entries.
		ArrayList<String> numbersList = new ArrayList<String>();
		for (int i = 0; i < 10; i++)
		{
			numbersList.add(i + "");
		}

		// numbersList is an ArrayList of String, so remove(number) is remove(Object) and deletes
		// by value rather than by index.
		String number = numbersList.get((int) (Math.random() * numbersList.size()));
		numbersList.remove(number);

		keypadButton1.setText(number);
		setLetters(keypadLetters1, number);

		number = numbersList.get((int) (Math.random() * numbersList.size()));
		numbersList.remove(number);

		keypadButton2.setText(number);
		setLetters(keypadLetters2, number);

		number = numbersList.get((int) (Math.random() * numbersList.size()));
		numbersList.remove(number);

		keypadButton3.setText(number);
		setLetters(keypadLetters3, number);

		number = numbersList.get((int) (Math.random() * numbersList.size()));
		numbersList.remove(number);

		keypadButton4.setText(number);
		setLetters(keypadLetters4, number);

		number = numbersList.get((int) (Math.random() * numbersList.size()));
		numbersList.remove(number);

		keypadButton5.setText(number);
		setLetters(keypadLetters5, number);

		number = numbersList.get((int) (Math.random() * numbersList.size()));
		numbersList.remove(number);

		keypadButton6.setText(number);
		setLetters(keypadLetters6, number);

		number = numbersList.get((int) (Math.random() * numbersList.size()));
		numbersList.remove(number);

		keypadButton7.setText(number);
		setLetters(keypadLetters7, number);

		number = numbersList.get((int) (Math.random() * numbersList.size()));
		numbersList.remove(number);

		keypadButton8.setText(number);
		setLetters(keypadLetters8, number);

		number = numbersList.get((int) (Math.random() * numbersList.size()));
		numbersList.remove(number);

		keypadButton9.setText(number);
		setLetters(keypadLetters9, number);

		number = numbersList.get((int) (Math.random() * numbersList.size()));
		numbersList.remove(number);

		keypadButton10.setText(number);
		setLetters(keypadLetters10, number);

	}

	// Checking PIN
	private void checkPin()
	{

		// Any earlier wrong-PIN message is hidden before each comparison.
		wrongPinText.setVisibility(View.GONE);
		// checkPin runs after every keypress, so the match is found as soon as the last correct
		// digit is typed, with no confirm key.
		if (enteredPin.equals(storedPin))
		{
			setKeypadClickable(true);

			pinDisplay.setVisibility(View.INVISIBLE);
			wrongPinText.setVisibility(View.VISIBLE);
			wrongPinText.setText("Loading..");

			// Launched by the user, a correct PIN goes to security-question setup if no question
			// is stored, and otherwise to MainActivity.
			if (!fromService)
			{
				// Checking if security question setup is done or not
				// If the security question setup is not done..
				if (preferences.getString(AppConstants.SECURITY_QUESTION, "").equals(""))
				{
					startActivity(new Intent(Activity_Login.this, Activity_Security_Question_Setup.class));
				}
				// You may continue to open the apps you have locked
				else
				{
					startActivity(new Intent(Activity_Login.this, MainActivity.class));
				}
			}

			// If the LoginActivity is called from service
			else
			{

				// Informing the service that the user has entered
				// correct PIN
				ServiceWindowChangeDetecting.correctPinEntered = true;
			}

			// Both routes close the lock screen once the PIN matches.
			finish();
		}

		// PIN does not match..
		// Shake like anything
		else
		{

			// A shorter partial entry does nothing. Only an entry of full length counts as wrong:
			// with storedPin "1234", typing "12" waits, while "1235" triggers the shake and reset.
			if (enteredPin.length() == storedPin.length())
			{
				// Wrong pin
					playShakeAnimation();

					setKeypadClickable(false);

				// The 500 ms delay lets the shake play before enteredPin and the display are
				// cleared and the keypad is made clickable again.
				new Handler().postDelayed(new Runnable()
				{

					@Override
					public void run()
					{
						try
						{

							enteredPin = "";
							pinDisplay.setText("");
							wrongPinText.setVisibility(View.VISIBLE);
							setKeypadClickable(true);

                        } catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 500);

				// BREAK_IN_ALERT defaults to "true", so a photo is taken unless the setting was
				// explicitly turned off.
				if (preferences.getString(AppConstants.BREAK_IN_ALERT, "true").equals("true"))
				{
					// Take Photo
					new TakePhotoTask().execute();
				}

				}

			}

	}

	// Play shake animation before resetting entered PIN
	private void playShakeAnimation()
	{
		// The shake runs on pinDisplay only, so the wrong digits stay visible until the delayed
		// reset clears them.
		Animation wrongPassword = AnimationUtils.loadAnimation(Activity_Login.this, R.anim.shake);
		pinDisplay.startAnimation(wrongPassword);
	}

	@Override
	public void onBackPressed()
	{
		// Starting the home launcher before super.onBackPressed finishes this activity sends Back
		// to the home screen instead of the screen underneath.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		super.onBackPressed();
	}

	/**
	 * Ask for Camera permission
	 */
	private void requestCameraPermission()
	{

		// Checking for Marshmallow permissions
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			// Request code 100 marks the camera request, so onRequestPermissionsResult can tell it
			// apart from the storage request, code 101.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
			{
				requestPermissions(new String[]
						{ Manifest.permission.CAMERA }, 100);
				return;
			}
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults)
	{
		switch (requestCode)
		{
			case 100:
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED)
				{
					Toast.makeText(this, "CAMERA permission is necessary for Break-in Alerts", Toast.LENGTH_SHORT).show();
				}
				break;
			case 101:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					// Once storage is granted, the camera request and folder creation run, as they
					// would have if storage had already been granted.
					requestCameraPermission();
					createAppDirectories();

				} else
				{
					Toast.makeText(this, "WRITE_EXTERNAL_STORAGE permission is necessary for Break-in Alerts",
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Ask for Storage permission first
	 */
	private void requestStoragePermissions()
	{
		// Checking for Marshmallow permissions
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			// From Android M on, storage needs a runtime grant; if it is missing, the camera
			// request and folder creation wait for the result callback.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
			{
				requestPermissions(new String[]
						{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, 101);
				return;
			} else
			{
				requestCameraPermission();

				createAppDirectories();
			}
		} else
		{
			// Permissions already exists..
			createAppDirectories();
		}
	}

	// Create necessary app directories
    @SuppressWarnings("ResultOfMethodCallIgnored")
    private void createAppDirectories()
	{
		// mkdir creates only one level, so APP_FOLDER has to exist before BREAK_IN_FOLDER and
		// DATA_FOLDER inside it, and DATA_FOLDER before DATA_SUB_FOLDER. The checks run in that
		// order.
		if (!new File(Environment.getExternalStorageDirectory() + "/" + AppConstants.APP_FOLDER).exists())
			new File(Environment.getExternalStorageDirectory() + "/" + AppConstants.APP_FOLDER).mkdir();

		if (!new File(Environment.getExternalStorageDirectory() + "/" + AppConstants.SECONDARY_FOLDER).exists())
			new File(Environment.getExternalStorageDirectory() + "/" + AppConstants.SECONDARY_FOLDER).mkdir();

		// Directory for storing break-in photos
		if (!new File(Environment.getExternalStorageDirectory() + "/" + AppConstants.APP_FOLDER + "/" + AppConstants.BREAK_IN_FOLDER)
				.exists())
			new File(Environment.getExternalStorageDirectory() + "/" + AppConstants.APP_FOLDER + "/" + AppConstants.BREAK_IN_FOLDER).mkdir();

		if (!new File(Environment.getExternalStorageDirectory() + "/" + AppConstants.APP_FOLDER + "/" + AppConstants.DATA_FOLDER)
				.exists())
			new File(Environment.getExternalStorageDirectory() + "/" + AppConstants.APP_FOLDER + "/" + AppConstants.DATA_FOLDER).mkdir();

		if (!new File(Environment.getExternalStorageDirectory() + "/" + AppConstants.APP_FOLDER + "/" + AppConstants.DATA_FOLDER + "/"
				+ AppConstants.DATA_SUB_FOLDER).exists())
			new File(Environment.getExternalStorageDirectory() + "/" + AppConstants.APP_FOLDER + "/" + AppConstants.DATA_FOLDER + "/"
					+ AppConstants.DATA_SUB_FOLDER).mkdir();
	}

	// Takes photo using frontal camera
	private void takePhoto()
	{
		try
		{
			if (camera != null)
			{

				// The Camera API needs a running preview to take a picture, and the preview stops
				// after each one, so it is restarted before every capture.
				camera.startPreview();
					camera.takePicture(null, null, pictureCallback);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// Saves the intruder's photo and records the break-in attempt
	private void saveIntruderPhoto()
	{
		// A landscape frame, wider than it is tall, is turned 270 degrees to portrait before
		// saving.
		if (capturedPhoto.getHeight() < capturedPhoto.getWidth())
		{
			capturedPhoto = rotateBitmap(capturedPhoto, 270f);
		}

		// The timestamp is day-month-year, then hours, minutes and seconds; the leading dot makes
		// the file name hidden by the usual Unix convention.
		String date = new SimpleDateFormat("dd-MM-yyyy_HHmmss").format(new Date());
		String imagePath = saveBitmap(capturedPhoto, "." + date);

		if (appName == null)
			appName = "APP Lock";

		if (appName.equals(""))
		{
			appName = "APP Lock";
		}

		// imagePath is null when saveBitmap failed; the record is added in either case.
		intruderReporter.addBreakInAlert(appName, date, imagePath);
	}

	// Finds front camera id
	private int findFrontCameraId()
	{
		// -1 means no front camera was found; otherwise the first front-facing index is returned.
		int cameraId = -1;

		// Search for the front facing camera
		int numberOfCameras = Camera.getNumberOfCameras();
		for (int i = 0; i < numberOfCameras; i++)
		{
			CameraInfo info = new CameraInfo();
			Camera.getCameraInfo(i, info);
			if (info.facing == CameraInfo.CAMERA_FACING_FRONT)
			{
				cameraId = i;

				break;
			}
		}
		return cameraId;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		try
		{
			// If no front camera was opened, camera is null here, the catch below swallows the
			// exception, and pictureCallback stays unset.
			cameraParameters = camera.getParameters();

			int w = 320;
			int h = 240;

			List<Size> supportedPreviewSizes = camera.getParameters().getSupportedPreviewSizes();

			for (int i = 0; i < supportedPreviewSizes.size(); i++)
			{
				Size s = supportedPreviewSizes.get(i);
				// The last supported size whose width lies strictly between 1200 and 1400 wins.
				// For example, from 640x480, 1280x720 and 1920x1080 it picks 1280x720; if none
				// match, 320x240 is kept.
				if (s.width > 1200 && s.width < 1400)
				{
					h = s.height;
					w = s.width;
				}
			}

			if (w != 0 && h != 0)
				cameraParameters.setPreviewSize(w, h);

			camera.setParameters(cameraParameters);
			camera.startPreview();

			// Take new picture when user enters incorrect PIN
			pictureCallback = new PictureCallback()
			{
				@Override
				public void onPictureTaken(byte[] data, Camera camera)
				{
					// data is the JPEG delivered by takePicture; it is decoded here and saved on a
					// background thread by SavePhotoTask.
					capturedPhoto = BitmapFactory.decodeByteArray(data, 0, data.length);

					new SavePhotoTask().execute();
				}
			};

		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		try
		{
			if (findFrontCameraId() != -1)
			{
				camera = Camera.open(findFrontCameraId());
				camera.setPreviewDisplay(holder);
			}
		} catch (IOException exception)
		{
			// When setPreviewDisplay throws an IOException, the camera is released so it is not
			// left open without a preview.
			camera.release();
			camera = null;
		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// Releasing the camera when the surface goes away frees it for other apps, and the null
		// lets takePhoto skip capture afterwards.
		if (camera != null)
		{
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	//Fingerprint authentication methods
    /**
     * Setup fingerprint helper library
     */
    private void setupFingerprint() {
        fingerprintHelper = new com.pro100svitlo.fingerprintAuthHelper.e
                .a_2(this, this)
                .a(90000L)
                .a(MainActivity.class.getSimpleName())
                .a(true)
                .e();

        // The status text keeps its layout value unless both helper checks return true.
        if (fingerprintHelper.d() && fingerprintHelper.c()) {
            statusText.setText(getString(R.string.use_fingerprint_or_enter_pin));
        } else {
            Log.d("TAG", "Fingerprint not supported");
        }


        // If user does not want to use the fingerprint
        String useFingerprint = preferences.getString(AppConstants.USE_FINGERPRINT, "false");

        // With the defaults, USE_FINGERPRINT "false" and FINGERPRINT_UNLOCK "true", a fresh
        // install takes the PIN-only branch below.
        String requirePin = preferences.getString(AppConstants.FINGERPRINT_UNLOCK, "true");

        // Fingerprint is turned off in the settings
        if (useFingerprint.equals("false") || requirePin.equals("false")) {
            // Stops fingerprint helper from prompting fingerprint authentication
            fingerprintHelper.g();

            // Load some more message..
            statusText.setText(getString(R.string.enter_pin_to_unlock));
        }
    }

    // If fingerprint is matched
    private void onFingerprintAuthenticated() {
        // Fingerprint success reuses the PIN path: setting enteredPin to storedPin forces
        // checkPin's match branch, so routing and the service flag behave as they would for a
        // typed PIN.
        enteredPin = storedPin;
        checkPin();
    }

    // Shows the no-match message
    private void showNoMatch() {
        statusText.setText(getString(R.string.no_match));
    }

    // Shows the fingerprint or PIN hint
    private void showFingerprintHint() {
        statusText.setText(getString(R.string.use_fingerprint_or_enter_pin));
    }

    @Override
    public void a(boolean success, int errCode, CharSequence charSequence) {
        if (success) {
            onFingerprintAuthenticated();
        } else {
            if (fingerprintHelper != null) {
                // Only error code 208 changes the status text, showing the helper's message; any
                // other failure code leaves it unchanged.
                switch (errCode) {
                    // Shows the message reported by the helper for this error code
                    case 208:
                        statusText.setText(charSequence);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void a(boolean listening, long duration) {
        if (listening) {
            showFingerprintHint();
        } else {
            showNoMatch();
        }
        // A positive duration overwrites the text set just above with the no-match message, even
        // while listening.
        if (duration > 0L) {
            statusText.setText(getString(R.string.no_match));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // If user does not want to use the fingerprint
        String useFingerprint = preferences.getString(AppConstants.USE_FINGERPRINT, "false");

        String requirePin = preferences.getString(AppConstants.FINGERPRINT_UNLOCK, "true");

        // Start listening only when fingerprint is turned on in the settings
        if (useFingerprint.equals("true") && requirePin.equals("true")) {
            // The same preferences are read again on each resume, so a settings change made
            // elsewhere applies the next time this screen comes back.
            fingerprintHelper.f();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        fingerprintHelper.g();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        fingerprintHelper.h();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The outgoing state bundle is passed to the helper, which receives it back in
        // onRestoreInstanceState.
        fingerprintHelper.a(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        fingerprintHelper.b(savedInstanceState);
    }

	public void BACK(View v)
	{
		// On an empty entry Backspace does nothing; otherwise it removes one character, and
		// checkPin is not called.
		if (enteredPin.length() > 0)
		{
			enteredPin = enteredPin.substring(0, enteredPin.length() - 1);
			pinDisplay.setText(enteredPin);
		}
	}

	public void BEIGHT(View v)
	{
		// After shuffling, this cell may show any digit; if randomizeKeypad put "3" here, this key
		// appends "3".
		String s = keypadButton8.getText().toString();

		enteredPin += s;
		pinDisplay.setText(enteredPin);

		checkPin();
	}

	public void BFIVE(View v)
	{
		String s = keypadButton5.getText().toString();

		enteredPin += s;
		pinDisplay.setText(enteredPin);

		checkPin();
	}

	public void BFOUR(View v)
	{
		String s = keypadButton4.getText().toString();

		enteredPin += s;
		pinDisplay.setText(enteredPin);

		checkPin();
	}

	public void BNINE(View v)
	{
		String s = keypadButton9.getText().toString();

		enteredPin += s;
		pinDisplay.setText(enteredPin);

		checkPin();

	}

	public void BONE(View v)
	{

		String s = keypadButton1.getText().toString();

		enteredPin += s;
		pinDisplay.setText(enteredPin);

		checkPin();

	}

	public void BSEVEN(View v)
	{
		String s = keypadButton7.getText().toString();

		enteredPin += s;
		pinDisplay.setText(enteredPin);

		checkPin();
	}

	public void BSIX(View v)
	{
		String s = keypadButton6.getText().toString();

		enteredPin += s;
		pinDisplay.setText(enteredPin);

		checkPin();
	}

	public void BTHREE(View v)
	{
		String s = keypadButton3.getText().toString();

		enteredPin += s;
		pinDisplay.setText(enteredPin);

		checkPin();
	}

	public void BTWO(View v)
	{
		String s = keypadButton2.getText().toString();

		enteredPin += s;
		pinDisplay.setText(enteredPin);

		checkPin();

	}

	public void BZERO(View v)
	{
		// The zero handler reads keypadButton10, the tenth label, which shows whichever digit
		// randomizeKeypad gave it.
		String s = keypadButton10.getText().toString();

		enteredPin += s;
		pinDisplay.setText(enteredPin);

		checkPin();

	}

}
