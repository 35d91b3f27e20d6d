/*
 * Sets up the vault screen. It reads a saved theme index and tab colour from shared preferences
 * and applies the theme before inflating the layout. It then seeds one image folder and one video
 * folder if either table is empty, builds a two-tab pager, asks for storage permission and finally
 * loads ads. The order in onCreate matters: setTheme must come before setContentView, and the
 * views must be looked up before the colour is applied and the pager is attached. The banner
 * follows the activity's pause, resume and destroy calls.
 */
package app.lock.app.vault;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import app.lock.app.utils.AppConstants;
import app.lock.app.utils.VaultDatabase;

import photo.video.locker.R;

public class Activity_Vault extends AppCompatActivity
 {
    ViewPager viewPager;
    TabLayout tabLayout;
    VaultDatabase dbHelper;
    /**
     * Read from preferences in onCreate. Values 0 to 15 each select a style in applyTheme; any
     * other value matches no branch and leaves the theme unchanged.
     */
    int themeIndex;
    /**
     * Colour int for the tab bar. It falls back to colorPrimary when no colour has been saved.
     */
    int tabColor;
    AdView adView;
    InterstitialAd interstitialAd;


    /**
     * Needs setContentView to have run first, because the banner view is looked up in the inflated
     * layout. One request object is built and used for both ads.
     */
    private void initAds() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.adsInterstitialID));
        adView = (AdView) findViewById(R.id.adView);
        final AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        interstitialAd.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
        // Show the interstitial as soon as it has loaded
        interstitialAd.setAdListener(new AdListener() {
            public void onAdLoaded() {
                showInterstitial();
            }
        });
    }

    /**
     * Does nothing unless the interstitial exists and has finished loading. In this class it is
     * called only from the interstitial's load callback.
     */
    private void showInterstitial() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Must run before setContentView so that the style applies to the inflated views. For example,
     * themeIndex 3 selects MyNoActionBarShadowTheme3.
     */
    private void applyTheme() {
        if (themeIndex == 0) {
            setTheme(R.style.MyNoActionBarShadowTheme);
        }
        if (themeIndex == 1) {
            setTheme(R.style.MyNoActionBarShadowTheme1);
        }
        if (themeIndex == 2) {
            setTheme(R.style.MyNoActionBarShadowTheme2);
        }
        if (themeIndex == 3) {
            setTheme(R.style.MyNoActionBarShadowTheme3);
        }
        if (themeIndex == 4) {
            setTheme(R.style.MyNoActionBarShadowTheme4);
        }
        if (themeIndex == 5) {
            setTheme(R.style.MyNoActionBarShadowTheme5);
        }
        if (themeIndex == 6) {
            setTheme(R.style.MyNoActionBarShadowTheme6);
        }
        if (themeIndex == 7) {
            setTheme(R.style.MyNoActionBarShadowTheme7);
        }
        if (themeIndex == 8) {
            setTheme(R.style.MyNoActionBarShadowTheme8);
        }
        if (themeIndex == 9) {
            setTheme(R.style.MyNoActionBarShadowTheme9);
        }
        if (themeIndex == 10) {
            setTheme(R.style.MyNoActionBarShadowTheme10);
        }
        if (themeIndex == 11) {
            setTheme(R.style.MyNoActionBarShadowTheme11);
        }
        if (themeIndex == 12) {
            setTheme(R.style.MyNoActionBarShadowTheme12);
        }
        if (themeIndex == 13) {
            setTheme(R.style.MyNoActionBarShadowTheme13);
        }
        if (themeIndex == 14) {
            setTheme(R.style.MyNoActionBarShadowTheme14);
        }
        if (themeIndex == 15) {
            setTheme(R.style.MyNoActionBarShadowTheme15);
        }
    }

    private void applyTabColor() {
        tabLayout.setBackgroundColor(tabColor);
    }

    /**
     * Seeds a default folder for each media type whose table is empty, so the vault opens with at
     * least one image folder and one video folder. If a query returns a null cursor, seeding for
     * that type is skipped.
     */
    private void ensureDefaultFolders() {
        Cursor cursor = dbHelper.getImageFolders();
        if (cursor != null && cursor.getCount() == 0) {
            dbHelper.addImageFolder("My Images");
        }
        if (cursor != null) {
            cursor.close();
        }
        cursor = dbHelper.getVideoFolders();
        if (cursor != null) {
            if (cursor.getCount() == 0) {
                dbHelper.addVideoFolder("My Videos");
            }
            cursor.close();
        }
    }

    /**
     * Pages follow addFragment order: position 0 is the Images tab and position 1 is the Videos
     * tab. setupWithViewPager reads the tab titles from the adapter, so it runs after setAdapter.
     */
    private void setupViewPager() {
        VaultPagerAdapter adapter = new VaultPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new VaultFolderFragment(), "Images");
        adapter.addFragment(new VaultFoldersFragment(), "Videos");
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void requestStoragePermission() {
        // The check runs only on API 23 and later; earlier versions grant the permission at
        // install time. Request code 101 is matched in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPreferences = getSharedPreferences(AppConstants.PREFS_NAME, MODE_PRIVATE);
        themeIndex = sharedPreferences.getInt(AppConstants.PREF_THEME, 0);
        // The same PREF_COLOR key is read by the image folder fragment for its accent colour, so
        // the tabs and dialogs share one colour.
        tabColor = sharedPreferences.getInt(AppConstants.PREF_COLOR, getResources().getColor(R.color.colorPrimary));
        applyTheme();
        setContentView(R.layout.vault_activity_vault);
        // Zero elevation removes the shadow between the action bar and the tab bar below it.
        getSupportActionBar().setElevation(0.0f);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Vault");
        // Must exist before ensureDefaultFolders queries it.
        dbHelper = new VaultDatabase(this);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        applyTabColor();
        // Runs before the pager is built.
        ensureDefaultFolders();
        setupViewPager();
        requestStoragePermission();
        initAds();
    }

    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }

        super.onDestroy();
    }

    /**
     * The up arrow enabled in onCreate simply finishes this activity.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    /**
     * A denial only shows a toast. The activity keeps running and does not ask again.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 101:
                // Results are empty when the request was cancelled
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "WRITE_EXTERNAL_STORAGE permission is necessary for Vault", Toast.LENGTH_SHORT).show();
                    break;
                }
                break;
        }
    }

    /**
     * Resumes the banner before the superclass call; onPause pauses it in the same way.
     */
    public void onResume() {
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }
}
