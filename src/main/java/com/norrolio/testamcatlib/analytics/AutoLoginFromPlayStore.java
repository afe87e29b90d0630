/*
 * Receives the Play Store referrer broadcast and uses its referrer extra three ways: reports it to
 * a logging endpoint, starts the splash activity with the referrer attached, and hands the same
 * intent on to the analytics campaign receiver. The report's outcome only logs and shows a debug
 * toast, and the splash launch does not depend on it.
 */
package com.norrolio.testamcatlib.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norrolio.commonslib.network.params.RequestParams;
import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.DebugToast;
import com.norrolio.testamcatlib.activity.SvarSplashActivity;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiParams;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.ApiUtil;
import com.google.android.gms.analytics.CampaignTrackingReceiver;

public class AutoLoginFromPlayStore extends BroadcastReceiver {

    /**
     * Extra key read from the incoming broadcast and reused as the key under which the splash
     * activity receives the same value.
     */
    public static final String REFERRER = "referrer";

    @Override
    public void onReceive(Context context, Intent intent) {
        AMLog.d("AutoLoginFromPlayStore is called with data: " + intent.getExtras().get(REFERRER));

        hitAutoLoginApiFromPlayStore(intent.getExtras().getString(REFERRER), context);

        Intent mainIntent = new Intent(context, SvarSplashActivity.class);
        // A receiver's context is not an activity, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainIntent.putExtra(REFERRER, intent.getExtras().getString(REFERRER));
        context.startActivity(mainIntent);

        //google play store
        new CampaignTrackingReceiver().onReceive(context, intent);
    }

    /**
     * Sends the referrer string together with a success value of "0" and a fixed reason text,
     * building request parameters under the tag "RUN_LOGIN_TAG".
     */
    private void hitAutoLoginApiFromPlayStore(String autologinInfo, final Context context) {
        String succ = "0";
        String failReason = "null";
        try {
            failReason = "AutoLoginFromPlayStore: Data comes from playstore";
            succ = "0";
        } catch (Exception e) {
            succ = "null";
            e.printStackTrace();
        }
        // 1 = POST
        ApiParams params = new ApiParams(1, "https://api.example/api/v1/debugging/temporaryAutologinLog");
        params.addParamPair("autologinInfo", autologinInfo);
        params.addParamPair("isSuccess", succ);
        params.addParamPair("failedReason", failReason);

        RequestParams apiParams = params.createRequestParams("RUN_LOGIN_TAG");

        // Both callbacks only log and show a debug toast with the response data or error message;
        // nothing is retried or stored.
        ApiUtil.executePostRequest(context, ApiUtil.getRetrofitInterface().hitAutoLoginFailure(apiParams.getParameters()),
                apiParams, new ApiCallBacks() {
            @Override
            public void onApiSuccess(ApiResponse response) {
                AMLog.d("Login success" + response.getMessage());
                DebugToast.show(context, response.getData().toString());
            }

            @Override
            public void onApiError(Exception e) {
                AMLog.d("Login fail" + e.getMessage());
                DebugToast.show(context,e.getMessage());
            }
        });

    }


}
