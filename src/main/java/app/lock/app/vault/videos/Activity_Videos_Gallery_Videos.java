package app.lock.app.vault.videos;

import android.provider.MediaStore;

import app.lock.app.utils.AppConstants;
import app.lock.app.vault.images.Activity_Images_Gallery_Images;

/**
 * The videos of phone folder FOLDER_PATH, picked and hidden into vault folder FOLDER_NAME.
 */
public class Activity_Videos_Gallery_Videos extends Activity_Images_Gallery_Images {

    {
        fileType = AppConstants.VIDEO_FILE_TYPE;
        mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }
}
