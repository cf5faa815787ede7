/*
 * Holds a user's activity counts for posts, image posts and replies, plus a time string, all read
 * once from JSON. There are no setters, and getId gives null.
 */
package com.elmetia.model;

import com.elmetia.core.BaseModel;

import org.json.JSONObject;

/**
 * 用户参与的帖子，回复，赞的统计
 * 
 *
 */
public class TopicStats implements BaseModel {
    private String time;
    private int topicReplyCount;
    private int topicLikeCount;
    private int imageReplyCount;
    private int imageLikeCount;
    private int replyLikeCount;
    
    public static final TopicStats fromJson(JSONObject json) {
        TopicStats model = new TopicStats();
        model.fillFromJson(json);
        return model;
    }

    /**
     * A null object leaves all counts at 0 and time null. Missing keys give 0 and an empty string,
     * and time is stored as raw text without parsing.
     */
    void fillFromJson(JSONObject json) {
        if (null != json) {
            topicReplyCount = json.optInt("topic_reply_count");
            topicLikeCount = json.optInt("topic_like_count");
            imageReplyCount = json.optInt("image_reply_count");
            imageLikeCount = json.optInt("image_like_count");
            replyLikeCount = json.optInt("reply_like_count");
            time = json.optString("time");
        }
    }

    @Override
    public String getId() {
        return null;
    }

    public String getTime() {
        return time;
    }

    public int getTopicReplyCount() {
        return topicReplyCount;
    }

    public int getTopicLikeCount() {
        return topicLikeCount;
    }

    public int getImageReplyCount() {
        return imageReplyCount;
    }

    public int getImageLikeCount() {
        return imageLikeCount;
    }

    public int getReplyLikeCount() {
        return replyLikeCount;
    }
}
