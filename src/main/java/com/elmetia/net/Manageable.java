package com.elmetia.net;

/**
 * Manage 统一入口的监听接口
 *
 */
public interface Manageable {
    /**
     * 统一调用入口中销毁方法
     */
    void destroy();
}
