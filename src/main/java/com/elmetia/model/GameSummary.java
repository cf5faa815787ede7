/*
 * Read-only summary of a game, filled once from JSON by fromJson and read through getters; the
 * class has no setters.
 */
package com.elmetia.model;

import com.elmetia.core.BaseModel;

import org.json.JSONObject;

public class GameSummary implements BaseModel
{

    private String id;
    private String iconUrl;
    private String downloadUrl;
    private String description;
    private String name;

    public static final GameSummary fromJson(JSONObject jsonObj)
    {
        GameSummary gameModel = new GameSummary();
        gameModel.parseJson(jsonObj);
        return gameModel;
    }

    void parseJson(JSONObject jsonObj)
    {
        // Absent keys become empty strings, not null, so the getters return "" for missing data.
        id = jsonObj.optString("id");
        name = jsonObj.optString("name");
        description = jsonObj.optString("description");
        iconUrl = jsonObj.optString("icon_url");
        downloadUrl = jsonObj.optString("download_url");
    }

    @Override
    public String getId()
    {
        return id;
    }

    public String getIconUrl()
    {
        return iconUrl;
    }

    public String getDownloadUrl()
    {
        return downloadUrl;
    }

    public String getDescription()
    {
        return description;
    }

    public String getName()
    {
        return name;
    }
}
