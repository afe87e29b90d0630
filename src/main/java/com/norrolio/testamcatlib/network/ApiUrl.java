/*
 * Builds endpoint addresses by joining a base URL, kept in one static field shared by every
 * instance, with fixed path segments chosen by a string tag. Callers set the base URL first,
 * through setBaseUrl, the locale constructor or the Context constructor, and then ask getURL for
 * the address of a tag. The locale constructor always overwrites the base URL. The Context
 * constructor fills it from the repository only when it is still unset or empty. Because the field
 * is static, a later assignment changes the URLs that every existing instance returns.
 */
package com.norrolio.testamcatlib.network;

import android.content.Context;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.repository.AmcatDetailsRepository;

public class ApiUrl {

    /**
     * The static field has no default value, so it stays null until one of the setters or
     * constructors assigns it.
     */
    private static String baseUrl;

  /**
   * Each segment starts with a slash and has none at the end, so they join to the base URL by
   * plain concatenation; a base URL ending in a slash would produce a double slash.
   */
  private static final String MID_URL_API_VERSION = "/api/v1";

  private static final String MID_URL_CONTENT = "/content";

  private static final String MID_URL_QB = "/qb";

  private static final String MID_URL_WEB = "/web";

  private static final String MID_URL_SVAR = "/svar";

  private static final String MID_URL_DEBUGGING = "/debugging";

  /**
   * Used only with the /web segment and not with the API version segment, as in the call
   * simulation address.
   */
  private static final String MID_URL__QUESTION_DATA = "/questions-data";

  private static final String MID_URL_TEST = "/test";
  private static final String MID_URL_PROCTORING = "/proctoring";

  private static final String MID_URL_AUTH = "/auth";

  private static final String MID_URL_USER = "/user";

  private static final String MID_URL_MIS = "/mis";

  /**
   * getURL switches on these string values, not on the constant names. Java requires the case
   * labels to be distinct constants, so two entries sharing a value would stop the switch from
   * compiling. A new entry also needs its own case, or getURL returns an empty string for it.
   */
  public interface AmcatTestUrl{
      String URL_CHOOSE_MODULE = "URL_CHOOSE_MODULE";
      String URL_USER_LOGOUT = "URL_USER_LOGOUT";
      String URL_USER_REGISTER = "URL_USER_REGISTER";
      String URL_SVAR_USER_REGISTER = "URL_SVAR_USER_REGISTER";
      String URL_RESUME_TEST = "URL_RESUME_TEST";
      String URL_AI_CONSENT  = "URL_AI_CONSENT";
      String URL_LIST_RESUMABLE_TESTS = "URL_LIST_RESUMABLE_TESTS";
      String URL_START_TEST = "URL_START_TEST";
      String URL_USER_LOGIN = "URL_USER_LOGIN";
      String URL_SVAR_CLARITY_AUDIO = "URL_SVAR_CLARITY_AUDIO";
      String URL_UPLOAD_SVAR_TEST_DATA = "URL_UPLOAD_SVAR_TEST_DATA";
      String URL_DOWNLOAD_SVAR_TEST_DATA = "URL_DOWNLOAD_SVAR_TEST_DATA";
      String URL_NEXT_QUESTION = "URL_NEXT_QUESTION";
      String URL_TEST_END = "URL_TEST_END";
      String URL_SVAR_FEEDBACK = "URL_SVAR_FEEDBACK";
      String URL_DEMO_QUESTION = "URL_DEMO_QUESTION";
      String URL_PRE_LOAD = "URL_PRE_LOAD";
      String URL_SWITCH_MODULE = "URL_SWITCH_MODULE";
      /**
       * The value differs from the constant's name, so a caller must pass the constant itself; a
       * string spelled like the name matches no case.
       */
      String URL_MODULE_LOCALE = "URL_MODULE_LOCALEFORCE_UPDATE";
      String URL_UPLOAD_RESUME_DATA = "URL_UPLOAD_RESUME_DATA";
      String URL_SVAR_ATTEMPT_RESET = "URL_SVAR_ATTEMPT_RESET";
      String URL_LOGIN_CAPTCHA = "URL_LOGIN_CAPTCHA";
      String URL_LOGIN_SVAR_ID = "URL_LOGIN_SVAR_ID";
      String URL_CALL_SIMU_BASE = "URL_CALL_SIMU_BASE";
      String URL_UPLOAD_PROCTORING_VIDEO = "URL_UPLOAD_PROCTORING_VIDEO";
      String URL_IS_ALIVE = "URL_IS_ALIVE";
      String URL_GET_CHAT_DATABASE_SEARCH_LIST = "URL_GET_CHAT_DATABASE_SEARCH_LIST";
      String URL_GET_MIS_ITEM_LIST = "URL_GET_MIS_ITEM_LIST";
      String URL_GET_LOCALE_STRINGS = "URL_GET_LOCALE_STRINGS";
      String URL_GET_SUPPORTED_LOCALES = "URL_GET_SUPPORTED_LOCALES";
      String URL_SET_INTERFACE_LANGUAGE = "URL_SET_INTERFACE_LANGUAGE";
      String URL_DPN_SUBMIT = "URL_DPN_SUBMIT";
      String URL_ICARD_IMAGE_CAPTURE = "URL_ICARD_IMAGE_CAPTURE";
      String URL_AUTO_PROCTURING = "URL_AUTO_PROCTURING";
      String URL_FORCE_UPDATE = "URL_FORCE_UPDATE";
      String URL_GET_VERIFY_UPLOAD = "URL_GET_VERIFY_UPLOAD";
      String URL_AUTO_SAVE =  "URL_AUTO_SAVE";
      String URL_RESUME_TEST_QUESTION =  "URL_RESUME_TEST_QUESTION";
      String URL_JOIN_MYAMCAT  = "URL_JOIN_MYAMCAT";
      String URL_GET_CITY_DATA = "URL_GET_CITY_DATA";
      String URL_GET_STATE_DATA = "URL_GET_STATE_DATA";
      String URL_GET_COLLEGE_DATA = "URL_GET_COLLEGE_DATA";
      String URL_GET_DEGREE_DATA = "URL_GET_DEGREE_DATA";
      String URL_GET_UNIVERSITY_DATA = "URL_GET_UNIVERSITY_DATA";
      String URL_GET_COUNTRY_DATA = "URL_GET_COUNTRY_DATA";
      String URL_GET_SUBJECT_LIST_DATA = "URL_GET_SUBJECT_LIST_DATA";
      String URL_AUTOMATA_SAVE = "URL_AUTOMATA_SAVE";
      String URL_AUTOMATA_COMPILE = "URL_AUTOMATA_COMPILE";
      String URL_REFER_FRIEND = "URL_REFER_FRIEND";
      /**
       * As above, this value does not repeat the constant's name, so only the constant reaches the
       * debugging log-events case.
       */
      String URL_DEBUGGING_LOGING_EVENT = "URL_SVAR_DEBUGGING_EVENT";
      String URL_SVAR_LOGING_EVENT = "URL_SVAR_LOGING_EVENT";
      String URL_REGISTERATION_FORM = "URL_REGISTERATION_FORM";
      String URL_GET_CHECK_VIDEO_ANALYSIS_STATUS = "URL_GET_CHECK_VIDEO_ANALYSIS_STATUS";
      String URL_TOGGLE_QUES_LANG = "URL_TOGGLE_QUES_LANG";
  }

  /**
   * Maps a tag from AmcatTestUrl to a full address. Most cases follow the pattern base + "/api/v1"
   * + area segment + endpoint path. The base URL must already be set; if it is still null, Java's
   * string concatenation puts the text null at the start of the result.
   */
  public String getURL(String tag) {
    // Stays empty when the tag matches no case, so an unknown tag yields "" rather than an
    // exception.
    String url = "";
    // Switching on a null String throws NullPointerException, so a null tag fails here.
    switch (tag) {
      case AmcatTestUrl.URL_CHOOSE_MODULE:
        // Worked example: with base B, URL_CHOOSE_MODULE gives B + "/api/v1" + "/user" +
        // "/choose-modules", that is B/api/v1/user/choose-modules.
        url = baseUrl + MID_URL_API_VERSION + MID_URL_USER +"/choose-modules";
        break;
      case AmcatTestUrl.URL_USER_LOGOUT:
        url = baseUrl + MID_URL_API_VERSION + MID_URL_AUTH + "/logout";
        break;
        case AmcatTestUrl.URL_REGISTERATION_FORM:
            url = baseUrl + MID_URL_API_VERSION + MID_URL_USER + "/get-registration-form";
            break;
      case AmcatTestUrl.URL_USER_REGISTER:
        url = baseUrl + MID_URL_API_VERSION + MID_URL_USER + "/register";
        break;
      case AmcatTestUrl.URL_SVAR_USER_REGISTER:
        url = baseUrl + MID_URL_API_VERSION + MID_URL_SVAR + "/register-candidate";
        break;
      case AmcatTestUrl.URL_UPLOAD_RESUME_DATA:
        url = baseUrl + MID_URL_API_VERSION + MID_URL_USER + "/upload-file-in-reg-form";
        break;
      case AmcatTestUrl.URL_RESUME_TEST:
        url = baseUrl + MID_URL_API_VERSION + MID_URL_USER + "/resume-test";
        break;
      case AmcatTestUrl.URL_AI_CONSENT:
        url = baseUrl + MID_URL_API_VERSION + MID_URL_TEST + "/saveAIConsentResponse";
        break;
      case AmcatTestUrl.URL_DOWNLOAD_SVAR_TEST_DATA:
        url = baseUrl + MID_URL_API_VERSION + MID_URL_SVAR + "/download-test-data";
        break;
      case AmcatTestUrl.URL_UPLOAD_SVAR_TEST_DATA:
        url = baseUrl + MID_URL_API_VERSION + MID_URL_SVAR + "/upload-test-data";
        break;
      case AmcatTestUrl.URL_LIST_RESUMABLE_TESTS:
        url = baseUrl + MID_URL_API_VERSION + MID_URL_USER + "/list-resumable-tests";
        break;
      case AmcatTestUrl.URL_SVAR_CLARITY_AUDIO:
        // This address skips the API version, sits under /web and ends with a slash, so a path
        // segment can be appended directly.
        url = baseUrl + MID_URL_WEB + "/speakerTestingAudios/";
        break;
      case AmcatTestUrl.URL_SVAR_ATTEMPT_RESET:
        url = baseUrl + MID_URL_API_VERSION + MID_URL_SVAR + "/reset-candidate";
        break;
      case AmcatTestUrl.URL_LOGIN_CAPTCHA:
        url = baseUrl + MID_URL_API_VERSION + MID_URL_AUTH + "/get-captcha";
        break;
      case AmcatTestUrl.URL_LOGIN_SVAR_ID:
        url = baseUrl + MID_URL_API_VERSION + MID_URL_AUTH + "/svar-login";
        break;
      case AmcatTestUrl.URL_USER_LOGIN:
        url = baseUrl + MID_URL_API_VERSION + MID_URL_AUTH + "/login";
        break;
      case AmcatTestUrl.URL_CALL_SIMU_BASE:
        // Joins /web and /questions-data with no API version:
        // B/web/questions-data/call-simulation.
        url = baseUrl + MID_URL_WEB + MID_URL__QUESTION_DATA + "/call-simulation";
        break;
      case AmcatTestUrl.URL_IS_ALIVE:
        url = baseUrl + MID_URL_API_VERSION + MID_URL_TEST + "/is-alive";
        break;
      case AmcatTestUrl.URL_GET_CHAT_DATABASE_SEARCH_LIST:
        url = baseUrl + MID_URL_API_VERSION + MID_URL_MIS + "/get-database-search-results";
        break;
          case AmcatTestUrl.URL_GET_MIS_ITEM_LIST:
              url = baseUrl + MID_URL_API_VERSION + MID_URL_MIS + "/get-mis-item-list";
              break;
      case AmcatTestUrl.URL_START_TEST:
        url = baseUrl + MID_URL_API_VERSION + MID_URL_TEST + "/start";
        break;
      case AmcatTestUrl.URL_GET_SUPPORTED_LOCALES:
        // The returned address already carries a query string, so any further parameters have to
        // be joined with & and not ?.
        url = baseUrl + MID_URL_API_VERSION + MID_URL_CONTENT + "/getAvailableI18nLocales?client=android";
        break;
      case AmcatTestUrl.URL_GET_CHECK_VIDEO_ANALYSIS_STATUS:
          url = baseUrl + MID_URL_API_VERSION + MID_URL_CONTENT + "/checkVideoAnalysisStatus";
          break;
      case AmcatTestUrl.URL_SET_INTERFACE_LANGUAGE:
        url = baseUrl + MID_URL_API_VERSION + MID_URL_USER + "/set-interface-language";
        break;
      case AmcatTestUrl.URL_GET_LOCALE_STRINGS:
        // The address ends with "langCode=" and no value, so the result names no language until a
        // code is appended after it.
        url = baseUrl + MID_URL_API_VERSION + MID_URL_CONTENT + "/getI18nMessages?version=android&langCode=";
        break;
      case AmcatTestUrl.URL_NEXT_QUESTION:
        url = baseUrl + MID_URL_API_VERSION + MID_URL_QB + "/get-next-question";
        break;
      case AmcatTestUrl.URL_FORCE_UPDATE:
        // This one also ships with a query parameter, fixing the platform to android inside the
        // address.
        url = baseUrl + MID_URL_API_VERSION + MID_URL_CONTENT + "/get-mobile-force-update-config?platform=android";
        break;
      case AmcatTestUrl.URL_AUTO_SAVE:
            url = baseUrl + MID_URL_API_VERSION + MID_URL_QB + "/auto-save";
            break;
      case AmcatTestUrl.URL_AUTOMATA_SAVE:
          url = baseUrl + MID_URL_API_VERSION + MID_URL_QB + "/save-automata-response";
          break;
      case AmcatTestUrl.URL_AUTOMATA_COMPILE:
          url = baseUrl + MID_URL_API_VERSION + MID_URL_QB + "/automata-compile";
          break;
        case AmcatTestUrl.URL_RESUME_TEST_QUESTION:
            url = baseUrl + MID_URL_API_VERSION + MID_URL_QB + "/resume-test-question";
            break;
      case AmcatTestUrl.URL_TEST_END:
        url = baseUrl + MID_URL_API_VERSION + MID_URL_TEST + "/end";
        break;
      case AmcatTestUrl.URL_SVAR_FEEDBACK:
        url = baseUrl + MID_URL_API_VERSION + MID_URL_TEST + "/feedback";
        break;
      case AmcatTestUrl.URL_DEMO_QUESTION:
        // Served from the /debugging area rather than /qb, although it also fetches a question.
        url = baseUrl + MID_URL_API_VERSION + MID_URL_DEBUGGING + "/get-next-module-question";
        break;
      case AmcatTestUrl.URL_TOGGLE_QUES_LANG:
        url = baseUrl + MID_URL_API_VERSION + MID_URL_QB + "/toggle-question-lang";
        break;
      case AmcatTestUrl.URL_PRE_LOAD:
        url = baseUrl + MID_URL_API_VERSION + MID_URL_QB + "/pre-load-questions";
        break;
      case AmcatTestUrl.URL_MODULE_LOCALE:
        url = baseUrl + MID_URL_API_VERSION + MID_URL_TEST + "/toggle-module-locale";
        break;
      case AmcatTestUrl.URL_SWITCH_MODULE:
        url = baseUrl + MID_URL_API_VERSION + MID_URL_TEST + "/switch-module";
        break;
        case AmcatTestUrl.URL_DEBUGGING_LOGING_EVENT:
            url = baseUrl + MID_URL_API_VERSION + MID_URL_DEBUGGING + "/log-events";
            break;
      case AmcatTestUrl.URL_SVAR_LOGING_EVENT:
          url = baseUrl + MID_URL_API_VERSION + MID_URL_SVAR + "/log";
          break;
        case AmcatTestUrl.URL_ICARD_IMAGE_CAPTURE:
            // The three proctoring endpoints share the /proctoring segment after the API version.
            url = baseUrl + MID_URL_API_VERSION + MID_URL_PROCTORING + "/i-card-image-capture";
            break;
        case AmcatTestUrl.URL_AUTO_PROCTURING:
            url = baseUrl + MID_URL_API_VERSION + MID_URL_PROCTORING + "/autoproc-capture";
            break;
        case AmcatTestUrl.URL_UPLOAD_PROCTORING_VIDEO:
            url = baseUrl + MID_URL_API_VERSION + MID_URL_PROCTORING + "/uploadFile";
            break;
        case AmcatTestUrl.URL_GET_VERIFY_UPLOAD:
            url = baseUrl + MID_URL_API_VERSION + MID_URL_CONTENT + "/verify-upload";
            break;
        case AmcatTestUrl.URL_DPN_SUBMIT:
            url = baseUrl + MID_URL_API_VERSION + MID_URL_USER + "/dpn-submit";
            break;
        case AmcatTestUrl.URL_JOIN_MYAMCAT:
            url = baseUrl + MID_URL_API_VERSION + MID_URL_USER + "/join-myamcat";
            break;
        case AmcatTestUrl.URL_GET_CITY_DATA:
            url = baseUrl + MID_URL_API_VERSION + MID_URL_CONTENT + "/get-city-list";
            break;
        case AmcatTestUrl.URL_GET_STATE_DATA:
            url = baseUrl + MID_URL_API_VERSION + MID_URL_CONTENT + "/get-state-list";
            break;
        case AmcatTestUrl.URL_GET_DEGREE_DATA:
            url = baseUrl + MID_URL_API_VERSION + MID_URL_CONTENT + "/get-degree-list";
            break;
        case AmcatTestUrl.URL_GET_COLLEGE_DATA:
            url = baseUrl + MID_URL_API_VERSION + MID_URL_CONTENT + "/get-college-list";
            break;
        case AmcatTestUrl.URL_GET_UNIVERSITY_DATA:
            url = baseUrl + MID_URL_API_VERSION + MID_URL_CONTENT + "/get-university-list";
            break;
        case AmcatTestUrl.URL_GET_COUNTRY_DATA:
            url = baseUrl + MID_URL_API_VERSION + MID_URL_CONTENT + "/get-country-list";
            break;
        case AmcatTestUrl.URL_GET_SUBJECT_LIST_DATA:
            url = baseUrl + MID_URL_API_VERSION + MID_URL_CONTENT + "/get-subject-list";
            break;
        case AmcatTestUrl.URL_REFER_FRIEND:
            url = baseUrl + MID_URL_API_VERSION + MID_URL_USER + "/refer-friend";
            break;
    }

    // The result is either a full address or an empty string for an unmatched tag; it is never
    // null.
    return url;
  }

  /**
   * Leaves the shared base URL as it is, so this instance uses whatever an earlier call assigned.
   */
  public ApiUrl() {
  }

  /**
   * Assigns the shared static field, so every existing and future instance builds addresses from
   * the new value.
   */
  public static void setBaseUrl(String baseUrl) {
    ApiUrl.baseUrl = baseUrl;
  }

  public static String getBaseUrl() {
    return baseUrl;
  }

  /**
   * Picks the base URL from a locale code and always overwrites the shared value, even one set
   * through setBaseUrl.
   */
  public ApiUrl(String locale) {
    // A null locale throws NullPointerException here, because this is a switch on a String.
    switch (locale) {
      case "en":
        baseUrl = "https://mobile-api.example";
        break;
      case "zh":
        baseUrl = "https://global-api.example";
        break;
      // Any locale other than "zh", including "en", gets the same host.
      default:
        baseUrl = "https://mobile-api.example";
    }
    // The log line shows the base URL with "/api/v1" appended, which is the common prefix of most
    // addresses from getURL.
    AMLog.d("BASE URL IS : " + baseUrl + MID_URL_API_VERSION);
  }

  /**
   * Loads the base URL from the repository for the given locale, but only if nothing has set it
   * yet.
   */
  public ApiUrl(Context context, String locale) {
    // A value that is already set takes precedence here, so an earlier setBaseUrl or locale
    // constructor call is never overwritten by the stored one.
    if(baseUrl==null || baseUrl.equals("")) {
        baseUrl = AmcatDetailsRepository.fetchAmcatBaseUrlFromDb(context, locale);
    }
  }
}
