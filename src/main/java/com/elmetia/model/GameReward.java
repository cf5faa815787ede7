/*
 * Records whether a game, identified by a numeric id, has a reward, filled from JSON; getId gives
 * null rather than the game id.
 */
package com.elmetia.model;

import com.lanvotec.util.JsonUtil;
import com.elmetia.core.BaseModel;

import org.json.JSONObject;

/**
 * 游戏是否有奖励属性
 *
 */
public class GameReward implements BaseModel {
    /** 游戏id */
    public int gameId;
    /** 是否有奖励 */
    public boolean hasReward;

    @Override
    public String getId() {
        return null;
    }

    public void fillFromJson(JSONObject json, String jsonStr) {
        JSONObject j = JsonUtil.toJsonObject(jsonStr, json);
        if (j != null) {
            gameId = j.optInt("game_id");
            // The flag is read as a number, so 1 or any positive value means true, while 0, a
            // negative value or a missing key means false.
            int rewarded = j.optInt("has_reward");
            hasReward = rewarded > 0;
        }

    }
}
