package com.norrolio.testamcatlib.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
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
import com.norrolio.testamcatlib.Screens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * The audio test of an audio-test id (J25) with its spoken-language items (J24), from the launcher
 * to the thank-you screen: the phone plays what it is given and its microphone hears a tone.
 */
@RunWith(RobolectricTestRunner.class)
public class SvarTestActivityTest {
    private final StubServer server = AppHost.startBackend();

    @After
    public void tearDown() {
        System.clearProperty("amcat.backend.url");
        server.stop();
    }

    @Test
    public void audioTestGoesFromTheAudioTestIdToTheThankYouScreen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowAudioRecord.setSourceProvider(recorder -> new ShadowAudioRecord.AudioRecordSource() {
            private long sample;

            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int size, boolean blocking) {
                for (int i = 0; i + 1 < size; i += 2) {
                    short value = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample++ / 8000.0));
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

        Activity login = Screens.next(Screens.open(AppHost.boot()), 3000, LoginActivity.class);
        Activity message = Screens.next(login, 2000, LoginMessageActivity.class);
        Screens.tap(message, "btnProceedLoginMessage");
        login = Screens.next(message, 3000, LoginActivity.class);
        Screens.tap(login, "takeSvar");
        EditText svarId = ((TextInputLayout) Screens.view(login, "edtSvarLogin")).getEditText();
        svarId.setText("91234567890123");
        svarId.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Activity terms = Screens.next(login, 5000, TermsConditionsActivity.class);
        ((CheckBox) Screens.view(terms, "checkbox_agree_disagree")).setChecked(true);
        Screens.tap(terms, "btn_proceed_terms_conditions");
        Activity registration = Screens.next(terms, 3000, RegistrationActivity.class);
        Screens.run(1000);
        for (View v : Screens.views(registration.getWindow().getDecorView(), new ArrayList<>())) {
            if (v instanceof EditText && v.isShown()) {
                ((EditText) v).setText("9876543210");
            } else if (v instanceof CheckBox && v.isShown()) {
                ((CheckBox) v).setChecked(true);
            }
        }
        Screens.tap(registration, "btn_positive");
        Activity download = Screens.next(registration, 5000, DownloadAudioActivity.class);
        Activity illustration = Screens.next(download, 5000, IllustrationActivity.class);
        Screens.tap(illustration, "btn_proceed");
        Activity check = Screens.next(illustration, 2000, HeadphoneMicTestingActivity.class);
        check.findViewById(R.id.recorder_overlay_view).performClick();
        Screens.run(2000);
        Screens.tap(check, "btn_positive");
        Screens.run(500);
        check.findViewById(R.id.recorder_overlay_view).performClick();
        Screens.run(13000);
        Screens.tap(check, "btn_positive");
        Activity test = Screens.next(check, 3000, SvarTestActivity.class);

        // Each item as a candidate answers it: the second option, or speaking until Submit.
        Intent next = null;
        for (int step = 0; step < 40 && next == null; step++) {
            Screens.run(1500);
            View submit = Screens.view(test, "btn_submit");
            View footer = Screens.view(test, "txt_record_footer");
            if (submit != null && submit.isEnabled()) {
                if (footer != null && ((TextView) footer).getText().toString().startsWith("Speak")) {
                    Screens.run(3000);
                }
                submit.performClick();
            } else if (Screens.view(test, "viewPlayButton") != null) {
                Screens.tap(test, "viewPlayButton");
            } else if (test.findViewById(2) != null && test.findViewById(2).isShown()) {
                test.findViewById(2).performClick();
            }
            next = AppHost.nextScreen(test, 100);
        }
        assertEquals(UploadScreenActivity.class.getName(), next.getComponent().getClassName());
        Activity upload = Screens.open(next);
        Screens.next(upload, 5000, ThankYouScreen.class);
        // The answers went up; the microphone check's sample stays on the phone.
        assertArrayEquals(new String[]{"voice_clarify.wav"}, upload.getExternalFilesDir("svarRecordings").list());
    }
}
