/*
 * Login request payload that writes its fields to a JSON string and can read them back from a
 * nested object. toJson and parse use the same keys, so a request written by one can be restored
 * by the other.
 */
package com.elmetia.model;

import com.lanvotec.util.JsonUtil;

import org.json.JSONObject;

public class LoginRequest implements JsonConvertible
{
    /**
     * Login method code, sent under "way"; its values are not defined here.
     */
    public int way;

    /** 用户名 */
    public String userName;

    /** 密码 */
    public String password;
    /** 告诉服务端，你用哪家 SNS 登录 */
    public String snsType;
    /** SNS 用户 id */
    public String snsUid;
    /** 设备信息 */
    public String device;
    /** 渠道id */
    public String channelId;

    public String channelUserId;

    @Override
    public String toJson()
    {
        JSONObject jobj = new JSONObject();

        try
        {
            // In org.json, put with a null value removes the key, so unset string fields are left
            // out of the output.
            jobj.put("userName", userName);
            jobj.put("channelUserId", channelUserId);
            jobj.put("password", password);
            jobj.put("snsType", snsType);
            // The key is "snsuid" in lower case, unlike the field name; parse reads the same key.
            jobj.put("snsuid", snsUid);
            jobj.put("device", device);
            jobj.put("channelId", channelId);
            jobj.put("way", way);
        }
        catch (Exception e)
        {

        }
        // Errors from put are ignored, so the result holds whatever was added before a failure.
        return jobj.toString();
    }

    public void parse(JSONObject map, String key)
    {
        // When JsonUtil finds no object under key, every field keeps its value. Otherwise missing
        // keys give empty strings and way 0.
        JSONObject data = JsonUtil.getJsonObject(key, map);
        if (data != null)
        {
            userName = data.optString("userName");
            channelUserId = data.optString("channelUserId");
            password = data.optString("password");
            snsType = data.optString("snsType");
            snsUid = data.optString("snsuid");
            device = data.optString("device");
            channelId = data.optString("channelId");
            way = data.optInt("way");
        }
    }
}
