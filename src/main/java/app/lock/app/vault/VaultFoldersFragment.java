/*
 * Shows the vault's video folders as a grid of square thumbnail cells and lets the user create,
 * rename, delete and empty folders into one another. onResume calls loadFolders, which reads each
 * folder and its hidden video files from VaultDatabase into the folders list and binds
 * folderAdapter. The rename dialog, DeleteFolderTask and the move dialog each write to the
 * database and then call loadFolders so the grid reflects the change. The folders list also feeds
 * the move dialog's target list, while folderNames and selectedFolder are shared between
 * showMoveDialog and moveAdapter. onCreateView must run first, because it sets database, gridView
 * and thumbnailSize, which the later calls use.
 */
package app.lock.app.vault;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.lock.app.model.FolderItem;
import app.lock.app.utils.AppConstants;
import app.lock.app.utils.VaultDatabase;
import app.lock.app.vault.videos.Activity_Videos_Hidden;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import org.ece.owngallery.ui.helpercomponent.ApplicationOwnGallery;

import photo.video.locker.R;

public class VaultFoldersFragment extends Fragment {

    GridView gridView;
    FloatingActionButton fab;
    VaultDatabase database;
    /**
     * Only a default; onCreateView replaces it with a computed column width, and getView uses it
     * for both the width and the height, so cells are square.
     */
    int thumbnailSize = 100;
    ArrayList<FolderItem> folders = new ArrayList<>();
    /**
     * Read once in onCreateView and reused to tint the add button and the titles and buttons of
     * every dialog built here.
     */
    int accentColor;
    /**
     * Empty means no target has been picked in the move dialog; showMoveDialog resets it each time
     * the dialog opens.
     */
    String selectedFolder = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With no container to attach to, no view is built and none of the fields below are
        // assigned.
        if (container == null)
            return null;

        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.vault_fragment_images, container, false);
        gridView = (GridView) layout.findViewById(R.id.gridView1);
        fab = (FloatingActionButton) layout.findViewById(R.id.fab);
        database = new VaultDatabase(getActivity());
        // Falls back to colorPrimary when no color has been saved in the preferences.
        accentColor = getActivity().getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE).getInt(AppConstants.PREF_COLOR, getResources().getColor(R.color.colorPrimary));
        fab.setBackgroundTintList(new ColorStateList(new int[][]{new int[]{0}}, new int[]{accentColor}));
        int noOfColumns = 2;
        if (isTablet(getActivity())) {
            noOfColumns = 4;
        }
        // One margin sits on each side of every column, so there is one more margin than columns;
        // e.g. 2 columns with dpToPx(10) returning 30 gives 90px of gaps, and a 1080px-wide
        // display gives (1080 - 90) / 2 = 495px per thumbnail.
        int spaceTotalWidth = (noOfColumns + 1) * ApplicationOwnGallery.dpToPx(10.0F);
        //--- calculate the thumbnail size based on the spaces between margins and device's width
        thumbnailSize = (ApplicationOwnGallery.displaySize.x - spaceTotalWidth) / noOfColumns;
        //-----set thumbnail size
        gridView.setColumnWidth(thumbnailSize);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty id and name put showRenameDialog into create mode.
                showRenameDialog("", "");
            }
        });
        return layout;
    }

    /**
     * Rebuilds folders from the database: for each folder the thumbnail is the HiddenFilesNewName
     * of the last hidden-file row and the count is the number of rows, e.g. a folder with 3 files
     * gets "3" and the third row's path. A folder with a null or empty file cursor gets "" and
     * "0". Every cursor is closed once read.
     */
    private void loadFolders() {

        // A new list is assigned rather than the old one cleared; both adapters read the field on
        // each call, so they see the new list.
        folders = new ArrayList<>();

        Cursor c = database.getVideoFolders();

        if (c != null) {

            if (c.moveToFirst()) {

                do {
                    String id = String.valueOf(c.getInt(c.getColumnIndex("FoldersTableVideosColumnID")));
                    String name = c.getString(c.getColumnIndex("FoldersTableVideosName"));

                    Cursor files = database.getHiddenFiles(name, AppConstants.VIDEO_FILE_TYPE);

                    if (files != null) {

                        if (files.moveToLast()) {
                            String path = files.getString(files.getColumnIndex("HiddenFilesNewName"));
                            String size = String.valueOf(files.getCount());
                            folders.add(new FolderItem(id, name, path, size));
                        } else {
                            folders.add(new FolderItem(id, name, "", "0"));
                        }


                        files.close();

                    } else {
                        folders.add(new FolderItem(id, name, "", "0"));
                    }


                } while (c.moveToNext());

            }

            c.close();

        }

        // Setting the adapter again makes the grid redraw from the rebuilt list.
        gridView.setAdapter(folderAdapter);


    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up changes made while the fragment was not shown, such
        // as in the folder screen that the cells open.
        loadFolders();
    }

    /**
     * One cell per entry in folders; every clickable view is tagged with its position so handlers
     * look the folder up when clicked rather than when bound.
     */
    private BaseAdapter folderAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return folders.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint({"ViewHolder", "InflateParams"})
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are recycled, so everything below is set again on each bind, because a reused
            // cell may still show another folder.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.vault_fragment_images_folder_list_items, parent, false);
            }


            ViewGroup.LayoutParams params = convertView.getLayoutParams();
            // Width and height both take thumbnailSize, forcing a square cell.
            params.width = thumbnailSize;
            params.height = thumbnailSize;
            convertView.setLayoutParams(params);


            TextView name = (TextView) convertView.findViewById(R.id.textViewFolderName);
            TextView count = (TextView) convertView.findViewById(R.id.textViewFolderItemCount);
            ImageView menu = (ImageView) convertView.findViewById(R.id.imageViewMenu);
            menu.setImageResource(R.mipmap.ic_more_vert_white_24dp);
            ImageView thumbnail = (ImageView) convertView.findViewById(R.id.imageView1);
            // The placeholder is reset first so a recycled cell does not keep the previous
            // folder's image while Glide loads or when the folder has no files.
            thumbnail.setImageResource(R.drawable.ic_video_placeholder);

            convertView.setTag(position);
            name.setTag(position);
            menu.setTag(position);

            name.setText(folders.get(position).getName());
            count.setText(folders.get(position).getItemCount());

            try {
                String path = folders.get(position).getThumbnailPath();
                // An empty path marks a folder with no files; the placeholder then stays.
                if (!path.equals("")) {
                    Glide.with(convertView.getContext()).load(new File(path)).centerCrop().placeholder(R.drawable.ic_video_placeholder).into(thumbnail);
                }
            } catch (Exception e) {
                // Any failure while starting the image load is printed and the cell keeps the
                // placeholder.
                e.printStackTrace();
            }

            menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu gets both the id, used for rename and delete, and the name, used
                    // for the file queries.
                    showFolderMenu(folders.get((int) v.getTag()).getId(), folders.get((int) v.getTag()).getName());
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), Activity_Videos_Hidden.class);
                    // The folder is passed by name, the same key this class uses for
                    // getHiddenFiles and moveFolderFiles.
                    intent.putExtra("FOLDER_NAME", folders.get((int) v.getTag()).getName());
                    getActivity().startActivity(intent);
                }
            });

            // The name label opens the folder the same way as a tap on the cell.
            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), Activity_Videos_Hidden.class);
                    intent.putExtra("FOLDER_NAME", folders.get((int) v.getTag()).getName());
                    getActivity().startActivity(intent);
                }
            });

            return convertView;
        }
    };


    /**
     * Builds the per-folder options menu. Delete and move are hidden when only one folder exists,
     * so the last folder cannot be deleted, and move is also hidden when the folder holds no
     * files.
     */
    private void showFolderMenu(final String id, final String name) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_folder_menu);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView title = (TextView) dialog.findViewById(R.id.textViewTitle);
        title.setText(name);
        title.setBackgroundColor(accentColor);
        LinearLayout rename = (LinearLayout) dialog.findViewById(R.id.layRename);
        LinearLayout delete = (LinearLayout) dialog.findViewById(R.id.layDelete);
        LinearLayout move = (LinearLayout) dialog.findViewById(R.id.layMove);
        Cursor cursor = database.getVideoFolders();

        if (cursor != null) {
            int count = cursor.getCount();
            // A count of exactly one means this is the only folder.
            if (count == 1) {
                delete.setVisibility(View.GONE);
                move.setVisibility(View.GONE);
            }
            cursor.close();
        }

        Cursor files = database.getHiddenFiles(name, "Videos");
        if (files != null) {
            if (files.getCount() == 0) {
                move.setVisibility(View.GONE);
            }
            files.close();
        }

        rename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each option opens its follow-up dialog and then closes the menu.
                showRenameDialog(id, name);
                dialog.dismiss();
            }
        });


        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete(id, name);
                dialog.dismiss();
            }
        });

        move.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoveDialog(name);
                dialog.dismiss();
            }
        });


        dialog.show();
    }


    /**
     * Serves two modes: an empty id creates a new folder, any other id renames that folder. The
     * name is prefilled and the caret placed after it, and the title is changed to "Rename" only
     * when a name is given.
     */
    private void showRenameDialog(final String id, final String name) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_new_folder);
        // Asks for the soft keyboard to be shown as the dialog opens, so the name can be typed at
        // once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        final EditText editTextName = (EditText) dialog.findViewById(R.id.editTextFolderName);
        LinearLayout layCancel = (LinearLayout) dialog.findViewById(R.id.layCancel);
        LinearLayout layCreate = (LinearLayout) dialog.findViewById(R.id.layCreate);

        TextView title = (TextView) dialog.findViewById(R.id.textViewTitle);
        title.setBackgroundColor(accentColor);
        TextView textCreate = (TextView) dialog.findViewById(R.id.textViewCreate);
        TextView textCancel = (TextView) dialog.findViewById(R.id.textViewCancel);
        textCreate.setTextColor(accentColor);
        textCancel.setTextColor(accentColor);

        editTextName.setText(name);
        editTextName.setSelection(name.length());

        if (!name.equals("")) {
            title.setText("Rename");
        }


        layCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        layCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: a blank name, then a name that already exists, and only
                // then is the folder created or renamed; the dialog stays open after either error
                // toast.
                String folderName = editTextName.getText().toString();

                //---check folder is blank or not
                if (folderName.equals("")) {
                    Toast.makeText(getActivity(), "Folder name can not be blank", Toast.LENGTH_SHORT).show();

                } else if (database.videoFolderExists(folderName)) {
                    Toast.makeText(getActivity(), "Folder name already exists", Toast.LENGTH_SHORT).show();

                } else {
                    if (id.equals("")) {
                        database.addVideoFolder(folderName);
                        loadFolders();
                        dialog.dismiss();

                    } else {

                        if (!id.equals("")) {

                            // The hidden files are reassigned from the old name to the new one
                            // before the folder row is renamed by id.
                            database.moveFolderFiles(name, folderName, "Videos");
                            database.renameVideoFolder(id, folderName);
                            loadFolders();
                            dialog.dismiss();
                        }

                    }


                }

            }
        });
        dialog.show();

    }


    /**
     * Deletes a folder off the UI thread behind a progress dialog that cannot be cancelled.
     * Parameters are the folder name and then the folder id, matching the call in confirmDelete.
     */
    private class DeleteFolderTask extends AsyncTask<String, Integer, Boolean> {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(getActivity());
            dialog.setTitle("Deleting");
            dialog.setMessage("Please wait..");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // Files go first, found by name, and then the folder row is removed by id.
            deleteFolderFiles(strings[0]);
            database.deleteVideoFolder(strings[1]);
            return true;
        }

        protected void onPostExecute(Boolean aBoolean) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // Runs on the UI thread after the background work, so reloading the grid here is
            // allowed.
            loadFolders();
        }

    }

    /**
     * Called from DeleteFolderTask's background thread; removes each hidden video file of the
     * folder from storage and drops the row of each one that is gone.
     */
    private void deleteFolderFiles(final String name) {
        Cursor cursor = database.getHiddenFiles(name, AppConstants.VIDEO_FILE_TYPE);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String path = cursor.getString(cursor.getColumnIndex("HiddenFilesNewName"));
                    File file = new File(path);
                    // The database record is dropped once the file is gone. A file that fails to
                    // delete keeps its row.
                    boolean deleted = file.delete() || !file.exists();

                    if (deleted) {
                        database.deleteHiddenFile(path);
                    }


                } while (cursor.moveToNext());
            }

            cursor.close();
        }

    }

    /**
     * The deletion task starts only after the user confirms; the negative button just closes the
     * alert.
     */
    private void confirmDelete(final String folderId, final String folderName) {

        new AlertDialog.Builder(getActivity())
                .setTitle("Delete folder")
                .setMessage("This will be permanently deleted, the folder and its all contents will be deleted, Do you want to proceed?")
                .setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The name comes first and the id second, the order doInBackground reads
                        // them in.
                        new DeleteFolderTask().execute(folderName, folderId);
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Compares the size bits of screenLayout with the large and xlarge size classes.
     */
    private boolean isTablet(Context context) {
        // Large or xlarge screens get 4 grid columns instead of 2.
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    /**
     * Targets offered in the move dialog; rebuilt each time showMoveDialog opens.
     */
    ArrayList<String> folderNames = new ArrayList<>();

    /**
     * Offers every other folder as a single-choice target and moves all files of folderName into
     * the one chosen; the Move button refuses to act until a target is picked.
     */
    private void showMoveDialog(final String folderName) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_move_to);
        ListView listView = (ListView) dialog.findViewById(R.id.listView1);
        LinearLayout layCancel = (LinearLayout) dialog.findViewById(R.id.layCancel);
        LinearLayout layMove = (LinearLayout) dialog.findViewById(R.id.layMove);

        TextView title = (TextView) dialog.findViewById(R.id.textViewTitle);
        title.setBackgroundColor(accentColor);
        TextView textMove = (TextView) dialog.findViewById(R.id.textViewMove);
        TextView textCancel = (TextView) dialog.findViewById(R.id.textViewCancel);
        textMove.setTextColor(accentColor);
        textCancel.setTextColor(accentColor);

        folderNames = new ArrayList<>();
        selectedFolder = "";

        // Built from the in-memory folders list, leaving out the source, e.g. folders A, B and C
        // moving from B give the targets A and C.
        for (int i = 0; i < folders.size(); i++) {
            if (!folders.get(i).getName().equals(folderName)) {
                folderNames.add(folders.get(i).getName());
            }
        }


        listView.setAdapter(moveAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores the tapped name, and the redraw then checks only the radio button whose
                // row matches it.
                selectedFolder = folderNames.get(position);
                moveAdapter.notifyDataSetChanged();
            }
        });


        layCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        layMove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedFolder.equals("")) {
                    Toast.makeText(getActivity(), "Please select a folder first", Toast.LENGTH_SHORT).show();
                } else {
                    // Moves the files of folderName into the chosen folder; the source folder
                    // itself is kept.
                    database.moveFolderFiles(folderName, selectedFolder, "Videos");
                    loadFolders();
                    dialog.dismiss();
                }
            }
        });


        dialog.show();

    }

    /**
     * Draws one radio row per target name in folderNames, checked when the name equals
     * selectedFolder.
     */
    private BaseAdapter moveAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return folderNames.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint({"ViewHolder", "InflateParams"})
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.dialog_move_to_list_items, parent, false);
            }
            TextView name = (TextView) convertView.findViewById(R.id.textView6);
            RadioButton radio = (RadioButton) convertView.findViewById(R.id.radioButton);
            name.setText(folderNames.get(position));

            // The radio state is set explicitly on each bind because a recycled row may carry the
            // check from another name.
            if (folderNames.get(position).equals(selectedFolder)) {
                radio.setChecked(true);
            } else {
                radio.setChecked(false);
            }

            return convertView;
        }
    };


}
