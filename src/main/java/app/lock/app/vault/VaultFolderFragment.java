/*
 * Shows the image vault folders as a grid of square tiles, each with a name, a hidden-file count
 * and a thumbnail. It lets the user create, rename, delete or move folders. loadFolders rebuilds
 * the folders list from the database on every resume and after every change. The grid adapter
 * reads that list by position, and the position tag set on each tile carries the index into the
 * click handlers. Tapping a tile opens the hidden-image list for that folder. The overflow icon
 * opens a menu that leads to the rename dialog, a delete confirmation that runs DeleteFolderTask
 * off the main thread, or a move dialog that picks a target through selectedFolder and
 * folderNames. dbHelper, accentColor and columnWidth are set in onCreateView.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import app.lock.app.model.FolderItem;
import app.lock.app.utils.AppConstants;
import app.lock.app.utils.VaultDatabase;
import app.lock.app.vault.images.Activity_Images_Hidden;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import org.ece.owngallery.ui.helpercomponent.ApplicationOwnGallery;

import photo.video.locker.R;

public class VaultFolderFragment extends Fragment
 {
    GridView folderGrid;
    FloatingActionButton fabAdd;
    VaultDatabase dbHelper;
    /**
     * Placeholder until onCreateView() computes the real width from the column count.
     */
    int columnWidth = 100;
    int accentColor;
    /**
     * Replaced with a new list, not cleared, by each loadFolders call. The grid adapter and
     * showMoveDialog both read it.
     */
    ArrayList<FolderItem> folders = new ArrayList<>();
    /**
     * Grid adapter over folders. Click handlers do not use getItem; they look folders up through
     * the position stored in view tags.
     */
    private BaseAdapter folderAdapter = new BaseAdapter() {
        public int getCount() {
            return folders.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint({"ViewHolder", "InflateParams"})
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when there is no recycled view, so a tile may still hold the previous
            // folder's content until it is rebound below.
            if (convertView == null) {
                convertView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.vault_fragment_images_folder_list_items, parent, false);
            }
            // Makes each tile a square of columnWidth, so it matches the grid column width set in
            // onCreateView.
            LayoutParams layoutParams = convertView.getLayoutParams();
            layoutParams.width = columnWidth;
            layoutParams.height = columnWidth;
            convertView.setLayoutParams(layoutParams);
            TextView textView = (TextView) convertView.findViewById(R.id.textViewFolderName);
            TextView textViewItemCount = (TextView) convertView.findViewById(R.id.textViewFolderItemCount);
            ImageView imageMenu = (ImageView) convertView.findViewById(R.id.imageViewMenu);
            imageMenu.setImageResource(R.mipmap.ic_more_vert_white_24dp);
            ImageView thumbView = (ImageView) convertView.findViewById(R.id.imageView1);
            // The tags and listeners are reset on every bind, so a recycled view always reports
            // the position it is currently showing.
            convertView.setTag(position);
            textView.setTag(position);
            imageMenu.setTag(position);
            textView.setText(folders.get(position).getName());
            // The count is stored as a string, for example "3", so it goes straight into setText.
            textViewItemCount.setText(folders.get(position).getItemCount());
            try {
                String imageItemFileName = folders.get(position).getThumbnailPath();
                // loadFolders stores an empty path for folders with no hidden files, and the
                // thumbnail load is skipped for them.
                if (!imageItemFileName.equals("")) {
                    // Picasso decodes the file to a fixed square of THUMBNAIL_SIZE and
                    // centre-crops it.
                    Picasso.with(convertView.getContext()).load(new File(imageItemFileName)).resize(AppConstants.THUMBNAIL_SIZE, AppConstants.THUMBNAIL_SIZE).centerCrop().into(thumbView);
                }
            } catch (Exception e) {
                // A failed thumbnail load is only printed; the tile is still returned with its
                // name and count.
                e.printStackTrace();
            }
            textView.setText(folders.get(position).getName());
            imageMenu.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // The tag gives the position, which is used to read the folder's id and name
                    // for the menu.
                    showFolderMenu(folders.get((int) v.getTag()).getId(), folders.get((int) v.getTag()).getName());
                }
            });
            // The tile and its name label both open Activity_Images_Hidden. They pass the folder
            // name, not the id.
            convertView.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), Activity_Images_Hidden.class);
                    intent.putExtra("FOLDER_NAME", folders.get((int) v.getTag()).getName());
                    getActivity().startActivity(intent);
                }
            });
            textView.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), Activity_Images_Hidden.class);
                    intent.putExtra("FOLDER_NAME", folders.get((int) v.getTag()).getName());
                    getActivity().startActivity(intent);
                }
            });
            return convertView;
        }
    };
    /**
     * Target folder name picked in the move dialog. An empty value means nothing has been picked
     * yet, and showMoveDialog resets it each time it opens.
     */
    String selectedFolder = "";
    /**
     * Names offered as move targets. showMoveDialog rebuilds this list on every open.
     */
    ArrayList<String> folderNames = new ArrayList<>();
    /**
     * Single-choice list. A row's radio button is checked only when its name equals
     * selectedFolder, and a row click changes selectedFolder and redraws every row.
     */
    private BaseAdapter moveAdapter = new BaseAdapter() {
        public int getCount() {
            return folderNames.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint({"ViewHolder", "InflateParams"})
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_move_to_list_items, parent, false);
            }
            TextView textViewName = (TextView) convertView.findViewById(R.id.textView6);
            RadioButton radioButton = (RadioButton) convertView.findViewById(R.id.radioButton);
            textViewName.setText(folderNames.get(position));
            if (folderNames.get(position).equals(selectedFolder)) {
                radioButton.setChecked(true);
            } else {
                radioButton.setChecked(false);
            }
            return convertView;
        }
    };

    /**
     * Deletes a folder and its files. params[0] is the folder name and params[1] is its id, in the
     * order confirmDelete passes them. A non-cancellable progress dialog covers the work, and the
     * grid is reloaded afterwards on the UI thread.
     */
    private class DeleteFolderTask extends AsyncTask<String, Void, Boolean> {
        ProgressDialog progressDialog;

        protected Boolean doInBackground(String... params) {
            deleteFolderFiles(params[0]);
            // Runs after the file pass returns, and the task then returns true.
            dbHelper.deleteImageFolder(params[1]);
            return true;
        }

        protected void onPostExecute(Boolean result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Reloads the grid so the deleted folder disappears.
            loadFolders();
        }

        protected void onPreExecute() {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle("Deleting");
            progressDialog.setMessage("Please wait..");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Builds a new list with one FolderItem per folder row: id as a string, name, thumbnail path
     * and file count. For example, a folder holding 3 hidden images yields count "3" and uses the
     * last row's file as its thumbnail. An empty folder, or one whose query returns null, yields
     * "" and "0".
     */
    private void loadFolders() {
        folders = new ArrayList<>();
        Cursor cursor = dbHelper.getImageFolders();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String id = String.valueOf(cursor.getInt(cursor.getColumnIndex("FoldersTableImagesColumnID")));
                    String folderName = cursor.getString(cursor.getColumnIndex("FoldersTableImagesName"));
                    // Runs one extra query per folder row to get the count and the thumbnail.
                    Cursor data = dbHelper.getHiddenFiles(folderName, AppConstants.IMAGE_TYPE);
                    if (data != null) {
                        // The last hidden file serves as the folder thumbnail
                        if (data.moveToLast()) {
                            folders.add(new FolderItem(id, folderName, data.getString(data.getColumnIndex("HiddenFilesNewName")), String.valueOf(data.getCount())));
                        } else {
                            folders.add(new FolderItem(id, folderName, "", "0"));
                        }
                        data.close();
                    } else {
                        folders.add(new FolderItem(id, folderName, "", "0"));
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        // Setting the adapter again makes the grid redraw from the new list.
        folderGrid.setAdapter(folderAdapter);
    }

    /**
     * Serves both create and rename. An empty ID creates a folder; any other ID renames that
     * folder. The FAB calls it with two empty strings, and the menu calls it with the folder's id
     * and current name, which prefills the field and changes the title to Rename.
     */
    private void showNewFolderDialog(final String ID, final String name) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_new_folder);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        final EditText editText = (EditText) dialog.findViewById(R.id.editTextFolderName);
        LinearLayout layCancel = (LinearLayout) dialog.findViewById(R.id.layCancel);
        LinearLayout layCreate = (LinearLayout) dialog.findViewById(R.id.layCreate);
        TextView textViewTitle = (TextView) dialog.findViewById(R.id.textViewTitle);
        textViewTitle.setBackgroundColor(accentColor);
        TextView textViewCreate = (TextView) dialog.findViewById(R.id.textViewCreate);
        TextView textViewCancel = (TextView) dialog.findViewById(R.id.textViewCancel);
        textViewCreate.setTextColor(accentColor);
        textViewCancel.setTextColor(accentColor);
        editText.setText(name);
        // Puts the cursor after the prefilled name.
        editText.setSelection(name.length());
        if (!name.equals("")) {
            textViewTitle.setText("Rename");
        }
        layCancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        layCreate.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Input is checked in order: blank, then an existing name through folderExists,
                // then create or rename. The dialog stays open while either error toast is shown.
                String input = editText.getText().toString();
                if (input.equals("")) {
                    Toast.makeText(getActivity(), "Folder name can not be blank", Toast.LENGTH_SHORT).show();
                } else if (dbHelper.folderExists(input)) {
                    Toast.makeText(getActivity(), "Folder name already exists", Toast.LENGTH_SHORT).show();
                } else if (ID.equals("")) {
                    dbHelper.addImageFolder(input);
                    loadFolders();
                    dialog.dismiss();
                } else if (!ID.equals("")) {
                    // Rename hands the old and new names to moveFolderFiles before renaming the
                    // folder row by id, and then reloads the grid.
                    dbHelper.moveFolderFiles(name, input, "Images");
                    dbHelper.renameImageFolder(ID, input);
                    loadFolders();
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Called from the background task. A database row is removed once its file is gone, so files
     * that fail to delete keep their rows.
     */
    private void deleteFolderFiles(String name) {
        Cursor data = dbHelper.getHiddenFiles(name, AppConstants.IMAGE_TYPE);
        if (data != null) {
            if (data.moveToFirst()) {
                do {
                    String filename = data.getString(data.getColumnIndex("HiddenFilesNewName"));
                    File tFile = new File(filename);
                    // A file that no longer exists also counts as gone, so its row is cleared even
                    // though delete() returned false.
                    if (tFile.delete() || !tFile.exists()) {
                        dbHelper.deleteHiddenFile(filename);
                    }
                } while (data.moveToNext());
            }
            data.close();
        }
    }

    /**
     * Builds the per-folder menu. Delete and Move are hidden when only one folder exists, and Move
     * is also hidden when this folder has no hidden files. Each action opens its next dialog and
     * then dismisses the menu.
     */
    private void showFolderMenu(final String ID, final String name) {
        final Dialog menuDialog = new Dialog(getActivity());
        menuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        menuDialog.setContentView(R.layout.dialog_folder_menu);
        menuDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        TextView textViewTitle = (TextView) menuDialog.findViewById(R.id.textViewTitle);
        textViewTitle.setText(name);
        textViewTitle.setBackgroundColor(accentColor);
        LinearLayout layRename = (LinearLayout) menuDialog.findViewById(R.id.layRename);
        LinearLayout layDelete = (LinearLayout) menuDialog.findViewById(R.id.layDelete);
        LinearLayout layMove = (LinearLayout) menuDialog.findViewById(R.id.layMove);
        // The last remaining folder can be neither deleted nor moved
        Cursor foldersPresent = dbHelper.getImageFolders();
        if (foldersPresent != null) {
            if (foldersPresent.getCount() == 1) {
                layDelete.setVisibility(View.GONE);
                layMove.setVisibility(View.GONE);
            }
            foldersPresent.close();
        }
        Cursor filesPresent = dbHelper.getHiddenFiles(name, "Images");
        if (filesPresent != null) {
            if (filesPresent.getCount() == 0) {
                layMove.setVisibility(View.GONE);
            }
            filesPresent.close();
        }
        layRename.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showNewFolderDialog(ID, name);
                menuDialog.dismiss();
            }
        });
        layDelete.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                confirmDelete(ID, name);
                menuDialog.dismiss();
            }
        });
        layMove.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showMoveDialog(name);
                menuDialog.dismiss();
            }
        });
        menuDialog.show();
    }

    /**
     * Screen size classes large and xlarge count as tablet; small and normal return false.
     */
    private boolean isTabletLayout(Context c) {
        boolean isXLarge = (c.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
        boolean isLarge = (c.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
        if (isXLarge || isLarge) {
            return true;
        }
        return false;
    }

    /**
     * Lists every loaded folder except the source as a move target. For example, with folders A, B
     * and C and source B, the list shows A and C.
     */
    private void showMoveDialog(final String name) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_move_to);
        ListView listViewFolder = (ListView) dialog.findViewById(R.id.listView1);
        LinearLayout layCancel = (LinearLayout) dialog.findViewById(R.id.layCancel);
        LinearLayout layMove = (LinearLayout) dialog.findViewById(R.id.layMove);
        TextView textViewTitle = (TextView) dialog.findViewById(R.id.textViewTitle);
        textViewTitle.setBackgroundColor(accentColor);
        TextView textViewMove = (TextView) dialog.findViewById(R.id.textViewMove);
        TextView textViewCancel = (TextView) dialog.findViewById(R.id.textViewCancel);
        textViewMove.setTextColor(accentColor);
        textViewCancel.setTextColor(accentColor);
        selectedFolder = "";
        folderNames = new ArrayList<>();
        for (int i = 0; i < folders.size(); i++) {
            if (!folders.get(i).getName().equals(name)) {
                folderNames.add(folders.get(i).getName());
            }
        }
        listViewFolder.setAdapter(moveAdapter);
        listViewFolder.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedFolder = folderNames.get(position);
                moveAdapter.notifyDataSetChanged();
            }
        });
        layCancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        layMove.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // With nothing picked, a toast is shown and the dialog stays open.
                if (selectedFolder.equals("")) {
                    Toast.makeText(getActivity(), "Please select a folder first", Toast.LENGTH_SHORT).show();
                } else {
                    // Moves the hidden images from the source to the picked folder. This dialog
                    // does not remove the source folder row.
                    dbHelper.moveFolderFiles(name, selectedFolder, "Images");
                    loadFolders();
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    private void confirmDelete(final String ID, final String name) {
        new AlertDialog.Builder(getActivity()).setTitle("Delete folder").setMessage("This will be permanently deleted, the folder and its all contents will be deleted, Do you want to proceed?").setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                // Passes the name first and the ID second, matching the params order that
                // DeleteFolderTask reads.
                new DeleteFolderTask().execute(name, ID);
            }
        }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    /**
     * A null container returns a null view, and all setup is skipped.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = null;
        if (container != null) {
            rootView = inflater.inflate(R.layout.vault_fragment_images, container, false);
            folderGrid = (GridView) rootView.findViewById(R.id.gridView1);
            fabAdd = (FloatingActionButton) rootView.findViewById(R.id.fab);
            dbHelper = new VaultDatabase(getActivity());
            accentColor = getActivity().getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE).getInt(AppConstants.PREF_COLOR, getResources().getColor(R.color.colorPrimary));
            // A one-entry ColorStateList tints the FAB with the accent colour.
            fabAdd.setBackgroundTintList(new ColorStateList(new int[][]{new int[]{0}}, new int[]{accentColor}));
            // Two columns on phones and four on large or xlarge screens.
            int columns = 2;
            if (isTabletLayout(getActivity())) {
                columns = 4;
            }
            // Screen width minus 10dp gaps around every column, split evenly
            columnWidth = (ApplicationOwnGallery.displaySize.x - ((columns + 1) * ApplicationOwnGallery.dpToPx(10.0f))) / columns;
            folderGrid.setColumnWidth(columnWidth);
            fabAdd.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    showNewFolderDialog("", "");
                }
            });
        }
        return rootView;
    }

    /**
     * Reloads the grid from the database every time onResume() runs.
     */
    public void onResume() {
        super.onResume();
        loadFolders();
    }
}
