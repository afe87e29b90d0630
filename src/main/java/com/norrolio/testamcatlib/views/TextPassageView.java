/*
 * Lays out a question's passage as a vertical stack of image views and HTML text views inside an
 * inflated container, plus two buttons that change the size of all passage text together.
 * fillPassageWithData walks the passage entries in order. Entries of type IMAGE that have a saved
 * path become ZoomImageView children, and entries of type TEXT become CustomTextView children that
 * are also kept in textViewsList. The shared click listener reads that list, so it is attached to
 * the buttons only when at least one text view was added. While text is parsed from HTML, a
 * tag-handler callback can append table views to the same container.
 */
package com.norrolio.testamcatlib.views;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.analytics.BaseAnalytics;
import com.norrolio.testamcatlib.callbacks.SpecialTagCallback;
import com.norrolio.testamcatlib.fragments.questiontype.BaseAmcatQuestionFragment;
import com.norrolio.testamcatlib.model.Question;
import com.norrolio.testamcatlib.model.TagData;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.CustomHtmlTagHandler;
import com.norrolio.testamcatlib.utils.ViewUtil;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class TextPassageView extends FrameLayout {

    private Tracker mTracker;

    /**
     * Set by fillPassageWithData before any image is added, because addImageView hands it to every
     * image view it creates.
     */
    private AnswerImageProceedView.ZoomListener zoomClickListener;
    /**
     * Holds the text views in passage order; it is null until fillPassageWithData sees a non-empty
     * passage, and each such call replaces it with a new list.
     */
    private ArrayList<CustomTextView> textViewsList;

    /**
     * Bounds in sp, checked before the 1 sp step is applied: a text at 19.5 sp still passes the
     * check and becomes 20.5 sp.
     */
    private float MAX_TEXT_SIZE = 20.0F;
    private float MIN_TEXT_SIZE = 12.0F;

    private LinearLayout llContainer;

    private ImageButton btnTextZoomIn, btnTextZoomOut;

    /**
     * One listener serves both buttons, tells them apart by view id and resizes every listed text
     * view in one pass.
     */
    private View.OnClickListener textZoomClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tracker is fetched on every click, and the event is sent before any resizing,
            // even when no text view will change.
            mTracker = BaseAnalytics.getDefaultTracker(getContext().getApplicationContext());
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(CommonUtils.findString("category_image_zoom_cta", R.string.category_image_zoom_cta))
                    .build());
            int id = v.getId();
            if (textViewsList != null && textViewsList.size() > 0) {
                for (int i = 0; i < textViewsList.size(); i++) {
                    CustomTextView customTextView = textViewsList.get(i);
                    if (customTextView != null) {
                        if (id == R.id.btntext_zoom_in) {
                            // getTextSize reports pixels, so the size is converted to sp and
                            // written back in sp; a 16 sp text becomes 17 sp.
                            float textSize = ViewUtil.pixelsToSp(getContext(), customTextView.getTextSize());
                            if (textSize < MAX_TEXT_SIZE) {
                                customTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize + 1.0F);
                            }
                        } else if (id == R.id.btntext_zoom_out) {
                            float textSize = ViewUtil.pixelsToSp(getContext(), customTextView.getTextSize());
                            if (textSize > MIN_TEXT_SIZE) {
                                customTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize - 1.0F);
                            }
                        }
                    } else {
                        // A null entry is only logged; the loop goes on and resizes the remaining
                        // views.
                        AMLog.e(new Exception("TextView in passage is null"));
                    }
                }
            }
        }
    };

    public TextPassageView(Context context, final AttributeSet attrs, final int defStyleAttr,
                           final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context, attrs, defStyleAttr);
    }

    public TextPassageView(Context context) {
        // Both short constructors chain to the three-argument one, so initViews runs once on every
        // construction path.
        this(context, null);
    }

    public TextPassageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextPassageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs, defStyleAttr);
    }

    private void initViews(Context context, final AttributeSet attrs, final int defStyleAttr) {

        // Attaching the layout to this view lets the findViewById calls below resolve its
        // children.
        LayoutInflater.from(context).inflate(R.layout.view_passage_new, this, true);
        llContainer = findViewById(R.id.ll_container_passage_components);
        ToggleImageButton tglbtnShowPassage = findViewById(R.id.tglbtn_passage);

        btnTextZoomIn = findViewById(R.id.btntext_zoom_in);
        btnTextZoomOut = findViewById(R.id.btntext_zoom_out);

        tglbtnShowPassage.setClickable(false);
    }

    /**
     * question must be non-null; with a null or empty passage, only the zoom listener is stored
     * and no views are added.
     */
    public void fillPassageWithData(Question question, AnswerImageProceedView.ZoomListener zoomListener) {

        this.zoomClickListener = zoomListener;
        if (question.getPassage() != null && question.getPassage().size() > 0) {

            textViewsList = new ArrayList<>();

            for (TagData tagData : question.getPassage()) {
                // Comparing from the constant side means an entry with a null type matches neither
                // branch and is skipped.
                if ("IMAGE".equals(tagData.getType())) {
                    final String imageFilePath = tagData.getImageSavedPath();
                    if (imageFilePath != null) {
                        addImageView(imageFilePath);
                    }
                } else if ("TEXT".equals(tagData.getType())) {
                    CustomTextView tvPassage = addTextView(tagData.getData());
                    textViewsList.add(tvPassage);
                }
            }

            if (textViewsList.size() > 0) {
                btnTextZoomIn.setOnClickListener(textZoomClickListener);

                btnTextZoomOut.setOnClickListener(textZoomClickListener);

                setIconsForTextZoom();
            }

            // Runs for any non-empty passage, whatever the text count: it hides the view with id
            // ll_container_zoom_buttons and pads the container by 34 units on each side, converted
            // to pixels.
            findViewById(R.id.ll_container_zoom_buttons).setVisibility(GONE);
            llContainer.setPadding(CommonUtils.getDimensionsInPx(34), CommonUtils.getDimensionsInPx(34), CommonUtils.getDimensionsInPx(34), CommonUtils.getDimensionsInPx(34));
        }
    }


    public CustomTextView addTextView(final String data) {

        final CustomTextView textViewQuesText = (CustomTextView) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.passage_text_view_only, null);
        setPassageText(textViewQuesText, data);

        llContainer.addView(textViewQuesText);
        return textViewQuesText;
    }

    public ZoomImageView addImageView(final String imageFilePath) {

        final ZoomImageView imageViewPassage = new ZoomImageView(getContext());

        // Setting the image is posted, so it runs on a later pass of the UI thread rather than
        // during this call.
        imageViewPassage.post(new Runnable() {
            @Override
            public void run() {
                imageViewPassage.setImage(imageFilePath);
            }
        });
        imageViewPassage.addZoomClickListeners(zoomClickListener);
        llContainer.addView(imageViewPassage);
        return imageViewPassage;
    }

    public void setPassageText(CustomTextView textViewQuesText, final String data) {
        // The tag handler receives the raw HTML as well as the callback. setPassageText runs from
        // addTextView before the text view is added, so a table built here from the whole data
        // string lands in the container above its text view.
        final CharSequence sequence = Html.fromHtml(data, null, new CustomHtmlTagHandler(data, new SpecialTagCallback() {
            @Override
            public void handleTableTag() {
                View tableLayout = BaseAmcatQuestionFragment.createTable(getContext(), data);
                llContainer.addView(tableLayout);
            }

            @Override
            public void handleImageTag() {
                // An image tag inside text produces only a debug log.
                AMLog.d("here");
            }
        }));
        textViewQuesText.setText(sequence);
    }

    private void setIconsForTextZoom() {
        btnTextZoomIn.setImageResource(R.drawable.ic_text_zoom_in);
        btnTextZoomOut.setImageResource(R.drawable.ic_text_zoom_out);
    }


}
