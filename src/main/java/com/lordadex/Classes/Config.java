/*
 * Collects the app's shared constants as static final fields, so callers use them without an
 * instance. Most are server endpoints built by appending a path to a private base address. Others
 * are names used as POST field names, JSON fields, intent extras and SharedPreferences keys, plus
 * the status words compared against server replies. The only work done when the class loads is
 * string concatenation; nothing else is computed.
 */
package com.lordadex.Classes;

public class Config {


    /**
     * A literal version string that is not read from package info at runtime, so it only changes
     * when edited here.
     */
    public static final String VERSION = "2.2.2";

    /**
     * The private base that each endpoint constant is built from, other than IP_IMAGES, URL_EXCEL,
     * IP_ORDER and URL_CONDITION. Changing it moves all of those endpoints together. Despite its
     * name, it holds a full address with a path, not a bare host.
     */
    private static final String IP = "https://shop.example/index.php/Valleycom";
    /**
     * This and the next two are complete addresses of their own, not built from IP, so editing IP
     * leaves them unchanged.
     */
    public static final String IP_IMAGES = "https://shop.example/Images";
    public static final String URL_EXCEL = "https://shop.example/index.php/Valleycom/orders";
    /**
     * The trailing slash lets a value appended directly become the last path segment.
     */
    public static final String IP_ORDER = "https://shop.example/index.php/Valleycom/order/";
    /**
     * A separate external document address, unrelated to the shop server.
     */
    public final static String URL_CONDITION = "https://drive.google.com/";
    /*--------------------------------------------------------------- Contact US --------------------------------------------------------------------*/
    public final static String KEY_FAMILY_ID = "FAMILY_ID";
    /**
     * The KEY_ constants are plain names whose value is the name without the prefix, for example
     * KEY_TYPE is "TYPE". They must match the field names the server expects exactly.
     */
    public final static String KEY_TYPE = "TYPE";
    public final static String KEY_REPORT = "REPORT";
    public final static String insertReport = IP + "/insertReport";
    public final static String KEY_LIMIT = "LIMIT";
    public final static String selectFAQ = IP + "/selectFAQ";

    /*--------------------------------------------------------------- Settings Client --------------------------------------------------------------------*/
    public final static String KEY_PRODUCT_ID = "PRODUCT_ID";
    public final static String KEY_CART_ID = "CART_ID";
    public final static String deleteProductCart = IP + "/deleteProductCart";
    public final static String KEY_QUANTITY = "QUANTITY";
    /**
     * Holds a key name like the KEY_ constants despite lacking that prefix.
     */
    public final static String LAST_PRODUCT_ID = "LAST_PRODUCT_ID";
    public final static String KEY_REQUEST_ID = "REQUEST_ID";
    public final static String updateStateRequest = IP + "/updateStateRequest";
    public final static String selectAllRequest = IP + "/selectAllRequest";
    public final static String updateQuantityProduct = IP + "/updateQuantityProduct";
    public final static String selectQuantityProduct = IP + "/selectQuantityProduct";
    public final static String insertProductCart = IP + "/insertProductCart";
    public final static String selectCart = IP + "/selectCart";
    public final static String selectImage = IP + "/selectImage";
    public final static String selectSabrinelNotification = IP + "/selectSabrinelNotification";
    public final static String selectNotificationBox = IP + "/selectNotificationBox";
    /**
     * The path ends in "2", so code using selectSubProduct reaches the server method named
     * selectSubProduct2, not one matching the constant's name.
     */
    public final static String selectSubProduct = IP + "/selectSubProduct2";
    public final static String selectProductId = IP + "/selectProductId";
    public final static String selectCategory = IP + "/selectCategory";
    public final static String updateStateNotification = IP + "/updateStateNotification";
    public final static String updateSeenNotification = IP + "/updateSeenNotification";
    public final static String KEY_NOTIFICATION_ID = "NOTIFICATION_ID";
    public final static String KEY_STATE = "STATE";
    public final static String selectCompanyInfo = IP + "/selectCompanyInfo";
    public final static String ParcelTracking = IP + "/ParcelTracking";
    public final static String selectProduct = IP + "/selectProduct";
    public final static String selectListBaladiya = IP + "/selectListBaladiya";
    /**
     * The ADMIN_ names label the store's own location, contact and profile details; each value
     * equals its constant name.
     */
    public final static String ADMIN_LONGITUDE = "ADMIN_LONGITUDE";
    public final static String ADMIN_LATITUDE = "ADMIN_LATITUDE";
    public final static String ADMIN_ABOUT = "ADMIN_ABOUT";
    public final static String KEY_DELIVERY_ID = "DELIVERY_ID";
    public final static String ADMIN_EMAIL = "ADMIN_EMAIL";
    public final static String ADMIN_MOB = "ADMIN_MOB";
    public final static String ADMIN_DELIVERY = "ADMIN_DELIVERY";
    public final static String ADMIN_TEL = "ADMIN_TEL";
    public final static String ADMIN_IN = "ADMIN_IN";
    public final static String ADMIN_FB = "ADMIN_FB";
    public final static String ADMIN_YT = "ADMIN_YT";
    public final static String ADMIN_WEB = "ADMIN_WEB";
    public final static String ADMIN_FORMATION_URL = "ADMIN_FORMATION_URL";
    public final static String ADMIN_FAX = "ADMIN_FAX";
    public final static String ADMIN_FAX_NAME = "ADMIN_FAX_NAME";
    public final static String ADMIN_MOB_NAME = "ADMIN_MOB_NAME";
    public final static String ADMIN_TEL_NAME = "ADMIN_TEL_NAME";
    public final static String updateLogoClient = IP + "/updateLogoClient";
    public final static String KEY_LOGO = "LOGO";
    public final static String KEY_CLIENT_ADDRESS = "CLIENT_ADDRESS";
    public final static String KEY_CLIENT_BALANCE = "CLIENT_BALANCE";
    public final static String KEY_CLIENT_WILAYA = "CLIENT_WILAYA";
    public final static String KEY_CLIENT_COMMUNE = "CLIENT_COMMUNE";
    public final static String KEY_CLIENT_COMMENT = "CLIENT_COMMENT";
    public final static String KEY_CLIENT_NAME = "CLIENT_NAME";
    public final static String KEY_CLIENT_GENDER = "CLIENT_GENDER";
    public final static String KEY_CLIENT_MOB = "CLIENT_MOB";
    public final static String KEY_CLIENT_MOB_2 = "CLIENT_MOB_2";
    public final static String KEY_WILAYA_CODE = "WILAYA_CODE";
    /**
     * Used as both the intent extra carrying the email into VerificationActivity2 and the POST
     * field name that sends it on.
     */
    public final static String KEY_EMAIL = "EMAIL";
    public final static String updateProfile = IP + "/updateProfile";
    public final static String selectOrder = IP + "/selectOrder";
    public final static String KEY_PRODUCT = "PRODUCT";
    public final static String KEY_MODE_PAYMENT = "MODE_PAYMENT";
    public final static String KEY_CL_CODE = "CL_CODE";
    public final static String KEY_COMMAND_ID = "COMMAND_ID";
    public final static String selectTransaction = IP + "/selectTransaction";
    /**
     * This path also carries a "2" suffix that the constant name does not show.
     */
    public final static String selectSearchProduct = IP + "/selectSearchProduct2";
    public final static String selectListCommunes = IP + "/selectListCommunes";
    public final static String KEY_ADDRESS = "ADDRESS";
    public final static String KEY_PRICE_DELIVERY = "PRICE_DELIVERY";
    public final static String updateProfileAfter = IP + "/updateProfileAfter";
    public final static String selectInfoAccount = IP + "/selectInfoAccount";
    /**
     * A distinct endpoint from selectInfoAccount, not an alias of it.
     */
    public final static String selectInfoAccount2 = IP + "/selectInfoAccount2";
    public final static String KEY_LAST_COMMAND_ID = "LAST_COMMAND_ID";
    public final static String selectCurrentCommandId = IP + "/selectCurrentCommandId";
    /**
     * Serves as both the SharedPreferences key where the push token is stored and the POST field
     * that sends it during verification.
     */
    public final static String KEY_TOKEN = "TOKEN";
    public final static String updateToken = IP + "/updateToken";
    public final static String selectListWilaya = IP + "/selectListWilaya";
    public final static String settingClient = IP + "/settingClient";
    public final static String viewProduct = IP + "/viewProduct";
    /*--------------------------------------------------------------- Home --------------------------------------------------------------------*/
    public final static String selectAllProduct = IP + "/selectAllProduct2";
    public final static String checkNewVersion = IP + "/checkNewVersion";
    public final static String KEY_VERSION = "VERSION";
    /**
     * The POST field that carries the capitalized manufacturer and model string built by
     * VerificationActivity2.getDeviceName.
     */
    public final static String KEY_PHONE_MODEL = "PHONE_MODEL";
    public final static String SumCommand = IP + "/SumCommand";
    public final static String KEY_CLIENT = "CLIENT";
    public final static String selectAllNotification = IP + "/selectAllNotification";
    public final static String KEY_LONGITUDE_ADDRESS = "LONGITUDE_ADDRESS";
    public final static String KEY_LATITUDE_ADDRESS = "LATITUDE_ADDRESS";
    /**
     * One name serves three roles: the JSON field in the verification reply, the int key in shared
     * preferences, and the intent extra passed to the account screen.
     */
    public final static String KEY_CLIENT_ID = "CLIENT_ID";
    public final static String selectClientInvited = IP + "/selectClientInvited";
    public final static String sortASC = IP + "/sortASC";
    public final static String sortDESC = IP + "/sortDESC";
    /**
     * The constant name omits the "2" that the server path has.
     */
    public final static String insertCommend = IP + "/insertCommend2";
    public final static String stateCommand = IP + "/stateCommand";
    public final static String KEY_INVITATION_CODE = "INVITATION_CODE";
    public final static String insertRequestPayment = IP + "/insertRequestPayment";
    public final static String selectInfoInvitation = IP + "/selectInfoInvitation";
    public final static String selectListCommand = IP + "/selectListCommand";
    public final static String KEY_CL_ORDER_DELIVERED = "CL_ORDER_DELIVERED";
    public final static String KEY_KEY = "KEY";
    public final static String applyCodeInvitation = IP + "/applyCodeInvitation";
    public final static String KEY_JOP = "JOP";
    public final static String KEY_CCP = "CCP";
    public final static String KEY_NAME_CCP = "NAME_CCP";
    public final static String KEY_COMMISSION = "COMMISSION";
    public final static String KEY_CL_LEVEL = "CL_LEVEL";

    /*--------------------------------------------------------------- Authentication --------------------------------------------------------------------*/
    public final static String verificationPhone = IP + "/verificationPhone";
    /**
     * The endpoint VerificationActivity2 posts to; verificationPhone above points at a different
     * server method.
     */
    public final static String verificationPhone2 = IP + "/verificationPhone2";
    public final static String sessionClient = IP + "/sessionClient";
    public final static String KEY_SIGN_IN = "SIGN_IN";
    public final static String KEY_TRACKING_ID = "TRACKING_ID";
    public final static String KEY_LANGUAGE = "LANGUAGE";

    /*--------------------------------------------------------------- Main --------------------------------------------------------------------*/

    public final static String KEY_VALUE = "VALUE";
    public static final String KEY_TOTAL = "TOTAL";

    /*--------------------------------------------------------------- SharedPref --------------------------------------------------------------------*/


    public static final String SHARED_PREF_DATA_SAVE = "DataSaved";
    /**
     * The JSON field read from server replies, lower case unlike the other keys. JSONObject
     * lookups are case-sensitive, so the server must use exactly this spelling.
     */
    public static final String _MESSAGE = "message";
    public static final String UPDATED = "UPDATED";
    public static final String EXIST = "EXIST";
    public static final String NO_EXIST = "NO_EXIST";
    public static final String SUCCESS = "SUCCESS";
    public static final String FAILURE = "FAILURE";
    /**
     * SUCCESS_NO_VALID and SUCCESS_VALID are compared ignoring case in VerificationActivity2 and
     * select the account screen and the dashboard respectively.
     */
    public static final String SUCCESS_NO_VALID = "SUCCESS_NO_VALID";
    public static final String SUCCESS_VALID = "SUCCESS_VALID";
    /**
     * A boolean preferences key set to true once verification returns SUCCESS_VALID.
     */
    public static final String SESSION = "SESSION";
    public static final String APP_NAME = "SIJOUR SHOP";
    /**
     * The four-letter text "NULL", not Java null, so comparisons against it are ordinary string
     * comparisons.
     */
    public static final String NULL = "NULL";
    /**
     * The key PrefManager reads and writes; reading it defaults to true until something stores a
     * value.
     */
    public static final String IS_FIRST_TIME_LAUNCH = "IS_FIRST_TIME_LAUNCH";
    public final static String KEY_PHONE_NUMBER = "PHONE_NUMBER";
    /**
     * An intent extra that VerificationActivity2 sets to true when it opens the dashboard after
     * successful verification.
     */
    public final static String KEY_CONFIGURATION = "CONFIGURATION";
}
