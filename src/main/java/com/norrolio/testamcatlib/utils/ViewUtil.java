package com.norrolio.testamcatlib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Screen measures and dp/px/sp conversions.
 */
public class ViewUtil {

    public static int getPixelFromDp(Resources resources, int dp) {
        return Math.round(dp * resources.getDisplayMetrics().density);
    }

    public static int getDpFromPixel(Resources resources, float px) {
        return Math.round(px / resources.getDisplayMetrics().density);
    }

    public static float pixelsToSp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * Density bucket name of the screen, e.g. "xhdpi".
     */
    public static String findScreenDensity(Context context) {
        int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        if (densityDpi <= DisplayMetrics.DENSITY_LOW) return "ldpi";
        if (densityDpi <= DisplayMetrics.DENSITY_MEDIUM) return "mdpi";
        if (densityDpi <= DisplayMetrics.DENSITY_HIGH) return "hdpi";
        if (densityDpi <= DisplayMetrics.DENSITY_XHIGH) return "xhdpi";
        if (densityDpi <= DisplayMetrics.DENSITY_XXHIGH) return "xxhdpi";
        return "xxxhdpi";
    }

    public static int getStatusBarHeight(Activity activity) {
        return getSystemDimension(activity, "status_bar_height");
    }

    public static int getNavigationBarHeight(Activity activity) {
        return getSystemDimension(activity, "navigation_bar_height");
    }

    private static int getSystemDimension(Activity activity, String name) {
        int resourceId = activity.getResources().getIdentifier(name, "dimen", "android");
        return resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Size of the display area the app may draw in (without the system bars).
     */
    public static Point getAppUsableScreenSize(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    /**
     * Bounds of the view on screen, shifted up by the status bar, i.e. relative to an overlay
     * placed below the status bar.
     */
    public static Rect getViewRectangle(Activity activity, View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int top = location[1] - getStatusBarHeight(activity);
        return new Rect(location[0], top, location[0] + view.getWidth(), top + view.getHeight());
    }

    /**
     * A stored visibility, or GONE when none was stored.
     */
    public static int mapVisibility(Integer visibility) {
        return visibility == null ? View.GONE : visibility;
    }
}
