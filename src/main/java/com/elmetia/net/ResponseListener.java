package com.elmetia.net;

/**
 * http 请求完成时的回调接口
 *
 */
public interface ResponseListener {
    /**
     * http 请求完成时的 response 回调事件
     *
     * @param response ResponseObject 对象
     */
    void onResponse(ResponseObject response);
	
}
