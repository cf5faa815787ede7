package com.elmetia.net;

import android.os.Message;

/**
 * HandlerMessage 消息的处理接口
 *
 */
public interface MessageListener {
    /**
     * 处理消息
     *
     * @param msg 消息对象
     */
    void onMessage(Message msg);
}
