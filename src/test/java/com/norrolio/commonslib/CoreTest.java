package com.norrolio.commonslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.norrolio.commonslib.network.ApiCall;
import com.norrolio.commonslib.network.RequestComplete;
import com.norrolio.commonslib.network.RequestManager;
import com.norrolio.commonslib.network.ResponseObject;
import com.norrolio.commonslib.network.params.RequestParams;
import com.norrolio.commonslib.utils.ApiSignature;
import com.norrolio.commonslib.utils.BackgroundTaskExecutor;
import com.norrolio.testamcatlib.callbacks.ApiExceptionHandlerCallBack;
import com.norrolio.testamcatlib.exceptions.BaseTestAmcatException;
import com.norrolio.testamcatlib.exceptions.CriticalValueInvalidException;
import com.norrolio.testamcatlib.exceptions.InputParamsNullException;
import com.norrolio.testamcatlib.exceptions.InvalidBaseUrlException;
import com.norrolio.testamcatlib.exceptions.NoInternetConnectivityException;
import com.norrolio.testamcatlib.exceptions.ServerFaultException;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.ApiUrlInterface;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The network core (RequestManager, ApiCall, ResponseHandler, BaseApplication's force update),
 * ApiSignature, BaseTestAmcatException.handleException and BackgroundTaskExecutor.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    private HttpServer server;
    private final List<String> requestPaths = Collections.synchronizedList(new ArrayList<>());
    private volatile int replyCode;
    private volatile String replyBody;

    @Before
    public void startBackend() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            requestPaths.add(exchange.getRequestURI().getPath());
            byte[] body = replyBody.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(replyCode, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("amcat.backend.url", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopBackend() {
        System.clearProperty("amcat.backend.url");
        server.stop(0);
    }

    @Test
    public void stringRequestGoesToTheBackendSettingAndReportsSuccessErrorAndForceUpdate() throws Exception {
        RequestManager.setBaseURL("https://mobile-api.example");
        ApiUrlInterface api = RequestManager.getClient().create(ApiUrlInterface.class);

        replyCode = 200;
        replyBody = "{\"status\":\"success\",\"code\":200,\"message\":\"ok\",\"data\":{\"loginSuccess\":true}}";
        Recorder success = login(api);
        waitFor(() -> success.succeeded != null);
        assertEquals("/api/v1/auth/login", requestPaths.get(0));
        assertEquals("success", success.succeeded.getApiStatus());
        assertEquals(200, success.succeeded.getApiStatusCode());
        assertEquals("{\"loginSuccess\":true}", success.succeeded.getData());
        assertNull(success.failed);

        replyCode = 401;
        replyBody = "{\"status\":\"error\",\"code\":90607,\"message\":\"Wrong password\",\"data\":{\"captcha\":true}}";
        Recorder error = login(api);
        waitFor(() -> error.failed != null);
        assertEquals("Wrong password", error.failed.getMessage());
        assertEquals(90607, error.failed.getApiStatusCode());
        assertNull(error.succeeded);

        replyCode = 426;
        replyBody = "{\"forceUpdate\":1,\"data\":\"Please update the app\"}";
        Recorder forceUpdate = login(api);
        Application app = RuntimeEnvironment.getApplication();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        assertEquals("Please update the app", ShadowToast.getTextOfLatestToast());
        assertNull(forceUpdate.succeeded);
        assertNull(forceUpdate.failed);

        replyCode = 502;
        replyBody = "<html><body>Bad Gateway</body></html>";
        Recorder gateway = login(api);
        waitFor(() -> gateway.failed != null);
        assertEquals(502, gateway.failed.getApiStatusCode());
        assertNull(gateway.succeeded);
        assertEquals(4, requestPaths.size());
    }

    @Test
    public void stringRequestThatCannotConnectReportsTheNetworkFailure() throws Exception {
        server.stop(0);
        RequestManager.setBaseURL("https://mobile-api.example");
        Recorder offline = login(RequestManager.getClient().create(ApiUrlInterface.class));
        waitFor(() -> offline.failed != null);
        assertEquals("Please check your network connection.", offline.failed.getMessage());
        assertNull(offline.succeeded);
    }

    @Test
    public void apiSignatureIsTheDocumentedHmacWhateverParamOrderAndHost() throws Exception {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("logoutCode", "1");
        params.put("amcatId", "7");
        String signature = ApiSignature.createSignature("t", "secret", params,
                "https://mobile-api.example/api/v1/auth/logout", "POST");

        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("secret".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder expected = new StringBuilder();
        for (byte b : mac.doFinal("POST\n/api/v1/auth/logout\nt\namcatId=7&logoutCode=1".getBytes(StandardCharsets.UTF_8))) {
            expected.append(String.format("%02x", b));
        }
        assertEquals(expected.toString(), signature);

        LinkedHashMap<String, String> reordered = new LinkedHashMap<>();
        reordered.put("amcatId", "7");
        reordered.put("logoutCode", "1");
        assertEquals(signature, ApiSignature.createSignature("t", "secret", reordered,
                "http://127.0.0.1:8089/api/v1/auth/logout", "POST"));
        reordered.put("amcatId", "8");
        assertNotEquals(signature, ApiSignature.createSignature("t", "secret", reordered,
                "https://mobile-api.example/api/v1/auth/logout", "POST"));
    }

    @Test
    public void handleExceptionRoutesEachExceptionTypeToItsCallback() {
        List<String> calls = new ArrayList<>();
        ApiExceptionHandlerCallBack callBack = new ApiExceptionHandlerCallBack() {
            @Override
            public void noInterNetConnectivity(String message) {
                calls.add("noInterNetConnectivity:" + message);
            }

            @Override
            public void inputParamsNull(String message) {
                calls.add("inputParamsNull:" + message);
            }

            @Override
            public boolean serverFault(ApiResponse apiResponse) {
                calls.add("serverFault:" + apiResponse.getCode() + ":" + apiResponse.getMessage());
                return true;
            }

            @Override
            public void criticalValueInvalid(ApiResponse apiResponse) {
                calls.add("criticalValueInvalid:" + apiResponse.getCode() + ":" + apiResponse.getMessage());
            }

            @Override
            public void changeBaseUrl(ApiResponse apiResponse) {
                calls.add("changeBaseUrl:" + apiResponse.getCode() + ":" + apiResponse.getMessage());
            }

            @Override
            public void somethingWentWrong(String message) {
                calls.add("somethingWentWrong:" + message);
            }
        };
        ApiResponse reply = new ApiResponse("error", 90607, null, "Wrong password");

        BaseTestAmcatException.handleException(callBack, new NoInternetConnectivityException("offline"));
        BaseTestAmcatException.handleException(callBack, new InputParamsNullException("null param"));
        BaseTestAmcatException.handleException(callBack, new InvalidBaseUrlException(new BaseTestAmcatException("bad url", "debug")));
        BaseTestAmcatException.handleException(callBack, new ServerFaultException(new BaseTestAmcatException("Wrong password", "debug", reply)));
        BaseTestAmcatException.handleException(callBack, new CriticalValueInvalidException("sid missing"));
        BaseTestAmcatException.handleException(callBack, new JSONException("bad json"));
        BaseTestAmcatException.handleException(callBack, new IllegalStateException("boom"));

        assertEquals(Arrays.asList(
                "noInterNetConnectivity:offline",
                "inputParamsNull:null param",
                "changeBaseUrl:1001:bad url",
                "serverFault:90607:Wrong password",
                "criticalValueInvalid:503:sid missing",
                "criticalValueInvalid:503:bad json",
                "somethingWentWrong:boom"), calls);
    }

    @Test
    public void backgroundTaskDeliversOnTheMainLooperAndCancelGivesOnCancelled() throws Exception {
        List<String> events = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch release = new CountDownLatch(1);
        class Task extends BackgroundTaskExecutor<Integer, Integer, String> {
            @Override
            protected String doInBackground(Integer... values) {
                publishProgress(50);
                try {
                    release.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return "result" + values[0];
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                events.add("progress " + values[0] + onMain());
            }

            @Override
            protected void onPostExecute(String result) {
                events.add(result + onMain());
            }

            @Override
            protected void onCancelled() {
                events.add("cancelled" + onMain());
            }
        }

        new Task().executeAsyncBgTask(3);
        waitFor(() -> events.size() == 1);
        release.countDown();
        waitFor(() -> events.size() == 2);
        assertEquals(Arrays.asList("progress 50 on main", "result3 on main"), events);

        events.clear();
        Task cancelled = new Task();
        cancelled.cancel(false);
        cancelled.executeAsyncBgTask(4);
        waitFor(() -> events.size() == 1);
        assertEquals(Collections.singletonList("cancelled on main"), events);
    }

    private static String onMain() {
        return Looper.myLooper() == Looper.getMainLooper() ? " on main" : " off main";
    }

    private static Recorder login(ApiUrlInterface api) {
        HashMap<String, String> headers = new HashMap<>();
        HashMap<String, String> params = new HashMap<>();
        params.put("username", "candidate");
        Recorder recorder = new Recorder();
        ApiCall.stringRequest(new RequestParams(1, "https://mobile-api.example/api/v1/auth/login", headers, params, "TEST"),
                api.login(headers, params), recorder);
        return recorder;
    }

    /**
     * Idles the paused main looper until done, for at most about 5 s.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    private static class Recorder implements RequestComplete {
        volatile ResponseObject succeeded;
        volatile ResponseObject failed;

        @Override
        public void requestSuccess(ResponseObject object, RequestParams requestParams) {
            succeeded = object;
        }

        @Override
        public void requestFailed(ResponseObject object, RequestParams requestParams) {
            failed = object;
        }
    }
}
