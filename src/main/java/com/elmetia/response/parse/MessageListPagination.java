/*
 * Parses a page of push messages from the contents array into PushMessage objects, each filled by
 * its own parse method, together with total and last_msg_id. lastMsgId ends up as the id of the
 * final parsed message, or the server value when there are none. toJson returns the parsed object
 * and getTotalCount the total.
 */
package com.elmetia.response.parse;

import com.elmetia.model.PushMessage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Message list
 * 
 */
public class MessageListPagination implements Pagination
{
    /**
     * The response this instance was parsed from; toJson() returns it.
     */
    private JSONObject sourceJson;
    private int total;
    private String lastMsgId;
    public ArrayList<PushMessage> messages;

    public static final MessageListPagination parse(JSONObject jsonObj)
    {
        MessageListPagination model = new MessageListPagination();
        model.parseJson(jsonObj);
        return model;
    }

    @Override
    public void parseJson(JSONObject jsonObj)
    {
        sourceJson = jsonObj;
        this.total = jsonObj.optInt("total");
        this.lastMsgId = jsonObj.optString("last_msg_id");
        JSONArray array = jsonObj.optJSONArray("contents");
        // With no contents array len is 0, the loop never runs and lastMsgId keeps the value read
        // from the key, which is an empty string when that key is absent.
        int len = array == null ? 0 : array.length();
        messages = new ArrayList<PushMessage>();
        for (int i = 0; i < len; i++)
        {
            PushMessage msg = new PushMessage();
            // Each element is parsed into a fresh PushMessage; a non-object element is passed as
            // null and the message is still added.
            msg.parse(array.optJSONObject(i), null);
            messages.add(msg);
            // The id of the last message replaces last_msg_id: the next page starts after it.
            // The field is only used when contents is empty.
            if (i == len - 1)
            {
                this.lastMsgId = msg.msgId;
            }

        }
    }

    public String getLastMsgId()
    {
        return lastMsgId;
    }

    public ArrayList<PushMessage> getMessages()
    {
        return messages;
    }

    @Override
    public int getItemCount()
    {
        return getMessages() == null ? 0 : getMessages().size();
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
        return total;
    }
}
