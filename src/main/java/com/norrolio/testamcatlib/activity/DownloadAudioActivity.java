package com.norrolio.testamcatlib.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.norrolio.commonslib.network.RequestManager;
import com.norrolio.commonslib.network.params.RequestParams;
import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.ApiSignature;
import com.norrolio.commonslib.utils.Utility;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.model.SvarDetail;
import com.norrolio.testamcatlib.network.APIConstants;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiParams;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.ApiUrl;
import com.norrolio.testamcatlib.network.ApiUtil;
import com.norrolio.testamcatlib.utils.AudioRecoderUtil;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.CustomJsonObject;
import com.norrolio.testamcatlib.views.CustomTextView;
import com.norrolio.testamcatlib.views.ProceedButtonView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Start of a svar module: starts the test (svar/download-test-data) and fetches the audio files it
 * names and the headphone check sample (web/speakerTestingAudios/<file>) into the svarAudio
 * folder, puts the sample's path in the svar detail in place of the file name, and goes on to the
 * illustration. A failed call or download offers a retry.
 */
public class DownloadAudioActivity extends AmcatBaseActivity {

    private CustomTextView statusText;
    private View progressView;
    private ProceedButtonView retryButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        extractParcelledData();
        setContentView(R.layout.activity_download_audio);
        setupToolbar(R.id.toolbar, CommonUtils.findString("title_activity_download_audio", R.string.title_activity_download_audio), false, false, true);
        offFocusFlag = 0;
        statusText = findViewById(R.id.txt_download_audio_status);
        progressView = findViewById(R.id.progress_download_audio);
        retryButton = findViewById(R.id.btn_retry_download_audio);
        retryButton.setText(CommonUtils.findString("label_retry", R.string.label_retry));
        retryButton.setEnabled(true);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload();
            }
        });
        startDownload();
    }

    /**
     * svar/download-test-data starts the test on the server and names its audio files; they and
     * the headphone check sample are fetched before the illustration.
     */
    private void startDownload() {
        retryButton.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        statusText.setText(CommonUtils.findString("msg_downloading_audio", R.string.msg_downloading_audio));
        ApiParams apiParams = new ApiParams(1, new ApiUrl(this, testAppStatus.getLoginDomain()).getURL("URL_DOWNLOAD_SVAR_TEST_DATA"));
        apiParams.addParamPair(APIConstants.AMCAT_ID, getAmcatId());
        if (svarDetail != null && svarDetail.getSvarId() != null) {
            apiParams.addParamPair(APIConstants.PARAM_SVAR_ID, svarDetail.getSvarId());
        }
        apiParams.addHeaderPair("X-Api-AuthToken", authDetail.getApiToken());
        apiParams.addHeaderPair("X-Api-Signature", ApiSignature.createSignature(authDetail.getApiToken(), authDetail.getApiSecretKey(),
                apiParams.getParamMap(), apiParams.getUrl(), Utility.getHttpMethodString(apiParams.getHttpMethod())));
        RequestParams requestParams = apiParams.createRequestParams("RUN_DOWNLOAD_SVAR_TEST_DATA_TAG");
        ApiUtil.executePostRequest(this, ApiUtil.getRetrofitInterface().downloadSvarTestData(requestParams.getHeaders(),
                requestParams.getParameters()), requestParams, new ApiCallBacks() {
            @Override
            public void onApiSuccess(ApiResponse apiResponse) {
                List<String> audioUrls = new ArrayList<>();
                try {
                    JSONArray audioFiles = new CustomJsonObject((String) apiResponse.getData()).getJSONArray(APIConstants.AUDIO_FILES);
                    for (int i = 0; audioFiles != null && i < audioFiles.length(); i++) {
                        audioUrls.add(audioFiles.getString(i));
                    }
                } catch (JSONException e) {
                    onApiError(e);
                    return;
                }
                downloadAudio(audioUrls);
            }

            @Override
            public void onApiError(Exception e) {
                AMLog.e(e);
                showRetry();
            }
        });
    }

    private void downloadAudio(final List<String> audioUrls) {
        final String identifier = svarDetail != null ? svarDetail.getHeadphoneClarityFileIdentifier() : null;
        final boolean needsSample = identifier != null && !identifier.isEmpty() && CommonUtils.getFileByPath(identifier) == null;
        final String url = new ApiUrl(this, testAppStatus.getLoginDomain()).getURL("URL_SVAR_CLARITY_AUDIO") + identifier;
        final String path = AudioRecoderUtil.getFilename(getApplicationContext(), "svarAudio", "", identifier);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isFetched = true;
                for (String audioUrl : audioUrls) {
                    String audioPath = AudioRecoderUtil.getFilename(getApplicationContext(), "svarAudio", "", Uri.parse(audioUrl).getLastPathSegment());
                    isFetched = isFetched && audioPath != null && download(audioUrl, audioPath);
                }
                final boolean isDownloaded = isFetched && (!needsSample || (path != null && download(url, path)));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        if (!isDownloaded) {
                            showRetry();
                            return;
                        }
                        if (needsSample) {
                            // The detail is kept as Gson JSON (tblSvarDetails); the same form carries the local path.
                            JsonObject detailJson = new Gson().toJsonTree(svarDetail).getAsJsonObject();
                            detailJson.addProperty(APIConstants.HEADPHONE_CLARITY_FILE_IDENTIFIER, path);
                            svarDetail = new Gson().fromJson(detailJson, SvarDetail.class);
                            UserDatabaseHelper.insertSvarDetailInDB(getApplicationContext(), svarDetail,
                                    svarDetail.getModuleInfo() != null ? svarDetail.getModuleInfo().getPid() : 0);
                        }
                        startNextActivity();
                    }
                });
            }
        }).start();
    }

    private void showRetry() {
        progressView.setVisibility(View.GONE);
        retryButton.setVisibility(View.VISIBLE);
        statusText.setText(CommonUtils.findString("msg_download_audio_failed", R.string.msg_download_audio_failed));
    }

    private boolean download(String url, String path) {
        try (Response response = RequestManager.getHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return false;
            }
            try (InputStream input = response.body().byteStream(); FileOutputStream output = new FileOutputStream(path)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = input.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                }
            }
            return true;
        } catch (IOException e) {
            AMLog.e(e);
            return false;
        }
    }

    @Override
    protected void startNextActivity() {
        testAppStatus.setResumeActivity(IllustrationActivity.class.getName());
        testAppStatus.save(getApplicationContext());
        Intent intent = getBaseForwardIntent();
        intent.setClass(this, IllustrationActivity.class);
        startActivity(intent);
        finish();
    }
}
