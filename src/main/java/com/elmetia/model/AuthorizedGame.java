/*
 * Holds one game's id, icon and url, filled from JSON and keyed by the game id through getId.
 */
package com.elmetia.model;

import com.lanvotec.util.JsonUtil;
import com.elmetia.core.BaseModel;

import org.json.JSONObject;

/** 游戏基本信息,包括id,图标,url地址 */
public class AuthorizedGame implements BaseModel {
    /** 游戏id */
    public String gameId;
    /** icon图片 */
    public String icon;
    /** 地址 */
    public String url;

    @Override
    public String getId() {
        return gameId;
    }

    /**
     * Gets its object from JsonUtil.toJsonObject with both arguments; if that gives null the
     * fields keep their old values, otherwise missing keys become empty strings.
     */
    public void fillFromJson(JSONObject json, String jsonStr) {
        JSONObject game = JsonUtil.toJsonObject(jsonStr, json);
        if (game != null) {
            gameId = game.optString("game_id");
            icon = game.optString("icon");
            url = game.optString("url");
        }

    }
}
