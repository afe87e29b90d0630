package com.norrolio.testamcatlib.fragments.dialogs;

import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;

/**
 * Shows an image of a question over the whole screen. The bundle names the saved image file under
 * EXTRA_IMAGE_ZOOM_TARGET; the close button dismisses the dialog.
 */
public class ImageZoomDialogFragment extends DialogFragment {

    private String imagePath;

    public ImageZoomDialogFragment() {
        // Required empty public constructor
    }

    public static ImageZoomDialogFragment newInstance(Bundle bundle) {
        ImageZoomDialogFragment fragment = new ImageZoomDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        if (getArguments() != null) {
            imagePath = getArguments().getString("EXTRA_IMAGE_ZOOM_TARGET");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_image_zoom, container, false);
        ImageView ivZoom = view.findViewById(R.id.iv_image_zoom);
        Bitmap bitmap = imagePath == null ? null : BitmapFactory.decodeFile(imagePath);
        if (bitmap != null) {
            ivZoom.setImageBitmap(bitmap);
        } else {
            AMLog.e("zoom image not readable: " + imagePath);
        }
        view.findViewById(R.id.iv_image_zoom_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
