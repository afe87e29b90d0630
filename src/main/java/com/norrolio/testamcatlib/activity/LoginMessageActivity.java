package com.norrolio.testamcatlib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.views.CustomTextView;

/**
 * Landing screen with entry animations; Proceed opens LoginActivity with auto-login and animation
 * extras.
 */
public class LoginMessageActivity extends AppCompatActivity {
    // Initialising variables for the login message

    private Button btnProceedLoginMessage;
    private ImageView shl_logo_background;
    private ImageView shl_logo;
    private LinearLayout  llTextview;
    private Animation animation;
    private Animation animation2;
    private Animation animation3;
    private CustomTextView tvProceedToLogin,tvOr,tvThanksForDownloading,tvPleaseClick;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Status-bar setup runs before super.onCreate. The light-status-bar flag asks for dark
        // icons over the white bar, and setSystemUiVisibility replaces any flags set earlier.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(ContextCompat.getColor(this,R.color.white_full));

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_message);  // initializing the layout and binding views depending on their Id
        // Must run before addAnimation and the setText calls below, since it assigns the views and
        // animations they use.
        initialise();
        addAnimation();       // adding animation only on open of the activity
        tvThanksForDownloading.setText(CommonUtils.findString("thank_you_for_downloading_the_app", R.string.thank_you_for_downloading_the_app));
        tvPleaseClick.setText(CommonUtils.findString("please_click_on_the_test_link_shared_by_your_recruiter_over_an_email_to_start_your_test_on_this_app", R.string.please_click_on_the_test_link_shared_by_your_recruiter_over_an_email_to_start_your_test_on_this_app));
    }

    // This method is used to bind the view depending on their Id
    private void initialise() {

        tvThanksForDownloading = (CustomTextView) findViewById(R.id.tvThanksForDownloading);
        tvPleaseClick = (CustomTextView) findViewById(R.id.tvPleaseClick);
        shl_logo_background = (ImageView) findViewById(R.id.shl_logo_background);
        shl_logo = (ImageView) findViewById(R.id.shl_logo2);
        llTextview =  (LinearLayout) findViewById(R.id.llTextView);
        animation = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
        animation2 = AnimationUtils.loadAnimation(this, R.anim.bottom_up_animation);
        animation3 = AnimationUtils.loadAnimation(this, R.anim.alpha_animation);

        tvProceedToLogin = (CustomTextView) findViewById(R.id.string_proceed_to_login);
        tvOr = (CustomTextView) findViewById(R.id.string_or);
        tvProceedToLogin.setText(CommonUtils.findString("string_proceed_to_login",R.string.string_proceed_to_login));
        tvOr.setText(CommonUtils.findString("string_or",R.string.string_or));
       btnProceedLoginMessage = (Button) findViewById(R.id.btnProceedLoginMessage);
        btnProceedLoginMessage.setText(CommonUtils.findString("label_button_proceed",R.string.label_button_proceed));

        // listener method for this Button if on clicking it opens a new activity : LoginActivity
        btnProceedLoginMessage.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.setClass(LoginMessageActivity.this, LoginActivity.class);
            intent.putExtra("EXTRA_HIDE_TEST_RUNNING_MESSAGE" , true);
            intent.putExtra("start_animation",true);
            intent.putExtra("isAutoLogin",true);
            // This activity is not finished here; onPause finishes it once LoginActivity covers
            // it.
            startActivity(intent);
        });

    }

    // This method is used to start all the animation file in the activity i.e zoom_in, bottom_up, alpha
    private void addAnimation(){
        // adding animation
        shl_logo_background.setAnimation(animation);  // adding animation to the background
        shl_logo.setAnimation(animation2);  // adding animation to the shl_Logo
        llTextview.setAnimation(animation3);  // adding animation to the linear layout
    }

    // This method is used to override the OnPause method in an activity  and used finish() method to destroy this activity
    // Animation needed only on open of the activity
    // So, on coming back to this activity they won't be any animation
    @Override
    protected void onPause() {
        // Any pause ends this screen, not just leaving for login, so the animations only ever play
        // once per launch.
        super.onPause();
        finish();
    }


}
