/*
 * Sets up the shared frame of a question screen: a content frame, a timer view, two floating
 * buttons, a header tab bar, a question-states strip and a full-screen overlay. onCreate inflates
 * the layout and reads the module info from the intent before it looks up and configures the
 * views, so every helper that touches a view depends on that order. Subclasses call
 * addViewPagerToView to show a question, and clearFragmentContainer to empty the frame. The
 * isPager flag shared by those two methods decides whether the next call builds a new pager or
 * reuses the current one. Fab visibility is kept in a map so it can be reapplied, and audio focus
 * goes through one AudioManager and listener. The exit menu item confirms first, then hands off to
 * the abstract handleModuleExit.
 */
package com.norrolio.testamcatlib.activity;

import android.app.FragmentManager;
import android.graphics.Point;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.legacy.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.Utility;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.adapter.ViewPagerAutomataAdapter;
import com.norrolio.testamcatlib.adapter.ViewPagerChatSimulationAdapter;
import com.norrolio.testamcatlib.adapter.ViewPagerContentModerationAdapter;
import com.norrolio.testamcatlib.adapter.ViewPagerMultiChatSimulationAdapter;
import com.norrolio.testamcatlib.adapter.ViewPagerPassageAdapter;
import com.norrolio.testamcatlib.adapter.ViewPagerWritexAdapter;
import com.norrolio.testamcatlib.adapter.ViewPagerWritexEmailAdapter;
import com.norrolio.testamcatlib.analytics.BaseAnalytics;
import com.norrolio.testamcatlib.callbacks.QuestionStatesClickListener;
import com.norrolio.testamcatlib.database.UserDatabaseHelper;
import com.norrolio.testamcatlib.enums.ModuleStatus;
import com.norrolio.testamcatlib.fragments.questiontype.ChatSimulationTalkFragment;
import com.norrolio.testamcatlib.model.DialogMetaData;
import com.norrolio.testamcatlib.model.ModuleInfo;
import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.model.QuestionState;
import com.norrolio.testamcatlib.model.UserDetails;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.norrolio.testamcatlib.utils.ViewUtil;
import com.norrolio.testamcatlib.views.CustomTextView;
import com.norrolio.testamcatlib.views.QuestionStatesView;
import com.norrolio.testamcatlib.views.TimeProgressView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

/**
 * Base activity for every question screen.
 * The layout has a single FrameLayout container that holds either a fragment or a view pager,
 * together with the timer, the fab buttons, the header tabs and the tutorial overlay.
 */

public abstract class BaseAmcatQuestionActivity extends MonitorOffFocusStatusActivity implements ViewPager.OnPageChangeListener{

    private FloatingActionButton fab1Language, fab2Info;
    private TimeProgressView timeProgressView;
    private AlertDialog alertDialog;

    /**
     * Maps a fab's view id to its last requested visibility, written by makeFabButtonsVisible and
     * read back by restoreFabButtons.
     */
    private HashMap<Integer, Integer> fabButtonStateMap;
    private RelativeLayout tutorialViewContainer;
    /**
     * Tab icon ids that addViewPagerToView applies by tab index. They are empty by default, so no
     * icons are set unless a subclass fills them; the second array is used when the pager opens on
     * page 1.
     */
    protected int[] drawables1TabLayout = {};
    protected int[] drawables2TabLayout = {};
    private ModuleInfo moduleInfo;
    /**
     * True while the content frame holds a pager built by addViewPagerToView;
     * clearFragmentContainer resets it to false.
     */
    private boolean isPager;
    public boolean isTimerVisible;
    private Tracker mTracker;
    private AudioManager audioManager;
    public boolean hasAudioFocus;
    private AudioManager.OnAudioFocusChangeListener afChangeListener;

    private QuestionStatesView questionStatesView;
    private ArrayList<QuestionState> questionStatesList;
    /**
     * Both hint flags start true and are only changed through their setters.
     */
    private boolean shouldShowMarkForReviewInfo = true;
    private boolean shouldShowSkipInfo = true;

    private TabLayout headerTabLayout;
    private ConstraintLayout headerTabViewContainer;
    private LinearLayout singleTabItem;
    private CustomTextView singleTabItemTextView;
    private NewDataReceivedListener newDataReceivedListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before findAndInitialiseViews, because every findViewById
        // there depends on it; the tracker must be set before the exit dialog sends its event.
        setContentView(R.layout.activity_base_amcat_question_with_fab);
        mTracker = BaseAnalytics.getDefaultTracker(getApplicationContext());
        extractParcelledData();
        findAndInitialiseViews();
    }

    /**
     * Hiding the timer with GONE or INVISIBLE also calls shedTimer and clears isTimerVisible,
     * while VISIBLE only shows the view and does not rebuild the timer; any other flag is logged
     * and changes nothing. Nothing happens if the timer view is not yet found.
     */
    public void handleTimeProgressViewVisibility(int flag){
        TimeProgressView timeProgressView = getTimeProgressView();
        if(timeProgressView != null){
            switch (flag) {
                case View.GONE:
                    isTimerVisible = false;
                    timeProgressView.shedTimer();
                    timeProgressView.setVisibility(View.GONE);
                    break;

                case View.INVISIBLE:
                    isTimerVisible = false;
                    timeProgressView.shedTimer();
                    timeProgressView.setVisibility(View.INVISIBLE);
                    break;

                case View.VISIBLE:
                    isTimerVisible = true;
                    timeProgressView.setVisibility(View.VISIBLE);
                    break;
                default:
                    AMLog.e(new Exception("Please use value like "));
                    break;
            }
        }
    }

    public void findAndInitialiseViews() {
        fabButtonStateMap = new HashMap<>();
        timeProgressView = findViewById(R.id.timerview_toolbar);
        fab1Language = findViewById(R.id.fab1_language);
        fab1Language.setVisibility(View.VISIBLE);
        fab2Info = findViewById(R.id.fab2_info);
        ViewGroup mainView = (ViewGroup) getWindow().getDecorView().getRootView();
        // The overlay is added to the root of the decor view rather than to the content layout, so
        // it can cover the whole screen above the question views.
        tutorialViewContainer = (RelativeLayout) View.inflate(this, R.layout.layout_simple_overlay,null);
        // Setting a click listener, even an empty one, makes the overlay clickable, so touches on
        // it are consumed instead of reaching the views beneath.
        tutorialViewContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //silent click
            }
        });
        // The overlay sits between the status bar and the navigation bar, and its height is the
        // usable screen height from ViewUtil.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.topMargin = ViewUtil.getStatusBarHeight(this);
        layoutParams.bottomMargin = ViewUtil.getNavigationBarHeight(this);
        layoutParams.height = ViewUtil.getAppUsableScreenSize(this).y;
        mainView.addView(tutorialViewContainer,layoutParams);

        // checkIfModuleIsBidirectional may load the resume status from the database as a side
        // effect, so it runs after the views it adjusts have been found.
        if (!checkIfModuleIsBidirectional()){
            // Reposition the language fab button if module is not bidirectional.
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) fab1Language.getLayoutParams();
            params.topMargin = CommonUtils.getDimensionsInPx(118);
            params.rightMargin = CommonUtils.getDimensionsInPx(16);
            fab1Language.setLayoutParams(params);
        }

        headerTabLayout = findViewById(R.id.parent_header_tab_layout);
        singleTabItem = findViewById(R.id.single_tab_item);
        singleTabItemTextView = findViewById(R.id.single_tab_item_textview);
        headerTabViewContainer = findViewById(R.id.header_tab_view);
        // The header tab container starts hidden, and the content frame's top margin is reset to
        // zero; callers later change either one as needed.
        headerTabViewContainer.setVisibility(View.GONE);
        setupFrameLayoutContainer(0);
    }

    /**
     * Loads resumeStatus lazily on the first call and reuses it afterwards. It returns false when
     * no resume status can be fetched, otherwise the answer from CommonUtils.isBidirectional for
     * the stored module id with the argument "2".
     */
    public Boolean checkIfModuleIsBidirectional(){
        if(resumeStatus == null){
            resumeStatus = UserDatabaseHelper.fetchResumeStatus(getApplicationContext());
        }
        if(resumeStatus == null){
            return false;
        }
        return CommonUtils.isBidirectional(getApplicationContext(), "" + resumeStatus.getModuleId(), "2");
    }

    /**
     * Builds one QuestionState per question, numbered from 1. Entries from showQuestionNumber
     * onward get state 1, and earlier ones get state 3 unless isAttempted is set, in which case
     * all get state 1. Example: total 5, showQuestionNumber 3, not attempted gives numbers 1 and 2
     * in state 3 and numbers 3 to 5 in state 1.
     */
    private ArrayList<QuestionState> prepareQuestionStatesDataForResumeStatus(int questionTotal, int showQuestionNumber, boolean isAttempted){
        ArrayList<QuestionState> questionStates = new ArrayList<>();
        for(int i =0; i < questionTotal; i++){
            if((isAttempted) || (i >= showQuestionNumber -1)){
                questionStates.add(new QuestionState(1, i+1));
            }else {
                questionStates.add(new QuestionState(3, i+1));
            }
        }
        return questionStates;
    }

    /**
     * The strip is only shown for more than one question. The header tab container then gets a
     * right margin of 65 through getDimensionsInPx; otherwise its margin is reset to 0. The
     * strings are parsed with Integer.parseInt, so a non-numeric value throws
     * NumberFormatException.
     */
    public void addQuestionStatesView(QuestionStatesClickListener listener, String questionTotal, String showQuestionNumber, boolean isAttempted){
        if(questionTotal != null && !TextUtils.isEmpty(questionTotal) && Integer.parseInt(questionTotal) > 1) {
            setupMarginForTabContainer(65);
            ViewGroup layout = findViewById(R.id.layoutForFabs);
            // The first call builds the strip and adds it to the fab layout. Later calls reuse it,
            // passing the new numbers and listener, so the view is never added twice.
            if(questionStatesView == null){
                questionStatesList = resumeStatus.getQuestionStates();
                if(questionStatesList == null){
                    questionStatesList = prepareQuestionStatesDataForResumeStatus(Integer.parseInt(questionTotal), Integer.parseInt(showQuestionNumber), isAttempted);
                }else {
                    // A stored list whose size differs from the total is rebuilt, e.g. a total of
                    // "4" with 3 stored states produces a fresh list of 4.
                    if(questionStatesList.size() != Integer.parseInt(questionTotal)){
                        questionStatesList = prepareQuestionStatesDataForResumeStatus(Integer.parseInt(questionTotal), Integer.parseInt(showQuestionNumber), isAttempted);
                    }
                }
                questionStatesView = new QuestionStatesView(getApplicationContext(), questionStatesList, questionTotal, showQuestionNumber, listener);
                layout.addView(questionStatesView.getQuestionStatesView(), new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
            }else {
                if(questionStatesList == null){
                    questionStatesList = resumeStatus.getQuestionStates();
                }
                getQuestionStatesView().updateQuestionNumbers(""+showQuestionNumber, questionTotal, questionStatesList);
                getQuestionStatesView().setQuestionStatesListener(listener);
            }
        }else {
            setupMarginForTabContainer(0);
        }
    }

    /**
     * Unlike handleTimeProgressViewVisibility, this shows or hides the timer without touching
     * isTimerVisible or calling shedTimer; when visible, it rebuilds the timer with the given
     * progress and listener each time.
     */
    public void setDataTimeProgressView(boolean isVisible, int progress, TimeProgressView.TimeProgressCompleteListener listener){
        if(isVisible){
            timeProgressView.setVisibility(View.VISIBLE);
            timeProgressView.buildTimeProgressView(progress, listener);
            timeProgressView.setUIForToolbar();
        }else{
            timeProgressView.setVisibility(View.GONE);
        }
    }

    public TimeProgressView getTimeProgressView(){
        return timeProgressView;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Menu item 4 is the module exit action
        if (item.getItemId() == 4) {

            if (Utility.isConnectingToInternet(getApplicationContext())) {
                // The listener passed to the constructor only dismisses the dialog. The
                // left-button listener set below also sends the exit analytics event and calls
                // handleModuleExit. Both read alertDialog when clicked, after the assignment
                // further down has run.
                DialogMetaData dialogMetaData = new DialogMetaData(CommonUtils.findString("msg_confirm_module_exit", R.string.msg_confirm_module_exit), CommonUtils.findString("btnTextOK", R.string.btnTextOK), CommonUtils.findString("action_CANCEL", R.string.action_CANCEL), false, false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (alertDialog != null) {
                            alertDialog.dismiss();
                        }
                    }
                });
                dialogMetaData.setLeftButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (alertDialog != null) {
                            alertDialog.dismiss();
                        }
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory(CommonUtils.findString("category_module_exit_CTA", R.string.category_module_exit_CTA))
                                .build());
                        // Exit is handed to the subclass with the module-completed message and the
                        // status from ModuleStatus.getInstance(6).
                        handleModuleExit(CommonUtils.findString("msg_module_completed", R.string.msg_module_completed), ModuleStatus.getInstance(6));
                    }
                });
                alertDialog = TestUtil.showAppAlertDialog(this, dialogMetaData);

            } else {
                // When offline, no exit happens; only an alert with a single dismiss action is
                // shown.
                alertDialog = TestUtil.showAlertDialog(this, "", CommonUtils.findString("internetUnavailable", R.string.internetUnavailable), "", false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
            }

            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Subclasses decide what leaving the module means, with the message and status chosen by the
     * exit dialog.
     */
    protected abstract void handleModuleExit(String exitInfoMessage, ModuleStatus exitStatus);

    /**
     * Stores the manager and listener so releaseAudioFocus can later abandon focus with the same
     * listener, then requests focus right away and returns whether it was granted.
     */
    public boolean initialiseAudioManager(AudioManager.OnAudioFocusChangeListener afChangeListener) {
        audioManager = (AudioManager) getApplicationContext().getSystemService(AUDIO_SERVICE);
        this.afChangeListener = afChangeListener;
        return requestAudioFocus();
    }

    private boolean requestAudioFocus() {
        int result;
        // API 26 and above need an AudioFocusRequest; new Handler() binds focus-change callbacks
        // to the calling thread's looper. Since delayed gain is accepted, the request can return
        // AUDIOFOCUS_REQUEST_DELAYED, which is not GRANTED, so hasAudioFocus is false in that
        // case.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes playbackAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            AudioFocusRequest focusRequest =
                    new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                            .setAudioAttributes(playbackAttributes)
                            .setAcceptsDelayedFocusGain(true)
                            .setOnAudioFocusChangeListener(afChangeListener, new Handler())
                            .build();

            result = audioManager.requestAudioFocus(focusRequest);
        } else {
            // Request audio focus for playback
            result = audioManager.requestAudioFocus(afChangeListener, // Use the music stream.
                    AudioManager.STREAM_MUSIC, // Request permanent focus.
                    AudioManager.AUDIOFOCUS_GAIN);
        }

        // hasAudioFocus mirrors only the result of this request; later focus changes reach
        // afChangeListener and do not update the flag here.
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            hasAudioFocus = true;
            return true;
        } else {
            hasAudioFocus = false;
            return false;
        }
    }

    public boolean releaseAudioFocus() {
        int result;
        // The flag is cleared before the call, so it reads false even when abandoning fails. The
        // method returns false without calling anything if initialiseAudioManager never ran.
        hasAudioFocus = false;
        if (audioManager != null) {
            result = audioManager.abandonAudioFocus(afChangeListener);
            return result == AudioManager.AUDIOFOCUS_REQUEST_FAILED;
        }
        return false;
    }

    /**
     * Returns the pager adapter matching the question type in the bundle, or null when no bundle is given.
     */

    private FragmentStatePagerAdapter chooseViewPagerAdapter(FragmentManager fragmentManager, Bundle bundle){
        if(bundle != null){
            // Reads the question type from the parcelled question. 116 and 117 share the automata
            // adapter, and any type not listed falls back to the passage adapter.
            switch (((Question)bundle.getParcelable("EXTRA_QUESTION_MODEL")).getQuestionType()){
                case 124:
                    return new ViewPagerWritexAdapter(getFragmentManager(), bundle);
                case 108:
                    return new ViewPagerWritexEmailAdapter(getFragmentManager(), bundle);
                case 116:
                case 117:
                    return new ViewPagerAutomataAdapter(getFragmentManager(), bundle);
                case 90:
                    return new ViewPagerChatSimulationAdapter(getFragmentManager(), bundle);
                case 161:
                    return new ViewPagerMultiChatSimulationAdapter(getFragmentManager(), bundle);
                case 165:
                    return new ViewPagerContentModerationAdapter(getFragmentManager(), bundle);
                default:
                    return new ViewPagerPassageAdapter(getFragmentManager(), bundle);
            }
        }
        return null;
    }

    /**
     * Returns the pager now showing the question, or null when the frame is missing or the
     * question is type 90 on an existing pager. A null return also skips the tab setup at the end.
     */
    public ViewPager addViewPagerToView(Bundle bundle) {
        ViewPager viewPager = null;
        FrameLayout frameLayout = findViewById(R.id.fl_container_base_amcat);
        if(frameLayout != null){
            // A pager already exists in the frame. Type 90 leaves it untouched and forwards the
            // bundle to the registered listener, which must have been set through
            // setDataReceivedListener.
            if(isPager){
                Question question = (Question) bundle.getParcelable("EXTRA_QUESTION_MODEL");
                if (question.getQuestionType() == 90) {
                    ChatSimulationTalkFragment.newInstance(bundle);
                    newDataReceivedListener.onDataReceived(bundle);
                }else {
                    // Reuses the pager inside the frame's first child, or inflates and adds a new
                    // passage layout when that child has none.
                    View viewPagerView = frameLayout.getChildAt(0);
                    viewPager = viewPagerView.findViewById(R.id.viewpager_base_amcat);
                    if (viewPager == null) {
                        View view = getLayoutInflater().inflate(R.layout.content_passage, null);
                        viewPager = view.findViewById(R.id.viewpager_base_amcat);
                        frameLayout.addView(view);
                    }
                    if (viewPager != null) {
                        // Clearing the adapter before setting the new one makes the pager drop the
                        // pages built for the previous question.
                        viewPager.setAdapter(null);
                        viewPager.destroyDrawingCache();
                        viewPager.setAdapter(chooseViewPagerAdapter(getFragmentManager(), bundle));
                    }
                }
            }else {
                // The first question after a clear always inflates a fresh pager and marks the
                // frame as holding one.
                isPager = true;
                View view = getLayoutInflater().inflate(R.layout.content_passage, null);
                viewPager = view.findViewById(R.id.viewpager_base_amcat);
                viewPager.setAdapter(chooseViewPagerAdapter(getFragmentManager(), bundle));
                frameLayout.addView(view);
            }
            if(viewPager != null){
                Question question = (Question) bundle.getParcelable("EXTRA_QUESTION_MODEL");
                // Types 124, 108, 116, 117 and 90 open on page 0, and all others on page 1; the
                // page chosen here decides which icon array is used below.
                if(question.getQuestionType() == 124 || question.getQuestionType() == 108
                        || question.getQuestionType() == 116 || question.getQuestionType() == 117
                        || question.getQuestionType() == 90){
                    viewPager.setCurrentItem(0, true);
                }else{
                    viewPager.setCurrentItem(1, true);
                }
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Moving between pages hides the soft keyboard so it does not stay over
                        // the new page. This runs for each pager returned, including reused ones.
                        CommonUtils.hideSoftKeyboard(BaseAmcatQuestionActivity.this);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
            }
        }else {
            AMLog.e(new Exception("Frame layout for inserting view Pager not found"));
        }
        if(viewPager != null){
            // Keeps up to three pages on each side of the current one alive, so their state
            // survives swiping.
            viewPager.setOffscreenPageLimit(3);
            // setupWithViewPager rebuilds the tabs from the adapter, so icons must be set after
            // it. Each icon array must not be longer than the tab count, or requireNonNull throws
            // on the missing tab.
            headerTabLayout.setupWithViewPager(viewPager);
            if(viewPager.getCurrentItem() == 1){
                for (int i = 0; i < drawables2TabLayout.length; i++) {
                    Objects.requireNonNull(headerTabLayout.getTabAt(i)).setIcon(drawables2TabLayout[i]);
                }
            }else {
                for (int i = 0; i < drawables1TabLayout.length; i++) {
                    Objects.requireNonNull(headerTabLayout.getTabAt(i)).setIcon(drawables1TabLayout[i]);
                }
            }
        }
        return viewPager;
    }

    /**
     * Reapplies the visibilities last stored by makeFabButtonsVisible, using the same path that
     * set them.
     */
    public void restoreFabButtons(){
        handleFabVisibility(fab2Info, ViewUtil.mapVisibility(fabButtonStateMap.get(fab2Info.getId())));
        handleFabVisibility(fab1Language, ViewUtil.mapVisibility(fabButtonStateMap.get(fab1Language.getId())));
    }

    /**
     * Only VISIBLE shows the button; GONE, INVISIBLE or any other value hides it, using the fab's
     * animated show and hide.
     */
    private void handleFabVisibility(FloatingActionButton fabButton, int visibility){
        switch (visibility){
            case View.VISIBLE:
                fabButton.show();
                break;
            default:
                fabButton.hide();
                break;
        }
    }

    public void makeFabButtonsVisible(boolean shouldShowTypeLanguageButton, boolean shouldShowBookmarkButton){
        // The requested state is stored first, then applied, so restoreFabButtons can reapply it
        // later.
        fabButtonStateMap.put(fab1Language.getId(), shouldShowTypeLanguageButton ? View.VISIBLE : View.GONE);
        fabButtonStateMap.put(fab2Info.getId(), shouldShowBookmarkButton ? View.VISIBLE : View.GONE);
        handleFabVisibility(fab2Info, ViewUtil.mapVisibility(fabButtonStateMap.get(fab2Info.getId())));
        handleFabVisibility(fab1Language, ViewUtil.mapVisibility(fabButtonStateMap.get(fab1Language.getId())));
    }

    /**
     * Resetting isPager makes the next addViewPagerToView inflate a fresh pager instead of looking
     * for one in the now empty frame. A RuntimeException from removeAllViews is logged and
     * swallowed, so the flag is still reset.
     */
    public void clearFragmentContainer(){
        FrameLayout frameLayout = findViewById(R.id.fl_container_base_amcat);
        if(frameLayout != null) {
            AMLog.d("Fragment/View Pager data cleared");
            isPager = false;
            try {
                frameLayout.removeAllViews();
            } catch (RuntimeException r) {
                AMLog.d("monitor inside runtime Exception " + r);
            }
        }
    }

    public boolean isHasAudioFocus() {
        return hasAudioFocus;
    }

    public void setHasAudioFocus(boolean hasAudioFocus) {
        this.hasAudioFocus = hasAudioFocus;
    }

    public FloatingActionButton getFab1Language() {
        return fab1Language;
    }

    public FloatingActionButton getFab2Info() {
        return fab2Info;
    }

    @Override
    public void extractParcelledData() {
        // The superclass reads its own data first. moduleInfo is only set when the intent carries
        // the nested bundle and is otherwise left null.
        super.extractParcelledData();
        Bundle parcelledBundle = getIntent().getBundleExtra("EXTRA_PARCEL_INTENT_DATA");
        if(parcelledBundle != null){
            moduleInfo = parcelledBundle.getParcelable("EXTRA_BUNDLE_MODULE_INFO");
            Log.i("monitor :", "moduleInfo :" + moduleInfo);
        }
    }

    public Point getRightPointOfView(View v){
        int[] location = new int[2];
        v.getLocationInWindow(location);

        // Takes the point two thirds across and down the view in window coordinates; the division
        // is in double and then truncated. Example: location (100, 200), width 90, height 60 gives
        // (160, 240).
        int x = (int) (location[0] + (v.getWidth()/1.5));
        int y = (int) (location[1] + (v.getHeight()/1.5));
        AMLog.d("Position X: "+x+" Y: "+y);
        return new Point(x,y);
    }

    /**
     * Returns the module's bilingual flag, or false when no module is given.
     */
    public boolean checkIsBilingualModule(UserDetails userDetails, ModuleInfo module){
        boolean isBiModule = false;
        if(module != null){
            isBiModule = module.isBilingual();
        }

        return isBiModule;
    }

    public RelativeLayout getTutorialViewContainer() {
        return tutorialViewContainer;
    }

    public QuestionStatesView getQuestionStatesView() {
        return questionStatesView;
    }

    public ArrayList<QuestionState> getQuestionStatesList() {
        return questionStatesList;
    }

    public boolean isShouldShowMarkForReviewInfo() {
        return shouldShowMarkForReviewInfo;
    }

    public void setShouldShowMarkForReviewInfo(boolean shouldShowMarkForReviewInfo) {
        this.shouldShowMarkForReviewInfo = shouldShowMarkForReviewInfo;
    }

    public boolean isShouldShowSkipInfo() {
        return shouldShowSkipInfo;
    }

    public void setShouldShowSkipInfo(boolean shouldShowSkipInfo) {
        this.shouldShowSkipInfo = shouldShowSkipInfo;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the strip and its state list with the activity, so a new instance builds them
        // again on the next addQuestionStatesView call.
        questionStatesView = null;
        questionStatesList = null;
    }

    public TabLayout getHeaderTabLayout() {
        return headerTabLayout;
    }

    public LinearLayout getSingleTabItem() {
        return singleTabItem;
    }

    public CustomTextView getSingleTabItemTextView() {
        return singleTabItemTextView;
    }

    public ConstraintLayout getHeaderTabViewContainer() {
        return headerTabViewContainer;
    }

    public void setupFrameLayoutContainer(int marginTop){
        FrameLayout frameLayout = findViewById(R.id.fl_container_base_amcat);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) frameLayout.getLayoutParams();
        // Replaces all four margins, so left, right and bottom are reset to zero and only the top
        // takes the converted value.
        layoutParams.setMargins(0, CommonUtils.getDimensionsInPx(marginTop), 0, 0);
        frameLayout.setLayoutParams(layoutParams);
    }

    public void setupMarginForTabContainer(int marginRight){
        // The cast requires the header tab container to sit inside a CoordinatorLayout. A zero
        // margin also brings it to the front, which happens when no question-states strip is
        // shown.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams)  headerTabViewContainer.getLayoutParams();
        params.rightMargin = CommonUtils.getDimensionsInPx(marginRight);
        headerTabViewContainer.setLayoutParams(params);
        if(marginRight == 0)
            headerTabViewContainer.bringToFront();
    }

    public void setDataReceivedListener(NewDataReceivedListener newDataReceivedListener) {
        this.newDataReceivedListener = newDataReceivedListener;
    }

    /**
     * Receives new question data that addViewPagerToView forwards for type 90 once a pager is
     * already present, instead of rebuilding the pager.
     */
    public interface NewDataReceivedListener {
        void onDataReceived(Bundle bundle);
    }
}
