/*
 * Builds a list of GameSummary entries from a games array. parse creates and fills an instance,
 * and getItemCount reports the list size; toJson gives null and the timestamp and total are zero,
 * because nothing else is kept.
 */
package com.elmetia.response.parse;

import com.elmetia.model.GameSummary;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameListPagination implements Pagination
{

	public ArrayList<GameSummary> games;

	public static final GameListPagination parse(JSONObject jsonObj)
	{
		GameListPagination model = new GameListPagination();
		model.parseJson(jsonObj);
		return model;
	}

	@Override
	public void parseJson(JSONObject jsonObj)
	{

		JSONArray array = jsonObj.optJSONArray("games");
		int len = array == null ? 0 : array.length();
		// The list is created on each parse, so getGames is empty rather than null when games is
		// missing.
		games = new ArrayList<GameSummary>();
		for (int i = 0; i < len; i++)
		{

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
		return null;
	}

	@Override
	public int getTotalCount()
	{
		return 0;
	}

}
