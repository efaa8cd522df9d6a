/*
 * Holds the app's shared string constants in one static class: a base server address, full
 * addresses for images and orders, key names, reply status words, one request address per server
 * action, and a few names for locally saved settings. Each constant from sessionClient to
 * selectFAQ is the base address joined with a slash and an action name. All fields are static
 * final compile-time constants, so Java copies their values into the classes that read them, and
 * those classes must be recompiled after a value here changes. PrefManager takes its preferences
 * file name and its first-launch key from this class.
 */
package com.cyvelio.Classes;

public class Config {
  /**
   * Base for every request address built below; it stays private, so callers only see the joined
   * results, for example sessionClient is this value followed by /sessionClient. Changing it moves
   * all those endpoints together, but IP_ORDER and URL_EXCEL repeat this same prefix as literal
   * text and would not follow.
   */
  private static final String IP = "https://store.example/index.php/Valleyshop";
  public static final String IP_IMAGES = "https://store.example/Images";
  /**
   * Ends with a slash, so callers can append further path text directly; it is the base address
   * plus /order/ written out rather than joined from IP.
   */
  public static final String IP_ORDER = "https://store.example/index.php/Valleyshop/order/";

    /*-------------------------------------KEY----------------------------------------*/

  public static final String KEY_CLIENT_ID = "CLIENT_ID";
  /**
   * Each KEY_ value is the constant's name without the KEY_ prefix, for example KEY_EMAIL holds
   * EMAIL; keeping that pattern when adding keys stops a new value from colliding with an existing
   * one.
   */
  public static final String KEY_EMAIL = "EMAIL";
  public static final String KEY_CLIENT_NAME = "CLIENT_NAME";
  public static final String KEY_CLIENT_MOB = "CLIENT_MOB";
  public static final String KEY_CLIENT_MOB_2 = "CLIENT_MOB_2";
  public static final String KEY_CL_CODE = "CL_CODE";
  public static final String KEY_CLIENT_GENDER = "CLIENT_GENDER";
  public static final String KEY_JOP = "JOP";
  public static final String KEY_WILAYA_CODE = "WILAYA_CODE";
  public static final String KEY_CLIENT_WILAYA = "CLIENT_WILAYA";
  public static final String KEY_CLIENT_BALANCE = "CLIENT_BALANCE";
  public static final String KEY_CLIENT_COMMENT = "CLIENT_COMMENT";
  public static final String KEY_CCP = "CCP";
  public static final String KEY_NAME_CCP = "NAME_CCP";
  public static final String KEY_VALUE = "VALUE";
  public static final String KEY_CL_LEVEL = "CL_LEVEL";
  public static final String KEY_CL_ORDER_DELIVERED = "CL_ORDER_DELIVERED";
  public static final String KEY_COMMISSION = "COMMISSION";
  public static final String KEY_INVITATION_CODE = "INVITATION_CODE";
  public static final String KEY_COMMAND_ID = "COMMAND_ID";
  public static final String KEY_CLIENT_ADDRESS = "CLIENT_ADDRESS";
  public static final String KEY_CLIENT_COMMUNE = "CLIENT_COMMUNE";
  public static final String KEY_LAST_COMMAND_ID = "LAST_COMMAND_ID";
  public static final String KEY_CART_ID = "CART_ID";
  public static final String KEY_QUANTITY = "QUANTITY";
  public static final String KEY_PRICE_DELIVERY = "PRICE_DELIVERY";
  public static final String KEY_MODE_PAYMENT = "MODE_PAYMENT";
  public static final String KEY_TOTAL = "TOTAL";
  public static final String KEY_REPORT = "REPORT";
  public static final String KEY_FAMILY_ID = "FAMILY_ID";
  public static final String KEY_PRODUCT_ID = "PRODUCT_ID";
  public static final String KEY_LOGO = "LOGO";
  public static final String KEY_CONFIGURATION = "CONFIGURATION";
  public static final String KEY_LONGITUDE_ADDRESS = "LONGITUDE_ADDRESS";
  public static final String KEY_LATITUDE_ADDRESS = "LATITUDE_ADDRESS";
  public static final String KEY_NOTIFICATION_ID = "NOTIFICATION_ID";
  public static final String KEY_REQUEST_ID = "REQUEST_ID";
  public static final String KEY_TOKEN = "TOKEN";
  public static final String KEY_VERSION = "VERSION";
  public static final String KEY_PHONE_MODEL = "PHONE_MODEL";
  public static final String KEY_DELIVERY_ID = "DELIVERY_ID";


  /**
   * Shorter generic keys; KEY_ADDRESS and KEY_CLIENT are different strings from KEY_CLIENT_ADDRESS
   * and KEY_CLIENT_ID above, so pick the one whose exact text is expected.
   */
  public static final String KEY_PRODUCT = "PRODUCT";
  public static final String KEY_ADDRESS = "ADDRESS";
  public static final String KEY_STATE = "STATE";
  public static final String KEY_CLIENT = "CLIENT";
  public static final String KEY_TYPE = "TYPE";

  /**
   * Unlike the KEY_ group, these constants carry no prefix, and each value equals its constant
   * name exactly.
   */
  public static final String ADMIN_MOB_NAME = "ADMIN_MOB_NAME";
  public static final String ADMIN_MOB = "ADMIN_MOB";
  public static final String ADMIN_TEL_NAME = "ADMIN_TEL_NAME";
  public static final String ADMIN_TEL = "ADMIN_TEL";
  public static final String ADMIN_FAX_NAME = "ADMIN_FAX_NAME";
  public static final String ADMIN_FAX = "ADMIN_FAX";
  public static final String ADMIN_EMAIL = "ADMIN_EMAIL";
  public static final String ADMIN_FB = "ADMIN_FB";
  public static final String ADMIN_IN = "ADMIN_IN";
  public static final String ADMIN_WEB = "ADMIN_WEB";
  public static final String ADMIN_DELIVERY = "ADMIN_DELIVERY";
  public static final String ADMIN_ABOUT = "ADMIN_ABOUT";
  public static final String ADMIN_LONGITUDE = "ADMIN_LONGITUDE";
  public static final String ADMIN_LATITUDE = "ADMIN_LATITUDE";
  public static final String ADMIN_YT = "ADMIN_YT";
  public static final String ADMIN_FORMATION_URL = "ADMIN_FORMATION_URL";


  /*-------------------------------------Response----------------------------------------*/
  public static final String _MESSAGE = "message";
  /**
   * Status words for replies; _MESSAGE is the only lowercase value in this group, and NULL is the
   * four-letter text, not a Java null.
   */
  public static final String SUCCESS = "SUCCESS";
  public static final String SUCCESS_VALID = "SUCCESS_VALID";
  public static final String SUCCESS_NO_VALID = "SUCCESS_NO_VALID";
  public static final String EXIST = "EXIST";
  public static final String NO_EXIST = "NO_EXIST";
  public static final String FAILURE = "FAILURE";
  public static final String UPDATED = "UPDATED";
  public static final String NULL = "NULL";
  /*-------------------------------------Request PHP----------------------------------------*/
  public static final String sessionClient = IP + "/sessionClient";
  /**
   * Each endpoint is a constant expression of IP, a slash and an action name, so checkNewVersion
   * is the base followed by /checkNewVersion.
   */
  public static final String checkNewVersion = IP + "/checkNewVersion";
  public static final String settingClient = IP + "/settingClient";
  public static final String stateCommand = IP + "/stateCommand";
  public static final String selectCategory = IP + "/selectCategory";
  /**
   * The constant name and the path differ here: selectProduct points at /selectProduct2, and
   * selectSubProduct, selectAllProduct, selectOrder, selectSearchProduct and insertCommend
   * likewise point at 2-suffixed paths, so search for the constant rather than the path text.
   */
  public static final String selectProduct = IP + "/selectProduct2";
  public static final String selectSubProduct = IP + "/selectSubProduct2";
  public static final String selectAllProduct = IP + "/selectAllProduct2";
  public static final String selectProductId = IP + "/selectProductId";
  public static final String selectOrder = IP + "/selectOrder2";
  public static final String selectSearchProduct = IP + "/selectSearchProduct2";

  public static final String selectImage = IP + "/selectImage";
  public static final String selectQuantityProduct = IP + "/selectQuantityProduct";
  public static final String updateQuantityProduct = IP + "/updateQuantityProduct";
  public static final String insertCommend = IP + "/insertCommend2";
  public static final String selectListWilaya = IP + "/selectListWilaya";
  public static final String selectListBaladiya = IP + "/selectListBaladiya";
  public static final String selectCurrentCommandId = IP + "/selectCurrentCommandId";
  public static final String selectCart = IP + "/selectCart";
  public static final String insertProductCart = IP + "/insertProductCart";
  public static final String deleteProductCart = IP + "/deleteProductCart";
  public static final String insertReport = IP + "/insertReport";
  public static final String insertRequestPayment = IP + "/insertRequestPayment";
  public static final String updateToken = IP + "/updateToken";
  public static final String updateProfile = IP + "/updateProfile";
  /**
   * updateProfile2, verificationPhone2 and selectInfoAccount2 and 3 carry the suffix in both name
   * and path, and sit beside unsuffixed constants that reach different paths.
   */
  public static final String updateProfile2 = IP + "/updateProfile2";
  public static final String updateProfileAfter = IP + "/updateProfileAfter";
  public static final String viewProduct = IP + "/viewProduct";
  public static final String verificationPhone = IP + "/verificationPhone";
  public static final String verificationPhone2 = IP + "/verificationPhone2";
  public static final String selectListCommand = IP + "/selectListCommand";
  public static final String sortDESC = IP + "/sortDESC";
  public static final String sortASC = IP + "/sortASC";
  public static final String updateLogoClient = IP + "/updateLogoClient";
  public static final String SumCommand = IP + "/SumCommand";
  public static final String selectInfoAccount = IP + "/selectInfoAccount";
  public static final String selectTransaction = IP + "/selectTransaction";
  public static final String applyCodeInvitation = IP + "/applyCodeInvitation";
  public static final String selectNotificationBox = IP + "/selectNotificationBox";
  public static final String updateStateNotification = IP + "/updateStateNotification";
  public static final String updateSeenNotification = IP + "/updateSeenNotification";
  public static final String selectAllNotification = IP + "/selectAllNotification";
  public static final String selectInfoInvitation = IP + "/selectInfoInvitation";
  public static final String selectInfoAccount2 = IP + "/selectInfoAccount2";
  public static final String selectInfoAccount3 = IP + "/selectInfoAccount3";
  public static final String selectClientInvited = IP + "/selectClientInvited";
  public static final String updateStateRequest = IP + "/updateStateRequest";
  public static final String selectAllRequest = IP + "/selectAllRequest";
  public static final String selectCompanyInfo = IP + "/selectCompanyInfo";
  public static final String selectFAQ = IP + "/selectFAQ";
  /**
   * Written out in full rather than joined from IP, so a change to the base address does not reach
   * it.
   */
  public static final String URL_EXCEL = "https://store.example/index.php/Valleyshop/orders";
  public static final String URL_CONDITION = "https://drive.google.com/";
  /*-------------------------------------Other Key----------------------------------------*/
  public static final String APP_NAME = "MARKET APP";
  public static final String KEY_KEY = "KEY";
  public static final String KEY_LANGUAGE = "LANGUAGE";
  public static final String KEY_PHONE_NUMBER = "PHONE_NUMBER";
  /**
   * File name PrefManager passes to getSharedPreferences; renaming it makes the app open a
   * different, empty file, so saved flags fall back to their defaults.
   */
  public static final String SHARED_PREF_DATA_SAVE = "DataSaved";
  /**
   * Key of the boolean PrefManager stores; when the entry is missing, isFirstTimeLaunch reads it
   * as true.
   */
  public static final String IS_FIRST_TIME_LAUNCH = "IS_FIRST_TIME_LAUNCH";
  public static final String SESSION = "SESSION";
  /**
   * Holds a value rather than a key name, unlike KEY_VERSION above, whose value is the word
   * VERSION.
   */
  public static final String VERSION = "1.8";
  public static final String LAST_PRODUCT_ID = "LAST_PRODUCT_ID";
}
