package com.elmetia.net;

import org.json.JSONObject;

/**
 * 存储 Response 的各项内容的实体类，方便后继解析
 *
 */
public class ResponseObject {
    private int           requestType;                     // 请求的 type 值

    /**
     * Success is independent of errorCode. The one-argument constructor leaves errorCode at its
     * default of 0.
     */
    private boolean       success;                         // response 成功与否

    private int           errorCode;                       // response 的 error code 值

    private JSONObject    jsonData;                        // json 格式的 response 内容

    private byte[]        rawData;                         // 二进制内容的 response 内容

    private String        message;

    private boolean tokenLost;

    /**
     * 构造方法
     *
     * @param success 是否成功
     */
    public ResponseObject(boolean success) {
        this.success = success;
    }

    /**
     * 构造方法
     *
     * @param requestType 请求类型
     * @param success     是否成功
     */
    public ResponseObject(int requestType, boolean success) {
        // The requestType defaults to 0 when the one-argument constructor is used.
        this.requestType = requestType;
        this.success = success;
        this.errorCode = 0;
    }

    /**
     * 构造方法
     *
     * @param requestType 请求类型
     * @param success     是否成功
     * @param errorCode   错误代码
     */
    public ResponseObject(int requestType, boolean success, int errorCode) {
        this.requestType = requestType;
        this.success = success;
        this.errorCode = errorCode;
    }

    /**
     * 获取请求类型值
     *
     * @return 请求类型值
     */
    public int getRequestType() {
        return requestType;
    }

    /**
     * 此次请求是否成功
     *
     * @return 是否成功
     */
    public boolean isSuccess() {
        return success;
    }

    /**
     * 设置此次请求是否成功
     *
     * @param success 是否成功
     */
    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * 获取此次请求的错误码
     *
     * @return 错误码
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * 设置此次请求的错误码
     *
     * @param errorCode 错误码
     */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * 获取此次请求 json 数据
     *
     * @return JSONObject json 数据对象
     */
    public JSONObject getJsonData() {
        return jsonData;
    }

    /**
     * 设置此次请求 json 数据
     *
     * @param jsonData JSONObject json 数据对象
     */
    public void setJsonData(JSONObject jsonData) {
        this.jsonData = jsonData;
    }

    /**
     * 获取此次请求二进制类型数据
     *
     * @return 二进制数据
     */
    public byte[] getRawData() {
        return rawData;
    }

    /**
     * 设置此次请求二进制类型数据
     *
     * @param rawData 二进制数据对象
     */
    public void setRawData(byte[] rawData) {
        this.rawData = rawData;
    }

    /**
     * 获取服务器的message 以便于自定义错误提示
     *
     * @return 服务器返回的message
     */
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Set by whoever builds the response. Without it, getResult always yields null.
     */
    private ResponseParser parser;

    public void setParser(ResponseParser parser) {
        this.parser = parser;
    }

    /**
     * Parsing is lazy and runs on every call, so repeated calls parse again. This returns null
     * when no parser has been set.
     */
    public Object getResult() {
        return parser != null ? parser.parse(this) : null;
    }

    /**
     * Write-only here, since no getter is shown.
     */
    public void setTokenLost(boolean tokenLost) {
        this.tokenLost = tokenLost;
    }
}
