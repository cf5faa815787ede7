/*
 * Lists the user's friends with a panel of pending friend requests, a local nickname search and
 * entry points for adding friends. fetchFriends shows loading, resets friendGroups and requests
 * the friend list; from that callback it starts the friend-request call. Results travel as handler
 * messages (0 and 2 for data, 1 and 3 for errors, 4 to hide loading) to handleMessage.
 * updateRequests then either opens EmptyFriendsPage when there are neither friends nor requests
 * and this page is on top, or draws the friends and the request gallery. Request totals are
 * compared with a count saved through Tools to work out how many requests are new.
 */
package com.elmetia.friends;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotec.util.PrefUtils;
import com.lanvotec.util.KTLog;
import com.lanvotec.util.DateUtil;
import com.elmetia.api.ApiClient;
import com.elmetia.core.AppContext;
import com.elmetia.core.CoreConfig;
import com.elmetia.core.CoreMessage;
import com.elmetia.core.ErrorMessages;
import com.elmetia.core.FriendListAdapter;
import com.elmetia.core.ListItem;
import com.elmetia.listitem.AvatarItem;
import com.elmetia.listitem.FriendItem;
import com.elmetia.listitem.TitleItem;
import com.elmetia.manager.NewsNotifier;
import com.elmetia.manager.UserManager;
import com.elmetia.model.AppConfig;
import com.elmetia.model.FriendRequest;
import com.elmetia.model.UserModel;
import com.elmetia.model.UserProfile;
import com.elmetia.net.ResponseListener;
import com.elmetia.net.ResponseObject;
import com.elmetia.res.AppResources;
import com.elmetia.response.parse.FriendRequestPagination;
import com.elmetia.response.parse.UserListPagination;
import com.elmetia.stats.StatsReporter;
import com.elmetia.tools.Tools;
import com.elmetia.widget.HorizontalListView;
import com.elmetia.widget.TouchFeedbackListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;

public class FriendListPage extends BasePage2 implements NewsNotifier.NewsListener {

	/**
	 * Key of the full friend list in friendGroups. searchKey is only used in the separate map that
	 * searchFriends builds, so filtering never changes friendGroups.
	 */
	private final String friendListKey = "friendlist";
	private final String searchKey = "search";

	/**
	 * Replaced by an empty map on each fetchFriends and filled by updateFriendList. It is null
	 * before the first fetch, which hasFriends treats as having no friends.
	 */
	private HashMap<String, ArrayList<UserProfile>> friendGroups;
	private ArrayList<FriendRequest> requests;
	/**
	 * The last request total from the server. onDisplayed and the requests click compare it with,
	 * or save it as, the shared count.
	 */
	private int requestCount;

	private ListView listView;
	private LinearLayout requestsLayout;
	private ImageView addFriendIcon;
	private View addFriendBar;
	private EditText searchInput;
	private TextView searchButton;
	private TextView emptyHint;
	private RelativeLayout requestsPanel;
	private TextView requestsCount;
	private LinearLayout friendsContainer;
	private ImageView clearButton;
	/**
	 * The most avatars the request gallery shows: 4 in portrait, 6 otherwise. It is fixed when the
	 * page is constructed and does not follow later rotation.
	 */
	private int galleryItemCount;

	private FriendListAdapter requestGalleryAdapter;

	/** The search box's one watcher; each reload replaces it rather than adding another. */
	private TextWatcher searchWatcher;

	public FriendListPage() {
		super(false);
		// This registration is undone by unregister in onBeforeClose.
		NewsNotifier.getInstance().addListener(this);
		// The cast needs AppContext.getContext() to return an Activity.
		boolean isPortrait = ((Activity) AppContext.getContext()).getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		galleryItemCount = isPortrait ? 4 : 6;
	}

	@Override
	public void close() {
		super.close();
		// If super.close() did not mark the page closed, the lists are fetched and bound again.
		if (!this.isClosed()) {// 关闭状态不再刷新数据
			loadData();
		}
	}

	@Override
	protected int getLayoutId() {
		return AppResources.LayoutIds.friendListPage;
	}

	@Override
	protected void bindContent(View container) {

	}

	@Override
	protected void loadData() {
		initPage();
	}

	private void showPendingPage() {
		// The flag is one-shot. Clearing it before navigating stops a later display or visibility
		// change from opening a second SnsFriendsPage.
		if (CoreConfig.showAddFriendsPage) {
			CoreConfig.showAddFriendsPage = false;
			SnsFriendsPage page = new SnsFriendsPage();
			goNextPage(page);
		}

	}

	@Override
	public boolean handleMessage(Message msg) {
		// Network callbacks can post after the page closes. Such messages are consumed here
		// without touching views and never reach the base handler.
		if (isClosed()) {
			return true;
		}
		switch (msg.what) {
		// The network callback already passed this pagination to updateFriendList. Storing it
		// again under the same key leaves the same list and count.
		case 0: {
			UserListPagination friendListPagination = (UserListPagination) msg.obj;
			updateFriendList(friendListPagination);
		}
			break;
		case 1: {
			ResponseObject errorResult = (ResponseObject) msg.obj;
			Activity activity = BasePage2.getActivity();

			String tipsString = errorResult.getMessage();
			String errorMsg = "";
			KTLog.e("YpMyFirendsPage", "get friendslist, errorCode = "
					+ errorResult.getErrorCode());
			// The listed codes get page-specific strings. Any other code is turned into text by
			// ErrorMessages.
			switch (errorResult.getErrorCode()) {
			case 10101:
				errorMsg = activity.getString(AppResources.StringIds.friendsNotLoggedIn);
				break;
			case 150105:
				// For this code the message is either "0", which gives the plain limit text, or a
				// time in seconds. For example, "60" becomes new Date(60000) and is formatted into
				// the until-text. A non-numeric message makes Long.parseLong throw.
				if ("0".equals(errorResult.getMessage())) {
					errorMsg = activity.getString(AppResources.StringIds.friendsUpdateLimited);
				} else {
					tipsString = activity
							.getString(AppResources.StringIds.friendsUpdateLimitedUntil);

					Date date = new Date(1000 * Long.parseLong(errorResult
							.getMessage()));
					errorMsg = String.format(tipsString, DateUtil.formatDate(activity,
							date));
				}
				break;
			case 150301:
				tipsString = activity.getString(AppResources.StringIds.cannotIgnoreSelf);
				errorMsg = tipsString;
				break;
			default:
				errorMsg = ErrorMessages.getMessage(errorResult);
				break;

			}

			// For these two codes the current user is cleared after the text is chosen and before
			// the toast is shown.
			if (errorResult.getErrorCode() == 150104
					|| errorResult.getErrorCode() == 150101) {
				UserManager.getInstance().updateUser(null);
			}

			Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();

		}
			break;
		case 2: {
			FriendRequestPagination pagination = (FriendRequestPagination) msg.obj;
			updateRequests(pagination);
		}
			break;
		// Handles request-call errors the same way as case 1, except that the not-logged-in code
		// has no branch here and falls to ErrorMessages.
		case 3: {
			ResponseObject errorResult = (ResponseObject) msg.obj;
			Activity activity = BasePage2.getActivity();

			String tipsString = errorResult.getMessage();
			String errorMsg = "";
			KTLog.e("YpMyFirendsPage", "get friendslist, errorCode = "
					+ errorResult.getErrorCode());
			switch (errorResult.getErrorCode()) {
			case 150105:
				if ("0".equals(errorResult.getMessage())) {
					errorMsg = activity.getString(AppResources.StringIds.friendsUpdateLimited);
				} else {
					tipsString = activity
							.getString(AppResources.StringIds.friendsUpdateLimitedUntil);

					Date date = new Date(1000 * Long.parseLong(errorResult
							.getMessage()));
					errorMsg = String.format(tipsString, DateUtil.formatDate(activity,
							date));
				}
				break;
			case 150301:
				tipsString = activity.getString(AppResources.StringIds.cannotIgnoreSelf);
				errorMsg = tipsString;
				break;
			default:
				errorMsg = ErrorMessages.getMessage(errorResult);
				break;

			}

			if (errorResult.getErrorCode() == 150104
					|| errorResult.getErrorCode() == 150101) {
				UserManager.getInstance().updateUser(null);
			}

			Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
		}
			break;
		case 4: {
			// Posted 2 ms after the request response, ahead of the 10 ms data message, so loading
			// is hidden before the requests are drawn.
			hideLoading();
		}break;
		}
		// Every message reaches the base handler as well, whether or not a case above matched it.
		return super.handleMessage(msg);
	}

	protected boolean hasFriends() {
		if (friendGroups == null) {
			return false;
		}
		// Only the full list counts, so search results never make this true.
		ArrayList<UserProfile> friends = friendGroups.get(friendListKey);
		if (friends == null || friends.isEmpty()) {
			return false;
		}

		return true;
	}

	protected boolean hasRequests() {
		if (requests == null || requests.isEmpty()) {
			return false;
		}

		return true;
	}

	private boolean shouldShowEmptyPage() {
		// Both must be empty. A single pending request with no friends keeps this page instead of
		// opening EmptyFriendsPage.
		return !hasFriends() && !hasRequests();
	}

	private void initPage() {

		findViews();

		reloadLists();

		bindListeners();
	}

	@Override
	public void onDisplayed() {
		super.onDisplayed();
		onNewsChanged(CoreMessage.getInstance().hasNews());
		showPendingPage();

		// Runs only when a nonzero total is known. If the saved count differs, the lists are
		// fetched again and the saved count is adopted until updateRequests stores the server
		// total. For example, requestCount 5 with a saved count of 3 reloads, and requestCount
		// becomes 3.
		if (requestCount != 0) {
			Context context = BasePage2.getActivity();
			int sharedRequestCount = Tools.getFriendRequestCount(context);
			if (requestCount != sharedRequestCount) {
				reloadLists();
				requestCount = sharedRequestCount;
			}
		}
	}

	@Override
	public void onVisibilityChanged(boolean isShown) {
		if (isShown) {
			onNewsChanged(CoreMessage.getInstance().hasNews());
			showPendingPage();
		}
	}

	public void findViews() {

		listView = (ListView) this.getPageView().findViewById(
				AppResources.ViewIds.friendList);
		addFriendBar = this.getPageView().findViewById(AppResources.ViewIds.addFriendBar);

		requestsLayout = (LinearLayout) this.getPageView().findViewById(
				AppResources.ViewIds.friendRequestsLayout);
		addFriendIcon = (ImageView) this.getPageView().findViewById(
				AppResources.ViewIds.addFriendIcon);

		requestsPanel = (RelativeLayout) this.getPageView().findViewById(
				AppResources.ViewIds.friendRequestsPanel);
		requestsCount = (TextView) this.getPageView().findViewById(
				AppResources.ViewIds.friendRequestsCount);

		searchButton = (TextView) this.getPageView().findViewById(
				AppResources.ViewIds.searchButton);
		clearButton = (ImageView) this.getPageView().findViewById(
				AppResources.ViewIds.searchClearButton);
		searchInput = (EditText) this.getPageView().findViewById(
				AppResources.ViewIds.searchInput);
		// Sets the search label and makes the button visible. The next line hides it, so it only
		// shows once the watcher sees text.
		updateSearchHint(true);

		searchButton.setVisibility(View.GONE);

		emptyHint = (TextView) this.getPageView().findViewById(
				AppResources.ViewIds.emptyHint);
		// Starts hidden. updateRequests sets it again after every fetch.
		emptyHint.setVisibility(View.GONE);

		friendsContainer = (LinearLayout) this.getPageView().findViewById(
				AppResources.ViewIds.friendsContainer);
	}

	public void reloadLists() {

		fetchFriends();

	}

	public void bindListeners() {
		final Activity mActivity = getActivity();
		// 好友请求
		requestsLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving the current total as seen makes the next updateRequests find no new
				// requests, so it shows the more entry instead of the avatar gallery.
				Tools.setFriendRequestCount(mActivity, requestCount);

				FriendRequestPage requestPage = new FriendRequestPage();
				goNextPage(requestPage);
			}
		});

		// 添加好友
		addFriendIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				StatsReporter.trackEvent(
						BasePage2.getActivity(),
						"elmetia_community_friend_click_add",
						null);
				SnsFriendsPage page = new SnsFriendsPage();
				goNextPage(page);
			}
		});
		addFriendIcon.setOnTouchListener(new TouchFeedbackListener());

		addFriendBar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				StatsReporter.trackEvent(
						BasePage2.getActivity(),
						"elmetia_community_friend_click_add",
						null);
				SnsFriendsPage page = new SnsFriendsPage();
				goNextPage(page);
			}
		});
		addFriendBar.setOnTouchListener(new TouchFeedbackListener());

		// 搜索
		searchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyboard is hidden only when some view has focus, because that view supplies
				// the window token.
				if (mActivity.getCurrentFocus() != null) {
					InputMethodManager inputManager = (InputMethodManager) mActivity
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(mActivity
							.getCurrentFocus().getWindowToken(), 0);
				}

				String keyword = searchInput.getText().toString();

				if (validateKeyword(keyword)) {
					searchFriends(keyword);
				}

			}
		});
		searchButton.setOnTouchListener(new TouchFeedbackListener());

		clearButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				searchInput.setText("");
			}
		});

		// The old watcher is removed before the new one is stored in searchWatcher, so the removal
		// always targets the watcher from the previous reload.
		searchInput.removeTextChangedListener(searchWatcher);
		searchInput.addTextChangedListener(searchWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// Emptying the box hides both buttons and redraws the unfiltered list through
				// resetSearch. Any text shows the clear button and the search button again.
				if (searchInput.getText().toString().length() == 0) {
					clearButton.setVisibility(View.INVISIBLE);
					searchButton.setVisibility(View.GONE);

					resetSearch();
				} else {
					clearButton.setVisibility(View.VISIBLE);
					updateSearchHint(true);

				}

			}
		});

	}

	public void setTitle(String title) {

	}

	private void updateSearchHint(boolean isVisible) {
		final Activity mActivity = BasePage2.getActivity();
		// Does nothing until findViews has assigned searchButton.
		if (searchButton != null) {
			if (isVisible) {
				final String cancel = mActivity
						.getString(AppResources.StringIds.searchText);
				searchButton.setText(cancel);
				searchButton.setVisibility(View.VISIBLE);
			} else {
				final String cancel = mActivity
						.getString(AppResources.StringIds.cancelText);
				searchButton.setText(cancel);
				searchButton.setVisibility(View.GONE);
			}
		}

	}

	private void resetSearch() {
		// 设置默认标题栏
		this.setTitle(BasePage2.getActivity().getResources()
				.getString(AppResources.StringIds.myFriendsTitle));

		// 显示列表数据
		this.showItems(friendGroups, false);

	}

	private void searchFriends(String keyword) {

		// 设置标题
		this.setTitle(BasePage2.getActivity().getResources()
				.getString(AppResources.StringIds.searchResultTitle));

		// 过滤好友列表
		HashMap<String, ArrayList<UserProfile>> friendsMap = new HashMap<String, ArrayList<UserProfile>>();

		ArrayList<UserProfile> friend4Search = new ArrayList<UserProfile>();
		if (friendGroups.get(friendListKey) != null) {
			for (UserProfile friend : friendGroups.get(friendListKey)) {
				// Matching is a case-sensitive substring test: "an" matches "Dan" but not "AN". A
				// null friendGroups entry yields no matches.
				if (friend.getNickName().indexOf(keyword) != -1) {
					friend4Search.add(friend);
				}
			}
		}

		// An empty result still goes to showItems, which then gets an empty item list and clears
		// the view after this toast.
		if (friend4Search.size() == 0) {
			Toast.makeText(
					BasePage2.getActivity(),
					BasePage2
							.getActivity()
							.getResources()
							.getString(AppResources.StringIds.noSearchResult),
					Toast.LENGTH_SHORT).show();
		}

		friendsMap.put(searchKey, friend4Search);

		// 显示列表
		this.showItems(friendsMap, true);
	}

	private boolean validateKeyword(String keyword) {
		boolean result = false;

		Activity mActivity = BasePage2.getActivity();
		// Accepts 1 to 100 characters. An empty keyword gets the empty tip, and 101 characters get
		// the range tip formatted with 1 and 100.
		if (keyword == null || keyword.length() < 1) {

			String tips = mActivity.getString(AppResources.StringIds.keywordEmpty);

			showToast(tips);
		} else if (keyword.length() > 100) {
			String tempStr = mActivity.getString(AppResources.StringIds.keywordLengthRange);

			String tips = String.format(tempStr, Integer.valueOf(1),
					Integer.valueOf(100));

			showToast(tips);
		} else {
			result = true;
		}

		return result;
	}

	private void showToast(String msg) {
		if (msg != null) {
			Toast.makeText(BasePage2.getActivity(), msg, Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void updateFriendList(UserListPagination pagination) {
		KTLog.v("YpMyFirendsPage", "updateView4FriendList");
		// Needs friendGroups to be non-null, which fetchFriends ensures before any callback. The
		// count saved on the user is the server total, not the size of getUsers().
		friendGroups.put(friendListKey, pagination.getUsers());
		// 保存好友数量到用户信息里
		UserManager.getInstance().getCurrentUser().friends.setCount(""
				+ pagination.getTotal());
	}

	private void updateRequests(FriendRequestPagination pagination) {
		KTLog.v("YpMyFirendsPage", "updateView4FriendRequests");
		requests = pagination.getRequests();

		// Only the page on top opens the empty page: pages opened over this one since (the player
		// search) keep back; this page reloads on its pause once they close.
		boolean needShowNoFriendsPage = shouldShowEmptyPage() && PageManager.top() == this;
		if (needShowNoFriendsPage) {
			EmptyFriendsPage emptyPage = new EmptyFriendsPage();
			goNextPage(emptyPage);
		} else {
			this.showItems(friendGroups, false);

			int newRequestCount = 0;
			int itemCount = 0;
			int totalRequestCount = pagination.getTotal();
			this.requestCount = totalRequestCount;
			if (totalRequestCount > 0) {

				Context context = BasePage2.getActivity();
				int sharedRequestCount = Tools.getFriendRequestCount(context);
				// When the total differs from the saved count, the new count is total minus saved,
				// or the whole total if that is negative. For example, 7 and 4 give 3 new
				// requests, while 2 and 5 give 2.
				if (totalRequestCount != sharedRequestCount) {
					newRequestCount = totalRequestCount - sharedRequestCount;
					if (newRequestCount < 0) {
						newRequestCount = totalRequestCount;
					}
					// The badge shows the full total, not the new count.
					requestsCount.setText(pagination.getTotal() + "");

					requestsPanel.setVisibility(View.VISIBLE);
					ArrayList<FriendRequest> requestList = pagination.getRequests();
					ArrayList<UserModel> modelList = new ArrayList<UserModel>();
					UserModel userModel;

					itemCount = 0;
					// newRequestCount is at least 1 here. The loop adds an avatar before checking
					// the cap, so it takes up to min(new, 6) requests in server order. For
					// example, 3 new requests give 3 avatars.
					int requestMaxCount = Math.min(newRequestCount, 6);
					for (FriendRequest request : requestList) {
						userModel = new UserModel();
						userModel.headUrl = request.getUser().getHeadUrl();
						modelList.add(userModel);
						itemCount++;
						if (itemCount >= requestMaxCount) {
							break;
						}
					}
					setupRequestGallery(modelList);
				} else {
					// When nothing is new, the gallery is hidden and the more entry opens
					// FriendRequestPage. Its listeners are set again on every call.
					requestsPanel.setVisibility(View.GONE);

					View moreView = this.getPageView().findViewById(
							AppResources.ViewIds.friendRequestsMore);
					moreView.setVisibility(View.VISIBLE);
					moreView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							FriendRequestPage page = new FriendRequestPage();
							goNextPage(page);
						}
					});
					moreView.setOnTouchListener(new TouchFeedbackListener());

				}
			} else {
				requestsPanel.setVisibility(View.GONE);

				View moreView = this.getPageView().findViewById(
						AppResources.ViewIds.friendRequestsMore);
				moreView.setVisibility(View.GONE);

			}
			// needShowNoFriendsPage is false in this branch, so this always hides the empty hint.
			emptyHint.setVisibility(needShowNoFriendsPage ? View.VISIBLE
					: View.GONE);
			friendsContainer
					.setVisibility(hasFriends() ? View.VISIBLE
							: View.GONE);
		}
	}

	protected void fetchFriends() {
		showLoading();

		// Resetting before the request means a failed fetch leaves no friends from an earlier
		// load.
		friendGroups = new HashMap<String, ArrayList<UserProfile>>();
		ApiClient.getInstance().getFriendsList(String.valueOf(AppConfig.gameId),
				UserManager.getInstance().getToken(), CoreConfig.channelId, "android",
				0,
				new ResponseListener() {
					@Override
					public void onResponse(
							ResponseObject resultObject) {
						if (!isClosed()) {
							// The request call starts before this callback stores the friend list
							// below. updateRequests reads friendGroups when message 2 is handled,
							// so it relies on updateFriendList having run by then.
							ApiClient
									.getInstance()
									.getFriendRequests(
											AppConfig.gameId + "",
											UserManager.getInstance()
													.getToken(),
											String.valueOf(0),
											String.valueOf(20),
											String.valueOf(0),
											new ResponseListener() {

												@Override
												public void onResponse(
														ResponseObject resultObject) {
													final Handler handler = getHandler();
													// Loading is hidden for every request response,
													// success or failure. If the page has closed,
													// handleMessage drops the message.
													handler.sendEmptyMessageDelayed(4, 2);
													KTLog.v(
															"YpMyFirendsPage",
															"get friendrequest complete");
													if (!isClosed()) {
														if (resultObject.isSuccess()) {
															KTLog.v(
																	"YpMyFirendsPage",
																	"get friendrequest success");
															FriendRequestPagination pagination = (FriendRequestPagination) resultObject
																	.getResult();
															// Success is delayed 10 ms so the loading-hide
															// message at 2 ms is handled first. Failure is sent
															// at once.
															handler.sendMessageDelayed(
																	handler.obtainMessage(
																			2,
																			pagination),
																	10);
														} else {
															handler.sendMessage(handler
																	.obtainMessage(
																			3,
																			resultObject));
														}
													}

												}
											});

							final Handler handler = getHandler();
							if (resultObject.isSuccess()) {
								UserListPagination pagination = (UserListPagination) resultObject
										.getResult();
								updateFriendList(pagination);
								handler.sendMessage(handler.obtainMessage(0,
										pagination));
							} else {
								handler.sendMessage(handler.obtainMessage(1,
										resultObject));
							}
						}

					}

				});
	}

	private ArrayList<ListItem> generateItems(
			HashMap<String, ArrayList<UserProfile>> friends, boolean isSearch) {
		ArrayList<ListItem> result = null;

		result = new ArrayList<ListItem>();

		KTLog.d("YpMyFirendsPage", "=====generateItems, getMyRootView()111 = "
				+ this.getPageView());

		// Without a page view the method returns null, and showItems then keeps the current
		// adapter.
		if (this.getPageView() != null) {
			KTLog.d("YpMyFirendsPage",
					"=====generateItems, getMyRootView()222 = "
							+ this.getPageView().findViewById(
									AppResources.ViewIds.noFriendsGuide));
			this.getPageView().findViewById(AppResources.ViewIds.noFriendsGuide)
					.setVisibility(View.GONE);

			if (isSearch) {// 过滤搜索列表
				ArrayList<UserProfile> data = friends.get(searchKey);
				// An empty search returns an empty list with no title, so the view shows nothing.
				if (data == null || data.size() == 0) {
					return result;
				}
				String searchTitle = BasePage2.getActivity().getResources()
						.getString(AppResources.StringIds.myFriendsTitle);
				TitleItem titleModel = new TitleItem(searchTitle);
				result.add(titleModel);
				for (UserProfile profile : data) {
					FriendItem item = new FriendItem(this, profile);
					result.add(item);
				}
			} else {
				// 添加所有好友
				do {
					ArrayList<UserProfile> friendList = friends
							.get(friendListKey);
					if (friendList == null || friendList.size() == 0) {
						// The saved request count is read per user id with a default of "0". The
						// guide appears only when there are no friends, that count is 0 and there
						// is no news.
						String requestCountsData = PrefUtils
								.getString(BasePage2.getActivity(),
										"rms_community_datacache_type",
										"rms_community_datacache_name_friendship_request_count"
												+ UserManager.getInstance()
														.getCurrentUser().userId,
										"0");

						int requestCounts = Integer
								.parseInt(requestCountsData);
						if (requestCounts > 0 || CoreMessage.getInstance().hasNews()) {
							break;
						}

						// 如果没有好友,显示好友提示
						this.getPageView().findViewById(AppResources.ViewIds.noFriendsGuide)
								.setVisibility(View.VISIBLE);
					}
					if (friendList != null && friendList.size() != 0) {
						String myFriendString = String
								.format(BasePage2
										.getActivity()
										.getResources()
										.getString(AppResources.StringIds.friendsInAppTitle),
										getAppName(BasePage2.getActivity()));
						TitleItem friendHead = new TitleItem(myFriendString);
						result.add(friendHead);
						for (UserProfile profile : friendList) {
							FriendItem item = new FriendItem(this, profile);
							result.add(item);
						}
					}
				} while (false);
			}
		} else {
			KTLog.d("YpMyFirendsPage",
					"=====generateItems, getMyRootView()333 = " + this.isClosed());
			result = null;
		}

		return result;
	}

	private String getAppName(Context context) {
		// The app's label is formatted into the friends title.
		PackageManager packageManager = context.getApplicationContext()
				.getPackageManager();
		ApplicationInfo applicationInfo = context.getApplicationInfo();
		String applicationName = (String) packageManager
				.getApplicationLabel(applicationInfo);
		return applicationName;
	}

	@Override
	protected void onBeforeClose() {
		super.onBeforeClose();
		NewsNotifier.getInstance().unregister(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (!this.isClosed()) {// 页面关闭不在重新加载数据
			loadData();
		}

	}

	private void showItems(HashMap<String, ArrayList<UserProfile>> friends,
			boolean isSearch) {
		// 生成所有数据
		ArrayList<ListItem> friendList = generateItems(friends, isSearch);

		if (friendList != null) {
			// Builds a new adapter on each call instead of updating the old one.
			FriendListAdapter adapter = new FriendListAdapter(
					BasePage2.getActivity(), listView, friendList);
			listView.setAdapter(adapter);
		}
	}

	@Override
	public boolean onNewsChanged(boolean hasNews) {
		return false;
	}

	private void setupRequestGallery(ArrayList<UserModel> modelList) {
		final Activity mActivity = BasePage2.getActivity();

		ArrayList<ListItem> requestItemList = new ArrayList<ListItem>();
		AvatarItem tempItem;
		// Avatars are added in reverse from the end of modelList, up to galleryItemCount. For
		// example, 6 models in portrait give indexes 5, 4, 3, 2, and 3 models give 2, 1, 0.
		int len = modelList == null ? 0 : modelList.size();
		// 倒序添加
		for (int i = 1; i <= galleryItemCount; i++) {
			if (len - i >= 0) {
				tempItem = new AvatarItem(modelList.get(len - i));
				requestItemList.add(tempItem);
			}
		}

		HorizontalListView requestGallery = (HorizontalListView) this
				.getPageView().findViewById(AppResources.ViewIds.friendRequestsGallery);

		requestGalleryAdapter = new FriendListAdapter(mActivity,
				requestGallery, requestItemList);
		requestGallery.setAdapter(requestGalleryAdapter);
		requestGallery.setSelection(0);

		// The adapter is notified and refreshed right after it is attached, with selection reset
		// to the first item.
		requestGalleryAdapter.notifyDataSetChanged();
		requestGalleryAdapter.refresh();

		KTLog.d("YpMyFirendsPage",
				"setFriendRequestGallery size=" + modelList.size());
	}

	@Override
	public int[] getClickableIds() {
		return null;
	}

	@Override
	protected Hashtable<String, Object> getAnalyticsConfig() {
		// Returns a one-entry table tagging the page as friends only when module 2 is enabled, and
		// null otherwise.
		if (AppConfig.isModuleEnabled(2)) {
			Hashtable<String, Object> analyticConfig = new Hashtable<String, Object>();
			analyticConfig.put("analytics", "friends");
			return analyticConfig;
		}
		return null;
	}

}
