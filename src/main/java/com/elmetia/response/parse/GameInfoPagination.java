/*
 * Reads app_info into a GameInfo and topic_config.category_list into a list of NamedItem
 * categories. parse creates and fills an instance. getItemCount counts the categories, while
 * toJson gives null and the timestamp and total are zero.
 */
package com.elmetia.response.parse;

import com.lanvotec.util.KTLog;
import com.elmetia.model.GameInfo;
import com.elmetia.model.NamedItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameInfoPagination implements Pagination
{
    private GameInfo appInfo;
    public ArrayList<NamedItem> categories;

    public static final GameInfoPagination parse(JSONObject jsonObj)
    {
        GameInfoPagination model = new GameInfoPagination();
        model.parseJson(jsonObj);
        return model;
    }

    @Override
    public void parseJson(JSONObject jsonObj)
    {
        JSONObject json;
        try
        {
            // getJSONObject throws when app_info or topic_config is missing, and the outer catch
            // then logs and stops. appInfo may already be set at that point, but categories stays
            // null whenever topic_config fails.
            json = jsonObj.getJSONObject("app_info");
            appInfo = GameInfo.fromJson(json);
            JSONObject topicConfig = jsonObj.getJSONObject("topic_config");
            JSONArray array = topicConfig.optJSONArray("category_list");
            int len = array == null ? 0 : array.length();
            categories = new ArrayList<NamedItem>();
            for (int i = 0; i < len; i++)
            {
                // A catch around each element logs any failure for that category and moves on, so
                // one bad entry drops only itself.
                try
                {
                    json = array.getJSONObject(i);
                    NamedItem model = NamedItem.fromJson(json);
                    categories.add(model);
                }
                catch (Exception e)
                {
                    KTLog.e("YpGameBastInfoPagination", "parse failed", e);
                }
            }

        }
        catch (JSONException e)
        {
            KTLog.e("YpGameBastInfoPagination", "parse failed", e);
        }
    }

    /**
     * Zero when parsing failed before categories was created.
     */
    @Override
    public int getItemCount()
    {
        return categories == null ? 0 : categories.size();
    }

    @Override
    public long getTimestamp()
    {

        return 0;
    }

    @Override
    public JSONObject toJson()
    {
        return null;
    }

    @Override
    public int getTotalCount()
    {
        return 0;
    }
}
