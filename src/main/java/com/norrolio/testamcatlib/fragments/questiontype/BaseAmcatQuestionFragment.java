/*
 * Abstract base for question screens that inflates one shared coordinator layout, looks up its
 * containers, info view, timer and toggle strips, and then hands control to the subclass through
 * assembleViewFromParts to fill those containers. The subclass builds its content with the factory
 * methods here: a question view, grouped answer option views built from a Question (text, MCQ,
 * image grid, SJT, personality), submit, skip and chat buttons, and HTML tables. Option builders
 * restore an earlier choice, from the question's stored response or from shared preferences, by
 * simulating a tap, and they record that view in previousSelectedAnswer. The fragment also keeps
 * the holder activity's info floating button in step with scrolling, and it drives the activity's
 * header tabs and question-state list. The public language and undo flags are read while the view
 * is being set up, so they must be assigned before that happens.
 */
package com.norrolio.testamcatlib.fragments.questiontype;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TableRow;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.activity.BaseAmcatQuestionActivity;
import com.norrolio.testamcatlib.analytics.BaseAnalytics;
import com.norrolio.testamcatlib.callbacks.FragmentSingleButtonInteractionCallback;
import com.norrolio.testamcatlib.callbacks.QuestionStatesClickListener;
import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.model.QuestionState;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.norrolio.testamcatlib.views.AnswerGroup;
import com.norrolio.testamcatlib.views.AnswerGroupGridView;
import com.norrolio.testamcatlib.views.AnswerGroupSJT;
import com.norrolio.testamcatlib.views.AnswerImageProceedView;
import com.norrolio.testamcatlib.views.AnswerSubmitButtonView;
import com.norrolio.testamcatlib.views.AnswerSubmitChatView;
import com.norrolio.testamcatlib.views.AnswerTextView;
import com.norrolio.testamcatlib.views.AnswerView;
import com.norrolio.testamcatlib.views.AnswerViewPersonality;
import com.norrolio.testamcatlib.views.AnswerViewSJT;
import com.norrolio.testamcatlib.views.CustomTextView;
import com.norrolio.testamcatlib.views.InfoView;
import com.norrolio.testamcatlib.views.QuestionNumberView;
import com.norrolio.testamcatlib.views.QuestionView;
import com.norrolio.testamcatlib.views.RecordPlayView;
import com.norrolio.testamcatlib.views.StatementViewPersonality;
import com.norrolio.testamcatlib.views.SvarAnswerTextProceedView;
import com.norrolio.testamcatlib.views.ToggleImageButton;
import com.norrolio.testamcatlib.views.UndoView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

import junit.framework.Assert;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Base abstract fragment of all other question fragments.
 * Bootstraps QuestionView, AnswerSubmitButtonView and QuestionNumberView.
 */

public abstract class BaseAmcatQuestionFragment extends Fragment implements AnswerSubmitButtonView.NextClickListener {

    /**
     * Filled by initQuestionNumberView during onViewCreated. Both setQuestionNumberViewText
     * overloads assert it is non-null, and the tab setup methods hide it, so all of them work only
     * after the view has been created.
     */
    protected QuestionNumberView questionNumberView;
    /**
     * Set only through setQuestionView and returned by the no-argument getQuestionView; the
     * builder overloads of getQuestionView create new QuestionView objects and do not store them
     * here.
     */
    private View mQuestionView;

    private LinearLayout llTimerView;
    private InfoView infoView;
    private ToggleImageButton togglePassageLabelButton;
    private ToggleImageButton togglePassageLabelButtonRight;
    /**
     * Holds whichever button was built last by createAddSubmitDemoButtonView,
     * createAddMarkForSkipButton or createSubmitDemoButtonView, since each one replaces it.
     * getBtnSubmit and setSubmitButtonVisibility act on that latest button.
     */
    private AnswerSubmitButtonView btnSubmit;
    /**
     * Built by createSubmitChatButtonView, which stores it here but does not attach it to any
     * container.
     */
    private AnswerSubmitChatView submitChatView;
    /**
     * Looked up in initBasicViews. A field stays null when the inflated layout lacks the matching
     * id, which is why addSubmitButtonView and removeSubmitButtonView check
     * flSubmitButtonContainer before use.
     */
    private FrameLayout flAnswerContainer, flStatementContainer, flQuestionContainer, flSubmitButtonContainer;
    /**
     * Null until bindUndoButton runs while the activity is not finishing.
     */
    public UndoView undoView;
    /**
     * Written by the option builders only when they preselect an option, so a value left by an
     * earlier build remains when the newest build matches nothing.
     */
    public AnswerView previousSelectedAnswer;
    /**
     * Fetched again from BaseAnalytics on every tap of the info button rather than once at setup.
     */
    private Tracker mTracker;
    private NestedScrollView nestedScrollView;
    private CoordinatorLayout bottomSheetLayout;
    public FragmentSingleButtonInteractionCallback interactionListener;

    /**
     * Filled by getImageOnlyOptionViews and keyed by each option's answer value. Every call that
     * has options replaces it with a new map, so it describes only the most recent image option
     * group.
     */
    protected LinkedHashMap<String, AnswerImageProceedView> answerImageProceedViewHashMap;

    protected String imageMCQPath;
    /**
     * Starts as "-1"; no method in this class changes it, so it keeps that value until other code
     * assigns one.
     */
    protected String selectedAnswerServerValue = "-1";
    protected String selectedAnswerText = "";

    /**
     * initBasicViews reads the two language flags during onViewCreated, and bindUndoButton reads
     * isPreviousShown, so each flag must be set before the matching step to have any effect.
     */
    public boolean isPreviousShown,isBilingualModule,isMultiLingual;

    /**
     * The shared layout is inflated without attaching it, and the fragment framework attaches it.
     * A subclass that overrides this must keep the ids that initBasicViews and
     * initQuestionNumberView look up, or those fields stay null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_coordinator_base, container, false);

        return view;
    }

    /**
     * The order is required: the containers and the question number view are looked up first so
     * that assembleViewFromParts, which fills them, finds them ready.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initBasicViews(view);
        initQuestionNumberView(view);
        assembleViewFromParts();
    }

    /**
     * Subclass hook run as the last step of onViewCreated; it places the question, answer and
     * submit views into the containers that the getters below expose.
     */
    public abstract void assembleViewFromParts();

    /**
     * When fl_submitBtn_container was not found, the view is not added and an exception is only
     * logged, not thrown, so the caller gets no failure signal.
     */
    public void addSubmitButtonView(View view) {
        if (flSubmitButtonContainer != null)
            flSubmitButtonContainer.addView(view);
        else AMLog.e(new Exception("flSubmitButtonContainer is null"));
    }

    public void removeSubmitButtonView(View view) {
        if (flSubmitButtonContainer != null)
            flSubmitButtonContainer.removeView(view);
        else AMLog.e(new Exception("flSubmitButtonContainer is null"));
    }

    /**
     * The cast throws ClassCastException if the host activity is not a BaseAmcatQuestionActivity.
     * Before the fragment is attached, getActivity returns null and so does this method, and most
     * callers here dereference the result directly.
     */
    public BaseAmcatQuestionActivity getHolderActivity() {
        return (BaseAmcatQuestionActivity) getActivity();
    }

    /**
     * Turns an HTML fragment into views: each tr element becomes a TableRow and each td inside it
     * becomes a CustomTextView of weight 1, added to the ll_row_container of a freshly inflated
     * custom table layout. An input with no tr yields an empty container.
     */
    public static LinearLayout createTable(Context context, String response) {
        LayoutInflater inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inf.inflate(R.layout.layout_custom_table, null);
        LinearLayout table = (LinearLayout) view.findViewById(R.id.ll_row_container);

        Document doc = Jsoup.parse(response);
        // Jsoup's select searches at any depth, so rows of nested tables are also picked up here,
        // and tr.select("td") likewise includes cells of nested rows.
        Elements trs = doc.select("tr");
        for (int i = 0; i < trs.size(); i++) {
            Element tr = trs.get(i);

            LinearLayout mainLayout = createMainLayout(context);
            Elements tds = tr.select("td");
            // The weight sum equals the cell count and every cell has weight 1, so the cells share
            // the row width equally; a row with 4 cells gives each one a quarter.
            mainLayout.setWeightSum(tds.size());

            for (int j = 0; j < tds.size(); j++) {
                Element td = tds.get(j);
                CustomTextView tableTextView = (CustomTextView) inf.inflate(R.layout.view_column_cell, null);
                //Set parameters
                TableRow.LayoutParams rowParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT, 1);
                // Cells are inflated without a parent, so these TableRow params, with weight 1,
                // decide their size once they are added to the row.
                tableTextView.setLayoutParams(rowParams);
                String cellVal = td.html();
                AMLog.d("td: " + cellVal);
                // The test runs on the cell's inner HTML, so a cell whose content includes a
                // center tag is centred both ways and all other cells are centred only vertically.
                // The markup, center tag included, is still passed to setTextHtml.
                if (cellVal.contains("<center>")) {
                    tableTextView.setGravity(Gravity.CENTER);
                } else {
                    tableTextView.setGravity(Gravity.CENTER_VERTICAL);
                }
                tableTextView.setTextHtml(cellVal);
                mainLayout.addView(tableTextView);
            }
            table.addView(mainLayout);
        }
        return table;
    }

    /**
     * An empty string hides the info view. A non-empty string only sets its text and leaves
     * visibility unchanged, so a view hidden by an earlier empty call stays hidden. txt must not
     * be null, because equals is called on it.
     */
    public void setDataToInfoView(String txt) {
        if (infoView != null) {
            if (txt.equals("")) {
                infoView.setVisibility(View.GONE);
            } else {
                infoView.setInfoText(txt);
            }
        } else AMLog.e(new Exception("InfoView is null"));
    }

    /**
     * Looks up every shared view, hides both passage strips, sets the starting paddings from the
     * language flags, and wires the holder activity's info button and a scroll listener so that
     * the button is visible only while infoView is scrolled out of sight.
     */
    private void initBasicViews(View view) {
        CustomTextView tvTimeLeft = (CustomTextView) view.findViewById(R.id.tv_time_left);
        if (tvTimeLeft != null) tvTimeLeft.setText(CommonUtils.findString("time_left", R.string.time_left));

        infoView = (InfoView) view.findViewById(R.id.infoView_base_amcat);
        llTimerView = (LinearLayout) view.findViewById(R.id.ll_timer_view);
        togglePassageLabelButton = (ToggleImageButton) view.findViewById(R.id.tglbtn_base_amcat_frag);
        togglePassageLabelButtonRight = (ToggleImageButton) view.findViewById(R.id.tglbtn2_base_amcat_frag);
        // Both passage toggle strips start hidden; subclasses reveal them through
        // setTogglePassageVisibility and setToggleRightStripVisibility.
        setTogglePassageVisibility(View.GONE);
        setToggleRightStripVisibility(View.GONE);
        flAnswerContainer = (FrameLayout) view.findViewById(R.id.fl_answer_container);
        flStatementContainer = (FrameLayout) view.findViewById(R.id.fl_statement_container);
        flQuestionContainer = (FrameLayout) view.findViewById(R.id.fl_question_container);
        flSubmitButtonContainer = (FrameLayout) view.findViewById(R.id.fl_submitBtn_container);
        bottomSheetLayout = (CoordinatorLayout) view.findViewById(R.id.cl_bottomsheet_container);
        // This if has no braces and covers the whole if/else below. Bilingual or multilingual
        // modules get infoTextPaddingRight on the right; others get shl_app_margin_from_parent,
        // the same choice onInfoFabShowing makes when the button is hidden.
        if (getInfoView()!=null)
            if (isBilingualModule||isMultiLingual) {
                getInfoView().configureTextPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.infoTextPaddingRight), 0);
            } else {
                getInfoView().configureTextPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.shl_app_margin_from_parent), 0);
            }
        // For bilingual or multilingual modules the question container gets
        // shl_app_margin_from_parent on the left, margin_16 on top and
        // CommonUtils.getDimensionsInPx(70) on the right. Unlike the submit container, it is not
        // null-checked here.
        if (isBilingualModule||isMultiLingual){
            getFlQuestionContainer().setPadding(getResources().getDimensionPixelSize(R.dimen.shl_app_margin_from_parent),getResources().getDimensionPixelSize(R.dimen.margin_16),
                    CommonUtils.getDimensionsInPx(70),0);
        }


        nestedScrollView = (NestedScrollView) view.findViewById(R.id.nsv_base_question_activity);
        // The holder activity must provide the info floating button. A tap sends an analytics
        // event in the question-info category and scrolls the scroll view vertically to infoView's
        // top offset within its parent.
        getHolderActivity().getFab2Info().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTracker = BaseAnalytics.getDefaultTracker(getActivity().getApplicationContext());
                mTracker.send(new HitBuilders.EventBuilder().setCategory(CommonUtils.findString("category_question_info_cta", R.string.category_question_info_cta)).build());
                if (nestedScrollView!=null)
                     nestedScrollView.scrollTo(0,infoView.getTop());
                else AMLog.e(new Exception("nestedScrollView is null"));
            }
        });
        // Runs on every scroll change. The isShown checks make the button hide or show, and
        // onInfoFabShowing run, only when the state actually flips, not on each scroll event.
        if (nestedScrollView!=null) {
            nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    Rect scrollBounds = new Rect();
                    v.getHitRect(scrollBounds);
                    // getLocalVisibleRect overwrites scrollBounds with the visible part of
                    // infoView and returns true when any part of it is visible, so even one pixel
                    // on screen counts as visible.
                    if (infoView.getLocalVisibleRect(scrollBounds)) {
                        AMLog.d("infoView visible");
                        if (getHolderActivity().getFab2Info().isShown()) {
                            getHolderActivity().getFab2Info().hide();
                            onInfoFabShowing(false);
                        }
                    } else {
                        AMLog.d("infoView not visible");
                        if (!getHolderActivity().getFab2Info().isShown()) {
                            getHolderActivity().getFab2Info().show();
                            onInfoFabShowing(true);
                        }
                    }
                }
            });
        }

    }

    /**
     * Right padding of the info text: infoTextPaddingRight when the button is shown or the module
     * is bilingual or multilingual, otherwise shl_app_margin_from_parent. For example, a
     * monolingual module scrolled back to infoView gets false and returns to the margin padding.
     * getInfoView is not null-checked here.
     */
    public void onInfoFabShowing(boolean shown) {
        if (shown || isBilingualModule|| isMultiLingual)
            getInfoView().configureTextPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.infoTextPaddingRight), 0);
        else {
            getInfoView().configureTextPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.shl_app_margin_from_parent), 0);
        }
    }

    public QuestionNumberView setQuestionNumberViewText(int questionCount, int totalQuestions) {

        // JUnit's Assert throws AssertionFailedError when the view is null, which happens if this
        // runs before onViewCreated or the layout lacks questionNumberView.
        Assert.assertNotNull("QuestionNumberView is not initialised via findViewById(). Please check your code", questionNumberView);
        // A count of (3, 10) shows the count text. A total of 0 or less makes the view INVISIBLE,
        // so it keeps its space in the layout.
        if (totalQuestions > 0) {
            questionNumberView.setVisibility(View.VISIBLE);
            questionNumberView.setTextQuestionsCount(questionCount, totalQuestions);
        } else {
            questionNumberView.setVisibility(View.INVISIBLE);
        }
        return questionNumberView;
    }

    public QuestionNumberView setQuestionNumberViewText(String text, boolean isQuestionNumbersRequired) {

        Assert.assertNotNull("QuestionNumberView is not initialised via findViewById(). Please check your code", questionNumberView);
        // The view is shown only for non-empty text when numbers are required. Otherwise the text
        // is still set, null included, and the view becomes GONE, so it takes no space.
        if (text != null && text.length() > 0 && isQuestionNumbersRequired) {
            questionNumberView.setVisibility(View.VISIBLE);
            questionNumberView.setTextQuestionsCount(text);
        } else {
            questionNumberView.setTextQuestionsCount(text);
            questionNumberView.setVisibility(View.GONE);
        }
        return questionNumberView;
    }

    /**
     * Built with AnswerSubmitViewStyle over the application context. buildNextButton registers
     * this fragment as its NextClickListener, so taps reach the subclass's implementation, and the
     * button is then added to the submit container and returned.
     */
    public AnswerSubmitButtonView createAddSubmitDemoButtonView() {
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity().getApplicationContext(), R.style.AnswerSubmitViewStyle);
        btnSubmit = new AnswerSubmitButtonView(contextThemeWrapper);

        if (TestUtil.checkForNullObject("Either don't override onCreateView() in child fragment or make child Fragment view flSubmitButtonContainer(Frame layout)", btnSubmit)) {
            btnSubmit.buildNextButton(this);
            addSubmitButtonView(btnSubmit);
            return btnSubmit;
        } else return null;
    }

    /**
     * Stacks a disabled submit button, a spacer of CommonUtils.getDimensionsInPx(16), and a skip
     * button in REVIEW state. Neither button gets a NextClickListener here, so the caller wires
     * the clicks. The skip button is returned, and the submit button is reachable through
     * getBtnSubmit.
     */
    public AnswerSubmitButtonView createAddMarkForSkipButton() {
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity().getApplicationContext(), R.style.AnswerSubmitViewStyle);
        btnSubmit = new AnswerSubmitButtonView(contextThemeWrapper);
        btnSubmit.setButtonState(AnswerSubmitButtonView.DISABLED, CommonUtils.findString("submit_answer", R.string.submit_answer));

        LinearLayout linearLayout = new LinearLayout(getHolderActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Space spacing = new Space(getHolderActivity());
        spacing.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.getDimensionsInPx(16)));

        AnswerSubmitButtonView btnSkip = new AnswerSubmitButtonView(contextThemeWrapper);
        btnSkip.setButtonState(AnswerSubmitButtonView.REVIEW, CommonUtils.findString("skip_video_testing_btn_txt", R.string.skip_video_testing_btn_txt));
        linearLayout.addView(btnSubmit);
        linearLayout.addView(spacing);
        linearLayout.addView(btnSkip);
        // This container is fl_container_base_amcat_submit_button, not flSubmitButtonContainer. It
        // needs getView to be non-null, so the method runs only after onCreateView, and a missing
        // id makes the next line throw.
        FrameLayout frameLayout = (FrameLayout) getView().findViewById(R.id.fl_container_base_amcat_submit_button);
        frameLayout.setBackgroundColor(CommonUtils.getColor(getResources(), R.color.white_full));
        frameLayout.addView(linearLayout);
        return btnSkip;
    }

    /**
     * Same as createAddSubmitDemoButtonView, but the button is not attached; the caller places it,
     * for example through addSubmitButtonView.
     */
    public AnswerSubmitButtonView createSubmitDemoButtonView() {
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity().getApplicationContext(), R.style.AnswerSubmitViewStyle);
        btnSubmit = new AnswerSubmitButtonView(contextThemeWrapper);

        if (TestUtil.checkForNullObject("Either don't override onCreateView() in child fragment or make child Fragment view flSubmitButtonContainer(Frame layout)", btnSubmit)) {
            btnSubmit.buildNextButton(this);
            return btnSubmit;
        } else return null;
    }

    /**
     * Each call builds a new QuestionView on the application context and fills it from the
     * question, handing it zoomListener for its zoom taps; the result is not stored in
     * mQuestionView.
     */
    public QuestionView getQuestionView(Question question, AnswerImageProceedView.ZoomListener zoomListener) {
        QuestionView questionView = new QuestionView(getActivity().getApplicationContext());
        questionView.fillViewWithData(question, zoomListener);
        return questionView;
    }

    public QuestionView getQuestionView(Question question) {
        QuestionView questionView = new QuestionView(getActivity().getApplicationContext());
        questionView.fillViewWithData(question);
        return questionView;
    }

    @Deprecated
    public AnswerGroup getTextOnlyOptionViews(AnswerSubmitButtonView btnSubmit, ArrayList<String> optionArrayList, AnswerView.AnswerSelectListener answerSelectListener) {
        // Builds one AnswerTextView per string, numbered from 1 in list order; a null or empty
        // list yields an empty group.
        TestUtil.checkForNullObject("AnswerView.AnswerSelectListener is null", answerSelectListener);
        AnswerTextView answerTextView;
        AnswerGroup answerGroup = new AnswerGroup(getActivity().getApplication(), LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        answerGroup.setLayoutParams(layoutParams);
        if (optionArrayList != null && optionArrayList.size() > 0) {
            for (int i = 0; i < optionArrayList.size(); i++) {
                answerTextView = new AnswerTextView(getActivity().getApplication());
                answerTextView.setLayoutParams(layoutParams);
                answerTextView.setTxtAnswer(optionArrayList.get(i));
                answerTextView.setTxtAnswerNumber(String.valueOf(i + 1));
                answerTextView.setAnswerSelectListeners(answerSelectListener);
                answerGroup.addView(answerTextView);
            }
        }
        return answerGroup;
    }


    /**
     * One SvarAnswerTextProceedView per answer-value key. Each view shows the text of the option
     * its key names, and its number text is that key's value. In bidirectional modules an answer
     * stored on the question is restored by tapping the matching view.
     */
    public AnswerGroup getTextOnlyOptionViews(Question question, AnswerView.AnswerSelectListener answerSelectListener) {

        boolean selected = false;
        TestUtil.checkForNullObject("AnswerView.AnswerSelectListener is null", answerSelectListener);
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity().getApplication(), R.style.TestAppThemeRed);
        AnswerGroup answerGroup = new AnswerGroup(contextThemeWrapper, LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        answerGroup.setLayoutParams(layoutParams);
        if ((question.getAnswerValues() != null && question.getAnswerValues().size() > 0)) {
            // The keys are sorted as strings, and since optionA to optionI differ only in their
            // last letter this puts them in letter order; keys {optionC, optionA} yield optionA
            // first.
            ArrayList<String> responseOptionLabelList = new ArrayList<>(question.getAnswerValues().keySet());
            String selectedLabel = null;
            // Only bidirectional modules look up the stored response; in all others selectedLabel
            // stays null and nothing is preselected.
            if (getHolderActivity().checkIfModuleIsBidirectional()) {
                selectedLabel = getSelectedAnswer(question);
            }
            Collections.sort(responseOptionLabelList);
            for (int i = 0; i < responseOptionLabelList.size(); i++) {
                String label = responseOptionLabelList.get(i);
                SvarAnswerTextProceedView answerTextProceedView = new SvarAnswerTextProceedView(contextThemeWrapper);
                answerTextProceedView.setLayoutParams(layoutParams);
                answerTextProceedView.setAnswerSelectListeners(answerSelectListener);
                String value = question.getAnswerValues().get(label);
                if ((selectedLabel != null) && label.equals(selectedLabel)) {
                    selected = true;
                } else
                    selected = false;
                // A key outside optionA to optionI leaves this view's answer text unset, but the
                // view is still numbered and added.
                switch (label) {
                    case "optionA":
                        answerTextProceedView.setTxtAnswer(question.getOptionA().getData());
                        break;
                    case "optionB":
                        answerTextProceedView.setTxtAnswer(question.getOptionB().getData());
                        break;
                    case "optionC":
                        answerTextProceedView.setTxtAnswer(question.getOptionC().getData());
                        break;
                    case "optionD":
                        answerTextProceedView.setTxtAnswer(question.getOptionD().getData());
                        break;
                    case "optionE":
                        answerTextProceedView.setTxtAnswer(question.getOptionE().getData());
                        break;
                    case "optionF":
                        answerTextProceedView.setTxtAnswer(question.getOptionF().getData());
                        break;
                    case "optionG":
                        answerTextProceedView.setTxtAnswer(question.getOptionG().getData());
                        break;
                    case "optionH":
                        answerTextProceedView.setTxtAnswer(question.getOptionH().getData());
                        break;
                    case "optionI":
                        answerTextProceedView.setTxtAnswer(question.getOptionI().getData());
                        break;
                }

                // The map value, not the position, is shown as the number; key optionB with value
                // "2" shows "2".
                answerTextProceedView.setTxtAnswerNumber(value);
                answerGroup.addView(answerTextProceedView, i);
                // The simulated tap runs after addView, so the view already belongs to the group
                // when it fires; the view is then recorded as previousSelectedAnswer.
                if (selected) {
                    answerTextProceedView.performClick();
                    previousSelectedAnswer = answerTextProceedView;
                }
            }
        }
        return answerGroup;
    }

    /**
     * Same construction as getTextOnlyOptionViews, with one more source for the preselected
     * option: values saved in shared preferences, used when no stored response picks a key.
     */
    public AnswerGroup getMCQTextOnlyOptionViews(Question question, AnswerView.AnswerSelectListener answerSelectListener) {

        boolean selected = false;

        // Read once per build: "total_question" is compared with this question's number and
        // "selected_answer" with each option value. Both default to null when absent, which turns
        // the fallback off.
        String questionNo = CommonUtils.getDataFromSharedPreference(getHolderActivity(), "total_question", null);

        String selectedanswer = CommonUtils.getDataFromSharedPreference(getHolderActivity(), "selected_answer", null);

        TestUtil.checkForNullObject("AnswerView.AnswerSelectListener is null", answerSelectListener);
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity().getApplication(), R.style.TestAppThemeRed);
        AnswerGroup answerGroup = new AnswerGroup(contextThemeWrapper, LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        answerGroup.setLayoutParams(layoutParams);
        if ((question.getAnswerValues() != null && question.getAnswerValues().size() > 0)) {

            ArrayList<String> responseOptionLabelList = new ArrayList<>(question.getAnswerValues().keySet());
            String selectedLabel = null;
            if (getHolderActivity().checkIfModuleIsBidirectional()) {
                selectedLabel = getSelectedAnswer(question);
            }
            Collections.sort(responseOptionLabelList);
            for (int i = 0; i < responseOptionLabelList.size(); i++) {
                String label = responseOptionLabelList.get(i);
                SvarAnswerTextProceedView answerTextProceedView = new SvarAnswerTextProceedView(contextThemeWrapper);
                answerTextProceedView.setLayoutParams(layoutParams);
                answerTextProceedView.setAnswerSelectListeners(answerSelectListener);
                String value = question.getAnswerValues().get(label);

                // A key found through the stored response always wins. Otherwise, with question
                // number 7, "total_question" "7" and "selected_answer" "3", the option whose value
                // is "3" is selected. If "total_question" were "6", nothing would be selected.
                if ((selectedLabel == null && String.valueOf(question.getQuestionNumber()).equals(questionNo) && selectedanswer != null && selectedanswer.equals(value)) || ((selectedLabel != null) && label.equals(selectedLabel)))
                    selected = true;
                else selected = false;

                switch (label) {
                    case "optionA":
                        answerTextProceedView.setTxtAnswer(question.getOptionA().getData());
                        break;
                    case "optionB":
                        answerTextProceedView.setTxtAnswer(question.getOptionB().getData());
                        break;
                    case "optionC":
                        answerTextProceedView.setTxtAnswer(question.getOptionC().getData());
                        break;
                    case "optionD":
                        answerTextProceedView.setTxtAnswer(question.getOptionD().getData());
                        break;
                    case "optionE":
                        answerTextProceedView.setTxtAnswer(question.getOptionE().getData());
                        break;
                    case "optionF":
                        answerTextProceedView.setTxtAnswer(question.getOptionF().getData());
                        break;
                    case "optionG":
                        answerTextProceedView.setTxtAnswer(question.getOptionG().getData());
                        break;
                    case "optionH":
                        answerTextProceedView.setTxtAnswer(question.getOptionH().getData());
                        break;
                    case "optionI":
                        answerTextProceedView.setTxtAnswer(question.getOptionI().getData());
                        break;
                }

                answerTextProceedView.setTxtAnswerNumber(value);
                answerGroup.addView(answerTextProceedView, i);
                if (selected) {
                    answerTextProceedView.performClick();
                    previousSelectedAnswer = answerTextProceedView;
                }
            }
        }
        return answerGroup;
    }

    /**
     * Full pixel width of the default display from the window manager's metrics, not the width of
     * this fragment's own view.
     */
    public int getScreenWidth() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getHolderActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    /**
     * With 4 options or fewer this returns a fixed 70. With more, the width left after
     * CommonUtils.getDimensionsInPx(68f) and one margin_8 gap between each pair of thumbnails is
     * split evenly using integer division. For example, on a 1080 px screen, with 187 for the 68
     * and 24 for margin_8, 6 options give (1080 - 187 - 120) / 6 = 128.
     */
    private int getThumbnailSize(int optionSize) {
        if (optionSize > 4) {
            return ((getScreenWidth() - CommonUtils.getDimensionsInPx(68f) - (getResources().getDimensionPixelSize(R.dimen.margin_8) * (optionSize - 1))) / optionSize);
        } else return 70;
    }

    /**
     * @param question    current question
     * @param isImageData true to load non-text options from their data, false to load them from the saved image path
     * @return a gridview contains Options in imageView
     */
    public AnswerGroupGridView getImageOnlyOptionViews(Question question, boolean isImageData, AnswerView.AnswerSelectListener answerSelectListener, AnswerImageProceedView.ZoomListener zoomListener) {
        // Lays out every option in a single grid row, one column per answer value in sorted key
        // order. Each cell loads its image, gets a letter label, and receives the select and zoom
        // listeners. A stored response or the shared-preference fallback preselects a cell, and
        // each cell is recorded in answerImageProceedViewHashMap.
        AnswerImageProceedView answerImageProceedView;

        boolean selected = false;

        String questionNo = CommonUtils.getDataFromSharedPreference(getHolderActivity(), "total_question", null);

        String selectedanswer = CommonUtils.getDataFromSharedPreference(getHolderActivity(), "selected_answer", null);

        TestUtil.checkForNullObject("AnswerView.AnswerSelectListener is null", answerSelectListener);
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity().getApplicationContext(), R.style.TestAppThemeRed);

        AnswerGroupGridView answerGroup = new AnswerGroupGridView(contextThemeWrapper);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        answerGroup.setLayoutParams(layoutParams);
        // The column count is set from the map size before the emptiness check; with a null map
        // the grid keeps its default column count and stays empty.
        if (question.getAnswerValues() != null)
            answerGroup.setColumnCount(question.getAnswerValues().size());
        answerGroup.setOrientation(LinearLayout.HORIZONTAL);

        if (question.getAnswerValues() != null && question.getAnswerValues().size() > 0) {
            int count = 0;
            answerGroup.setRowCount(1);
            answerGroup.setUseDefaultMargins(false);

            ArrayList<String> responseOptionLabelList = new ArrayList<>(question.getAnswerValues().keySet());
            String selectedLabel = null;
            if (getHolderActivity().checkIfModuleIsBidirectional()) {
                selectedLabel = getSelectedAnswer(question);
            }
            Collections.sort(responseOptionLabelList);
            // Computed once from the option count, so every thumbnail in the row has the same
            // size.
            int imageSize = this.getThumbnailSize(responseOptionLabelList.size());
            answerImageProceedViewHashMap = new LinkedHashMap<>();

            for (int i = 0; i < responseOptionLabelList.size(); i++) {
                String label = responseOptionLabelList.get(i);
                answerImageProceedView = new AnswerImageProceedView(contextThemeWrapper);
                answerImageProceedView.setImageThumbnailSize(imageSize);
                String value = question.getAnswerValues().get(label);
                // Same rule as getMCQTextOnlyOptionViews, except that the key is compared with the
                // stored label ignoring case.
                if ((selectedLabel == null && String.valueOf(question.getQuestionNumber()).equals(questionNo) && selectedanswer != null && selectedanswer.equals(value)) || ((selectedLabel != null) && label.equalsIgnoreCase(selectedLabel))) {
                    selected = true;
                } else {
                    selected = false;
                }

                switch (label) {
                    case "optionA":
                        // TEXT options and options with isImageData true both load from getData
                        // with the activity; only a non-TEXT option with isImageData false uses
                        // getImageSavedPath. The same pattern repeats for every letter below.
                        if ("TEXT".equals(question.getOptionA().getType())) {
                            answerImageProceedView.setImageAnswer(getActivity(), question.getOptionA().getData());
                        } else if (isImageData) {
                            answerImageProceedView.setImageAnswer(getActivity(), question.getOptionA().getData());
                        } else {
                            answerImageProceedView.setImageAnswer(question.getOptionA().getImageSavedPath());
                        }
                        break;
                    case "optionB":
                        if ("TEXT".equals(question.getOptionB().getType())) {
                            answerImageProceedView.setImageAnswer(getActivity(), question.getOptionB().getData());
                        } else if (isImageData) {
                            answerImageProceedView.setImageAnswer(getActivity(), question.getOptionB().getData());
                        } else {
                            answerImageProceedView.setImageAnswer(question.getOptionB().getImageSavedPath());
                        }
                        break;
                    case "optionC":
                        if ("TEXT".equals(question.getOptionC().getType())) {
                            answerImageProceedView.setImageAnswer(getActivity(), question.getOptionC().getData());
                        } else if (isImageData) {
                            answerImageProceedView.setImageAnswer(getActivity(), question.getOptionC().getData());
                        } else {
                            answerImageProceedView.setImageAnswer(question.getOptionC().getImageSavedPath());
                        }
                        break;
                    case "optionD":
                        if ("TEXT".equals(question.getOptionD().getType())) {
                            answerImageProceedView.setImageAnswer(getActivity(), question.getOptionD().getData());
                        } else if (isImageData) {
                            answerImageProceedView.setImageAnswer(getActivity(), question.getOptionD().getData());
                        } else {
                            answerImageProceedView.setImageAnswer(question.getOptionD().getImageSavedPath());
                        }
                        break;
                    case "optionE":
                        if ("TEXT".equals(question.getOptionE().getType())) {
                            answerImageProceedView.setImageAnswer(getActivity(), question.getOptionE().getData());
                        } else if (isImageData) {
                            answerImageProceedView.setImageAnswer(getActivity(), question.getOptionE().getData());
                        } else {
                            answerImageProceedView.setImageAnswer(question.getOptionE().getImageSavedPath());
                        }
                        break;
                    case "optionF":
                        if ("TEXT".equals(question.getOptionF().getType())) {
                            answerImageProceedView.setImageAnswer(getActivity(), question.getOptionF().getData());
                        } else if (isImageData) {
                            answerImageProceedView.setImageAnswer(getActivity(), question.getOptionF().getData());
                        } else {
                            answerImageProceedView.setImageAnswer(question.getOptionF().getImageSavedPath());
                        }
                        break;
                    case "optionG":
                        if ("TEXT".equals(question.getOptionG().getType())) {
                            answerImageProceedView.setImageAnswer(getActivity(), question.getOptionG().getData());
                        } else if (isImageData) {
                            answerImageProceedView.setImageAnswer(getActivity(), question.getOptionG().getData());
                        } else {
                            answerImageProceedView.setImageAnswer(question.getOptionG().getImageSavedPath());
                        }
                        break;
                    case "optionH":
                        if ("TEXT".equals(question.getOptionH().getType())) {
                            answerImageProceedView.setImageAnswer(getActivity(), question.getOptionH().getData());
                        } else if (isImageData) {
                            answerImageProceedView.setImageAnswer(getActivity(), question.getOptionH().getData());
                        } else {
                            answerImageProceedView.setImageAnswer(question.getOptionH().getImageSavedPath());
                        }
                        break;
                    case "optionI":
                        if ("TEXT".equals(question.getOptionI().getType())) {
                            answerImageProceedView.setImageAnswer(getActivity(), question.getOptionI().getData());
                        } else if (isImageData) {
                            answerImageProceedView.setImageAnswer(getActivity(), question.getOptionI().getData());
                        } else {
                            answerImageProceedView.setImageAnswer(question.getOptionI().getImageSavedPath());
                        }
                        break;
                    default:
                        break;
                }
                // The letter comes from the position in the sorted list, not from the key: 65 is
                // the character code of 'A', so i = 0 gives "A" and i = 2 gives "C". The value is
                // passed along with it.
                answerImageProceedView.setTxtAnswerNumber(String.valueOf((char) (65 + i)), value);
                answerImageProceedView.setAnswerSelectListeners(answerSelectListener);
                answerImageProceedView.setZoomClickListener(zoomListener);
                // Every option goes into row 0 and the next free column; count advances in step
                // with i.
                GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                param.rowSpec = GridLayout.spec(0);
                param.columnSpec = GridLayout.spec(count++);
                // The first cell has no margin and each later one has a margin_8 left margin,
                // matching the (optionSize - 1) gaps that getThumbnailSize subtracts.
                if (i == 0)
                    param.setMargins(0, 0, 0, 0);
                else
                    param.setMargins(getResources().getDimensionPixelSize(R.dimen.margin_8), 0, 0, 0);
                answerGroup.addView(answerImageProceedView, param);


                if (selected) {
                    answerImageProceedView.performClick();
                    previousSelectedAnswer = answerImageProceedView;
                }
                // Keyed by value, so two options with the same value leave only the later view in
                // the map.
                answerImageProceedViewHashMap.put(value, answerImageProceedView);
            }
        }

        return answerGroup;
    }

    /**
     * A new vertical RecordPlayView on the application context each time; the caller adds it to a
     * container.
     */
    public RecordPlayView getAudioPlayerView() {
        return new RecordPlayView(getActivity().getApplication(), LinearLayout.VERTICAL);
    }

    public FrameLayout getFlStatementContainer() {
        return flStatementContainer;
    }

    public FrameLayout getFlQuestionContainer() {
        return flQuestionContainer;
    }

    public NestedScrollView getNestedScrollView() {
        return nestedScrollView;
    }

    public FrameLayout getFlAnswerContainer() {
        return flAnswerContainer;
    }

    public CoordinatorLayout getBottomSheetContainer() {
        return bottomSheetLayout;
    }

    public FrameLayout getSubmitButtonContainer() {
        return flSubmitButtonContainer;
    }

    public AnswerSubmitButtonView getBtnSubmit() {
        return btnSubmit;
    }

    public AnswerSubmitChatView getSubmitChatView() {
        return submitChatView;
    }

    /**
     * btnSubmit must already have been built by one of the submit builders, or this throws
     * NullPointerException.
     */
    public void setSubmitButtonVisibility(boolean showButton) {
        btnSubmit.setVisibility(showButton ? View.VISIBLE : View.GONE);
    }

    /**
     * Styled with AnswerChatSubmitViewStyle and stored in submitChatView; the caller attaches it.
     */
    public AnswerSubmitChatView createSubmitChatButtonView() {
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity().getApplicationContext(), R.style.AnswerChatSubmitViewStyle);
        submitChatView = new AnswerSubmitChatView(contextThemeWrapper);

        return submitChatView;
    }

    /**
     * One AnswerViewSJT per statement, from 1 to getNumStatements, each registered with the
     * BestWorstAnswerListener. A view shows its position as its number and carries position plus
     * one as its tag, so the first statement shows "1" and is tagged 2. A null question yields an
     * empty group.
     */
    public AnswerGroupSJT getSJTOptionViews(Question question, AnswerGroupSJT.BestWorstAnswerListener answerSelectListener) {

        TestUtil.checkForNullObject("AnswerView.AnswerSelectListener is null", answerSelectListener);
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.TestAppThemeRed);
        AnswerGroupSJT answerGroup = new AnswerGroupSJT(getActivity().getApplication(), LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        answerGroup.setLayoutParams(layoutParams);
        if (question != null) {
            String stmtTxt = null;
            // Positions 1 to 5 map to statements A to E.
            for (int i = 1; i <= question.getNumStatements(); i++) {
                switch (i) {
                    case 1:
                        stmtTxt = question.getStatementA();
                        break;
                    case 2:
                        stmtTxt = question.getStatementB();
                        break;
                    case 3:
                        stmtTxt = question.getStatementC();
                        break;
                    case 4:
                        stmtTxt = question.getStatementD();
                        break;
                    case 5:
                        stmtTxt = question.getStatementE();
                        break;
                }
                AnswerViewSJT answerViewSJT = new AnswerViewSJT(contextThemeWrapper);
                answerViewSJT.setLayoutParams(layoutParams);
                answerViewSJT.setTxtAnswer(stmtTxt);
                answerViewSJT.setTxtAnswerNumber(String.valueOf(i));
                answerViewSJT.setAnswerSelectListeners(answerSelectListener);
                answerViewSJT.setTag(i + 1);
                answerGroup.addView(answerViewSJT);
            }
        }
        return answerGroup;
    }

    public AnswerGroup getPersonalityOptionViews(Question question, AnswerView.AnswerSelectListener answerSelectListener) {

        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.TestAppThemeRed);
        AnswerGroup answerGroup = new AnswerGroup(contextThemeWrapper, LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        answerGroup.setLayoutParams(layoutParams);
        if (question != null) {
            String answerTxt = null;
            for (int i = 1; i <= question.getNumOptions(); i++) {
                switch (i) {
                    case 1:
                        answerTxt = question.getOptionA().getData();
                        break;
                    case 2:
                        answerTxt = question.getOptionB().getData();
                        break;
                    case 3:
                        answerTxt = question.getOptionC().getData();
                        break;
                    case 4:
                        answerTxt = question.getOptionD().getData();
                        break;
                    case 5:
                        answerTxt = question.getOptionE().getData();
                        break;
                    case 6:
                        answerTxt = question.getOptionF().getData();
                        break;
                    case 7:
                        answerTxt = question.getOptionG().getData();
                        break;
                    case 8:
                        answerTxt = question.getOptionH().getData();
                        break;
                    case 9:
                        answerTxt = question.getOptionI().getData();
                        break;
                }
                AnswerViewPersonality answerViewPersonality = new AnswerViewPersonality(contextThemeWrapper);
                answerViewPersonality.setLayoutParams(layoutParams);
                answerViewPersonality.setAnswerText(answerTxt);
                answerViewPersonality.setAnswerListener(answerSelectListener);
                answerViewPersonality.setTag(i);
                answerViewPersonality.setAnswerNumber(String.valueOf(i));
                if (question.getAnswerResponse() != null && question.getAnswerResponse() != "" && String.valueOf(i).equalsIgnoreCase(question.getAnswerResponse())) {
                    previousSelectedAnswer = answerViewPersonality;
                    answerViewPersonality.setSelectedAnswer();
                }
                answerGroup.addView(answerViewPersonality);
            }
        }
        return answerGroup;
    }

    /**
     * Display-only statement views with no listener, built from statements A to E by position.
     * Each label is made by formatting the "statement" string with the position, so the number
     * appears only if that string holds a matching format specifier.
     */
    public AnswerGroupSJT getPersonalityStatementViews(Question question) {

        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.TestAppThemeRed);
        AnswerGroupSJT answerGroup = new AnswerGroupSJT(getActivity().getApplication(), LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        answerGroup.setLayoutParams(layoutParams);
        if (question != null) {
            String stmtTxt = null;
            for (int i = 1; i <= question.getNumStatements(); i++) {
                switch (i) {
                    case 1:
                        stmtTxt = question.getStatementA();
                        break;
                    case 2:
                        stmtTxt = question.getStatementB();
                        break;
                    case 3:
                        stmtTxt = question.getStatementC();
                        break;
                    case 4:
                        stmtTxt = question.getStatementD();
                        break;
                    case 5:
                        stmtTxt = question.getStatementE();
                        break;
                }
                StatementViewPersonality statementViewPersonality = new StatementViewPersonality(contextThemeWrapper);
                statementViewPersonality.setLayoutParams(layoutParams);
                statementViewPersonality.setStatementText(stmtTxt);
                statementViewPersonality.setOptionNumberView(String.format(CommonUtils.findString("statement", R.string.statement), i));
                statementViewPersonality.setTag(i);
                answerGroup.addView(statementViewPersonality);
            }
        }
        return answerGroup;
    }

    /**
     * Called from onViewCreated right after initBasicViews; a missing id leaves questionNumberView
     * null, which the setQuestionNumberViewText asserts then report.
     */
    private void initQuestionNumberView(View view) {
        questionNumberView = (QuestionNumberView) view.findViewById(R.id.questionNumberView);
    }

    /**
     * TableRow extends LinearLayout, so createTable can treat each row as a LinearLayout and set
     * its weight sum.
     */
    public static TableRow createMainLayout(Context context) {
        return new TableRow(context);
    }

    public View getQuestionView() {
        return mQuestionView;
    }

    public void setQuestionView(View mQuestionView) {
        this.mQuestionView = mQuestionView;
    }

    /**
     * A missing strip is only logged, so calls made before onViewCreated or with a layout lacking
     * the id do nothing.
     */
    public void setTogglePassageVisibility(int visibility) {
        if (togglePassageLabelButton != null) {
            togglePassageLabelButton.setVisibility(visibility);
        } else AMLog.e(" togglePassageLabelButton is null");
    }

    public ToggleImageButton getTogglePassageLabelButton() {
        return togglePassageLabelButton;
    }

    public void setToggleRightStripVisibility(int visibility) {
        if (togglePassageLabelButtonRight != null) {
            togglePassageLabelButtonRight.setVisibility(visibility);
        } else AMLog.e(" togglePassageLabelButtonRight is null");
    }

    public ToggleImageButton getTogglePassageLabelButtonRight() {
        return togglePassageLabelButtonRight;
    }

    public InfoView getInfoView() {
        return infoView;
    }

    public LinearLayout getLlTimerView() {
        return llTimerView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public UndoView getUndoView() {
        return undoView;
    }

    /**
     * The UndoView is built whenever the activity is not finishing, so getUndoView can return it
     * even when it was never added. It is added to flContainerUndoButton only when isPreviousShown
     * is true at call time.
     */
    public void bindUndoButton(FrameLayout flContainerUndoButton) {
        if (!getActivity().isFinishing()) {
            undoView = new UndoView(getActivity(), new UndoView.HandlePreviousClick() {
                @Override
                public void onPreviousClick() {
                    // A tap on previous sends an Intent with action "PREVIOUS" to
                    // interactionListener, which must be assigned before the user taps or the call
                    // throws NullPointerException.
                    Intent intent = new Intent();
                    intent.setAction("PREVIOUS");
                    interactionListener.onActionPerformed(intent);
                }
            });
            if (isPreviousShown) {
                flContainerUndoButton.addView(undoView);
            }

        }
    }

    public AnswerView getPreviousSelectedAnswer() {
        return previousSelectedAnswer;
    }

    /**
     * Reverse lookup from the stored response to its option key. It pairs the i-th key with the
     * i-th value, so the map's keySet and values must iterate in the same order. For
     * {"optionA":"1","optionB":"2"} and response "2" it returns "optionB". It returns null for a
     * null or empty response or when no value matches.
     */
    public String getSelectedAnswer(Question question) {

        String mSelectedOption = null;
        String resp = question.getAnswerResponse();
        if ((resp != null) && !TextUtils.isEmpty(question.getAnswerResponse())) {
            String selectedOptionText = question.getAnswerResponse();
            ArrayList<String> optionKeys = new ArrayList<>(question.getAnswerValues().keySet());
            ArrayList<String> optionValues = new ArrayList<>(question.getAnswerValues().values());
            for (int i = 0; i < optionKeys.size(); i++) {
                if (optionValues.get(i).equals(selectedOptionText)) {
                    return optionKeys.get(i);
                }
            }
            return mSelectedOption;
        } else return mSelectedOption;
    }

    /**
     * Switches the holder's header to a single tab showing selectedElem and hides this fragment's
     * own question number view. The activity then adds its question-states view with the given
     * numbers and aligns the frame layout container to the top.
     */
    public void setupViewForSingleTab(String selectedElem, QuestionStatesClickListener statesClickListener, String questionNumber, String totalNumbers, boolean isQuestionAttempted, boolean isActive) {
        getHolderActivity().getHeaderTabLayout().setVisibility(View.GONE);
        getHolderActivity().getSingleTabItem().setVisibility(View.VISIBLE);
        getHolderActivity().getSingleTabItemTextView().setText(selectedElem);
        getHolderActivity().getHeaderTabViewContainer().setVisibility(View.VISIBLE);
        questionNumberView.setVisibility(View.GONE);
        getHolderActivity().addQuestionStatesView(statesClickListener, "" + questionNumber, "" + totalNumbers, isQuestionAttempted);
        getHolderActivity().setupFrameLayoutContainer(Gravity.TOP);
    }

    /**
     * Shows the full header tab layout instead of the single tab. Practice mode passes the real
     * question numbers to the states view; otherwise it passes "0" and "0".
     */
    public void setupViewForTabs(QuestionStatesClickListener questionStatesClickListener, String questionNumber, String totalNumbers, boolean isQuestionAttempted, boolean isFromPractice) {
        getHolderActivity().getHeaderTabLayout().setVisibility(View.VISIBLE);
        getHolderActivity().getSingleTabItem().setVisibility(View.GONE);
        getHolderActivity().getHeaderTabViewContainer().setVisibility(View.VISIBLE);
        questionNumberView.setVisibility(View.GONE);
        getHolderActivity().setupFrameLayoutContainer(Gravity.TOP);
        if (isFromPractice)
            getHolderActivity().addQuestionStatesView(questionStatesClickListener, "" + questionNumber, "" + totalNumbers, isQuestionAttempted);
        else
            getHolderActivity().addQuestionStatesView(questionStatesClickListener, "0", "0", isQuestionAttempted);
    }

    /**
     * Question numbers are 1-based: questionNo 3 writes index 2 and needs the list to hold at
     * least 3 entries, otherwise nothing is written.
     */
    public void updateQuestionState(QuestionState questionState) {
        if (getHolderActivity() != null && getHolderActivity().getQuestionStatesList() != null && getHolderActivity().getQuestionStatesList().size() > questionState.getQuestionNo() - 1) {
            getHolderActivity().getQuestionStatesList().set(questionState.getQuestionNo() - 1, questionState);

        }
    }

    /**
     * Restyles the screen for MCQs: card-colored root and answer area, a white question area, zero
     * side and bottom margins with a top margin of 20, and padding of 34 on the sides and bottom
     * and 16 on top, all given through CommonUtils.getDimensionsInPx.
     */
    protected void updateAnswerContainerUIForMCQ() {
        getView().findViewById(R.id.question_root).setBackgroundColor(getResources().getColor(R.color.shl_app_module_listing_card_bg_2));
        getView().findViewById(R.id.question_container_root).setBackgroundColor(getResources().getColor(R.color.white_full));

        // The margins are written into the container's existing LayoutParams object and are used
        // the next time the container is laid out.
        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) getFlAnswerContainer().getLayoutParams();
        param.bottomMargin = CommonUtils.getDimensionsInPx(0);
        param.rightMargin = CommonUtils.getDimensionsInPx(0);
        param.leftMargin = CommonUtils.getDimensionsInPx(0);
        param.topMargin = CommonUtils.getDimensionsInPx(20);
        getFlAnswerContainer().setBackgroundColor(getResources().getColor(R.color.shl_app_module_listing_card_bg_2));
        getFlAnswerContainer().setPadding(CommonUtils.getDimensionsInPx(34), CommonUtils.getDimensionsInPx(16), CommonUtils.getDimensionsInPx(34), CommonUtils.getDimensionsInPx(34));
    }

    /**
     * Restyles the screen for call and chat simulations: root, submit area and question area all
     * get base_controller_bg, the question container's padding is cleared, and the answer
     * container gets the same margins and padding as the MCQ layout, but its background is left
     * unchanged.
     */
    protected void updateAnswerContainerUIForCallChatSimulation() {
        getView().findViewById(R.id.question_root).setBackgroundColor(getResources().getColor(R.color.base_controller_bg));
        getView().findViewById(R.id.fl_submitBtn_container).setBackgroundColor(getResources().getColor(R.color.base_controller_bg));
        getView().findViewById(R.id.question_container_root).setBackgroundColor(getResources().getColor(R.color.base_controller_bg));

        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) getFlAnswerContainer().getLayoutParams();
        param.bottomMargin = CommonUtils.getDimensionsInPx(0);
        param.rightMargin = CommonUtils.getDimensionsInPx(0);
        param.leftMargin = CommonUtils.getDimensionsInPx(0);
        param.topMargin = CommonUtils.getDimensionsInPx(20);

        getFlQuestionContainer().setPadding(0, 0, 0, 0);
        getFlAnswerContainer().setPadding(CommonUtils.getDimensionsInPx(34), CommonUtils.getDimensionsInPx(16), CommonUtils.getDimensionsInPx(34), CommonUtils.getDimensionsInPx(34));
    }


}
