/*
 * Gathers the request parameter names, JSON field keys, header names, fixed string values and two
 * integer codes used by the networking code, so that every caller spells each one the same way.
 * Fields declared in an interface are implicitly public, static and final, so each entry is a
 * compile-time constant. Callers either write APIConstants.NAME or implement the interface and use
 * the names unqualified. The type holds no state and no methods. The one rule it keeps is that
 * each value must match the server's spelling exactly, including letter case.
 */
package com.norrolio.testamcatlib.network;

/**
 * String and primitive constants declared this way are copied into each class that reads them when
 * that class is compiled. After changing a value, recompile every dependent class, or it keeps the
 * old text. Several names here share one value, so editing one name leaves its twins unchanged.
 */
public interface APIConstants {

    /**
     * 200 is the standard HTTP status for OK. A check against this constant accepts only that
     * exact code, so other success codes such as 201 or 204 do not match it.
     */
    int STATUS_OK = 200;

    /**
     * 955 falls outside the 100 to 599 range that HTTP defines for status codes. Its meaning
     * therefore comes only from the code that compares against it.
     */
    int DRIVE_DOWNLOAD = 955;

    String RERECORD_QUESTION_COUNT = "reRecordCount";

    /**
     * The value uses the mixed-case X-Api- prefix shared with HEADER_TOKEN and HEADER_SIGNATURE,
     * unlike the camelCase body keys around it.
     */
    String X_Api_Client = "X-Api-Client";

    String VERSION = "version";

    String CONTENT = "content";

    String CREATED_ON = "createdOn";

    String TEST_ENDED = "testEnded";

    String DIRECTIONS = "directions";

    /**
     * screenRecordingVideoDuration, screenRecordingVideoInterval and screenRecordingVideo share a
     * stem with screenRecordingPrintScreen and screenRecordingPrintScreenTime further down. Each
     * is a separate key.
     */
    String SCREEN_RECORDING_VIDEO_DURATION = "screenRecordingVideoDuration";

    String SCREEN_RECORDING_VIDEO_INTERVAL = "screenRecordingVideoInterval";

    String SCREEN_RECORDING_VIDEO = "screenRecordingVideo";

    String PRACTICE_QUESTION_COUNT = "practiceQuestionCount";

    String BINS = "bins";

    String SUBJECT_CONTENT = "subjectContent";

    /**
     * printScreenTotalCount, printScreen and PRINT_SCREEN_FLAG's printScreenFlag are three
     * distinct keys.
     */
    String PRINT_SCREEN_TOTAL_COUNT = "printScreenTotalCount";

    String PRINT_SCREEN = "printScreen";

    String SUB_CATEGORY = "subCategory";

    String NUM_ANSWERS = "numAnswers";

    String URL = "url";

    String WEIGHT = "weight";

    String TEST_INSTRUCTION_TEXT = "testInstructionText";

    /**
     * Only the constant name carries the _LOGIN suffix. The key itself is the bare imageBase64.
     */
    String IMAGEBASE64_LOGIN = "imageBase64";

    String CAPTCHA_LOGIN = "captcha";

    /**
     * The value begins with a lowercase i followed by an uppercase C. JSON keys are
     * case-sensitive, so cardImage or ICardImage would not match.
     */
    String CARD_IMAGE = "iCardImage";

    String NEW_CALL = "newCall";

    String CALL_SUMMARY = "callSummary";

    String USER_DETAILS = "userDetails";

    /**
     * FORM_DATA, DATA and RES_DATA all resolve to the key data, so a lookup through any of the
     * three reads the same field. FORMDATA, PARAM_FORMDATA and AUTO_LOGIN_REGISTER_FORM_DATA share
     * the lowercase formdata instead, which is a different key.
     */
    String FORM_DATA = "data";

    String CRM_OBJECT = "crmObject";

    /**
     * The constant names spell REFFERED, while the values are referredContactType and
     * referredContactInfo. Only the value is sent or read.
     */
    String REFFERED_CONTACT_TYPE = "referredContactType";

    String OPTION = "option";

    String OPTIONS = "options";

    String REFFERED_CONTACT_INFO = "referredContactInfo";

    /**
     * REFER_SUCCESS and IS_SUCCESS further down both equal isSuccess, so either one reads the same
     * field.
     */
    String REFER_SUCCESS = "isSuccess";

    String IS_RESUMABLE = "isResumable";

    /**
     * The constant is named COUNT, but its key is usage. A payload carries this field as usage.
     */
    String COUNT = "usage";

    String REQUEST_FOR = "requestFor";

    /**
     * COMMENT and FEEDBACK both equal feedback. Writing both into one JSON object or map therefore
     * gives a single entry, and the later value replaces the earlier one.
     */
    String COMMENT = "feedback";

    String FEEDBACK = "feedback";

    String RATING = "rating";

    String CURRENT_MODULE = "currentModule";

    String POOL_DATA = "poolData";

    String RUN_TYPE = "runType";

    String CURRENT_MODULE_ID = "currentModuleId";

    String DB_TABLES = "dbTables";

    String MODULE_INFO = "moduleInfo";

    String MODULE_WISE_DATA = "moduleWiseData";

    String SOP_OBJECT = "sopObject";

    String INSTRUCTION_OBJECT = "instructionObject";

    String INSTRUCTIONS = "instructions";

    String MIS_OBJECT = "misObject";

    String SOP = "sop";

    String NEXT_QUESTION_NUMBER = "nextQuestionNumber";

    String MOBILEUIVERSION = "mobileUIVersion";

    String QBVERSION = "qbVersion";

    String FLOW_TYPE = "flowType";

    String DC_VERSION = "dcVersion";

    String DC_FACTOR = "dcFactor";

    String IS_B2C = "isB2C";

    String SHOW_COMPANY_LOGO = "showCompanyLogo";

    String COMPANY_LOGO_URL = "companyLogoUrl";

    String SHOW_AMCAT_LOGO = "showAmcatLogo";

    String AMCAT_LOGO_URL = "amcatLogoUrl";

    String AMCAT_BRANDING_FLAG = "amcatBrandingFlag";

    String SECTIONS = "sections";

    String SECTION_NUMBER = "sectionNumber";

    String SECTION_TITLE = "sectionTitle";

    String SECTION_DIRECTION_FILE_WAIT = "sectionDirectionFileWait";

    /**
     * questionNumber is separate from NEXT_QUESTION_NUMBER's nextQuestionNumber, which
     * AUTOMATA_NEXT_QUES_NUM repeats.
     */
    String QUESTION_NUMBER = "questionNumber";

    String TOTAL_QUES_THIS_SECTION = "totalQuesThisSection";

    String STIMULUS_FILE_WAIT = "stimulusFileWait";

    String QUESTION_DELIVERED = "questionDelivered";

    String SHOW_QUESTION = "showQuestion";

    String QUESTION_TIMEOUT = "questionTimeOut";

    String QUESTION_RECORDING_TYPE = "questionRecordingType";

    String REPEAT_QUESTION_ALLOWED = "repeatQuestionAllowed";

    String SKIP_QUESTION_ALLOWED = "skipQuestionAllowed";

    String QUESTION_SKIPPED = "questionSkipped";

    String NUMBER_DATA_QUES = "numberDataQues";

    String SOURCE_CODE = "sourceCode";

    String ANSWER_OBJECT = "answerObject";

    String TEST_ID = "testId";

    String QBANKS = "qbanks";

    String DATA = "data";

    /**
     * TEXT, VIDEO and IMAGE are uppercase values, not camelCase keys. A plain equals is
     * case-sensitive, so "video".equals(VIDEO) is false unless equalsIgnoreCase is used.
     */
    String TEXT = "TEXT";

    String VIDEO = "VIDEO";

    String HEADPHONE_INSTRUCTIONS = "headphoneInstructions";

    String LAST_ACTIVITY_TIME = "lastActivityTime";

    String CHOSEN_MODULES = "chosenModules";

    String MAPPED_MODULES = "mappedModules";

    String RECOMMENDED_MODULES = "recommendedModules";

    String SS = "ss";

    String LOG = "log";

    String LOGOUT_MESSAGE = "logoutMessage";

    String LOGOUT_CODE = "logoutCode";

    String SHOULD_LOGOUT = "shouldLogout";

    String SHOULD_REDIRECT = "shouldRedirect";

    String EXIT_TYPE = "exitType";

    String TOTAL_TIME = "totalTime";

    /**
     * langCode, LANG's lang, LOCALE's locale and INTERFACE_LANGUAGE's interfaceLanguage are four
     * separate keys.
     */
    String LANG_CODE = "langCode";

    String PASSWORD = "password";

    String USER_NAME = "userName";

    String RC_TEST_SECTION = "rcTestSection";

    String OPTION_SELECTED = "optionSelected";

    String ANSWER_UPDATED = "answerUpdated";

    String TEMPLATE_NAME = "templateName";

    String HEADER_SUB_TITLE = "headerSubTitle";

    String HEADING = "heading";

    String MODULE_LANGUAGES = "moduleLanguages";

    String ID = "id";

    String HEADER_TITLE = "headerTitle";

    String LANG = "lang";

    String DEFAULT_LANGUAGE = "defaultLanguage";

    String ALLOWED_LANGUAGE = "allowedLanguage";

    String TEXT_END_OF_SCREEN = "textEndOfScreen";

    /**
     * S_ID and Parse_SID both equal sid. NEXT_SID is nextSId with an uppercase S, so nextSid would
     * not match it.
     */
    String S_ID = "sid";

    String Parse_SID = "sid";

    String IMAGE = "IMAGE";

    String TIME_STAMP = "timestamp";

    String CAPTURED = "captured";

    String OUTPUT = "output";

    String STATE_ID = "stateId";

    String SECURITY_QUESTIONS_ANSWER = "securityQuestionsAnswer";

    String SECURITY_QUESTIONS = "securityQuestions";

    String SECURITY_QUESTIONS_ID = "securityQuestionsId";

    /**
     * iPTracking, iPBinding and IPADDRESS's iPAddress all start with a lowercase i followed by an
     * uppercase P.
     */
    String IP_TRACKING = "iPTracking";

    String IP_BINDING = "iPBinding";

    String TEST_STATUS = "testStatus";

    String IS_FREE_SPEECH_MODULE_QUESTION = "isFreeSpeechModuleQuestion";

    String OFF_FOCUS_COUNT = "offFocusCount";

    String MODULE_CLASS = "moduleClass";

    String OFF_FOCUS = "offFocus";

    String IS_OFF_FOCUS = "isOffFocus";

    String IS_STARTED = "isStarted";

    String ANSWER_VALUE = "answerValue";

    String PREV_LANG_ID = "prevLangId";

    String NEXT_LANG_ID = "nextLangId";

    String QUESTION_ID = "questionId";

    String QUESTIONS = "questions";

    String QUESTION_STATEMENT = "questionStatement";

    String SOURCE = "source";

    String QUESTION_COUNT = "questionCount";

    String ANSWER_VALUES = "answerValues";

    String RESUME_STATUS = "resumeStatus";

    String RESUME_FLAG = "resumeFlag";

    String CAPTCHA_STRING = "captchaString";

    String SMOOTH = "smooth";

    String SEARCH = "search";

    String SEARCHABLE = "searchable";

    String QUESTION_DETAILS = "questionDetails";

    String SEARCH_PARAMS = "searchParams";

    String MODULE_NAME = "moduleName";

    String FIELD = "field";

    /**
     * attrname is all lowercase, unlike the camelCase keys around it.
     */
    String ATTR_NAME = "attrname";

    String IS_ACTIVE_PASSWORD = "isActivePassword";

    String IS_ACTIVE = "isActive";

    String PRIMARY_KEY = "primaryKey";

    /**
     * RES_CODE, RES_STATUS, RES_MESSAGE and RES_DATA name the fields code, status, message and
     * data. CODE further down is the same key as RES_CODE, and FORM_DATA and DATA match RES_DATA.
     */
    String RES_CODE = "code";

    String RES_STATUS = "status";

    String RES_MESSAGE = "message";

    String RES_DATA = "data";

    String SS_NAMES = "ssNames";

    String CAN_START_NEW_TEST = "canStartNewTest";

    String RESUMABLE_TESTS = "resumableTests";

    /**
     * This holds a hyphenated value, audio-query, rather than a camelCase key. The hyphen is part
     * of the string.
     */
    String TEMPLATE_NAME_AUDIO_QUERY = "audio-query";

    String FIRST_NAME = "firstName";

    String MIDDLE_NAME = "middleName";

    String LAST_NAME = "lastName";

    String EMAIL_ID = "emailId";

    String EMAIL_CONTENT = "emailContent";

    String FORM_ID = "formId";

    String FORMDATA = "formdata";

    String MODULE_ORDER = "moduleOrder";

    String CANDIDATE = "candidate";

    String CANDIDATE_ID = "candidateId";

    String CANDIDATE_NAME = "candidateName";

    /**
     * FORM_DATA_TYPE is the lowercase datatype. PARAM_TYPE and FORM_TYPE share the separate key
     * type.
     */
    String FORM_DATA_TYPE = "datatype";

    String VALUE = "value";

    String PARAM_USERNAME = "username";

    String PARAM_FORMDATA = "formdata";

    String PARAM_TYPE = "type";

    String PARAM_SVAR_ID = "svarId";

    /**
     * Only the constant name mentions a JWT token. The key itself is authJwt.
     */
    String PARAM_SHL_AUTH_JWT_TOKEN = "authJwt";

    /**
     * HTTP header names are case-insensitive under the HTTP standard, so this header and
     * X-Api-Signature match in any casing. The body keys in this interface do not.
     */
    String HEADER_TOKEN = "X-Api-AuthToken";

    String HEADER_SIGNATURE = "X-Api-Signature";

    String PARAM_APP_PROCTORING_STATUS = "appStatus";

    String USE_CLONE_FLAG = "useCloneFlag";


    String USER_TYPE = "userType";

    String TOKEN_LOGIN = "token";

    String TAB2 = "tab2";

    /**
     * The value ends in a lowercase form, shuffleTestform, so a case-sensitive lookup with
     * shuffleTestForm misses it.
     */
    String SHUFFLE_TEST_FORM = "shuffleTestform";

    String IPADDRESS = "iPAddress";

    String ZIP_URL = "zipUrl";

    String MODULE_DESCRIPTION = "moduleDescription";

    String TEST_DETAIL = "testDetail";

    String QUESTION_SOURCE = "questionSource";

    String MODULE_VARS = "moduleVars";

    String TAB3 = "tab3";

    String TAB_LOG = "tabLog";

    String QUESTION_LEVEL_MODULES = "questionLevelToggleModules";

    /**
     * NAME, FILE_NAME and FORM_FIELD_NAME all equal name.
     */
    String NAME = "name";

    String TAB1 = "tab1";

    String TABS = "tabs";

    String TAB_NAME = "tabName";

    String SECTION_TIME = "sectionTime";

    String HTML_CONTENT = "htmlContent";

    String INFO_TEXT = "infoText";

    String DISCLAIMER_TEXT = "disclaimerText";

    String HRS_TO_LIVE = "hrsToLive";

    String EXPIRES_ON = "expiresOn";

    String MODULE_ID = "moduleId";

    String SHORT_DESCRIPTION = "shortDescription";

    String IS_SUCCESS = "isSuccess";

    String TAB_ORDER = "tabOrder";

    String MODULES_RESULT = "modulesResult";

    String TAB = "tab";

    /**
     * Candidate TPOD contains a space, so it is a value rather than a key. NORMAL_TPOD holds the
     * bare TPOD and T_POD_TYPE the key tpodType.
     */
    String CANDIDATE_TPOD = "Candidate TPOD";

    /**
     * TBLNAME and TBL_NAME are two names for the same tblName key.
     */
    String TBLNAME = "tblName";

    String TBL_NAME = "tblName";

    String AMCAT_ID = "amcatId";

    String INPUT = "input";

    String INSERT ="insert";

    String MIS = "mis";

    String KEY_MODULE_ID = "keyModuleID";

    String TEST_QUES_DELIVERED_IDS = "testQuesDeliveredIds";

    String CAPTCHA_TOKEN = "captchaToken";

    String TEST_QUES_FLAG = "testQuesFlag";

    /**
     * The trailing [] is part of the field name. In form-encoded uploads that suffix is the common
     * way to send several values under one field, and dropping it changes the field name that is
     * sent.
     */
    String SVAR_FILES = "svarFiles[]";

    String INTERFACE_LANGUAGE = "interfaceLanguage";

    String SCREEN_RECORDING_PRINT_SCREEN = "screenRecordingPrintScreen";

    String SCREEN_RECORDING_PRINT_SCREEN_TIME = "screenRecordingPrintScreenTime";

    String TEST_QUES_PREVIOUS_FLAG = "testQuesPreviousFlag";

    String TRAIT = "trait";

    String T_POD_TYPE = "tpodType";

    String NORMAL_TPOD = "TPOD";

    String IS_ASSESSOR_T_POD = "isAssessorTpod";

    String T_POD_ID = "tpodId";

    String TIME_END_OF_SCREEN = "timeEndOfScreen";

    String VIDEO_AV_TESTING_KEY = "avTesting";

    String FILE_NAME = "name";

    String COMPANY_ID = "companyId";

    String COMPANY_USER_ID = "companyUserId";

    String ORDER_ID = "orderId";

    String TRAIT_ID = "traitId";

    String MODULE_ID_S = "moduleIds";

    String NEXT_SID = "nextSId";

    String RESUME = "resume";

    /**
     * Several Parse_ keys repeat earlier entries, so both names read the same key. Examples are
     * Parse_QUESTION_DETAILS with QUESTION_DETAILS, Parse_QUESTION_ID with QUESTION_ID,
     * Parse_DIRECTIONS with DIRECTIONS and Parse_QUESTION_STATEMENT with QUESTION_STATEMENT.
     */
    String Parse_QUESTION_DESCRIPTION = "questionDescription";

    String PROGRESS = "progress";

    String Parse_MODIFY_DATE = "modifyDate";

    String Parse_CATEGORY_NAME = "categoryName";

    String Parse_QUESTION_SUMMARY = "questionSummary";

    String Parse_QUESTION_DETAILS = "questionDetails";

    String Parse_DEFAULT_SOURCE_CODE = "defaultSourceCode";
    String Parse_CANDIDATE_SOURCE_CODE = "candidateSourceCode";
    String Parse_DEFAULT_TEXT = "defaultText";
    String Parse_CANDIDATE_TEXT = "candidateText";
    String Parse_SHOW_ALL_GOOD = "showAllGood";
    /**
     * The value must stay showSeperateToSubjectBox letter for letter, since keys match only on
     * exact spelling.
     */
    String Parse_SHOW_SEPERATE_TO_SUBJECT_BOX = "showSeperateToSubjectBox";
    String Parse_ANSWER_RESPONSE = "answerResponse";
    String Parse_DIRECTIONS = "directions";
    String Parse_PASSAGE = "passage";
    String Parse_SRC_LANG_CODE = "srcLanguageCode";
    /**
     * optionA to optionE here and optionF to optionI further down give nine option keys, A through
     * I. Parse_NUM_OPTIONS, numOptions, is the same key as NUM_OPTIONS.
     */
    String Parse_OPTION_A = "optionA";
    String Parse_OPTION_B = "optionB";
    String Parse_OPTION_C = "optionC";
    String Parse_OPTION_D = "optionD";
    String Parse_OPTION_E = "optionE";
    String Parse_NUM_OPTIONS = "numOptions";
    String Parse_QUESTION_TYPE = "questionType";
    String Parse_QUESTION_ID = "questionId";
    String Parse_SUBCATEGORY_ID = "subCategoryId";
    String Parse_SUBCATEGORY_NAME = "subCategoryName";
    String Parse_QUESTION_CODE = "questionCode";
    String Parse_WORD_LIMIT = "wordLimit";
    String Parse_QUESTION_TIME_IN_SECOND = "questionTimeInSecond";
    String Parse_LANGUAGE_ID = "languageId";
    String Parse_FUNCTION_SIGNATURE = "functionSignature";
    String Parse_IMAGE_PATH = "imagePath";
    String Parse_VIDEO_PATH = "videoPath";
    /**
     * statementA to statementE give five statement keys, paired with the plural count key
     * numStatements.
     */
    String Parse_STATEMENT_A = "statementA";
    String Parse_STATEMENT_B = "statementB";
    String Parse_STATEMENT_C = "statementC";
    String Parse_STATEMENT_D = "statementD";
    String Parse_STATEMENT_E = "statementE";
    String Parse_NUM_STATEMENT = "numStatements";
    String Parse_QUESTION_STATEMENT = "questionStatement";
    String Parse_OPTION_F = "optionF";
    String Parse_OPTION_G = "optionG";
    String Parse_OPTION_H = "optionH";
    String Parse_OPTION_I = "optionI";

    /**
     * reRecordUseCount differs from RERECORD_QUESTION_COUNT's reRecordCount only by the added Use.
     */
    String RERECORD_QUESTION_USE_COUNT = "reRecordUseCount";

    /**
     * The video capture interval keys are captureIntervalMinTime and captureIntervalMaxTime. The
     * photo interval keys further down are photoIntervalMinTime and photoIntervalMaxTime.
     */
    String VIDEO_FEATURE_INTERVAL_MIN_TIME = "captureIntervalMinTime";

    String VIDEO_FEATURE_SETTINGS = "videoCaptureSettings";

    String VIDEO_FEATURE = "videoCaptureFeature";

    String VIDEO_FEATURE_INTERVAL_MAX_TIME = "captureIntervalMaxTime";

    String VIDEO_FEATURE_CAPTURE_TIME = "captureTime";

    String D = "d";

    /**
     * allowScreensharing keeps sharing in lowercase, so allowScreenSharing would not match.
     */
    String ALLOW_SCREEN_SHARING = "allowScreensharing";

    String MAX_DIGITS = "maxDigits";

    String LOCATION = "location";

    String HAS_REGISTRATION_FORM = "hasRegistrationForm";

    String COMPULSORY_MODULES = "compulsoryModules";

    String IS_AUTHENTICATED = "isAuthenticated";

    String ITEM = "item";

    String AUDIO_ERRORS = "audioErrors";

    String VIDEO_ERRORS = "videoErrors";

    String NETWORK_ERRORS = "networkErrors";

    String LOCALE = "locale";

    String QUESTIONNAIRE = "questionnaire";

    String QUESTION_DELIVERED_FOR_CURRENT_MODULE = "questionDeliveredForCurrentModule";

    String ADDITIONAL_PROPERTIES = "additionalProperties";

    /**
     * additionalProperties and clientAdditionalProperties are distinct keys, despite the shared
     * stem.
     */
    String Client_Additional_Properties = "clientAdditionalProperties";

    String ALLOW_REVIEW = "allowReview";

    String QUESTION_STATES = "questionStates";

    String TEST_FORM = "testForm";

    String FILE = "file";

    String IS_SAVED = "isSaved";

    String IS_TNC_ACCEPTED = "isTncAccepted";

    String IS_DPN_ACCEPTED = "isDpnAccepted";

    String FILE_PATH = "filePath";

    String DEGREE_TYPE = "degreeType";

    String HAS_MODULE_TIMER = "hasModuleTimer";

    String BODY_TITLE = "bodyTitle";

    String SECTION_START_SCREEN_MESSAGE = "sectionStartScreenMessage";

    String SECTION_END_SCREEN_MESSAGE = "sectionEndScreenMessage";

    String TEST_END_MESSAGE = "testEndMessage";

    /**
     * The key is discription exactly as written. A lookup with description would not find it.
     */
    String DISCRIPTION = "discription";

    String TEST_END_EMAIL_CONTENT = "testEndEmailContent";

    /**
     * The constant name has three S characters, but its value is compressionPreset. Callers must
     * reference the name as spelled here.
     */
    String COMPRESSSION_PRESET = "compressionPreset";

    String FRAME_RATE = "frameRate";

    String FRAME_ORIENTATION = "frameOrientation";

    String MIN_SPEAKING_TIME = "minSpeakingTime";

    String SPEAKING_TIME = "speakingTime";

    String THINKING_TIME = "thinkingTime";

    String AUDIO_FILES = "audioFiles";

    String SHOW_MODULE_OPTIONS = "showModuleOptions";

    String CUSTOMER = "customer";

    String CAPTURE_GEO_LOCATION = "captureGeoLocation";

    String PROPERTIES = "properties";

    String AUDIO_FILE = "audioFile";

    String PHOTO_FEATURE = "photoFeature";

    String PHOTO_INTERVAL_MIN_TIME = "photoIntervalMinTime";

    String PHOTO_INTERVAL_MAX_TIME = "photoIntervalMaxTime";

    String OPTIONAL_MODULES = "optionalModules";

    String MIN_OPTIONAL_MODULES = "minOptionalModules";

    String MAX_OPTIONAL_MODULES = "maxOptionalModules";

    String NUM_OPTIONAL_MODULE = "numOptionalModule";

    String PROG_LANG_DETAILS = "programmingLangDetails";

    String ILLUSTRATIONS = "illustrations";

    String DEGREE_ID = "degreeId";

    String DEGREE = "degree";

    String DELIVERY_TYPE = "deliveryType";

    String DATABASE_SEARCH_FIELDS = "databaseSearchFields";

    String SHOW_GRADES = "showGrades";

    /**
     * The upload field is proctoringUploadFile. PROCTORING_VIDEO_FILE_METADATA is just the generic
     * metadata.
     */
    String PROCTORING_VIDEO_FILE = "proctoringUploadFile";

    String PROCTORING_VIDEO_FILE_METADATA = "metadata";

    String ANSWER_OPTIONS = "answerOptions";

    /**
     * OPTION_TEXT is the lowercase text, which differs from TEXT's uppercase TEXT.
     */
    String OPTION_TEXT = "text";

    String SECTION_DIRECTION_FILE = "sectionDirectionFile";

    String STIMULUS = "stimulus";

    String PRINT_SCREEN_FLAG = "printScreenFlag";

    String CUT_OFF_CLEARED = "cutOffCleared";

    String AMCAT_RESULT_SCORE = "score";

    String AMCAT_RESULT_PERCENTILE = "percentile";

    /**
     * This constant shares moduleName with MODULE_NAME.
     */
    String AMCAT_RESULT_MODULE_NAME = "moduleName";

    String QUESTION_COUNT_STATEMENT = "questionCountStatement";

    String TEST_EXPIRY_DURATION = "testExpiryDuration";

    String REQUEST_TIME_STAMP = "requestTimeStamp";

    String MODULE_TYPE = "moduleType";

    String RESUME_STATE = "resumeState";


    String DO_SCORING = "doScoring";

    String CUT_OFF_MSG = "cutOffMsg";

    String MODULE_TIME_LEFT = "moduleTimeLeft";

    String CUT_OFF_DATA = "cutOffData";

    String SECTION_DIRECTION_TEXT = "sectionDirectionText";

    String SHOW_TEST_INSTRUCTION = "showTestInstruction";

    String SHOW_INSTRUCTION_TIMER = "showInstructionTimer";

    /**
     * AUTO_LOGIN_LANGUAGE is the plain key language. AUTO_LOGIN_USERNAME and PARAM_USERNAME both
     * equal username, while USER_NAME is the different camelCase key userName.
     */
    String AUTO_LOGIN_LANGUAGE = "language";

    String MODULE_SWITCHED = "moduleSwitched";

    String SVAR_DETAILS = "svarDetails";

    String SVAR_DATA = "svarData";

    String ACCENT = "accent";

    String MULTILINGUAL_MODULES = "multilingualModules";

    String TEST_START_TIME = "testStartTime";

    String AUTO_LOGIN_USERNAME = "username";

    String AUTO_LOGIN_PASSWORD = "password";

    String NUM_OPTIONS = "numOptions";

    String QUESTION_ARRAY = "questionArray";

    String SKIP_RESUME_TIME = "skipResumeTime";

    String PREV_MODULE_ID = "prevModuleId";

    String CONFIG_ENTITIES = "configEntities";

    String AUTH_TYPE = "authType";

    String AUTH_DETAILS = "authDetails";

    String AUTH_INFO = "authInfo";

    String FORM_LABEL = "label";

    String TO_CONTENT = "toContent";

    String IS_MANDATORY = "isMandatory";

    String PARAM_SECURITY_QUESTION = "securityQuestion";

    String FORM_FIELDS = "formFields";

    /**
     * FORM_FIELD_NAME, FORM_TYPE and FORM_WEIGHT reuse the generic keys name, type and weight, so
     * they equal NAME, PARAM_TYPE and WEIGHT.
     */
    String FORM_FIELD_NAME = "name";

    String FORM_TYPE = "type";

    String FORM_GROUP_ID = "groupId";

    String FORM_GROUP_NAME = "groupName";

    String FORM_GROUP_LABEL = "groupLabel";

    /**
     * subgroupId and subgroupLabel keep group in lowercase after sub, unlike groupId and
     * groupLabel above.
     */
    String FORM_SUB_GROUP_ID = "subgroupId";

    String FORM_SUBGROUP_LABEL = "subgroupLabel";

    String FORM_VALIDATIONS = "validations";

    String COUNTRY_ID = "countryId";

    String CITY_ID = "cityId";

    String MODULE_DATA = "moduleData";

    String REGISTRATION_FORM_FIELDS = "registrationFormFields";

    String FORM_WEIGHT = "weight";

    /**
     * Region codes appear in two cases: lowercase cn and eu here, and uppercase EU and CN near the
     * end. A case-sensitive equals against the wrong set fails, so
     * "cn".equals(AUTOLOGIN_REGION_CHINA_CAPS) is false.
     */
    String AUTOLOGIN_REGION_CHINA = "cn";

    String AUTO_LOGIN_PARTNER_ID = "partnerId";

    /**
     * uniqueID ends in uppercase ID, unlike the Id suffix of keys such as partnerId.
     */
    String AUTO_LOGIN_UNIQUE_ID = "uniqueID";

    String AUTOLOGIN_REGION_EUROPE = "eu";

    String AUTO_LOGIN_DETAILS = "autologinDetails";

    /**
     * authkey is all lowercase, unlike authJwt, authType and authDetails.
     */
    String AUTO_LOGIN_AUTH_KEY = "authkey";

    String AUTO_LOGIN_FIELD_LOGIN = "login";

    String AUTO_LOGIN_FIELD_REGION = "region";

    String AUTO_LOGIN_FIELD_REGISTER = "register";

    /**
     * The register fields emailId, firstName and lastName equal EMAIL_ID, FIRST_NAME and
     * LAST_NAME. CANDIDATE_EMAIL further down is also emailId.
     */
    String AUTO_LOGIN_REGISTER_EMAIL = "emailId";

    String AUTO_LOGIN_REGISTER_FIRST_NAME = "firstName";

    String AUTO_LOGIN_REGISTER_LAST_NAME = "lastName";

    String AUTO_LOGIN_REGISTER_NUMBER = "mobileNumber";

    String AUTO_LOGIN_REGISTER_FORM_DATA = "formdata";

    String AUTO_LOGIN_RETURN_URL = "returnUrl";

    String IS_AUTO_LOGIN = "isAutologin";

    String ERROR_MESSAGES = "errorMessages";

    String FULL_NAME = "fullName";

    String VIDEO_FIELD_NAME_KEY = "fieldName";

    String VIDEO_FILE_TYPE_KEY = "fileType";

    String VIDEO_SHOULD_ANALYZE_KEY = "shouldAnalyze";

    String VIDEO_INTERVIEW_ANSWER_ZIP_FILE_KEY = "avZip";

    /**
     * The scene and character keys are camelCase except PauseTimeAfter and PauseTimeBefore. Those
     * two start with an uppercase P, so pauseTimeAfter would miss them.
     */
    String PARSE_IS_NARRATOR = "isNarrator";
    String PARSE_QUESTION_AUDIO = "questionAudio";
    String PARSE_SCENES = "scenes";
    String PARSE_ACTION = "action";
    String PARSE_ATTIRE = "attire";
    String PARSE_BACKGROUND_ID = "backgroundId";
    String PARSE_CHARACTERS = "characters";
    String PARSE_DB_CHARACTER_ID = "dbCharacterId";
    String PARSE_FACE_EXPRESSION = "faceExpression";
    String PARSE_FACE_ORIENTATION = "faceOrientation";
    String PARSE_GENDER = "gender";
    String PARSE_LOCAL_CHARACTER = "localCharacter";
    String PARSE_PAUSE_TIME_AFTER = "PauseTimeAfter";
    String PARSE_PAUSE_TIME_BEFORE = "PauseTimeBefore";
    String PARSE_POSX = "posX";
    String PARSE_POSY = "posY";
    String PARSE_RACE = "race";
    String PARSE_DIALOG = "dialog";
    /**
     * Each of attire, action, faceExpression, faceOrientation, gender, race and accent has an Id
     * companion key, such as attireId for attire. ACCENT above supplies the plain accent key.
     */
    String PARSE_ATTIRE_ID = "attireId";
    String PARSE_ACTION_ID = "actionId";
    String PARSE_FACE_EXPRESSION_ID = "faceExpressionId";
    String PARSE_FACE_ORIENTATION_ID = "faceOrientationId";
    String PARSE_GENDER_ID = "genderId";
    String PARSE_ACCENT_ID = "accentId";
    String PARSE_RACE_ID = "raceId";

    String TEST_RESULTS = "testResults";

    String PASSWORD_REQUIRED = "passwordRequired";

    String MODULE_STATUS = "moduleStatus";

    String APPLY_OFF_SET = "applyOffset";

    String AI_SCORE_ENABLED = "isAIScoreEnabled";

    String SHOULD_ASK_FOR_AI_SCORE_CONSENT = "shouldAskForAIScoreConsent";

    /**
     * AIScoreConsentText begins with uppercase AI, as does the AI inside isAIScoreEnabled.
     */
    String AI_SCORE_CONSENT_TEXT = "AIScoreConsentText";

    String SHOW_NEXT_QUESTION_WHEN = "showNextQuestionWhen";

    String MIN_QUESTIONS_TO_ATTEMPT = "minQuestionsToAttempt";

    String DATA_PROTECTION_NOTICE_TEXT = "dataProtectionNoticeText";

    String QUESTION_FORMAT = "questionFormat";

    String SHOW_JOIN_MYAMCAT_OPTION = "showJoinMyAmcatOption";

    String SHOW_DATA_PROTECTION_NOTICE = "showDataProtectionNotice";

    String ENABLECOMPATIBILITYCHECK = "enableCompatibilityCheck";

    String HAS_SPECIAL_PLAY_FILES = "hasSpecialPlayFiles";

    /**
     * programmingLanguages and AUTOAMTA_QUES_PROG_LANG's programmingLang differ only in their
     * endings. PROG_LANG_DETAILS adds a third key, programmingLangDetails.
     */
    String AUTOMATA_PROG_LANG = "programmingLanguages";

    String AUTOMATA_ALLOWED_LANG = "allowedLang";

    String AUTOMATA_LANG_ID = "langId";

    String DEFAULT_AUTOMATA_LANG = "defaultLang";

    String AUTOMATA_NEXT_QUES_NUM = "nextQuestionNumber";

    String AUTOAMTA_QUES_PROG_LANG = "programmingLang";

    String COMPILE_TYPE = "compileType";

    /**
     * This is the string 4, not an int. It matches only through equals against string values, so a
     * number read from a field must be turned into text before comparing.
     */
    String COMPILE_TYPE_MANUAL = "4";




    //api keys response

    String AUTOMATA_QUESTION_LANG = "questionLang";

    /**
     * langChoiceAvailable, langChoice and langChoiceType are three distinct keys. noChoice,
     * moduleWise and questionWise below keep their exact camelCase.
     */
    String AUTOMATA_QUES_LANG_CHOICE = "langChoiceAvailable";

    String AUTOMATA_LANGUAGE_DETAILS = "languageDetails";

    String AUTOMATA_LANG_CHOICE = "langChoice";

    String AUTOMATA_LANG_CHOICE_TYPE = "langChoiceType";

    /**
     * This constant equals DEFAULT_LANGUAGE, defaultLanguage, and differs from
     * DEFAULT_AUTOMATA_LANG, defaultLang.
     */
    String AUTOMATA_DEFAULT_QUESTION_LANGUAGE = "defaultLanguage";

    String AUTOMATA_NO_CHOICE = "noChoice";

    String AUTOMATA_MODULE_WISE_CHOICE = "moduleWise";

    String AUTOMATA_QUES_WISE_CHOICE = "questionWise";

    String IS_TESTING_QUESTION = "isTestingQuestion";

    /**
     * IS_TESTING_QUESTION and IS_TESTING_QUESTION_KEY hold the same isTestingQuestion.
     */
    String IS_TESTING_QUESTION_KEY = "isTestingQuestion";

    /**
     * isVideorecorded keeps recorded in lowercase.
     */
    String IS_VIDEO_RECORDED = "isVideorecorded";

    /**
     * The key is the singular questionSpecificDirectionFile, although the constant name ends in
     * PLAY_FILES.
     */
    String QUESTION_SPECIFIC_DIRECTION_PLAY_FILES = "questionSpecificDirectionFile";

    String QUESTION_PLAY_FILES = "questionPlayFiles";

    String QUESTION_PLAY_FILES_WAIT = "questionPlayFilesWait";

    String QUESTION_SPECIFIC_PLAY_FILES_WAIT = "questionSpecificPlayFilesWait";

    String DATA_QUES_POSITIONS = "dataQuesPositions";

    String HEADPHONE_CLARITY_FILE_IDENTIFIER = "headphoneClarityFileIdentifier";

    String MIC_INSTRUCTIONS = "micInstructions";

    /**
     * The constant name ends in INSTRUCTIONS_FAILED, but the key is micFailureText.
     */
    String MIC_INSTRUCTIONS_FAILED = "micFailureText";

    String IS_PHOTO_REQUIRED = "isPhotoRequired";

    String IS_ADAPTIVE = "isAdaptive";

    //Bi and Multiligual
    String IS_BILINGUAL = "isBilingual";

    String IS_MULTILINGUAL = "isMultilingual";

    /**
     * questionText is separate from questionStatement and from QUESTION_DIRECTION's
     * questionDirection.
     */
    String QUESTIONTEXT = "questionText";

    /**
     * The key is isQuestionLevelLocaleSelectionAllowed. Its module-level partner just below is
     * isModuleLevelLocaleSelectionAllowed.
     */
    String QUESTION_LEVEL_QUESTION_ALLOWED = "isQuestionLevelLocaleSelectionAllowed";

    String MODULE_LEVEL_LOCAL_ALLOWED = "isModuleLevelLocaleSelectionAllowed";

    String BILINGUAL_MODULES = "bilingualModules";

    String TOGGLED_TO = "toggledTo";

    /**
     * VIDEO_ANALYSIS_ID is another name for the generic id key and equals ID.
     */
    String VIDEO_ANALYSIS_ID = "id";

    String QUESTION_DIRECTION = "questionDirection";

    String CODE = "code";

    String EXTRA_OPTIONAL_MODULES = "extraOptionalModules";

    String EXTRA_COMPULSORY_MODULES = "extraCompulsoryModules";

    String MODULE_DELIVERY_CRITERIA = "moduleDeliveryCriteria";

    String MODULE_PROPERTY_OVERRIDES = "modulePropertyOverrides";

    /**
     * apiToken and apiSecret are field names only. No credential values are held in this
     * interface.
     */
    String API_TOKEN = "apiToken";

    String API_SECRET = "apiSecret";

    String SVAR_TEST_STATUS = "svarTestStatus";

    String CANDIDATE_DETAILS = "candidateDetails";

    String CANDIDATE_EMAIL = "emailId";

    String PROCTORING_SETTINGS = "proctoringSettings";

    String HAS_MODULE_DIRECTION = "hasModuleDirection";

    String LOGIN_SUCCESS = "loginSuccess";

    String COLLECT_DATA_FLAG = "collectDataFlag";

    String QUESTION_RECORDING_FILE_NAME = "questionRecordingFileName";

    String HAS_BIDIRECTIONAL_FLOW = "hasBidirectionalFlow";

    String IS_MODULE_PRELOADABLE = "isModulePreloadable";

    String IS_OUTPUT = "isOutput";

    String TEST_DETAILS = "testDetails";

    String IS_MODULE_BREAKTIME = "isModuleBreakTime";

    String ALLOWED_MODULES = "allowedModules";

    String CHAT_HISTORY = "chatHistory";

    String CHAT_REFERENCE_ID = "chatReferenceId";

    String STREAM = "stream";

    String LIVE_AUDIO_STREAMING = "liveAudioStreaming";

    String LIVE_VIDEO_STREAMING = "liveVideoStreaming";

    String LIVE_STREAM_WATCH = "liveStreamWatch";




    /**
     * These four keys name entries in one JSON configuration document, going by the shared
     * S3_JSON_ prefix: one backend address entry and one per region. Their casing differs from
     * entry to entry, so each must be copied exactly.
     */
    String S3_JSON_BACKEND_API_URL_KEY = "AndroidBackendApiUrl";
    String S3_JSON_EUROPE_AMCAT_KEY = "EUAmcat";
    String S3_JSON_GLOBAL_AMCAT_KEY = "GlobalAMCAT";
    String S3_JSON_CHINA_AMCAT_KEY = "ChinaAMCAT";

    /**
     * There is one default base address for each of europe, global and china, matching the three
     * region keys above. Each is a full https address with no trailing slash, so any path joined
     * to it needs its own leading slash.
     */
    String DEFAULT_EUROPE_BASE_URL = "https://eu-api.example";
    String DEFAULT_GLOBAL_BASE_URL = "https://global-api.example";

    String DEFAULT_CHINA_BASE_URL = "https://cn-api.example";

    /**
     * These hold the same letters as AUTOLOGIN_REGION_EUROPE and AUTOLOGIN_REGION_CHINA.
     * equalsIgnoreCase treats each pair alike, while equals does not.
     */
    String AUTOLOGIN_REGION_EUROPE_CAPS = "EU";
    String AUTOLOGIN_REGION_CHINA_CAPS = "CN";

    String NEXT_CHAT_START_TIME = "nextChatStartTime";

    String CHAT_ID = "chatId";

    /**
     * startTime is separate from TEST_START_TIME's testStartTime and from nextChatStartTime above.
     */
    String START_TIME = "startTime";

    String PERSON = "person";

    String IS_MULTI_CHAT = "isMultiChat";

    /**
     * textToType and textToTypeDirection share a stem but are separate keys. Neither one equals
     * questionDirection.
     */
    String TEXT_TO_TYPE = "textToType";

    String TEXT_TO_TYPE_DIRECTION = "textToTypeDirection";

    String COMMUNITY_GUIDELINES = "communityGuidelines";

    /**
     * New constants can go anywhere in the interface. None of these initializers refers to another
     * constant, so their order has no effect.
     */
    String OBJECTIONABLE_WORDS = "objectionableWords";
}
