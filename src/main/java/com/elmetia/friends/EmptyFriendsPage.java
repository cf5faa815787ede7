/*
 * Shows the page for a user with no friends and offers a way to find some. When content is bound
 * it asks the server for the friend list and stores the total on the current user. If that total
 * is zero or the call fails, it then fetches the friend requests and stores their total as the
 * user's request count, on the UI thread. loadData runs initPage, which finds the add-friend text
 * and icon and wires both to the same tracked navigation. A pause while the page is still open
 * runs loadData again.
 */
package com.elmetia.friends;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmetia.api.ApiClient;
import com.elmetia.core.CoreConfig;
import com.elmetia.manager.UserManager;
import com.elmetia.model.AppConfig;
import com.elmetia.net.ResponseListener;
import com.elmetia.net.ResponseObject;
import com.elmetia.res.AppResources;
import com.elmetia.response.parse.FriendRequestPagination;
import com.elmetia.response.parse.UserListPagination;
import com.elmetia.stats.StatsReporter;
import com.elmetia.widget.TouchFeedbackListener;

import java.util.Hashtable;

public class EmptyFriendsPage extends BasePage2 {

	/**
	 * Holds the friend total after the list call. If the follow-up request call succeeds, it is
	 * overwritten with the request total, so its meaning depends on which response came last.
	 */
	private int friendRequestCount = 0;

	private TextView addFriendText;
	private ImageView addFriendIcon;

	public EmptyFriendsPage() {
		super(false);
	}

	@Override
	protected int getLayoutId() {
		return AppResources.LayoutIds.emptyFriendsPage;
	}

	@Override
	protected void bindContent(View container) {
		fetchFriendCounts();
	}

	@Override
	protected void loadData() {
		initPage();
	}

	/**
	 * The friend total is stored as the user's friend count,
	 * and the request total is fetched only when there are no friends or when the friend-list call
	 * failed.
	 */
	private void fetchFriendCounts() {
		final Activity mActivity = getActivity();
		ApiClient.getInstance().getFriendsList(String.valueOf(AppConfig.gameId),
				UserManager.getInstance().getToken(), CoreConfig.channelId, "android",
				0,
				new ResponseListener() {
					@Override
					public void onResponse(
							ResponseObject resultObject) {
						// This outer callback writes the field and the user without runOnUiThread.
						// Only the nested request callbacks below switch to the UI thread.
						if (resultObject.isSuccess()) {
							UserListPagination pagination = (UserListPagination) resultObject
									.getResult();
							friendRequestCount = pagination.getTotal();
							// 保存好友数量到用户信息里
							UserManager.getInstance().getCurrentUser().friends.setCount(""
									+ friendRequestCount);

							// A total of zero or less triggers the request fetch. For example, a
							// total of 3 skips it and leaves the user's stored request count
							// unchanged.
							if (friendRequestCount <= 0) {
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
															final ResponseObject resultObject) {
														// mActivity was captured when fetchFriendCounts
														// started, so the callback posts to that activity
														// even if the page has changed since.
														mActivity
																.runOnUiThread(new Runnable() {
																	@Override
																	public void run() {
																		if (resultObject
																				.isSuccess()) {
																			FriendRequestPagination pagination = (FriendRequestPagination) resultObject
																					.getResult();
																			friendRequestCount = pagination
																					.getTotal();
																			// 保存好友请求数量到用户信息里
																			UserManager.getInstance()
																					.getCurrentUser().friends
																					.setRequestCount(""
																							+ friendRequestCount);
																			if (friendRequestCount > 0) {

																			}
																		}

																	}
																});

													}
												});
							}
						} else {
							// A failed list call still fetches the requests with the same
							// arguments, so the request count can refresh while the friend count
							// keeps its old value.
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
														final ResponseObject resultObject) {
													mActivity
															.runOnUiThread(new Runnable() {
																@Override
																public void run() {
																	if (resultObject
																			.isSuccess()) {
																		FriendRequestPagination pagination = (FriendRequestPagination) resultObject
																				.getResult();
																		friendRequestCount = pagination
																				.getTotal();
																		// 保存好友请求数量到用户信息里
																		UserManager.getInstance()
																				.getCurrentUser().friends
																				.setRequestCount(""
																						+ friendRequestCount);
																		if (friendRequestCount > 0) {

																		}
																	}

																}
															});

												}
											});
						}

					}

				});

	}

	/**
	 * findViews must run before bindAddFriendClicks, which attaches listeners to the views it
	 * finds.
	 */
	private void initPage() {
		findViews();

		buildContent();

		bindAddFriendClicks();

		inflateTitleBar();
	}

	@Override
	public void onDisplayed() {
		super.onDisplayed();

	}

	@Override
	public void onVisibilityChanged(boolean isShown) {
	}

	public void findViews() {
		addFriendText = (TextView) this.getPageView().findViewById(
				AppResources.ViewIds.emptyAddFriendText);
		addFriendIcon = (ImageView) this.getPageView().findViewById(
				AppResources.ViewIds.emptyAddFriendIcon);
	}

	public void buildContent() {

	}

	public void bindAddFriendClicks() {
		// The text and the icon send the same add-friend analytics event, and each click builds a
		// fresh SnsFriendsPage for goNextPage.
		addFriendText.setOnClickListener(new OnClickListener() {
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
		addFriendText.setOnTouchListener(new TouchFeedbackListener());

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
	}

	public void inflateTitleBar() {

	}

	@Override
	protected void onBeforeClose() {
		super.onBeforeClose();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (!this.isClosed()) {// 本页没有关闭，则重新加载
			// loadData runs initPage again, which looks up the views and sets their click
			// listeners anew. setOnClickListener replaces the earlier listener rather than adding
			// another.
			loadData();
		}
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
