package com.norrolio.testamcatlib.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.norrolio.testamcatlib.callbacks.AmcatBaseUrlRetrieverCallback;
import com.norrolio.testamcatlib.enums.ModuleStatus;
import com.norrolio.testamcatlib.enums.TestStatus;
import com.norrolio.testamcatlib.model.Answer;
import com.norrolio.testamcatlib.model.AuthDetails;
import com.norrolio.testamcatlib.model.ModuleInfo;
import com.norrolio.testamcatlib.model.ResumeStatus;
import com.norrolio.testamcatlib.model.TestDetailAmcat;
import com.norrolio.testamcatlib.repository.AmcatDetailsRepository;
import com.norrolio.testamcatlib.utils.CustomJsonObject;
import com.norrolio.testamcatlib.utils.MyLinkedHashMap;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        DatabaseManager.cleanDatabase();
    }

    @Test
    public void authDetailsOfTheLastLoginAreReadBackUntilTheDataIsCleared() throws Exception {
        UserDatabaseHelper.insertAuthDetailsInDB(context, AuthDetails.parseAuthDetails(new CustomJsonObject(
                "{\"apiToken\":\"old\",\"apiSecret\":\"s0\",\"expiresOn\":\"2030-01-01 00:00:00\",\"userType\":\"1\"}")));
        UserDatabaseHelper.insertAuthDetailsInDB(context, AuthDetails.parseAuthDetails(new CustomJsonObject(
                "{\"apiToken\":\"token\",\"apiSecret\":\"secret\",\"expiresOn\":\"2030-01-01 00:00:00\",\"userType\":\"1\"}")));

        AuthDetails stored = UserDatabaseHelper.fetchAuthDetailDB(context);
        assertEquals("token", stored.getApiToken());
        assertEquals("secret", stored.getApiSecretKey());

        // The logout path empties every table it names; a missing table would throw here.
        TestUtil.emptyDatabase(context);
        assertNull(UserDatabaseHelper.fetchAuthDetailDB(context));
    }

    @Test
    public void moduleStatusAndResumeStatusUpdatesAreReadBack() throws Exception {
        TestDetailAmcat testDetail = TestDetailAmcat.parse(new CustomJsonObject("{\"amcatId\":\"A1\",\"chosenModules\":["
                + "{\"moduleId\":11,\"moduleName\":\"English\",\"moduleClass\":1,\"totalTime\":10,\"moduleStatus\":0},"
                + "{\"moduleId\":12,\"moduleName\":\"Quant\",\"moduleClass\":1,\"totalTime\":15,\"moduleStatus\":0}]}"));
        UserDatabaseHelper.insertModuleInfoAmcatTestDB(context, testDetail.getChosenModules());
        ResumeStatus resumeStatus = new ResumeStatus();
        resumeStatus.setModuleId(11);
        resumeStatus.setModuleStatus(ModuleStatus.getInstance(0));
        resumeStatus.setTestStatus(TestStatus.getInstance(0));
        resumeStatus.setQuestionStates(new ArrayList<>());
        resumeStatus.setModuleTimeLeft(600);
        resumeStatus.setPid((int) UserDatabaseHelper.insertResumeStatusIntoDB(context, resumeStatus));

        // the module ends as QuestionFlowActivity.onModuleEnd stores it
        resumeStatus.setModuleTimeLeft(120);
        resumeStatus.setModuleStatus(ModuleStatus.getInstance(6));
        resumeStatus = UserDatabaseHelper.updateResumeStatus(context, resumeStatus);
        UserDatabaseHelper.updateModuleInfoModuleStatus(context, 11, ModuleStatus.getInstance(6));

        ResumeStatus stored = UserDatabaseHelper.fetchResumeStatus(context);
        assertEquals(11, stored.getModuleId());
        assertEquals(120, stored.getModuleTimeLeft());
        assertEquals(6, stored.getModuleStatus().getStatus());
        ArrayList<ModuleInfo> modules = UserDatabaseHelper.fetchAllModuleType(context, 2);
        assertEquals(2, modules.size());
        assertEquals(6, modules.get(0).getModuleStatus().getStatus());
        assertEquals(0, modules.get(1).getModuleStatus().getStatus());
        assertEquals(900, UserDatabaseHelper.fetchModuleInfoDB(null, context, 12, 2, false).getTotalTime());
    }

    @Test
    public void answerIsKeptForARetryUntilTheServerAcceptsIt() {
        HashMap<String, String> response = new HashMap<>();
        response.put("selected", "optionB");
        Answer answer = new Answer(42);
        answer.setAnswerResponse(response);
        UserDatabaseHelper.insertAnswerIntoDB(context, answer);

        Answer retry = UserDatabaseHelper.fetchAnswer(context);
        assertEquals(Integer.valueOf(42), retry.getSid());
        assertEquals(answer.getAnswerResponse(), retry.getAnswerResponse());

        UserDatabaseHelper.emptyTableDataDB(context, "tblAmcatAnswer");
        assertNull(UserDatabaseHelper.fetchAnswer(context));
    }

    @Test
    public void registrationFormIsReadBackInOrder() {
        MyLinkedHashMap<String, String> form = new MyLinkedHashMap<>();
        form.put("data", "{\"name\":\"A\"}");
        form.put("securityQuestions", "{\"1\":\"blue\"}");
        UserDatabaseHelper.emptyTableDataDB(context, "tblRegistrationForm");
        RegistrationFormHelper.insertRegistrationFormResult(context, form);

        MyLinkedHashMap<String, String> cached = RegistrationFormHelper.fetchRegistrationFormResult(context);
        assertEquals(new ArrayList<>(form.keySet()), new ArrayList<>(cached.keySet()));
        assertEquals("{\"1\":\"blue\"}", cached.get("securityQuestions"));
    }

    @Test
    public void baseUrlFollowsTheRegionAndLanguageOfTheStoredConfig() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = ("{\"AndroidBackendApiUrl\":\"http://in.test\",\"EUAmcat\":\"http://eu.test\","
                    + "\"GlobalAMCAT\":\"http://global.test\",\"ChinaAMCAT\":\"http://cn.test\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().endsWith("backend_api_url.json") ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("amcat.backend.url", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            assertEquals("http://in.test", fetchBaseUrl("en", null));
            assertEquals("http://global.test", AmcatDetailsRepository.fetchAmcatBaseUrlFromDb(context, "zh"));

            assertEquals("http://eu.test", fetchBaseUrl("en", "EU"));
            assertEquals("http://eu.test", AmcatDetailsRepository.fetchAmcatBaseUrlFromDb(context, "zh"));
        } finally {
            System.clearProperty("amcat.backend.url");
            server.stop(0);
        }
    }

    private String fetchBaseUrl(String language, String region) throws InterruptedException {
        final String[] result = new String[1];
        new AmcatDetailsRepository(context, new AmcatBaseUrlRetrieverCallback() {
            @Override
            public void onSuccess(String baseUrl) {
                result[0] = baseUrl;
            }

            @Override
            public void onFailure(String errorLog) {
                result[0] = "failure: " + errorLog;
            }
        }).getAmcatBaseUrlFromS3(language, region);
        for (int i = 0; i < 250 && result[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }
}
