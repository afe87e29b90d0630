package com.norrolio.testamcatlib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norrolio.commonslib.network.params.RequestParams;
import com.norrolio.commonslib.utils.ApiSignature;
import com.norrolio.commonslib.utils.Utility;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.adapter.ChooseModuleListingAdapter;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.enums.ModuleStatus;
import com.norrolio.testamcatlib.exceptions.BaseTestAmcatException;
import com.norrolio.testamcatlib.exceptions.CriticalValueInvalidException;
import com.norrolio.testamcatlib.model.ModuleInfo;
import com.norrolio.testamcatlib.model.TestDetailAmcat;
import com.norrolio.testamcatlib.network.APIConstants;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiParams;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.ApiUrl;
import com.norrolio.testamcatlib.network.ApiUtil;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.CustomJsonObject;
import com.norrolio.testamcatlib.views.ProceedButtonView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The candidate picks the optional modules of the test. user/choose-modules without chosenModules
 * offers them ({amcatId, optionalModules:[moduleInfo], recommendedModules:[moduleId]}); with the
 * ids of the ticked modules as chosenModules it returns the test ({amcatId, chosenModules}, the
 * compulsory modules added by the server), which goes to the module list.
 */
public class ChooseModuleActivity extends AmcatBaseActivity {

    private final ArrayList<ModuleInfo> offeredModules = new ArrayList<>();
    private ChooseModuleListingAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        extractParcelledData();
        setContentView(R.layout.activity_choose_module);
        setupToolbar(R.id.toolbar, CommonUtils.findString("title_activity_choose_module", R.string.title_activity_choose_module), false, false, true);
        menuActionEnable(false, true, false, false);
        offFocusFlag = 0;

        adapter = new ChooseModuleListingAdapter(this, R.layout.listitem_choose_module, offeredModules, true);
        ListView listView = findViewById(R.id.list_choose_module);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ModuleInfo module = offeredModules.get(position);
                module.setChecked(!module.isChecked());
                adapter.notifyDataSetChanged();
            }
        });

        ProceedButtonView proceedButton = findViewById(R.id.btn_proceed_choose_module);
        proceedButton.setText(CommonUtils.findString("label_button_proceed", R.string.label_button_proceed));
        // How many optional modules may be taken is the server's to check.
        proceedButton.setEnabled(true);
        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runChooseModulesApi(getChosenModuleIds());
            }
        });
        runChooseModulesApi(null);
    }

    private ArrayList<Integer> getChosenModuleIds() {
        ArrayList<Integer> moduleIds = new ArrayList<>();
        for (ModuleInfo module : offeredModules) {
            if (module.isChecked()) {
                moduleIds.add(module.getModuleId());
            }
        }
        return moduleIds;
    }

    /**
     * chosenModuleIds null asks for the offer; otherwise the choice is sent.
     */
    private void runChooseModulesApi(final ArrayList<Integer> chosenModuleIds) {
        showProgressDialog(CommonUtils.findString("msg_fetch_information", R.string.msg_fetch_information));
        ApiParams apiParams = new ApiParams(1, new ApiUrl(this, testAppStatus.getLoginDomain()).getURL("URL_CHOOSE_MODULE"));
        apiParams.addParamPair(APIConstants.AMCAT_ID, getAmcatId());
        if (chosenModuleIds != null) {
            apiParams.addParamPair(APIConstants.CHOSEN_MODULES, new JSONArray(chosenModuleIds).toString());
        }
        apiParams.addHeaderPair("X-Api-AuthToken", authDetail.getApiToken());
        apiParams.addHeaderPair("X-Api-Signature", ApiSignature.createSignature(authDetail.getApiToken(), authDetail.getApiSecretKey(),
                apiParams.getParamMap(), apiParams.getUrl(), Utility.getHttpMethodString(apiParams.getHttpMethod())));
        RequestParams requestParams = apiParams.createRequestParams("RUN_CHOOSE_MODULES_TAG");
        ApiUtil.executePostRequest(this, ApiUtil.getRetrofitInterface().chooseModules(requestParams.getHeaders(),
                requestParams.getParameters()), requestParams, new ApiCallBacks() {
            @Override
            public void onApiError(Exception e) {
                hideProgressDialog();
                BaseTestAmcatException.handleException(ChooseModuleActivity.this, e);
            }

            @Override
            public void onApiSuccess(ApiResponse apiResponse) {
                hideProgressDialog();
                try {
                    CustomJsonObject data = new CustomJsonObject((String) apiResponse.getData());
                    if (chosenModuleIds == null) {
                        showOffer(data);
                    } else {
                        startModuleListing(TestDetailAmcat.parse(data));
                    }
                } catch (JSONException | CriticalValueInvalidException e) {
                    onApiError(e);
                }
            }
        });
    }

    private void showOffer(CustomJsonObject data) throws JSONException, CriticalValueInvalidException {
        data.put(APIConstants.CHOSEN_MODULES, data.optJSONArray(APIConstants.OPTIONAL_MODULES));
        ArrayList<ModuleInfo> modules = TestDetailAmcat.parse(data).getChosenModules();
        JSONArray recommended = data.optJSONArray(APIConstants.RECOMMENDED_MODULES);
        offeredModules.clear();
        if (modules != null) {
            for (ModuleInfo module : modules) {
                for (int i = 0; recommended != null && i < recommended.length(); i++) {
                    if (recommended.optInt(i) == module.getModuleId()) {
                        module.setRecommended(true);
                    }
                }
                offeredModules.add(module);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void startModuleListing(TestDetailAmcat testDetailAmcat) {
        UserDatabaseHelper.emptyTableDataDB(getApplicationContext(), "tblModuleInfo");
        UserDatabaseHelper.insertModuleInfoAmcatTestDB(getApplicationContext(), testDetailAmcat.getChosenModules());
        if (testDetailAmcat.getChosenModules() != null && !testDetailAmcat.getChosenModules().isEmpty()) {
            testDetailAmcat.getChosenModules().get(0).setModuleStatus(ModuleStatus.getInstance(0));
        }
        testAppStatus.setResumeActivity(ModuleListingActivity.class.getName());
        testAppStatus.save(getApplicationContext());
        Intent intent = getBaseForwardIntent();
        intent.putExtra("EXTRA_TEST_DETAILS_AMCAT", testDetailAmcat);
        intent.setClass(this, ModuleListingActivity.class);
        startActivity(intent);
        finish();
    }
}
