/*
 * Tests the vault's folder screen, opened each time through MainActivity's vault button, one tab
 * at a time. Each test works the tab's folder grid, the folder menu and the name dialogs, then
 * checks both the grid cells and the VaultDatabase rows. TYPES and DEFAULTS are indexed like the
 * tabs, so every loop over i from 0 to 1 runs the same scenario for images and then videos. Rows
 * seeded through addFolders and hide before openVault are what the vault shows on opening.
 * HideTest also uses the static helpers openVault, tab, cell, text and hiddenCount.
 */
package app.lock.app.vault;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import app.lock.app.StartApp;
import app.lock.app.activities.MainActivity;
import app.lock.app.utils.AppConstants;
import app.lock.app.utils.VaultDatabase;
import app.lock.app.vault.images.Activity_Images_Hidden;
import app.lock.app.vault.videos.Activity_Videos_Hidden;
import photo.video.locker.R;

@RunWith(RobolectricTestRunner.class)
public class VaultTest {

    // Tab 0 holds the image folders, tab 1 the video folders
    static final String[] TYPES = {AppConstants.IMAGE_TYPE, AppConstants.VIDEO_FILE_TYPE};
    /**
     * Names of the folders the vault makes on first open, one per tab.
     */
    static final String[] DEFAULTS = {"My Images", "My Videos"};

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shares the application with the screens, so rows seeded here are the ones they list.
     */
    private final VaultDatabase database = new VaultDatabase(app);

    @Before
    public void setUp() {
        // AsyncTask work runs inline, so folder loads finish before the assertions that follow.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    // Opens the vault the way a user does: from MainActivity's vault button
    static Activity_Vault openVault() {
        // setup() brings MainActivity to the resumed state before its button is clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buttonVault).performClick();
        return StartApp.next(main, Activity_Vault.class).get();
    }

    static Fragment tab(Activity_Vault vault, int index) {
        // Index 0 gives the images tab's fragment and index 1 the videos tab's fragment.
        return ((VaultPagerAdapter) ((ViewPager) vault.findViewById(R.id.viewpager)).getAdapter()).getItem(index);
    }

    static View cell(Fragment tab, int position) {
        // The tab's view must already be created, or getView returns null here.
        GridView grid = tab.getView().findViewById(R.id.gridView1);
        // Builds a fresh cell from the adapter, so it reflects the adapter's current data even
        // before layout.
        return grid.getAdapter().getView(position, null, grid);
    }

    static int cells(Fragment tab) {
        return ((GridView) tab.getView().findViewById(R.id.gridView1)).getAdapter().getCount();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static Dialog menuOf(Fragment tab, int position) {
        // Opening a cell's menu shows a dialog, which then becomes the latest one.
        cell(tab, position).findViewById(R.id.imageViewMenu).performClick();
        return latestDialog();
    }

    private static void submitName(Dialog dialog, String name) {
        ((EditText) dialog.findViewById(R.id.editTextFolderName)).setText(name);
        // The create and rename dialogs both submit through layCreate, so one helper serves both.
        dialog.findViewById(R.id.layCreate).performClick();
    }

    // The default folders, then one more: it stands second in each grid
    private void addFolders(String name) {
        // The default goes first in each tab, so the extra folder takes position 1.
        database.addImageFolder(DEFAULTS[0]);
        database.addImageFolder(name);
        database.addVideoFolder(DEFAULTS[1]);
        database.addVideoFolder(name);
    }

    private String hide(String folder, String type) throws Exception {
        File file = File.createTempFile("hidden", ".jpg");
        // The temp file is the vault copy and gets a made-up original path; the vault path is
        // returned so a test can check whether the file was deleted.
        database.addHiddenFile(file.getAbsolutePath(), "/phone/" + file.getName(), folder, type);
        return file.getAbsolutePath();
    }

    static int hiddenCount(String folder, String type) {
        // A new VaultDatabase is opened on each call, so HideTest can use this from a static
        // context; the cursor is closed once the count is read.
        Cursor cursor = new VaultDatabase(RuntimeEnvironment.getApplication()).getHiddenFiles(folder, type);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void firstOpenMakesDefaultFoldersInBothTabsAndHomeCloses() {
        // The colour is saved before the vault opens, so the tab bar picks it up as its
        // background.
        app.getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE).edit().putInt(AppConstants.PREF_COLOR, Color.MAGENTA).commit();
        Activity_Vault vault = openVault();
        TabLayout tabs = vault.findViewById(R.id.tablayout);
        assertEquals("Images", tabs.getTabAt(0).getText());
        assertEquals("Videos", tabs.getTabAt(1).getText());
        assertEquals(Color.MAGENTA, ((ColorDrawable) tabs.getBackground()).getColor());
        for (int i = 0; i < 2; i++) {
            assertEquals(1, cells(tab(vault, i)));
            // the folder's cell is laid out on screen, not only in the adapter
            assertEquals(1, ((GridView) tab(vault, i).getView().findViewById(R.id.gridView1)).getChildCount());
            assertEquals(DEFAULTS[i], text(cell(tab(vault, i), 0), R.id.textViewFolderName));
            assertEquals("0", text(cell(tab(vault, i), 0), R.id.textViewFolderItemCount));
        }

        // The home item is handled and finishes the vault.
        assertTrue(vault.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(vault.isFinishing());
    }

    @Test
    public void createRefusesBlankAndExistingNames() {
        Activity_Vault vault = openVault();
        for (int i = 0; i < 2; i++) {
            Fragment tab = tab(vault, i);
            tab.getView().findViewById(R.id.fab).performClick();
            Dialog dialog = latestDialog();
            // A blank name and an existing name are both refused with a toast, and the dialog
            // stays open.
            submitName(dialog, "");
            assertEquals("Folder name can not be blank", ShadowToast.getTextOfLatestToast());
            submitName(dialog, DEFAULTS[i]);
            assertEquals("Folder name already exists", ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());

            // A new name closes the dialog and adds the folder after the default.
            submitName(dialog, "Trips");
            assertFalse(dialog.isShowing());
            assertEquals(2, cells(tab));
            assertEquals("Trips", text(cell(tab, 1), R.id.textViewFolderName));
        }
    }

    @Test
    public void renameTakesTheHiddenFilesAlong() throws Exception {
        for (int i = 0; i < 2; i++) {
            // One hidden file goes in each default folder, so each renamed folder should report a
            // count of 1.
            hide(DEFAULTS[i], TYPES[i]);
        }
        Activity_Vault vault = openVault();
        for (int i = 0; i < 2; i++) {
            Fragment tab = tab(vault, i);
            menuOf(tab, 0).findViewById(R.id.layRename).performClick();
            Dialog rename = latestDialog();
            assertEquals("Rename", text(rename.getWindow().getDecorView(), R.id.textViewTitle));
            assertEquals(DEFAULTS[i], ((EditText) rename.findViewById(R.id.editTextFolderName)).getText().toString());
            submitName(rename, "Holidays");

            assertEquals("Holidays", text(cell(tab, 0), R.id.textViewFolderName));
            assertEquals("1", text(cell(tab, 0), R.id.textViewFolderItemCount));
            // The hidden rows follow the new folder name, and none remain under the old one.
            assertEquals(1, hiddenCount("Holidays", TYPES[i]));
            assertEquals(0, hiddenCount(DEFAULTS[i], TYPES[i]));
        }
    }

    @Test
    public void deleteAfterConfirmRemovesFilesRowsAndFolder() throws Exception {
        addFolders("Old");
        // Each tab's "Old" folder gets one file of its own type.
        String[] files = {hide("Old", TYPES[0]), hide("Old", TYPES[1])};
        Activity_Vault vault = openVault();
        for (int i = 0; i < 2; i++) {
            Fragment tab = tab(vault, i);
            menuOf(tab, 1).findViewById(R.id.layDelete).performClick();
            AlertDialog confirm = (AlertDialog) latestDialog();
            assertTrue(new File(files[i]).exists());

            // The deletion's results arrive through the main looper, so it is idled before the
            // checks.
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(getMainLooper()).idle();
            assertFalse(new File(files[i]).exists());
            assertEquals(0, hiddenCount("Old", TYPES[i]));
            assertEquals(1, cells(tab));
            assertEquals(DEFAULTS[i], text(cell(tab, 0), R.id.textViewFolderName));
            // the last folder left offers neither delete nor move
            assertEquals(View.GONE, menuOf(tab, 0).findViewById(R.id.layDelete).getVisibility());
        }
    }

    @Test
    public void moveNeedsATargetThenMovesTheContents() throws Exception {
        addFolders("Trips");
        for (int i = 0; i < 2; i++) {
            hide("Trips", TYPES[i]);
            hide("Trips", TYPES[i]);
        }
        Activity_Vault vault = openVault();
        for (int i = 0; i < 2; i++) {
            Fragment tab = tab(vault, i);
            menuOf(tab, 1).findViewById(R.id.layMove).performClick();
            Dialog move = latestDialog();
            // Pressing move before choosing a target only shows a toast and leaves both rows in
            // Trips.
            move.findViewById(R.id.layMove).performClick();
            assertEquals("Please select a folder first", ShadowToast.getTextOfLatestToast());
            assertEquals(2, hiddenCount("Trips", TYPES[i]));

            ListView targets = move.findViewById(R.id.listView1);
            // The target list offers only the other folder, not the source.
            assertEquals(1, targets.getAdapter().getCount());
            targets.performItemClick(targets.getAdapter().getView(0, null, targets), 0, 0);
            move.findViewById(R.id.layMove).performClick();
            assertEquals(2, hiddenCount(DEFAULTS[i], TYPES[i]));
            assertEquals(0, hiddenCount("Trips", TYPES[i]));
            // Both files now count under the default folder and none under Trips.
            assertEquals("2", text(cell(tab, 0), R.id.textViewFolderItemCount));
            assertEquals("0", text(cell(tab, 1), R.id.textViewFolderItemCount));
        }
    }

    @Test
    public void tapOnAFolderOpensItsHiddenFiles() {
        Activity_Vault vault = openVault();
        Class<?>[] screens = {Activity_Images_Hidden.class, Activity_Videos_Hidden.class};
        for (int i = 0; i < 2; i++) {
            cell(tab(vault, i), 0).performClick();
            // A tap starts the matching hidden-files screen and passes the folder's name as
            // FOLDER_NAME.
            Intent intent = shadowOf(vault).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals(DEFAULTS[i], intent.getStringExtra("FOLDER_NAME"));
        }
    }
}
