/*
 * Holds the shared constants of the app: integer request codes that tag permission requests and
 * activity results, and string keys under which settings and app-list state are stored in
 * SharedPreferences. Some of the strings, such as the layout names and the backup folder, are
 * values rather than keys.
 */
package com.qualanex.appbox;

public class Const {
    //for request intent
    public static final int EXTRA_SEARCH_PATH = 2;
    /**
     * DialogActivity sends this code with its storage-write permission request and checks for it
     * in onRequestPermissionsResult. The request codes here are all distinct (2 to 11), so a
     * result can be matched to the request that caused it.
     */
    public static final int WRITE_EXTERNAL_PERMISSION = 7;
    public static final int DELETE_APP2 = 4;
    public static final int DELETE_APP = 3;
    public static final int EXTRA_APP_ADDED = 5;
    public static final int DETAIL_APP = 6;
    public static final int READ_EXTERNAL_PERMISSION = 9;
    public static final int DELETE_PACKAGE = 8;
    public static final int PREF_ACTIVITY_CHANGES_RESULT = 10;
    public static final int READ_EXTERNAL_PERMISSION_FOR_ALL_APK = 11;
    //for Shared Preference name
    public static final String PRE_INSTALL_PACKAGE_POS = "installAppPos";
    /**
     * Key under which DialogActivity's backup task stores the "pos" extra, written only after a
     * successful copy.
     */
    public static final String PRE_BACKUP_PACKAGE_POS = "backupAppPos";
    public static final String PRE_DELETE_POSITION = "deleteApp";
    public static final String PRE_DELETE_PACKAGE = "deletePackage";
    public static final String PRE_EXTRA_PATH_DIR = "path";
    public static final String PRE_EXTRA_PATH = "pathExtra";
    public static final String PRE_SORT_APPNAME = "sortAppName";
    public static final String PRE_SORT_APPSIZE = "sortAppSize";
    public static final String PRE_SORT_APPINSTALL = "sortAppinstallDate";
    public static final String PRE_SORT_APPUPDATE = "sortAppUpdateDate";
    public static final String PRE_SORT_CHOICE = "sortChoice";
    public static final String PRE_SD_CARD_APP_NOTIFICATION = "notificationOption";
    public static final String EXTRA_APP_INSTALLED="extraAppInstalled";
    public static final String PRE_APP_LIST_CHANGED = "changedAlement";
    public static final String PRE_THEME_CHOICE = "themeChoice";
    /**
     * Key for the outcome of the latest backup attempt; DialogActivity writes true or false after
     * every run.
     */
    public static final String PRE_BACKUP_PACKAGE_BOOLEAN = "backupApp";
    /**
     * Same folder name that DialogActivity's backup task writes into under external storage.
     */
    public static final String BACKUP_FOLDER_NAME = "/AppBox_backUp/";
    /**
     * These four hold readable text with spaces, so any stored value compared with them must match
     * the exact strings.
     */
    public static final String PRE_GRID = "Grid";
    public static final String PRE_DETAIL_LIST = "Detail List";
    public static final String PRE_GRID_CARD = "Grid With Card";
    public static final String PRE_DETAIL_LIST_CARD = "Detail list With Card";
    public static final String PRE_LAYOUT_OPTION = "layoutChoice";
    public static final String PRE_APP_LIST_ELEMENT = "appListElement";
    public static final String PRE_APP_LIST_FULL_SIZE = "listSizeOption";
    public static final String PRE_FILTERED_LIST_POSITION = "filteredPosition";

}
