package com.norrolio.testamcatlib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;

import com.norrolio.stubserver.StubServer;
import com.norrolio.testamcatlib.AppHost;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.UserFlow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The start and the links that log in by themselves: the recruiter's auto-login link,
 * the Play Store install referrer and the partner's web link.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final StubServer server = AppHost.startBackend();

    @After
    public void tearDown() {
        UserFlow.stop(server);
    }

    @Test
    public void launcherHandsOnToTheLoginScreen() throws Exception {
        Activity splash = AppHost.open(AppHost.boot());
        assertEquals(SvarSplashActivity.class, splash.getClass());

        Intent next = AppHost.nextScreen(splash, 3000);
        assertNotNull("the splash started no screen", next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        Activity login = AppHost.open(next);
        for (int id : new int[]{R.id.edtUserName, R.id.edtPassword, R.id.email_sign_in_button}) {
            View field = login.findViewById(id);
            assertNotNull(field);
            assertEquals(View.VISIBLE, field.getVisibility());
        }
    }

    private static final String AUTO_LOGIN = "\"username\":\"100000005\",\"password\":\"\",\"authkey\":\"AK-5005-autologin\"";

    @Test
    public void autoLoginLinkLogsInAndARelaunchShowsOnlyTheEndMessage() throws Exception {
        Activity splash = AppHost.open(UserFlow.autoLoginLink(AUTO_LOGIN, "\"formdata\":{}"));
        UserFlow.next(UserFlow.next(splash, LoginActivity.class), TermsConditionsActivity.class);

        Activity relaunchedLogin = UserFlow.next(AppHost.open(AppHost.boot()), LoginActivity.class);
        UserFlow.next(relaunchedLogin, AutoLoginEndMessageActivity.class);
        assertNull("the login screen went on after the end message", shadowOf(relaunchedLogin).getNextStartedActivity());
    }

    @Test
    public void installReferrerLogsIn() throws Exception {
        AppHost.boot();
        Application app = RuntimeEnvironment.getApplication();
        String json = "{\"login\":{" + AUTO_LOGIN + ",\"language\":\"en\",\"returnUrl\":\"\",\"partnerId\":1,\"isAutologin\":1},"
                + "\"region\":\"india\",\"register\":{\"formdata\":{}}}";
        String data = Base64.encodeToString(URLEncoder.encode(json, "UTF-8").getBytes("UTF-8"), Base64.NO_WRAP | Base64.NO_PADDING);
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", URLEncoder.encode("utm_content=" + data, "UTF-8")));
        UserFlow.idle(300);

        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(SvarSplashActivity.class.getName(), splash.getComponent().getClassName());
        UserFlow.next(UserFlow.next(AppHost.open(splash), LoginActivity.class), TermsConditionsActivity.class);
    }

    @Test
    public void partnerLinkLogsInThroughItsWebPage() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://shl.talentcentral.example/assessment"))
                .setComponent(AppHost.boot().getComponent());
        Activity login = UserFlow.next(AppHost.open(link), LoginActivity.class);
        WebView page = login.findViewById(R.id.web_view);
        assertNotNull("no partner web page", page);

        // Once loaded (the screen's own delayed auto-login check has run by then), the partner's
        // page hands the app its signed token through the JavaScript bridge.
        Thread.sleep(1500);
        String claims = "{\"sub\":\"100000004\",\"login\":{\"username\":\"100000004\",\"language\":\"en\",\"returnUrl\":\"\","
                + "\"partnerId\":2,\"isAutologin\":1},\"region\":\"india\",\"register\":{\"formdata\":{}}}";
        int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
        String unsigned = Base64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8), flags)
                + "." + Base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8), flags);
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("partner-signing-secret-7f3a".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        String token = unsigned + "." + Base64.encodeToString(mac.doFinal(unsigned.getBytes(StandardCharsets.UTF_8)), flags);
        Object bridge = shadowOf(page).getJavascriptInterface("Android");
        Method startAmcatApp = bridge.getClass().getMethod("startAmcatApp", String.class);
        startAmcatApp.invoke(bridge, "https://shl.talentcentral.example/start?token=" + token);

        UserFlow.next(login, TermsConditionsActivity.class);
    }
}
