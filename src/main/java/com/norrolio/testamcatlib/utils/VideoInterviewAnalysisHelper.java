/*
 * Runs a device check for a video interview: it zips a test recording, uploads it to a
 * verify-upload endpoint, then polls an analysis-status endpoint until audio and video results
 * arrive. Work starts on a background thread; every dialog update is sent as a Message to a
 * main-looper Handler, which applies it only while the dialog is visible. The upload response
 * supplies analysisId. A successful connection message then starts the polling runnable, which
 * reads that id and the auth details loaded during upload. Outcomes are kept in three single-value
 * status lists and the hasReadyToGo flag, which callers read once the dialog settles.
 */
package com.norrolio.testamcatlib.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.norrolio.commonslib.network.params.RequestParams;
import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.ApiSignature;
import com.norrolio.commonslib.utils.Utility;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.fragments.dialogs.VIAnalysisDialogFragment;
import com.norrolio.testamcatlib.model.Answer;
import com.norrolio.testamcatlib.model.AuthDetails;
import com.norrolio.testamcatlib.model.TestAppStatus;
import com.norrolio.testamcatlib.model.UserDetails;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiParams;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.ApiUrl;
import com.norrolio.testamcatlib.network.ApiUtil;
import com.norrolio.testamcatlib.network.FileRequestParams;
import com.norrolio.testamcatlib.network.MultipartRequestHandler;
import com.norrolio.testamcatlib.repository.VideoInterviewHelper;
import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Create one instance per check, call startAnalysis once, and read isReadyToGo and the status
 * getters afterwards.
 */
public class VideoInterviewAnalysisHelper {

   /**
    * Set by cancelAnalysis; it is checked only before a poll is rescheduled, so a request already
    * running still delivers its result.
    */
   private boolean hasAnalysisCancel = false;

   /**
    * Becomes true only in setProceed and is reset to false by each failure branch, so it reflects
    * the most recent outcome applied to the dialog.
    */
   private boolean hasReadyToGo = false;

   private VIAnalysisDialogFragment analysisDialog;

   private TestAppStatus testAppStatus;

   private UserDetails userDetails;

   private AuthDetails authDetails;

   /**
    * Holds at most one value, because each writer clears it before adding; 2 is stored for an
    * upload, network or analysis-request failure.
    */
   private ArrayList<Integer> networkStatusList = new ArrayList<>();

   /**
    * Holds 1 after the server reports audio error 1; it is emptied by a failed upload.
    */
   private ArrayList<Integer> audioStatusList = new ArrayList<>();

   /**
    * Holds 1 after the server reports video error 1 outside audio-only mode; it is emptied by a
    * failed upload.
    */
   private ArrayList<Integer> videoStatusList = new ArrayList<>();

   private Answer answer;

   private Context context;

   /**
    * -1 means no id has been received yet; hitAnalysisApi then shows a server error instead of
    * polling.
    */
   private int analysisId = -1;

   public VideoInterviewAnalysisHelper(Context context, VIAnalysisDialogFragment viAnalysisDialogFragment, Answer answer){

      this.analysisDialog = viAnalysisDialogFragment;
      // Loaded here so the audio-only check can run before any network call; getUploadApiParams
      // reloads it only if it is null.
      testAppStatus = TestAppStatus.fromJson(PrefUtil.readString(context, "PREF_KEY_TEST_APP_STATUS"));
      // In audio-only mode the video row is hidden, and parseAnalysisData later treats video as
      // passed.
      if(testAppStatus.isAudioModule()) {
         analysisDialog.hideVideoStack();
      }
      this.context = context;
      this.answer = answer;

   }

   /**
    * Each message carries its Integer value in obj; handleMessage copies it into arg1 so the
    * setters can branch on it. Messages that arrive while the dialog is hidden or null are
    * dropped, and their side effects, including starting the poll, are lost.
    */
   @SuppressLint("HandlerLeak")
   private Handler mainThreadHandler = new Handler(Looper.getMainLooper()){
      @Override
      public void handleMessage(Message msg) {
         super.handleMessage(msg);
         msg.arg1 = (Integer) msg.obj;
         if(analysisDialog != null && analysisDialog.isVisible()) {
            performUiAction(msg);
         }
      }

      // Dispatches on the What codes; an unknown code does nothing.
      private void performUiAction(Message msg) {
         switch (msg.what) {
            case What.TOGGLE_CONNECTION_ICON:
               setConnectionStatus(msg);
               break;
            case What.TOGGLE_AUDIO_ICON:
               setAudioStatus(msg);
               break;
            case What.TOGGLE_VIDEO_ICON:
               setVideoStatus(msg);
               break;
            case What.OK_PROCEED:
               setProceed(msg);
               break;
            case What.RECORD_AGAIN:
               setRecordAgain(msg);
               break;
            case What.ERROR_PROCEED:
               setErrorProceed(msg);
               break;

            case What.ANALYSIS_API_ERROR:
               setAnalysisApiError(msg);
               break;
            default:
               break;
         }
      }

      // Marks all three checks as failed and enables the OK button; no code in this class sends
      // ERROR_PROCEED.
      private void setErrorProceed(Message msg) {
         analysisDialog.setIvConnectionStatus(false);
         analysisDialog.setIvVideoStatus(false);
         analysisDialog.setIvAudioStatus(false);
         analysisDialog.setCtvVideoMessage(false);
         analysisDialog.setCtvAudioMessage(false);
         analysisDialog.setCtvOk();
      }

      // Leaves the connection icon as it was, since the upload already succeeded, and clears the
      // ready flag.
      private void setAnalysisApiError(Message msg) {
         analysisDialog.setIvVideoStatus(false);
         analysisDialog.setIvAudioStatus(false);
         analysisDialog.setCtvVideoMessage(false);
         analysisDialog.setCtvAudioMessage(false);
         analysisDialog.setCtvOk();
         hasReadyToGo = false;
      }

      // Only clears the audio and video indicators, without enabling OK; no code in this class
      // sends RECORD_AGAIN.
      private void setRecordAgain(Message msg) {
         analysisDialog.setIvVideoStatus(false);
         analysisDialog.setIvAudioStatus(false);
         analysisDialog.setCtvVideoMessage(false);
         analysisDialog.setCtvAudioMessage(false);
      }

      // This is the only place where hasReadyToGo becomes true.
      private void setProceed(Message msg) {
         analysisDialog.setCtvOk();
         hasReadyToGo = true;
         analysisDialog.setCtvReadyMessage(true);
         analysisDialog.setCtvCompatibilityMessage(CommonUtils.findString("video_interview_analysis_ready", R.string.video_interview_analysis_ready));
         analysisDialog.setHeaderText(CommonUtils.findString("video_interview_device_testing_successful", R.string.video_interview_device_testing_successful));
      }

      // 0 means the audio error was found and the next poll is awaited, 1 means it passed, and 2
      // is the final failure that shows the not-compatible header and the OK button. Other values
      // are ignored.
      private void setAudioStatus(Message msg) {
         if (msg.arg1 == 0) {
            analysisDialog.setIvAudioStatus(false);
            analysisDialog.setCtvAudioMessage(true);
            hasReadyToGo = false;
         } else if (msg.arg1 == 1) {
            analysisDialog.setIvAudioStatus(true);
         } else if (msg.arg1 == 2) {
            analysisDialog.setIvAudioStatus(false);
            analysisDialog.setCtvAudioMessage(true);
            analysisDialog.setCtvOk();
            analysisDialog.setCtvReadyMessage(true);
            analysisDialog.setCtvCompatibilityMessage(CommonUtils.findString("video_interview_not_compatible", R.string.video_interview_not_compatible));
            analysisDialog.setHeaderText(CommonUtils.findString("video_interview_device_testing_failed", R.string.video_interview_device_testing_failed));
            hasReadyToGo = false;
         }
      }

      // Same 0/1/2 handling as setAudioStatus, applied to the video row.
      private void setVideoStatus(Message msg) {
         if (msg.arg1 == 0) {
            analysisDialog.setIvVideoStatus(false);
            analysisDialog.setCtvVideoMessage(true);
            hasReadyToGo = false;
         } else if (msg.arg1 == 1) {
            analysisDialog.setIvVideoStatus(true);
         } else if (msg.arg1 == 2) {
            analysisDialog.setIvVideoStatus(false);
            analysisDialog.setCtvVideoMessage(true);
            hasReadyToGo = false;
            analysisDialog.setCtvReadyMessage(true);
            analysisDialog.setCtvCompatibilityMessage(CommonUtils.findString("video_interview_not_compatible", R.string.video_interview_not_compatible));
            analysisDialog.setHeaderText(CommonUtils.findString("video_interview_device_testing_failed", R.string.video_interview_device_testing_failed));
            analysisDialog.setCtvOk();
         }
      }

      // Value 1 means the upload succeeded: it turns the connection icon on and starts polling.
      // Value 0 marks every check as failed and ends the flow with OK.
      private void setConnectionStatus(Message msg) {
         if (msg.arg1 == 1) {
            analysisDialog.setIvConnectionStatus(true);
            // Runs on the main thread, so the Handler created in hitAnalysisApi binds to the main
            // looper.
            hitAnalysisApi();
         } else if (msg.arg1 == 0) {
            analysisDialog.setIvConnectionStatus(false);
            analysisDialog.setIvVideoStatus(false);
            analysisDialog.setIvAudioStatus(false);
            analysisDialog.setCtvInternetMessage(true);
            analysisDialog.setCtvOk();
            analysisDialog.setCtvReadyMessage(true);
            analysisDialog.setCtvCompatibilityMessage(CommonUtils.findString("video_interview_not_compatible", R.string.video_interview_not_compatible));
            analysisDialog.setHeaderText(CommonUtils.findString("video_interview_device_testing_failed", R.string.video_interview_device_testing_failed));
            hasReadyToGo = false;
         }
      }
   };

   /**
    * Starts polling with the id from the upload response; if no id was stored, it reports a server
    * error instead.
    */
   private void hitAnalysisApi() {
      if(analysisId == -1) {
         analysisDialog.setSomethingWentWrong(CommonUtils.findString("msg_server_error", R.string.msg_server_error), false);
      }else {
         // A plain Handler() takes the calling thread's looper, which here is the main looper, so
         // every poll and re-post runs on that thread.
         Handler handler = new Handler();
         handler.post(new AnalysisRunnable(handler));
      }
   }

   /**
    * Makes one status request per run and re-posts itself on the same handler until a final
    * audio/video result arrives or the check is cancelled.
    */
   private class AnalysisRunnable implements Runnable {

      private Handler handler;

      AnalysisRunnable(Handler handler) {
         this.handler = handler;
      }

      @Override
      public void run() {
         ApiParams params = new ApiParams(1, new ApiUrl(context, testAppStatus.getLoginDomain()).getURL("URL_GET_CHECK_VIDEO_ANALYSIS_STATUS"));
         params.addParamPair("id", String.valueOf(analysisId));
         // authDetails is filled in getUploadApiParams, which runs before the upload whose success
         // starts this poll.
         params.addHeaderPair("X-Api-AuthToken", authDetails.getApiToken());
         // The signature covers the token, the secret, the parameter map, the URL and the HTTP
         // method, so it must be computed after all params are added and before the signature
         // header is added.
         String signature = ApiSignature.createSignature(authDetails.getApiToken(), authDetails.getApiSecretKey(), params.getParamMap(),
                 params.getUrl(), Utility.getHttpMethodString(params.getHttpMethod()));

         AMLog.d("QuestionActivity secret signature key : "+signature);
         params.addHeaderPair("X-Api-Signature", signature);
         RequestParams requestParams = params.createRequestParams(2);


         Call<ResponseBody> response = ApiUtil.getRetrofitInterface().getCheckVideoAnalysisStatus(requestParams.getHeaders(),requestParams.getParameters());
         ApiUtil.executePostRequest(context,response,requestParams, new ApiCallBacks() {
            @Override
            public void onApiSuccess(ApiResponse apiResponse) {
               AMLog.d("onApiSuccess() called with: Video analysis api = [" + apiResponse.getData() + "]");
               try {
                  parseAnalysisData(apiResponse);
               } catch (JSONException e) {
                  e.printStackTrace();
                  // A response that cannot be parsed counts like a request failure: the dialog
                  // shows the API error, network status becomes 2, and no further poll is
                  // scheduled.
                  Message.obtain(mainThreadHandler, What.ANALYSIS_API_ERROR, 0).sendToTarget();
                  networkStatusList.clear();
                  networkStatusList.add(2);
               }
            }

            // For example, with
            // {"videoChecked":true,"videoErrors":[1],"audioChecked":true,"audioErrors":[]} outside
            // audio-only mode, video is sent 0 and recorded as 1, audio is sent 1 and completes,
            // and the final block then sends video 2, which shows the failed header.
            private void parseAnalysisData(ApiResponse apiResponse) throws JSONException {
               boolean videoAnalysisCompleted = false;
               JSONObject jsonObject = new JSONObject(apiResponse.getData().toString());
               boolean videoChecked = jsonObject.optBoolean("videoChecked", false);
               // Only the first entry of the error array is examined; any code other than 1 counts
               // as a pass.
               if(videoChecked) {
                  JSONArray jsonArrayVideoErrors = jsonObject.optJSONArray("videoErrors");
                  if (jsonArrayVideoErrors.length() > 0) {
                     int videoError = jsonArrayVideoErrors.optInt(0);
                     // In audio-only mode, video error 1 is ignored and video is reported as
                     // passed.
                     if (videoError == 1 && !testAppStatus.isAudioModule()) {
                        Message.obtain(mainThreadHandler, What.TOGGLE_VIDEO_ICON, 0).sendToTarget();
                        videoStatusList.clear();
                        videoStatusList.add(1);
                     } else {
                        Message.obtain(mainThreadHandler, What.TOGGLE_VIDEO_ICON, 1).sendToTarget();
                        videoAnalysisCompleted = true;
                     }
                  } else {
                     Message.obtain(mainThreadHandler, What.TOGGLE_VIDEO_ICON, 1).sendToTarget();
                     videoAnalysisCompleted = true;
                  }
               }

               // Audio uses the same rules as video, except that audio error 1 counts in every
               // mode.
               boolean audioAnalysisCompleted = false;
               boolean audioChecked = jsonObject.optBoolean("audioChecked", false);
               if(audioChecked) {
                  JSONArray jsonArrayAudioErrors = jsonObject.optJSONArray("audioErrors");
                  if (jsonArrayAudioErrors.length() > 0) {
                     int audioError = jsonArrayAudioErrors.optInt(0);
                     if (audioError == 1) {
                        Message.obtain(mainThreadHandler, What.TOGGLE_AUDIO_ICON, 0).sendToTarget();
                        audioStatusList.clear();
                        audioStatusList.add(1);
                     } else {
                        Message.obtain(mainThreadHandler, What.TOGGLE_AUDIO_ICON, 1).sendToTarget();
                        audioAnalysisCompleted = true;
                     }
                  } else {
                     Message.obtain(mainThreadHandler, What.TOGGLE_AUDIO_ICON, 1).sendToTarget();
                     audioAnalysisCompleted = true;
                  }
               }

               // A final verdict needs the audio result, plus the video result unless in
               // audio-only mode; otherwise the loop polls again.
               if(audioChecked && (videoChecked || testAppStatus.isAudioModule())) {
                  if(testAppStatus.isAudioModule())
                     videoAnalysisCompleted = true;

                  // If both passed, the dialog is set to proceed. Otherwise each failed side gets
                  // value 2, which shows the not-compatible message and clears the ready flag.
                  if (audioAnalysisCompleted && videoAnalysisCompleted) {
                     Message.obtain(mainThreadHandler, What.OK_PROCEED, 1).sendToTarget();
                  } else {
                     if (!audioAnalysisCompleted)
                        Message.obtain(mainThreadHandler, What.TOGGLE_AUDIO_ICON, 2).sendToTarget();
                     if (!videoAnalysisCompleted)
                        Message.obtain(mainThreadHandler, What.TOGGLE_VIDEO_ICON, 2).sendToTarget();
                  }

               } else {
                  // analysis not finished yet, poll again
                  if (hasAnalysisCancel) return;
                  // Re-posts this same instance after 5000 ms, so a check keeps polling until a
                  // final result, a request error or cancellation.
                  handler.postDelayed(AnalysisRunnable.this, 5000);
               }
            }

            @Override
            public void onApiError(Exception e) {
               AMLog.d("onApiError() called with: Video analysis api = [" + e.getMessage() + "]");
               // A failed status request ends polling: no re-post is made, and network status is
               // recorded as 2.
               Message.obtain(mainThreadHandler, What.ANALYSIS_API_ERROR, 0).sendToTarget();
               networkStatusList.clear();
               networkStatusList.add(2);
            }
         });
      }
   }

   /**
    * Message codes for mainThreadHandler; they are plain int constants and are not used as an
    * annotation.
    */
   private @interface What {
      int TOGGLE_CONNECTION_ICON = 1;
      int TOGGLE_AUDIO_ICON = 2;
      int TOGGLE_VIDEO_ICON = 3;
      int OK_PROCEED = 4;
      int RECORD_AGAIN = 5;
      int ERROR_PROCEED = 6;
      int ANALYSIS_API_ERROR = 8;
   }

   /*
         BEGIN UPLOAD VIDEO INTERVIEW ANSWER FILE THAT INCLUDE video record
          */

   public void startAnalysis() {
      // Runs off the main thread because it builds the zip and starts the upload.
      new Thread(new UploadRunnable()).start();

   }

   private class UploadRunnable implements Runnable {
      @Override
      public void run() {
         AMLog.d("run() called");
         // Writes av.zip under the answer's proof-image path; startUpload then reads that file.
         VideoInterviewHelper.createVideoInterviewAnswerZip(answer.getAnswerProofImagePath(), context, answer, userDetails, true);
         // getUploadApiParams also loads userDetails and authDetails, which the upload callbacks
         // and the later polling use.
         startUpload(getUploadApiParams());
      }
   }

   /**
    * Loads missing user, auth and app-status data from the database or preferences, then builds
    * the signed verify-upload request that asks the server to analyse the file.
    */
   private ApiParams getUploadApiParams(){

      if(userDetails == null) {
         CommonUtils.saveLogBeforeFetchingUserDetails(context,"Class: "+this.getClass().getSimpleName(), " method name: " +
                 (this.getClass().getEnclosingMethod()==null? this.getClass().getName() : this.getClass().getEnclosingMethod().getName()),"", false,"");
         userDetails = UserDatabaseHelper.fetchUserDetailDB(context);
      }

      if(authDetails == null) {
         authDetails = UserDatabaseHelper.fetchAuthDetailDB(context);
      }

      if(testAppStatus == null)
         testAppStatus = TestAppStatus.fromJson(PrefUtil.readString(context, "PREF_KEY_TEST_APP_STATUS"));


      // Signed with the same scheme as the status request: token, secret, parameter map, URL and
      // method, with the signature header added last.
      ApiParams params = new ApiParams(1, new ApiUrl(context, testAppStatus.getLoginDomain()).getURL("URL_GET_VERIFY_UPLOAD"));
      params.addParamPair("shouldAnalyze", String.valueOf(true));
      params.addParamPair("fieldName", "avTesting");
      params.addParamPair("fileType", "video");
      params.addParamPair("frameOrientation", String.valueOf(0));
      params.addHeaderPair("X-Api-AuthToken", authDetails.getApiToken());
      String signature = ApiSignature.createSignature(authDetails.getApiToken(), authDetails.getApiSecretKey(), params.getParamMap(),
              params.getUrl(), Utility.getHttpMethodString(params.getHttpMethod()));

      AMLog.d("QuestionActivity secret signature key : "+signature);
      params.addHeaderPair("X-Api-Signature", signature);
      return params;
   }

   /**
    * Without connectivity it marks the connection as failed and stops. Otherwise it sends the zip
    * as a multipart file under the avTesting field, and the result reaches apiCallback.
    */
   private void startUpload(ApiParams params){
      if(!Utility.isConnectingToInternet(context)){
         Message.obtain(mainThreadHandler, What.TOGGLE_CONNECTION_ICON, 0).sendToTarget();
         noNetwork();
         return;
      }

      String zipPath = answer.getAnswerProofImagePath()+"/av.zip";
      if(zipPath == null){
         analysisDialog.setSomethingWentWrong(CommonUtils.findString("msg_enough_data_missing", R.string.msg_enough_data_missing), false);
         return;
      }

      // The key matches the fieldName parameter, "avTesting", that is sent in the signed params.
      HashMap<String, String> urlFileMap = new HashMap<>();
      urlFileMap.put("avTesting", zipPath);

      FileRequestParams fileRequestParams = new FileRequestParams(1,
              new ApiUrl(context, testAppStatus.getLoginDomain()).getURL("URL_GET_VERIFY_UPLOAD"), params.getHeaderMap(),
              params.getParamMap(), urlFileMap, "upload testing video.");

      MultipartRequestHandler multipartRequestHandler = new MultipartRequestHandler(context ,new ApiUrl(context, testAppStatus.getLoginDomain())
              .getURL("URL_GET_VERIFY_UPLOAD"), fileRequestParams, true, apiCallback);
      AMLog.d("Uploading started for video interview testing video zip ");
      CommonUtils.saveLogIntoDB(context, "VideoInterviewAnalysisHelper: startUpload():  Uploading start for testing video: "+ answer.toString(),
              " ","info", "", false, userDetails!= null? userDetails.getAmcatId() : "");
      // Called directly on the upload thread that startAnalysis created.
      multipartRequestHandler.doInBackground();
   }

   /**
    * Handles the upload response. On success it stores analysisId and sends connection value 1,
    * which starts polling on the main thread; any other outcome sends connection value 0.
    */
   private ApiCallBacks apiCallback = new ApiCallBacks() {
      @Override
      public void onApiSuccess(ApiResponse apiResponse) {
         parseUploadData(apiResponse);
         CommonUtils.saveLogIntoDB(context, "VideoInterviewAnalysisHelper: onApiSuccess():  Uploading SUCCESS for testing video", apiResponse.getData().toString(),
                 "info","", false, userDetails!= null? userDetails.getAmcatId() : "");
      }

      private void parseUploadData(ApiResponse apiResponse) {
         try {
            JSONObject jsonObject = new JSONObject(apiResponse.getData().toString());
            // optBoolean yields false when the key is absent, so a response without isSuccess is
            // treated as a failed upload.
            boolean isSuccess = jsonObject.optBoolean("isSuccess");
            if(!isSuccess) {
               Message.obtain(mainThreadHandler, What.TOGGLE_CONNECTION_ICON, 0).sendToTarget();
               slowNetworkStatus();
            }
            else {
               // This must be stored before the connection message is sent, because hitAnalysisApi
               // reads it when that message is handled.
               analysisId = jsonObject.optInt("id");

               if(analysisId == -1) {
                  throw new JSONException("Failed to get analysis id from verify_upload api.");
               }

               Message.obtain(mainThreadHandler, What.TOGGLE_CONNECTION_ICON, 1).sendToTarget();
            }
         } catch (JSONException e) {
            e.printStackTrace();
            Message.obtain(mainThreadHandler, What.TOGGLE_CONNECTION_ICON, 0).sendToTarget();
            slowNetworkStatus();
         }
      }

      @Override
      public void onApiError(Exception error) {
         AMLog.e("Exception while uploading "+error);
         CommonUtils.saveLogIntoDB(context, "VideoInterviewAnalysisHelper: onApiError():  Uploading FAILED for testing video: ", error.getMessage(),
                 "info","", false, userDetails!= null? userDetails.getAmcatId() : "");
         Message.obtain(mainThreadHandler, What.TOGGLE_CONNECTION_ICON, 0).sendToTarget();
         slowNetworkStatus();
      }

      // Clears all three lists and records network failure 2, so the getters report only the
      // network failure.
      private void slowNetworkStatus() {
         networkStatusList.clear();
         audioStatusList.clear();
         videoStatusList.clear();
         networkStatusList.add(2);
      }
   };

   /**
    * Used when there is no connectivity; unlike slowNetworkStatus, it leaves the audio and video
    * lists as they are.
    */
   private void noNetwork() {
      networkStatusList.clear();
      networkStatusList.add(2);
   }

   /**
    * Only stops further re-posts of the poll; a pending upload or a request already in flight
    * still runs and can update the dialog.
    */
   public void cancelAnalysis() {
      hasAnalysisCancel = true;
   }

   public boolean isReadyToGo() {
      return hasReadyToGo;
   }

   /**
    * Returns an empty array until a failure is recorded, and otherwise a single-element array such
    * as [2].
    */
   public JsonArray getNetworkStatus() {
      JsonArray jsonArray = new JsonArray();
      if(networkStatusList.size()==0) {
         return jsonArray;
      }
      jsonArray.add(networkStatusList.get(0));
      return jsonArray;
   }

   /**
    * Returns [] or [1]; 1 is stored only when the server reports audio error 1.
    */
   public JsonArray getAudioStatus() {
      JsonArray jsonArray = new JsonArray();
      if(audioStatusList.size()==0) {
         return jsonArray;
      }
      jsonArray.add(audioStatusList.get(0));
      return jsonArray;
   }

   /**
    * Returns [] or [1]; 1 is stored only for video error 1 outside audio-only mode.
    */
   public JsonArray getVideoStatus() {
      JsonArray jsonArray = new JsonArray();
      if(videoStatusList.size()==0) {
         return jsonArray;
      }
      jsonArray.add(videoStatusList.get(0));
      return jsonArray;
   }
}
