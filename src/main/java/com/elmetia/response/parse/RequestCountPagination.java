/*
 * Reads a pending request count and a server time from a response, and keeps the object for
 * toJson. getTimestamp returns the time value while the item and total counts are zero, so the
 * count is read through getRequestCount.
 */
package com.elmetia.response.parse;

import org.json.JSONObject;

public class RequestCountPagination implements Pagination
{
    /**
     * The response this instance was parsed from; toJson() returns it.
     */
    private JSONObject sourceJson;
    private int requestCount;
    private long time;

    public static final RequestCountPagination parse(JSONObject jsonObj)
    {
        RequestCountPagination model = new RequestCountPagination();
        model.parseJson(jsonObj);
        return model;
    }

    @Override
    public void parseJson(JSONObject jsonObj)
    {
        sourceJson = jsonObj;
        // Both reads fall back to 0 when the key is missing or not numeric.
        requestCount = jsonObj.optInt("request_count");
        time = jsonObj.optLong("time");
    }

    public int getRequestCount()
    {
        return requestCount;
    }

    public long getTime()
    {
        return time;
    }

    @Override
    public int getItemCount()
    {
        return 0;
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

    @Override
    public int getTotalCount()
    {
        return 0;
    }

}
