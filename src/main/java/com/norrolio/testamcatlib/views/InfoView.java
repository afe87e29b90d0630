/*
 * Info banner that inflates a layout with a text, an icon and a footer line, then styles them from
 * InfoView attributes. Each attribute has a fallback: shl_blue colors, the 14 text-size dimension,
 * empty text and no icon. The text is parsed as HTML, and public setters later change the text,
 * padding, color or text appearance and show the icon.
 */
package com.norrolio.testamcatlib.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.utils.CommonUtils;

public class InfoView extends FrameLayout {

	private CustomTextView txtInfo;
	private ImageView viewIcon;
	private View footerLine;

	public InfoView(Context context) {
		this(context, null);
	}

	public InfoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public InfoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// The three-argument path passes 0 as defStyleRes; the four-argument constructor depends
		// on the FrameLayout constructor added in API 21.
		initViews(context, attrs, defStyleAttr, 0);
	}

	public InfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initViews(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	
	private void initViews(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		inflate(getContext(), R.layout.view_infoheader, this);
		txtInfo = (CustomTextView) findViewById(R.id.text_info);
		viewIcon = (ImageView) findViewById(R.id.imageview_infoView_icon);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.InfoView, defStyle, defStyleRes);
		String text = a.getString(R.styleable.InfoView_customText);
		int textColor = a.getColor(R.styleable.InfoView_customTextColor, CommonUtils.getColor(getResources(), R.color.shl_blue));
		// getDimension returns pixels, which is why the size is set with COMPLEX_UNIT_PX below.
		float textSize = a.getDimension(R.styleable.InfoView_customTextSize, getResources().getDimension(R.dimen.text_size_14));


		int footerLinecolor = a.getColor(R.styleable.InfoView_footerLineColor, CommonUtils.getColor(getResources(), R.color.shl_blue));
		// Null when the attribute is absent, which leaves the icon view without an image.
		Drawable viewrIcon = a.getDrawable(R.styleable.InfoView_viewIcon);
		setInfoText(text == null ? "" : text);
		txtInfo.setTextColor(textColor);
		txtInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		viewIcon.setImageDrawable(viewrIcon);
		footerLine = findViewById(R.id.info_view_separator);
		footerLine.setBackgroundColor(footerLinecolor);
		a.recycle();
	}

	public void setInfoText(String message) {
		// Null is ignored and keeps the current text. Every other value, including the empty
		// string from initViews, is logged and goes through Html.fromHtml.
		if (message != null) {
			AMLog.d("infoView Set Text called");
			txtInfo.setText(Html.fromHtml(message));
		}
	}

	public void configureTextPadding(int left, int top, int right, int bottom) {
		txtInfo.setPadding(left, top, right, bottom);
	}

	public void setInfoTextColor(int newColor) {
		txtInfo.setTextColor(newColor);
	}

	public void setTextAppearance(int resourceId) {
		// Uses the setTextAppearance overload that takes a Context, which is available on API
		// levels below 23.
		txtInfo.setTextAppearance(getContext(), resourceId);

	}

	/**
	 * Only changes visibility; the drawable shown is the one taken from the viewIcon attribute.
	 */
	public void showInfoIcon() {
		viewIcon.setVisibility(VISIBLE);
	}

}
