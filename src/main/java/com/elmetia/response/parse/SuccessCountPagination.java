/*
 * Reads a success count from a response and keeps the object for toJson, and parse builds and
 * fills an instance. The Pagination counts and the timestamp are all zero, so the count is
 * reachable only through getSuccessCount.
 */
package com.elmetia.response.parse;

import org.json.JSONObject;

public class SuccessCountPagination implements Pagination
{
    /**
     * The response this instance was parsed from; toJson() returns it.
     */
    private JSONObject sourceJson;
    private int successCount;

    public static final SuccessCountPagination parse(JSONObject jsonObj)
    {
        SuccessCountPagination model = new SuccessCountPagination();
        model.parseJson(jsonObj);
        return model;
    }

    @Override
    public void parseJson(JSONObject jsonObj)
    {
        sourceJson = jsonObj;
        // Falls back to 0 when success_count is missing or not numeric.
        successCount = jsonObj.optInt("success_count");
    }

    public int getSuccessCount()
    {
        return successCount;
    }

    @Override
    public int getItemCount()
    {
        return 0;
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
        return 0;
    }

}
