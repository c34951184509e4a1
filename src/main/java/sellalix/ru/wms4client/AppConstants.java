/*
 * Collects shared constants: a connectivity broadcast action string, a label string, a call-result
 * marker and several groups of integer codes that other classes compare against. These groups are
 * handler events numbered 1 to 35, request and permission codes from 100 upward, and a few
 * standalone values. Nothing here is computed, so the only rule is that codes compared within the
 * same group must stay distinct.
 */
package sellalix.ru.wms4client;

public class AppConstants {

    /**
     * Matches the platform's connectivity-change broadcast action string.
     */
    public static final String CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    public static final String URL_LABEL = "sitec-it.ru.BTLabel";

    //Permissions
    public static final int PERMISSION_ACCESS_COARSE_LOCATION = 200;
    public static final int REQUEST_DATE_PICKING = 106;
    /**
     * The HANDLE_ codes run from 1 to 35 with no gaps or repeats, so a new handler event should
     * take 36 to stay unique.
     */
    public static final int HANDLE_APP_START = 1;
    public static final int HANDLE_LIC_LEGACY_REQUEST = 2;
    public static final int HANDLE_LIC_LEGACY_CHECK_ERROR = 3;
    public static final int HANDLE_LIC_LEGACY_OBTAINED = 4;

    public static final int HANDLE_LIC_CONCURENT_TIMEOUT = 5;
    public static final int HANDLE_LIC_CONCURENT_NOT_FOUND = 6;
    public static final int HANDLE_LIC_CONCURENT_CAPTURE = 7;
    public static final int HANDLE_LIC_CONCURENT_CHECKED = 8;

    public static final int HANDLE_CONNECTION_ERROR = 9;
    public static final int HANDLE_CONNECTION_RESPONSE = 10;
    public static final int HANDLE_DRAW_FORM = 11;
    public static final int HANDLE_PLAY_SOUND = 12;
    public static final int HANDLE_APP_EXIT = 13;
    public static final int HANDLE_GET_FORMS = 14;
    public static final int HANDLE_LIC_CONCURENT_UPDATE = 15; //Обновление лицензий
    public static final int HANDLE_BARCODESCAN = 16;
    public static final int HANDLE_CHANGE_NAMESPACE = 17;
    public static final int HANDLE_SHOW_WAITING_DIALOG = 18;
    public static final int HANDLE_CANCEL_WAITING_DIALOG = 19;
    public static final int HANDLE_ADD_PHOTO = 20;
    public static final int HANDLE_LIC_CONCURENT_UPDATE_ON_ERROR = 21;

    public static final int HANDLE_STATUS_UPDATE = 22;
    public static final int HANDLE_STATUS_OUT = 23;
    public static final int HANDLE_MESSAGE = 24;

    public static final int HANDLE_REQUEST_YANDLING = 25;

    public static final int HANDLE_RESTART_RECEIVER = 26;
    public static final int HANDLE_SEND_PHOTO_TO_SERVER = 27;
    public static final int SHOW_ERROR = 28;

    public static final int HANDLE_EXTERNAL_INTENT = 29;
    public static final int HANDLE_SHOW_RESTART_DIALOG = 30;

    public static final int HANDLE_EXCHANGE_TASK_UPDATE = 31;

    public static final int HANDLE_EXCHANGE_TASK_UPDATE_STOP = 32;

    public static final int HANDLE_CONTROL_INTERCEPT_STOP = 33;
    public static final int HANDLE_SHOW_INVALID_SETTINGS_DIALOG = 34;
    public static final int HANDLE_SHOW_IMAGE_DIALOG_FRAGMENT = 35;

    public static final int LICENSE_TO_PING_FRAGMENT = 107;
    public static final int CONNECTION_TO_PING_FRAGMENT = 108;
    public static final int REQUEST_CODE_SEND_MESSAGE = 109;
    /**
     * A string result marker, kept apart from the integer code groups.
     */
    public static final String CALL_RESULT_ERROR = "ERROR";

    /**
     * HANDLE_PRINT_LABEL is 105, which places it inside the 100 to 109 block with the request
     * codes and REQUEST_DATE_PICKING rather than in the 1 to 35 handler block, so it must not
     * reuse any of those values.
     */
    public static final int HANDLE_PRINT_LABEL = 105;
    public static final int REQUEST_CODE_OPEN_SETTINGS = 100;
    public static final int REQUEST_CODE_NEW_PICTURE = 101;
    public static final int REQUEST_CODE_EDIT_PICTURE = 102;
    public static final int REQUEST_CODE_BT_DEVICE = 103;
    public static final int PERMISSION_REQUEST_CAMERA = 104;

    /**
     * Standalone codes that sit outside both numbered blocks.
     */
    public static final int LAUNCH_SCAN_ACTIVITY = 777;
    public static final int CHECK_NON_MARKET_ALLOW = 555;

    public static int APPLICATION_PERMISSIONS_ALL = 1;
}
