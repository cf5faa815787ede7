/*
 * Reads one email string from a JSON object and writes it back under the same key. It implements
 * Pagination with zero for every count and timestamp method, and parse creates and fills an
 * instance in one call.
 */
package com.elmetia.response.parse;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailResponse implements Pagination
{
    private String email;

    public static final EmailResponse parse(JSONObject jsonObj)
    {
        EmailResponse model = new EmailResponse();
        model.parseJson(jsonObj);
        return model;
    }

    @Override
    public void parseJson(JSONObject jsonObj)
    {
        // optString gives an empty string when the key is missing, so email is not null once
        // parseJson has run.
        email = jsonObj.optString("email");
    }

    @Override
    public JSONObject toJson()
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("email", email);
        } catch (JSONException e)
        {
        }
        return json;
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
    public int getTotalCount()
    {
        return 0;
    }
}
