package com.norrolio.testamcatlib.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

import com.norrolio.commonslib.utils.AMLog;

/**
 * An image of a question or passage; a tap asks for it to be shown zoomed.
 */
public class ZoomImageView extends AppCompatImageView {

    private String imageFilePath;

    public ZoomImageView(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setAdjustViewBounds(true);
    }

    /**
     * Shows the image saved at the given path.
     */
    public void setImage(String imageFilePath) {
        this.imageFilePath = imageFilePath;
        Bitmap bitmap = imageFilePath == null ? null : BitmapFactory.decodeFile(imageFilePath);
        if (bitmap == null) {
            AMLog.e("question image not readable: " + imageFilePath);
            return;
        }
        setImageBitmap(bitmap);
    }

    public void addZoomClickListeners(final AnswerImageProceedView.ZoomListener zoomListener) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (zoomListener != null && imageFilePath != null) {
                    zoomListener.onZoomClickedListener(imageFilePath);
                }
            }
        });
    }
}
