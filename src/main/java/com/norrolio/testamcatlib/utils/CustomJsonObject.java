/*
 * Extends JSONObject so its getters catch JSONException, log it and return a fallback value
 * instead of throwing. The fallback is null for strings, arrays and objects, -1 for int, double
 * and long, and false for boolean. A missing key and a wrong type both give the fallback, so
 * callers cannot tell them apart from a real -1 or false. Nested objects are wrapped again so the
 * same lenient rules apply at every depth.
 */
package com.norrolio.testamcatlib.utils;

import com.norrolio.commonslib.utils.AMLog;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CustomJsonObject extends JSONObject {

    public CustomJsonObject(String json) throws JSONException {
  super(json);
    }

    public CustomJsonObject(Map copyFrom) {
        super(copyFrom);
    }

    public CustomJsonObject(JSONTokener readFrom) throws JSONException {
        super(readFrom);
    }

    public CustomJsonObject(JSONObject jsonObject, String[] names) throws JSONException {
        super(jsonObject, names);
    }

    public CustomJsonObject(JSONObject jsonObject) throws JSONException {
        // Copies the object by turning it into JSON text and parsing that text back.
        this(jsonObject.toString());
    }


    @Override
    public String getString(String key)  {
        String value = null;
        try {
            value = super.getString(key);
            // A JSON null, or the literal text "null", comes back as Java null.
            if(value!=null && value.equals("null")){
                value = null;
            }
        } catch (JSONException e) {
            AMLog.e(e);
        }
        return value;
    }

    @Override
    public int getInt(String key) {
        int val = -1;
        try {
            // Reads the value as a string first, so an empty value or "null" returns -1 instead of
            // failing in getInt. For example "" gives -1, and "12" is turned into 12 by
            // super.getInt.
            String value = super.getString(key);
            if(value!=null && !value.isEmpty() && !value.equals("null")){
                val = super.getInt(key);
            }
        } catch (JSONException e) {
            AMLog.e(e);
        }
        return val;
    }

    @Override
    public boolean getBoolean(String key) {
        boolean val = false;
        try {
            val = super.getBoolean(key);
        } catch (JSONException e) {
            AMLog.e(e);
        }
        return val;
    }

    @Override
    public double getDouble(String key)  {
        double val = -1;
        try {
            val = super.getDouble(key);
        } catch (JSONException e) {
            AMLog.e(e);
        }
        return val;
    }

    @Override
    public JSONArray getJSONArray(String key)  {
        JSONArray val = null;
        try {
            val = super.getJSONArray(key);
        } catch (JSONException e) {
            AMLog.e(e);
        }
        return val;
    }

    @Override
    public CustomJsonObject getJSONObject(String key)  {
        CustomJsonObject val = null;
        try {
            JSONObject temp = super.getJSONObject(key);
            if(temp!=null){
                // Wraps the nested object through its text, so its own getters are lenient too.
                val = new CustomJsonObject(temp.toString());
            }

        } catch (JSONException e) {
            AMLog.e(e);
        }
        return val;
    }

    @Override
    public long getLong(String key) {
        long val = -1;
        try {
            val = super.getLong(key);
        } catch (JSONException e) {
            AMLog.e(e);
        }
        return val;
    }
}
