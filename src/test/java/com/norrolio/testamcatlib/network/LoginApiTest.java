package com.norrolio.testamcatlib.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.norrolio.commonslib.network.RequestManager;
import com.norrolio.commonslib.network.params.RequestParams;
import com.norrolio.stubserver.StubServer;
import com.norrolio.testamcatlib.database.DatabaseManager;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.model.AuthDetails;
import com.norrolio.testamcatlib.utils.CustomJsonObject;

import okhttp3.ResponseBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import retrofit2.Call;

/** The login request as LoginActivity builds it, sent through the app's network code to the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class LoginApiTest {
    private StubServer server;
    private Context context;

    @Before
    public void setUp() {
        server = StubServer.start(0);
        System.setProperty("amcat.backend.url", server.baseUrl());
        context = RuntimeEnvironment.getApplication();
        RequestManager.setBaseURL("https://api.example");
        ApiUrl.setBaseUrl("https://mobile-api.example");
        DatabaseManager.initializeDatabaseManager(context);
    }

    @After
    public void tearDown() {
        System.clearProperty("amcat.backend.url");
        server.stop();
    }

    /** Callbacks that keep the reply; await() idles the main looper until it arrives. */
    private static class Reply extends ApiCallBacks {
        Object value;

        @Override
        public void onApiSuccess(ApiResponse apiResponse) {
            value = apiResponse;
        }

        @Override
        public void onApiError(Exception error) {
            value = error;
        }

        Object await() throws InterruptedException {
            for (int i = 0; i < 100 && value == null; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            }
            assertNotNull("no reply from the stand-in backend", value);
            return value;
        }
    }

    private Object login(String password) throws Exception {
        ApiParams params = new ApiParams(1, new ApiUrl(context, "en").getURL("URL_USER_LOGIN"));
        params.addHeaderPair("X-Api-AuthToken", "");
        params.addHeaderPair("X-Api-Signature", "");
        params.addParamPair("username", "100000001");
        params.addParamPair("password", password);
        params.addParamPair("lang", "en");
        params.addParamPair("isAutologin", "0");
        RequestParams requestParams = params.createRequestParams("RUN_LOGIN_TAG");
        Call<ResponseBody> call = ApiUtil.getRetrofitInterface().login(requestParams.getHeaders(), requestParams.getParameters());
        Reply reply = new Reply();
        ApiUtil.executePostRequest(context, call, requestParams, reply);
        return reply.await();
    }

    @Test
    public void rightPasswordLogsInAndSignedCallsAreAccepted() throws Exception {
        Object reply = login("Learn@2024");
        assertTrue(String.valueOf(reply), reply instanceof ApiResponse);
        CustomJsonObject data = new CustomJsonObject((String) ((ApiResponse) reply).getData());
        assertTrue(data.getBoolean("loginSuccess"));
        AuthDetails auth = AuthDetails.parseAuthDetails(data.getJSONObject("authDetails"));
        assertFalse(auth.getApiToken().isEmpty());

        // A call signed with the app's own ApiSignature and the issued token is accepted.
        UserDatabaseHelper.insertAuthDetailsInDB(context, auth);
        Reply logout = new Reply();
        ApiUtil.runLogoutApi(context, "100000001", 119, "en", logout);
        Object logoutReply = logout.await();
        assertTrue(String.valueOf(logoutReply), logoutReply instanceof ApiResponse);
    }

    @Test
    public void wrongPasswordGivesTheServersMessage() throws Exception {
        Object reply = login("wrong");
        assertTrue(String.valueOf(reply), reply instanceof Exception);
        assertTrue(reply instanceof com.norrolio.testamcatlib.exceptions.ServerFaultException);
        ApiResponse response = ((com.norrolio.testamcatlib.exceptions.ServerFaultException) reply).getApiResponse();
        assertEquals(90601, response.getCode());
        assertFalse(response.getMessage().isEmpty());
    }
}
