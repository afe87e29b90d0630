/*
 * Builds a question statement as a vertical stack of child views from a list of tagged parts. TEXT
 * parts are parsed as HTML with a CustomHtmlTagHandler that reports back through the
 * SpecialTagCallback methods. If handleTableTag runs during parsing, it adds a table and marks the
 * part as handled, so the plain text view is skipped. IMAGE parts are shown from a saved file, or
 * downloaded first and appended when the download returns. One variant renders text with a read
 * more / read less toggle instead.
 */
package com.norrolio.testamcatlib.views;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.view.ContextThemeWrapper;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.callbacks.SpecialTagCallback;
import com.norrolio.testamcatlib.fragments.questiontype.BaseAmcatQuestionFragment;
import com.norrolio.testamcatlib.model.DownloadBid;
import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.model.TagData;
import com.norrolio.testamcatlib.network.ApiCallBacks;
import com.norrolio.testamcatlib.network.ApiResponse;
import com.norrolio.testamcatlib.network.ImageDownloaderTask;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.CustomHtmlTagHandler;
import com.google.gson.Gson;

import java.util.List;

/**
 * A CustomView derived from {@link LinearLayout}
 * to show a question statement.
 */
public class QuestionView extends LinearLayout implements SpecialTagCallback {

    /**
     * Raw HTML of the text part being parsed. handleTableTag builds its table from this value, so
     * it must be set before Html.fromHtml runs.
     */
    private String htmlTagBag;

    private static final String IMAGE_DOWNLOAD_REQUEST = "IMAGE_DOWNLOAD_REQUEST";
    /**
     * Reset to false before each parse and set by handleTableTag. It is checked after parsing to
     * decide whether a text view is still needed.
     */
    private boolean isSpecialViewCreated;

    public String getHtmlTagBag() {
        return htmlTagBag;
    }

    public QuestionView(Context context) {
        this(context, null);
    }

    public QuestionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuestionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context, attrs, defStyleAttr);
    }

    public QuestionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initViews(context, attrs, defStyleAttr);
    }

    private void initViews(Context context, AttributeSet attrs, int defStyleAttr) {

        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Renders each non-null part in list order, and a null or empty statement list adds nothing.
     * Parts whose type is neither TEXT nor IMAGE are ignored.
     */
    public void fillViewWithData(Question question, AnswerImageProceedView.ZoomListener zoomListener) {
        if (question != null && question.getQuestionStatement() != null && question.getQuestionStatement().size() > 0) {

            //Question Statement Text
            List<TagData> questionStatement = question.getQuestionStatement();

            for (TagData qStatement : questionStatement) {

                if (qStatement != null) {


                    if ("TEXT".equals(qStatement.getType())) {
                        this.htmlTagBag = qStatement.getData();
                        // Reset for each part, so a table found in an earlier part does not
                        // suppress this part's text.
                        isSpecialViewCreated = false;
                        Spanned statementSpanned = Html.fromHtml(qStatement.getData(),
                                null, new CustomHtmlTagHandler(this.htmlTagBag, this));

                        if (!isSpecialViewCreated) {
                            CustomTextView view = addTextView(statementSpanned);
                            addView(view);
                        }


                    } else if ("IMAGE".equals(qStatement.getType())) {

                        //check if the image file already exist,
                        //if it does, load it to viewgroup
                        //else, download then load.
                        if (CommonUtils.getFileByPath(qStatement.getImageSavedPath()) != null) {

                            // The file is already saved, so the image view is added right away, in
                            // its list position.
                            addView(addImageView(qStatement.getImageSavedPath(), zoomListener));


                        } else {
                            // Otherwise the part's data is handed to an asynchronous download
                            // task. The image is appended when the callback fires, after whatever
                            // children exist by then. On error, only a log entry is made.
                            new ImageDownloaderTask(getContext(),
                                    new ApiCallBacks() {
                                        @Override
                                        public void onApiError(Exception apiException) {
                                            AMLog.e(apiException);

                                        }

                                        @Override
                                        public void onApiSuccess(ApiResponse response) {

                                            Gson gson = new Gson();


                                            // The response data is parsed as JSON into a
                                            // DownloadBid. Only a result tagged with this view's
                                            // request id adds an image, using the file path that
                                            // result reports.
                                            DownloadBid downloadBid = gson
                                                    .fromJson(String.valueOf(response.getData()),
                                                            DownloadBid.class);

                                            if (IMAGE_DOWNLOAD_REQUEST.equals(downloadBid.getRequestId())) {


                                                addView(addImageView(downloadBid.getFilePath(), zoomListener));
                                            }
                                        }
                                    }, 1, IMAGE_DOWNLOAD_REQUEST)
                                    .executeAsyncBgTask(qStatement.getData());
                        }

                    }
                }
            }
        }
    }

    /**
     * Text-only variant: IMAGE parts are skipped, and text parts get the collapsible read more
     * view instead of a plain one.
     */
    public void fillViewWithData(Question question) {
        if (question != null && question.getQuestionStatement() != null && question.getQuestionStatement().size() > 0) {

            //Question Statement Text
            List<TagData> questionStatement = question.getQuestionStatement();

            for (TagData qStatement : questionStatement) {

                if (qStatement != null) {


                    if ("TEXT".equals(qStatement.getType())) {
                        this.htmlTagBag = qStatement.getData();
                        isSpecialViewCreated = false;
                        Spanned statementSpanned = Html.fromHtml(qStatement.getData(),
                                null, new CustomHtmlTagHandler(this.htmlTagBag, this));

                        if (!isSpecialViewCreated) {
                            CustomTextView view = addExpandableTextView(statementSpanned);
                            addView(view);
                        }


                    }
                }
            }
        }
    }

    /**
     * Renders a single HTML string the same way as a TEXT part. Null or empty input adds nothing.
     */
    public void fillViewWithData(String htmlTagBag, AnswerImageProceedView.ZoomListener zoomListener) {
        if (htmlTagBag != null && htmlTagBag.length() > 0) {


            this.htmlTagBag = htmlTagBag;
            isSpecialViewCreated = false;
            Spanned statementSpanned = Html.fromHtml(htmlTagBag,
                    null, new CustomHtmlTagHandler(this.htmlTagBag, this));

            if (!isSpecialViewCreated) {
                CustomTextView view = addTextView(statementSpanned);
                addView(view);
            }

        }

    }

    /**
     * Creates the view but does not attach it; callers add it. The theme wrapper applies
     * TextualQuestionView at construction, and SHLTextView is applied afterwards, so its text
     * attributes take precedence.
     */
    public CustomTextView addTextView(Spanned statementSpanned) {
        final ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getContext(), R.style.TextualQuestionView);
        final CustomTextView textView = new CustomTextView(contextThemeWrapper);
        textView.setText(statementSpanned);

        textView.setTextAppearance(getContext(), R.style.SHLTextView);
        return textView;
    }

    /**
     * Adds vertical padding and starts the text collapsed through addReadMore, which replaces the
     * full text set just before.
     */
    public CustomTextView addExpandableTextView(final Spanned statementSpanned) {
        final ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getContext(), R.style.TextualQuestionView);
        final CustomTextView textView = new CustomTextView(contextThemeWrapper);
        textView.setPadding(0, getResources().getDimensionPixelSize(R.dimen.margin_8), 0, getResources().getDimensionPixelSize(R.dimen.margin_8));
        textView.setText(statementSpanned);
        addReadMore(statementSpanned, textView);
        return textView;
    }

    /**
     * Collapsed form: keeps at most 340 characters and appends "... read more". The +
     * concatenation produces a plain String, so only the characters carry over. For a
     * 500-character statement the text is 340 + 13 = 353 characters, and the clickable span covers
     * the last 10, " read more". A statement of 340 characters or fewer still gets the suffix.
     */
    private void addReadMore(final Spanned statementSpanned, final CustomTextView textView) {
        // show at most the first 340 characters of the text
        String statementStr = statementSpanned.subSequence(0, Math.min(340, statementSpanned.length())) + "... read more";

        //create a clickable span first
        SpannableString ss = new SpannableString(statementStr);
        // Clicking the suffix swaps in the expanded text. The two methods keep alternating on the
        // same text view.
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View tv) {
                //change the textview accordingly

                addReadLess(statementSpanned, textView);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // super applies the link colour and underline. The underline is then turned off,
                // so only the colour marks the link.
                super.updateDrawState(ds);

                //this should remove the underline from the text label
                ds.setUnderlineText(false);
            }
        }, ss.length() - " read more".length(), ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(ss);
        // Without LinkMovementMethod the text view would not pass touches to the ClickableSpan.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Expanded form: the full statement plus " read less", with the last 10 characters clickable
     * to collapse it again.
     */
    private void addReadLess(final Spanned statementSpanned, final CustomTextView textView) {
        //create a clickable span first
        SpannableString ss = new SpannableString(statementSpanned + " read less");
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View tv) {
                //change the textview accordingly
                addReadMore(statementSpanned, textView);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);

                //this should remove the underline
                ds.setUnderlineText(false);
            }
        }, ss.length() - " read less".length(), ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(ss);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Creates the image view but does not attach it. Loading the file is posted, so it runs later
     * on the UI thread once the view is attached, not during construction.
     */
    public ZoomImageView addImageView(final String imageFilePath, final AnswerImageProceedView.ZoomListener zoomListener) {
        final ZoomImageView imageViewPassage = new ZoomImageView(getContext());

        imageViewPassage.post(new Runnable() {
            @Override
            public void run() {
                //set the image once the view has been posted to the layout pass
                imageViewPassage.setImage(imageFilePath);
            }
        });

        //attach the zoom click listeners
        imageViewPassage.addZoomClickListeners(zoomListener);

        return imageViewPassage;
    }

    @Override
    public void handleTableTag() {
        // Marks the current text part as handled, so its plain text view is skipped, and adds a
        // table built from the whole htmlTagBag.
        isSpecialViewCreated = true;
        addView(BaseAmcatQuestionFragment.createTable(getContext(), htmlTagBag));
    }

    @Override
    public void handleImageTag() {

    }
}
