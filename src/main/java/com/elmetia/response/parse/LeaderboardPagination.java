/*
 * Parses one page of a leaderboard: the paging fields, the board's id, name and icon, the caller's
 * own rank and a list of RankUser rows. Each row is created empty and then filled through
 * fillFromJson, rather than built by a fromJson factory. The raw object is kept for toJson;
 * getItemCount counts the rows on this page and getTotalCount returns the total.
 */
package com.elmetia.response.parse;

import com.elmetia.model.RankUser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Leader board list
 * 
 */
public class LeaderboardPagination implements Pagination
{
    /**
     * The response this instance was parsed from; toJson() returns it.
     */
    private JSONObject sourceJson;

    private int total;
    /**
     * Read from my_rank; it is 0 when the key is missing, so a zero here cannot be told apart from
     * an absent rank.
     */
    private int myRank;
    /**
     * Cursors arrive twice, as an int and as a string; both forms are stored and exposed
     * separately.
     */
    private int previousCursor;
    private int nextCursor;
    private String previousCursorStr;
    private String nextCursorStr;
    private String leaderboardId;
    private String leaderboardName;
    private String leaderboardIcon;
    private ArrayList<RankUser> leaderboards;

    public static final LeaderboardPagination parse(JSONObject jsonObj)
    {
        LeaderboardPagination model = new LeaderboardPagination();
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
        // optString gives an empty string for a missing cursor string, so an empty value means the
        // key was absent or empty, never null.
        previousCursorStr = jsonObj.optString("previous_cursor_str");
        nextCursorStr = jsonObj.optString("next_cursor_str");
        leaderboardId = jsonObj.optString("leaderboard_id");
        leaderboardName = jsonObj.optString("leaderboard_name");
        leaderboardIcon = jsonObj.optString("leaderboard_icon");
        myRank = jsonObj.optInt("my_rank");
        JSONArray array = jsonObj.optJSONArray("leaderboards");
        int len = array == null ? 0 : array.length();
        leaderboards = new ArrayList<RankUser>();
        for (int i = 0; i < len; i++)
        {
            RankUser model = new RankUser();
            // The second argument is passed as null. A non-object element also reaches
            // fillFromJson as null, and the row is added either way, so list indexes match the
            // array.
            model.fillFromJson(array.optJSONObject(i), null);
            leaderboards.add(model);
        }
    }

    public int getTotal()
    {
        return total;
    }

    public int getMyRank()
    {
        return myRank;
    }

    public int getPreviousCursor()
    {
        return previousCursor;
    }

    public int getNextCursor()
    {
        return nextCursor;
    }

    public String getPreviousCursorStr()
    {
        return previousCursorStr;
    }

    public String getNextCursorStr()
    {
        return nextCursorStr;
    }

    public String getLeaderboardId()
    {
        return leaderboardId;
    }

    public String getLeaderboardName()
    {
        return leaderboardName;
    }

    public String getLeaderboardIcon()
    {
        return leaderboardIcon;
    }

    public ArrayList<RankUser> getLeaderboards()
    {
        return leaderboards;
    }

    @Override
    public int getItemCount()
    {
        return getLeaderboards() == null ? 0 : getLeaderboards().size();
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
        return this.total;
    }

}
