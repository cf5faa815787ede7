/*
 * Keeps one process-wide hub that runs listener callbacks on the main thread and tracks Manageable
 * objects by name so they can all be destroyed together. init loads the resource ids, destroys any
 * previous hub and creates a new one; getInstance returns null until init runs and again after
 * destroy. sendDelayed wraps a Message and its MessageListener in a HandlerMessage, and the
 * main-looper Handler unwraps it and calls the listener. destroy calls destroy on every registered
 * Manageable, then drops the registry and the singleton.
 */
package com.elmetia.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.elmetia.res.AppResources;
import com.lanvotec.resources.ids.ResourceIds;
import com.lanvotec.util.KTLog;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 进行统一管理的类
 * <p/>
 * 目前有HandlerMessage 的统一处理入口
 *
 */
public class ManageHub {

    private static ManageHub instance;

    /**
     * Keyed by subject, so registering the same subject again replaces the earlier entry; set to
     * null by destroyManages.
     */
    private ConcurrentHashMap<String, Manageable> manages;

    private Context         context;
    private Handler                 handler;

    /**
     * 初始化方法
     *
     * @param context 上下文
     */
    public static void init(Context context) {
        ResourceIds.loadIds(context);
        AppResources.loadIds(context);
        if (instance != null) {
            instance.destroy();
        }

        instance = new ManageHub(context);
    }

    /**
     * 获取单例
     *
     * @return 单例
     */
    public static ManageHub getInstance() {
        return instance;
    }


    /**
     * 私有隐藏构造方法
     *
     * @param context 上下文
     */
    private ManageHub(Context context) {
        this.context = context;
        manages = new ConcurrentHashMap<String, Manageable>();

        // Bound to the main looper, so every onMessage call runs on the main thread whichever
        // thread sent the message.
        handler = new Handler(context.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Messages that do not carry a HandlerMessage are ignored.
                if (msg.obj == null) {
                    return;
                }

                if (msg.obj != null && msg.obj instanceof HandlerMessage) {
                    HandlerMessage message = (HandlerMessage) msg.obj;
                    message.listener.onMessage(message.message);
                }
            }
        };
    }

    /**
     * HandlerMessage 对象，其中包括 Message 自身以及其执行的 Listener
     *
     */
    private class HandlerMessage {
        Message         message;
        MessageListener listener;

        /**
         * 构造方法
         *
         * @param msg      消息内容
         * @param listener 消息监听器
         */
        public HandlerMessage(Message msg, MessageListener listener) {
            super();
            this.message = msg;
            this.listener = listener;
        }
    }

    /**
     * HandlerMessage 消息的延时发送入口
     *
     * @param msg      消息内容
     * @param time     延时时间
     * @param listener 消息监听器
     */
    void sendDelayed(Message msg, long time, MessageListener listener) {
        // A fresh Message carries the wrapper; the caller's msg, which is null when sent through
        // send, is what the listener receives.
        Message retMsg = new Message();
        HandlerMessage message = new HandlerMessage(msg, listener);
        retMsg.obj = message;
        // A zero or negative delay posts the message at once.
        if (time > 0) {
            handler.sendMessageDelayed(retMsg, time);
        } else {
            handler.sendMessage(retMsg);
        }
    }

    /**
     * HandlerMessage 立即消息的发送入口
     *
     * @param listener 消息监听器
     */
    public void send(MessageListener listener) {
        sendDelayed(null, 0, listener);
    }

    /**
     * Manageable 的 register 方法
     *
     * @param subject 类名
     * @param manageable 实现 Manageable 接口的实例
     */
    public void register(String subject, Manageable manageable) {
        // Null arguments are ignored, and so is any registration after destroy, when manages is
        // null.
        if (manages != null && subject != null && manageable != null) {
            manages.put(subject, manageable);
        }
    }

    /**
     * 执行 Manageable 接口的 destroy 方法
     */
    private void destroyManages() {
        if (manages != null) {
            // Values are copied into an array before any destroy call. If the map shrinks between
            // size and toArray, the unused trailing slots hold null, and the null check skips
            // them.
            int len = manages.size();
            Manageable[] ms = new Manageable[len];
            manages.values().toArray(ms);

            for (int i = 0; i < len; i++) {
                if (ms[i] != null) {
                    KTLog.d("YoSDKManage", ms[i].toString() + " destroy");
                    ms[i].destroy();
                }
            }
            manages.clear();
            manages = null;
        }
    }

    public void destroy() {
        destroyManages();
        instance = null;
    }

}
