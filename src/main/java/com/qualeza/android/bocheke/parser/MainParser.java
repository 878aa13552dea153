/*
 * Abstract base for hand-written parsers built on org.json: subclasses implement parseData and
 * parseDataToList and read fields through the typed getters here. Every numeric getter goes
 * through getString, which turns a missing key or a literal "null" text into an empty string, and
 * an empty string then becomes the sentinel -1. Lookups of nested objects or arrays by key return
 * null for a missing key but throw JSONException when the container itself is null. By default
 * getResultBean supplies a new PersonInfo.
 */
package com.qualeza.android.bocheke.parser;

import android.text.TextUtils;

import com.qualeza.android.bocheke.beans.BaseBean;
import com.qualeza.android.bocheke.beans.PersonInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 总的解析类工具集
 */
public abstract class MainParser<T extends BaseBean>
{
    /**
     * This is the only helper that tolerates a null object: it returns false instead of throwing.
     */
    public boolean has(JSONObject object, String key)
    {
        if (object == null)
        {
            return false;
        }
        return object.has(key);
    }

    protected String getString(JSONObject jObject, String key) throws JSONException
    {
        // A missing key yields "" instead of an exception. A JSON null is read by org.json as the
        // text "null", which the case-insensitive check then also maps to "".
        String value = "";
        if (jObject.has(key))
        {
            value = jObject.getString(key);
            if ("null".equalsIgnoreCase(value))
            {
                value = "";
            }
        }
        return value;
    }

    protected String getString(JSONArray jsonArray, int index) throws JSONException
    {
        // Unlike the key version, an index out of range or a null array throws here.
        String value = jsonArray.getString(index);
        if ("null".equalsIgnoreCase(value))
        {
            value = "";
        }
        return value;
    }

    protected int getInt(JSONObject jObject, String key) throws JSONException
    {
        // The sentinel -1 is returned for a missing, null or empty value. For example, "42" gives
        // 42 and {"n":null} gives -1, so a real -1 cannot be told apart from a missing one. Text
        // such as "4.5" throws NumberFormatException, which is not a JSONException.
        int value = -1;
        String valuesName = getString(jObject, key);
        if (!TextUtils.isEmpty(valuesName))
        {
            value = Integer.parseInt(valuesName);
        }
        return value;
    }

    protected int getInt(JSONArray jsonArray, int index) throws JSONException
    {
        int value = -1;
        String valuesName = getString(jsonArray, index);
        if (!TextUtils.isEmpty(valuesName))
        {
            value = Integer.parseInt(valuesName);
        }
        return value;
    }

    protected long getLong(JSONObject jObject, String key) throws JSONException
    {
        // Same rule as getInt, widened to long: the default is -1, and non-numeric text throws
        // NumberFormatException.
        long value = -1;
        String valuesName = getString(jObject, key);
        if (!TextUtils.isEmpty(valuesName))
        {
            value = Long.parseLong(valuesName);
        }
        return value;
    }

    protected long getLong(JSONArray jsonArray, int index) throws JSONException
    {
        long value = -1;
        String valuesName = getString(jsonArray, index);
        if (!TextUtils.isEmpty(valuesName))
        {
            value = Long.parseLong(valuesName);
        }
        return value;
    }

    protected boolean getBoolean(JSONObject jObject, String key) throws JSONException
    {
        // There is no empty or null mapping here, so a missing key throws JSONException instead of
        // returning a default.
        return jObject.getBoolean(key);
    }

    protected boolean getBoolean(JSONArray jsonArray, int index) throws JSONException
    {
        return jsonArray.getBoolean(index);
    }

    protected float getFloat(JSONObject jObject, String key) throws JSONException
    {
        // Missing or null values give -1.0f. Any text that Float.parseFloat accepts, including
        // "NaN", is returned as parsed.
        float value = -1.0f;
        String valueString = getString(jObject, key);
        if (!TextUtils.isEmpty(valueString))
        {
            value = Float.parseFloat(valueString);
        }
        return value;
    }

    protected float getFloat(JSONArray jsonArray, int index) throws JSONException
    {
        float value = -1.0f;
        String valueString = getString(jsonArray, index);
        if (!TextUtils.isEmpty(valueString))
        {
            value = Float.parseFloat(valueString);
        }
        return value;
    }

    protected JSONArray getJsonArray(JSONObject jsonObject, String key) throws JSONException
    {
        if (jsonObject == null)
        {
            throw new JSONException("JSONObject is null");
        }
        // A missing key returns null, so callers must check the result before they iterate it.
        JSONArray jsonArray = null;
        if (jsonObject.has(key))
        {
            jsonArray = jsonObject.getJSONArray(key);
        }
        return jsonArray;
    }

    protected JSONArray getJsonArray(JSONArray jsonToArray, int index) throws JSONException
    {
        if (jsonToArray == null)
        {
            throw new JSONException("JSONArray is null");
        }
        // Throws JSONException if the index is out of range or the element is not an array.
        JSONArray jsonArray = jsonToArray.getJSONArray(index);
        return jsonArray;
    }

    protected JSONObject getJsonObject(JSONObject jsonObject, String key) throws JSONException
    {
        if (jsonObject == null)
        {
            throw new JSONException("JSONObject is null");
        }
        JSONObject jsonObject1 = null;
        if (jsonObject.has(key))
        {
            // Throws if the key exists but holds something other than an object, such as a string
            // or an array.
            jsonObject1 = jsonObject.getJSONObject(key);
        }
        return jsonObject1;
    }

    protected JSONObject getJsonObject(JSONArray jsonArray, int index) throws JSONException
    {
        if (jsonArray == null)
        {
            throw new JSONException("JSONArray is null");
        }
        JSONObject jsonObject1 = jsonArray.getJSONObject(index);
        return jsonObject1;
    }

    /**
     * Subclasses turn a raw response string into one bean; parseDataToList does the same for a
     * list.
     */
    public abstract T parseData(String string);

    public abstract ArrayList<T> parseDataToList(String string);

    /**
     * Subclasses can override this to supply their own result type.
     */
    public BaseBean getResultBean()
    {
        // 默认返回PersonInfo
        return new PersonInfo();
    }

}
