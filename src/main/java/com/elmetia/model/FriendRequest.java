/*
 * Model of one incoming friend request read from server JSON. fromJson makes an instance, and
 * parseJson reads the request id, the creation time and the nested user profile.
 */
package com.elmetia.model;

import com.elmetia.core.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendRequest implements BaseModel
{
    public String      requestId;
    public String      createAt;
    public UserProfile user;

    public static FriendRequest fromJson(JSONObject jsonObj)
    {
        FriendRequest model = new FriendRequest();
        model.parseJson(jsonObj);
        return model;
    }

    void parseJson(JSONObject jsonObj)
    {
        requestId = jsonObj.optString("request_id");
        createAt = jsonObj.optString("create_at");
        try
        {
            // getJSONObject throws when user is missing or not an object; the error is printed and
            // user stays null, while the other fields are kept.
            user = UserProfile.fromJson(jsonObj.getJSONObject("user"));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public String getId()
    {
        // Returns null rather than requestId; getRequestId gives the identifier.
        return null;
    }

    public String getRequestId()
    {
        return requestId;
    }

    public UserProfile getUser()
    {
        return user;
    }
}
