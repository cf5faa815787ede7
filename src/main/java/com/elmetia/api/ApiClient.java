/*
 * Builds the parameters for the HTTP requests a game SDK makes for topics and replies, accounts,
 * message boxes, leaderboards and friendships, with one public method per endpoint. Most methods
 * start from buildCommonParams and add their own keys. Many then add a signature from signParams,
 * computed over every key put so far, so any key put later is not covered. The map becomes the
 * query or POST parameters (sometimes multipart) of a ParsedHttpRequestInfo. configure ties that
 * request to a numeric request code, a ResponseParser and the caller's listener, and
 * addExtraParams then hands it to the inherited addRequestParams. Callers reach the methods
 * through a lazily created singleton, which destroy discards.
 */
package com.elmetia.api;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.lanvotec.util.DigestUtil;
import com.lanvotec.util.SysUtils;
import com.elmetia.core.AppContext;
import com.elmetia.core.CoreConfig;
import com.elmetia.core.SdkVersion;
import com.elmetia.http.ParsedHttpRequestInfo;
import com.elmetia.manager.UserManager;
import com.elmetia.model.AppConfig;
import com.elmetia.model.UserModel;
import com.elmetia.net.ManageHub;
import com.elmetia.net.Manageable;
import com.elmetia.net.ResponseListener;
import com.elmetia.net.ResponseObject;
import com.elmetia.response.parse.ResponseParser;
import com.elmetia.tools.Tools;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

/**
 * Every method builds a fresh parameter map and request object. The state shared between calls is
 * the singleton reference plus the static values read from AppConfig, CoreConfig, AppContext and
 * UserManager.
 */
public class ApiClient extends GameRequest implements Manageable {

	/**
	 * Every endpoint method calls this last, after its parameters are set and configure has run.
	 * It passes the application context from AppContext rather than any context held by this
	 * class.
	 */
	protected void addExtraParams(ParsedHttpRequestInfo httpConnInfo) {
		super.addRequestParams(AppContext.getContext(), httpConnInfo);
	}

	/**
	 * Registers the new instance with ManageHub under the fully qualified class name. A new
	 * instance created by getInstance after destroy is therefore registered again.
	 */
	private ApiClient() {
		ManageHub.getInstance().register(ApiClient.class.getName(), this);
	}

	/**
	 * Null until the first getInstance call, and null again after destroy.
	 */
	private static ApiClient _INST = null;

	/**
	 * Returns the same object until destroy clears the field; the next call after that builds a
	 * fresh instance, and its constructor registers it.
	 */
	public static ApiClient getInstance() {
		if (_INST == null) {
			_INST = new ApiClient();
		}
		return _INST;
	}

	@Override
	public void destroy() {
		_INST = null;
	}

	/**
	 * Returns a fresh, insertion-ordered map of the keys every request shares: app key, channel,
	 * OS, app, device, SDK version, language and country. LinkedHashMap.put on an existing key
	 * replaces the value but keeps the key's first position. A caller that puts game_id,
	 * channel_id or app_key again therefore overrides the value set here without moving it.
	 */
	private static final LinkedHashMap<String, Object> buildCommonParams() {
		Context context = AppContext.getContext();
		LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("app_key", AppContext.getAppKey());

		// game_id is added only when AppConfig.gameId is non-zero. For example, gameId 42 gives
		// "42", while gameId 0 leaves the key absent unless the calling method puts its own.
		if (AppConfig.gameId != 0) {
			params.put("game_id", "" + AppConfig.gameId);
		}
		// The session key goes in only when it is non-empty. signParams always drops s_s, so the
		// session key never affects a signature.
		if (!TextUtils.isEmpty(AppConfig.sessionKey)) {
			params.put("s_s", AppConfig.sessionKey);
		}
		params.put("channel_id", CoreConfig.channelId);

		params.put("os", "android");
		params.put("platform", "android");
		params.put("os_version", Build.VERSION.RELEASE);
		params.put("app_name", SysUtils.getAppName(context));
		params.put("app_version", SysUtils.getVersionName(context));
		params.put("package_name", SysUtils.getPackageName(context));
		// Generated through SysUtils from the context on each call. The login, share and
		// message-box methods replace it with their own device_id argument.
		params.put("device_id", SysUtils.generateDeviceId(AppContext.getContext()));

		// Stored as decimal text by string concatenation. fetchInstallations puts the same value
		// again.
		params.put("sdk_versioncode", "" + SdkVersion.getVersionCode());
		params.put("sdk_version", SdkVersion.getVersionName());

		// Language comes from SysUtils, while country comes straight from the default Locale,
		// which returns an empty string when the locale has no country.
		params.put("language", SysUtils.iOSStyleLanguage());
		params.put("country", Locale.getDefault().getCountry());

		return params;
	}

	/**
	 * Falls back to the token held by UserManager when the given token is null, empty, or the
	 * literal text null in any letter case, so "NULL" and "" both yield the stored token. Any
	 * other value, including whitespace, is returned unchanged. Methods that check user_token !=
	 * null first leave the key out for null but still turn an empty string into the stored token.
	 */
	private static final String resolveToken(String token) {
		if (TextUtils.isEmpty(token) || "null".equalsIgnoreCase(token)) {
			token = UserManager.getInstance().getToken();
		}
		return token;
	}

	/**
	 * 统计帐号
	 * 
	 * @param app_key
	 * @param thirdparty_app_key
	 * @param listener
	 */
	public final void fetchInstallations(String app_key, String thirdparty_app_key, ResponseListener listener) {

		// Starts from the common keys. The explicit app_key argument then replaces the AppContext
		// value, and the concatenation turns a null argument into the text null.
		LinkedHashMap<String, Object> params = buildCommonParams();

		// thirdparty_app_key is sent only when it is non-empty, so a null or empty key adds
		// nothing.
		if (!TextUtils.isEmpty(thirdparty_app_key)) {
			params.put("thirdparty_app_key", thirdparty_app_key);
		}

		params.put("app_key", "" + app_key);

		// Puts the same version code that buildCommonParams already stored, so the map's content
		// and order stay the same.
		params.put("sdk_versioncode", "" + SdkVersion.getVersionCode());

		// Unsigned: the map becomes query parameters and no signature key is added.
		ParsedHttpRequestInfo httpConnInfo = new ParsedHttpRequestInfo(ApiUrls.buildUrl(ApiUrls.gameStatisticsUsers));

		httpConnInfo.setQueryParams(params);
		// configure binds the request code, a new ResponseParser and the listener. Every method in
		// this class ends with this call followed by addExtraParams.
		httpConnInfo.configure(80105, new ResponseParser(), listener);

		addExtraParams(httpConnInfo);
	}

	/**
	 * 获取游戏所有话题
	 * 
	 * @param game_id
	 *            游戏ID
	 * @param category
	 *            话题类别
	 * @param channel_id
	 *            渠道ID
	 * @param pageindex
	 *            分页信息 - 页码
	 * @param pagesize
	 *            分页信息 - 每页的话题数量
	 * @param time
	 *            请求时间
	 * @param listener
	 */
	public final void getGameTopicList(int game_id, int category, String channel_id, String sizetype, int pageindex, int pagesize,
			long time, ResponseListener listener) {

		// sorttype and sortby are fixed at "0" here, whereas requestTopicReplies takes both from
		// its arguments.
		LinkedHashMap<String, Object> params = buildCommonParams();

		params.put("category", "" + category);
		params.put("game_id", "" + game_id);
		params.put("pagesize", "" + pagesize);
		params.put("sorttype", "" + 0);
		params.put("sortby", "" + 0);
		params.put("pageindex", "" + pageindex);
		params.put("time", "" + time);
		// platform and channel_id overwrite the common values in place. Because put is used
		// directly, a null channel_id or sizetype stays in the map as a null value.
		params.put("platform", "android");
		params.put("channel_id", channel_id);
		params.put("sizetype", sizetype);

		ParsedHttpRequestInfo httpConnInfo = new ParsedHttpRequestInfo(ApiUrls.buildUrl(ApiUrls.gameTopicList));

		httpConnInfo.setQueryParams(params);
		httpConnInfo.configure(80101, new ResponseParser(), listener);

		addExtraParams(httpConnInfo);
	}

	/**
	 * 获取话题回复列表
	 * 
	 * @param game_id
	 *            游戏ID
	 * @param topic_id
	 *            话题ID
	 * @param sizetype
	 *            图片类型
	 * @param pageindex
	 *            分页信息 - 页码
	 * @param pagesize
	 *            分页信息 - 每页的话题回复数量
	 * @param sortby
	 *            排序类型
	 * @param sorttype
	 *            排序方式
	 * @param time
	 *            请求时间
	 * @param listener
	 */
	public final void requestTopicReplies(int game_id, long topic_id, String sizetype, int pageindex, int pagesize, int sortby, int sorttype, long time,
			ResponseListener listener) {

		// Unsigned query. The long topic_id becomes decimal text, for example 123456789012 becomes
		// "123456789012", and the int paging and sort values are converted the same way.
		LinkedHashMap<String, Object> params = buildCommonParams();
		params.put("game_id", "" + game_id);
		params.put("time", "" + time);
		params.put("topic_id", "" + topic_id);
		params.put("sizetype", sizetype);
		params.put("pageindex", "" + pageindex);
		params.put("pagesize", "" + pagesize);
		params.put("sortby", String.valueOf(sortby));
		params.put("sorttype", String.valueOf(sorttype));

		ParsedHttpRequestInfo httpConnInfo = new ParsedHttpRequestInfo(ApiUrls.buildUrl(ApiUrls.topicReplyList));

		httpConnInfo.setQueryParams(params);
		httpConnInfo.configure(80111, new ResponseParser(), listener);
		addExtraParams(httpConnInfo);
	}

	/**
	 * 查看个人信息
	 * 
	 * @param game_id
	 *            游戏ID
	 * @param user_id
	 *            用户ID
	 * @param listener
	 */
	public final void getUserProfile(int game_id, String user_id, ResponseListener listener) {

		// Unsigned query. The concatenation sends a null user_id as the text null rather than
		// leaving the key out.
		LinkedHashMap<String, Object> params = buildCommonParams();

		params.put("user_id", "" + user_id);
		params.put("game_id", "" + game_id);

		ParsedHttpRequestInfo httpConnInfo = new ParsedHttpRequestInfo(ApiUrls.buildUrl(ApiUrls.accountProfile));

		httpConnInfo.setQueryParams(params);
		httpConnInfo.configure(80307, new ResponseParser(), listener);
		addExtraParams(httpConnInfo);
	}

	/**
	 * 创建话题
	 * 
	 * @param content
	 *            话题内容
	 * @param category
	 *            话题类别
	 * @param data
	 *            话题图片
	 * @param game_id
	 *            游戏ID
	 * @param user_token
	 *            用户token
	 * @param listener
	 */
	public final void publishPost(String content, int category, ArrayList<byte[]> data, int game_id, String user_token, ResponseListener listener) {

		// game_id and category are stored as Integer objects, not strings. signParams concatenates
		// values, so the signature text matches the string form; for example, 7 contributes
		// game_id%3D7.
		LinkedHashMap<String, Object> params = buildCommonParams();

		params.put("game_id", game_id);
		params.put("category", category);
		params.put("content", content);

		// Each image gets the key images0, images1, and so on, in list order. A null or empty list
		// adds no image keys. signParams strips exactly this run of keys starting from index 0, so
		// images never enter the signature.
		if (data != null) {
			final int count = data.size();
			for (int i = 0; i < count; i++) {
				params.put("images" + i, data.get(i));
			}
		}

		// The token is put before signing, so the signature covers it. resolveToken supplies the
		// stored token when none was passed.
		params.put("user_token", resolveToken(user_token));

		// The signature has to come after every key it should cover. The signature key itself is
		// added afterwards, so it is never part of its own source.
		String signature = signParams(params);

		params.put("signature", signature);

		ParsedHttpRequestInfo httpConnInfo = new ParsedHttpRequestInfo(ApiUrls.buildUrl(ApiUrls.gameTopicCreate));

		// Multipart because the image values are byte arrays. The same map, signature included,
		// becomes the POST parameters.
		httpConnInfo.setMultipart(true);
		httpConnInfo.setPostParams(params);
		httpConnInfo.configure(80102, new ResponseParser(), listener);
		addExtraParams(httpConnInfo);
	}

	/**
	 * 创建话题回复
	 * 
	 * @param game_id
	 *            游戏ID
	 * @param content
	 *            话题回复内容
	 * @param data
	 *            话题回复图片
	 * @param topic_id
	 *            话题ID
	 * @param user_token
	 *            用户token
	 * @param listener
	 */
	public final void publishTopicReply(int game_id, String content, ArrayList<byte[]> data, long topic_id, String user_token, ResponseListener listener) {

		// Same flow as publishPost, except that the token is put before the images. signParams
		// sorts the keys, so this difference in insertion order does not change the signature.
		LinkedHashMap<String, Object> params = buildCommonParams();

		params.put("game_id", game_id);
		params.put("content", content);
		params.put("topic_id", topic_id);
		params.put("user_token", resolveToken(user_token));

		if (data != null) {
			final int count = data.size();
			for (int i = 0; i < count; i++) {
				params.put("images" + i, data.get(i));
			}
		}

		String signature = signParams(params);

		params.put("signature", signature);

		ParsedHttpRequestInfo httpConnInfo = new ParsedHttpRequestInfo(ApiUrls.buildUrl(ApiUrls.topicReplyCreate));

		httpConnInfo.setMultipart(true);
		httpConnInfo.setPostParams(params);
		httpConnInfo.configure(80112, new ResponseParser(), listener);
		addExtraParams(httpConnInfo);
	}

	/**
	 * 反馈
	 * 
	 * @param game_id
	 *            游戏ID
	 * @param type_id
	 *            反馈消息类别的id
	 * @param type
	 *            反馈类型
	 * @param user_token
	 *            用户token
	 * @param listener
	 */
	public final void sendFeedback(int game_id, int type_id, int type, String user_token, ResponseListener listener) {

		// content is a fixed text, so callers supply only the numeric type fields. game_id is
		// stored as a string, while type_id and type stay Integer objects.
		LinkedHashMap<String, Object> params = buildCommonParams();

		params.put("game_id", "" + game_id);
		params.put("content", "from lumen android sdk");
		params.put("type_id", type_id);
		params.put("type", type);
		params.put("user_token", resolveToken(user_token));

		String signature = signParams(params);

		params.put("signature", signature);

		ParsedHttpRequestInfo httpConnInfo = new ParsedHttpRequestInfo(ApiUrls.buildUrl(ApiUrls.messageReportCreate));

		// Plain POST without multipart, since no binary values are present.
		httpConnInfo.setPostParams(params);
		httpConnInfo.configure(80401, new ResponseParser(), listener);
		addExtraParams(httpConnInfo);
	}

	/**
	 * 获取游戏消息列表
	 * 
	 * @param game_id
	 *            游戏ID
	 * @param time
	 *            时间戳
	 * @param user_token
	 *            用户token
	 * @param listener
	 */
	public final void queryStateMessages(String game_id, String time, String user_token, ResponseListener listener) {

		// Rejects a null, empty or "0" game id before any request is built. Unlike the other
		// methods, it skips buildCommonParams: the request carries only s_s, game_id, time,
		// user_token and signature, put directly onto the request object.
		if (!TextUtils.isEmpty(game_id) && !"0".equals(game_id)) {

			ParsedHttpRequestInfo httpConnInfo = new ParsedHttpRequestInfo(ApiUrls.buildUrl(ApiUrls.queryStateMessages));

			if (!TextUtils.isEmpty(AppConfig.sessionKey)) {
				httpConnInfo.putParam("s_s", AppConfig.sessionKey);
			}
			httpConnInfo.putParam("game_id", game_id);
			httpConnInfo.putParam("time", time);
			httpConnInfo.putParam("user_token", resolveToken(user_token));

			// Signs the request's own parameter map once the fields are in. signParams skips s_s,
			// so only game_id, time and user_token shape the digest.
			String signature = signParams(httpConnInfo.getParams());

			httpConnInfo.putParam("signature", signature);

			httpConnInfo.configure(80402, new ResponseParser(), listener);
			addExtraParams(httpConnInfo);
		} else if (listener != null) {
			listener.onResponse(new ResponseObject(80402, false));
		}
	}

	/**
	 * 喜欢话题回复
	 * 
	 * @param game_id
	 *            游戏ID
	 * @param reply_id
	 *            话题回复ID
	 * @param topic_id
	 *            话题ID
	 * @param action
	 *            操作类型
	 * @param user_token
	 *            用户token
	 * @param listener
	 */
	public final void voteReply(int game_id, int reply_id, long topic_id, int action, String user_token, ResponseListener listener) {

		// Signed POST. The numeric ids stay Integer or Long objects, and their decimal text is
		// what the signature sees.
		LinkedHashMap<String, Object> params = buildCommonParams();

		params.put("game_id", game_id);
		params.put("reply_id", reply_id);
		params.put("topic_id", topic_id);
		params.put("action", action);
		params.put("user_token", resolveToken(user_token));

		String signature = signParams(params);

		params.put("signature", signature);

		ParsedHttpRequestInfo httpConnInfo = new ParsedHttpRequestInfo(ApiUrls.buildUrl(ApiUrls.topicReplyLike));

		httpConnInfo.setPostParams(params);
		httpConnInfo.configure(80114, new ResponseParser(), listener);
		addExtraParams(httpConnInfo);
	}

	/**
	 * 喜欢话题
	 * 
	 * @param game_id
	 *            游戏ID
	 * @param topic_id
	 *            话题ID
	 * @param action
	 *            操作类型
	 * @param user_token
	 *            用户token
	 * @param listener
	 */
	public final void likeTopic(int game_id, String topic_id, int action, String user_token, ResponseListener listener) {

		// topic_id is taken as a string here, unlike voteReply and deleteTopic. game_id is turned
		// into text before signing, while action stays an Integer.
		LinkedHashMap<String, Object> params = buildCommonParams();

		params.put("game_id", "" + game_id);
		params.put("topic_id", topic_id);
		params.put("action", action);
		params.put("user_token", resolveToken(user_token));

		String signature = signParams(params);

		params.put("signature", signature);

		ParsedHttpRequestInfo httpConnInfo = new ParsedHttpRequestInfo(ApiUrls.buildUrl(ApiUrls.gameTopicLike));

		httpConnInfo.setPostParams(params);
		httpConnInfo.configure(80115, new ResponseParser(), listener);
		addExtraParams(httpConnInfo);
	}

	/**
	 * 删除话题
	 * 
	 * @param game_id
	 *            游戏ID
	 * @param topic_id
	 *            话题ID
	 * @param user_token
	 *            用户token
	 * @param listener
	 */
	public final void deleteTopic(int game_id, int topic_id, String user_token, ResponseListener listener) {

		// Signed POST. The topic id here is an int, while the reply methods pass topic ids as
		// long.
		LinkedHashMap<String, Object> params = buildCommonParams();

		params.put("game_id", "" + game_id);
		params.put("topic_id", topic_id);
		params.put("user_token", resolveToken(user_token));

		String signature = signParams(params);

		params.put("signature", signature);

		ParsedHttpRequestInfo httpConnInfo = new ParsedHttpRequestInfo(ApiUrls.buildUrl(ApiUrls.gameTopicDelete));

		httpConnInfo.setPostParams(params);
		httpConnInfo.configure(80113, new ResponseParser(), listener);
		addExtraParams(httpConnInfo);
	}

	/**
	 * 删除话题回复
	 * 
	 * @param game_id
	 *            游戏ID
	 * @param topic_id
	 *            话题ID
	 * @param topicreply_id
	 *            话题回复ID
	 * @param user_token
	 *            用户token
	 * @param listener
	 */
	public final void deleteReply(int game_id, long topic_id, int topicreply_id, String user_token, ResponseListener listener) {

		// The topicreply_id argument is sent under the key reply_id, the same key voteReply uses.
		// The request code is the same one deleteTopic passes to configure.
		LinkedHashMap<String, Object> params = buildCommonParams();

		params.put("game_id", game_id);
		params.put("topic_id", topic_id);
		params.put("reply_id", topicreply_id);
		params.put("user_token", resolveToken(user_token));

		String signature = signParams(params);

		params.put("signature", signature);

		ParsedHttpRequestInfo httpConnInfo = new ParsedHttpRequestInfo(ApiUrls.buildUrl(ApiUrls.topicReplyDelete));

		httpConnInfo.setPostParams(params);
		httpConnInfo.configure(80113, new ResponseParser(), listener);
		addExtraParams(httpConnInfo);
	}

	/**
	 * 搜索话题
	 * 
	 * @param game_id
	 *            游戏ID
	 * @param category
	 *            话题类别
	 * @param keyword
	 *            话题关键字
	 * @param pageindex
	 *            分页信息 - 页码
	 * @param pagesize
	 *            分页信息 - 每页话题数量
	 * @param time
	 *            请求时间
	 * @param listener
	 */
	public final void searchGameTopics(int game_id, int category, String keyword, int pageindex, int pagesize, long time, ResponseListener listener) {

		// Signed even though the parameters go in the query. A null keyword stays in the map and
		// enters the signature source as keyword%3Dnull.
		LinkedHashMap<String, Object> params = buildCommonParams();

		params.put("game_id", "" + game_id);
		params.put("category", "" + category);
		params.put("pageindex", String.valueOf(pageindex));
		params.put("pagesize", String.valueOf(pagesize));
		params.put("time", "" + time);
		params.put("keyword", keyword);

		String signature = signParams(params);

		params.put("signature", signature);

		ParsedHttpRequestInfo httpConnInfo = new ParsedHttpRequestInfo(ApiUrls.buildUrl(ApiUrls.gameTopicSearch));

		httpConnInfo.setQueryParams(params);
		httpConnInfo.configure(80104, new ResponseParser(), listener);
		addExtraParams(httpConnInfo);
	}

	/**
	 * 获取用户关注的话题列表
	 * 
	 * @param game_id
	 *            游戏ID
	 * @param user_id
	 *            用户ID
	 * @param pageindex
	 *            分页信息 - 页码
	 * @param pagesize
	 *            分页信息 - 每页话题数量
	 * @param sortby
	 *            排序类型
	 * @param sorttype
	 *            排序方式
	 * @param time
	 *            请求时间
	 * @param user_token
	 *            用户token
	 * @param listener
	 */
	public final void fetchUserTopics(String game_id, String user_id, int pageindex, int pagesize, int sortby, int sorttype, long time, String user_token,
			ResponseListener listener) {

		// Carries the resolved user token but no signature. The string ids are put as given, so
		// null values stay null in the map.
		LinkedHashMap<String, Object> params = buildCommonParams();

		params.put("time", "" + time);
		params.put("game_id", game_id);
		params.put("user_id", user_id);
		params.put("pageindex", String.valueOf(pageindex));
		params.put("pagesize", String.valueOf(pagesize));
		params.put("sortby", String.valueOf(sortby));
		params.put("sorttype", String.valueOf(sorttype));
		params.put("user_token", resolveToken(user_token));

		ParsedHttpRequestInfo httpConnInfo = new ParsedHttpRequestInfo(ApiUrls.buildUrl(ApiUrls.userTopicFollowList));

		httpConnInfo.setQueryParams(params);
		httpConnInfo.configure(80106, new ResponseParser(), listener);
		addExtraParams(httpConnInfo);
	}

	/**
	 * Sns授权注册
	 * 
	 * @param game_id
	 *            游戏ID
	 * @param nickname
	 *            用户昵称
	 * @param user_id
	 *            SNS用户ID
	 * @param snstype
	 *            SNS类型
	 * @param listener
	 */
	public final void registerBySns(String game_id, String nickname, String user_id, String snstype, ResponseListener listener) {

		// The user_id argument is sent as sns_user_id. No token is added, so the signature covers
		// the common keys plus the four SNS fields.
		LinkedHashMap<String, Object> params = buildCommonParams();

		params.put("game_id", game_id);
		params.put("sns_user_id", user_id);
		params.put("nickname", nickname);
		params.put("snstype", snstype);

		String signature = signParams(params);

		params.put("signature", signature);

		ParsedHttpRequestInfo httpConnInfo = new ParsedHttpRequestInfo(ApiUrls.buildUrl(ApiUrls.accountRegisterBySns));

		httpConnInfo.setPostParams(params);
		httpConnInfo.configure(80313, new ResponseParser(), listener);
		addExtraParams(httpConnInfo);
	}

	/**
	 * 获取用户玩过的游戏列表
	 * 
	 * @param user_id
	 *            用户ID
	 * @param game_id
	 *            游戏ID
	 * @param channel_id
	 *            渠道ID
	 * @param pageindex
	 *            分页信息 - 页码
	 * @param pagesize
	 *            分页信息 - 每页游戏数量
	 * @param sortby
	 *            排序类型
	 * @param sorttype
	 *            排序方式
	 * @param time
	 *            请求时间
	 * @param listener
	 */
	public final void getUserGames(int user_id, int game_id, String channel_id, int pageindex, int pagesize, int sortby, int sorttype, long time,
			ResponseListener listener) {

		// Unsigned query. The channel_id argument replaces the configured channel for this request
		// only.
		LinkedHashMap<String, Object> params = buildCommonParams();

		params.put("time", "" + time);
		params.put("user_id", String.valueOf(user_id));
		params.put("game_id", String.valueOf(game_id));
		params.put("channel_id", channel_id);
		params.put("pageindex", String.valueOf(pageindex));
		params.put("pagesize", String.valueOf(pagesize));
		params.put("sortby", String.valueOf(sortby));
		params.put("sorttype", String.valueOf(sorttype));

		ParsedHttpRequestInfo httpConnInfo = new ParsedHttpRequestInfo(ApiUrls.buildUrl(ApiUrls.userGameList));

		httpConnInfo.setQueryParams(params);
		httpConnInfo.configure(80305, new ResponseParser(), listener);
		addExtraParams(httpConnInfo);

	}

	/**
	 * 修改用户信息
	 * 
	 * @param game_id
	 *            游戏ID
	 * @param user
	 *            用户信息
	 * @param password
	 *            密码
	 * @param data
	 *            头像
	 * @param listener
	 */
	public final void modifyProfile(String game_id, UserModel user, String password, byte[] data, ResponseListener listener) {

		// user must not be null, since its fields are read directly. The fields go in through
		// Tools.putValue, and the token is resolved from user.userToken, falling back to the
		// stored one.
		LinkedHashMap<String, Object> params = buildCommonParams();

		Tools.putValue(params, "city", user.city);
		Tools.putValue(params, "email", user.email);
		Tools.putValue(params, "gender", user.gender);
		Tools.putValue(params, "user_token", resolveToken(user.userToken));
		Tools.putValue(params, "nickname", user.nickname);
		Tools.putValue(params, "email", user.email);

		// A null or empty password leaves the password key out of the map entirely. Otherwise only
		// its digest is sent, never the plain text.
		if (!TextUtils.isEmpty(password)) {
			params.put("password", DigestUtil.digest(password));
		}

		Tools.putValue(params, "game_id", game_id);
		// headdata holds the avatar bytes. signParams excludes it from the signature, and it is
		// the reason the request is multipart.
		Tools.putValue(params, "headdata", data);

		String signature = signParams(params);

		params.put("signature", signature);

		ParsedHttpRequestInfo httpConnInfo = new ParsedHttpRequestInfo(ApiUrls.buildUrl(ApiUrls.accountModifyProfile));

		httpConnInfo.setMultipart(true);
		httpConnInfo.setPostParams(params);
		httpConnInfo.configure(80308, new ResponseParser(), listener);
		addExtraParams(httpConnInfo);
	}

	/**
	 * Both passwords are digested before they enter the map, under password and newpassword, so
	 * the signature covers the digests rather than the plain text.
	 */
	public final void changePassword(String game_id, String oldPassword, String password, String user_token, ResponseListener listener) {

		LinkedHashMap<String, Object> params = buildCommonParams();

		params.put("game_id", game_id);
		params.put("password", DigestUtil.digest(oldPassword));
		params.put("newpassword", DigestUtil.digest(password));
		params.put("user_token", resolveToken(user_token));

		String signature = signParams(params);

		params.put("signature", signature);

		ParsedHttpRequestInfo httpConnInfo = new ParsedHttpRequestInfo(ApiUrls.buildUrl(ApiUrls.accountResetPassword));

		httpConnInfo.setPostParams(params);
		httpConnInfo.configure(80313, new ResponseParser(), listener);
		addExtraParams(httpConnInfo);

	}

	/**
	 * Sns授权登录
	 * 
	 * @param game_id
	 *            游戏ID
	 * @param snstype
	 *            SNS类型
	 * @param user_id
	 *            SNS用户ID
	 * @param listener
	 */
	public final void loginBySns(String game_id, String snstype, String user_id, ResponseListener listener) {

		// Sends the same keys as registerBySns minus nickname. They go into the map in a different
		// order, but signParams sorts keys, so the signature is unaffected.
		LinkedHashMap<String, Object> params = buildCommonParams();

		params.put("snstype", snstype);
		params.put("game_id", game_id);
		params.put("sns_user_id", user_id);

		String signature = signParams(params);

		params.put("signature", signature);

		ParsedHttpRequestInfo httpConnInfo = new ParsedHttpRequestInfo(ApiUrls.buildUrl(ApiUrls.accountLoginBySns));

		httpConnInfo.setPostParams(params);
		httpConnInfo.configure(80313, new ResponseParser(), listener);
		addExtraParams(httpConnInfo);

	}

	/**
	 * 通过昵称登录
	 * 
	 * @param nickname
	 *            用户昵称
	 * @param password
	 *            密码
	 * @param game_id
	 *            游戏ID
	 * @param listener
	 */
	public final void loginByUsername(String nickname, String password, String game_id, ResponseListener listener) {

		// The nickname argument is sent under the key username, and the password only as its
		// DigestUtil digest.
		LinkedHashMap<String, Object> params = buildCommonParams();

		params.put("username", nickname);
		params.put("password", DigestUtil.digest(password));
		params.put("game_id", game_id);

		String signature = signParams(params);

		params.put("signature", signature);

		ParsedHttpRequestInfo httpConnInfo = new ParsedHttpRequestInfo(ApiUrls.buildUrl(ApiUrls.accountLoginByNickname));

		httpConnInfo.setPostParams(params);
		httpConnInfo.configure(80303, new ResponseParser(), listener);
		addExtraParams(httpConnInfo);

	}

	/**
	 * 获取平台隐私协议
	 * 
	 * @param game_id
	 *            游戏ID
	 * @param listener
	 */
	public final void getPrivacyPolicy(String game_id, ResponseListener listener) {

		// Unsigned query with only game_id beyond the common keys. getTerms passes the same
		// request code and differs only in its URL.
		LinkedHashMap<String, Object> params = buildCommonParams();

		params.put("game_id", game_id);

		ParsedHttpRequestInfo httpConnInfo = new ParsedHttpRequestInfo(ApiUrls.buildUrl(ApiUrls.accountPrivacyPolicy));

		httpConnInfo.setQueryParams(params);
		httpConnInfo.configure(90114, new ResponseParser(), listener);
		addExtraParams(httpConnInfo);
	}

	/**
	 * 获取平台用户注册协议
	 * 
	 * @param game_id
	 *            游戏ID
	 * @param listener
	 */
	public final void getTerms(String game_id, ResponseListener listener) {

		LinkedHashMap<String, Object> params = buildCommonParams();

		params.put("game_id", game_id);

		ParsedHttpRequestInfo httpConnInfo = new ParsedHttpRequestInfo(ApiUrls.buildUrl(ApiUrls.accountTerms));

		httpConnInfo.setQueryParams(params);
		httpConnInfo.configure(90114, new ResponseParser(), listener);
		addExtraParams(httpConnInfo);
	}

	/**
	 * 获取谁喜欢过自已的话题
	 * 
	 * @param game_id
	 *            游戏ID
	 * @param user_id
	 *            用户ID
	 * @param time
	 *            请求时间
	 * @param user_token
	 *            用户凭证
	 * @param pageindex
	 *            分页信息-页索引
	 * @param pagesize
	 *            分页信息-每页数量
	 * @param listener
	 */
	public final void getUserLikerList(int game_id, String user_id, String time, String user_token, int pageindex, int pagesize,
			final ResponseListener listener) {

		// time is already a string, but the concatenation with "" still turns a null into the text
		// null, as it does for user_id.
		LinkedHashMap<String, Object> params = buildCommonParams();

		params.put("user_id", "" + user_id);
		params.put("game_id", "" + game_id);
		params.put("time", "" + time);
		params.put("user_token", resolveToken(user_token));
		params.put("pageindex", "" + pageindex);
		params.put("pagesize", "" + pagesize);

		ParsedHttpRequestInfo httpConnInfo = new ParsedHttpRequestInfo(ApiUrls.buildUrl(ApiUrls.userLikerList));

		httpConnInfo.setQueryParams(params);
		httpConnInfo.configure(80301, new ResponseParser(), listener);

		addExtraParams(httpConnInfo);
	}

	/**
	 * 使用用户名、密码来注册
	 * 
	 * @param game_id
	 *            游戏ID
	 * @param nickname
	 *            用户昵称
	 * @param password
	 *            密码
	 * @param listener
	 */
	public final void registerAccount(String game_id, String nickname, String password, ResponseListener listener) {

		// Overload of the registerAccount further down, which binds an e-mail; this version sends
		// a username and a password digest.
		LinkedHashMap<String, Object> params = buildCommonParams();

		params.put("password", DigestUtil.digest(password));
		params.put("username", nickname);
		params.put("game_id", game_id);

		String signature = signParams(params);

		params.put("signature", signature);

		ParsedHttpRequestInfo httpConnInfo = new ParsedHttpRequestInfo(ApiUrls.buildUrl(ApiUrls.accountRegisterByNickname));

		httpConnInfo.setPostParams(params);
		httpConnInfo.configure(80302, new ResponseParser(), listener);
		addExtraParams(httpConnInfo);

	}

	/**
	 * 更新用户信息
	 * 
	 * @param paramsMap
	 *            传参
	 * @param user_token
	 *            用户token
	 * @param listener
	 *            callback
	 */
	public final void updateUserInfo(LinkedHashMap<String, Object> paramsMap, String user_token, ResponseListener listener) {

		// Writes into the caller's map, so afterwards that map also holds user_token and
		// signature. No common keys are added, so the signature covers only the caller's entries
		// plus the token. A null map throws NullPointerException on this first put.
		paramsMap.put("user_token", resolveToken(user_token));

		String signature = signParams(paramsMap);

		paramsMap.put("signature", signature);

		ParsedHttpRequestInfo httpConnInfo = new ParsedHttpRequestInfo(ApiUrls.buildUrl(ApiUrls.accountUpdate));

		httpConnInfo.setPostParams(paramsMap);
		httpConnInfo.configure(80304, new ResponseParser(), listener);
		addExtraParams(httpConnInfo);
	}

	/**
	 * 找回密码
	 * 
	 * @param game_id
	 *            游戏ID
	 * @param email
	 *            用户email
	 * @param listener
	 */
	public final void sendVerifyEmail(String game_id, String email, ResponseListener listener) {

		// Signed POST with only game_id and the e-mail beyond the common keys. No token is added,
		// so the request does not depend on UserManager's state.
		LinkedHashMap<String, Object> params = buildCommonParams();

		params.put("game_id", game_id);
		params.put("email", email);

		String signature = signParams(params);

		params.put("signature", signature);

		ParsedHttpRequestInfo httpConnInfo = new ParsedHttpRequestInfo(ApiUrls.buildUrl(ApiUrls.accountForgetPassword));

		httpConnInfo.setPostParams(params);
		httpConnInfo.configure(80306, new ResponseParser(), listener);
		addExtraParams(httpConnInfo);
	}

	/**
	 * 获取游戏主页信息
	 * 
	 * @param game_id
	 * @param channelId
	 * @param listener
	 */
	public void fetchMainPage(int game_id, String channelId, ResponseListener listener) {

		// platform is put again with the value buildCommonParams already set. channelId replaces
		// the configured channel and stays in the map even when null.
		LinkedHashMap<String, Object> params = buildCommonParams();

		params.put("game_id", "" + game_id);
		params.put("platform", "android");
		params.put("channel_id", channelId);

		ParsedHttpRequestInfo httpConnInfo = new ParsedHttpRequestInfo(ApiUrls.buildUrl(ApiUrls.gameMainpageContent));

		httpConnInfo.setQueryParams(params);
		httpConnInfo.configure(90201, new ResponseParser(), listener);

		addExtraParams(httpConnInfo);
	}

	/**
	 * 获取游戏商店内容
	 * 
	 * @param game_id
	 * @param channelId
	 * @param listener
	 */
	public void fetchChannelFeatures(int game_id, String channelId, ResponseListener listener) {

		// Same parameters as fetchMainPage; only the URL and the request code differ.
		LinkedHashMap<String, Object> params = buildCommonParams();

		params.put("game_id", "" + game_id);
		params.put("platform", "android");
		params.put("channel_id", channelId);

		ParsedHttpRequestInfo httpConnInfo = new ParsedHttpRequestInfo(ApiUrls.buildUrl(ApiUrls.gameStoreContent));

		httpConnInfo.setQueryParams(params);
		httpConnInfo.configure(90301, new ResponseParser(), listener);

		addExtraParams(httpConnInfo);
	}

	/**
	 * Overrides app_key and app_version from the arguments, so the request carries the caller's
	 * values instead of those from AppContext and the package. A null app_version is sent as the
	 * text null.
	 */
	public void getGameBaseInfo(String app_key, String app_version, String channel_id, ResponseListener listener) {

		LinkedHashMap<String, Object> params = buildCommonParams();

		params.put("app_key", app_key);
		params.put("app_version", "" + app_version);
		params.put("channel_id", channel_id);

		ParsedHttpRequestInfo httpConnInfo = new ParsedHttpRequestInfo(ApiUrls.buildUrl(ApiUrls.gameBaseInfo));

		httpConnInfo.setQueryParams(params);
		httpConnInfo.configure(70001, new ResponseParser(), listener);
		addExtraParams(httpConnInfo);
	}

	/**
	 * The device_id argument replaces the one generated in buildCommonParams before signing, so
	 * the signature covers the caller's value.
	 */
	public void uploadGameStartup(String open_udid, String device_id, String game_id, String user_token, ResponseListener listener) {

		LinkedHashMap<String, Object> params = buildCommonParams();

		params.put("device_id", device_id);
		params.put("open_udid", open_udid);
		params.put("game_id", game_id);

		// A null token leaves user_token out. Any other value, including an empty string, goes
		// through resolveToken and may become the stored token.
		if (user_token != null) {
			params.put("user_token", resolveToken(user_token));
		}
		String signature = signParams(params);
		params.put("signature", signature);

		ParsedHttpRequestInfo httpConnInfo = new ParsedHttpRequestInfo(ApiUrls.buildUrl(ApiUrls.gameStartupUpload));

		httpConnInfo.setPostParams(params);
		httpConnInfo.configure(60001, new ResponseParser(), listener);
		addExtraParams(httpConnInfo);
	}

	/**
	 * Paged, unsigned query. last_msg_id and size become text; for example, 0 and 20 go out as "0"
	 * and "20" under last_msg_id and pagesize.
	 */
	public void getMessages(String open_udid, String device_id, String game_id, int last_msg_id, int size, String user_token,
			ResponseListener listener) {

		LinkedHashMap<String, Object> params = buildCommonParams();

		params.put("device_id", device_id);
		params.put("open_udid", open_udid);
		params.put("game_id", game_id);
		params.put("last_msg_id", "" + last_msg_id);
		params.put("pagesize", "" + size);

		if (user_token != null) {
			params.put("user_token", resolveToken(user_token));
		}

		ParsedHttpRequestInfo httpConnInfo = new ParsedHttpRequestInfo(ApiUrls.buildUrl(ApiUrls.msgboxList));

		httpConnInfo.setQueryParams(params);
		httpConnInfo.configure(60004, new ResponseParser(), listener);

		addExtraParams(httpConnInfo);
	}

	/**
	 * Like getMessages, but last_msg_id arrives as a string and no page size is sent.
	 */
	public void getLatestMessages(String open_udid, String device_id, String game_id, String last_msg_id,
			String user_token, ResponseListener listener) {

		LinkedHashMap<String, Object> params = buildCommonParams();

		params.put("device_id", device_id);
		params.put("open_udid", open_udid);
		params.put("game_id", game_id);
		params.put("last_msg_id", last_msg_id);
		if (user_token != null) {
			params.put("user_token", resolveToken(user_token));
		}

		ParsedHttpRequestInfo httpConnInfo = new ParsedHttpRequestInfo(ApiUrls.buildUrl(ApiUrls.msgboxLatest));

		httpConnInfo.setQueryParams(params);
		httpConnInfo.configure(60003, new ResponseParser(), listener);
		addExtraParams(httpConnInfo);

	}

	/**
	 * Takes device_id before open_udid, the reverse of getMessages. Both are strings, so swapped
	 * arguments still compile. Signed, and sent multipart although every value is a string.
	 */
	public void claimReward(String device_id, String open_udid, String game_id, String msg_id,
			String user_token, ResponseListener listener) {

		LinkedHashMap<String, Object> params = buildCommonParams();

		params.put("device_id", device_id);
		params.put("open_udid", open_udid);
		params.put("game_id", game_id);
		params.put("msg_id", msg_id);
		if (user_token != null) {
			params.put("user_token", resolveToken(user_token));
		}

		String signature = signParams(params);

		params.put("signature", signature);

		ParsedHttpRequestInfo httpConnInfo = new ParsedHttpRequestInfo(ApiUrls.buildUrl(ApiUrls.rewardsRequest));

		httpConnInfo.setMultipart(true);
		httpConnInfo.setPostParams(params);
		httpConnInfo.configure(60005, new ResponseParser(), listener);
		addExtraParams(httpConnInfo);

	}

	/**
	 * msg_ids is passed through as a single string, so any separator between ids comes from the
	 * caller. Signed and multipart like claimReward.
	 */
	public void markMessagesRead(String device_id, String open_udid, String game_id, String msg_ids,
			String user_token, ResponseListener listener) {

		LinkedHashMap<String, Object> params = buildCommonParams();

		params.put("device_id", device_id);
		params.put("open_udid", open_udid);
		params.put("game_id", game_id);
		params.put("msg_ids", msg_ids);
		if (user_token != null) {
			params.put("user_token", resolveToken(user_token));
		}

		String signature = signParams(params);

		params.put("signature", signature);

		ParsedHttpRequestInfo httpConnInfo = new ParsedHttpRequestInfo(ApiUrls.buildUrl(ApiUrls.msgboxRead));

		httpConnInfo.setMultipart(true);
		httpConnInfo.setPostParams(params);
		httpConnInfo.configure(60006, new ResponseParser(), listener);
		addExtraParams(httpConnInfo);

	}

	/**
	 * Arguments arrive as open_udid, device_id, msg_id, game_id. Only the key names reach the
	 * request, so the argument order affects just the call site.
	 */
	public void deleteMessage(String open_udid, String device_id, String msg_id, String game_id,
			String user_token, ResponseListener listener) {

		LinkedHashMap<String, Object> params = buildCommonParams();

		params.put("device_id", device_id);
		params.put("open_udid", open_udid);
		params.put("msg_id", msg_id);
		params.put("game_id", game_id);
		if (user_token != null) {
			params.put("user_token", resolveToken(user_token));
		}

		String signature = signParams(params);

		params.put("signature", signature);

		ParsedHttpRequestInfo httpConnInfo = new ParsedHttpRequestInfo(ApiUrls.buildUrl(ApiUrls.msgboxDelete));

		httpConnInfo.setPostParams(params);
		httpConnInfo.configure(600010, new ResponseParser(), listener);
		addExtraParams(httpConnInfo);

	}

	/**
	 * Signed POST with only the device, udid, game and optional token keys beyond the common ones.
	 */
	public void clearMessages(String open_udid, String device_id, String game_id, String user_token, ResponseListener listener) {

		LinkedHashMap<String, Object> params = buildCommonParams();

		params.put("device_id", device_id);
		params.put("open_udid", open_udid);
		params.put("game_id", game_id);
		if (user_token != null) {
			params.put("user_token", resolveToken(user_token));
		}

		String signature = signParams(params);

		params.put("signature", signature);

		ParsedHttpRequestInfo httpConnInfo = new ParsedHttpRequestInfo(ApiUrls.buildUrl(ApiUrls.msgboxEmpty));

		httpConnInfo.setPostParams(params);
		httpConnInfo.configure(600011, new ResponseParser(), listener);
		addExtraParams(httpConnInfo);
	}

	/**
	 * 第三方玩家登录/注册
	 * 
	 * @param snskey
	 *            SNS类型
	 * @param sns_user_id
	 *            第三方ID
	 * @param game_id
	 *            游戏ID
	 * @param listener
	 */
	public final void bindSnsUser(String snskey, String sns_user_id, String game_id, ResponseListener listener) {

		// snskey is sent under snstype. It shares its request code with bindChannelUser and
		// loginByDevice below.
		LinkedHashMap<String, Object> params = buildCommonParams();

		params.put("snstype", snskey);
		params.put("sns_user_id", sns_user_id);
		params.put("game_id", game_id);

		String signature = signParams(params);

		params.put("signature", signature);

		ParsedHttpRequestInfo httpConnInfo = new ParsedHttpRequestInfo(ApiUrls.buildUrl(ApiUrls.accountLoginRegisterBySns));

		httpConnInfo.setPostParams(params);
		httpConnInfo.configure(80303, new ResponseParser(), listener);
		addExtraParams(httpConnInfo);

	}

	/**
	 * 渠道玩家登录/注册
	 * 
	 * @param channel_id
	 *            渠道ID
	 * @param channel_user_id
	 *            渠道用户ID
	 * @param game_id
	 *            游戏ID
	 * @param listener
	 */
	public final void bindChannelUser(String channel_id, String channel_user_id, String game_id, ResponseListener listener) {

		// The channel_id argument replaces the configured channel before signing, so the signature
		// covers the caller's value.
		LinkedHashMap<String, Object> params = buildCommonParams();

		params.put("channel_id", channel_id);
		params.put("channel_user_id", channel_user_id);
		params.put("game_id", game_id);

		String signature = signParams(params);

		params.put("signature", signature);

		ParsedHttpRequestInfo httpConnInfo = new ParsedHttpRequestInfo(ApiUrls.buildUrl(ApiUrls.accountLoginRegisterByChannel));

		httpConnInfo.setPostParams(params);
		httpConnInfo.configure(80303, new ResponseParser(), listener);
		addExtraParams(httpConnInfo);
	}

	/**
	 * 通过设备登录注册
	 * 
	 * @param device_id
	 *            设备唯一识别号
	 * @param game_id
	 *            游戏ID
	 * @param listener
	 */
	public final void loginByDevice(String device_id, String game_id, ResponseListener listener) {

		// The device_id argument replaces the generated one, and platform is put again with the
		// same value.
		LinkedHashMap<String, Object> params = buildCommonParams();

		params.put("device_id", device_id);
		params.put("platform", "android");
		params.put("game_id", game_id);

		String signature = signParams(params);

		params.put("signature", signature);

		ParsedHttpRequestInfo httpConnInfo = new ParsedHttpRequestInfo(ApiUrls.buildUrl(ApiUrls.accountLoginRegisterByDevice));

		httpConnInfo.setPostParams(params);
		httpConnInfo.configure(80303, new ResponseParser(), listener);
		addExtraParams(httpConnInfo);

	}

	/**
	 * 游戏分享
	 * 
	 * @param device_id
	 *            设备唯一识别号
	 * @param game_id
	 *            游戏ID
	 * @param listener
	 */
	public final void reportGameShared(String device_id, String game_id, ResponseListener listener) {

		// Signed POST with the same keys as loginByDevice, differing only in its URL.
		LinkedHashMap<String, Object> params = buildCommonParams();
		params.put("game_id", game_id);
		params.put("device_id", device_id);
		params.put("platform", "android");

		String signature = signParams(params);

		params.put("signature", signature);

		ParsedHttpRequestInfo httpConnInfo = new ParsedHttpRequestInfo(ApiUrls.buildUrl(ApiUrls.gameShareShared));

		httpConnInfo.setPostParams(params);
		httpConnInfo.configure(80303, new ResponseParser(), listener);
		addExtraParams(httpConnInfo);

	}

	/**
	 * next is sent as cursor and offset as count. user_id is put even when null, whereas
	 * getLeaderboardUsersList leaves it out. type is added only for a non-null submit_type.
	 */
	public void fetchLeaderboard(String game_id, String user_id, String leaderboard_id, String submit_type, String next, String offset,
			ResponseListener listener) {

		LinkedHashMap<String, Object> params = buildCommonParams();
		params.put("game_id", game_id);

		params.put("user_id", user_id);

		params.put("leaderboard_id", leaderboard_id);
		if (submit_type != null) {
			params.put("type", submit_type);
		}

		params.put("cursor", next);

		params.put("count", offset);

		ParsedHttpRequestInfo httpConnInfo = new ParsedHttpRequestInfo(ApiUrls.buildUrl(ApiUrls.leaderboardFriendsList));

		httpConnInfo.setQueryParams(params);
		httpConnInfo.configure(50001, new ResponseParser(), listener);

		addExtraParams(httpConnInfo);

	}

	/**
	 * Paged by pageindex and pagesize, taken from next and offset. The request code is the same
	 * one fetchLeaderboard passes.
	 */
	public void getLeaderboardUsersList(String game_id, String user_id, String leaderboard_id, String submit_type, String next, String offset,
			ResponseListener listener) {

		LinkedHashMap<String, Object> params = buildCommonParams();
		params.put("game_id", game_id);
		if (user_id != null) {
			params.put("user_id", user_id);
		}
		params.put("leaderboard_id", leaderboard_id);
		if (submit_type != null) {
			params.put("type", submit_type);
		}

		params.put("pageindex", next);
		params.put("pagesize", offset);

		ParsedHttpRequestInfo httpConnInfo = new ParsedHttpRequestInfo(ApiUrls.buildUrl(ApiUrls.leaderboardUsersList));

		httpConnInfo.setQueryParams(params);
		httpConnInfo.configure(50001, new ResponseParser(), listener);

		addExtraParams(httpConnInfo);

	}

	/**
	 * rankScopeId is sent as leaderboard_id and value as scores. Both are signed, so the signature
	 * depends on the exact score text.
	 */
	public void submitLeaderboardScore(String game_id, String user_token, String rankScopeId, String value, ResponseListener listener) {

		LinkedHashMap<String, Object> params = buildCommonParams();
		params.put("game_id", game_id);
		params.put("user_token", resolveToken(user_token));
		params.put("leaderboard_id", rankScopeId);
		params.put("scores", value);

		String signature = signParams(params);

		params.put("signature", signature);

		ParsedHttpRequestInfo httpConnInfo = new ParsedHttpRequestInfo(ApiUrls.buildUrl(ApiUrls.leaderboardScoreSubmit));

		httpConnInfo.setPostParams(params);
		httpConnInfo.configure(500014, new ResponseParser(), listener);
		addExtraParams(httpConnInfo);
	}

	/**
	 * Unsigned query. totalCount is sent under the key time and pagesize under count.
	 */
	public void searchFriendUsers(String gameId, String userToken, String keyword, String submitType, String cursor, String pagesize,
			String totalCount, ResponseListener listener) {
		LinkedHashMap<String, Object> params = buildCommonParams();
		params.put("game_id", gameId);
		params.put("user_token", resolveToken(userToken));
		params.put("keyword", keyword);
		if (submitType != null) {
			params.put("type", submitType);
		}

		params.put("cursor", cursor);
		params.put("count", pagesize);
		params.put("time", totalCount);

		ParsedHttpRequestInfo httpConnInfo = new ParsedHttpRequestInfo(ApiUrls.buildUrl(ApiUrls.friendUserSearch));

		httpConnInfo.setQueryParams(params);
		httpConnInfo.configure(50005, new ResponseParser(), listener);

		addExtraParams(httpConnInfo);
	}

	/**
	 * source maps to user_type and customIds to specify, each only when non-null; count is always
	 * put.
	 */
	public void getSpecifiedFriendUsers(String game_id, String user_token, String count, String source, String customIds,
			ResponseListener listener) {
		LinkedHashMap<String, Object> params = buildCommonParams();
		params.put("game_id", game_id);
		params.put("user_token", resolveToken(user_token));
		params.put("count", count);
		if (source != null) {
			params.put("user_type", source);
		}
		if (customIds != null) {
			params.put("specify", customIds);
		}

		ParsedHttpRequestInfo httpConnInfo = new ParsedHttpRequestInfo(ApiUrls.buildUrl(ApiUrls.friendUserSpecify));

		httpConnInfo.setQueryParams(params);
		httpConnInfo.configure(50005, new ResponseParser(), listener);

		addExtraParams(httpConnInfo);
	}

	/**
	 * Unsigned query with only the game and the resolved token beyond the common keys.
	 */
	public void getSuggestedFriends(String game_id, String user_token, ResponseListener listener) {
		LinkedHashMap<String, Object> params = buildCommonParams();
		params.put("game_id", game_id);
		params.put("user_token", resolveToken(user_token));

		ParsedHttpRequestInfo httpConnInfo = new ParsedHttpRequestInfo(ApiUrls.buildUrl(ApiUrls.friendUserRecommend));

		httpConnInfo.setQueryParams(params);
		httpConnInfo.configure(500015, new ResponseParser(), listener);

		addExtraParams(httpConnInfo);
	}

	/**
	 * user_id is sent as target_user_id, whereas accept and reject below send their id argument as
	 * request_id.
	 */
	public void sendFriendRequest(String game_id, String user_token, String user_id, ResponseListener listener) {
		LinkedHashMap<String, Object> params = buildCommonParams();
		params.put("game_id", game_id);
		params.put("user_token", resolveToken(user_token));
		params.put("target_user_id", user_id);

		String signature = signParams(params);

		params.put("signature", signature);

		ParsedHttpRequestInfo httpConnInfo = new ParsedHttpRequestInfo(ApiUrls.buildUrl(ApiUrls.friendshipRequest));

		httpConnInfo.setPostParams(params);
		httpConnInfo.configure(50009, new ResponseParser(), listener);
		addExtraParams(httpConnInfo);
	}

	/**
	 * The argument is named user_id but goes out under request_id.
	 */
	public void acceptFriendRequest(String game_id, String user_token, String user_id, ResponseListener listener) {
		LinkedHashMap<String, Object> params = buildCommonParams();
		params.put("game_id", game_id);
		params.put("user_token", resolveToken(user_token));
		params.put("request_id", user_id);

		String signature = signParams(params);

		params.put("signature", signature);

		ParsedHttpRequestInfo httpConnInfo = new ParsedHttpRequestInfo(ApiUrls.buildUrl(ApiUrls.friendshipAccept));

		httpConnInfo.setPostParams(params);
		httpConnInfo.configure(50010, new ResponseParser(), listener);
		addExtraParams(httpConnInfo);
	}

	public void rejectFriendRequest(String game_id, String user_token, String user_id, ResponseListener listener) {
		LinkedHashMap<String, Object> params = buildCommonParams();
		params.put("game_id", game_id);
		params.put("user_token", resolveToken(user_token));
		params.put("request_id", user_id);

		String signature = signParams(params);

		params.put("signature", signature);

		ParsedHttpRequestInfo httpConnInfo = new ParsedHttpRequestInfo(ApiUrls.buildUrl(ApiUrls.friendshipDeny));

		httpConnInfo.setPostParams(params);
		httpConnInfo.configure(50011, new ResponseParser(), listener);
		addExtraParams(httpConnInfo);
	}

	/**
	 * Passes the same request code as rejectFriendRequest; only the URL differs between the two
	 * requests.
	 */
	public void denyAllRequests(String game_id, String user_token, ResponseListener listener) {
		LinkedHashMap<String, Object> params = buildCommonParams();
		params.put("game_id", game_id);
		params.put("user_token", resolveToken(user_token));

		String signature = signParams(params);

		params.put("signature", signature);

		ParsedHttpRequestInfo httpConnInfo = new ParsedHttpRequestInfo(ApiUrls.buildUrl(ApiUrls.friendshipDenyAll));

		httpConnInfo.setPostParams(params);
		httpConnInfo.configure(50011, new ResponseParser(), listener);
		addExtraParams(httpConnInfo);
	}

	/**
	 * Unsigned query. customNum is sent under time, pagesize under count, and cursor as given.
	 */
	public void getFriendRequests(String game_id, String user_token, String cursor, String pagesize, String customNum,
			ResponseListener listener) {
		LinkedHashMap<String, Object> params = buildCommonParams();
		params.put("game_id", game_id);
		params.put("user_token", resolveToken(user_token));
		params.put("cursor", cursor);
		params.put("count", pagesize);
		params.put("time", customNum);

		ParsedHttpRequestInfo httpConnInfo = new ParsedHttpRequestInfo(ApiUrls.buildUrl(ApiUrls.friendshipRequestList));

		httpConnInfo.setQueryParams(params);
		httpConnInfo.configure(50008, new ResponseParser(), listener);

		addExtraParams(httpConnInfo);
	}

	/**
	 * Signed query without a user token. The concatenation turns null ids into the text null
	 * before signing.
	 */
	public final void getFriendStatus(int game_id, String source_user_id, String target_user_id, ResponseListener listener) {
		LinkedHashMap<String, Object> params = buildCommonParams();
		params.put("source_user_id", "" + source_user_id);
		params.put("target_user_id", "" + target_user_id);
		params.put("game_id", "" + game_id);

		String signature = signParams(params);

		params.put("signature", signature);

		ParsedHttpRequestInfo httpConnInfo = new ParsedHttpRequestInfo(ApiUrls.buildUrl(ApiUrls.friendshipShow));

		httpConnInfo.setQueryParams(params);
		httpConnInfo.configure(50006, new ResponseParser(), listener);

		addExtraParams(httpConnInfo);
	}

	/**
	 * Signed POST that sends target_user_id together with the resolved token.
	 */
	public void deleteFriend(String game_id, String user_token, String target_user_id, ResponseListener listener) {
		LinkedHashMap<String, Object> params = buildCommonParams();
		params.put("game_id", game_id);
		params.put("user_token", resolveToken(user_token));
		params.put("target_user_id", target_user_id);

		String signature = signParams(params);

		params.put("signature", signature);

		ParsedHttpRequestInfo httpConnInfo = new ParsedHttpRequestInfo(ApiUrls.buildUrl(ApiUrls.friendshipRemove));

		httpConnInfo.setPostParams(params);
		httpConnInfo.configure(500013, new ResponseParser(), listener);
		addExtraParams(httpConnInfo);
	}

	/**
	 * The platform key is set to "android" here. joingame goes out as text; for example, 1 becomes
	 * "1".
	 */
	public void getFriendsList(String game_id, String user_token, String channel_id, String platform, int joingame,
			ResponseListener listener) {
		LinkedHashMap<String, Object> params = buildCommonParams();
		params.put("game_id", game_id);
		params.put("user_token", resolveToken(user_token));
		params.put("channel_id", channel_id);
		params.put("platform", "android");
		params.put("joingame", "" + joingame);

		ParsedHttpRequestInfo httpConnInfo = new ParsedHttpRequestInfo(ApiUrls.buildUrl(ApiUrls.friendsListBy));

		httpConnInfo.setQueryParams(params);
		httpConnInfo.configure(50002, new ResponseParser(), listener);

		addExtraParams(httpConnInfo);
	}

	/**
	 * ids is one string passed through as given, and the signature covers it along with the
	 * overridden channel_id.
	 */
	public void inviteFriend(String game_id, String user_token, String channel_id, String ids,
			ResponseListener listener) {
		LinkedHashMap<String, Object> params = buildCommonParams();
		params.put("game_id", game_id);
		params.put("user_token", resolveToken(user_token));
		params.put("channel_id", channel_id);
		params.put("platform", "android");
		params.put("ids", ids);

		String signature = signParams(params);

		params.put("signature", signature);
		ParsedHttpRequestInfo httpConnInfo = new ParsedHttpRequestInfo(ApiUrls.buildUrl(ApiUrls.friendsInviteToPlay));

		httpConnInfo.setPostParams(params);
		httpConnInfo.configure(50012, new ResponseParser(), listener);

		addExtraParams(httpConnInfo);
	}

	/**
	 * Binds an e-mail address to the logged-in account; with no one logged in, registers an
	 * account by it.
	 */
	public void registerAccount(String game_id, String email, ResponseListener listener) {
		// resolveToken(null) always returns UserManager's current token, which is why this
		// overload takes no token argument.
		LinkedHashMap<String, Object> params = buildCommonParams();
		params.put("game_id", game_id);
		params.put("user_token", resolveToken(null));
		params.put("email", email);

		// The argument is evaluated first, so signParams runs before the signature key exists in
		// the map.
		params.put("signature", signParams(params));

		ParsedHttpRequestInfo httpConnInfo = new ParsedHttpRequestInfo(ApiUrls.buildUrl(ApiUrls.accountBindEmail));

		httpConnInfo.setPostParams(params);
		httpConnInfo.configure(80315, new ResponseParser(), listener);

		addExtraParams(httpConnInfo);
	}

	/**
	 * Sends friend requests to several users at once.
	 * 
	 * @param ids
	 *            user ids, comma separated
	 */
	public void addFriends(String game_id, String user_token, String ids, ResponseListener listener) {
		// Signed POST. ids is passed through unchanged, with the comma-separated format left to
		// the caller.
		LinkedHashMap<String, Object> params = buildCommonParams();
		params.put("game_id", game_id);
		params.put("user_token", resolveToken(user_token));
		params.put("ids", ids);

		params.put("signature", signParams(params));

		ParsedHttpRequestInfo httpConnInfo = new ParsedHttpRequestInfo(ApiUrls.buildUrl(ApiUrls.friendsAddList));

		httpConnInfo.setPostParams(params);
		httpConnInfo.configure(50013, new ResponseParser(), listener);

		addExtraParams(httpConnInfo);
	}

	/**
	 * Unsigned query. user_token is left out when null.
	 */
	public void checkFriendshipRequests(String game_id, String user_token, String timestamp, ResponseListener listener) {
		LinkedHashMap<String, Object> params = buildCommonParams();
		params.put("game_id", game_id);
		if (user_token != null) {
			params.put("user_token", resolveToken(user_token));
		}
		params.put("time", timestamp);

		ParsedHttpRequestInfo httpConnInfo = new ParsedHttpRequestInfo(ApiUrls.buildUrl(ApiUrls.friendshipRequestCheck));

		httpConnInfo.setQueryParams(params);
		httpConnInfo.configure(50007, new ResponseParser(), listener);

		addExtraParams(httpConnInfo);
	}

	/**
	 * The only method here whose URL path is a literal rather than an ApiUrls constant. The
	 * signature covers the common keys plus msg_id.
	 */
	public void readMessage(String msgId, ResponseListener listener) {
		LinkedHashMap<String, Object> params = buildCommonParams();
		params.put("msg_id", msgId);

		String signature = signParams(params);
		params.put("signature", signature);

		ParsedHttpRequestInfo httpInfo = new ParsedHttpRequestInfo(ApiUrls.buildUrl("game/message/promotion"));
		httpInfo.setPostParams(params);
		httpInfo.configure(500016, new ResponseParser(), listener);

		addExtraParams(httpInfo);
	}

	// Signature over the sorted parameters, excluding the session key and binary uploads.
	private static final String signParams(LinkedHashMap<String, Object> params) {
		// The app secret is placed in front of the parameter text before digesting, so the same
		// parameters produce a different signature for each app secret.
		String secretKey = AppContext.getAppSecret();
		ArrayList<String> paramsStrings = new ArrayList<String>();
		// TreeSet orders the keys in natural String order, so the signature does not depend on
		// insertion order. Removing keys from this copy leaves the caller's map untouched.
		Set<String> keys = new TreeSet<String>(params.keySet());
		if (keys.contains("s_s")) {
			keys.remove("s_s");
		}

		// Stops at the first missing index. The images0 through images(n-1) keys from publishPost
		// are all removed, but if images0 were absent, images1 would stay in.
		for (int i = 0; params.containsKey("images" + i); i++) {
			keys.remove("images" + i);
		}
		keys.remove("headdata");
		String signatureSource = "";

		boolean isFirst = true;
		for (String key : keys) {
			// Pairs are joined with percent-encoded separators, %3D for = and %26 for &. Example:
			// keys app_key=a and game_id=5 give app_key%3Da%26game_id%3D5, and a null value
			// appears as the text null.
			signatureSource += (isFirst ? ("") : ("%26")) + key + "%3D" + params.get(key);
			isFirst = false;
		}

		// The secret and the pair text are joined with no separator before being passed to
		// DigestUtil.digest.
		return DigestUtil.digest(secretKey + signatureSource);
	}
}
