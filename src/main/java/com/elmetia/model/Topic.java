/*
 * Read-only discussion topic built from server JSON by fromJson, with its creator parsed as a
 * UserModel. Times are converted to milliseconds while parsing, so the getters return millisecond
 * values.
 */
package com.elmetia.model;

import com.elmetia.core.BaseModel;

import org.json.JSONObject;

public class Topic implements BaseModel
{
    private long      topicId;
    private String    url;
    private String    content;
    private UserModel creator;
    private long      createTime;
    private long      modifyTime;
    private int       replyCount;
    private int       likeCount;

    public static final Topic fromJson(JSONObject jsonObj)
    {
        Topic model = new Topic();
        model.parseJson(jsonObj);
        return model;
    }

    void parseJson(JSONObject jsonObj)
    {
        // A null object leaves every field at its default: id 0, null strings and zero counts.
        if (jsonObj != null)
        {
            topicId = jsonObj.optLong("topic_id");
            url = jsonObj.optString("url");
            // Server times are in seconds, so 1500 becomes 1500000 ms; a missing key gives 0.
            createTime = jsonObj.optLong("create_time") * 1000;
            modifyTime = jsonObj.optLong("modify_time") * 1000;
            content = jsonObj.optString("content");
            replyCount = jsonObj.optInt("reply_count");
            likeCount = jsonObj.optInt("like_count");
            // creator stays null when the key is absent or not an object.
            JSONObject jsonUser = jsonObj.optJSONObject("creator");
            if (jsonUser != null)
            {
                creator = UserModel.fromJson(jsonUser);
            }
        }
    }

    public long getTopicId()
    {
        return topicId;
    }

    public String getUrl()
    {
        return url;
    }

    public int getReplyCount()
    {
        return replyCount;
    }

    public String getContent()
    {
        return content;
    }

    public int getLikeCount()
    {
        return likeCount;
    }

    @Override
    public String getId()
    {
        // The numeric id as text, so 42 becomes "42"; a topic parsed from null reports "0".
        return String.valueOf(topicId);
    }

    public UserModel getCreator()
    {
        return creator;
    }

    public long getCreateTime()
    {
        return createTime;
    }

    public long getModifyTime()
    {
        return modifyTime;
    }
}
