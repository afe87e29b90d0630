/*
 * Declares a Retrofit service interface: Retrofit builds an implementation in which each method
 * makes one HTTP request from the path in its annotation. Each method returns an unstarted
 * Call<ResponseBody> that yields the raw response body. Paths are joined from the shared constants
 * at the top, mostly in the order version prefix, section, action. Most methods take a header map
 * and a field map, sent as request headers and as a URL-form-encoded body, so the caller picks
 * both on each call. A nested interface holds string tags, and nothing in this interface ties any
 * tag to a method.
 */
package com.norrolio.testamcatlib.network;

import java.util.HashMap;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface ApiUrlInterface {

    String MID_URL_API_VERSION = "/api/v1";
    String MID_URL_AUTH = "/auth";
    String MID_URL_MIS = "/mis";
    String MID_URL_SVAR = "/svar";
    String MID_URL_PROCTORING = "/proctoring";
    String MID_URL_DEBUGGING = "/debugging";
    String MID_URL_CONTENT = "/content";
    String MID_URL_TEST = "/test";
    String MID_URL_USER = "/user";
    String MID_URL_QB = "/qb";
    String MID_URL_WEB = "/web";
    /**
     * Used only after MID_URL_WEB, so the one path that includes it has no version prefix:
     * /web/questions-data/call-simulation.
     */
    String MID_URL__QUESTION_DATA = "/questions-data";

    @FormUrlEncoded
    @POST(MID_URL_API_VERSION + MID_URL_AUTH + "/login")
    Call<ResponseBody> login(@HeaderMap HashMap<String, String> headerMap, @FieldMap HashMap<String, String> hashMap);

    @FormUrlEncoded
    @POST(MID_URL_API_VERSION + MID_URL_AUTH + "/svar-login")
    Call<ResponseBody> loginSvarID(@HeaderMap HashMap<String, String> headerMap, @FieldMap HashMap<String, String> hashMap);


    /**
     * The path sits under /test, not /auth: /api/v1/test/switch-module.
     */
    @FormUrlEncoded
    @POST(MID_URL_API_VERSION + MID_URL_TEST + "/switch-module")
    Call<ResponseBody> switchModule(@HeaderMap HashMap<String, String> headerMap, @FieldMap HashMap<String, String> hashMap);

    @FormUrlEncoded
    @POST(MID_URL_API_VERSION + MID_URL_AUTH + "/logout")
    Call<ResponseBody> logout(@HeaderMap HashMap<String, String> headerMap, @FieldMap HashMap<String, String> hashMap);

    @FormUrlEncoded
    @POST(MID_URL_API_VERSION + MID_URL_AUTH + "/get-captcha")
    Call<ResponseBody> getCaptcha(@HeaderMap HashMap<String, String> headerMap, @FieldMap HashMap<String, String> hashMap);

    @FormUrlEncoded
    @POST(MID_URL_API_VERSION + MID_URL_TEST + "/is-alive")
    Call<ResponseBody> isAlive(@HeaderMap HashMap<String, String> headerMap, @FieldMap HashMap<String, String> hashMap);

    @FormUrlEncoded
    @POST(MID_URL_API_VERSION + MID_URL_SVAR + "/reset-candidate")
    Call<ResponseBody> svarAttempReset(@HeaderMap HashMap<String, String> headerMap, @FieldMap HashMap<String, String> hashMap);

    @FormUrlEncoded
    @POST(MID_URL_API_VERSION + MID_URL_USER + "/register")
    Call<ResponseBody> register(@HeaderMap HashMap<String, String> headerMap, @FieldMap HashMap<String, String> hashMap);

    @FormUrlEncoded
    @POST(MID_URL_API_VERSION + MID_URL_SVAR + "/register-candidate")
    Call<ResponseBody> svarUserRegister(@HeaderMap HashMap<String, String> headerMap, @FieldMap HashMap<String, String> hashMap);

    @FormUrlEncoded
    @POST(MID_URL_API_VERSION + MID_URL_TEST + "/feedback")
    Call<ResponseBody> svarFeedback(@HeaderMap HashMap<String, String> headerMap, @FieldMap HashMap<String, String> hashMap);

    /**
     * Takes no arguments and is not form-encoded, so Retrofit sends this POST with an empty body
     * and no per-call headers. It is the only endpoint without the /api/v1 prefix.
     */
    @POST(MID_URL_WEB + MID_URL__QUESTION_DATA + "/call-simulation")
    Call<ResponseBody> callSimulationBase();

    /**
     * Takes no header map, so only the form fields vary per call. The path is
     * /api/v1/debugging/temporaryAutologinLog.
     */
    @FormUrlEncoded
    @POST(MID_URL_API_VERSION + MID_URL_DEBUGGING + "/temporaryAutologinLog")
    Call<ResponseBody> hitAutoLoginFailure( @FieldMap HashMap<String, String> hashMap);

    @POST(MID_URL_API_VERSION + MID_URL_CONTENT + "/get-country-list")
    Call<ResponseBody> getCountryData(@HeaderMap HashMap<String, String> headerMap);

    @POST(MID_URL_API_VERSION + MID_URL_CONTENT + "/get-degree-list")
    Call<ResponseBody> getDegreeData(@HeaderMap HashMap<String, String> hashMap);

    @POST(MID_URL_API_VERSION + MID_URL_CONTENT + "/get-university-list")
    Call<ResponseBody> getUniversityData(@HeaderMap HashMap<String, String> hashMap);

    /**
     * From here the content list calls also carry form fields, so the caller controls which fields
     * the server receives; this interface fixes no field names.
     */
    @FormUrlEncoded
    @POST(MID_URL_API_VERSION + MID_URL_CONTENT + "/get-subject-list")
    Call<ResponseBody> getSubjectData(@HeaderMap HashMap<String, String> headerMap, @FieldMap HashMap<String, String> hashMap);

    @FormUrlEncoded
    @POST(MID_URL_API_VERSION + MID_URL_CONTENT + "/get-state-list")
    Call<ResponseBody> getStateData(@HeaderMap HashMap<String, String> headerMap, @FieldMap HashMap<String, String> hashMap);

    @FormUrlEncoded
    @POST(MID_URL_API_VERSION + MID_URL_CONTENT + "/get-city-list")
    Call<ResponseBody> getCityData(@HeaderMap HashMap<String, String> headerMap, @FieldMap HashMap<String, String> hashMap);

    @FormUrlEncoded
    @POST(MID_URL_API_VERSION + MID_URL_CONTENT + "/get-college-list")
    Call<ResponseBody> getCollegeData(@HeaderMap HashMap<String, String> headerMap, @FieldMap HashMap<String, String> hashMap);

    @FormUrlEncoded
    @POST(MID_URL_API_VERSION + MID_URL_USER + "/choose-modules")
    Call<ResponseBody> chooseModules(@HeaderMap HashMap<String, String> headerMap, @FieldMap HashMap<String, String> hashMap);

    @FormUrlEncoded
    @POST(MID_URL_API_VERSION + MID_URL_USER + "/get-registration-form")
    Call<ResponseBody> getRegistrationForm(@HeaderMap HashMap<String, String> headerMap, @FieldMap HashMap<String, String> hashMap);

    /**
     * A GET with no parameters at /api/v1/proctoring/uploadFile, so nothing can be attached to the
     * request per call.
     */
    @GET(MID_URL_API_VERSION + MID_URL_PROCTORING + "/uploadFile")
    Call<ResponseBody> uploadProctoringVideo();


    @Multipart
    @POST(MID_URL_API_VERSION + MID_URL_USER+"/upload-file-in-reg-form")
    Call<ResponseBody> uploadResumeData(@Part MultipartBody.Part name, @Part("file") RequestBody file);

    @FormUrlEncoded
    @POST(MID_URL_API_VERSION + MID_URL_CONTENT+"/checkVideoAnalysisStatus")
    Call<ResponseBody> getCheckVideoAnalysisStatus(@HeaderMap HashMap<String, String> headerMap, @FieldMap HashMap<String, String> hashmap);

    /**
     * A query string can sit inside the path, so this GET always sends platform=android and takes
     * no arguments.
     */
    @GET(MID_URL_API_VERSION + MID_URL_CONTENT+"/get-mobile-force-update-config?platform=android")
    Call<ResponseBody> forceUpdate();

    /**
     * The argument is appended as an extra langCodeWithRegion query parameter after the two
     * written in the path. With en-IN, for example, the query ends with &langCodeWithRegion=en-IN.
     * Retrofit URL-encodes the value and leaves the parameter out when the argument is null.
     */
    @GET(MID_URL_API_VERSION + MID_URL_CONTENT + "/getI18nMessages?version=android&langCode=")
    Call<ResponseBody> getLocaleStrings(@Query("langCodeWithRegion") String langId);

    /**
     * The fixed query client=android is part of the path, and the method takes no arguments.
     */
    @GET(MID_URL_API_VERSION + MID_URL_CONTENT + "/getAvailableI18nLocales?client=android")
    Call<ResponseBody> getSupportedLocales();

    @FormUrlEncoded
    @POST(MID_URL_API_VERSION + MID_URL_USER+"/list-resumable-tests")
    Call<ResponseBody> listResumableTests(@HeaderMap HashMap<String, String> headerMap, @FieldMap HashMap<String, String> hashmap);

    @FormUrlEncoded
    @POST(MID_URL_API_VERSION + MID_URL_USER+"/set-interface-language")
    Call<ResponseBody> setInterfaceLanguage(@HeaderMap HashMap<String, String> headerMap, @FieldMap HashMap<String, String> hashmap);

    @FormUrlEncoded
    @POST(MID_URL_API_VERSION + MID_URL_QB+"/get-next-question")
    Call<ResponseBody> getNextQuestion(@HeaderMap HashMap<String, String> headerMap, @FieldMap HashMap<String, String> hashmap);

    /**
     * Unlike the /qb calls around it, this path is /api/v1/debugging/get-next-module-question.
     */
    @FormUrlEncoded
    @POST(MID_URL_API_VERSION + MID_URL_DEBUGGING+"/get-next-module-question")
    Call<ResponseBody> getNextModuleQuestion(@HeaderMap HashMap<String, String> headerMap, @FieldMap HashMap<String, String> hashmap);

    @FormUrlEncoded
    @POST(MID_URL_API_VERSION + MID_URL_QB+"/pre-load-questions")
    Call<ResponseBody> preLoadQuestions(@HeaderMap HashMap<String, String> headerMap, @FieldMap HashMap<String, String> hashmap);

    @FormUrlEncoded
    @POST(MID_URL_API_VERSION + MID_URL_QB+"/save-automata-response")
    Call<ResponseBody> urlAutomataSave(@HeaderMap HashMap<String, String> headerMap, @FieldMap HashMap<String, String> hashmap);

    @FormUrlEncoded
    @POST(MID_URL_API_VERSION + MID_URL_QB+"/automata-compile")
    Call<ResponseBody> automataCompile(@HeaderMap HashMap<String, String> headerMap, @FieldMap HashMap<String, String> hashmap);

    /**
     * The two resume calls use different sections: /api/v1/user/resume-test here and
     * /api/v1/qb/resume-test-question next.
     */
    @FormUrlEncoded
    @POST(MID_URL_API_VERSION + MID_URL_USER+"/resume-test")
    Call<ResponseBody> resumeTest(@HeaderMap HashMap<String, String> headerMap, @FieldMap HashMap<String, String> hashMap);

    @FormUrlEncoded
    @POST(MID_URL_API_VERSION + MID_URL_QB+"/resume-test-question")
    Call<ResponseBody> resumeTestQuestion(@HeaderMap HashMap<String, String> headerMap, @FieldMap HashMap<String, String> hashMap);

    @FormUrlEncoded
    @POST(MID_URL_API_VERSION + MID_URL_USER+"/join-myamcat")
    Call<ResponseBody> joinMyAmcat(@HeaderMap HashMap<String, String> headerMap, @FieldMap HashMap<String, String> hashMap);

    @FormUrlEncoded
    @POST(MID_URL_API_VERSION + MID_URL_USER+"/dpn-submit")
    Call<ResponseBody> dpnSubmit(@HeaderMap HashMap<String, String> headerMap, @FieldMap HashMap<String, String> hashMap);

    @FormUrlEncoded
    @POST(MID_URL_API_VERSION + MID_URL_USER+"/refer-friend")
    Call<ResponseBody> referFriend(@HeaderMap HashMap<String, String> headerMap, @FieldMap HashMap<String, String> hashMap);
    @FormUrlEncoded
    @POST(MID_URL_API_VERSION + MID_URL_TEST + "/toggle-module-locale")
    Call<ResponseBody> toggleModuleLocale(@HeaderMap HashMap<String, String> headerMap, @FieldMap HashMap<String, String> hashmap);

    /**
     * Path /api/v1/debugging/log-events, with the same header and field convention as the others.
     */
    @FormUrlEncoded
    @POST(MID_URL_API_VERSION + MID_URL_DEBUGGING + "/log-events")
    Call<ResponseBody> debuggingLogingEvent(@HeaderMap HashMap<String, String> headerMap, @FieldMap HashMap<String, String> hashmap);

    /**
     * Both /mis calls are form-encoded POSTs, so any search terms go in the body fields, not in
     * the query string.
     */
    @FormUrlEncoded
    @POST(MID_URL_API_VERSION + MID_URL_MIS + "/get-database-search-results")
    Call<ResponseBody> getDatabaseSearchList(@HeaderMap HashMap<String, String> headerMap, @FieldMap HashMap<String, String> hashmap);

    @FormUrlEncoded
    @POST(MID_URL_API_VERSION + MID_URL_MIS + "/get-mis-item-list")
    Call<ResponseBody> getMisItemList(@HeaderMap HashMap<String, String> headerMap, @FieldMap HashMap<String, String> hashmap);

    /**
     * Both download and upload under /api/v1/svar send their data only as form fields, so any
     * payload must be turned into string values in the map.
     */
    @FormUrlEncoded
    @POST(MID_URL_API_VERSION + MID_URL_SVAR + "/download-test-data")
    Call<ResponseBody> downloadSvarTestData(@HeaderMap HashMap<String, String> headerMap, @FieldMap HashMap<String, String> hashMap);

    @FormUrlEncoded
    @POST(MID_URL_API_VERSION + MID_URL_SVAR+ "/upload-test-data")
    Call<ResponseBody> uploadSvarTestData(@HeaderMap HashMap<String, String> headerMap, @FieldMap HashMap<String, String> hashMap);

    /**
     * These two capture calls are also form-encoded, unlike the multipart upload above, so any
     * captured content must travel as string values in the field map.
     */
    @FormUrlEncoded
    @POST(MID_URL_API_VERSION + MID_URL_PROCTORING + "/autoproc-capture")
    Call<ResponseBody> captureAutoProctoring(@HeaderMap HashMap<String, String> headerMap, @FieldMap HashMap<String, String> hashMap);

    @FormUrlEncoded
    @POST(MID_URL_API_VERSION + MID_URL_PROCTORING + "/i-card-image-capture")
    Call<ResponseBody> iCardImageCapture(@HeaderMap HashMap<String, String> headerMap, @FieldMap HashMap<String, String> hashMap);


    @FormUrlEncoded
    @POST(MID_URL_API_VERSION + MID_URL_TEST+"/saveAIConsentResponse")
    Call<ResponseBody> saveAIConsent(@HeaderMap HashMap<String, String> headerMap, @FieldMap HashMap<String, String> hashmap);

    @FormUrlEncoded
    @POST(MID_URL_API_VERSION + MID_URL_TEST+"/start")
    Call<ResponseBody> startTest(@HeaderMap HashMap<String, String> headerMap, @FieldMap HashMap<String, String> hashmap);

    /**
     * The question-language toggle is under /qb, while the module-locale toggle above is under
     * /test.
     */
    @FormUrlEncoded
    @POST(MID_URL_API_VERSION + MID_URL_QB+"/toggle-question-lang")
    Call<ResponseBody> toggleQuestionLang(@HeaderMap HashMap<String, String> headerMap, @FieldMap HashMap<String, String> hashmap);

    @FormUrlEncoded
    @POST(MID_URL_API_VERSION + MID_URL_QB+"/auto-save")
    Call<ResponseBody> autoSave(@HeaderMap HashMap<String, String> headerMap, @FieldMap HashMap<String, String> hashmap);


    /**
     * Path /api/v1/test/end. Retrofit puts no order on calls, so any required order of start,
     * saves and end must be kept by the caller.
     */
    @FormUrlEncoded
    @POST(MID_URL_API_VERSION + MID_URL_TEST + "/end")
    Call<ResponseBody> testEnd(@HeaderMap HashMap<String, String> headerMap, @FieldMap HashMap<String, String> hashMap);

    /**
     * A GET with no arguments at /api/v1/content/verify-upload.
     */
    @GET(MID_URL_API_VERSION + MID_URL_CONTENT+"/verify-upload")
    Call<ResponseBody> getVerifyUpload();




    /**
     * Members of a nested interface are implicitly public, static and final, so the tags can be
     * reached as AmcatTestUrl.URL_USER_LOGIN without an instance. They are plain strings, not
     * paths. None of them appears in any annotation above, and any comparison uses the string
     * value, not the constant's name.
     */
    interface AmcatTestUrl {


        String URL_USER_LOGIN = "URL_USER_LOGIN";
        String URL_USER_REGISTER = "URL_USER_REGISTER";
        String URL_USER_LOGOUT = "URL_USER_LOGOUT";
        String URL_LOGIN_CAPTCHA = "URL_LOGIN_CAPTCHA";
        String URL_IS_ALIVE = "URL_IS_ALIVE";
        String URL_LOGIN_SVAR_ID = "URL_LOGIN_SVAR_ID";
        String URL_SVAR_ATTEMPT_RESET ="URL_SVAR_ATTEMPT_RESET";
        String URL_SVAR_LOGING_EVENT ="URL_SVAR_LOGING_EVENT";
        String URL_SVAR_CLARITY_AUDIO ="URL_SVAR_CLARITY_AUDIO";
        String URL_SVAR_USER_REGISTER ="URL_SVAR_USER_REGISTER";
        String URL_SVAR_FEEDBACK ="URL_SVAR_FEEDBACK";
        String URL_CALL_SIMU_BASE = "URL_CALL_SIMU_BASE";
        String URL_GET_COUNTRY_DATA = "URL_GET_COUNTRY_DATA";
        String URL_GET_DEGREE_DATA = "URL_GET_DEGREE_DATA";
        String URL_GET_UNIVERSITY_DATA = "URL_GET_UNIVERSITY_DATA";
        String URL_GET_SUBJECT_LIST_DATA = "URL_GET_SUBJECT_LIST_DATA";
        String URL_GET_STATE_DATA = "URL_GET_STATE_DATA";
        String URL_GET_CITY_DATA = "URL_GET_CITY_DATA";
        String URL_GET_COLLEGE_DATA = "URL_GET_COLLEGE_DATA";
        String URL_CHOOSE_MODULE = "URL_CHOOSE_MODULE";
        String URL_REGISTERATION_FORM = "URL_REGISTERATION_FORM";
        String URL_LIST_RESUMABLE_TESTS =  "URL_LIST_RESUMABLE_TESTS";
        String URL_SET_INTERFACE_LANGUAGE =  "URL_SET_INTERFACE_LANGUAGE";
        String URL_FORCE_UPDATE =  "URL_FORCE_UPDATE";
        String URL_GET_LOCALE_STRINGS =  "URL_GET_LOCALE_STRINGS";
        String URL_GET_SUPPORTED_LOCALES =  "URL_GET_SUPPORTED_LOCALES";
        String URL_NEXT_QUESTION =  "URL_NEXT_QUESTION";
        String URL_PRE_LOAD =  "URL_PRE_LOAD";
        String URL_DEMO_QUESTION =  "URL_DEMO_QUESTION";
        String URL_AUTOMATA_SAVE =  "URL_AUTOMATA_SAVE";
        String URL_AUTOMATA_COMPILE =  "URL_AUTOMATA_COMPILE";
        String URL_UPLOAD_RESUME_DATA =  "URL_UPLOAD_RESUME_DATA";
        String URL_GET_CHECK_VIDEO_ANALYSIS_STATUS =  "URL_GET_CHECK_VIDEO_ANALYSIS_STATUS";
        String URL_RESUME_TEST =  "URL_RESUME_TEST";
        String URL_RESUME_TEST_QUESTION =  "URL_RESUME_TEST_QUESTION";
        String URL_JOIN_MYAMCAT =  "URL_JOIN_MYAMCAT";
        String URL_DPN_SUBMIT =  "URL_DPN_SUBMIT";
        String URL_REFER_FRIEND =  "URL_REFER_FRIEND";
        /**
         * The value here differs from the constant's name, so code matching on the string has to
         * use this constant rather than type the name out.
         */
        String URL_MODULE_LOCALE =  "URL_MODULE_LOCALEFORCE_UPDATE";
        String URL_GET_CHAT_DATABASE_SEARCH_LIST =  "URL_GET_CHAT_DATABASE_SEARCH_LIST";
        String URL_GET_MIS_ITEM_LIST =  "URL_GET_MIS_ITEM_LIST";
        String URL_DOWNLOAD_SVAR_TEST_DATA =  "URL_DOWNLOAD_SVAR_TEST_DATA";
        String URL_UPLOAD_SVAR_TEST_DATA =  "URL_UPLOAD_SVAR_TEST_DATA";
        String URL_AUTO_PROCTURING =  "URL_AUTO_PROCTURING";
        String URL_ICARD_IMAGE_CAPTURE =  "URL_ICARD_IMAGE_CAPTURE";
        String URL_UPLOAD_PROCTORING_VIDEO =  "URL_UPLOAD_PROCTORING_VIDEO";
        String URL_AI_CONSENT =  "URL_AI_CONSENT";
        String URL_START_TEST =  "URL_START_TEST";
        String URL_TOGGLE_QUES_LANG =  "URL_TOGGLE_QUES_LANG";
        String URL_AUTO_SAVE =  "URL_AUTO_SAVE";
        String URL_SWITCH_MODULE =  "URL_SWITCH_MODULE";
        /**
         * The value here also differs from the constant's name, so matching has to go through this
         * constant, not a literal of the name.
         */
        String URL_DEBUGGING_LOGING_EVENT =  "URL_SVAR_DEBUGGING_EVENT";
        String URL_GET_VERIFY_UPLOAD =  "URL_GET_VERIFY_UPLOAD";
        String URL_TEST_END =  "URL_TEST_END";
    }
}
