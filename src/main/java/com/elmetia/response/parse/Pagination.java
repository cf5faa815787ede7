/*
 * Contract for parsed response pages: JSON in and out, timestamp, counts.
 */
package com.elmetia.response.parse;

import org.json.JSONObject;

public interface Pagination {
    void parseJson(JSONObject jsonObj);
    JSONObject toJson();

    long getTimestamp();
    int getTotalCount();
    int getItemCount();
}
