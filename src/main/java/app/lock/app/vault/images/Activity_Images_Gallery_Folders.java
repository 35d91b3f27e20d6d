/*
 * Shows the device's image folders as a grid of thumbnails so the user can pick a folder to open
 * in the image screen. Each resume starts a background task that reads every image file path from
 * MediaStore and groups the paths by parent directory into three parallel lists: names, paths and
 * first image. It sorts those lists by folder name, then on the main thread sizes the grid cells
 * and attaches the adapter. The adapter reads all three lists by position, so they must stay
 * aligned and of equal length. Tapping a cell opens Activity_Images_Gallery_Images with that
 * folder's path, the forwarded folder name and every image path; an interstitial ad is requested
 * at creation and shown once it loads.
 */
package app.lock.app.vault.images;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.lock.app.utils.AppConstants;
import app.lock.app.utils.VaultDatabase;

import org.ece.owngallery.ui.helpercomponent.ApplicationOwnGallery;

import photo.video.locker.R;

public class Activity_Images_Gallery_Folders extends AppCompatActivity {

    int themeIndex;
    /**
     * Every image file path from the latest MediaStore query, rebuilt on each reload and passed
     * whole to the next screen as PHONE_PATHS.
     */
    ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * folderNames, folderPaths and firstImagePaths are parallel: index k in each describes the
     * same folder, and sortFolders reorders all three together.
     */
    ArrayList<String> folderNames = new ArrayList<>();
    ArrayList<String> folderPaths = new ArrayList<>();
    ArrayList<String> firstImagePaths = new ArrayList<>();
    GridView gridView;
    /**
     * Width and height of each grid cell in pixels; it is 100 until updateGrid computes it from
     * the screen width.
     */
    int thumbSize = 100;
    FloatingActionButton fab;
    ProgressBar progressBar;
    /**
     * Received as FOLDER_NAME and forwarded unchanged on every folder click; it stays empty when
     * the intent carries no extras.
     */
    String folderName = "";
    InterstitialAd interstitialAd;
    VaultDatabase galleryHelper;
    FolderLoaderTask folderLoader;

    /**
     * Masks screenLayout down to its size bits; a large or xlarge screen counts as a tablet, which
     * makes updateGrid use four columns instead of two.
     */
    private boolean isTablet(Context context) {
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.adsInterstitialID));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        // The listener shows the ad as soon as it finishes loading, so it appears over this screen
        // without any user action.
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                showInterstitialAd();
            }
        });
    }

    private void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        themeIndex = getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE).getInt(AppConstants.PREF_THEME, 0);
        // The theme has to be set before setContentView so that the layout inflates with the
        // chosen style.
        applyTheme();
        setContentView(R.layout.vault_fragment_images);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Add Images");
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            folderName = extras.getString("FOLDER_NAME");
        }
        gridView = (GridView) findViewById(R.id.gridView1);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        // The floating button from the layout is hidden; this screen only picks a folder.
        fab.setVisibility(View.GONE);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        galleryHelper = new VaultDatabase(this);
        loadInterstitialAd();
    }

    /**
     * Indexes 0 to 15 each map to one style; any other stored value sets no theme and leaves the
     * activity's declared one.
     */
    private void applyTheme() {
        if (themeIndex == 0) {
            setTheme(R.style.AppThemeForAll);
        }
        if (themeIndex == 1) {
            setTheme(R.style.AppThemeForAll1);
        }
        if (themeIndex == 2) {
            setTheme(R.style.AppThemeForAll2);
        }
        if (themeIndex == 3) {
            setTheme(R.style.AppThemeForAll3);
        }
        if (themeIndex == 4) {
            setTheme(R.style.AppThemeForAll4);
        }
        if (themeIndex == 5) {
            setTheme(R.style.AppThemeForAll5);
        }
        if (themeIndex == 6) {
            setTheme(R.style.AppThemeForAll6);
        }
        if (themeIndex == 7) {
            setTheme(R.style.AppThemeForAll7);
        }
        if (themeIndex == 8) {
            setTheme(R.style.AppThemeForAll8);
        }
        if (themeIndex == 9) {
            setTheme(R.style.AppThemeForAll9);
        }
        if (themeIndex == 10) {
            setTheme(R.style.AppThemeForAll10);
        }
        if (themeIndex == 11) {
            setTheme(R.style.AppThemeForAll11);
        }
        if (themeIndex == 12) {
            setTheme(R.style.AppThemeForAll12);
        }
        if (themeIndex == 13) {
            setTheme(R.style.AppThemeForAll13);
        }
        if (themeIndex == 14) {
            setTheme(R.style.AppThemeForAll14);
        }
        if (themeIndex == 15) {
            setTheme(R.style.AppThemeForAll15);
        }
    }

    /**
     * Sorts the three parallel lists by folder name. Each sorted name is found with indexOf in
     * what is left of the unsorted lists and then removed from all three, so two folders with the
     * same name are taken one at a time in their original order. Example: names [b, a] and paths
     * [/x/b, /y/a] give sorted [a, b]; a is at index 1 and takes /y/a, leaving [b]; b is then at
     * index 0 and takes /x/b. The comparison is case-sensitive, so "Zoo" sorts before "apps".
     */
    private void sortFolders() {
        List<String> sortedFolders = new ArrayList<String>(folderNames);
        List<String> folderPathsList = new ArrayList<String>();
        List<String> firstImagePathList = new ArrayList<String>();
        Collections.sort(sortedFolders);
        for (int i = 0; i < sortedFolders.size(); i++) {
            String folderValue = sortedFolders.get(i);
            int index = folderNames.indexOf(folderValue);
            folderPathsList.add(folderPaths.get(index));
            firstImagePathList.add(firstImagePaths.get(index));
            folderNames.remove(index);
            folderPaths.remove(index);
            firstImagePaths.remove(index);
        }
        folderNames = new ArrayList<String>(sortedFolders);
        folderPaths = new ArrayList<String>(folderPathsList);
        firstImagePaths = new ArrayList<String>(firstImagePathList);
    }

    /**
     * Counts the images whose direct parent directory equals folder, scanning every path on each
     * call. Images in subfolders are not counted. It runs for each bound cell, so its cost grows
     * with the number of images times the number of cells shown.
     */
    public String countImagesInFolder(String folder) {
        int matches = 0;
        for (int i = 0; i < imagePaths.size(); i++) {
            String img = imagePaths.get(i);
            String imgFolder = img.substring(0, img.lastIndexOf("/"));
            if (imgFolder.equals(folder))
                matches = matches + 1;
        }
        return matches + "";
    }

    /**
     * Groups imagePaths by parent directory in first-seen order. The first image met in each
     * directory becomes that folder's thumbnail. A folder is identified by its full path, so
     * same-named folders in different places stay separate entries.
     */
    public void buildFolderLists() {
        folderNames = new ArrayList<String>();
        folderPaths = new ArrayList<String>();
        firstImagePaths = new ArrayList<String>();
        for (int i = 0; i < imagePaths.size(); i++) {
            String imagePath = imagePaths.get(i);
            String folderPath = imagePath.substring(0, imagePath.lastIndexOf("/"));
            // Example: "/storage/emulated/0/DCIM/Camera/a.jpg" gives folderPath
            // "/storage/emulated/0/DCIM/Camera" and folderName "Camera". This local shadows the
            // field that is forwarded as FOLDER_NAME.
            String folderName = folderPath.substring(folderPath.lastIndexOf("/") + 1, folderPath.length());
            // The first path always starts a folder; a later one is added only if no existing
            // entry has an equal path.
            if (folderPaths.size() == 0) {
                folderNames.add(folderName);
                folderPaths.add(folderPath);
                firstImagePaths.add(imagePath);
            } else {
                boolean found = false;
                for (int j = 0; j < folderPaths.size(); j++) {
                    if (folderPaths.get(j).equals(folderPath))
                        found = true;
                }
                if (!found) {
                    folderNames.add(folderName);
                    folderPaths.add(folderPath);
                    firstImagePaths.add(imagePath);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new task is created on each resume because an AsyncTask instance can be executed only
        // once.
        folderLoader = new FolderLoaderTask();
        folderLoader.execute(new String[0]);
    }

    @Override
    public void onPause() {
        super.onPause();
        // A reload still running is dropped, so it can't attach the grid while the next one
        // rebuilds the lists.
        folderLoader.cancel(false);
    }

    /**
     * doInBackground runs loadImagePaths off the main thread, which writes the activity's list
     * fields; onPostExecute then calls updateGrid on the main thread to size and show the grid.
     */
    class FolderLoaderTask extends AsyncTask {

        ContentResolver cr;

        /**
         * The result is left in the activity fields rather than returned, so this returns null. A
         * null cursor leaves all lists empty, and the grid then shows no cells.
         */
        protected String loadImagePaths(String... urls) {
            imagePaths = new ArrayList<String>();
            cr = getContentResolver();
            String[] proj = {
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.TITLE,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.MIME_TYPE,
                    MediaStore.Images.Media.SIZE,
            };
            Cursor query = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    proj, null, null, null);
            // moveToFirst is false when there are no rows, so the do-while body never runs on an
            // empty result.
            if (query !=null && query.moveToFirst()) {
                do {
                    String path = query.getString(query
                            .getColumnIndex(MediaStore.Images.Media.DATA));
                    imagePaths.add(path);
                } while (query.moveToNext());
            }
            // The cursor is closed whether or not it had rows.
            if (query != null) {
                query.close();
            }
            buildFolderLists();
            sortFolders();
            return null;
        }

        protected void updateGrid(String result) {
            super.onPostExecute("");
            int columnCount = 2;
            if (isTablet(Activity_Images_Gallery_Folders.this)) {
                columnCount = 4;
            }
            // The row has columnCount + 1 gaps of 10dp. Example: a 1080 px display with 2 columns,
            // where dpToPx(10) gives 30, yields (1080 − 3 × 30) / 2 = 495 px per cell.
            thumbSize = (ApplicationOwnGallery.displaySize.x - (columnCount + 1) * ApplicationOwnGallery.dpToPx(10.0F)) / columnCount;
            gridView.setColumnWidth(thumbSize);
            // Re-attaching the adapter makes the grid read the freshly sorted lists.
            gridView.setAdapter(adapter);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        protected void onPostExecute(Object result) {
            updateGrid((String) result);
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            // The grid reads no list while they are rebuilt off the main thread; updateGrid
            // attaches it again.
            gridView.setAdapter(null);
            imagePaths = new ArrayList<String>();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return loadImagePaths((String[]) objects);
        }
    }

    /**
     * Positions index the three parallel lists directly, and the count comes from folderPaths.
     */
    private BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return folderPaths.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @SuppressLint({"ViewHolder", "InflateParams"})
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.vault_fragment_images_folder_list_items, viewGroup, false);
            }
            // Every cell, new or recycled, is forced square at thumbSize so that it matches the
            // column width set in updateGrid.
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = thumbSize;
            layoutParams.height = thumbSize;
            view.setLayoutParams(layoutParams);
            // The tag stores the position so the click listener reads the position of the view
            // being clicked rather than a captured index.
            view.setTag(i);
            TextView textViewFolderName = (TextView) view.findViewById(R.id.textViewFolderName);
            TextView textViewFolderItemCount = (TextView) view.findViewById(R.id.textViewFolderItemCount);
            ImageView imageView1 = (ImageView) view.findViewById(R.id.imageView1);
            ImageView imageViewMenu = (ImageView) view.findViewById(R.id.imageViewMenu);
            imageViewMenu.setImageResource(R.drawable.ic_sd_card);
            textViewFolderName.setText(folderNames.get(i));
            textViewFolderItemCount.setText(countImagesInFolder(folderPaths.get(i)));
            String firstImagePath = firstImagePaths.get(i);
            // Loads the folder's first image from its file, resized to the thumbnail size and
            // center-cropped to fill the square.
            Picasso.with(view.getContext())
                    .load(new File(firstImagePath))
                    .resize(AppConstants.THUMBNAIL_SIZE, AppConstants.THUMBNAIL_SIZE)
                    .centerCrop()
                    .into(imageView1);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Activity_Images_Gallery_Folders.this, Activity_Images_Gallery_Images.class);
                    intent.putExtra("FOLDER_PATH", folderPaths.get((Integer) view.getTag()));
                    // This sends the field received by this activity, not the name of the tapped
                    // folder.
                    intent.putExtra("FOLDER_NAME", folderName);
                    intent.putStringArrayListExtra("PHONE_PATHS", imagePaths);
                    startActivity(intent);
                }
            });
            // Root of the storage holding the vault; folders under it get the SD card icon
            String path = getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE).
                    getString(AppConstants.SD_CARD_VAULT_PATH, "").
                    replace("Android/data/" + getPackageName()
                            + "/files/.applock_DoNotDelete/.file", "");

            // Example: a stored value of
            // "/storage/sdcard1/Android/data/<package>/files/.applock_DoNotDelete/.file" becomes
            // "/storage/sdcard1/", so "/storage/sdcard1/DCIM" shows the icon. When nothing is
            // stored the prefix is empty, and no folder shows the icon.
            if (!path.equals("")) {
                if (folderPaths.get(i).startsWith(path)) {
                    imageViewMenu.setVisibility(View.VISIBLE);
                } else {
                    imageViewMenu.setVisibility(View.GONE);
                }
            } else {
                imageViewMenu.setVisibility(View.GONE);
            }
            return view;
        }
    };

    /**
     * The up arrow finishes this activity, returning to whichever screen started it; other items
     * go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
