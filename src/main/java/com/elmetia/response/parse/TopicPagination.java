/*
 * Parses three separate arrays from one response, topics, topic_images and games, into TopicModel,
 * Topic and GameSummary lists, and keeps the raw object for toJson. The lists are created once in
 * the constructor and cleared at the start of each section of parseJson. Reparsing the same
 * instance therefore replaces earlier contents instead of appending, and the getters keep
 * returning the same list objects. The item count, timestamp and total are all zero.
 */
package com.elmetia.response.parse;

import com.elmetia.model.GameSummary;
import com.elmetia.model.Topic;
import com.elmetia.model.TopicModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicPagination implements Pagination
{

    /**
     * The response this instance was parsed from; toJson() returns it.
     */
    private JSONObject sourceJson;
    private ArrayList<TopicModel> topics;
    private ArrayList<Topic> images;
    private ArrayList<GameSummary> games;

    public static final TopicPagination parse(JSONObject object)
    {
        TopicPagination topicPagination = new TopicPagination();
        topicPagination.parseJson(object);
        return topicPagination;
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

    /**
     * Because the lists are created here and never reassigned, the getters never return null, even
     * before parseJson.
     */
    public TopicPagination()
    {
        topics = new ArrayList<TopicModel>();
        images = new ArrayList<Topic>();
        games = new ArrayList<GameSummary>();
    }

    @Override
    public void parseJson(JSONObject obj)
    {
        sourceJson = obj;
        topics.clear();
        JSONArray arr = obj.optJSONArray("topics");
        // A missing or non-array key leaves the list that was just cleared empty.
        int length = arr == null ? 0 : arr.length();
        for (int i = 0; i < length; i++)
        {
            TopicModel topic = TopicModel.fromJson(arr.optJSONObject(i));
            topics.add(topic);
        }
        images.clear();
        arr = obj.optJSONArray("topic_images");
        length = arr == null ? 0 : arr.length();
        for (int i = 0; i < length; i++)
        {
            // A non-object element reaches fromJson as null, and its result is still added.
            Topic topic = Topic.fromJson(arr.optJSONObject(i));
            images.add(topic);
        }
        games.clear();
        arr = obj.optJSONArray("games");
        length = arr == null ? 0 : arr.length();
        for (int i = 0; i < length; i++)
        {
            GameSummary game = GameSummary.fromJson(arr.optJSONObject(i));
            games.add(game);
        }
    }

    @Override
    public JSONObject toJson()
    {
        return sourceJson;
    }

    public ArrayList<TopicModel> getTopics()
    {
        return topics;
    }

    public ArrayList<Topic> getImages()
    {
        return images;
    }

    public ArrayList<GameSummary> getGames()
    {
        return games;
    }

    @Override
    public int getTotalCount()
    {
        return 0;
    }

}
