package app.lock.app.utils;

/**
 * Names of the preferences, folders and file types the screens share.
 */
public class AppConstants {

    // Preferences file and its keys
    public static final String PREFS_NAME = "photo_video_locker_prefs";
    public static final String PIN = "PIN";
    public static final String SECURITY_QUESTION = "SECURITY_QUESTION";
    public static final String SECURITY_ANSWER = "SECURITY_ANSWER";
    public static final String RANDOM_KEYPAD = "RANDOM_KEYPAD";
    public static final String BREAK_IN_ALERT = "BREAK_IN_ALERT";
    public static final String USE_FINGERPRINT = "USE_FINGERPRINT";
    public static final String FINGERPRINT_UNLOCK = "FINGERPRINT_UNLOCK";
    public static final String PREF_THEME = "PREF_THEME";
    public static final String PREF_COLOR = "PREF_COLOR";
    public static final String SD_CARD_VAULT_PATH = "SD_CARD_VAULT_PATH";

    // Folders on external storage
    public static final String APP_FOLDER = ".PhotoVideoLocker";
    public static final String SECONDARY_FOLDER = ".PhotoVideoLockerBackup";
    public static final String BREAK_IN_FOLDER = ".BreakIn";
    public static final String DATA_FOLDER = ".Data";
    public static final String DATA_SUB_FOLDER = ".Files";

    // Hidden file types, as stored in HiddenFiles
    public static final String IMAGE_TYPE = "Images";
    public static final String VIDEO_FILE_TYPE = "Videos";

    // Edge of a gallery thumbnail, in px
    public static final int THUMBNAIL_SIZE = 256;
}
