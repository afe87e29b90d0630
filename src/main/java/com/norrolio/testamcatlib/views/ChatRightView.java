/*
 * Shows one right-side chat message whose text, color, font and size come from ChatRightView
 * styled attributes, and plays a recorded audio file for it. buildView makes a MediaPlayer for a
 * saved file and passes completion to the caller's AudioPlayListener, stopAudioPlayback halts it,
 * and detaching from the window releases it. All three share the single mediaPlayer field, so a
 * view holds at most one player at a time.
 */
package com.norrolio.testamcatlib.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.callbacks.AudioPlayListener;
import com.norrolio.testamcatlib.utils.CommonUtils;

import java.io.File;

public class ChatRightView extends FrameLayout {

	private CustomTextView txtViewMessage;

	/**
	 * Null until buildView finds an existing file, and set back to null after each release so the
	 * null checks show whether a player is held.
	 */
	private MediaPlayer mediaPlayer;

	public ChatRightView(Context context) {
		this(context, null);
	}

	public ChatRightView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ChatRightView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews(context, attrs, defStyleAttr, 0);
	}

	public ChatRightView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initViews(context, attrs, defStyleAttr, defStyleRes);
	}


	private void initViews(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		inflate(context, R.layout.listitem_chat_response_right, this);
		txtViewMessage = (CustomTextView) findViewById(R.id.text_chat_item_right);
		// Placeholder only; it is replaced below by the customText attribute, or by an empty
		// string when that attribute is absent.
		txtViewMessage.setText(CommonUtils.findString("sampletext", R.string.sampletext));
		FrameLayout mFlMessageContainer = (FrameLayout)findViewById(R.id.fl_message_container_right);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ChatRightView, defStyleAttr, defStyleRes);
		int textColor = a.getColor(R.styleable.ChatRightView_customTextColor, CommonUtils.getColor(getResources(), R.color.text_color_chat_view_right));
		txtViewMessage.setTextColor(textColor);
		Typeface tf = CustomTextView.getTypefaceFromAttributes(context, a, R.styleable.ChatRightView_customFont);
		txtViewMessage.setTypeface(tf);
		// getDimension returns pixels, so the size is applied with COMPLEX_UNIT_PX; passing it as
		// sp would scale it a second time.
		final float textSize = a.getDimension(R.styleable.ChatRightView_customTextSize, getResources().getDimension(R.dimen.text_size_14));
		txtViewMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		String text = a.getString(R.styleable.ChatRightView_customText);
		setViewMessage(text == null ? "" : text);
		a.recycle();
	}

	public void setViewMessage(String message){
		txtViewMessage.setText(message);
	}

	public void buildView(String audioSavedPath, AudioPlayListener audioPlayListener) {
		try {
			// Releases any earlier player before making a new one, so repeated calls do not keep
			// several native players alive.
			if(mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
			File audio = new File(audioSavedPath);
			// When the file is missing nothing is created, and MediaPlayer.create returns null
			// when it cannot prepare the file; in both cases the next line throws
			// NullPointerException, which the catch reports through onAudioError.
			if(audio.exists()) {
				mediaPlayer = MediaPlayer.create(getContext(), Uri.fromFile(audio));
			}
			mediaPlayer.setOnCompletionListener(audioPlayListener);
			mediaPlayer.start();
		} catch (NullPointerException ne) {
			AMLog.e(ne);
			ne.printStackTrace();
			audioPlayListener.onAudioError(ne);
		}
	}

	public void stopAudioPlayback(boolean shouldRemoveListener) {
		// Only a player that is playing is stopped, and it is kept rather than released until
		// buildView or detach.
		if(mediaPlayer != null && mediaPlayer.isPlaying()) {
			if(shouldRemoveListener) {
				mediaPlayer.setOnCompletionListener(null);
			}
			mediaPlayer.stop();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Frees the native player when the view leaves the window, so a view attached again needs
		// another buildView before it can play.
		if(mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
