/*
 * Persists cached lists and small values as strings in one preferences group through PrefUtils.
 * saveCache writes a Pagination's JSON text under a per-kind key, loadCache parses it back into a
 * caller-supplied empty Pagination, and the publish-topic entry is read as a raw JSONObject. The
 * installation value is stored and read as plain text under its own key.
 */
package com.elmetia.manager;

import android.app.Activity;
import android.content.Context;

import com.lanvotec.util.KTLog;
import com.lanvotec.util.PrefUtils;
import com.elmetia.response.parse.GameListPagination;
import com.elmetia.response.parse.Pagination;
import com.elmetia.response.parse.TopicListPagination;

import org.json.JSONException;
import org.json.JSONObject;

public class DataCacheManager {
	
	/**
	 * Preferences group shared by every key below; TopicItem reads its change time from the same
	 * group.
	 */
	private static final String YPDATACACHE_CALLDATA_TYPE = "rms_community_datacache_type";//缓存数据类型
	private static final String YPPUBLISHTOPIC_KEY = "rms_community_datacache_name_publish_topic";//发布的动态
	private static final String YPTOPIC_KEY = "rms_community_datacache_name_topic";//最新的动态页面存入缓存
	private static final String YPTOPIC_OWN_KEY = "rms_community_datacache_name_topic_own";//自己的动态存入缓存
	private static final String YPMESSAGELIKE_KEY = "rms_community_datacache_name_liker";
	private static final String YPINSTALLATIONID_KEY = "rms_community_datacache_name_installations";// 设备码
	
	public static TopicListPagination getTopicCache(Context context){
		
		// Null when nothing is stored or the stored text fails to parse, so callers must handle a
		// missing cache.
		TopicListPagination cachedData = (TopicListPagination) loadCache(context,YPTOPIC_KEY, new TopicListPagination());
		return cachedData;
	}
	
	public static void saveTopicCache(Context context, Pagination pagination){
		
		saveCache(context,YPTOPIC_KEY, pagination);
	}
	
	
	public static void saveLikerCache(Context context,Pagination pagination){
		
		saveCache(context,YPMESSAGELIKE_KEY, pagination);
	}
	
	public static void saveOwnTopicCache(Context context,Pagination pagination){
		
		saveCache(context,YPTOPIC_OWN_KEY, pagination);
	}
	
	public static String getInstallations(Context context){
		
		String installations = PrefUtils.getString(context, YPDATACACHE_CALLDATA_TYPE, YPINSTALLATIONID_KEY, null);
		return installations;
	}
	
	public static void saveInstallations(Context context,String installations){
		
		// A null value writes nothing, leaving any earlier value in place.
		if(installations!=null)
		{
			PrefUtils.putString(context, YPDATACACHE_CALLDATA_TYPE, YPINSTALLATIONID_KEY, installations);
		}
	}
	
	private static void saveCache(Context context,String key, Pagination  pagination)
	{
		// A null pagination writes nothing, so the previous cache stays.
		if(pagination!=null)
		{
			PrefUtils.putString(context, YPDATACACHE_CALLDATA_TYPE, key, pagination.toJson().toString());
		}
	}
	
	private static Pagination loadCache(Context context,String key,Pagination  pagination) {
		
		try {
			String callInfo = PrefUtils.getString(context, YPDATACACHE_CALLDATA_TYPE, key, null);
			if(callInfo!=null && callInfo.length()>0)
			{
				JSONObject o = new JSONObject(callInfo);
				// parseJson fills the object passed in, which is then returned; getTopicCache
				// supplies a new TopicListPagination on every call.
				pagination.parseJson(o);
				return pagination;
			}
			else return null;
		} catch (JSONException e) {
			KTLog.e("YpDataCacheManage", "loadCacheData failed", e);
		}

		return null;			
	}
	
	/**
	 * 清除保存的动态信息
	 * 
	 */
	public static void clearPublishTopic(Context context) {
		
		PrefUtils.putString(context,YPDATACACHE_CALLDATA_TYPE, YPPUBLISHTOPIC_KEY, "");
		
	}
	
	/**
	 * 得到保存得动态，没有保存得情况下，返回为null
	 * 
	 */
	public static JSONObject getPublishTopic(Context context) {
		
		String callInfo = PrefUtils.getString(context, YPDATACACHE_CALLDATA_TYPE,
				YPPUBLISHTOPIC_KEY, null);

			try {
				// clearPublishTopic stores an empty string, which this check treats as nothing
				// saved, so a cleared entry returns null.
				if(callInfo!=null && callInfo.length()>0)
				{
					JSONObject o = new JSONObject(callInfo);
					return o;
				}
			} catch (JSONException e) {
				KTLog.e("YpDataCacheManage", "loadPublishTopicData failed",
						e);
			}
		return null;
	}

	public static GameListPagination getActivityInfo(Activity mActivity) {
		return null;
	}

}
