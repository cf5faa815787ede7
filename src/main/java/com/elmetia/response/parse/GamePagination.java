/*
 * Parses a page of games with a server total: each games element becomes a GameSummary, and the
 * raw object is kept for toJson. getItemCount reports the entries on this page and getTotalCount
 * the total field; the timestamp is zero.
 */
package com.elmetia.response.parse;

import com.elmetia.model.GameSummary;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * List game with counts
 * 
 */
public class GamePagination implements Pagination
{
    /**
     * The response this instance was parsed from; toJson() returns it.
     */
    private JSONObject sourceJson;
    private int total;
    public ArrayList<GameSummary> games;

    public static final GamePagination parse(JSONObject jsonObj)
    {
        GamePagination model = new GamePagination();
        model.parseJson(jsonObj);
        return model;
    }

    @Override
    public void parseJson(JSONObject jsonObj)
    {
        sourceJson = jsonObj;
        // A missing total reads as 0, and getTotalCount passes that on unchanged.
        total = jsonObj.optInt("total");
        JSONArray array = jsonObj.optJSONArray("games");
        int len = array == null ? 0 : array.length();
        games = new ArrayList<GameSummary>();
        for (int i = 0; i < len; i++)
        {
            // A non-object element arrives at fromJson as null, and the result is added
            // regardless.
            GameSummary model = GameSummary.fromJson(array.optJSONObject(i));
            games.add(model);
        }
    }

    public ArrayList<GameSummary> getGames()
    {
        return games;
    }

    @Override
    public int getItemCount()
    {
        return getGames() == null ? 0 : getGames().size();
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
        return total;
    }

}
