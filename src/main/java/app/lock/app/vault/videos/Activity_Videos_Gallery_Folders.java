/*
 * Lists every folder that holds at least one video in the device media store, as a grid of tiles,
 * and opens a per-folder video picker on tap. Each resume starts a background scan that reads
 * video file paths, groups them into folders and sorts those folders by name. It fills four shared
 * lists: filePaths, plus three parallel lists of folder names, folder paths and first files. Those
 * lists must stay index-aligned because the adapter and the click handler read all three by grid
 * position. The grid is detached while a scan rebuilds them and reattached when the scan finishes.
 */
package app.lock.app.vault.videos;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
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

public class Activity_Videos_Gallery_Folders extends AppCompatActivity {
    GridView gridView;
    FloatingActionButton fab;

    ProgressBar progressBar;
    /**
     * Pixel width and height of each square tile; showResults recomputes it before the adapter is
     * attached.
     */
    int itemSize = 100;
    ArrayList<String> filePaths = new ArrayList<>();
    ArrayList<String> folderNames = new ArrayList<>();
    ArrayList<String> folderPaths = new ArrayList<>();
    /**
     * Per folder, the first video path met in scan order; the tile uses it as its thumbnail.
     */
    ArrayList<String> firstFilePaths = new ArrayList<>();
    /**
     * Name passed in under the FOLDER_NAME extra and forwarded unchanged to the per-folder picker.
     */
    String folderName = "";
    VaultDatabase vaultDatabase;
    InterstitialAd interstitialAd;
    int themeIndex;
    VideoScanTask scanTask;


    /**
     * Masks out the screen-size bits of the layout configuration. Only the large and xlarge
     * buckets count, so normal and small screens get two columns.
     */
    private boolean isLargeScreen(Context ctx) {
        boolean large = (ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
        boolean xlarge = ((ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);

        if (large || xlarge) {
            return true;
        }
        return false;
    }

    private void initAds() {
        // Once the ad finishes loading, the listener shows it at once, so the interstitial appears
        // shortly after this screen opens.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.adsInterstitialID));

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showAd();
            }
        });
    }

    private void showAd() {
        // Checking isLoaded keeps show from being called before an ad is available.
        if (interstitialAd != null) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    }


    /**
     * Must run before setContentView so the chosen style applies to the inflated views. An index
     * outside 0 to 15 matches no branch, and the activity keeps its default theme.
     */
    private void applyTheme() {

        if (themeIndex == 0)
            setTheme(R.style.AppThemeForAll);
        if (themeIndex == 1)
            setTheme(R.style.AppThemeForAll1);
        if (themeIndex == 2)
            setTheme(R.style.AppThemeForAll2);
        if (themeIndex == 3)
            setTheme(R.style.AppThemeForAll3);
        if (themeIndex == 4)
            setTheme(R.style.AppThemeForAll4);
        if (themeIndex == 5)
            setTheme(R.style.AppThemeForAll5);
        if (themeIndex == 6)
            setTheme(R.style.AppThemeForAll6);
        if (themeIndex == 7)
            setTheme(R.style.AppThemeForAll7);
        if (themeIndex == 8)
            setTheme(R.style.AppThemeForAll8);
        if (themeIndex == 9)
            setTheme(R.style.AppThemeForAll9);
        if (themeIndex == 10)
            setTheme(R.style.AppThemeForAll10);
        if (themeIndex == 11)
            setTheme(R.style.AppThemeForAll11);
        if (themeIndex == 12)
            setTheme(R.style.AppThemeForAll12);
        if (themeIndex == 13)
            setTheme(R.style.AppThemeForAll13);
        if (themeIndex == 14)
            setTheme(R.style.AppThemeForAll14);
        if (themeIndex == 15)
            setTheme(R.style.AppThemeForAll15);

    }

    /**
     * Sorts the names and carries each folder's path and first file along, so the three lists stay
     * aligned. Each match is removed from the source lists, so a duplicate name at another path is
     * found on the next pass. Example: names [Movies, Camera] with paths [/a/Movies, /b/Camera]
     * become [Camera, Movies] with [/b/Camera, /a/Movies].
     */
    private void sortFolders() {

        List<String> sortedByFolderNamesList = new ArrayList<String>(folderNames);
        List<String> sortedByFolderPathsList = new ArrayList<String>();
        List<String> sortedByFirstFilePathsList = new ArrayList<String>();
        Collections.sort(sortedByFolderNamesList);
        for (int i=0; i<sortedByFolderNamesList.size();i++){
            String folderName = sortedByFolderNamesList.get(i);
            int currentPosition =folderNames.indexOf(folderName);
            sortedByFolderPathsList.add(folderPaths.get(currentPosition));
            sortedByFirstFilePathsList.add(firstFilePaths.get(currentPosition));
            folderNames.remove(currentPosition);
            folderPaths.remove(currentPosition);
            firstFilePaths.remove(currentPosition);
        }
        // The three fields are replaced by copies of the sorted lists; by this point the loop has
        // emptied the old ones.
        folderNames = new ArrayList<String>(sortedByFolderNamesList);
        folderPaths = new ArrayList<String>(sortedByFolderPathsList);
        firstFilePaths = new ArrayList<String>(sortedByFirstFilePathsList);
    }


    /**
     * Counts scanned videos whose parent directory equals folderPath exactly, so videos in
     * subfolders are not included. It scans all of filePaths on every call, and getView calls it
     * once per tile drawn.
     */
    public String countFilesInFolder(String folderPath) {
        int filesCount = 0;

        for (int i = 0; i < filePaths.size(); i++) {
            String filePath = filePaths.get(i);
            String folderPathNoFile = filePath.substring(0, filePath.lastIndexOf("/"));
            if (folderPathNoFile.equals(folderPath)) {
                filesCount++;
            }
        }
        return "" + filesCount;
    }

    /**
     * Groups paths by parent directory in first-seen order, keeping one entry per distinct
     * directory. Example: /sdcard/DCIM/Camera/a.mp4 gives the path /sdcard/DCIM/Camera and the
     * name Camera. A later /sdcard/DCIM/Camera/b.mp4 adds nothing. Each path is assumed to contain
     * a slash.
     */
    public void buildFolderList() {
        folderNames = new ArrayList<>();
        folderPaths = new ArrayList<>();
        firstFilePaths = new ArrayList<>();
        for (int i = 0; i < filePaths.size(); i++) {
            String filePath = filePaths.get(i);
            String firstFilePath = filePaths.get(i);
            String folderPathNoFile = filePath.substring(0, filePath.lastIndexOf("/"));
            String folderName = folderPathNoFile.substring(folderPathNoFile.lastIndexOf("/") + 1, folderPathNoFile.length());
            // With no folders recorded yet, the first file always starts a new entry.
            if (folderPaths.size() == 0) {
                folderNames.add(folderName);
                folderPaths.add(folderPathNoFile);
                firstFilePaths.add(firstFilePath);
            } else {
                boolean alreadyExists = false;
                // Linear search over the folders found so far; the match is on the full directory
                // path, so two folders that share a name stay separate.
                for (int j = 0; j < folderPaths.size(); j++) {
                    String currentFolderPath = folderPaths.get(j);
                    if (currentFolderPath.equals(folderPathNoFile)) {
                        alreadyExists = true;
                    }
                }
                if (!alreadyExists) {
                    folderNames.add(folderName);
                    folderPaths.add(folderPathNoFile);
                    firstFilePaths.add(firstFilePath);
                }
            }
        }
    }


    /**
     * Reads the three aligned lists by position. getCount follows folderPaths, so it must only be
     * attached after a scan has finished rebuilding them.
     */
    private BaseAdapter folderAdapter = new BaseAdapter() {

        public int getCount() {
            return folderPaths.size();
        }

        public Object getItem(int position) {

            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint({"ViewHolder", "InflateParams"})
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are inflated only when none is recycled. A reused view still has its size,
            // texts, image and icon visibility set again below.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.vault_fragment_videos_folder_list_items, parent, false);
            }
            ViewGroup.LayoutParams params = convertView.getLayoutParams();
            // Forces each tile to the square size computed in showResults.
            params.width = itemSize;
            params.height = itemSize;
            convertView.setLayoutParams(params);
            TextView txtFolderName = (TextView) convertView.findViewById(R.id.textViewFolderName);
            TextView txtFolderItemCount = (TextView) convertView.findViewById(R.id.textViewFolderItemCount);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView1);
            ImageView imageViewMenu = (ImageView) convertView.findViewById(R.id.imageViewMenu);
            imageViewMenu.setImageResource(R.drawable.ic_sd_card);
            txtFolderName.setText(folderNames.get(position));
            txtFolderItemCount.setText(countFilesInFolder(folderPaths.get(position)));
            String firstFilePath = firstFilePaths.get(position);
            // Glide loads the first video file as the thumbnail and shows the video placeholder
            // until it is ready.
            Glide.with(convertView.getContext()).load(new File(firstFilePath)).centerCrop().placeholder(R.drawable.ic_video_placeholder).into(imageView);
            // Show the storage icon only on folders under the saved storage root
            SharedPreferences prefs = getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE);
            String rootDirectoryPath = prefs.getString(AppConstants.SD_CARD_VAULT_PATH, "");
            // Removes the app-private vault suffix from the saved vault path, leaving the storage
            // root above it. Example:
            // <root>/Android/data/<package>/files/.applock_DoNotDelete/.file becomes <root>/.
            String storageRoot = rootDirectoryPath.replace("Android/data/" + getPackageName() + "/files/.applock_DoNotDelete/.file", "");
            // With no saved vault path the root is empty, and the icon stays hidden instead of
            // matching every folder through startsWith("").
            if (!storageRoot.equals("")) {
                if (folderPaths.get(position).startsWith(storageRoot)) {
                    imageViewMenu.setVisibility(View.VISIBLE);
                } else {
                    imageViewMenu.setVisibility(View.GONE);
                }
            } else {
                imageViewMenu.setVisibility(View.GONE);
            }
            return convertView;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE);
        themeIndex = prefs.getInt(AppConstants.PREF_THEME, 0);
        applyTheme();
        setContentView(R.layout.vault_fragment_images);
        // Enable back arrow
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Add Videos");
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            folderName = extras.getString("FOLDER_NAME");
        }
        gridView = (GridView) findViewById(R.id.gridView1);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        // The add button from the shared layout has no use in this picker.
        fab.setVisibility(View.GONE);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        vaultDatabase = new VaultDatabase(this);
        // Positions map into folderPaths, which is in sorted order because the adapter reads the
        // same list.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intentVideos = new Intent(Activity_Videos_Gallery_Folders.this, Activity_Videos_Gallery_Videos.class);
                intentVideos.putExtra("FOLDER_PATH", folderPaths.get(position));
                intentVideos.putExtra("FOLDER_NAME", folderName);
                // The whole scanned list is passed on, not just this folder's files.
                intentVideos.putStringArrayListExtra("PHONE_PATHS", filePaths);
                startActivity(intentVideos);
            }
        });
        initAds();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = false;
        switch (item.getItemId()) {
            // The up arrow finishes this activity and returns to the previous screen.
            case android.R.id.home:
                finish();
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }

        return returnValue;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new task is created on every resume, so the list reflects videos added or removed
        // while this screen was in the background.
        scanTask = new VideoScanTask();
        scanTask.execute();
    }

    @Override
    public void onPause() {
        // With false the background query is not interrupted. Because the task is cancelled,
        // AsyncTask skips onPostExecute, so showResults never runs for it.
        super.onPause();
        // A scan still running is dropped, so it can't attach the grid while the next one
        // rebuilds the lists.
        scanTask.cancel(false);
    }

    /**
     * Runs the media store query and folder grouping off the main thread, then sizes and attaches
     * the grid on the main thread.
     */
    class VideoScanTask extends AsyncTask<String, Void, String> {
        ContentResolver cr;

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            // The grid reads no list while they are rebuilt off the main thread; showResults
            // attaches it again.
            gridView.setAdapter(null);
            // Clear file list before new scan
            filePaths = new ArrayList<>();
        }

        @Override
        protected String doInBackground(String... params) {
            // Set again here, so the list the query fills is the one this background run created.
            filePaths = new ArrayList<>();
            // Query the video media store
            cr = getContentResolver();
            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATA, MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.SIZE};
            // No selection or sort order is given, so every indexed video is returned in the
            // provider's default order. That order decides which file becomes each folder's
            // thumbnail.
            Cursor cursor = cr.query(uri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // DATA holds each video's file system path, which the folder grouping splits
                    // on slashes.
                    int fileColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                    String videoLocation = cursor.getString(fileColumn);
                    filePaths.add(videoLocation);
                } while (cursor.moveToNext());
            }
            // A null cursor, such as from an unavailable provider, leaves filePaths empty and the
            // grid shows no tiles.
            if (cursor != null) {
                cursor.close();
            }
            // Grouping must come before sorting, because sortFolders reorders the lists that
            // buildFolderList fills.
            buildFolderList();
            sortFolders();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            showResults(result);
        }

        protected void showResults(String result) {
            super.onPostExecute("");
            int columns;
            if (isLargeScreen(Activity_Videos_Gallery_Folders.this)) {
                columns = 4;
            } else {
                columns = 2;
            }
            // Splits the screen width into equal columns after removing a 10 dp gap before,
            // between and after them. Example: a 1080 px display where 10 dp is 30 px, with 2
            // columns, gives (1080 - 90) / 2 = 495.
            itemSize = (ApplicationOwnGallery.displaySize.x - ((columns + 1) * ApplicationOwnGallery.dpToPx(10.0F))) / columns;
            gridView.setColumnWidth(itemSize);
            // Reattaching the adapter makes the grid redraw from the rebuilt lists, with tiles at
            // the new itemSize.
            gridView.setAdapter(folderAdapter);
            progressBar.setVisibility(View.GONE);
        }
    }
}
