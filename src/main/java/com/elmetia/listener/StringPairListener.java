/*
 * Callback interface that delivers two string values in one call.
 */
package com.elmetia.listener;

/**
 * 带两个String 参数的回调函数
 */

public interface StringPairListener {

    void onResult(String str1, String str2);
}
