/*
 * Public profile of a user parsed from JSON, including the list of games the user has authorised.
 * parseJson builds a fresh list on each call. state is not read from JSON; callers set it through
 * setState.
 */
package com.elmetia.model;

import com.elmetia.core.BaseModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserProfile implements BaseModel
{
    private String                    userId;
    private String                    nickName;
    private String                    headUrl;
    private String                    flag;
    /**
     * Not filled from JSON; it holds only what callers pass to setState.
     */
    private int                       state;
    private ArrayList<AuthorizedGame> authorizedGames;

    public static UserProfile fromJson(JSONObject jsonObj)
    {
        UserProfile model = new UserProfile();
        model.parseJson(jsonObj);
        return model;
    }

    void parseJson(JSONObject jsonObj)
    {
        userId = jsonObj.optString("user_id");
        nickName = jsonObj.optString("nick_name");
        headUrl = jsonObj.optString("head_url");
        flag = jsonObj.optString("flag");

        JSONArray gameArray = jsonObj.optJSONArray("authorized_games");
        // A missing authorized_games array gives length 0, so the list is empty rather than null.
        int len = gameArray == null ? 0 : gameArray.length();
        authorizedGames = new ArrayList<AuthorizedGame>();
        for (int i = 0; i < len; i++)
        {
            AuthorizedGame model = new AuthorizedGame();
            // A non-object entry reaches fillFromJson as null, with null as the second argument
            // too, and each entry is added to the list whatever fillFromJson makes of it.
            model.fillFromJson(gameArray.optJSONObject(i), null);
            authorizedGames.add(model);
        }
    }

    @Override
    public String getId()
    {
        // Returns null; getUserId gives the identifier.
        return null;
    }

    public String getUserId()
    {
        return userId;
    }

    public String getNickName()
    {
        return nickName;
    }

    public String getHeadUrl()
    {
        return headUrl;
    }

    public ArrayList<AuthorizedGame> getAuthorizedGames()
    {
        return authorizedGames;
    }

    public int getState()
    {
        return state;
    }

    public void setState(int state)
    {
        this.state = state;
    }
}
