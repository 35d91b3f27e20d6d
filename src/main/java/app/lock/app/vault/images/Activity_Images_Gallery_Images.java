/*
 * Reuses the hidden-files grid to list the phone files of one folder and let the user pick several
 * to hide. A tap toggles a path in the inherited picked list and redraws the grid, which dims
 * picked cells. The button moves each picked file into the vault data folder, records it in
 * VaultDatabase under the vault folder and file type, and deletes its MediaStore row. The video
 * subclass changes only fileType and mediaUri.
 */
package app.lock.app.vault.images;

import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import app.lock.app.utils.AppConstants;

import photo.video.locker.R;

/**
 * The images of phone folder FOLDER_PATH (from PHONE_PATHS). A tap picks or unpicks one; the
 * button hides the picked ones into vault folder FOLDER_NAME.
 */
public class Activity_Images_Gallery_Images extends Activity_Images_Hidden {

    /**
     * The content table that the hidden file's row is deleted from; the video subclass replaces it
     * in an instance initializer, before onCreate.
     */
    protected Uri mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((FloatingActionButton) findViewById(R.id.fab)).setImageResource(R.drawable.ic_hide);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = files.get(position);
                // remove returns true when the path was already picked, so a second tap unpicks
                // it; otherwise the path is added.
                if (!picked.remove(path)) {
                    picked.add(path);
                }
                ((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();
            }
        });
    }

    // The phone files that lie directly in FOLDER_PATH
    @Override
    protected ArrayList<String> loadFiles() {
        ArrayList<String> paths = new ArrayList<>();
        String folderPath = getIntent().getStringExtra("FOLDER_PATH");
        for (String path : getIntent().getStringArrayListExtra("PHONE_PATHS")) {
            // Keeps only files whose parent path equals FOLDER_PATH exactly: with FOLDER_PATH
            // /sdcard/DCIM, /sdcard/DCIM/a.jpg stays but /sdcard/DCIM/Camera/b.jpg does not.
            if (path.substring(0, path.lastIndexOf("/")).equals(folderPath)) {
                paths.add(path);
            }
        }
        return paths;
    }

    // Moves each picked file into the vault's data folder, records it and takes it out of MediaStore
    @Override
    protected void onFabClick() {
        if (picked.isEmpty()) {
            Toast.makeText(this, "Please select files to hide", Toast.LENGTH_SHORT).show();
            return;
        }
        File dataFolder = new File(Environment.getExternalStorageDirectory() + "/" + AppConstants.APP_FOLDER + "/"
                + AppConstants.DATA_FOLDER + "/" + AppConstants.DATA_SUB_FOLDER);
        dataFolder.mkdirs();
        for (String path : picked) {
            File file = new File(path);
            // The millisecond prefix keeps names from different source folders apart, e.g. a.jpg
            // becomes 12345_a.jpg.
            File hiddenFile = new File(dataFolder, System.currentTimeMillis() + "_" + file.getName());
            // A file that cannot be renamed, for example across file systems, is skipped: it is
            // neither recorded nor removed from MediaStore.
            if (file.renameTo(hiddenFile)) {
                database.addHiddenFile(hiddenFile.getAbsolutePath(), path, folderName, fileType);
                getContentResolver().delete(mediaUri, MediaStore.MediaColumns.DATA + " = ?", new String[]{path});
            }
        }
        finish();
    }
}
