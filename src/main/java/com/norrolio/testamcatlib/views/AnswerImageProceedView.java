package com.norrolio.testamcatlib.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.utils.CommonUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * An option shown as a thumbnail with its letter below: an image, or the option's text when it
 * has no image. Choosing it tells the answer listener (server value and image path or text) and
 * the zoom listener, which shows the option large.
 */
public class AnswerImageProceedView extends AnswerView {

    private View flImageContainer;
    private ImageView imageAnswer;
    private CustomTextView txtAnswerImageText;
    private CustomTextView txtAnswerNumber;
    private String answerServerValue;
    /**
     * The image file path, or the text for a text option.
     */
    private String answerContent;
    private AnswerSelectListener answerSelectListener;
    private ZoomListener zoomListener;

    public interface ZoomListener {
        void onZoomClickedListener(String imageFilePath);
    }

    public AnswerImageProceedView(Context context) {
        super(context);
    }

    @Override
    protected void intiViews(Context context, AttributeSet attrs, int defStyleAttr) {
        inflate(context, R.layout.view_answer_image_proceed, this);
        flImageContainer = findViewById(R.id.fl_answer_image_container);
        imageAnswer = findViewById(R.id.img_answer_image);
        txtAnswerImageText = findViewById(R.id.txt_answer_image_text);
        txtAnswerNumber = findViewById(R.id.txt_answer_image_number);
        setClickable(true);
        handleCheckFalse();
    }

    @Override
    public void handleCheck() {
        if (answerSelectListener != null) {
            answerSelectListener.onAnswerSelected(answerServerValue, answerContent);
        }
        if (zoomListener != null && answerContent != null) {
            zoomListener.onZoomClickedListener(answerContent);
        }
        handleCheckTrue();
    }

    @Override
    public void handleUnCheck() {
        handleCheckFalse();
        if (answerSelectListener != null && getCheckedResult() == -1) {
            answerSelectListener.onNoneSelected();
        }
    }

    public void handleCheckTrue() {
        flImageContainer.setBackgroundResource(R.drawable.background_option_bubble_selected);
        txtAnswerNumber.setTextColor(CommonUtils.getColor(getResources(), R.color.shl_blue));
    }

    public void handleCheckFalse() {
        flImageContainer.setBackgroundResource(R.drawable.background_option_bubble_non_selected);
        txtAnswerNumber.setTextColor(CommonUtils.getColor(getResources(), R.color.text_color_answer_text_off));
    }

    /**
     * Shows the image saved at the given path.
     */
    public void setImageAnswer(String imageFilePath) {
        answerContent = imageFilePath;
        Bitmap bitmap = imageFilePath == null ? null : BitmapFactory.decodeFile(imageFilePath);
        if (bitmap == null) {
            AMLog.e("option image not readable: " + imageFilePath);
        }
        showImage(bitmap);
    }

    /**
     * Shows the option's data: an image file, an image bundled in the assets, or else the data
     * as (html) text.
     */
    public void setImageAnswer(Activity activity, String data) {
        Bitmap bitmap = null;
        if (data != null && new File(data).isFile()) {
            bitmap = BitmapFactory.decodeFile(data);
        } else if (data != null) {
            try (InputStream in = activity.getAssets().open(data)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                // not an asset: the data is the option's text
            }
        }
        if (bitmap != null) {
            answerContent = data;
            showImage(bitmap);
        } else {
            answerContent = data == null ? "" : Html.fromHtml(data).toString().trim();
            imageAnswer.setVisibility(GONE);
            txtAnswerImageText.setVisibility(VISIBLE);
            txtAnswerImageText.setText(answerContent);
        }
    }

    private void showImage(Bitmap bitmap) {
        txtAnswerImageText.setVisibility(GONE);
        imageAnswer.setVisibility(VISIBLE);
        imageAnswer.setImageBitmap(bitmap);
    }

    /**
     * @param size width and height of the thumbnail in pixels
     */
    public void setImageThumbnailSize(int size) {
        ViewGroup.LayoutParams params = flImageContainer.getLayoutParams();
        params.width = size;
        params.height = size;
        flImageContainer.setLayoutParams(params);
    }

    /**
     * @param answerNumber      the letter shown below the option
     * @param answerServerValue the value given back to the listener
     */
    public void setTxtAnswerNumber(String answerNumber, String answerServerValue) {
        txtAnswerNumber.setText(answerNumber);
        this.answerServerValue = answerServerValue;
    }

    public void setAnswerSelectListeners(AnswerSelectListener listener) {
        this.answerSelectListener = listener;
    }

    public void setZoomClickListener(ZoomListener zoomListener) {
        this.zoomListener = zoomListener;
    }
}
