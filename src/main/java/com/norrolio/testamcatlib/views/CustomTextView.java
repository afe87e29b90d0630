package com.norrolio.testamcatlib.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;

import java.util.HashMap;

/**
 * The app's text view. It draws its text in one of the fonts shipped under assets/fonts, named by
 * the customFont attribute (in the layout or its style).
 */
public class CustomTextView extends AppCompatTextView {

    /**
     * Loaded typefaces by font name, so each font file is read from the assets only once.
     */
    private static final HashMap<String, Typeface> typefaceCache = new HashMap<>();

    public CustomTextView(Context context) {
        this(context, null);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView, defStyleAttr, 0);
        Typeface typeface = getTypeface(context, a.getString(R.styleable.CustomTextView_customFont));
        a.recycle();
        // Without customFont the font of the style or theme stays. The text style set in the
        // layout (bold, italic) is kept on top of the font.
        if (typeface != null) {
            setTypeface(typeface, getTypeface() != null ? getTypeface().getStyle() : Typeface.NORMAL);
        }
    }

    /**
     * Gives the typeface for a font name such as "OpenSans-Bold" (or "OpenSans-Bold.ttf"), read
     * from assets/fonts. A name written without the hyphen ("OpenSansBold") finds the same file.
     * Returns null when the name is null or no such font is shipped.
     */
    public static Typeface getTypeface(Context context, String fontName) {
        if (fontName == null) {
            return null;
        }
        synchronized (typefaceCache) {
            if (!typefaceCache.containsKey(fontName)) {
                Typeface typeface = loadFont(context, fontName);
                if (typeface == null) {
                    typeface = loadFont(context, fontName.replaceFirst("([a-z])([A-Z][a-z]*)$", "$1-$2"));
                }
                if (typeface == null) {
                    AMLog.w("font not found in assets/fonts: " + fontName);
                }
                typefaceCache.put(fontName, typeface);
            }
            return typefaceCache.get(fontName);
        }
    }

    private static Typeface loadFont(Context context, String fontName) {
        String path = fontName.contains("/") ? fontName : "fonts/" + fontName;
        if (!path.contains(".")) {
            path += ".ttf";
        }
        try {
            return Typeface.createFromAsset(context.getAssets(), path);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Reads the font name at index of the attributes; without one the regular font is used.
     */
    public static Typeface getTypefaceFromAttributes(Context context, TypedArray attributes, int index) {
        String fontName = attributes.getString(index);
        if (fontName == null) {
            fontName = context.getString(R.string.OpenSansRegular);
        }
        return getTypeface(context, fontName);
    }

    public void setTextHtml(String html) {
        setText(html == null ? null : Html.fromHtml(html));
    }

    public void setTextHtml(Spanned text) {
        setText(text);
    }

    /**
     * Sets the text, then runs afterLayout once the new text has been laid out, so it can read
     * the line count.
     */
    public void setTextCustom(Spanned text, Runnable afterLayout) {
        setText(text);
        post(afterLayout);
    }
}
