package com.elmetia.net;

/**
 * 将 response 中的 json data 进行 parse 的接口
 *
 */
public interface ResponseParser {
    /**
     * 进行 parse 方法
     *
     * @param response ResponseObject 对象，其中包含了 JSON data 或者是二进制内容
     * @return Object 解析后的对象
     */
    Object parse(ResponseObject response);

}
