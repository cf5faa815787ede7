/*
 * Holds the app-wide configuration from a base-info JSON document in static fields. parseBaseInfo
 * fills the fields and sets loaded. saveBaseInfo stores the raw JSON Base64-encoded in
 * preferences, and loadBaseInfo reads it back and parses it again, so a cached copy can serve
 * before the network answers. isReady reports whether the configuration is usable and, while it is
 * not loaded, asks CoreConfig to fetch it again at a limited rate.
 */
package com.elmetia.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.lanvotec.util.KTLog;
import com.lanvotec.util.PrefUtils;
import com.elmetia.core.AppContext;
import com.elmetia.core.CoreConfig;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppConfig
{
    /**
     * A topic category from category_list; missing keys give id 0 and an empty name.
     */
    public static class Category
    {
        public int    id;
        public String name;

        public void parseJson(JSONObject json)
        {
            if (json != null)
            {
                id = json.optInt("id");
                name = json.optString("name");
            }
        }
    }

    /**
     * Starts true, so only an explicit "off" in the base info disables the feature.
     */
    private static boolean   enabled          = true;
    private static boolean   loaded           = false;
    /**
     * Store trigger switches keyed 0 mainpage, 1 discussion, 2 userpage and 3 profile; Hashtable
     * synchronises each get and put.
     */
    private static Hashtable<Integer, Boolean> moduleSwitches = new Hashtable<Integer, Boolean>();
    /**
     * Time of the last base-info request in milliseconds. It starts at 0, so the first isReady
     * call requests at once.
     */
    private static long      lastCheckTime;

    /**
     * Raw text of the last base info that parsed as JSON, kept for saveBaseInfo.
     */
    public static String     baseInfoJson;

    public static int        gameId;
    public static int        gameGroupId;
    public static String     appName;
    public static String     appIconUrl;
    public static String     appDownloadUrl;

    public static String     sessionKey;

    public static String     analyticsKeyKt;
    public static String     analyticsKeyGame;

    /**
     * Read by UserManager.updateUser to decide whether sync starts on sign-in.
     */
    public static boolean    autoSyncEnabled;

    public static ArrayList<Category> topicCategories = new ArrayList<Category>();

    public static final boolean isReady()
    {
        // While the base info is missing, request it again at most every two minutes
        if (!loaded)
        {
            // 120000 ms is two minutes: after a request at t, a call at t+90 s does nothing and a
            // call at t+130 s requests again. The time is stamped only when a context exists, so
            // without one every call retries.
            if (System.currentTimeMillis() - lastCheckTime > 120000)
            {
                Context context = AppContext.getContext();
                if (context != null)
                {
                    CoreConfig.requestBaseInfo(context, null);
                    lastCheckTime = System.currentTimeMillis();
                }
            }
        }

        // True only after a complete parse and while the feature is not switched off.
        return enabled && loaded;
    }

    public static boolean isModuleEnabled(int module)
    {
        Object obj = moduleSwitches.get(module);
        // Modules that store_config never set report false.
        return obj != null ? (Boolean) obj : false;
    }

    private static boolean parseOnOff(String val)
    {
        // Only the exact lowercase "on" counts; a missing key gives an empty string and so false.
        return "on".equals(val);
    }

    public static void parseBaseInfo(String resultStr)
    {
        // An empty string is only logged here; parsing then fails and the catch below logs it,
        // leaving loaded unchanged.
        if (TextUtils.isEmpty(resultStr))
        {
            KTLog.e("KTBaseInfo", "Parse KT base info failed! empty string");
        }

        try
        {
            JSONObject json = new JSONObject(resultStr);

            baseInfoJson = resultStr;

            KTLog.v("KTBaseInfo", "-----base info: " + json);

            // Any value other than "off", a missing key included, keeps the feature enabled.
            enabled = !"off".equals(json.optString("enabled"));

            sessionKey = json.optString("s_s");
            autoSyncEnabled = parseOnOff(json.optString("auto_sync"));

            JSONObject appInfoJson = json.optJSONObject("app_info");
            if (appInfoJson != null)
            {
                gameId = appInfoJson.optInt("game_id");
                gameGroupId = appInfoJson.optInt("game_groupid");
                appName = appInfoJson.optString("app_name");
                appIconUrl = appInfoJson.optString("app_icon_url");
                appDownloadUrl = appInfoJson.optString("app_download_url");
            }

            JSONObject storeJson = json.optJSONObject("store_config");
            if (storeJson != null)
            {
                JSONObject triggerJson = storeJson.optJSONObject("display_storetrigger_in");
                // The switches change only when both store_config and its display_storetrigger_in
                // exist; otherwise earlier values stay.
                if (moduleSwitches != null && triggerJson != null)
                {
                    moduleSwitches.put(0, parseOnOff(triggerJson.optString("mainpage")));
                    moduleSwitches.put(1, parseOnOff(triggerJson.optString("discussion")));
                    moduleSwitches.put(2, parseOnOff(triggerJson.optString("userpage")));
                    moduleSwitches.put(3, parseOnOff(triggerJson.optString("profile")));
                }
            }

            JSONObject topicJson = json.optJSONObject("topic_config");
            if (topicJson != null)
            {
                JSONArray categories = topicJson.optJSONArray("category_list");
                if (categories != null)
                {
                    // The list is replaced only when category_list is present. A non-object entry
                    // makes getJSONObject throw, which ends the parse in the catch before loaded
                    // is set.
                    topicCategories.clear();

                    int len = categories.length();
                    for (int i = 0; i < len; i++)
                    {
                        Category category = new Category();
                        category.parseJson(categories.getJSONObject(i));
                        topicCategories.add(category);
                    }
                }
            }

            JSONObject keysJson = json.optJSONObject("thirdparty_keys");
            if (keysJson != null)
            {
                analyticsKeyKt = keysJson.optString("analytics_elmetia");
                analyticsKeyGame = keysJson.optString("analytics_game");
            }

            // Reached only if every step above succeeded; fields set before a failure keep their
            // new values.
            loaded = true;

        }
        catch (Exception e)
        {
            KTLog.e("KTBaseInfo", "Parse KT base info failed!", e);
        }
    }

    public static final void saveBaseInfo(Context context)
    {
        SharedPreferences.Editor editor = PrefUtils.edit(context);
        // With raw JSON available the whole document is saved; the analytics keys are written on
        // their own only when there is none, so loadBaseInfo can still recover them.
        if (!TextUtils.isEmpty(baseInfoJson))
        {
            try
            {
                // Stored as Base64 of the UTF-8 bytes. Encoding errors are swallowed, and this key
                // is then not written.
                String data = Base64.encodeToString(baseInfoJson.getBytes("utf-8"),
                        Base64.DEFAULT);
                editor.putString("kt_app_baseinfo", data);
            }
            catch (Exception e)
            {
            }

        }
        else
        {
            if (!TextUtils.isEmpty(analyticsKeyGame))
            {
                editor.putString("kt_analytics_appkey_for_game", analyticsKeyGame);
            }
            if (!TextUtils.isEmpty(analyticsKeyKt))
            {
                editor.putString("kt_analytics_appkey_for_kt", analyticsKeyKt);
            }
        }

        // Every put above is committed in one go.
        PrefUtils.commit(editor);
    }

    public static final void loadBaseInfo(Context context)
    {
        SharedPreferences sp = PrefUtils.getPreferences(context);
        String baseInfoData = sp.getString("kt_app_baseinfo", null);
        if (!TextUtils.isEmpty(baseInfoData))
        {
            // Reverses saveBaseInfo: Base64-decode, read the bytes as UTF-8, then parse.
            byte[] data = Base64.decode(baseInfoData, Base64.DEFAULT);
            try
            {
                String resultStr = new String(data, "utf-8");
                parseBaseInfo(resultStr);
                // Returning here skips the separate key fallback, because parsing sets the keys
                // when thirdparty_keys is present.
                return;
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }

        }

        // Fallback for when no base info was stored or decoding failed; missing keys leave the
        // fields null.
        analyticsKeyKt = sp.getString("kt_analytics_appkey_for_kt", null);
        analyticsKeyGame = sp.getString("kt_analytics_appkey_for_game", null);
    }

}
