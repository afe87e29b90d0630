package com.norrolio.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the app's test backend, which cannot be reached from here: the REST API under
 * /api/v1 that the app's Retrofit interface (network/ApiUrlInterface) declares, the backend-URL
 * config file that the app fetches from its BuildConfig S3 addresses, and the media files that
 * question data points to. It serves them on 127.0.0.1 from the seed file stubs/server/seed.json,
 * keeps each candidate's state in memory and does the work itself (sign-in, signature checks,
 * question delivery, answer decoding and scoring, module and test status, registration, resume).
 *
 * Transport only lives here: request parsing (query, form-url-encoded and multipart bodies), the
 * reply envelope, the signed-header check and the route table. {@link Backend} holds the data and
 * the endpoint logic, {@link Media} the generated media files.
 *
 * Replies: HTTP 200 with {"status":"success","code":200,"message":...,"data":...}; errors with a
 * non-200 HTTP status and {"status":"error","code":...,"message":...,"data"?}. The config file
 * and media are served bare, as static files are. Error codes below 90606 carry a message meant
 * for the candidate (the login screen shows those and replaces the others with its own):
 * 90601 wrong credentials, 90602 missing or expired token, 90603 bad signature, 90604 invalid
 * request, 90605 not found; 90607 request out of step with the test's state, 90610 server fault.
 *
 * The seed is read from the file named by the system property "stubserver.seed", else from
 * stubs/server/seed.json relative to the working directory (the project root, where Maven and
 * the README command run), else from the classpath resource /seed.json. Every "{{BASE_URL}}" in
 * it is replaced by this server's own base URL when it starts.
 *
 * Tests: {@code StubServer s = StubServer.start(0); ... s.stop();}. As a process:
 * {@code main(port)} prints the base URL and serves until killed.
 */
public final class StubServer {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer server;
    private final ExecutorService executor;
    private final Backend backend;
    private final String baseUrl;
    private final Map<String, Route> routes = new LinkedHashMap<>();

    private StubServer(HttpServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
        this.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        this.backend = new Backend(Backend.loadSeed(baseUrl), baseUrl);
        registerRoutes();
        server.createContext("/", this::handle);
    }

    /**
     * Starts a server on 127.0.0.1; port 0 picks a free port.
     */
    public static StubServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "stub-server");
                thread.setDaemon(true);
                return thread;
            });
            http.setExecutor(executor);
            StubServer stubServer = new StubServer(http, executor);
            http.start();
            return stubServer;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** For tests: the answer the candidate last sent for question sid, as the backend keeps it, or null. */
    public String recordedAnswer(String amcatId, int sid) {
        return backend.recordedAnswer(amcatId, sid);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        StubServer stubServer = start(port);
        System.out.println(stubServer.baseUrl());
        System.out.flush();
    }

    // ------------------------------------------------------------------ routes

    private interface Handler {
        JsonElement handle(Request request, Backend.Candidate candidate) throws ApiError;
    }

    private static final class Route {
        final boolean signed;
        final Handler handler;

        Route(boolean signed, Handler handler) {
            this.signed = signed;
            this.handler = handler;
        }
    }

    private void post(String path, boolean signed, Handler handler) {
        routes.put("POST " + path, new Route(signed, handler));
    }

    private void get(String path, boolean signed, Handler handler) {
        routes.put("GET " + path, new Route(signed, handler));
    }

    private void registerRoutes() {
        String api = "/api/v1";
        Backend b = backend;
        // auth
        post(api + "/auth/login", false, (r, c) -> b.login(r));
        post(api + "/auth/svar-login", false, (r, c) -> b.svarLogin(r));
        post(api + "/auth/get-captcha", false, (r, c) -> b.captcha(r));
        post(api + "/auth/logout", true, b::logout);
        post(api + "/debugging/temporaryAutologinLog", false, (r, c) -> b.autologinLog(r));
        post(api + "/debugging/log-events", true, b::logEvents);
        post(api + "/debugging/get-next-module-question", true, b::demoQuestion);
        // content
        get(api + "/content/getAvailableI18nLocales", false, (r, c) -> b.locales());
        get(api + "/content/getI18nMessages", false, (r, c) -> b.i18nMessages(r));
        get(api + "/content/get-mobile-force-update-config", false, (r, c) -> b.forceUpdateConfig(r));
        post(api + "/content/get-country-list", true, (r, c) -> b.countries());
        post(api + "/content/get-state-list", true, (r, c) -> b.states(r));
        post(api + "/content/get-city-list", true, (r, c) -> b.cities(r));
        post(api + "/content/get-college-list", true, (r, c) -> b.colleges(r));
        post(api + "/content/get-university-list", true, (r, c) -> b.universities());
        post(api + "/content/get-degree-list", true, (r, c) -> b.degrees());
        post(api + "/content/get-subject-list", true, (r, c) -> b.subjects(r));
        post(api + "/content/verify-upload", true, b::verifyUpload);
        get(api + "/content/verify-upload", false, (r, c) -> {
            throw ApiError.badRequest("The file has to be posted as multipart/form-data.");
        });
        post(api + "/content/checkVideoAnalysisStatus", true, b::videoAnalysisStatus);
        // user
        post(api + "/user/get-registration-form", true, b::registrationForm);
        post(api + "/user/upload-file-in-reg-form", false, (r, c) -> b.uploadRegistrationFile(r));
        post(api + "/user/dpn-submit", false, (r, c) -> b.dpnSubmit(r));
        post(api + "/user/register", true, b::register);
        post(api + "/user/choose-modules", true, b::chooseModules);
        post(api + "/user/list-resumable-tests", true, b::listResumableTests);
        post(api + "/user/resume-test", true, b::resumeTest);
        post(api + "/user/set-interface-language", true, b::setInterfaceLanguage);
        post(api + "/user/join-myamcat", true, b::joinMyAmcat);
        post(api + "/user/refer-friend", true, b::referFriend);
        // test
        post(api + "/test/start", true, b::startTest);
        post(api + "/test/switch-module", true, b::switchModule);
        post(api + "/test/toggle-module-locale", true, b::toggleModuleLocale);
        post(api + "/test/end", true, b::endTest);
        post(api + "/test/is-alive", true, b::isAlive);
        post(api + "/test/feedback", true, b::feedback);
        post(api + "/test/saveAIConsentResponse", true, b::saveAIConsent);
        // question bank
        post(api + "/qb/get-next-question", true, b::nextQuestion);
        post(api + "/qb/resume-test-question", true, b::resumeQuestion);
        post(api + "/qb/pre-load-questions", true, b::preloadQuestions);
        post(api + "/qb/toggle-question-lang", true, b::toggleQuestionLang);
        post(api + "/qb/auto-save", true, b::autoSave);
        post(api + "/qb/automata-compile", true, b::automataCompile);
        post(api + "/qb/save-automata-response", true, b::saveAutomataResponse);
        // chat simulation data
        post(api + "/mis/get-database-search-results", true, b::databaseSearch);
        post(api + "/mis/get-mis-item-list", true, b::misItemList);
        // svar
        post(api + "/svar/register-candidate", true, b::svarRegister);
        post(api + "/svar/reset-candidate", true, b::svarReset);
        post(api + "/svar/download-test-data", true, b::svarDownloadTestData);
        post(api + "/svar/upload-test-data", true, b::svarUploadTestData);
        post(api + "/svar/log", true, b::logEvents);
        // proctoring
        post(api + "/proctoring/autoproc-capture", true, b::autoProcCapture);
        post(api + "/proctoring/i-card-image-capture", true, b::iCardImageCapture);
        post(api + "/proctoring/uploadFile", true, b::proctoringUpload);
        post("/web/questions-data/call-simulation", false, (r, c) -> b.callSimulationBase());
    }

    // ------------------------------------------------------------------ dispatch

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Request request = Request.read(exchange);
            String path = request.path;
            if ("GET".equals(request.method) && (path.endsWith("/backend_api_url.json"))) {
                sendJson(exchange, 200, backend.backendUrlConfig());
                return;
            }
            if ("GET".equals(request.method) && (path.startsWith("/media/") || path.startsWith("/web/speakerTestingAudios/"))) {
                Media.File file = Media.forPath(path, backend);
                if (file == null) {
                    sendEnvelope(exchange, ApiError.notFound("No such file: " + path));
                } else {
                    send(exchange, 200, file.contentType, file.bytes);
                }
                return;
            }
            Route route = routes.get(request.method + " " + path);
            if (route == null) {
                boolean known = routes.containsKey("GET " + path) || routes.containsKey("POST " + path);
                sendEnvelope(exchange, known ? new ApiError(405, 90605, "Method " + request.method + " is not allowed here.")
                        : ApiError.notFound("No endpoint " + path));
                return;
            }
            Backend.Candidate candidate = route.signed ? checkSignedHeaders(request) : null;
            JsonElement data = route.handler.handle(request, candidate);
            JsonObject body = new JsonObject();
            body.addProperty("status", "success");
            body.addProperty("code", 200);
            body.addProperty("message", request.replyMessage != null ? request.replyMessage : "Success");
            body.add("data", data == null ? JsonNull.INSTANCE : data);
            sendJson(exchange, 200, body);
        } catch (ApiError error) {
            sendEnvelope(exchange, error);
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendEnvelope(exchange, new ApiError(500, 90610, "Internal error: " + e));
        } finally {
            exchange.close();
        }
    }

    /**
     * Finds the candidate of X-Api-AuthToken and recomputes X-Api-Signature over the request's
     * parameters, path and method with the app's algorithm ({@link Signature}).
     */
    private Backend.Candidate checkSignedHeaders(Request request) throws ApiError {
        String token = request.header("X-Api-AuthToken");
        String signature = request.header("X-Api-Signature");
        if (token == null || token.isEmpty()) {
            throw new ApiError(401, 90602, "Authentication token is missing.");
        }
        Backend.Candidate candidate = backend.candidateForToken(token);
        if (candidate == null) {
            throw new ApiError(401, 90602, "Authentication token is invalid or has expired. Please log in again.");
        }
        if (signature == null || signature.isEmpty()) {
            throw new ApiError(401, 90603, "Request signature is missing.");
        }
        String expected = Signature.create(token, candidate.apiSecret(), request.params, request.pathAndQuery(), request.method);
        if (signature.equals(expected)) {
            return candidate;
        }
        throw new ApiError(401, 90603, "Request signature does not match.");
    }

    private static void sendEnvelope(HttpExchange exchange, ApiError error) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("status", "error");
        body.addProperty("code", error.code);
        body.addProperty("message", error.getMessage());
        if (error.data != null) {
            body.add("data", error.data);
        }
        sendJson(exchange, error.httpStatus, body);
    }

    private static void sendJson(HttpExchange exchange, int status, JsonElement body) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    // ------------------------------------------------------------------ errors

    /**
     * A failed request: HTTP status, the app-level code of the body and its message.
     */
    static final class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        final int httpStatus;
        final int code;
        final JsonElement data;

        ApiError(int httpStatus, int code, String message) {
            this(httpStatus, code, message, null);
        }

        ApiError(int httpStatus, int code, String message, JsonElement data) {
            super(message, null, false, false);
            this.httpStatus = httpStatus;
            this.code = code;
            this.data = data;
        }

        static ApiError badRequest(String message) {
            return new ApiError(400, 90604, message);
        }

        static ApiError notFound(String message) {
            return new ApiError(404, 90605, message);
        }

        static ApiError forbidden(String message) {
            return new ApiError(403, 90602, message);
        }

        static ApiError conflict(String message) {
            return new ApiError(409, 90607, message);
        }
    }

    // ------------------------------------------------------------------ requests

    /**
     * One multipart part: a text field (fileName null) or a file.
     */
    static final class Part {
        final String name;
        final String fileName;
        final String contentType;
        final byte[] bytes;

        Part(String name, String fileName, String contentType, byte[] bytes) {
            this.name = name;
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }

        String text() {
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    static final class Request {
        final String method;
        final String path;
        final String rawQuery;
        final Headers headers;
        /** Query parameters. */
        final Map<String, String> query;
        /** Form fields, or the text parts of a multipart body: the parameters the app signs. */
        final Map<String, String> params;
        final List<Part> files;
        /** Message for the success envelope, when an endpoint sets one. */
        String replyMessage;

        private Request(String method, String path, String rawQuery, Headers headers, Map<String, String> query,
                        Map<String, String> params, List<Part> files) {
            this.method = method;
            this.path = path;
            this.rawQuery = rawQuery;
            this.headers = headers;
            this.query = query;
            this.params = params;
            this.files = files;
        }

        static Request read(HttpExchange exchange) throws IOException, ApiError {
            String method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
            String path = exchange.getRequestURI().getRawPath();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            Map<String, String> query = parseForm(rawQuery);
            byte[] body = readAll(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> params = new LinkedHashMap<>();
            List<Part> files = new ArrayList<>();
            if (contentType != null && contentType.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
                for (Part part : parseMultipart(body, contentType)) {
                    if (part.fileName == null) {
                        params.put(part.name, part.text());
                    } else {
                        files.add(part);
                    }
                }
            } else if (body.length > 0) {
                params.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
            }
            return new Request(method, path, rawQuery, exchange.getRequestHeaders(), query, params, files);
        }

        String header(String name) {
            return headers.getFirst(name);
        }

        /** A form field, or null. */
        String param(String name) {
            return params.get(name);
        }

        /** A form field that must be present and not blank. */
        String required(String name) throws ApiError {
            String value = params.get(name);
            if (value == null || value.trim().isEmpty()) {
                throw ApiError.badRequest("Missing parameter: " + name);
            }
            return value;
        }

        int requiredInt(String name) throws ApiError {
            String value = required(name);
            try {
                return Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                throw ApiError.badRequest("Parameter " + name + " must be a number: " + value);
            }
        }

        /** The file parts with this field name. */
        List<Part> files(String name) {
            List<Part> list = new ArrayList<>();
            for (Part part : files) {
                if (part.name.equals(name)) {
                    list.add(part);
                }
            }
            return list;
        }

        /**
         * The path and query as the app signs them: its URL without scheme, host and port, so
         * whichever host the app named, the request that reached this server carries it.
         */
        String pathAndQuery() {
            return path + (rawQuery == null ? "" : "?" + rawQuery);
        }
    }

    static Map<String, String> parseForm(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    /**
     * Splits a multipart/form-data body on its boundary into parts with their
     * Content-Disposition name and filename.
     */
    static List<Part> parseMultipart(byte[] body, String contentType) throws ApiError {
        String boundary = null;
        for (String piece : contentType.split(";")) {
            piece = piece.trim();
            if (piece.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                boundary = piece.substring("boundary=".length()).replace("\"", "");
            }
        }
        if (boundary == null) {
            throw ApiError.badRequest("Multipart body without a boundary.");
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headerStart = start + delimiter.length;
            if (headerStart + 1 < body.length && body[headerStart] == '-' && body[headerStart + 1] == '-') {
                break;
            }
            headerStart += 2; // CRLF after the delimiter
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            if (headerEnd < 0) {
                break;
            }
            int next = indexOf(body, delimiter, headerEnd + 4);
            if (next < 0) {
                throw ApiError.badRequest("Multipart body is not terminated.");
            }
            String headerText = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            int dataEnd = next - 2; // CRLF before the next delimiter
            byte[] data = new byte[Math.max(0, dataEnd - (headerEnd + 4))];
            System.arraycopy(body, headerEnd + 4, data, 0, data.length);
            String name = null;
            String fileName = null;
            String partType = null;
            for (String line : headerText.split("\r\n")) {
                String lower = line.toLowerCase(Locale.ROOT);
                if (lower.startsWith("content-disposition:")) {
                    name = dispositionValue(line, "name");
                    fileName = dispositionValue(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    partType = line.substring("content-type:".length()).trim();
                }
            }
            if (name != null) {
                parts.add(new Part(name, fileName, partType, data));
            }
            start = next;
        }
        return parts;
    }

    private static String dispositionValue(String header, String key) {
        for (String piece : header.split(";")) {
            piece = piece.trim();
            if (piece.startsWith(key + "=")) {
                String value = piece.substring(key.length() + 1);
                if (value.startsWith("\"") && value.endsWith("\"") && value.length() >= 2) {
                    value = value.substring(1, value.length() - 1);
                }
                return value;
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
