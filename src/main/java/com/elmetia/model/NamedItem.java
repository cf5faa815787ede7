/*
 * Plain id and name pair parsed from JSON by fromJson.
 */
package com.elmetia.model;

import org.json.JSONObject;

public class NamedItem
{
    public int    id;
    public String name;

    public static final NamedItem fromJson(JSONObject jsonObj)
    {
        NamedItem model = new NamedItem();
        model.parseJson(jsonObj);
        return model;
    }

    void parseJson(JSONObject jsonObj)
    {
        // Missing keys give id 0 and an empty name.
        id = jsonObj.optInt("id");
        name = jsonObj.optString("name");
    }
}
