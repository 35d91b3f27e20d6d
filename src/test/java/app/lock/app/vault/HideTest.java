/*
 * Runs the hide flow end to end under Robolectric, from MainActivity through the vault and the
 * gallery screens to the hide button. It then checks what the button did to the MediaStore rows,
 * the files on disk and the VaultDatabase rows. onPhone puts empty files on the emulated external
 * storage and lists them in a FakeMediaStore, which the screens read through query and trim
 * through delete. setUp must run before each test: it makes AsyncTasks run inline, grants the
 * storage permission and registers the provider. returnTo queues the background work instead, so
 * the test can watch the folders grid while reloads are pending.
 */
package app.lock.app.vault;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import app.lock.app.StartApp;
import app.lock.app.utils.AppConstants;
import app.lock.app.utils.VaultDatabase;
import app.lock.app.vault.images.Activity_Images_Gallery_Folders;
import app.lock.app.vault.images.Activity_Images_Gallery_Images;
import app.lock.app.vault.images.Activity_Images_Hidden;
import app.lock.app.vault.videos.Activity_Videos_Gallery_Folders;
import app.lock.app.vault.videos.Activity_Videos_Gallery_Videos;
import app.lock.app.vault.videos.Activity_Videos_Hidden;
import photo.video.locker.R;

@RunWith(RobolectricTestRunner.class)
public class HideTest {

    // The phone's MediaStore: file paths by content uri; a row goes when its _data is deleted
    public static class FakeMediaStore extends ContentProvider {
        /**
         * Keyed by content uri; each list keeps insertion order, and query returns its rows in
         * that same order.
         */
        final Map<Uri, List<String>> files = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only the DATA column of each row gets a value and every other column is null; the
            // projection must name DATA, or indexOf gives -1 and the array store throws.
            MatrixCursor cursor = new MatrixCursor(projection);
            // A uri that onPhone never filled yields an empty cursor rather than an error.
            for (String path : files.getOrDefault(uri, new ArrayList<>())) {
                Object[] row = new Object[projection.length];
                row[Arrays.asList(projection).indexOf(MediaStore.MediaColumns.DATA)] = path;
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // The selection text is ignored and args[0] is taken as the path to drop. The call
            // returns 1 when that path was listed and 0 when it was not, so hiding a.jpg shrinks
            // the image list from 4 entries to 3.
            return files.get(uri).remove(args[0]) ? 1 : 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Nothing is stored, so an inserted row never appears in a later query.
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Opened on the same application the screens use, so rows they write are read back here.
     */
    private final VaultDatabase database = new VaultDatabase(RuntimeEnvironment.getApplication());
    /**
     * Root for onPhone's relative paths and for the vault data folder the first test expects.
     */
    private final File phone = Environment.getExternalStorageDirectory();
    private FakeMediaStore media;

    @Before
    public void setUp() {
        // Each AsyncTask's background work runs at once on the calling thread, so a click's work
        // is done before the next assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Grants the permission so runtime permission checks for external storage pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // "media" is the authority of the MediaStore content uris, so queries on
        // EXTERNAL_CONTENT_URI reach this provider.
        media = Robolectric.setupContentProvider(FakeMediaStore.class, "media");
    }

    // Puts real files on the phone and lists them in MediaStore under uri
    private List<String> onPhone(Uri uri, String... paths) throws Exception {
        // The returned list keeps argument order, so files.get(i) is the i-th path given.
        List<String> files = new ArrayList<>();
        for (String path : paths) {
            File file = new File(phone, path);
            // Parent folders must exist before createNewFile, which makes an empty file.
            file.getParentFile().mkdirs();
            file.createNewFile();
            files.add(file.getAbsolutePath());
        }
        // The provider gets its own copy, so its deletes leave the returned list intact for later
        // index lookups.
        media.files.put(uri, new ArrayList<>(files));
        return files;
    }

    private static GridView grid(Activity activity) {
        return activity.findViewById(R.id.gridView1);
    }

    private static void tap(GridView grid, int position) {
        // The click uses a freshly built view for that position with id 0, so it works without a
        // laid-out grid.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
    }

    // Leaves a gallery folders screen and comes back twice while its reload still runs in the
    // background: the grid shows no cell until the last reload is done
    private static GridView returnTo(ActivityController<?> screen) {
        List<Runnable> background = new ArrayList<>();
        // Background work is queued here instead of run, leaving the main looper to process only
        // what the UI posts.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        // Each resume is meant to start one reload, so two runnables should be queued.
        screen.pause().resume().pause().resume();
        for (Runnable reload : background) {
            // The idle delivers anything posted so far, including the previous reload's result;
            // the grid must still be empty because a later reload is pending.
            shadowOf(getMainLooper()).idle();
            assertEquals(0, grid(screen.get()).getChildCount());
            reload.run();
        }
        // Delivers the last reload's result, after which the grid holds the refreshed folders.
        shadowOf(getMainLooper()).idle();
        return grid(screen.get());
    }

    @Test
    public void picksFromAGalleryFolderAreHiddenIntoTheVaultFolder() throws Exception {
        // Index 0 is the screenshot and indices 1 to 3 are the camera pictures a, b and c.
        List<String> files = onPhone(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "Pictures/Screenshots/s.png", "DCIM/Camera/a.jpg", "DCIM/Camera/b.jpg", "DCIM/Camera/c.jpg");
        // A row hidden earlier makes the My Images count start at 1.
        database.addHiddenFile(File.createTempFile("earlier", ".jpg").getAbsolutePath(), "/old.jpg", "My Images", AppConstants.IMAGE_TYPE);
        Activity_Vault vault = VaultTest.openVault();
        VaultTest.cell(VaultTest.tab(vault, 0), 0).performClick();
        Activity_Images_Hidden hidden = StartApp.next(vault, Activity_Images_Hidden.class).get();
        assertEquals("My Images", hidden.getTitle().toString());
        assertEquals(1, grid(hidden).getAdapter().getCount());

        hidden.findViewById(R.id.fab).performClick();
        ActivityController<Activity_Images_Gallery_Folders> foldersScreen = StartApp.next(hidden, Activity_Images_Gallery_Folders.class);
        Activity_Images_Gallery_Folders folders = foldersScreen.get();
        // Two gallery folders appear, with Camera first; its count of 3 and Screenshots' count of
        // 1 come from the four listed paths.
        assertEquals(2, grid(folders).getAdapter().getCount());
        View camera = grid(folders).getAdapter().getView(0, null, grid(folders));
        assertEquals("Camera", VaultTest.text(camera, R.id.textViewFolderName));
        assertEquals("3", VaultTest.text(camera, R.id.textViewFolderItemCount));
        View screenshots = grid(folders).getAdapter().getView(1, null, grid(folders));
        assertEquals("Screenshots", VaultTest.text(screenshots, R.id.textViewFolderName));
        assertEquals("1", VaultTest.text(screenshots, R.id.textViewFolderItemCount));

        camera.performClick();
        Activity_Images_Gallery_Images pictures = StartApp.next(folders, Activity_Images_Gallery_Images.class).get();
        // The name passed on is the vault folder to hide into, not the gallery folder tapped.
        assertEquals("My Images", pictures.getIntent().getStringExtra("FOLDER_NAME"));
        assertEquals(3, grid(pictures).getAdapter().getCount());
        pictures.findViewById(R.id.fab).performClick();
        // With nothing selected the hide button only shows a toast and keeps the screen open.
        assertEquals("Please select files to hide", ShadowToast.getTextOfLatestToast());
        assertFalse(pictures.isFinishing());

        // Taps select a, select b, deselect b and select c, so a and c get hidden.
        tap(grid(pictures), 0);
        tap(grid(pictures), 1);
        tap(grid(pictures), 1);
        tap(grid(pictures), 2);
        pictures.findViewById(R.id.fab).performClick();
        assertTrue(pictures.isFinishing());
        // Hiding a (files 1) and c (files 3) deletes their MediaStore rows, leaving the screenshot
        // and b.
        assertEquals(Arrays.asList(files.get(0), files.get(2)), media.files.get(MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
        assertFalse(new File(files.get(1)).exists());
        assertTrue(new File(files.get(2)).exists());
        Cursor rows = database.getHiddenFiles("My Images", AppConstants.IMAGE_TYPE);
        // Three rows: the earlier one, then a and c; row 1 is a, whose original path is files 1.
        assertEquals(3, rows.getCount());
        rows.moveToPosition(1);
        assertEquals(files.get(1), rows.getString(rows.getColumnIndex("HiddenFilesOriginalName")));
        File moved = new File(rows.getString(rows.getColumnIndex("HiddenFilesNewName")));
        rows.close();
        assertTrue(moved.exists());
        // The hidden copy lands in the app's data folder under the external storage root.
        assertEquals(new File(phone, AppConstants.APP_FOLDER + "/" + AppConstants.DATA_FOLDER + "/" + AppConstants.DATA_SUB_FOLDER),
                moved.getParentFile());
        // Back on the folders screen, the first folder's count shows only 1 after the reloads.
        assertEquals("1", VaultTest.text(returnTo(foldersScreen).getChildAt(0), R.id.textViewFolderItemCount));

        // A freshly opened vault counts all three hidden images in My Images.
        assertEquals("3", VaultTest.text(VaultTest.cell(VaultTest.tab(VaultTest.openVault(), 0), 0), R.id.textViewFolderItemCount));
    }

    @Test
    public void videosAreHiddenThroughTheirOwnScreens() throws Exception {
        List<String> files = onPhone(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/Clips/v1.mp4", "Movies/Clips/v2.mp4");
        Activity_Vault vault = VaultTest.openVault();
        VaultTest.cell(VaultTest.tab(vault, 1), 0).performClick();
        ActivityController<Activity_Videos_Hidden> hiddenScreen = StartApp.next(vault, Activity_Videos_Hidden.class);
        Activity_Videos_Hidden hidden = hiddenScreen.get();
        hidden.findViewById(R.id.fab).performClick();
        ActivityController<Activity_Videos_Gallery_Folders> foldersScreen = StartApp.next(hidden, Activity_Videos_Gallery_Folders.class);
        Activity_Videos_Gallery_Folders folders = foldersScreen.get();
        assertEquals("Clips", VaultTest.text(grid(folders).getAdapter().getView(0, null, grid(folders)), R.id.textViewFolderName));

        tap(grid(folders), 0);
        Activity_Videos_Gallery_Videos videos = StartApp.next(folders, Activity_Videos_Gallery_Videos.class).get();
        // Tapping position 1 selects v2, so only v1 stays listed in MediaStore.
        tap(grid(videos), 1);
        videos.findViewById(R.id.fab).performClick();
        assertEquals(Arrays.asList(files.get(0)), media.files.get(MediaStore.Video.Media.EXTERNAL_CONTENT_URI));
        // The row is stored with the video type, so an image-type lookup of the same folder finds
        // nothing.
        assertEquals(1, VaultTest.hiddenCount("My Videos", AppConstants.VIDEO_FILE_TYPE));
        assertEquals(0, VaultTest.hiddenCount("My Videos", AppConstants.IMAGE_TYPE));
        assertEquals("1", VaultTest.text(returnTo(foldersScreen).getChildAt(0), R.id.textViewFolderItemCount));
        // Pausing and resuming the hidden screen makes it show the newly hidden video.
        hiddenScreen.pause().resume();
        assertEquals(1, grid(hidden).getAdapter().getCount());
    }
}
