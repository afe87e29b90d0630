package com.norrolio.testamcatlib.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Parcel;

import com.google.gson.JsonArray;
import com.norrolio.testamcatlib.enums.ModuleClass;
import com.norrolio.testamcatlib.enums.ModuleStatus;
import com.norrolio.testamcatlib.enums.TestStatus;
import com.norrolio.testamcatlib.exceptions.CriticalValueInvalidException;
import com.norrolio.testamcatlib.utils.CustomJsonObject;
import com.norrolio.testamcatlib.utils.PrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

    private static final String LOGIN_REPLY = "{\"loginSuccess\":true,"
            + "\"authDetails\":{\"apiToken\":\"tok\",\"apiSecret\":\"sec\",\"expiresOn\":\"2030-01-01 10:00:00\",\"userType\":\"Candidate TPOD\"},"
            + "\"userDetails\":{\"amcatId\":\"100000001\",\"userName\":\"asha\",\"interfaceLanguage\":\"hi\",\"companyUserId\":5001,"
            + "\"tpodType\":\"TPOD\",\"moduleDeliveryCriteria\":2,\"canStartNewTest\":true,\"multilingualModules\":{\"102\":true},"
            + "\"proctoringSettings\":{\"captureGeoLocation\":1,\"offFocus\":true,\"offFocusCount\":3,\"photoFeature\":1,\"allowScreensharing\":false}},"
            + "\"configEntities\":{\"showTestInstruction\":true,\"testInstructionText\":\"<p>Hi %AMCAT_ID%</p>\",\"isAIScoreEnabled\":true,\"AIScoreConsentText\":\"ok?\"}}";

    private static CustomJsonObject moduleJson(int moduleId) throws Exception {
        return new CustomJsonObject("{\"moduleId\":" + moduleId + ",\"moduleClass\":21,\"moduleName\":\"M" + moduleId
                + "\",\"totalTime\":10,\"questionCount\":3,\"isModulePreloadable\":true,\"allowedLanguage\":[\"en\",\"hi\"]}");
    }

    @Test
    public void loginReplyParsesIntoWhatTheScreensRead() throws Exception {
        CustomJsonObject reply = new CustomJsonObject(LOGIN_REPLY);
        CustomJsonObject userObject = reply.getJSONObject("userDetails");

        AuthDetails auth = AuthDetails.parseAuthDetails(reply.getJSONObject("authDetails"));
        assertEquals("tok", auth.getApiToken());
        assertEquals("sec", auth.getApiSecretKey());
        assertEquals("Candidate TPOD", auth.getUserType());

        UserDetails user = UserDetails.parseUserDetails(userObject);
        assertEquals("100000001", user.getAmcatId());
        assertEquals("hi", user.getInterfaceLanguage());
        assertEquals(5001, user.getCompanyUserId());
        assertEquals(2, user.getModuleDeliveryCriteria());
        assertTrue(user.isCanStartNewTest());
        assertTrue(user.getMultilingualModules().get(102));

        ProctoringDetail proctoring = ProctoringDetail.parseProctoringSettings(userObject.getJSONObject("proctoringSettings"));
        assertEquals(1, proctoring.getCaptureGeoLocation());
        assertTrue(proctoring.isOffFocus());
        assertEquals(3, proctoring.getOffFocusCount());
        assertFalse(proctoring.isAllowScreenSharing());

        ConfigEntity config = ConfigEntity.parseConfigEntities(reply.getJSONObject("configEntities"));
        assertTrue(config.isShowTestInstruction());
        assertEquals("<p>Hi %AMCAT_ID%</p>", config.getTestInstructionText());
        assertTrue(config.isAIScoreEnabled());
        assertFalse(config.isShouldAskForAIScoreConsent());
        assertEquals("ok?", config.getAIScoreConsentText());

        try {
            AuthDetails.parseAuthDetails(new CustomJsonObject("{\"apiSecret\":\"sec\"}"));
            fail("a login reply without token must be rejected");
        } catch (CriticalValueInvalidException expected) {
        }
    }

    @Test
    public void savedTestAppStatusIsReadBackFromThePreference() {
        Context context = RuntimeEnvironment.getApplication();
        assertNull(TestAppStatus.fromJson(PrefUtil.readString(context, "PREF_KEY_TEST_APP_STATUS")));

        TestAppStatus status = new TestAppStatus(true, "LoginActivity");
        status.setLoginDomain("en");
        status.setResumeActivity("com.norrolio.testamcatlib.activity.ModuleListingActivity");
        status.setTimeNotificationSchedule("7200000:1700000000000");
        status.save(context);

        TestAppStatus read = TestAppStatus.fromJson(PrefUtil.readString(context, "PREF_KEY_TEST_APP_STATUS"));
        assertTrue(read.isSvarIdLogin());
        assertEquals("en", read.getLoginDomain());
        assertEquals("com.norrolio.testamcatlib.activity.ModuleListingActivity", read.getResumeActivity());
        assertEquals("7200000:1700000000000", read.getTimeNotificationSchedule());
    }

    @Test
    public void moduleInfoKeepsClassAndStatusThroughAParcel() throws Exception {
        ModuleInfo module = ModuleInfo.parseModuleInfo(moduleJson(301));
        assertEquals(600, module.getTotalTime());
        module.setModuleStatus(ModuleStatus.getInstance(2));

        Parcel parcel = Parcel.obtain();
        module.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ModuleInfo copy = ModuleInfo.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(301, copy.getModuleId());
        assertEquals(ModuleClass.getInstance(21), copy.getModuleClass());
        assertEquals(2, copy.getModuleStatus().getStatus());
        assertTrue(copy.isModulePreloadable());
        assertEquals(2, copy.getAllowedLanguage().size());
    }

    @Test
    public void answerKeepsTheSpeakerTestsResponseThroughAParcel() {
        HashMap<String, Object> response = new HashMap<>();
        response.put("frameRate", 15);
        response.put("networkErrors", new JsonArray());
        Answer answer = new Answer(30201, 12, "2026-12-18 10:00:00", response, 1);

        Parcel parcel = Parcel.obtain();
        answer.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Answer copy = Answer.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(answer.getAnswerResponse(), copy.getAnswerResponse());
    }

    @Test
    public void resumeStatusDecidesEveryModuleStatus() throws Exception {
        ResumeStatus resumeStatus = ResumeStatus.parse(new CustomJsonObject("{\"moduleId\":102,\"moduleStatus\":2,\"testStatus\":1,"
                + "\"moduleTimeLeft\":300,\"questionStates\":{\"2\":1,\"1\":3}}"));
        assertEquals(TestStatus.getInstance(1), resumeStatus.getTestStatus());
        assertEquals(300, resumeStatus.getModuleTimeLeft());
        assertEquals(1, resumeStatus.getQuestionStates().get(0).getQuestionNo());
        assertEquals(3, resumeStatus.getQuestionStates().get(0).getState());

        ArrayList<ModuleInfo> modules = new ArrayList<>();
        for (int moduleId : new int[]{101, 102, 103}) {
            modules.add(ModuleInfo.parseModuleInfo(moduleJson(moduleId)));
        }
        ModuleInfo.updateModuleStatus(modules, resumeStatus, ModuleStatus.getInstance(0));
        assertEquals(6, modules.get(0).getModuleStatus().getStatus());
        assertEquals(2, modules.get(1).getModuleStatus().getStatus());
        assertEquals(-1, modules.get(2).getModuleStatus().getStatus());
        assertEquals(2, ModuleInfo.binarySearch(modules, 103));
        assertEquals(-1, ModuleInfo.binarySearch(modules, 104));

        try {
            ResumeStatus.parse(new CustomJsonObject("{\"moduleId\":102,\"moduleStatus\":2}"));
            fail("a resume status without test status must be rejected");
        } catch (CriticalValueInvalidException expected) {
        }
    }

    @Test
    public void registerReplyWithoutModulesLeavesThemToBeChosen() throws Exception {
        TestDetailAmcat testDetail = TestDetailAmcat.parse(new CustomJsonObject("{\"amcatId\":\"55\",\"chosenModules\":null}"));
        assertEquals("55", testDetail.getAmcatId());
        assertNull(testDetail.getChosenModules());
    }

    @Test
    public void multiChatReplyCarriesBothChatsAndTheSearchFields() throws Exception {
        CustomJsonObject reply = new CustomJsonObject("{\"moduleStatus\":1,\"questionNumber\":2,\"questionDetails\":{"
                + "\"isMultiChat\":1,\"chatReferenceId\":\"501\",\"databaseSearchFields\":{\"customerId\":\"Customer ID\",\"phone\":\"Phone\"},"
                + "\"nextChatStartTime\":\"[{\\\"chatId\\\":\\\"501\\\",\\\"questionNumber\\\":\\\"1\\\",\\\"startTime\\\":\\\"0\\\"},"
                + "{\\\"chatId\\\":\\\"601\\\",\\\"questionNumber\\\":\\\"3\\\",\\\"startTime\\\":\\\"120\\\"}]\","
                + "\"sopObject\":{\"sop\":[{\"subCategory\":\"Billing\",\"htmlContent\":\"<p>x</p>\"}]}}}");
        MultiChatSimulationQuestion question = (MultiChatSimulationQuestion) MultiChatSimulationQuestion.parse(new Question(), reply);

        assertEquals(1, question.getIsMultiChat());
        assertEquals("120", question.getMultiChatSimulationChats().get(1).getStartTime());
        assertEquals("601", question.getMultiChatSimulationChats().get(1).getChatId());
        assertEquals("customerId", question.getChatDatabaseFields().get(0).getKey());
        assertEquals("Billing", question.getChatSOP().getSopItems().get(0).getSubCategory());
    }
}
