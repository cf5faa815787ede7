package com.elmetia.net;

/**
 * http 请求完成时调用回调函数的事件分发类
 */
public class ResponseDispatcher {

    /**
     * 事件分发函数
     *
     * @param response ResponseObject 对象
     * @param listener response 事件监听
     */
    public static void dispatch(ResponseObject response, ResponseListener listener) {
        // A null listener is allowed and the response is simply dropped.
        if (listener != null) {
            listener.onResponse(response);
        }
    }

}
