package app.lock.app.vault.videos;

import app.lock.app.utils.AppConstants;
import app.lock.app.vault.images.Activity_Images_Hidden;

/**
 * The hidden videos of vault folder FOLDER_NAME; the add button leads to the phone's video folders.
 */
public class Activity_Videos_Hidden extends Activity_Images_Hidden {

    {
        fileType = AppConstants.VIDEO_FILE_TYPE;
        galleryFolders = Activity_Videos_Gallery_Folders.class;
    }
}
