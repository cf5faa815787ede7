package com.elmetia.response.parse;

import com.elmetia.model.UserProfile;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * user list with envelop
 * 
 */
public class UserListPagination implements Pagination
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
    /**
     * Read as a long and returned by getTimestamp(); 0 when absent.
     */
    private long time;
    private ArrayList<UserProfile> users;

    public static final UserListPagination parse(JSONObject jsonObj)
    {
        UserListPagination model = new UserListPagination();
        model.parseJson(jsonObj);
        return model;
    }

    @Override
    public void parseJson(JSONObject jsonObj)
    {
        sourceJson = jsonObj;
        total = jsonObj.optInt("total");
        previousCursor = jsonObj.optInt("previous_cursor");
        nextCursor = jsonObj.optInt("next_cursor");
        previousCursorStr = jsonObj.optString("previous_cursor_str");
        nextCursorStr = jsonObj.optString("next_cursor_str");
        time = jsonObj.optLong("time");
        JSONArray array = jsonObj.optJSONArray("users");
        int len = array == null ? 0 : array.length();
        users = new ArrayList<UserProfile>();
        // Non-object entries reach fromJson as null; the result is still added.
        for (int i = 0; i < len; i++)
        {
            UserProfile model = UserProfile.fromJson(array.optJSONObject(i));
            users.add(model);
        }
    }

    public int getTotal()
    {
        return total;
    }

    public ArrayList<UserProfile> getUsers()
    {
        return users;
    }

    @Override
    public int getItemCount()
    {
        return getUsers() == null ? 0 : getUsers().size();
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

    /**
     * The server-reported total across pages, not this page's size.
     */
    @Override
    public int getTotalCount()
    {
        return total;
    }

}
