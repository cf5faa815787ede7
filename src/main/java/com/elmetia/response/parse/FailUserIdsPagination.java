/*
 * Turns a response holding a game id and an array of user ids into a list of strings, and keeps
 * the source object so toJson hands back exactly what was parsed. parse builds and fills an
 * instance in one step. getItemCount reports the list size; the total and the timestamp are zero.
 */
package com.elmetia.response.parse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FailUserIdsPagination implements Pagination
{
    /**
     * The response this instance was parsed from; toJson() returns it.
     */
    private JSONObject sourceJson;
    private int gameId;
    private ArrayList<String> failUserIds;

    public static final FailUserIdsPagination parse(JSONObject jsonObj)
    {
        FailUserIdsPagination model = new FailUserIdsPagination();
        model.parseJson(jsonObj);
        return model;
    }

    @Override
    public void parseJson(JSONObject jsonObj)
    {
        sourceJson = jsonObj;
        gameId = jsonObj.optInt("game_id");
        JSONArray array = jsonObj.optJSONArray("fail_user_ids");
        // A missing or non-array fail_user_ids gives a null array, which becomes an empty list
        // rather than null.
        int len = array == null ? 0 : array.length();
        failUserIds = new ArrayList<String>();
        for (int i = 0; i < len; i++)
        {
            try {
                failUserIds.add(array.getString(i));
            } catch (JSONException e) {
                // An element that getString rejects is printed and skipped, so the list can be
                // shorter than the array.
                e.printStackTrace();
            }
        }
    }

    public ArrayList<String> getFailUserIds()
    {
        return failUserIds;
    }

    @Override
    public int getItemCount()
    {
        return getFailUserIds() == null ? 0 : getFailUserIds().size();
    }

    @Override
    public long getTimestamp()
    {
        return 0;
    }

    @Override
    public JSONObject toJson()
    {
        return sourceJson;
    }

    @Override
    public int getTotalCount()
    {
        return 0;
    }

}
