package com.norrolio.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import com.norrolio.stubserver.StubServer.ApiError;
import com.norrolio.stubserver.StubServer.Part;
import com.norrolio.stubserver.StubServer.Request;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Part of the stand-in backend (see StubServer): its data and logic: the seed, each candidate's state (session, registration,
 * chosen modules, test and module status, delivered questions, answers and scores, uploads) and
 * one method per endpoint. Every method returns the envelope's "data" or throws
 * {@link ApiError}. All state changes run under this object's lock.
 */
final class Backend {

    /**
     * Module status values the app uses: 0 not started, 1 first question delivered, 2 half of
     * the questions delivered, 3 last question delivered, 4 to 6 over (5 timed out, 6 completed).
     */
    static final int MODULE_NOT_STARTED = 0;
    static final int MODULE_FIRST_DELIVERED = 1;
    static final int MODULE_HALF_DELIVERED = 2;
    static final int MODULE_LAST_DELIVERED = 3;
    static final int MODULE_EXITED = 4;
    static final int MODULE_TIMED_OUT = 5;
    static final int MODULE_COMPLETED = 6;

    /** Test status: 0 not started, 1 started (the app's TestStatus values); 2 ended, kept here only. */
    static final int TEST_NOT_STARTED = 0;
    static final int TEST_STARTED = 1;
    static final int TEST_ENDED = 2;

    /** Question states of the app's navigator. */
    static final int STATE_NOT_ATTEMPTED = 1;
    static final int STATE_REVIEW = 2;
    static final int STATE_ANSWERED = 3;
    static final int STATE_SKIPPED = -5;

    private static final String SKIP_ANSWER = "-5";

    private final JsonObject seed;
    private final String baseUrl;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Candidate> candidatesById = new LinkedHashMap<>();
    private final Map<String, Candidate> candidatesBySvarId = new LinkedHashMap<>();
    private final Map<String, Candidate> candidatesByToken = new HashMap<>();
    private final Map<Integer, Upload> uploads = new HashMap<>();
    private final List<JsonObject> autologinLogs = new ArrayList<>();
    private final Map<String, Media.File> storedFiles = new HashMap<>();
    private int nextUploadId = 1;

    Backend(JsonObject seed, String baseUrl) {
        this.seed = seed;
        this.baseUrl = baseUrl;
        for (JsonElement element : seed.getAsJsonArray("candidates")) {
            Candidate candidate = new Candidate(element.getAsJsonObject(), false);
            candidatesById.put(candidate.amcatId, candidate);
        }
        for (JsonElement element : arrayOrEmpty(seed, "svarCandidates")) {
            Candidate candidate = new Candidate(element.getAsJsonObject(), true);
            candidatesById.put(candidate.amcatId, candidate);
            candidatesBySvarId.put(str(candidate.seed, "svarId"), candidate);
        }
    }

    /**
     * Reads the seed (see {@link StubServer} for where from) and fills in this server's base URL.
     */
    static JsonObject loadSeed(String baseUrl) {
        String text;
        try {
            String property = System.getProperty("stubserver.seed");
            Path file = Paths.get(property != null ? property : "stubs/server/seed.json");
            if (Files.isRegularFile(file)) {
                text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
            } else {
                try (InputStream in = StubServer.class.getResourceAsStream("/seed.json")) {
                    if (in == null) {
                        throw new IllegalStateException("Seed file not found: " + file.toAbsolutePath()
                                + " (run from the project root or set -Dstubserver.seed=<path>)");
                    }
                    text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the seed file", e);
        }
        return JsonParser.parseString(text.replace("{{BASE_URL}}", baseUrl)).getAsJsonObject();
    }

    // ================================================================== state

    final class Candidate {
        final JsonObject seed;
        final boolean svar;
        final String amcatId;
        final JsonObject test;
        String apiToken;
        String apiSecret;
        long expiresAt;
        String interfaceLanguage;
        boolean registered;
        JsonObject formdata;
        String securityQuestionId;
        String securityAnswer;
        boolean dpnAccepted;
        List<Integer> chosenModules;
        int testStatus = TEST_NOT_STARTED;
        int currentModuleId;
        final Map<Integer, ModuleRun> runs = new LinkedHashMap<>();
        String returnUrl;
        boolean autologin;
        JsonObject feedback;
        Boolean aiConsent;
        boolean joinedMyAmcat;
        final List<JsonObject> referrals = new ArrayList<>();
        final List<JsonElement> logs = new ArrayList<>();
        final List<JsonObject> offFocusEvents = new ArrayList<>();
        final List<String> uploadedFiles = new ArrayList<>();
        boolean svarRegistered;
        int svarResets;

        Candidate(JsonObject seed, boolean svar) {
            this.seed = seed;
            this.svar = svar;
            this.amcatId = str(seed, "amcatId");
            this.test = findTest(str(seed, "testId"));
            this.interfaceLanguage = str(seed, "interfaceLanguage");
            this.registered = bool(seed, "registered");
            this.formdata = seed.has("formdata") ? seed.getAsJsonObject("formdata").deepCopy() : null;
            this.securityQuestionId = str(seed, "securityQuestionId");
            this.securityAnswer = str(seed, "securityAnswer");
            if (svar || (registered && !isChoiceTest(test))) {
                chosenModules = allModuleIds(test);
            }
            if (chosenModules != null) {
                for (int moduleId : chosenModules) {
                    runs.put(moduleId, new ModuleRun(module(test, moduleId)));
                }
            }
        }

        String apiSecret() {
            return apiSecret;
        }

        ModuleRun run(int moduleId) throws ApiError {
            ModuleRun run = runs.get(moduleId);
            if (run == null) {
                throw ApiError.notFound("Module " + moduleId + " is not part of test " + amcatId + ".");
            }
            return run;
        }

        String fullName() {
            JsonObject names = names();
            StringBuilder builder = new StringBuilder();
            for (String key : new String[]{"firstName", "middleName", "lastName"}) {
                String part = str(names, key);
                if (part != null && !part.isEmpty()) {
                    if (builder.length() > 0) {
                        builder.append(' ');
                    }
                    builder.append(part);
                }
            }
            return builder.toString();
        }

        /** Names and email: from the registration form once registered, else from the seed. */
        JsonObject names() {
            JsonObject names = new JsonObject();
            for (String key : new String[]{"firstName", "middleName", "lastName", "emailId"}) {
                String value = formdata != null && formdata.has(key) ? str(formdata, key) : str(seed, key);
                names.addProperty(key, value == null ? "" : value);
            }
            return names;
        }
    }

    /** One module of a candidate's test: status, time left, delivered questions and answers. */
    static final class ModuleRun {
        final JsonObject module;
        final List<JsonObject> questions = new ArrayList<>();
        int status = MODULE_NOT_STARTED;
        int timeLeft;
        String language;
        /** Index of the question delivered and not yet answered, or -1. */
        int current = -1;
        final Set<Integer> delivered = new LinkedHashSet<>();
        final Map<Integer, JsonObject> answers = new LinkedHashMap<>();
        final Map<Integer, Integer> states = new LinkedHashMap<>();
        final Map<Integer, String> autoSaved = new LinkedHashMap<>();

        ModuleRun(JsonObject module) {
            this.module = module;
            for (JsonElement question : module.getAsJsonArray("questions")) {
                questions.add(question.getAsJsonObject());
            }
            this.timeLeft = integer(module, "totalTime", 0) * 60;
            this.language = str(module, "defaultLanguage");
        }

        int moduleId() {
            return integer(module, "moduleId", 0);
        }

        boolean done() {
            return status >= MODULE_EXITED;
        }

        int indexOfSid(int sid) {
            for (int i = 0; i < questions.size(); i++) {
                if (integer(questions.get(i), "sid", -1) == sid) {
                    return i;
                }
            }
            return -1;
        }
    }

    /** A file posted to content/verify-upload and what its analysis found. */
    static final class Upload {
        final int id;
        final byte[] bytes;
        /** Whether the video/audio analysis ran (shouldAnalyze on a video upload). */
        boolean analyzed;
        final List<Integer> videoErrors = new ArrayList<>();
        final List<Integer> audioErrors = new ArrayList<>();

        Upload(int id, byte[] bytes) {
            this.id = id;
            this.bytes = bytes;
        }
    }

    synchronized Candidate candidateForToken(String token) {
        Candidate candidate = candidatesByToken.get(token);
        if (candidate == null || candidate.expiresAt < System.currentTimeMillis()) {
            return null;
        }
        return candidate;
    }

    // ================================================================== config, i18n, static

    synchronized JsonObject backendUrlConfig() {
        return seed.getAsJsonObject("backendUrlConfig").deepCopy();
    }

    synchronized JsonElement locales() {
        JsonArray locales = new JsonArray();
        for (String locale : seed.getAsJsonObject("i18n").getAsJsonObject("messages").keySet()) {
            locales.add(locale);
        }
        return locales;
    }

    /**
     * Strings for langCodeWithRegion (e.g. "hi-IN"), or for langCode when that is all there is;
     * keys the locale lacks fall back to en-US.
     */
    synchronized JsonElement i18nMessages(Request request) throws ApiError {
        String locale = request.query.get("langCodeWithRegion");
        if (locale == null || locale.isEmpty()) {
            locale = request.query.get("langCode");
        }
        if (locale == null || locale.isEmpty()) {
            throw ApiError.badRequest("Missing parameter: langCodeWithRegion");
        }
        JsonObject messages = seed.getAsJsonObject("i18n").getAsJsonObject("messages");
        String found = null;
        for (String key : messages.keySet()) {
            if (key.equalsIgnoreCase(locale) || (locale.length() == 2 && key.toLowerCase(Locale.ROOT).startsWith(locale.toLowerCase(Locale.ROOT) + "-"))) {
                found = key;
                break;
            }
        }
        if (found == null) {
            throw ApiError.notFound("Locale " + locale + " is not available.");
        }
        JsonObject strings = messages.getAsJsonObject("en-US").deepCopy();
        for (Map.Entry<String, JsonElement> entry : messages.getAsJsonObject(found).entrySet()) {
            strings.add(entry.getKey(), entry.getValue());
        }
        return strings;
    }

    synchronized JsonElement forceUpdateConfig(Request request) throws ApiError {
        String platform = request.query.get("platform");
        JsonObject configs = seed.getAsJsonObject("forceUpdateConfig");
        if (platform == null || !configs.has(platform)) {
            throw ApiError.notFound("No update configuration for platform " + platform + ".");
        }
        return configs.get(platform).deepCopy();
    }

    synchronized JsonElement callSimulationBase() {
        return seed.get("callSimulation").deepCopy();
    }

    synchronized JsonElement autologinLog(Request request) throws ApiError {
        JsonObject entry = new JsonObject();
        entry.addProperty("autologinInfo", request.param("autologinInfo"));
        entry.addProperty("isSuccess", request.param("isSuccess"));
        entry.addProperty("failedReason", request.param("failedReason"));
        entry.addProperty("receivedAt", now());
        autologinLogs.add(entry);
        // The app shows the reply's data (LoginActivity.hitAutoLoginFailureApi): the stored entry's number.
        JsonObject reply = new JsonObject();
        reply.addProperty("logId", autologinLogs.size());
        return reply;
    }

    // ================================================================== auth

    /**
     * auth/login: username (amcatId) and password, or with isAutologin=1 the autologinDetails
     * (Base64 JSON, password or authkey), or a partner token in authJwt (HS256 with the seed's
     * partnerJwtSecret, subject = amcatId).
     */
    synchronized JsonElement login(Request request) throws ApiError {
        Candidate candidate;
        String jwt = request.param("authJwt");
        if (jwt == null || jwt.isEmpty()) {
            jwt = request.header("authJwt");
        }
        boolean autologin = "1".equals(request.param("isAutologin"));
        String returnUrl = null;
        if (jwt != null && !jwt.isEmpty()) {
            candidate = candidateForJwt(jwt);
            autologin = true;
        } else {
            String username = request.required("username").trim();
            String password = request.param("password");
            // The auto-login details: flat, or the deep link's {login:{...}} shape.
            JsonObject login = null;
            if (autologin && request.param("autologinDetails") != null) {
                JsonObject details = decodeBase64Json(request.param("autologinDetails"), "autologinDetails");
                login = details.has("login") && details.get("login").isJsonObject() ? details.getAsJsonObject("login") : details;
                returnUrl = str(login, "returnUrl");
            }
            candidate = candidatesById.get(username);
            boolean passwordOk = candidate != null && !candidate.svar && password != null && password.equals(str(candidate.seed, "password"));
            boolean authKeyOk = candidate != null && !candidate.svar && login != null && str(candidate.seed, "authKey") != null
                    && str(candidate.seed, "authKey").equals(str(login, "authkey"));
            if (!passwordOk && !authKeyOk) {
                JsonObject data = new JsonObject();
                data.addProperty("captcha", false);
                throw new ApiError(401, 90601, "Invalid username or password.", data);
            }
        }
        if (candidate.testStatus == TEST_ENDED && !bool(candidate.test, "allowLoginAfterEnd")) {
            JsonObject data = new JsonObject();
            data.addProperty("loginSuccess", false);
            request.replyMessage = "Your test has already been completed.";
            return data;
        }
        candidate.autologin = autologin;
        if (returnUrl != null) {
            candidate.returnUrl = returnUrl;
        }
        issueSession(candidate);
        String lang = request.param("lang");
        if (candidate.interfaceLanguage == null && lang != null && !lang.isEmpty()) {
            candidate.interfaceLanguage = lang;
        }
        JsonObject data = new JsonObject();
        data.addProperty("loginSuccess", true);
        data.add("authDetails", authDetails(candidate));
        data.add("userDetails", userDetails(candidate));
        data.add("configEntities", configEntities(candidate));
        request.replyMessage = "Login successful.";
        return data;
    }

    private Candidate candidateForJwt(String jwt) throws ApiError {
        String[] parts = jwt.split("\\.");
        if (parts.length != 3) {
            throw new ApiError(401, 90601, "The partner token is malformed.");
        }
        String secret = str(seed, "partnerJwtSecret");
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] expected = mac.doFinal((parts[0] + "." + parts[1]).getBytes(StandardCharsets.UTF_8));
            byte[] given = Base64.getUrlDecoder().decode(parts[2]);
            if (!java.security.MessageDigest.isEqual(expected, given)) {
                throw new ApiError(401, 90601, "The partner token's signature is invalid.");
            }
            JsonObject payload = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
            if (payload.has("exp") && payload.get("exp").getAsLong() * 1000L < System.currentTimeMillis()) {
                throw new ApiError(401, 90601, "The partner token has expired.");
            }
            Candidate candidate = candidatesById.get(str(payload, "sub"));
            if (candidate == null || candidate.svar) {
                throw new ApiError(401, 90601, "The partner token names no candidate.");
            }
            return candidate;
        } catch (java.security.GeneralSecurityException | IllegalArgumentException | JsonParseException | IllegalStateException e) {
            throw new ApiError(401, 90601, "The partner token cannot be read.");
        }
    }

    private void issueSession(Candidate candidate) {
        if (candidate.apiToken != null) {
            candidatesByToken.remove(candidate.apiToken);
        }
        candidate.apiToken = randomHex(20);
        candidate.apiSecret = randomHex(20);
        candidate.expiresAt = System.currentTimeMillis() + integer(seed, "hrsToLive", 24) * 3600_000L;
        candidatesByToken.put(candidate.apiToken, candidate);
    }

    /**
     * auth/svar-login: svarId (digits, at least 14) and appStatus (0 new, 2 after feedback).
     */
    synchronized JsonElement svarLogin(Request request) throws ApiError {
        String svarId = request.required("svarId").trim();
        Candidate candidate = candidatesBySvarId.get(svarId);
        if (!svarId.matches("\\d{14,}") || candidate == null) {
            throw new ApiError(401, 90601, "Invalid SVAR ID.");
        }
        String appStatus = request.param("appStatus");
        if ("2".equals(appStatus) || candidate.testStatus == TEST_ENDED) {
            if (!bool(candidate.test, "allowLoginAfterEnd")) {
                throw new ApiError(403, 90601, "This SVAR ID has already been used to take the test.");
            }
        }
        issueSession(candidate);
        JsonObject data = new JsonObject();
        data.add("authDetails", authDetails(candidate));
        data.add("svarDetails", svarDetails(candidate));
        data.add("configEntities", configEntities(candidate));
        JsonObject userDetails = new JsonObject();
        userDetails.add("proctoringSettings", proctoringSettings(candidate));
        data.add("userDetails", userDetails);
        request.replyMessage = "Login successful.";
        return data;
    }

    synchronized JsonElement captcha(Request request) {
        // No captcha is ever asked for (the login error says captcha:false), so none is issued.
        JsonObject data = new JsonObject();
        data.addProperty("imageBase64", Base64.getEncoder().encodeToString(Media.png(120, 40, 0xdddddd)));
        data.addProperty("token", randomHex(8));
        return data;
    }

    synchronized JsonElement logout(Request request, Candidate candidate) throws ApiError {
        checkAmcatId(request, candidate);
        int logoutCode = request.requiredInt("logoutCode");
        JsonObject messages = seed.getAsJsonObject("logoutMessages");
        String message = messages.has(String.valueOf(logoutCode)) ? str(messages, String.valueOf(logoutCode)) : str(messages, "default");
        // An SVAR quit logs out and then resets the attempt (svar/reset-candidate) with the same token.
        if (!candidate.svar) {
            candidatesByToken.remove(candidate.apiToken);
            candidate.apiToken = null;
        }
        JsonObject data = new JsonObject();
        data.addProperty("logoutMessage", message);
        data.addProperty("returnUrl", candidate.returnUrl != null ? candidate.returnUrl : str(seed, "partnerReturnUrl"));
        return data;
    }

    synchronized JsonElement logEvents(Request request, Candidate candidate) {
        JsonObject entry = new JsonObject();
        for (Map.Entry<String, String> param : request.params.entrySet()) {
            entry.addProperty(param.getKey(), param.getValue());
        }
        candidate.logs.add(entry);
        JsonObject data = new JsonObject();
        data.addProperty("isSuccess", true);
        data.addProperty("count", candidate.logs.size());
        return data;
    }

    private JsonObject authDetails(Candidate candidate) {
        JsonObject auth = new JsonObject();
        auth.addProperty("apiToken", candidate.apiToken);
        auth.addProperty("apiSecret", candidate.apiSecret);
        auth.addProperty("expiresOn", formatDate(candidate.expiresAt));
        auth.addProperty("hrsToLive", integer(seed, "hrsToLive", 24));
        auth.addProperty("userType", candidate.svar ? "svar" : str(candidate.seed, "userType"));
        return auth;
    }

    private JsonObject userDetails(Candidate candidate) {
        JsonObject user = new JsonObject();
        JsonObject names = candidate.names();
        user.addProperty("amcatId", candidate.amcatId);
        user.addProperty("userName", candidate.amcatId);
        user.addProperty("emailId", str(names, "emailId"));
        user.addProperty("fullName", candidate.fullName());
        user.addProperty("interfaceLanguage", candidate.interfaceLanguage);
        for (String key : new String[]{"countryId", "companyId", "companyUserId", "tpodType", "tpodId", "moduleDeliveryCriteria"}) {
            user.add(key, candidate.seed.has(key) ? candidate.seed.get(key) : JsonNull.INSTANCE);
        }
        user.addProperty("poolData", bool(candidate.test, "poolData"));
        user.addProperty("canStartNewTest", bool(candidate.seed, "canStartNewTest"));
        JsonObject multilingual = new JsonObject();
        JsonObject questionLevel = new JsonObject();
        List<Integer> offered = new ArrayList<>(allModuleIds(candidate.test));
        offered.addAll(ids(candidate.test, "optionalModules"));
        for (int moduleId : offered) {
            JsonObject module = module(candidate.test, moduleId);
            String id = String.valueOf(moduleId);
            if (bool(module, "isMultilingual")) {
                multilingual.addProperty(id, true);
            }
            if (bool(module, "questionLevelToggle")) {
                questionLevel.addProperty(id, true);
            }
        }
        user.add("multilingualModules", multilingual);
        user.add("questionLevelToggleModules", questionLevel);
        user.add("proctoringSettings", proctoringSettings(candidate));
        return user;
    }

    private JsonObject proctoringSettings(Candidate candidate) {
        String profile = str(candidate.seed, "proctoring");
        return seed.getAsJsonObject("proctoringProfiles").getAsJsonObject(profile == null ? "default" : profile).deepCopy();
    }

    private JsonObject configEntities(Candidate candidate) {
        JsonObject config = seed.getAsJsonObject("configEntities").deepCopy();
        if (candidate.test.has("configEntities")) {
            for (Map.Entry<String, JsonElement> entry : candidate.test.getAsJsonObject("configEntities").entrySet()) {
                config.add(entry.getKey(), entry.getValue());
            }
        }
        return config;
    }

    private JsonObject svarDetails(Candidate candidate) {
        JsonObject details = new JsonObject();
        JsonObject names = candidate.names();
        details.addProperty("svarId", str(candidate.seed, "svarId"));
        details.addProperty("amcatId", candidate.amcatId);
        details.add("tpodId", candidate.seed.has("tpodId") ? candidate.seed.get("tpodId") : JsonNull.INSTANCE);
        for (String key : new String[]{"firstName", "middleName", "lastName", "emailId"}) {
            details.addProperty(key, str(names, key));
        }
        ModuleRun run = candidate.runs.values().iterator().next();
        details.add("moduleInfo", moduleInfo(candidate, run));
        details.add("registrationFormFields", candidate.svarRegistered ? new JsonArray()
                : seed.getAsJsonObject("registrationForm").getAsJsonArray("svarFormFields").deepCopy());
        JsonObject svar = candidate.test.getAsJsonObject("svar");
        for (String key : svar.keySet()) {
            details.add(key, svar.get(key).deepCopy());
        }
        return details;
    }

    // ================================================================== registration

    synchronized JsonElement registrationForm(Request request, Candidate candidate) throws ApiError {
        String companyUserId = request.param("companyUserId");
        if (companyUserId != null && candidate.seed.has("companyUserId")
                && !companyUserId.equals(candidate.seed.get("companyUserId").getAsString())) {
            throw ApiError.forbidden("companyUserId " + companyUserId + " is not this candidate's.");
        }
        JsonObject form = seed.getAsJsonObject("registrationForm");
        JsonObject data = new JsonObject();
        data.add("formFields", form.getAsJsonArray("formFields").deepCopy());
        JsonObject questions = new JsonObject();
        if (!"Candidate TPOD".equals(str(candidate.seed, "tpodType"))) {
            for (Map.Entry<String, JsonElement> entry : form.getAsJsonObject("securityQuestions").entrySet()) {
                questions.add(entry.getKey(), entry.getValue().deepCopy());
            }
        }
        data.add("securityQuestions", questions);
        return data;
    }

    /**
     * user/register: formdata (JSON of field name to value) is checked against the form's
     * mandatory fields and validations, securityQuestion ({questionId, answer}) against the
     * seed's questions; the candidate then gets its test.
     */
    synchronized JsonElement register(Request request, Candidate candidate) throws ApiError {
        JsonObject formdata = parseJsonObject(request.required("formdata"), "formdata");
        requireDpnAccepted(request, candidate);
        JsonObject form = seed.getAsJsonObject("registrationForm");
        List<String> problems = new ArrayList<>();
        for (JsonElement element : form.getAsJsonArray("formFields")) {
            JsonObject field = element.getAsJsonObject();
            String name = str(field, "name");
            JsonElement value = formdata.get(name);
            boolean blank = value == null || value.isJsonNull()
                    || (value.isJsonPrimitive() && value.getAsString().trim().isEmpty())
                    || (value.isJsonArray() && value.getAsJsonArray().size() == 0);
            if (bool(field, "isMandatory") && blank && !"Disclaimer".equals(str(field, "type"))) {
                problems.add(str(field, "label") + " is required");
                continue;
            }
            if (!blank && value.isJsonPrimitive() && field.has("validations") && field.get("validations").isJsonObject()) {
                String problem = validate(field, value.getAsString());
                if (problem != null) {
                    problems.add(problem);
                }
            }
        }
        JsonObject securityQuestions = form.getAsJsonObject("securityQuestions");
        boolean candidateTpod = "Candidate TPOD".equals(str(candidate.seed, "tpodType"));
        String questionId = null;
        String answer = null;
        String securityJson = request.param("securityQuestion");
        if (securityJson != null && !securityJson.trim().isEmpty() && !securityJson.trim().equals("{}")) {
            JsonObject security = parseJsonObject(securityJson, "securityQuestion");
            questionId = str(security, "questionId");
            answer = str(security, "answer");
        }
        if (!candidateTpod && securityQuestions.size() > 0) {
            if (questionId == null || !securityQuestions.has(questionId)) {
                problems.add("Choose a security question");
            } else if (answer == null || answer.trim().isEmpty()) {
                problems.add("Answer the security question");
            }
        }
        if (!problems.isEmpty()) {
            JsonArray list = new JsonArray();
            problems.forEach(list::add);
            JsonObject data = new JsonObject();
            data.add("errors", list);
            throw new ApiError(422, 90604, "Registration is incomplete: " + String.join("; ", problems) + ".", data);
        }
        if (candidate.registered && candidate.testStatus != TEST_NOT_STARTED) {
            throw ApiError.conflict("This test has already been started; resume it instead.");
        }
        candidate.formdata = formdata;
        if (questionId != null) {
            candidate.securityQuestionId = questionId;
            candidate.securityAnswer = answer;
        }
        candidate.registered = true;
        if (!isChoiceTest(candidate.test)) {
            chooseModules(candidate, allModuleIds(candidate.test));
        }
        request.replyMessage = "Registration successful.";
        return testDetails(candidate);
    }

    /**
     * When the test shows the data protection notice, it must have been accepted: with
     * isDpnAccepted=true on this request or earlier through user/dpn-submit.
     */
    private void requireDpnAccepted(Request request, Candidate candidate) throws ApiError {
        if (!bool(configEntities(candidate), "showDataProtectionNotice")) {
            return;
        }
        if ("true".equalsIgnoreCase(request.param("isDpnAccepted"))) {
            candidate.dpnAccepted = true;
        }
        if (!candidate.dpnAccepted) {
            throw ApiError.badRequest("Accept the data protection notice to continue.");
        }
    }

    private static String validate(JsonObject field, String value) {
        JsonObject validations = field.getAsJsonObject("validations");
        String label = str(field, "label");
        if (validations.has("minLength") && value.length() < validations.get("minLength").getAsInt()) {
            return label + " needs at least " + validations.get("minLength").getAsInt() + " characters";
        }
        if (validations.has("maxLength") && value.length() > validations.get("maxLength").getAsInt()) {
            return label + " allows at most " + validations.get("maxLength").getAsInt() + " characters";
        }
        if (validations.has("regex") && !value.matches(validations.get("regex").getAsString())) {
            return label + " is not valid";
        }
        return null;
    }

    synchronized JsonElement uploadRegistrationFile(Request request) throws ApiError {
        List<Part> files = request.files("file");
        if (files.isEmpty()) {
            throw ApiError.badRequest("No file part named 'file'.");
        }
        Part file = files.get(0);
        String name = request.param("file") != null ? request.param("file") : file.fileName;
        JsonObject rules = seed.getAsJsonObject("registrationForm").getAsJsonObject("fileUpload");
        String extension = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "";
        boolean allowed = false;
        for (JsonElement type : rules.getAsJsonArray("types")) {
            allowed |= type.getAsString().equalsIgnoreCase(extension);
        }
        if (!allowed) {
            throw new ApiError(415, 90604, "Files of type ." + extension + " are not accepted.");
        }
        if (file.bytes.length > integer(rules, "maxFileSize", 1024) * 1024L) {
            throw new ApiError(413, 90604, "The file is larger than " + integer(rules, "maxFileSize", 1024) + " KB.");
        }
        String stored = "reg-" + (nextUploadId++) + "-" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        storedFiles.put(stored, new Media.File(Media.contentType(extension), file.bytes));
        JsonObject data = new JsonObject();
        data.addProperty("isSuccess", true);
        data.addProperty("file", stored);
        return data;
    }

    synchronized JsonElement dpnSubmit(Request request) throws ApiError {
        if (!"true".equalsIgnoreCase(request.header("isDpnAccepted"))) {
            throw ApiError.badRequest("The data protection notice was not accepted.");
        }
        String companyUserId = request.param("companyUserId");
        for (Candidate candidate : candidatesById.values()) {
            if (companyUserId != null && candidate.seed.has("companyUserId")
                    && companyUserId.equals(candidate.seed.get("companyUserId").getAsString())) {
                candidate.dpnAccepted = true;
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("isSuccess", true);
        return data;
    }

    /**
     * user/choose-modules: the module ids in "chosenModules" (a JSON array or a comma list, also
     * accepted as "moduleIds"); every compulsory module is taken, and the optional ones must stay
     * within the test's min/max. Without ids it only answers the offer (the test details).
     */
    synchronized JsonElement chooseModules(Request request, Candidate candidate) throws ApiError {
        checkAmcatId(request, candidate);
        if (!candidate.registered) {
            throw ApiError.conflict("Register before choosing modules.");
        }
        if (candidate.testStatus != TEST_NOT_STARTED) {
            throw ApiError.conflict("Modules cannot be changed once the test has started.");
        }
        String raw = request.param("chosenModules") != null ? request.param("chosenModules") : request.param("moduleIds");
        if (raw == null) {
            return testDetails(candidate);
        }
        List<Integer> ids = parseIdList(raw);
        JsonObject test = candidate.test;
        List<Integer> compulsory = ids(test, "compulsoryModules");
        List<Integer> optional = ids(test, "optionalModules");
        List<Integer> chosen = new ArrayList<>(compulsory);
        int optionalCount = 0;
        for (int id : ids) {
            if (compulsory.contains(id)) {
                continue;
            }
            if (!optional.contains(id)) {
                throw ApiError.badRequest("Module " + id + " cannot be chosen in this test.");
            }
            if (!chosen.contains(id)) {
                chosen.add(id);
                optionalCount++;
            }
        }
        int min = integer(test, "minOptionalModules", 0);
        int max = integer(test, "maxOptionalModules", optional.size());
        if (optionalCount < min || optionalCount > max) {
            throw ApiError.badRequest("Choose between " + min + " and " + max + " optional modules.");
        }
        chooseModules(candidate, chosen);
        return testDetails(candidate);
    }

    private void chooseModules(Candidate candidate, List<Integer> ids) {
        candidate.chosenModules = new ArrayList<>(ids);
        candidate.runs.clear();
        for (int id : ids) {
            candidate.runs.put(id, new ModuleRun(module(candidate.test, id)));
        }
    }

    /** What TestDetailAmcat reads: amcatId, chosenModules (null while modules are to be chosen), candidate. */
    private JsonObject testDetails(Candidate candidate) {
        JsonObject data = new JsonObject();
        data.addProperty("amcatId", candidate.amcatId);
        data.addProperty("testId", str(candidate.test, "testId"));
        if (candidate.chosenModules == null) {
            data.add("chosenModules", JsonNull.INSTANCE);
        } else {
            JsonArray modules = new JsonArray();
            for (ModuleRun run : candidate.runs.values()) {
                modules.add(moduleInfo(candidate, run));
            }
            data.add("chosenModules", modules);
        }
        JsonArray optional = new JsonArray();
        JsonArray compulsory = new JsonArray();
        for (int id : ids(candidate.test, "optionalModules")) {
            optional.add(moduleInfo(candidate, new ModuleRun(module(candidate.test, id))));
        }
        for (int id : ids(candidate.test, "compulsoryModules")) {
            compulsory.add(moduleInfo(candidate, new ModuleRun(module(candidate.test, id))));
        }
        data.add("optionalModules", optional);
        data.add("compulsoryModules", compulsory);
        data.addProperty("minOptionalModules", integer(candidate.test, "minOptionalModules", 0));
        data.addProperty("maxOptionalModules", integer(candidate.test, "maxOptionalModules", 0));
        data.add("candidateDetails", candidate.names());
        data.addProperty("hasBidirectionalFlow", bool(candidate.test, "hasBidirectionalFlow"));
        return data;
    }

    /** The moduleInfo keys the app reads, with this candidate's status of the module. */
    private JsonObject moduleInfo(Candidate candidate, ModuleRun run) {
        JsonObject module = run.module;
        JsonObject info = new JsonObject();
        info.addProperty("moduleId", run.moduleId());
        String language = run.language;
        JsonObject text = localized(module, language);
        info.addProperty("moduleName", str(text, "moduleName"));
        info.addProperty("moduleDescription", str(text, "moduleDescription"));
        info.addProperty("directions", str(text, "directions"));
        info.addProperty("textEndOfScreen", str(text, "textEndOfScreen"));
        info.addProperty("moduleClass", integer(module, "moduleClass", 1));
        info.addProperty("moduleType", integer(module, "moduleClass", 1));
        info.addProperty("totalTime", integer(module, "totalTime", 0));
        info.addProperty("moduleTimeLeft", run.timeLeft);
        info.addProperty("questionCount", questionCount(module));
        info.addProperty("numberDataQues", integer(module, "numberDataQues", 0));
        info.addProperty("practiceQuestionCount", integer(module, "practiceQuestionCount", 0));
        // A module the test has not reached yet is -1; the current (or, before the start, the first) one 0.
        int current = candidate.currentModuleId != 0 ? candidate.currentModuleId
                : candidate.chosenModules != null && !candidate.chosenModules.isEmpty() ? candidate.chosenModules.get(0) : run.moduleId();
        info.addProperty("moduleStatus", run.status == MODULE_NOT_STARTED && run.moduleId() != current ? -1 : run.status);
        info.addProperty("questionDelivered", run.delivered.size());
        for (String flag : new String[]{"hasModuleTimer", "hasModuleDirection", "isModulePreloadable", "isBilingual", "isMultilingual", "hasBidirectionalFlow"}) {
            info.addProperty(flag, bool(module, flag));
        }
        JsonArray allowed = new JsonArray();
        for (JsonElement lang : arrayOrEmpty(module, "allowedLanguage")) {
            allowed.add(lang.getAsString());
        }
        info.add("allowedLanguage", allowed);
        info.addProperty("defaultLanguage", language);
        info.addProperty("mobileUIVersion", integer(module, "mobileUIVersion", 1));
        info.addProperty("clientAdditionalProperties", module.has("clientAdditionalProperties")
                ? StubServer.GSON.toJson(module.get("clientAdditionalProperties")) : "");
        if (module.has("programmingLangDetails")) {
            info.add("programmingLangDetails", module.get("programmingLangDetails").deepCopy());
        }
        return info;
    }

    // ================================================================== resume

    synchronized JsonElement listResumableTests(Request request, Candidate candidate) {
        JsonArray tests = new JsonArray();
        // The tests of this sign-in that were registered and not ended can be resumed.
        if (candidate.registered && candidate.testStatus != TEST_ENDED) {
            JsonObject test = new JsonObject();
            JsonObject names = candidate.names();
            test.addProperty("amcatId", candidate.amcatId);
            test.addProperty("emailId", str(names, "emailId"));
            test.addProperty("name", candidate.fullName());
            JsonObject question = new JsonObject();
            JsonObject texts = seed.getAsJsonObject("registrationForm").getAsJsonObject("securityQuestions");
            if (candidate.securityQuestionId != null && texts.has(candidate.securityQuestionId)) {
                question.add(candidate.securityQuestionId, texts.get(candidate.securityQuestionId).deepCopy());
            }
            test.add("securityQuestion", question);
            tests.add(test);
        }
        JsonObject data = new JsonObject();
        data.addProperty("isResumable", tests.size() > 0);
        data.add("resumableTests", tests);
        return data;
    }

    /**
     * user/resume-test: amcatId and authInfo ({"answer":...}); authType 2 comes from the security
     * question screen, 3 from the pause screen with the same stored answer.
     */
    synchronized JsonElement resumeTest(Request request, Candidate candidate) throws ApiError {
        checkAmcatId(request, candidate);
        String authType = request.required("authType");
        if (!"2".equals(authType) && !"3".equals(authType)) {
            throw ApiError.badRequest("Unknown authType " + authType + ".");
        }
        JsonObject authInfo = parseJsonObject(request.required("authInfo"), "authInfo");
        requireDpnAccepted(request, candidate);
        if (!candidate.registered) {
            throw ApiError.conflict("This test has not been registered yet.");
        }
        if (candidate.testStatus == TEST_ENDED) {
            throw ApiError.conflict("This test has already ended.");
        }
        String answer = str(authInfo, "answer");
        JsonObject data = new JsonObject();
        // A Candidate TPOD registration has no security question: the signed-in session is its proof.
        boolean noQuestion = candidate.securityAnswer == null && "Candidate TPOD".equals(str(candidate.seed, "tpodType"));
        if (!noQuestion && (answer == null || candidate.securityAnswer == null
                || !normalize(answer).equals(normalize(candidate.securityAnswer)))) {
            data.addProperty("isAuthenticated", false);
            request.replyMessage = "The answer to the security question is not correct.";
            return data;
        }
        JsonObject details = testDetails(candidate);
        for (Map.Entry<String, JsonElement> entry : details.entrySet()) {
            data.add(entry.getKey(), entry.getValue());
        }
        data.addProperty("isAuthenticated", true);
        data.add("resumeStatus", resumeStatus(candidate));
        request.replyMessage = "Authenticated.";
        return data;
    }

    private JsonObject resumeStatus(Candidate candidate) {
        JsonObject status = new JsonObject();
        ModuleRun run = candidate.runs.get(candidate.currentModuleId);
        if (run == null && !candidate.runs.isEmpty()) {
            run = candidate.runs.values().iterator().next();
        }
        status.addProperty("moduleId", run == null ? 0 : run.moduleId());
        status.addProperty("moduleStatus", run == null ? MODULE_NOT_STARTED : run.status);
        status.addProperty("testStatus", candidate.testStatus);
        status.addProperty("moduleTimeLeft", run == null ? 0 : run.timeLeft);
        status.add("questionStates", run == null ? new JsonObject() : questionStates(run));
        return status;
    }

    /** Question number to state (1 not attempted, 2 review, 3 answered, -5 skipped). */
    private static JsonObject questionStates(ModuleRun run) {
        JsonObject states = new JsonObject();
        for (Map.Entry<Integer, Integer> entry : run.states.entrySet()) {
            states.addProperty(String.valueOf(entry.getKey()), entry.getValue());
        }
        return states;
    }

    synchronized JsonElement setInterfaceLanguage(Request request, Candidate candidate) throws ApiError {
        String lang = request.required("lang");
        boolean known = false;
        for (String locale : seed.getAsJsonObject("i18n").getAsJsonObject("messages").keySet()) {
            known |= locale.toLowerCase(Locale.ROOT).startsWith(lang.toLowerCase(Locale.ROOT));
        }
        if (!known) {
            throw ApiError.badRequest("Interface language " + lang + " is not supported.");
        }
        candidate.interfaceLanguage = lang;
        JsonObject data = new JsonObject();
        data.addProperty("interfaceLanguage", lang);
        return data;
    }

    // ================================================================== test flow

    synchronized JsonElement startTest(Request request, Candidate candidate) throws ApiError {
        checkAmcatId(request, candidate);
        requireModules(candidate);
        if (candidate.testStatus == TEST_ENDED) {
            throw ApiError.conflict("This test has already ended.");
        }
        if (candidate.testStatus == TEST_NOT_STARTED) {
            candidate.testStatus = TEST_STARTED;
            candidate.currentModuleId = candidate.chosenModules.get(0);
        }
        ModuleRun run = candidate.run(candidate.currentModuleId);
        JsonObject current = new JsonObject();
        current.addProperty("moduleId", run.moduleId());
        current.addProperty("totalTime", minutes(run.timeLeft));
        JsonObject data = new JsonObject();
        data.addProperty("isStarted", "true");
        data.add("currentModule", current);
        data.addProperty("testStartTime", now());
        return data;
    }

    /**
     * test/switch-module: closes prevModuleId with moduleStatus (5 timed out, 6 done), checks
     * its cut-off, and moves the test to the next chosen module that is not done.
     */
    synchronized JsonElement switchModule(Request request, Candidate candidate) throws ApiError {
        checkAmcatId(request, candidate);
        requireStarted(candidate);
        ModuleRun previous = candidate.run(request.requiredInt("prevModuleId"));
        closeModule(previous, request.requiredInt("moduleStatus"));
        JsonObject data = new JsonObject();
        JsonObject cutOff = cutOffData(previous);
        if (cutOff != null) {
            data.add("cutOffData", cutOff);
            if (!cutOff.get("cutOffCleared").getAsBoolean()) {
                data.addProperty("moduleSwitched", false);
                addModuleFigures(data, previous);
                return data;
            }
        }
        ModuleRun next = null;
        for (int id : candidate.chosenModules) {
            ModuleRun run = candidate.runs.get(id);
            if (!run.done()) {
                next = run;
                break;
            }
        }
        if (next == null) {
            data.addProperty("moduleSwitched", false);
            addModuleFigures(data, previous);
            request.replyMessage = "All modules are done; end the test.";
            return data;
        }
        candidate.currentModuleId = next.moduleId();
        data.addProperty("moduleSwitched", true);
        addModuleFigures(data, next);
        return data;
    }

    private void addModuleFigures(JsonObject data, ModuleRun run) {
        data.addProperty("moduleId", run.moduleId());
        data.addProperty("totalTime", minutes(run.timeLeft));
        data.addProperty("questionDelivered", run.delivered.size());
        data.addProperty("questionCount", questionCount(run.module));
        data.addProperty("numberDataQues", integer(run.module, "numberDataQues", 0));
    }

    private void closeModule(ModuleRun run, int status) throws ApiError {
        if (status < MODULE_EXITED || status > MODULE_COMPLETED) {
            throw ApiError.badRequest("moduleStatus must be 4 to 6 (module over), not " + status + ".");
        }
        if (!run.done()) {
            run.status = status;
            if (status == MODULE_TIMED_OUT) {
                run.timeLeft = 0;
            }
            run.current = -1;
        }
    }

    /** {cutOffCleared, cutOffMsg} when the module has a cut-off, else null. */
    private JsonObject cutOffData(ModuleRun run) {
        if (!run.module.has("cutOff")) {
            return null;
        }
        JsonObject rule = run.module.getAsJsonObject("cutOff");
        double score = moduleScore(run);
        boolean cleared = score >= rule.get("minScore").getAsDouble();
        JsonObject cutOff = new JsonObject();
        cutOff.addProperty("cutOffCleared", cleared);
        cutOff.addProperty("cutOffMsg", cleared ? "" : str(rule, "message"));
        return cutOff;
    }

    synchronized JsonElement toggleModuleLocale(Request request, Candidate candidate) throws ApiError {
        checkAmcatId(request, candidate);
        requireModules(candidate);
        ModuleRun run = candidate.run(request.requiredInt("moduleId"));
        String locale = request.required("locale");
        String language = matchLanguage(run.module, locale);
        if (language == null) {
            throw ApiError.badRequest("Module " + run.moduleId() + " is not offered in " + locale + ".");
        }
        run.language = language;
        JsonObject text = localized(run.module, language);
        JsonObject info = new JsonObject();
        for (String key : new String[]{"moduleName", "directions", "moduleDescription", "textEndOfScreen"}) {
            info.addProperty(key, str(text, key));
        }
        info.addProperty("clientAdditionalProperties", run.module.has("clientAdditionalProperties")
                ? StubServer.GSON.toJson(run.module.get("clientAdditionalProperties")) : "");
        JsonObject data = new JsonObject();
        data.addProperty("toggledTo", language);
        data.add("moduleInfo", info);
        return data;
    }

    /**
     * test/end: closes the last module, ends the test and, when the test shows grades, returns
     * each module's score and percentile against the seed's norms.
     */
    synchronized JsonElement endTest(Request request, Candidate candidate) throws ApiError {
        checkAmcatId(request, candidate);
        requireStarted(candidate);
        String prevModuleId = request.param("prevModuleId");
        if (prevModuleId != null && !prevModuleId.isEmpty() && !"0".equals(prevModuleId)) {
            ModuleRun previous = candidate.run(request.requiredInt("prevModuleId"));
            closeModule(previous, request.requiredInt("moduleStatus"));
        }
        String exitType = request.required("exitType");
        candidate.testStatus = TEST_ENDED;
        for (ModuleRun run : candidate.runs.values()) {
            if (!run.done()) {
                run.status = MODULE_COMPLETED;
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("testEnded", true);
        data.addProperty("exitType", exitType);
        boolean redirect = candidate.autologin && candidate.returnUrl != null;
        data.addProperty("shouldRedirect", redirect);
        data.addProperty("returnUrl", candidate.returnUrl == null ? "" : candidate.returnUrl);
        data.addProperty("testEndMessage", str(configEntities(candidate), "testEndMessage"));
        boolean showGrades = bool(candidate.test, "showGrades");
        data.addProperty("showGrades", showGrades);
        if (showGrades) {
            JsonObject result = new JsonObject();
            JsonObject names = candidate.names();
            result.addProperty("candidateName", candidate.fullName());
            result.addProperty("candidateId", candidate.amcatId);
            result.addProperty("emailId", str(names, "emailId"));
            JsonObject moduleWise = new JsonObject();
            for (ModuleRun run : candidate.runs.values()) {
                if (!isScored(run.module)) {
                    continue;
                }
                JsonObject row = new JsonObject();
                double score = moduleScore(run);
                row.addProperty("moduleName", str(localized(run.module, run.language), "moduleName"));
                row.addProperty("score", String.valueOf(Math.round(score)));
                row.addProperty("percentile", String.valueOf(percentile(run.module, score)));
                moduleWise.add(String.valueOf(run.moduleId()), row);
            }
            result.add("moduleWiseData", moduleWise);
            data.add("modulesResult", result);
        }
        return data;
    }

    synchronized JsonElement isAlive(Request request, Candidate candidate) throws ApiError {
        checkAmcatId(request, candidate);
        String timeLeft = request.param("moduleTimeLeft") != null ? request.param("moduleTimeLeft") : request.param("timeLeft");
        ModuleRun run = candidate.runs.get(candidate.currentModuleId);
        if (run != null && timeLeft != null) {
            try {
                run.timeLeft = Math.max(0, Math.min(run.timeLeft, Integer.parseInt(timeLeft.trim())));
            } catch (NumberFormatException e) {
                throw ApiError.badRequest("Time left must be a number: " + timeLeft);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("isAlive", true);
        data.addProperty("moduleTimeLeft", run == null ? 0 : run.timeLeft);
        return data;
    }

    synchronized JsonElement feedback(Request request, Candidate candidate) throws ApiError {
        checkAmcatId(request, candidate);
        // The app sends the rating bar's float as Java prints it ("4.0").
        String ratingText = request.required("rating");
        double rating;
        try {
            rating = Double.parseDouble(ratingText.trim());
        } catch (NumberFormatException e) {
            throw ApiError.badRequest("Parameter rating must be a number: " + ratingText);
        }
        if (rating < 1 || rating > 5) {
            throw ApiError.badRequest("Rating must be between 1 and 5.");
        }
        String comment = request.param("feedback");
        if (rating <= 3 && (comment == null || comment.trim().isEmpty())) {
            throw ApiError.badRequest("Tell us what went wrong for a rating of 3 or less.");
        }
        JsonObject feedback = new JsonObject();
        for (String key : new String[]{"rating", "feedback", "questionnaire", "source", "flowType", "tpodId", "isAssessorTpod"}) {
            feedback.addProperty(key, request.param(key));
        }
        feedback.addProperty("receivedAt", now());
        candidate.feedback = feedback;
        JsonObject data = new JsonObject();
        data.addProperty("isSaved", true);
        return data;
    }

    synchronized JsonElement saveAIConsent(Request request, Candidate candidate) throws ApiError {
        checkAmcatId(request, candidate);
        String consent = request.required("consent");
        candidate.aiConsent = "1".equals(consent) || "true".equalsIgnoreCase(consent);
        return new JsonPrimitive(true);
    }

    synchronized JsonElement joinMyAmcat(Request request, Candidate candidate) throws ApiError {
        checkAmcatId(request, candidate);
        candidate.joinedMyAmcat = true;
        JsonObject data = new JsonObject();
        data.addProperty("isSuccess", true);
        return data;
    }

    synchronized JsonElement referFriend(Request request, Candidate candidate) throws ApiError {
        checkAmcatId(request, candidate);
        String type = request.required("referredContactType");
        String info = request.required("referredContactInfo").trim();
        boolean valid;
        if ("1".equals(type)) {
            valid = info.replaceAll("[^0-9]", "").length() >= 10;
        } else if ("2".equals(type)) {
            valid = info.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
        } else {
            throw ApiError.badRequest("referredContactType must be 1 (phone) or 2 (email).");
        }
        JsonObject data = new JsonObject();
        data.addProperty("isSuccess", valid);
        if (valid) {
            JsonObject referral = new JsonObject();
            referral.addProperty("type", type);
            referral.addProperty("info", info);
            candidate.referrals.add(referral);
        } else {
            request.replyMessage = "That contact is not valid.";
        }
        return data;
    }

    // ================================================================== questions

    /**
     * qb/get-next-question: records the answer in answerObject (Base64 of the URL-encoded answer
     * JSON; {"sid":-1} asks for the first question) and delivers the next question, or question
     * nextQuestionNumber (1-based) when that is given; the number after the last question ends
     * the module.
     */
    synchronized JsonElement nextQuestion(Request request, Candidate candidate) throws ApiError {
        checkAmcatId(request, candidate);
        requireStarted(candidate);
        ModuleRun run = candidate.run(request.requiredInt("moduleId"));
        if (run.moduleId() != candidate.currentModuleId) {
            throw ApiError.conflict("Module " + run.moduleId() + " is not the current module (" + candidate.currentModuleId + ").");
        }
        JsonObject answer = decodeAnswer(request.required("answerObject"));
        int sid = integer(answer, "sid", -1);
        String sidParam = request.param("sid");
        if (sidParam != null && !sidParam.equals(String.valueOf(sid))) {
            throw ApiError.badRequest("sid " + sidParam + " does not match the answer's sid " + sid + ".");
        }
        int answeredIndex = -1;
        if (sid != -1) {
            answeredIndex = recordAnswer(run, answer);
        }
        if (run.done()) {
            return moduleOver(run);
        }
        if (run.timeLeft <= 0 && bool(run.module, "hasModuleTimer")) {
            run.status = MODULE_TIMED_OUT;
            run.current = -1;
            return moduleOver(run);
        }
        int nextNumber = 0;
        String nextParam = request.param("nextQuestionNumber");
        if (nextParam != null && !nextParam.trim().isEmpty()) {
            try {
                nextNumber = Integer.parseInt(nextParam.trim());
            } catch (NumberFormatException e) {
                throw ApiError.badRequest("nextQuestionNumber must be a number: " + nextParam);
            }
        }
        int nextIndex;
        if (nextNumber > run.questions.size()) {
            nextIndex = -1;
        } else if (nextNumber > 0) {
            nextIndex = nextNumber - 1;
        } else if (sid == -1) {
            nextIndex = run.current >= 0 ? run.current : firstUnanswered(run, 0);
        } else {
            nextIndex = firstUnanswered(run, answeredIndex + 1);
            if (nextIndex < 0) {
                // Back to the start for what is left: in a bidirectional module every unanswered
                // question, otherwise those never shown (after a jump ahead).
                nextIndex = bool(run.module, "hasBidirectionalFlow") ? firstUnanswered(run, 0) : firstUndelivered(run);
            }
        }
        if (nextIndex < 0) {
            run.status = MODULE_COMPLETED;
            run.current = -1;
            return moduleOver(run);
        }
        return deliver(run, nextIndex);
    }

    /** qb/resume-test-question: the current module's pending question, or the next one. */
    synchronized JsonElement resumeQuestion(Request request, Candidate candidate) throws ApiError {
        checkAmcatId(request, candidate);
        requireStarted(candidate);
        ModuleRun run = candidate.run(candidate.currentModuleId);
        if (run.done()) {
            return moduleOver(run);
        }
        int index = run.current >= 0 ? run.current : firstUnanswered(run, 0);
        if (index < 0) {
            run.status = MODULE_COMPLETED;
            return moduleOver(run);
        }
        return deliver(run, index);
    }

    /** debugging/get-next-module-question: question n (1-based, default 1) of a module, with no state kept. */
    synchronized JsonElement demoQuestion(Request request, Candidate candidate) throws ApiError {
        requireModules(candidate);
        ModuleRun run = new ModuleRun(candidate.run(request.requiredInt("moduleId")).module);
        String number = request.param("nextQuestionNumber");
        int index = number == null || number.isEmpty() ? 0 : Integer.parseInt(number) - 1;
        if (index < 0 || index >= run.questions.size()) {
            throw ApiError.notFound("No question " + (index + 1) + " in module " + run.moduleId() + ".");
        }
        return deliver(run, index);
    }

    /**
     * qb/pre-load-questions: every question of the module (with applyOffset, those not yet
     * answered), as questionDetails with the video-interview and SVAR fields. Preloadable modules
     * (video interview, SVAR) use it; personality screens may fetch their item set the same way.
     */
    synchronized JsonElement preloadQuestions(Request request, Candidate candidate) throws ApiError {
        checkAmcatId(request, candidate);
        requireStarted(candidate);
        ModuleRun run = candidate.run(request.requiredInt("moduleId"));
        boolean offset = "true".equalsIgnoreCase(request.param("applyOffset"));
        JsonArray list = new JsonArray();
        for (int i = 0; i < run.questions.size(); i++) {
            if (offset && run.answers.containsKey(i)) {
                continue;
            }
            run.delivered.add(i);
            run.states.putIfAbsent(i + 1, STATE_NOT_ATTEMPTED);
            JsonObject details = questionDetails(run, i);
            details.addProperty("questionNumber", i + 1);
            list.add(details);
        }
        if (run.status == MODULE_NOT_STARTED && list.size() > 0) {
            run.status = MODULE_FIRST_DELIVERED;
        }
        return list;
    }

    synchronized JsonElement toggleQuestionLang(Request request, Candidate candidate) throws ApiError {
        checkAmcatId(request, candidate);
        requireStarted(candidate);
        ModuleRun run = candidate.run(candidate.currentModuleId);
        int sid = request.requiredInt("sid");
        if (run.indexOfSid(sid) < 0) {
            throw ApiError.notFound("Question " + sid + " is not in the current module.");
        }
        String language = matchLanguage(run.module, request.required("langCode"));
        if (language == null) {
            throw ApiError.badRequest("The question is not offered in " + request.param("langCode") + ".");
        }
        run.language = language;
        JsonObject data = new JsonObject();
        data.addProperty("toggledTo", language);
        data.add("questionDetails", questionDetails(run, run.indexOfSid(sid)));
        return data;
    }

    /** qb/auto-save: keeps the latest draft of a writing answer (text or answerResponse). */
    synchronized JsonElement autoSave(Request request, Candidate candidate) throws ApiError {
        checkAmcatId(request, candidate);
        requireStarted(candidate);
        ModuleRun run = candidate.run(candidate.currentModuleId);
        int sid = request.requiredInt("sid");
        int index = run.indexOfSid(sid);
        if (index < 0 || !run.delivered.contains(index)) {
            throw ApiError.notFound("Question " + sid + " has not been delivered in the current module.");
        }
        String text = request.param("text") != null ? request.param("text") : request.param("answerResponse");
        if (text == null) {
            text = request.param("data");
        }
        if (text == null) {
            throw ApiError.badRequest("Missing parameter: text");
        }
        run.autoSaved.put(index, text);
        JsonObject data = new JsonObject();
        data.addProperty("isSaved", true);
        data.addProperty("wordCount", words(text));
        return data;
    }

    /**
     * qb/automata-compile: there is no compiler for the candidate's languages here, so the
     * program is checked for balanced brackets and the reply reports the problems found (with
     * their lines) or that the check passed.
     */
    synchronized JsonElement automataCompile(Request request, Candidate candidate) throws ApiError {
        checkAmcatId(request, candidate);
        String source = request.required("sourceCode");
        String lang = request.param("programmingLang");
        JsonObject data = new JsonObject();
        List<String> problems = checkBalanced(source);
        data.addProperty("isOutput", problems.isEmpty());
        data.addProperty("compileType", request.param("compileType"));
        data.addProperty("programmingLang", lang);
        data.addProperty("output", problems.isEmpty()
                ? "Syntax check passed (" + source.split("\n").length + " lines)."
                : String.join("\n", problems));
        return data;
    }

    synchronized JsonElement saveAutomataResponse(Request request, Candidate candidate) throws ApiError {
        checkAmcatId(request, candidate);
        requireStarted(candidate);
        ModuleRun run = candidate.run(candidate.currentModuleId);
        int sid = request.requiredInt("sid");
        int index = run.indexOfSid(sid);
        if (index < 0) {
            throw ApiError.notFound("Question " + sid + " is not in the current module.");
        }
        run.autoSaved.put(index, request.required("sourceCode"));
        JsonObject data = new JsonObject();
        data.addProperty("isSaved", true);
        return data;
    }

    private static List<String> checkBalanced(String source) {
        List<String> problems = new ArrayList<>();
        int round = 0;
        int curly = 0;
        int square = 0;
        String[] lines = source.split("\n", -1);
        for (int line = 0; line < lines.length; line++) {
            for (char c : lines[line].toCharArray()) {
                switch (c) {
                    case '(': round++; break;
                    case ')': round--; break;
                    case '{': curly++; break;
                    case '}': curly--; break;
                    case '[': square++; break;
                    case ']': square--; break;
                    default: break;
                }
                if (round < 0 || curly < 0 || square < 0) {
                    problems.add("line " + (line + 1) + ": unmatched closing bracket");
                    round = Math.max(round, 0);
                    curly = Math.max(curly, 0);
                    square = Math.max(square, 0);
                }
            }
        }
        if (round != 0 || curly != 0 || square != 0) {
            problems.add("end of file: unclosed bracket");
        }
        return problems;
    }

    private JsonObject deliver(ModuleRun run, int index) {
        run.current = index;
        run.delivered.add(index);
        run.states.putIfAbsent(index + 1, STATE_NOT_ATTEMPTED);
        run.status = statusFor(run);
        JsonObject data = new JsonObject();
        data.add("questionDetails", questionDetails(run, index));
        data.addProperty("moduleStatus", run.status);
        data.addProperty("questionNumber", index + 1);
        data.addProperty("moduleTimeLeft", run.timeLeft);
        return data;
    }

    private static int statusFor(ModuleRun run) {
        int delivered = run.delivered.size();
        if (delivered == 0) {
            return MODULE_NOT_STARTED;
        }
        if (delivered >= run.questions.size()) {
            return MODULE_LAST_DELIVERED;
        }
        return delivered * 2 >= run.questions.size() && delivered > 1 ? MODULE_HALF_DELIVERED : MODULE_FIRST_DELIVERED;
    }

    private static JsonObject moduleOver(ModuleRun run) {
        JsonObject data = new JsonObject();
        data.add("questionDetails", JsonNull.INSTANCE);
        data.addProperty("moduleStatus", run.status);
        data.addProperty("questionNumber", run.questions.size());
        data.addProperty("moduleTimeLeft", run.timeLeft);
        return data;
    }

    private static int firstUnanswered(ModuleRun run, int from) {
        for (int i = Math.max(0, from); i < run.questions.size(); i++) {
            if (!run.answers.containsKey(i)) {
                return i;
            }
        }
        return -1;
    }

    private static int firstUndelivered(ModuleRun run) {
        for (int i = 0; i < run.questions.size(); i++) {
            if (!run.delivered.contains(i)) {
                return i;
            }
        }
        return -1;
    }

    private static JsonObject decodeAnswer(String answerObject) throws ApiError {
        try {
            String urlEncoded = new String(Base64.getMimeDecoder().decode(answerObject.trim()), StandardCharsets.UTF_8);
            String json = URLDecoder.decode(urlEncoded, StandardCharsets.UTF_8);
            return JsonParser.parseString(json).getAsJsonObject();
        } catch (IllegalArgumentException | JsonParseException | IllegalStateException e) {
            throw ApiError.badRequest("answerObject is not Base64 of URL-encoded answer JSON: " + e.getMessage());
        }
    }

    /**
     * Stores the answer of a delivered question with its state and the time left it reports;
     * returns the question's index.
     */
    private static int recordAnswer(ModuleRun run, JsonObject answer) throws ApiError {
        int sid = integer(answer, "sid", -1);
        int index = run.indexOfSid(sid);
        if (index < 0) {
            throw ApiError.badRequest("Question " + sid + " is not in module " + run.moduleId() + ".");
        }
        if (!run.delivered.contains(index)) {
            throw ApiError.badRequest("Question " + sid + " has not been delivered.");
        }
        if (run.done()) {
            return index;
        }
        JsonElement response = answer.get("answerResponse");
        String responseText = response == null || response.isJsonNull() ? null
                : response.isJsonPrimitive() ? response.getAsString() : StubServer.GSON.toJson(response);
        int state;
        if (answer.has("questionState") && !answer.get("questionState").isJsonNull()) {
            state = answer.get("questionState").getAsInt();
        } else if (responseText == null || responseText.isEmpty() || SKIP_ANSWER.equals(responseText)) {
            state = STATE_SKIPPED;
        } else {
            state = STATE_ANSWERED;
        }
        run.states.put(index + 1, state);
        if (state != STATE_REVIEW || responseText != null) {
            run.answers.put(index, answer);
        }
        if (answer.has("moduleTimeLeft") && !answer.get("moduleTimeLeft").isJsonNull()) {
            run.timeLeft = Math.max(0, Math.min(run.timeLeft, answer.get("moduleTimeLeft").getAsInt()));
        }
        if (run.current == index) {
            run.current = -1;
        }
        return index;
    }

    /**
     * The questionDetails the app parses (model/Question): every key it reads, with tag arrays
     * and nested data sent as JSON text, the module's current language applied, and the scoring
     * key left out.
     */
    private static JsonObject questionDetails(ModuleRun run, int index) {
        JsonObject source = run.questions.get(index);
        JsonObject question = source.deepCopy();
        JsonObject translations = question.has("translations") ? question.getAsJsonObject("translations") : null;
        question.remove("translations");
        question.remove("key");
        question.remove("trait");
        question.remove("reverse");
        question.remove("minWords");
        question.remove("ordered");
        question.remove("typingText");
        String language = run.language;
        if (translations != null && language != null && translations.has(language)) {
            for (Map.Entry<String, JsonElement> entry : translations.getAsJsonObject(language).entrySet()) {
                question.add(entry.getKey(), entry.getValue());
            }
        }
        int languageId = 1;
        JsonArray languages = arrayOrEmpty(run.module, "allowedLanguage");
        for (int i = 0; i < languages.size(); i++) {
            if (languages.get(i).getAsString().equals(language)) {
                languageId = i + 1;
            }
        }
        defaults(question, "questionCode", "Q" + integer(question, "sid", 0));
        defaults(question, "directions", "");
        defaults(question, "questionDescription", "");
        defaults(question, "passage", "");
        defaults(question, "questionStatement", "");
        defaults(question, "modifyDate", "2024-01-15 10:00:00");
        defaults(question, "categoryName", str(run.module, "moduleName"));
        defaults(question, "subCategoryName", "");
        defaults(question, "subCategoryId", "0");
        question.addProperty("languageId", languageId);
        defaults(question, "backgroundId", 0);
        defaults(question, "isPhotoRequired", false);
        defaults(question, "numOptions", 0);
        defaults(question, "numStatements", 0);
        defaults(question, "questionId", integer(question, "sid", 0));
        // The previous answer, so a revisited question shows it.
        JsonObject previous = run.answers.get(index);
        String answerResponse = "";
        if (previous != null && previous.has("answerResponse") && !previous.get("answerResponse").isJsonNull()) {
            JsonElement response = previous.get("answerResponse");
            answerResponse = response.isJsonPrimitive() ? response.getAsString() : StubServer.GSON.toJson(response);
        } else if (run.autoSaved.containsKey(index)) {
            answerResponse = run.autoSaved.get(index);
        }
        question.addProperty("answerResponse", answerResponse);
        if (bool(source, "isMultiChat")) {
            question.add("chatHistory", chatHistory(run, index));
            question.add("nextChatStartTime", chatPositions(run, arrayOrEmpty(question, "nextChatStartTime")));
        }
        for (String key : new String[]{"optionA", "optionB", "optionC", "optionD", "optionE", "optionF", "optionG", "optionH", "optionI",
                "passage", "questionStatement", "questionDescription", "chatHistory", "nextChatStartTime", "clientAdditionalProperties"}) {
            JsonElement value = question.get(key);
            if (value != null && (value.isJsonArray() || value.isJsonObject())) {
                question.addProperty(key, StubServer.GSON.toJson(value));
            }
        }
        return question;
    }

    /**
     * A multi-chat question's history: the earlier lines of its chat (the questions with its
     * questionId), each customer line followed by the reply the candidate sent to it.
     */
    private static JsonArray chatHistory(ModuleRun run, int index) {
        JsonArray history = new JsonArray();
        int chat = integer(run.questions.get(index), "questionId", -1);
        for (int i = 0; i < index; i++) {
            JsonObject earlier = run.questions.get(i);
            if (integer(earlier, "questionId", -2) != chat || integer(earlier, "questionType", 0) != 161) {
                continue;
            }
            history.add(chatLine("Customer", textOf(earlier.get("questionStatement"))));
            JsonObject reply = chatReply(earlier, run.answers.get(i));
            if (reply != null) {
                history.add(chatLine("Executive", str(reply, "answerValue")));
            }
        }
        return history;
    }

    private static JsonObject chatLine(String person, String text) {
        JsonObject line = new JsonObject();
        line.addProperty("person", person);
        line.addProperty("text", text);
        return line;
    }

    /**
     * The chats of a multi-chat module, each with the number of the question it stands at: its
     * first question (its summary included) not yet replied to. A chat is named by the questionId
     * its questions share.
     */
    private static JsonArray chatPositions(ModuleRun run, JsonArray chats) {
        for (JsonElement element : chats) {
            JsonObject chat = element.getAsJsonObject();
            for (int i = 0; i < run.questions.size(); i++) {
                JsonObject question = run.questions.get(i);
                if (String.valueOf(integer(question, "questionId", -1)).equals(str(chat, "chatId"))
                        && chatReply(question, run.answers.get(i)) == null) {
                    chat.addProperty("questionNumber", String.valueOf(i + 1));
                    break;
                }
            }
        }
        return chats;
    }

    /**
     * The answer of a multi-chat question when it replies to it; null when there is none or it
     * only switched chats (a reply flagged isChatSwitch, a summary with no drop-down in it).
     */
    private static JsonObject chatReply(JsonObject question, JsonObject answer) {
        JsonElement response = answer == null ? null : answer.get("answerResponse");
        JsonObject reply;
        try {
            reply = JsonParser.parseString(response.getAsString()).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
        boolean summary = integer(question, "questionType", 0) == 160;
        boolean switched = summary ? arrayOrEmpty(reply, "chatDoc").size() == 0 : bool(reply, "isChatSwitch");
        return switched ? null : reply;
    }

    private static void defaults(JsonObject object, String key, Object value) {
        if (!object.has(key)) {
            if (value instanceof Number) {
                object.addProperty(key, (Number) value);
            } else if (value instanceof Boolean) {
                object.addProperty(key, (Boolean) value);
            } else {
                object.addProperty(key, (String) value);
            }
        }
    }

    /** For tests: the answerResponse last recorded for question sid of a candidate, or null. */
    synchronized String recordedAnswer(String amcatId, int sid) {
        Candidate candidate = candidatesById.get(amcatId);
        for (ModuleRun run : candidate == null ? new ArrayList<ModuleRun>() : candidate.runs.values()) {
            JsonObject answer = run.answers.get(run.indexOfSid(sid));
            if (answer != null && answer.has("answerResponse") && !answer.get("answerResponse").isJsonNull()) {
                JsonElement response = answer.get("answerResponse");
                return response.isJsonPrimitive() ? response.getAsString() : StubServer.GSON.toJson(response);
            }
        }
        return null;
    }

    // ================================================================== scoring

    private static boolean isScored(JsonObject module) {
        for (JsonElement element : module.getAsJsonArray("questions")) {
            JsonObject question = element.getAsJsonObject();
            if (isScoredQuestion(question)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isScoredQuestion(JsonObject question) {
        return question.has("key") || question.has("trait") || question.has("minWords") || question.has("typingText");
    }

    /**
     * The module's score, 0-100: the mean credit of its scored questions, unanswered ones
     * counting 0.
     */
    static double moduleScore(ModuleRun run) {
        double total = 0;
        int scored = 0;
        for (int i = 0; i < run.questions.size(); i++) {
            JsonObject question = run.questions.get(i);
            if (!isScoredQuestion(question)) {
                continue;
            }
            scored++;
            JsonObject answer = run.answers.get(i);
            if (answer != null) {
                total += credit(question, answer.get("answerResponse"));
            }
        }
        return scored == 0 ? 0 : 100.0 * total / scored;
    }

    /** Credit 0..1 for one answer against the question's key. */
    static double credit(JsonObject question, JsonElement response) {
        if (response == null || response.isJsonNull()) {
            return 0;
        }
        JsonElement given = response;
        if (response.isJsonPrimitive()) {
            String text = response.getAsString().trim();
            if (SKIP_ANSWER.equals(text) || text.isEmpty()) {
                return 0;
            }
            if (text.startsWith("[") || text.startsWith("{")) {
                try {
                    given = JsonParser.parseString(text);
                } catch (JsonParseException e) {
                    given = response;
                }
            }
        }
        if (question.has("minWords")) {
            int count = words(textOf(given));
            return Math.min(1.0, count / (double) question.get("minWords").getAsInt());
        }
        if (question.has("typingText")) {
            // Share of the passage's words typed correctly in place.
            String[] expected = question.get("typingText").getAsString().trim().split("\\s+");
            String[] typed = textOf(given).trim().split("\\s+");
            int hits = 0;
            for (int i = 0; i < expected.length && i < typed.length; i++) {
                if (expected[i].equals(typed[i])) {
                    hits++;
                }
            }
            return hits / (double) expected.length;
        }
        if (question.has("trait")) {
            // Likert position 1..numOptions (the option's number, or the option whose text was
            // sent), reversed for negatively keyed items.
            int options = integer(question, "numOptions", 5);
            int value = likertValue(question, textOf(given));
            if (value < 1) {
                return 0;
            }
            double normalized = (value - 1) / (double) Math.max(1, options - 1);
            return bool(question, "reverse") ? 1 - normalized : normalized;
        }
        JsonElement key = question.get("key");
        if (key.isJsonPrimitive()) {
            return normalize(textOf(given)).equals(normalize(key.getAsString())) ? 1 : 0;
        }
        if (key.isJsonObject()) {
            // Named parts, e.g. SJT best/worst: the share of parts answered as keyed.
            JsonObject keyObject = key.getAsJsonObject();
            List<String> values = valuesOf(given);
            int hits = 0;
            int position = 0;
            for (Map.Entry<String, JsonElement> entry : keyObject.entrySet()) {
                String expected = normalize(entry.getValue().getAsString());
                String actual = given.isJsonObject() && given.getAsJsonObject().has(entry.getKey())
                        ? normalize(textOf(given.getAsJsonObject().get(entry.getKey())))
                        : position < values.size() ? normalize(values.get(position)) : null;
                if (expected.equals(actual)) {
                    hits++;
                }
                position++;
            }
            return hits / (double) keyObject.size();
        }
        List<String> expected = new ArrayList<>();
        for (JsonElement element : key.getAsJsonArray()) {
            expected.add(normalize(element.getAsString()));
        }
        List<String> actual = new ArrayList<>();
        for (String value : valuesOf(given)) {
            actual.add(normalize(value));
        }
        if (bool(question, "ordered")) {
            // Rankings and fill-in boxes: the share of positions that match.
            int hits = 0;
            for (int i = 0; i < expected.size(); i++) {
                if (i < actual.size() && expected.get(i).equals(actual.get(i))) {
                    hits++;
                }
            }
            return hits / (double) expected.size();
        }
        // Multi-answer: keyed options chosen, less wrong ones, never below 0.
        int right = 0;
        int wrong = 0;
        for (String value : new LinkedHashSet<>(actual)) {
            if (expected.contains(value)) {
                right++;
            } else {
                wrong++;
            }
        }
        return Math.max(0, (right - wrong) / (double) expected.size());
    }

    private static int likertValue(JsonObject question, String answer) {
        String trimmed = answer.trim();
        if (trimmed.matches("\\d+")) {
            return Integer.parseInt(trimmed);
        }
        String letters = "ABCDEFGHI";
        for (int i = 0; i < letters.length(); i++) {
            String option = "option" + letters.charAt(i);
            if (question.has(option) && normalize(textOf(question.get(option))).equals(normalize(trimmed))) {
                return i + 1;
            }
            if (trimmed.equalsIgnoreCase(option)) {
                return i + 1;
            }
        }
        return 0;
    }

    private static List<String> valuesOf(JsonElement element) {
        List<String> values = new ArrayList<>();
        if (element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) {
                values.add(textOf(item));
            }
        } else if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                values.add(textOf(entry.getValue()));
            }
        } else {
            String text = element.getAsString();
            for (String piece : text.split(text.contains("||") ? "\\|\\|" : ",")) {
                values.add(piece);
            }
        }
        return values;
    }

    private static String textOf(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return "";
        }
        if (element.isJsonPrimitive()) {
            return element.getAsString();
        }
        if (element.isJsonObject()) {
            StringBuilder builder = new StringBuilder();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                builder.append(textOf(entry.getValue())).append(' ');
            }
            return builder.toString().trim();
        }
        StringBuilder builder = new StringBuilder();
        for (JsonElement item : element.getAsJsonArray()) {
            builder.append(textOf(item)).append(' ');
        }
        return builder.toString().trim();
    }

    private static int words(String text) {
        String trimmed = text == null ? "" : text.trim();
        return trimmed.isEmpty() ? 0 : trimmed.split("\\s+").length;
    }

    /** Percentile of a score against the module's norm group, 0-100. */
    static int percentile(JsonObject module, double score) {
        JsonArray norms = arrayOrEmpty(module, "norms");
        if (norms.size() == 0) {
            return 0;
        }
        double below = 0;
        for (JsonElement norm : norms) {
            double value = norm.getAsDouble();
            if (value < score) {
                below += 1;
            } else if (value == score) {
                below += 0.5;
            }
        }
        return (int) Math.round(100.0 * below / norms.size());
    }

    // ================================================================== chat simulation data

    /**
     * mis/get-database-search-results: the records of the question's table whose fields contain
     * every non-empty search value (case-insensitive), each as its name and its fields under one
     * header.
     */
    synchronized JsonElement databaseSearch(Request request, Candidate candidate) throws ApiError {
        JsonObject search = parseJsonObject(request.required("searchParams"), "searchParams");
        int questionId = request.requiredInt("questionId");
        String table = null;
        requireModules(candidate);
        for (ModuleRun run : candidate.runs.values()) {
            for (JsonObject question : run.questions) {
                if (integer(question, "questionId", integer(question, "sid", -1)) == questionId && question.has("tblName")) {
                    table = str(question, "tblName");
                }
            }
        }
        if (table == null) {
            throw ApiError.notFound("Question " + questionId + " has no database to search.");
        }
        JsonArray results = new JsonArray();
        for (JsonElement element : searchTable(table, search)) {
            JsonObject record = element.getAsJsonObject();
            JsonArray fields = new JsonArray();
            for (Map.Entry<String, JsonElement> entry : record.entrySet()) {
                JsonObject field = new JsonObject();
                field.addProperty("name", entry.getKey());
                field.addProperty("value", textOf(entry.getValue()));
                fields.add(field);
            }
            JsonObject group = new JsonObject();
            group.addProperty("header", table.substring(0, 1).toUpperCase(Locale.ROOT) + table.substring(1));
            group.add("field", fields);
            JsonArray info = new JsonArray();
            info.add(group);
            JsonObject result = new JsonObject();
            result.addProperty("name", str(record, "name"));
            result.add("info", info);
            results.add(result);
        }
        return results;
    }

    synchronized JsonElement misItemList(Request request, Candidate candidate) throws ApiError {
        String table = request.required("tblName");
        String raw = request.param("search") != null ? request.param("search") : request.param("searchParams");
        JsonObject search = raw == null ? new JsonObject() : parseJsonObject(raw, "search");
        return searchTable(table, search);
    }

    private JsonArray searchTable(String table, JsonObject search) throws ApiError {
        JsonObject tables = seed.getAsJsonObject("misTables");
        if (!tables.has(table)) {
            throw ApiError.notFound("No table " + table + ".");
        }
        JsonArray result = new JsonArray();
        for (JsonElement element : tables.getAsJsonArray(table)) {
            JsonObject record = element.getAsJsonObject();
            boolean matches = true;
            for (Map.Entry<String, JsonElement> criterion : search.entrySet()) {
                String wanted = textOf(criterion.getValue()).trim().toLowerCase(Locale.ROOT);
                if (wanted.isEmpty()) {
                    continue;
                }
                String have = record.has(criterion.getKey()) ? textOf(record.get(criterion.getKey())).toLowerCase(Locale.ROOT) : "";
                if (!have.contains(wanted)) {
                    matches = false;
                    break;
                }
            }
            if (matches) {
                result.add(record.deepCopy());
            }
        }
        return result;
    }

    // ================================================================== uploads and analysis

    /**
     * content/verify-upload (multipart): stores the file of part fieldName (avTesting) and checks
     * it: a wav recording must be RIFF/WAVE 16-bit PCM, a second or longer and audible (else
     * isSuccess is false); a video answer (av.zip) is analysed when shouldAnalyze is set: it must
     * hold a video entry and an audio entry (or a sound track in the video file), and the findings come from checkVideoAnalysisStatus;
     * other files (the speed test's pdf) are only stored.
     */
    synchronized JsonElement verifyUpload(Request request, Candidate candidate) throws ApiError {
        String fieldName = request.param("fieldName") != null ? request.param("fieldName") : "avTesting";
        List<Part> files = request.files(fieldName);
        if (files.isEmpty()) {
            throw ApiError.badRequest("No file part named '" + fieldName + "'.");
        }
        Part file = files.get(0);
        String fileType = request.param("fileType") == null ? "" : request.param("fileType").toLowerCase(Locale.ROOT);
        String analyzeParam = request.param("shouldAnalyze");
        boolean analyze = analyzeParam != null && !analyzeParam.isEmpty() && !"false".equalsIgnoreCase(analyzeParam) && !"0".equals(analyzeParam);
        if (file.bytes.length == 0) {
            throw ApiError.badRequest("The uploaded file is empty.");
        }
        Upload upload = new Upload(nextUploadId++, file.bytes);
        if ("wav".equals(fileType)) {
            upload.audioErrors.addAll(Media.checkWav(file.bytes));
        } else if ("video".equals(fileType) && analyze) {
            analyzeVideoZip(upload);
            upload.analyzed = true;
        }
        uploads.put(upload.id, upload);
        candidate.uploadedFiles.add(file.fileName);
        JsonObject data = new JsonObject();
        boolean ok = !"wav".equals(fileType) || upload.audioErrors.isEmpty();
        data.addProperty("isSuccess", ok);
        data.addProperty("id", upload.id);
        data.addProperty("size", file.bytes.length);
        if (!ok) {
            request.replyMessage = "The recording could not be used.";
        }
        return data;
    }

    private static void analyzeVideoZip(Upload upload) {
        boolean video = false;
        boolean audio = false;
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(upload.bytes))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                String name = entry.getName().toLowerCase(Locale.ROOT);
                byte[] content = zip.readAllBytes();
                if (name.endsWith(".mp4") || name.endsWith(".3gp") || name.endsWith(".webm") || name.endsWith(".jpg") || name.endsWith(".jpeg")) {
                    video |= content.length > 0;
                    // A camera recording carries its sound as a track of the same file.
                    audio |= Media.hasSoundTrack(content);
                } else if (name.endsWith(".wav")) {
                    audio = true;
                    upload.audioErrors.addAll(Media.checkWav(content));
                } else if (name.endsWith(".aac") || name.endsWith(".m4a") || name.endsWith(".amr")) {
                    audio |= content.length > 0;
                }
            }
        } catch (IOException e) {
            upload.videoErrors.add(Media.ERROR_UNREADABLE);
            return;
        }
        if (!video) {
            upload.videoErrors.add(Media.ERROR_NO_VIDEO);
        }
        if (!audio) {
            upload.audioErrors.add(Media.ERROR_NO_AUDIO);
        }
    }

    synchronized JsonElement videoAnalysisStatus(Request request, Candidate candidate) throws ApiError {
        int id = request.requiredInt("id");
        Upload upload = uploads.get(id);
        if (upload == null) {
            throw ApiError.notFound("No upload " + id + ".");
        }
        JsonObject data = new JsonObject();
        data.addProperty("videoChecked", upload.analyzed);
        data.addProperty("audioChecked", upload.analyzed);
        JsonArray videoErrors = new JsonArray();
        upload.videoErrors.forEach(videoErrors::add);
        JsonArray audioErrors = new JsonArray();
        upload.audioErrors.forEach(audioErrors::add);
        data.add("videoErrors", videoErrors);
        data.add("audioErrors", audioErrors);
        return data;
    }

    synchronized JsonElement proctoringUpload(Request request, Candidate candidate) throws ApiError {
        List<Part> files = request.files("proctoringUploadFile");
        if (files.isEmpty()) {
            throw ApiError.badRequest("No file part named 'proctoringUploadFile'.");
        }
        candidate.uploadedFiles.add(files.get(0).fileName);
        JsonObject data = new JsonObject();
        data.addProperty("isSuccess", true);
        data.addProperty("metadata", request.param("metadata"));
        return data;
    }

    synchronized JsonElement iCardImageCapture(Request request, Candidate candidate) throws ApiError {
        checkAmcatId(request, candidate);
        List<Part> files = request.files("iCardImage");
        String image = request.param("iCardImage");
        if (files.isEmpty() && (image == null || image.isEmpty())) {
            throw ApiError.badRequest("Missing iCardImage.");
        }
        byte[] bytes = files.isEmpty() ? decodeBase64(image, "iCardImage") : files.get(0).bytes;
        boolean isImage = Media.isImage(bytes);
        JsonObject data = new JsonObject();
        data.addProperty("isSuccess", isImage);
        data.addProperty("captured", isImage);
        if (!isImage) {
            request.replyMessage = "The ID card picture is not an image.";
        }
        return data;
    }

    /**
     * proctoring/autoproc-capture: data is the JSON of the off-focus periods
     * ({offFocus:[{start,end,moduleId}...]} or one such object); the candidate is logged out
     * once the count passes the proctoring setting's offFocusCount.
     */
    synchronized JsonElement autoProcCapture(Request request, Candidate candidate) throws ApiError {
        checkAmcatId(request, candidate);
        JsonElement payload;
        try {
            payload = JsonParser.parseString(request.required("data"));
        } catch (JsonParseException e) {
            throw ApiError.badRequest("data is not JSON: " + e.getMessage());
        }
        List<JsonObject> periods = new ArrayList<>();
        collectPeriods(payload, periods);
        if (periods.isEmpty()) {
            throw ApiError.badRequest("data holds no off-focus period.");
        }
        candidate.offFocusEvents.addAll(periods);
        JsonObject settings = proctoringSettings(candidate);
        int limit = integer(settings, "offFocusCount", 0);
        JsonObject offFocus = new JsonObject();
        offFocus.addProperty("captured", true);
        offFocus.addProperty("count", candidate.offFocusEvents.size());
        offFocus.addProperty("shouldLogout", bool(settings, "offFocus") && limit > 0 && candidate.offFocusEvents.size() > limit);
        JsonObject data = new JsonObject();
        data.add("offFocus", offFocus);
        return data;
    }

    private static void collectPeriods(JsonElement element, List<JsonObject> periods) {
        if (element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) {
                collectPeriods(item, periods);
            }
        } else if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            boolean isPeriod = false;
            for (String key : object.keySet()) {
                String lower = key.toLowerCase(Locale.ROOT);
                isPeriod |= lower.contains("start") || lower.contains("end");
            }
            if (isPeriod && !object.has("offFocus")) {
                periods.add(object);
            } else {
                for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                    collectPeriods(entry.getValue(), periods);
                }
            }
        }
    }

    // ================================================================== svar

    synchronized JsonElement svarRegister(Request request, Candidate candidate) throws ApiError {
        checkAmcatId(request, candidate);
        String svarId = request.required("svarId");
        if (!svarId.equals(str(candidate.seed, "svarId"))) {
            throw ApiError.forbidden("svarId " + svarId + " is not this candidate's.");
        }
        JsonObject formdata = parseJsonObject(request.required("formdata"), "formdata");
        List<String> missing = new ArrayList<>();
        for (JsonElement element : seed.getAsJsonObject("registrationForm").getAsJsonArray("svarFormFields")) {
            JsonObject field = element.getAsJsonObject();
            JsonElement value = formdata.get(str(field, "name"));
            if (bool(field, "isMandatory") && (value == null || value.isJsonNull() || value.getAsString().trim().isEmpty())) {
                missing.add(str(field, "label"));
            }
        }
        JsonObject data = new JsonObject();
        if (!missing.isEmpty()) {
            data.addProperty("isSuccess", false);
            request.replyMessage = "Required: " + String.join(", ", missing) + ".";
            return data;
        }
        candidate.formdata = formdata;
        candidate.svarRegistered = true;
        candidate.registered = true;
        data.addProperty("isSuccess", true);
        return data;
    }

    synchronized JsonElement svarReset(Request request, Candidate candidate) throws ApiError {
        checkAmcatId(request, candidate);
        if (!candidate.svar) {
            throw ApiError.badRequest("Only SVAR attempts can be reset.");
        }
        candidate.svarResets++;
        candidate.testStatus = TEST_NOT_STARTED;
        candidate.currentModuleId = 0;
        chooseModules(candidate, candidate.chosenModules);
        JsonObject data = new JsonObject();
        data.addProperty("isSuccess", true);
        data.addProperty("resets", candidate.svarResets);
        return data;
    }

    /** svar/download-test-data: the SVAR module's questions with their audio file URLs. */
    synchronized JsonElement svarDownloadTestData(Request request, Candidate candidate) throws ApiError {
        checkAmcatId(request, candidate);
        requireModules(candidate);
        ModuleRun run = candidate.runs.values().iterator().next();
        if (candidate.testStatus == TEST_NOT_STARTED) {
            candidate.testStatus = TEST_STARTED;
            candidate.currentModuleId = run.moduleId();
        }
        JsonArray questions = new JsonArray();
        JsonArray audioFiles = new JsonArray();
        for (int i = 0; i < run.questions.size(); i++) {
            run.delivered.add(i);
            JsonObject details = questionDetails(run, i);
            questions.add(details);
            for (String key : new String[]{"sectionDirectionFile", "questionPlayFiles", "stimulus", "questionAudio", "url"}) {
                JsonElement value = details.get(key);
                if (value != null && value.isJsonArray()) {
                    value.getAsJsonArray().forEach(audioFiles::add);
                } else if (value != null && value.isJsonPrimitive()) {
                    audioFiles.add(value.getAsString());
                }
            }
        }
        run.status = statusFor(run);
        JsonObject data = new JsonObject();
        data.add("questions", questions);
        data.add("audioFiles", audioFiles);
        data.add("moduleInfo", moduleInfo(candidate, run));
        return data;
    }

    /**
     * svar/upload-test-data: the recordings in svarFiles[]; each must be the file an answer names
     * (its answerResponse) and a usable wav.
     */
    synchronized JsonElement svarUploadTestData(Request request, Candidate candidate) throws ApiError {
        checkAmcatId(request, candidate);
        List<Part> files = request.files("svarFiles[]");
        if (files.isEmpty()) {
            throw ApiError.badRequest("No recordings in svarFiles[].");
        }
        for (Part file : files) {
            if (!answerNames(candidate, file.fileName)) {
                throw ApiError.badRequest("No answer names the recording " + file.fileName + ".");
            }
        }
        JsonArray rejected = new JsonArray();
        for (Part file : files) {
            List<Integer> errors = Media.checkWav(file.bytes);
            if (!errors.isEmpty()) {
                rejected.add(file.fileName);
            }
            candidate.uploadedFiles.add(file.fileName);
        }
        JsonObject data = new JsonObject();
        data.addProperty("isSuccess", rejected.size() == 0);
        data.addProperty("received", files.size());
        data.add("rejected", rejected);
        if (rejected.size() == 0) {
            candidate.testStatus = TEST_ENDED;
            for (ModuleRun run : candidate.runs.values()) {
                run.status = MODULE_COMPLETED;
            }
        }
        return data;
    }

    private static boolean answerNames(Candidate candidate, String fileName) {
        for (ModuleRun run : candidate.runs.values()) {
            for (JsonObject answer : run.answers.values()) {
                JsonElement response = answer.get("answerResponse");
                if (response != null && response.isJsonPrimitive() && response.getAsString().equals(fileName)) {
                    return true;
                }
            }
        }
        return false;
    }

    // ================================================================== content lists

    synchronized JsonElement countries() {
        return content("countries");
    }

    synchronized JsonElement states(Request request) throws ApiError {
        return childList("states", request.required("countryId"), "country");
    }

    synchronized JsonElement cities(Request request) throws ApiError {
        return childList("cities", request.required("stateId"), "state");
    }

    synchronized JsonElement colleges(Request request) throws ApiError {
        return childList("colleges", request.required("stateId"), "state");
    }

    synchronized JsonElement universities() {
        return content("universities");
    }

    synchronized JsonElement degrees() {
        return content("degrees");
    }

    synchronized JsonElement subjects(Request request) throws ApiError {
        return childList("subjects", request.required("degreeId"), "degree");
    }

    private JsonElement content(String name) {
        return seed.getAsJsonObject("content").get(name).deepCopy();
    }

    private JsonElement childList(String name, String parentId, String parentName) throws ApiError {
        JsonObject lists = seed.getAsJsonObject("content").getAsJsonObject(name);
        if (!lists.has(parentId)) {
            throw ApiError.notFound("No " + name + " for " + parentName + " " + parentId + ".");
        }
        return lists.get(parentId).deepCopy();
    }

    // ================================================================== helpers

    private void checkAmcatId(Request request, Candidate candidate) throws ApiError {
        String amcatId = request.required("amcatId");
        if (!amcatId.equals(candidate.amcatId)) {
            throw ApiError.forbidden("amcatId " + amcatId + " does not belong to this session.");
        }
    }

    private static void requireModules(Candidate candidate) throws ApiError {
        if (candidate.chosenModules == null || candidate.chosenModules.isEmpty()) {
            throw ApiError.conflict(candidate.registered ? "Choose the test's modules first." : "Register for the test first.");
        }
    }

    private static void requireStarted(Candidate candidate) throws ApiError {
        requireModules(candidate);
        if (candidate.testStatus == TEST_NOT_STARTED) {
            throw ApiError.conflict("The test has not been started.");
        }
        if (candidate.testStatus == TEST_ENDED) {
            throw ApiError.conflict("The test has already ended.");
        }
    }

    private JsonObject findTest(String testId) {
        for (JsonElement element : seed.getAsJsonArray("tests")) {
            if (testId.equals(str(element.getAsJsonObject(), "testId"))) {
                return element.getAsJsonObject();
            }
        }
        throw new IllegalStateException("Seed names an unknown test: " + testId);
    }

    /** A module of the seed's module library that the test lists. */
    private JsonObject module(JsonObject test, int moduleId) {
        if (!allModuleIds(test).contains(moduleId) && !ids(test, "optionalModules").contains(moduleId)) {
            throw new IllegalStateException("Test " + str(test, "testId") + " has no module " + moduleId);
        }
        for (JsonElement element : seed.getAsJsonArray("modules")) {
            if (integer(element.getAsJsonObject(), "moduleId", -1) == moduleId) {
                return element.getAsJsonObject();
            }
        }
        throw new IllegalStateException("The seed has no module " + moduleId);
    }

    private static boolean isChoiceTest(JsonObject test) {
        return test.has("optionalModules") && test.getAsJsonArray("optionalModules").size() > 0;
    }

    /** The test's modules in delivery order: its moduleIds, or its compulsory ones when it offers a choice. */
    private static List<Integer> allModuleIds(JsonObject test) {
        return ids(test, isChoiceTest(test) ? "compulsoryModules" : "moduleIds");
    }

    private static List<Integer> ids(JsonObject object, String key) {
        List<Integer> ids = new ArrayList<>();
        for (JsonElement element : arrayOrEmpty(object, key)) {
            ids.add(element.getAsInt());
        }
        return ids;
    }

    private static List<Integer> parseIdList(String raw) throws ApiError {
        List<Integer> ids = new ArrayList<>();
        String text = raw.trim();
        try {
            if (text.startsWith("[")) {
                for (JsonElement element : JsonParser.parseString(text).getAsJsonArray()) {
                    ids.add(element.isJsonObject() ? element.getAsJsonObject().get("moduleId").getAsInt() : element.getAsInt());
                }
            } else {
                for (String piece : text.split(",")) {
                    if (!piece.trim().isEmpty()) {
                        ids.add(Integer.parseInt(piece.trim()));
                    }
                }
            }
        } catch (RuntimeException e) {
            throw ApiError.badRequest("Module list cannot be read: " + raw);
        }
        return ids;
    }

    private static int questionCount(JsonObject module) {
        return module.getAsJsonArray("questions").size() - integer(module, "numberDataQues", 0) - integer(module, "practiceQuestionCount", 0);
    }

    /** The module's texts in the language, falling back to its default texts. */
    private static JsonObject localized(JsonObject module, String language) {
        JsonObject text = new JsonObject();
        for (String key : new String[]{"moduleName", "moduleDescription", "directions", "textEndOfScreen"}) {
            text.addProperty(key, str(module, key) == null ? "" : str(module, key));
        }
        if (language != null && module.has("translations") && module.getAsJsonObject("translations").has(language)) {
            for (Map.Entry<String, JsonElement> entry : module.getAsJsonObject("translations").getAsJsonObject(language).entrySet()) {
                text.add(entry.getKey(), entry.getValue());
            }
        }
        return text;
    }

    /** The module language matching a code such as "hi", "hi-IN" or "HI", or null. */
    private static String matchLanguage(JsonObject module, String code) {
        String wanted = code.toLowerCase(Locale.ROOT);
        for (JsonElement element : arrayOrEmpty(module, "allowedLanguage")) {
            String language = element.getAsString();
            String lower = language.toLowerCase(Locale.ROOT);
            if (lower.equals(wanted) || wanted.startsWith(lower + "-") || wanted.startsWith(lower + "_")) {
                return language;
            }
        }
        return null;
    }

    private static int minutes(int seconds) {
        return (seconds + 59) / 60;
    }

    private static JsonObject parseJsonObject(String text, String name) throws ApiError {
        try {
            JsonElement element = JsonParser.parseString(text);
            if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
                element = JsonParser.parseString(element.getAsString());
            }
            return element.getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            throw ApiError.badRequest(name + " is not a JSON object.");
        }
    }

    private static JsonObject decodeBase64Json(String text, String name) throws ApiError {
        return parseJsonObject(new String(decodeBase64(text, name), StandardCharsets.UTF_8), name);
    }

    private static byte[] decodeBase64(String text, String name) throws ApiError {
        try {
            return Base64.getMimeDecoder().decode(text.trim());
        } catch (IllegalArgumentException e) {
            throw ApiError.badRequest(name + " is not Base64.");
        }
    }

    private String randomHex(int bytes) {
        byte[] buffer = new byte[bytes];
        random.nextBytes(buffer);
        StringBuilder builder = new StringBuilder();
        for (byte b : buffer) {
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }

    private static String formatDate(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        format.setTimeZone(TimeZone.getDefault());
        return format.format(new Date(millis));
    }

    private static String now() {
        return formatDate(System.currentTimeMillis());
    }

    static String normalize(String text) {
        return text == null ? "" : text.trim().replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
    }

    static String str(JsonObject object, String key) {
        if (object == null || !object.has(key) || object.get(key).isJsonNull()) {
            return null;
        }
        JsonElement value = object.get(key);
        return value.isJsonPrimitive() ? value.getAsString() : StubServer.GSON.toJson(value);
    }

    static int integer(JsonObject object, String key, int fallback) {
        if (object == null || !object.has(key) || object.get(key).isJsonNull()) {
            return fallback;
        }
        try {
            return object.get(key).getAsInt();
        } catch (NumberFormatException | UnsupportedOperationException e) {
            return fallback;
        }
    }

    static boolean bool(JsonObject object, String key) {
        if (object == null || !object.has(key) || object.get(key).isJsonNull()) {
            return false;
        }
        JsonElement value = object.get(key);
        if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()) {
            return value.getAsInt() != 0;
        }
        return value.getAsBoolean() || "true".equalsIgnoreCase(value.getAsString());
    }

    static JsonArray arrayOrEmpty(JsonObject object, String key) {
        if (object == null || !object.has(key) || !object.get(key).isJsonArray()) {
            return new JsonArray();
        }
        return object.getAsJsonArray(key);
    }

    synchronized Media.File storedFile(String name) {
        return storedFiles.get(name);
    }

    synchronized JsonObject mediaSpec(String name) {
        JsonObject media = seed.getAsJsonObject("media");
        return media.has(name) ? media.getAsJsonObject(name) : null;
    }
}
