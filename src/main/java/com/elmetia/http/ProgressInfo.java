/*
 * Plain mutable holder of four public int fields, with no behaviour of its own.
 */
package com.elmetia.http;

public class ProgressInfo {
    public int timeoutMs;
    public int maxRetries;
    public int flags;
    public int retryCount;
}
