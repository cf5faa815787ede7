/*
 * Broadcasts topic events to TopicListener objects through AbstractNotifier, wrapping each event
 * in a new Changes whose code says what happened and whose payload carries the data. Code 2 marks
 * a changed topic id, 3 an added topic and 4 an updated topic. notifyListener unpacks the code and
 * payload for each listener, and destroy clears the shared instance.
 */
package com.elmetia.manager;

import com.elmetia.net.Manageable;
import com.elmetia.model.TopicModel;

public class TopicNotifier extends AbstractNotifier implements Manageable
{
    private static TopicNotifier instance;

    private TopicNotifier()
    {
    }

    public static TopicNotifier getInstance()
    {
        if (instance == null)
        {
            instance = new TopicNotifier();
        }
        return instance;
    }

    private void postChange(int code, Object payload)
    {
        // A fresh Changes is made for each event, so listeners never see fields left over from an
        // earlier event.
        Changes changes = new Changes();
        changes.code = code;
        changes.payload = payload;
        super.notifyChanges(changes);
    }

    public void notifyTopicIdChanged(String topicId)
    {
        postChange(2, topicId);
    }

    public void notifyTopicAdded(TopicModel topic)
    {
        postChange(3, topic);
    }

    public void notifyTopicUpdated(TopicModel topic)
    {
        postChange(4, topic);
    }

    @Override
    public void destroy()
    {
        instance = null;
    }

    @Override
    protected Class getListenerClass()
    {
        return TopicListener.class;
    }

    @Override
    protected void notifyListener(Changes changes, Object listener)
    {
        TopicListener topicListener = (TopicListener) listener;
        // The payload arrives as Object, so listeners cast it by code, for example to TopicModel
        // when code is 3.
        topicListener.onTopicChanged(changes.code, changes.payload);

    }

    public interface TopicListener
    {
        /**
         * The payload is a String for code 2 and a TopicModel for codes 3 and 4.
         */
        boolean onTopicChanged(int code, Object payload);
    }
}
