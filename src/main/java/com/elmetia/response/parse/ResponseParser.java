/*
 * Turns a network response into a typed result by choosing a static parser from the request's
 * numeric type code and handing it the response's JSON object. Several codes share one parser, and
 * a few build a single model instead of a page wrapper. Codes without a case, and any parser that
 * throws, both leave the result null, so callers must check for null.
 */
package com.elmetia.response.parse;

import com.lanvotec.util.KTLog;
import com.elmetia.model.ContentModel;
import com.elmetia.model.TopicStats;
import com.elmetia.model.UserModel;
import com.elmetia.net.ResponseObject;

import org.json.JSONObject;

public class ResponseParser implements com.elmetia.net.ResponseParser {
	@Override
	public Object parse(ResponseObject res) {
		// The request type alone picks the parser, so the same JSON under a different code is read
		// as a different structure.
		int type = res.getRequestType();
		JSONObject obj = res.getJsonData();
		Object data = null;
		try {
			switch (type) {
			case 50001:
				data = LeaderboardPagination.parse(obj);
				break;
			case 50002:
				data = UserListPagination.parse(obj);
				break;
			case 50003:
				data = UsersPagination.create(obj);
				break;
			case 50004:
				data = FriendRequestPagination.parse(obj);
				break;
			case 50005:
				data = UserListPagination.parse(obj);
				break;
			case 50006:
				data = StatusFailUsersPagination.parse(obj);
				break;
			case 50007:
				data = RequestCountPagination.parse(obj);
				break;
			case 50008:
				data = FriendRequestPagination.parse(obj);
				break;
			case 50009:
				data = GamePagination.parse(obj);
				break;
            case 60005:
                data = RewardPagination.parse(obj);
                break;
            case 60003:
            case 60004:
            case 60006:
                data = MessageListPagination.parse(obj);
                break;
			case 70001:
				data = LeaderboardPagination.parse(obj);
				break;
			// 80101, 80104 and 80203 all parse with TopicListPagination; 90201 uses TopicPagination.
			case 80101:
			case 80104:
				data = TopicListPagination.create(obj);
				break;
			case 80105:
				data = UsersCountPagination.create(obj);
				break;
			case 80106:
				data = UserTopicPagination.create(obj);
				break;
			case 80111:
				data = TopicReplyPagination.create(obj);
				break;
			case 80203:
				data = TopicListPagination.create(obj);
				break;
			case 80301:
				data = UsersPagination.create(obj);
				break;
			case 80302:
			case 80303:
			case 80304:
			case 80307:
			case 80308:
			case 80313:
				// These six codes return one UserModel for the whole object, not a list page.
				data = UserModel.fromJson(obj);
				break;
			case 80305:
				data = GamePagination.parse(obj);
				break;
			case 80306:
				data = FailUserIdsPagination.parse(obj);
				break;
			case 80402:
				// Like 80302 and 90114, this yields a single model rather than a Pagination.
				data = TopicStats.fromJson(obj);
				break;
            case 90114:
                data = ContentModel.fromJson(obj);
                break;
			case 90201:
				data = TopicPagination.parse(obj);
				break;
			case 90301:
				data = GameListPagination.parse(obj);
				break;
            case 90601:
                data = StoreConfigPagination.create(obj);
                break;
			case 500015:
				data = UserListPagination.parse(obj);
				break;
            // An unknown code falls through silently with data still null and nothing logged.
            default:
				break;
			}
		} catch (Exception e) {
			// The assignment to data happens only after a parser returns, so a throwing parser
			// leaves data null and the exception is only logged.
			KTLog.e("YpYopingResponseParse", "getProcessdData failed", e);
		}
		return data;
	}
}
