/*
 * Shows a warning alert over a transparent window stating the attempt count taken from the
 * intent's count extra, which is 0 if absent. Its OK button dismisses the alert and closes the
 * activity.
 */
package com.norrolio.testamcatlib.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.model.DialogMetaData;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.TestUtil;

public class WarningAutoProcDialogActivity extends AppCompatActivity {

    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.activity_dialog);
        if (getIntent() != null) {
            int count = getIntent().getIntExtra("count", 0);
            showWarningAlert(count);
        }
    }

    private void showWarningAlert(int count) {
        String attempt = CommonUtils.findString("you_have_attempted", R.string.you_have_attempted);

        // The message is the localized prefix, a space, then the count; count 3 gives the prefix
        // followed by " 3".
        String msg = attempt + " " + count;

        DialogMetaData dialogMetaData = new DialogMetaData(msg, null, CommonUtils.findString("ok", R.string.ok), false, false, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // alertDialog is assigned when showAppAlertDialog returns, which comes before any
                // click can reach this handler.
                alertDialog.dismiss();
                finish();
            }
        });
        dialogMetaData.setTitle(CommonUtils.findString("dialog_title_warning", R.string.dialog_title_warning));
        alertDialog = TestUtil.showAppAlertDialog(this, dialogMetaData);
    }
}
