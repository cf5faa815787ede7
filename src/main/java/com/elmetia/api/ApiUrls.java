/*
 * Collects the server endpoint paths used by the API layer as string fields, and offers buildUrl
 * to turn a path into a full address. Each field is built by concatenating baseUrl with a relative
 * path during class initialization. Because baseUrl is still empty at that moment, each field
 * holds only the relative path, such as "game/topic/list". A full address comes from passing a
 * field to buildUrl, which prefixes the address that ServerConfig returns at call time, so a later
 * change of server configuration reaches new calls without touching these fields.
 */
package com.elmetia.api;

import com.elmetia.core.ServerConfig;

public class ApiUrls {
	/**
	 * This field is not final, so the fields below are not compile-time constants. They read this
	 * value once, when the class is initialized, and assigning a new value afterwards changes none
	 * of them.
	 */
	public static String baseUrl = "";
	
	/**
	 * Paths carry no leading slash. The first segment groups them: game/ for per-game content,
	 * topic/ and image/ for replies and likes, user/ for accounts and user content, and
	 * leaderboard/ and friendlist/ for social features.
	 */
	public final static String gameBaseInfo = baseUrl + "game/general/baseinfo";

	public final static String gameStatisticsUsers = baseUrl + "game/statistics/users";

	public final static String gameTopicList = baseUrl + "game/topic/list";

	public final static String gameTopicCreate = baseUrl + "game/topic/create";

	public final static String gameTopicDelete = baseUrl + "game/topic/delete";

	public final static String gameImageDelete = baseUrl + "game/image/delete";

	public final static String gameTopicSearch = baseUrl + "game/topic/search";

	public final static String gameSearchList = baseUrl + "game/search/list";

	public final static String topicReplyList = baseUrl + "topic/reply/list";

	public final static String topicReplyCreate = baseUrl + "topic/reply/create";

	public final static String topicReplyDelete = baseUrl + "topic/reply/delete";

	public final static String topicReplyLike = baseUrl + "topic/reply/like";

	public final static String imageReplyLike = baseUrl + "image/reply/like";

	public final static String gameTopicLike = baseUrl + "game/topic/like";

	/**
	 * The last segment carries an extra suffix after "content". The route to call is this whole
	 * literal, not the field name.
	 */
	public final static String gameMainpageContent = baseUrl + "game/mainpage/content_v_1_3_4";

	public final static String gameStoreContent = baseUrl + "game/store/content";

	public final static String gameImageList = baseUrl + "game/image/list";

	public final static String gameImageCreate = baseUrl + "game/image/create";

	public final static String gameImageLike = baseUrl + "game/image/like";

	public final static String imageReplyList = baseUrl + "image/reply/list";

	public final static String imageReplyCreate = baseUrl + "image/reply/create";

	public final static String imageReplyDelete = baseUrl + "image/reply/delete";
	
	public final static String gameUserList = baseUrl + "game/user/list";
	
	public final static String accountList = baseUrl + "user/account/list";
	
	public final static String accountRegisterByNickname = baseUrl + "user/account/register_by_nickname";
	
	public final static String accountLoginByNickname = baseUrl + "user/account/login_by_nickname";
	
	public final static String accountUpdate = baseUrl + "user/account/update";
	
	public final static String accountResetPassword = baseUrl + "user/account/resetpwd";
	
	public final static String accountBindEmail = baseUrl + "user/account/bind_email";
	
	public final static String accountModifyProfile = baseUrl + "user/account/modifyprofile";
	
	public final static String accountUnbindSns = baseUrl + "user/account/unbind_sns";
	
	public final static String accountBindSns = baseUrl + "user/account/bind_sns";
	
	public final static String accountForgetPassword = baseUrl + "user/account/forgetpwd";
	
	/**
	 * This holds the same path as gameUserList, so both names reach one endpoint.
	 */
	public final static String gameUserDirectory = baseUrl + "game/user/list";
	
	public final static String gameUserPopularList = baseUrl + "game/user/popularlist";
	
	public final static String accountProfile = baseUrl + "user/account/profile";
	
	public final static String userTopicFollowList = baseUrl + "user/topicfollow/list";
	
	public final static String userTopicReplyList = baseUrl + "user/topic/replylist";
	
	public final static String userImageList = baseUrl + "user/image/list";
	
	public final static String userLikerList = baseUrl + "user/liker/list";
	
	public final static String userGameList = baseUrl + "user/game/list";
	
	public final static String accountLoginBySns = baseUrl + "user/account/login_by_sns";
	
	public final static String messageReportCreate = baseUrl + "message/report/create";
	
	public final static String queryStateMessages = baseUrl + "query/state/messages";
	
	public final static String accountRegisterBySns = baseUrl + "user/account/register_by_sns";
	
	public final static String accountPrivacyPolicy = baseUrl + "user/account/privacypolicy";
	
	public final static String accountTerms = baseUrl + "user/account/terms";
	
	public final static String gameStartupUpload = baseUrl + "game/startup/upload";
	
	/**
	 * 客户端上传推送 token
	 */
	@Deprecated
	public final static String gamePushTokenUpload = baseUrl + "game/push_token/upload";
	
	/**
	 * The message-box routes (latest, list, read, delete and empty) all share the game/msgbox/
	 * prefix and differ only in the last segment.
	 */
	public final static String msgboxLatest = baseUrl + "game/msgbox/latest";
	
	/**
	 * 获取信息列表
	 */
	public final static String msgboxList = baseUrl + "game/msgbox/list";
	
	/**
	 * request rewards
	 */
	public final static String rewardsRequest = baseUrl + "game/rewards/request";
	
	public final static String msgboxRead = baseUrl + "game/msgbox/read";
	
	public final static String msgboxDelete = baseUrl + "game/msgbox/delete";
	
	/**
	 * 删除所有信息
	 */
	public final static String msgboxEmpty = baseUrl + "game/msgbox/empty";
	
	public final static String leaderboardFriendsList = baseUrl + "leaderboard/friends/list";
	
	public final static String leaderboardUsersList = baseUrl + "leaderboard/users/list";
	
	public final static String leaderboardScoreSubmit = baseUrl + "leaderboard/score/submit";
	
	/**
	 * The friendlist/ group builds its paths the same way as the fields above, despite the
	 * different spacing around the plus sign.
	 */
	public final static String friendUserSearch =baseUrl+"friendlist/user/search";
	
	public final static String friendUserSpecify =baseUrl+"friendlist/user/specify";
	
	public final static String friendUserRecommend =baseUrl+"friendlist/user/recommend";
	
	public final static String friendshipRequest =baseUrl+"friendlist/friendships/request";
	
	public final static String friendshipAccept =baseUrl+"friendlist/friendships/accept";
	
	public final static String friendshipDeny =baseUrl+"friendlist/friendships/deny";
	
	public final static String friendshipDenyAll =baseUrl+"friendlist/friendships/denyall";
	
	public final static String friendshipRequestList =baseUrl+"friendlist/friendship_requests/list";
	
	public final static String friendshipShow =baseUrl+"friendlist/friendships/show";
	
	public final static String friendsAddList =baseUrl+"friendlist/friends/add_list";
	
	public final static String friendshipRemove =baseUrl+"friendlist/friendships/remove";
	
	public final static String snsFriendsListBy =baseUrl+"friendlist/sns_friends/list_by";
	
	public final static String friendsListBy =baseUrl+"friendlist/friends/list_by";
	
	public final static String friendsInviteToPlay = baseUrl+"friendlist/friends/invite_to_play";
	
	public final static String friendshipRequestCheck =baseUrl+"friendlist/friendship_requests/check";
	
	/**
	 * The three combined login-or-register routes differ only in the last segment (by sns, by
	 * channel, by device). They sit apart from the separate login_by_sns and register_by_sns paths
	 * above.
	 */
	public final static String accountLoginRegisterBySns = baseUrl + "user/account/login_register_by_sns";
	
	public final static String accountLoginRegisterByChannel = baseUrl + "user/account/login_register_by_channel";
	
	public final static String accountLoginRegisterByDevice = baseUrl + "user/account/login_register_by_device";
	
	public final static String gameShareShared = baseUrl + "game/share/shared";

	/**
	 * Prepends the server address to an endpoint path.
	 */
	public static String buildUrl(String domain) {
		// This is plain concatenation with no separator handling, and the base is read from
		// ServerConfig on every call. A base ending in "/" followed by "game/topic/list" gives
		// that base plus the path. A base without the trailing slash would join its last segment
		// directly to "game".
		return ServerConfig.getBaseUrl() + domain;
	}
}
