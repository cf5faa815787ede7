/*
 * Unpacks a page of friend requests: the total, cursors in int and string form, a server time and
 * an array of requests, each built by FriendRequest.fromJson. parse creates and fills an instance.
 * getItemCount reports the requests on this page, getTotalCount the server total and getTimestamp
 * the time value, while toJson returns the parsed object itself.
 */
package com.elmetia.response.parse;

import com.elmetia.model.FriendRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Friend request list
 * 
 */
public class FriendRequestPagination implements Pagination
{
    /**
     * The response this instance was parsed from; toJson() returns it.
     */
    private JSONObject sourceJson;
    private int total;
    private int previousCursor;
    private int nextCursor;
    private String previousCursorStr;
    private String nextCursorStr;
    private long time;
    private ArrayList<FriendRequest> requests;

    public static final FriendRequestPagination parse(JSONObject jsonObj)
    {
        FriendRequestPagination model = new FriendRequestPagination();
        model.parseJson(jsonObj);
        return model;
    }

    @Override
    public void parseJson(JSONObject jsonObj)
    {
        sourceJson = jsonObj;
        // Each optInt, optString and optLong falls back to 0 or an empty string when its key is
        // missing, so an absent field looks the same as a zero or empty one.
        total = jsonObj.optInt("total");
        previousCursor = jsonObj.optInt("previous_cursor");
        nextCursor = jsonObj.optInt("next_cursor");
        previousCursorStr = jsonObj.optString("previous_cursor_str");
        nextCursorStr = jsonObj.optString("next_cursor_str");
        time = jsonObj.optLong("time");
        JSONArray array = jsonObj.optJSONArray("requests");
        int len = array == null ? 0 : array.length();
        requests = new ArrayList<FriendRequest>();
        for (int i = 0; i < len; i++)
        {
            // optJSONObject yields null for a non-object element, and that null is passed to
            // fromJson as is; whatever comes back is added, so list positions match the array.
            FriendRequest model = FriendRequest.fromJson(array.optJSONObject(i));
            requests.add(model);
        }
    }

    public int getTotal()
    {
        return total;
    }

    public ArrayList<FriendRequest> getRequests()
    {
        return requests;
    }

    public long getTime()
    {
        return time;
    }

    @Override
    public int getItemCount()
    {
        return getRequests() == null ? 0 : getRequests().size();
    }

    @Override
    public long getTimestamp()
    {
        return time;
    }

    @Override
    public JSONObject toJson()
    {
        return sourceJson;
    }

    @Override
    public int getTotalCount()
    {
        return total;
    }
}
