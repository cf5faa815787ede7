/*
 * Reads a status code and a list of user ids from fail_user_ids, and keeps the source object for
 * toJson. getItemCount reports how many ids were parsed; the total and the timestamp are zero.
 * parse builds and fills an instance in one step.
 */
package com.elmetia.response.parse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatusFailUsersPagination implements Pagination
{
    /**
     * The response this instance was parsed from; toJson() returns it.
     */
    private JSONObject sourceJson;
    private int status;
    private ArrayList<String> failUserIds;

    public static final StatusFailUsersPagination parse(JSONObject jsonObj)
    {
        StatusFailUsersPagination model = new StatusFailUsersPagination();
        model.parseJson(jsonObj);
        return model;
    }

    @Override
    public void parseJson(JSONObject jsonObj)
    {
        sourceJson = jsonObj;
        // A missing or non-numeric status reads as 0, the same as an explicit zero.
        status = jsonObj.optInt("status");
        JSONArray array = jsonObj.optJSONArray("fail_user_ids");
        int len = array == null ? 0 : array.length();
        failUserIds = new ArrayList<String>();
        for (int i = 0; i < len; i++)
        {
            try
            {
                // An element that getString rejects is printed and dropped, so the list can be
                // shorter than the array; a missing array leaves the list empty, not null.
                failUserIds.add(array.getString(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public int getStatus() {
        return status;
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
