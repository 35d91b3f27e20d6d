/*
 * Shows one vault folder's hidden files as a grid of square cells and serves as the base screen
 * for the video and picking screens. onCreate reads the vault folder name and sizes the cells.
 * onResume reloads the paths through loadFiles and attaches the adapter again; the adapter draws
 * images with Picasso and other types with Glide, and dims the paths in picked. Subclasses change
 * fileType and galleryFolders in instance initializers, which run before onCreate, and override
 * loadFiles and onFabClick.
 */
package app.lock.app.vault.images;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import app.lock.app.utils.AppConstants;
import app.lock.app.utils.VaultDatabase;

import org.ece.owngallery.ui.helpercomponent.ApplicationOwnGallery;

import photo.video.locker.R;

/**
 * The hidden images of vault folder FOLDER_NAME as a grid; the add button leads to the phone's
 * image folders to hide more. The video screen and the screens that pick files to hide reuse this
 * grid: they set fileType and override loadFiles and onFabClick.
 */
public class Activity_Images_Hidden extends AppCompatActivity {

    protected String fileType = AppConstants.IMAGE_TYPE;
    /**
     * The screen the add button opens; the video subclass points it at the video folder list.
     */
    protected Class<?> galleryFolders = Activity_Images_Gallery_Folders.class;
    /**
     * Stays "" when the intent has no extras.
     */
    protected String folderName = "";
    protected VaultDatabase database;
    protected GridView gridView;
    protected ArrayList<String> files = new ArrayList<>();
    // Paths the user picked, in the order picked; picked cells are dimmed
    protected ArrayList<String> picked = new ArrayList<>();
    /**
     * Cell edge in px from 100 dp: at density 2.0, dpToPx gives 200.
     */
    int cellSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vault_fragment_images);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            folderName = extras.getString("FOLDER_NAME");
        }
        setTitle(folderName);
        database = new VaultDatabase(this);
        cellSize = ApplicationOwnGallery.dpToPx(100.0F);
        gridView = (GridView) findViewById(R.id.gridView1);
        gridView.setColumnWidth(cellSize);
        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFabClick();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, so files hidden by the picking screen appear when the user
        // comes back to this one.
        files = loadFiles();
        // Setting the adapter again makes the grid redraw from the new list.
        gridView.setAdapter(adapter);
    }

    // The folder's hidden files, in the order they were hidden
    protected ArrayList<String> loadFiles() {
        ArrayList<String> paths = new ArrayList<>();
        // Files are matched by folder name and type, so the video subclass sees only video rows.
        Cursor cursor = database.getHiddenFiles(folderName, fileType);
        while (cursor.moveToNext()) {
            paths.add(cursor.getString(cursor.getColumnIndex("HiddenFilesNewName")));
        }
        // VaultDatabase leaves the cursor from getHiddenFiles open, so it is closed here.
        cursor.close();
        return paths;
    }

    protected void onFabClick() {
        Intent intent = new Intent(this, galleryFolders);
        intent.putExtra("FOLDER_NAME", folderName);
        startActivity(intent);
    }

    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled cell when the grid passes one; every property is set again because
            // a reused cell still holds the previous path's state.
            ImageView cell = convertView == null ? new ImageView(parent.getContext()) : (ImageView) convertView;
            cell.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
            cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Picked cells are drawn at 40% opacity, which is why the picking screen calls
            // notifyDataSetChanged after each tap.
            cell.setAlpha(picked.contains(files.get(position)) ? 0.4F : 1.0F);
            File file = new File(files.get(position));
            if (fileType.equals(AppConstants.IMAGE_TYPE)) {
                // Images are decoded at 256 by 256 px, then cropped to fill the cell.
                Picasso.with(cell.getContext()).load(file).resize(AppConstants.THUMBNAIL_SIZE, AppConstants.THUMBNAIL_SIZE).centerCrop().into(cell);
            } else {
                // Other types, videos here, load through Glide, with a placeholder shown while
                // loading.
                Glide.with(cell.getContext()).load(file).centerCrop().placeholder(R.drawable.ic_video_placeholder).into(cell);
            }
            return cell;
        }
    };
}
