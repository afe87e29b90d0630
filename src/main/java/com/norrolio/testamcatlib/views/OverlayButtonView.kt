/*
 * Builds the overlay shown over a video question: its controls for reading the question, skipping,
 * replaying and re-recording, and a panel holding the question text. The layout is inflated once
 * in init. getOverlayButtonsView then sets it up for each question and returns the inner
 * overlay_buttons group for the caller to attach. Clicks go to an OverlayButtonsOnClickListener.
 * The question card and up arrow switch the text panel between shown and hidden, and each switch
 * reports a height to updateCameraView. Rerecord and attempt-info visibility depend on
 * noOfAttempts, isRerecord, isTestingQuestion and an "IS_RERECORD" shared-preference flag, so
 * updateRerecordButton should follow getOverlayButtonsView.
 */
package com.norrolio.testamcatlib.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.method.ScrollingMovementMethod
import android.text.style.TextAppearanceSpan
import android.text.style.TypefaceSpan
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageButton
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import com.norrolio.testamcatlib.R
import com.norrolio.testamcatlib.callbacks.OverlayButtonsOnClickListener
import com.norrolio.testamcatlib.utils.CommonUtils
import com.norrolio.testamcatlib.utils.CustomTypefaceSpan

class OverlayButtonView(private val appContext: Context) : ConstraintLayout(appContext) {

    private var containerQuestionText: ConstraintLayout? = null
    private var tvSkip: CustomTextView? = null
    private var tvRepeat: CustomTextView? = null
    private var tvRerecord: CustomTextView? = null
    private var tvRead: CustomTextView? = null
    private var imageViewInfoBg: ImageView? = null
    private var cvQuestion: CardView? = null
    private var ivArrowUp: ImageView? = null
    private var ivArrowDown: ImageView? = null
    private var cvRepeat: CardView? = null
    private var cvSkip: CardView? = null
    private var cvRerecord: CardView? = null
    private var cardViewInfo: CardView? = null
    private var ibShowQ: ImageButton? = null
    private var overlayButtons: ConstraintLayout? = null
    private var tvAttemptsLeft: CustomTextView? = null
    private var tvQuestionTextNo: CustomTextView? = null
    private var tvQuestionStatement: CustomTextView? = null
    private var isRerecord: Boolean = false
    private var isTestingQuestion: Boolean = false
    /**
     * Zero for test questions, otherwise the caller's reRecordCount; the rerecord button appears
     * only when it is above 1.
     */
    private var noOfAttempts: Int = 0
    private var onClickListener: OverlayButtonsOnClickListener? = null
    /**
     * Starts true, and only hideQuestionContainer changes it, setting it to false; after that the
     * global layout listener stops reporting the panel height.
     */
    private var shouldSlideVideoView: Boolean = true
    /**
     * Kept so the next getOverlayButtonsView call can remove the previous listener instead of
     * stacking another one.
     */
    private var questionLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    init {
        initView()
    }

    /** initializing views*/
    private fun initView() {
        // Inflated with no root, so these views are not children of this layout; callers get them
        // through the overlayButtons group that getOverlayButtonsView returns.
        @SuppressLint("InflateParams")
        val inflate = inflate(context, R.layout.overlay_buttons, null)
        containerQuestionText = inflate.findViewById(R.id.container_question_text)
        imageViewInfoBg = inflate.findViewById(R.id.imageViewInfoBg)
        ivArrowDown = inflate.findViewById(R.id.ivArrowDown)
        ivArrowUp = inflate.findViewById(R.id.ivArrowUp)
        overlayButtons = inflate.findViewById(R.id.overlay_buttons)
        tvSkip = inflate.findViewById(R.id.tvSkip)
        tvRepeat = inflate.findViewById(R.id.tvRepeat)
        tvRerecord = inflate.findViewById(R.id.tvRerecord)
        tvRead = inflate.findViewById(R.id.tvRead)
        cvQuestion = inflate.findViewById(R.id.ll_question)
        cvRepeat = inflate.findViewById(R.id.ll_repeat)
        cvSkip = inflate.findViewById(R.id.ll_skip)
        cvRerecord = inflate.findViewById(R.id.ll_rerecord)
        ibShowQ = inflate.findViewById(R.id.button_questionNo)
        tvAttemptsLeft = inflate.findViewById(R.id.tv_attempts_left)
        tvQuestionTextNo = inflate.findViewById(R.id.textView_questionTextNo)
        tvQuestionStatement = inflate.findViewById(R.id.textView_questionText)
        cardViewInfo = inflate.findViewById(R.id.cardView_info)

        // Each label is looked up with a key name plus a fallback string resource id.
        tvSkip?.text = CommonUtils.findString("skip_video_testing_btn_txt", R.string.skip_video_testing_btn_txt)
        tvRepeat?.text = CommonUtils.findString("string_vi_repeat", R.string.string_vi_repeat)
        tvRerecord?.text = CommonUtils.findString("rerecord_btn_txt", R.string.rerecord_btn_txt)
        tvRead?.text = CommonUtils.findString("show_q_btn_txt", R.string.show_q_btn_txt)
    }

    /**
     *  method set listeners and showing or hiding buttons and question text
     * */
    //TODO: put below code in separate method
    //TODO: refactor below code
    //TODO: change function argument to instance of HashMap<String, String> type
    fun getOverlayButtonsView(listener: OverlayButtonsOnClickListener?, questionNo: Int, isTestQ: Int, showSkipButton: Int, showReplayButton: Int,
                              isRerecord: Boolean, reRecordCount: Int, questionText: Spanned?, totalNoOfQuestion: Int, shouldHideQuestionContainer: Boolean): ViewGroup? {
        // This is set on every call, so each question decides it for itself.
        isTestingQuestion = isTestQ == 1
        this.isRerecord = isRerecord
        onClickListener = listener
        // Lets a long question statement scroll inside its own text view.
        tvQuestionStatement?.movementMethod = ScrollingMovementMethod()

        cvSkip?.setOnClickListener {
            onClickListener?.handleClickOnSkipButton()
        }
        cvRepeat?.setOnClickListener {
            onClickListener?.handleClickOnReplayButton()
        }

        // Example: a test question gets 0, which hides rerecord whatever the count; reRecordCount
        // 3 gives 3, which shows the button.
        noOfAttempts = if (isTestingQuestion) 0 else reRecordCount

        // Shown here with the new listener already set, then shown again or hidden below depending
        // on shouldHideQuestionContainer.
        showQuestionContainer()

        // When questionText is null, the number label and statement keep whatever they held
        // before.
        if (questionText != null) {
            if (isTestingQuestion) {
                tvQuestionTextNo?.text = CommonUtils.findString("video_interview_sample_question", R.string.video_interview_sample_question)
            } else {
                // Example: questionNo 2 and totalNoOfQuestion 5 give "Q2 of 5"; the text is built
                // by interpolation, since no format arguments are passed.
                tvQuestionTextNo?.text = String.format("Q$questionNo of $totalNoOfQuestion")
            }
            tvQuestionStatement?.text = questionText
        }

        if (shouldHideQuestionContainer) {
            hideQuestionContainer()
        } else {
            showQuestionContainer()
        }
        // Both views share one toggle, which reads ibShowQ's selected state to decide the
        // direction.
        cvQuestion?.setOnClickListener(questionButtonClicked)
        ivArrowUp?.setOnClickListener(questionButtonClicked)

        // Any nonzero flag counts as show; the same holds for the replay flag below.
        if (showSkipButton != 0) {
            cvSkip?.visibility = View.VISIBLE

        } else {
            cvSkip?.visibility = View.GONE
        }

        if (showReplayButton != 0) {
            cvRepeat?.visibility = View.VISIBLE

        } else {
            cvRepeat?.visibility = View.GONE
        }

        //Rerecord button and attempt left Logic:-
        if (noOfAttempts > 1) {
            cvRerecord?.visibility = View.VISIBLE
            cvRerecord?.setOnClickListener {
                listener?.handleClickOnRerecordButton(noOfAttempts - 1)
            }
            showAttemptsInfoText()
        } else {
            cvRerecord?.visibility = View.GONE

            // During a rerecord with one attempt left, the info bar switches to the red
            // final-attempt warning in bold.
            if (isRerecord && reRecordCount == 1) {
                imageViewInfoBg?.setBackgroundColor(CommonUtils.getColor(resources, R.color.shl_vi_info_view_bg_red))
                cardViewInfo?.visibility = View.VISIBLE
                tvAttemptsLeft?.visibility = View.VISIBLE
                tvAttemptsLeft?.text = CommonUtils.findString("string_vi_final_attempt", R.string.string_vi_final_attempt)
                tvAttemptsLeft?.setTextColor(CommonUtils.getColor(resources, R.color.shl_vi_red))
                tvAttemptsLeft?.typeface = Typeface.create(ResourcesCompat.getFont(context, R.font.montserrat_bold), Typeface.BOLD)
            } else if (!isTestingQuestion && CommonUtils.getDataFromSharedPreference(context, "IS_RERECORD", "").equals("true", ignoreCase = true)) {
                showAttemptsInfoText()
            } else {
                cardViewInfo?.visibility = View.GONE
                tvAttemptsLeft?.visibility = View.GONE
            }
        }

        // The listener from the previous call is removed before a new one is added.
        // It reports the container height on every layout pass while the container is
        // visible and shouldSlideVideoView is true.
        questionLayoutListener?.let { containerQuestionText?.viewTreeObserver?.removeOnGlobalLayoutListener(it) }
        // Reads the fields each time it fires, so later changes to the panel's visibility or to
        // shouldSlideVideoView take effect without re-registering.
        questionLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            if (containerQuestionText != null) {
                if (containerQuestionText?.visibility == View.VISIBLE && shouldSlideVideoView) {
                    containerQuestionText?.height?.let { height ->
                        onClickListener?.updateCameraView(height.toFloat()) // slide up
                    }
                }
            }
        }
        containerQuestionText?.viewTreeObserver?.addOnGlobalLayoutListener(questionLayoutListener)


        return overlayButtons
    }
    /**
     * Method to display text in info view
     * */
    private fun showAttemptsInfoText() {
        imageViewInfoBg?.setBackgroundColor(CommonUtils.getColor(resources, R.color.shl_vi_info_view_bg_blue))
        cardViewInfo?.visibility = View.VISIBLE
        tvAttemptsLeft?.visibility = View.VISIBLE

        val typeface: Typeface = Typeface.create(ResourcesCompat.getFont(context, R.font.montserrat_bold), Typeface.BOLD)
        // A count above 1 takes the plural word; anything else, including 0 from the
        // shared-preference path, takes the singular. Example: 3 with plural "attempts" gives "3
        // attempts".
        val boldSpan = "" + noOfAttempts + " " + if (noOfAttempts > 1) CommonUtils.findString("string_vi_attempts", R.string.string_vi_attempts) else CommonUtils.findString("string_vi_attempt", R.string.string_vi_attempt)
        val str1 = String.format(CommonUtils.findString("string_vi_attempts_left", R.string.string_vi_attempts_left), boldSpan)
        // The bold span covers exactly the first place the count phrase appears in the formatted
        // sentence.
        val i1 = str1.indexOf(boldSpan)
        val i2 = i1 + boldSpan.length
        val string = SpannableString(str1)
        // The TypefaceSpan constructor that takes a Typeface exists only from API 28 (P), so older
        // versions use CustomTypefaceSpan.
        string.setSpan(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) TypefaceSpan(typeface) else CustomTypefaceSpan(typeface), i1, i2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvAttemptsLeft?.setText(string)
    }


    private fun formatString(text: String): Spannable {

        val firstIndex: Int = text.indexOf("\n")
        val secondIndex: Int = text.length

        val str = SpannableString(text)
        str.setSpan(TextAppearanceSpan(appContext, R.style.overlay_button_question_number_text), firstIndex, secondIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return str
    }

    /**
     * Marks the shown state through ibShowQ's selected flag, swaps the icon and label to their
     * hide forms, and reports the panel's current height so the camera view can slide up.
     */
    private fun showQuestionContainer() {

        ivArrowUp?.visibility = View.VISIBLE
        tvQuestionTextNo?.visibility = View.VISIBLE
        tvQuestionStatement?.visibility = View.VISIBLE
        ibShowQ?.isSelected = true
        cvQuestion?.setCardBackgroundColor(Color.parseColor("#80FFFFFF"))
        tvRead?.setTextColor(CommonUtils.getColor(resources, R.color.shl_vi_text_color))
        ibShowQ?.setImageResource(R.drawable.vi_o_b_close)
        tvRead?.text = CommonUtils.findString("hide_q_btn_txt", R.string.hide_q_btn_txt)

        containerQuestionText?.setBackgroundColor(Color.WHITE)
        // Uses the height from the last layout; the global layout listener reports the height
        // again after the panel is laid out.
        containerQuestionText?.height?.let { height ->
            onClickListener?.updateCameraView(height.toFloat()) // slide up
        }

        ivArrowDown?.visibility = View.VISIBLE
        containerQuestionText?.visibility=View.VISIBLE
    }

    /**
     * Reverses the shown state: hides the arrows, number and statement, switches ibShowQ to its
     * read icon, and reports 0 so the camera view slides down.
     */
    private fun hideQuestionContainer() {
        shouldSlideVideoView = false
        ivArrowDown?.visibility = View.GONE
        ivArrowUp?.visibility = View.GONE
        tvQuestionTextNo?.visibility = View.GONE
        tvQuestionStatement?.visibility = View.GONE
        ibShowQ?.isSelected = false
        cvQuestion?.setCardBackgroundColor(Color.parseColor("#80000000"))
        tvRead?.setTextColor(CommonUtils.getColor(resources, R.color.white_full))
        ibShowQ?.setImageResource(R.drawable.vi_o_b_read)
        tvRead?.text = CommonUtils.findString("show_q_btn_txt", R.string.show_q_btn_txt)

        // The panel stays visible, without its text, when there are at least two attempts, during
        // a rerecord, or when the IS_RERECORD flag is true; otherwise it is removed.
        if (noOfAttempts < 2 && !isRerecord && !CommonUtils.getDataFromSharedPreference(appContext, "IS_RERECORD", "").equals("true", ignoreCase = true)) {
            containerQuestionText?.visibility = View.GONE
        }
        // For test questions the panel is always removed when hidden, even when the check above
        // kept it.
        if (isTestingQuestion) {
            containerQuestionText?.visibility = View.GONE
        }

        containerQuestionText?.setBackgroundColor(Color.parseColor("#CCFFFFFF"))

        // Reports 0 whether or not the panel stayed visible.
        onClickListener?.updateCameraView(0.0F) // slide down

    }

    private val questionButtonClicked = View.OnClickListener {
        // Selected means the panel is shown, so a click hides it; otherwise, including when
        // ibShowQ is null, a click shows it.
        if (ibShowQ != null && ibShowQ!!.isSelected) {
            hideQuestionContainer()
        } else {
            showQuestionContainer()
        }
    }

    /**
     * Shows rerecord only when isShow is true and more than one attempt remains. Its left margin
     * comes from a dimension resource and its bottom margin from marginBottom converted to pixels.
     */
    fun updateRerecordButton(isShow: Boolean, marginBottom: Float) {
        cvRerecord?.visibility = if (isShow && noOfAttempts > 1) View.VISIBLE else View.GONE

        (cvRerecord?.layoutParams as MarginLayoutParams).setMargins(resources.getDimension(R.dimen.shl_app_margin_from_parent).toInt(), 0, 0, CommonUtils.getDimensionsInPx(marginBottom))
        // Needed so the new margins take effect in the next layout pass.
        cvRerecord?.requestLayout()

        // With exactly one attempt, outside a rerecord, and with the IS_RERECORD flag true, the
        // info text becomes the bold only-attempt message.
        if (isShow && noOfAttempts == 1) {
            if (!isRerecord)
                if (!isTestingQuestion) {
                    if (CommonUtils.getDataFromSharedPreference(context, "IS_RERECORD", "").equals("true", ignoreCase = true))
                     {
                        tvAttemptsLeft?.text = CommonUtils.findString("string_vi_only_attempt", R.string.string_vi_only_attempt)
                        tvAttemptsLeft?.typeface = Typeface.create(ResourcesCompat.getFont(context, R.font.montserrat_bold), Typeface.BOLD)
                    }
                }

        }
    }
}
