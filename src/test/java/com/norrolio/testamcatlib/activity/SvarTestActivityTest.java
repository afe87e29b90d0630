package com.norrolio.testamcatlib.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.norrolio.stubserver.StubServer;
import com.norrolio.testamcatlib.AppHost;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.UserFlow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.nio.ByteBuffer;

/**
 * The audio test of an audio-test id with its spoken-language items, from the launcher
 * to the thank-you screen: the phone plays what it is given and its microphone hears a tone.
 */
@RunWith(RobolectricTestRunner.class)
public class SvarTestActivityTest {
    private final StubServer server = AppHost.startBackend();

    @After
    public void tearDown() {
        UserFlow.stop(server);
    }

    /** While set, the microphone hears nothing. */
    private volatile boolean silent;
    private int cantHear;

    @Test
    public void audioTestGoesFromTheAudioTestIdToTheThankYouScreen() throws Exception {
        Intent next = answerItems(openAudioTest());
        assertEquals(UploadScreenActivity.class.getName(), next.getComponent().getClassName());
        Activity upload = AppHost.open(next);
        UserFlow.next(upload, ThankYouScreen.class);
        // The answers went up; the microphone check's sample stays on the phone.
        assertArrayEquals(new String[]{"voice_clarify.wav"}, upload.getExternalFilesDir("svarRecordings").list());
    }

    @Test
    public void aSilentTakeIsAskedAgainOnceAndTheSpokenRetakeIsHeard() throws Exception {
        Activity test = openAudioTest();
        silent = true;
        Intent next = answerItems(test);
        assertEquals(1, cantHear);
        assertEquals(UploadScreenActivity.class.getName(), next.getComponent().getClassName());
    }

    /** From the launcher through the audio-test id, its form and the microphone check to the test screen. */
    private Activity openAudioTest() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowAudioRecord.setSourceProvider(recorder -> new ShadowAudioRecord.AudioRecordSource() {
            private long sample;

            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int size, boolean blocking) {
                for (int i = 0; i + 1 < size; i += 2) {
                    short value = silent ? 0 : (short) (8000 * Math.sin(2 * Math.PI * 440 * sample++ / 8000.0));
                    buffer.put((byte) value).put((byte) (value >> 8));
                }
                try {
                    Thread.sleep(size / 16);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });

        Activity login = UserFlow.loginScreen();
        UserFlow.tap(login, R.id.takeSvar);
        EditText svarId = ((TextInputLayout) UserFlow.shown(login, R.id.edtSvarLogin)).getEditText();
        svarId.setText("91234567890123");
        svarId.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Activity terms = UserFlow.next(login, TermsConditionsActivity.class);
        UserFlow.agree(terms);
        Activity registration = UserFlow.next(terms, RegistrationActivity.class);
        UserFlow.idle(1000);
        for (View v : UserFlow.views(registration.getWindow().getDecorView(), view -> view instanceof EditText || view instanceof CheckBox)) {
            if (v instanceof EditText) {
                ((EditText) v).setText("9876543210");
            } else {
                ((CheckBox) v).setChecked(true);
            }
        }
        UserFlow.tap(registration, R.id.btn_positive);
        Activity illustration = UserFlow.next(UserFlow.next(registration, DownloadAudioActivity.class), IllustrationActivity.class);
        UserFlow.tap(illustration, R.id.btn_proceed);
        Activity check = UserFlow.next(illustration, HeadphoneMicTestingActivity.class);
        check.findViewById(R.id.recorder_overlay_view).performClick();
        UserFlow.idle(2000);
        UserFlow.tap(check, R.id.btn_positive);
        UserFlow.idle(500);
        check.findViewById(R.id.recorder_overlay_view).performClick();
        UserFlow.idle(13000);
        UserFlow.tap(check, R.id.btn_positive);
        return UserFlow.next(check, SvarTestActivity.class);
    }

    /** Each item as a candidate answers it: the second option, or speaking until Submit; a take not heard is recorded again. */
    private Intent answerItems(Activity test) throws Exception {
        Intent next = null;
        for (int step = 0; step < 40 && next == null; step++) {
            UserFlow.idle(1500);
            View submit = UserFlow.shown(test, R.id.btn_submit);
            View footer = UserFlow.shown(test, R.id.txt_record_footer);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && UserFlow.find(dialog.getWindow().getDecorView(), "Record again") != null) {
                cantHear++;
                silent = false;
                UserFlow.tapDialog("Record again");
            } else if (submit != null && submit.isEnabled()) {
                if (footer != null && ((TextView) footer).getText().toString().startsWith("Speak")) {
                    UserFlow.idle(3000);
                }
                submit.performClick();
            } else if (UserFlow.shown(test, R.id.viewPlayButton) != null) {
                UserFlow.tap(test, R.id.viewPlayButton);
            } else if (test.findViewById(2) != null && test.findViewById(2).isShown()) {
                test.findViewById(2).performClick();
            }
            next = AppHost.nextScreen(test, 100);
        }
        return next;
    }
}
