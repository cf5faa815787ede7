/*
 * Push notification message whose fields are filled from a JSON object nested under a given key.
 */
package com.elmetia.model;

import android.text.TextUtils;

import com.lanvotec.util.JsonUtil;

import org.json.JSONObject;

public class PushMessage
{
    /** 消息id */
    public String msgId;
    /** 消息类型 */
    public String type;
    /** 创建时间戳 */
    public long   createTime;
    /** 消息标题 */
    public String title;
    /** 消息内容 */
    public String content;
    /** 下载url */
    public String downloadUrl;
    /** 图标url */
    public String iconUrl;
    /** 提醒级别 */
    public String alertLevel;
    /** 状态 */
    public String status;

    public void parse(JSONObject map, String key)
    {
        // If key holds no object, no field changes.
        JSONObject data = JsonUtil.getJsonObject(key, map);
        if (data != null)
        {
            msgId = data.optString("msg_id");
            type = data.optString("type");
            String ct = data.optString("create_time");
            // create_time arrives as text and is parsed to a long. An empty value leaves
            // createTime as it was; a non-numeric one makes Long.parseLong throw
            // NumberFormatException out of parse, so the fields after it are not set.
            if (!TextUtils.isEmpty(ct))
            {
                createTime = Long.parseLong(ct);
            }

            title = data.optString("title");
            content = data.optString("content");
            downloadUrl = data.optString("download_url");
            iconUrl = data.optString("icon_url");
            alertLevel = data.optString("alert_level");
            status = data.optString("status");
        }
    }

}
