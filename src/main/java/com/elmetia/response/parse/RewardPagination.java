/*
 * Parses reward items from a contents array with KTRewardItem.createFromJSON and keeps the raw
 * object for toJson. getTotalCount is the number of parsed items rather than a server total, so it
 * equals getItemCount after parsing.
 */
package com.elmetia.response.parse;

import com.lanvotec.util.KTLog;
import com.elmetia.open.KTRewardItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RewardPagination implements Pagination
{
    /**
     * The response this instance was parsed from; toJson() returns it.
     */
    private JSONObject sourceJson;
    public ArrayList<KTRewardItem> rewards;

    public static final RewardPagination parse(JSONObject jsonObj)
    {
        RewardPagination model = new RewardPagination();
        model.parseJson(jsonObj);
        return model;
    }

    @Override
    public void parseJson(JSONObject jsonObj)
    {
        sourceJson = jsonObj;
        JSONArray array = jsonObj.optJSONArray("contents");
        int len = array == null ? 0 : array.length();
        rewards = new ArrayList<KTRewardItem>();
        for (int i = 0; i < len; i++)
        {

            try
            {

                // getJSONObject throws for a non-object element; that failure, and any failure
                // inside createFromJSON, is logged and the element skipped, so rewards can hold
                // fewer items than the array.
                KTRewardItem model = KTRewardItem.createFromJSON(array.getJSONObject(i));
                rewards.add(model);
            } catch (Exception e)
            {
                KTLog.e("YpGameRewardsPagination", "parse failed", e);
            }

        }
    }

    public ArrayList<KTRewardItem> getRewards()
    {
        return rewards;
    }

    @Override
    public int getItemCount()
    {
        return getRewards() == null ? 0 : getRewards().size();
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
        // Reads rewards directly, so parseJson must have run first.
        return rewards.size();
    }

}
