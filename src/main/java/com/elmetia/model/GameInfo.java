/*
 * Model of one game's app details, filled from JSON by fromJson. getId exposes the game id, and
 * the other fields have no accessors in this class.
 */
package com.elmetia.model;

import com.elmetia.core.BaseModel;

import org.json.JSONObject;

public class GameInfo implements BaseModel
{
    private String appVersion;      //版本号
    private String gameId;
    private String groupId;        //组ID
    private String iconUrl;         //应用程序图标URL
    private String downloadUrl;     //应用程序下载URL
    private String appName;         //应用程序名称


    public static final GameInfo fromJson(JSONObject jsonObj)
    {
        GameInfo gameModel = new GameInfo();
        gameModel.parseJson(jsonObj);
        return gameModel;
    }

    void parseJson(JSONObject jsonObj)
    {
        // Every field uses optString, so absent keys become empty strings, and game_id is kept as
        // text even when sent as a number.
        appVersion = jsonObj.optString("app_version");
        gameId = jsonObj.optString("game_id");
        groupId = jsonObj.optString("game_groupid");
        appName = jsonObj.optString("app_name");
        iconUrl = jsonObj.optString("app_icon_url");
        downloadUrl = jsonObj.optString("app_download_url");
    }

    @Override
    public String getId()
    {
        return gameId;
    }
}
