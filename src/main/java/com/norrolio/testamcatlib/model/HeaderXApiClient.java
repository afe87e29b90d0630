/*
 * Builds a description of the app and device and caches it as Gson JSON in a static string. It
 * covers the version code, OS codename and release, manufacturer and model, serial, build id and
 * Android ID. getInstance creates the single instance lazily with double-checked locking, and the
 * constructor fills headerDataJson. toString returns that text, and base64EncodeString returns it
 * Base64-encoded.
 */
package com.norrolio.testamcatlib.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import com.norrolio.commonslib.application.BaseApplication;
import com.norrolio.commonslib.utils.AMLog;
import com.google.gson.Gson;

public class HeaderXApiClient
{
    /**
     * volatile is what makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile HeaderXApiClient headerXApiClientInstance = null;
    /**
     * Being static, it is skipped when Gson serializes this object, so the JSON contains only the
     * instance fields.
     */
    private static String headerDataJson;

    private String platform;
    private String appVersion;
    private String osName;
    private String osVersion;
    private String device;
    private String serialNo;
    private String buildNo;

    private String deviceID;

    private HeaderXApiClient()
    {
        // Extracting App Version
        Context context = BaseApplication.getApplication();
        PackageInfo packageInfo = null;
        PackageManager pm = context.getPackageManager();
        try
        {
            packageInfo = pm.getPackageInfo(context.getApplicationInfo().packageName, 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            AMLog.e(e);
        }

        // Falls back to a fixed version code when the package lookup failed and packageInfo stayed
        // null.
        int versionCode = (packageInfo != null) ? packageInfo.versionCode : 28; // default version code

        platform = "androidApp";
        appVersion = String.valueOf( versionCode);

        osName = "UNKNOWN";
        // Scans the public fields of Build.VERSION_CODES and uses the name of the first static
        // field, in reflection order, whose int value equals SDK_INT. osName stays "UNKNOWN" if
        // none match.
        for (Field field : Build.VERSION_CODES.class.getFields())
        {
            try
            {
                if (Modifier.isStatic(field.getModifiers()) && field.getInt(null) == Build.VERSION.SDK_INT)
                {
                    osName = field.getName();
                    break;
                }
            }
            catch (IllegalAccessException | IllegalArgumentException e)
            {
                AMLog.e(e);
            }
        }

        osVersion = Build.VERSION.RELEASE + " (API LEVEL "+ Build.VERSION.SDK_INT+")";
        device = Build.MANUFACTURER.toUpperCase() + " " + Build.MODEL;
        serialNo = android.os.Build.SERIAL;
        buildNo = Build.ID;

        if(BaseApplication.getApplication() != null)
        {
            // The Android ID is read from secure settings; the branch below gives a placeholder
            // text when no application object exists.
            deviceID = Settings.Secure.getString(BaseApplication.getApplication().getContentResolver(),Settings.Secure.ANDROID_ID);
        }
        else
        {
            deviceID = "UUID Not Available";
        }

        Gson gson = new Gson();
        headerDataJson = gson.toJson(this);
    }

    public static HeaderXApiClient getInstance()
    {
        if (headerXApiClientInstance == null)
        {
            synchronized(HeaderXApiClient.class)
            {
                if (headerXApiClientInstance == null)
                {
                    headerXApiClientInstance = new HeaderXApiClient();
                }
            }
        }

        return headerXApiClientInstance;
    }

    public String base64EncodeString() {
        // NO_WRAP keeps the encoded header on a single line with no line breaks. getBytes uses the
        // platform default charset, which is UTF-8 on Android.
        return Base64.encodeToString(headerDataJson.getBytes(), Base64.NO_WRAP);
    }

    @Override
    public String toString() {
        return headerDataJson;
    }
}
