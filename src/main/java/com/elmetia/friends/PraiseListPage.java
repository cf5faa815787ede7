/*
 * Shows, page by page, the users who liked the given user's posts, under a title built from that
 * user's like count. bindContent sets up a list view with a FriendListAdapter and hands it to the
 * paging support. loadData shows the loading state and then calls loadPage, which asks ApiClient
 * for the current page, 15 users at a time. Each answer becomes AvatarItem rows: the first page
 * replaces the list, later pages are appended, and a failure shows a toast. Answers that arrive
 * after the page has closed are ignored.
 */
package com.elmetia.friends;

import android.view.View;
import android.widget.ListView;

import com.elmetia.api.ApiClient;
import com.elmetia.core.ErrorMessages;
import com.elmetia.core.FriendListAdapter;
import com.elmetia.core.ListItem;
import com.elmetia.listitem.AvatarItem;
import com.elmetia.model.AppConfig;
import com.elmetia.model.UserModel;
import com.elmetia.net.ResponseListener;
import com.elmetia.net.ResponseObject;
import com.elmetia.res.AppResources;
import com.elmetia.response.parse.UsersPagination;
import com.elmetia.ui.ToastHelper;

import java.util.ArrayList;

/**
 * The users who liked a user's topics and replies, paged.
 */
public class PraiseListPage extends BasePage {

	/**
	 * The same value is sent as the request size and passed to onLoadComplete, so the two always
	 * agree.
	 */
	private static final int PAGE_SIZE = 15;

	private final UserModel user;
	private ListView listView;

	public PraiseListPage(UserModel user) {
		super(true);
		this.user = user;
	}

	@Override
	protected int getLayoutId() {
		return AppResources.layout.ktp_listview;
	}

	@Override
	protected void bindContent(View contentView) {
		TitleBarInfo titleBarInfo = getTitleBarInfo();
		// beLikedCount is formatted into the title only once, when the content is bound, so it
		// does not change as pages load.
		titleBarInfo.title = String.format(getActivity().getString(AppResources.StringIds.like_count_format),
				user.beLikedCount);
		setTitleBarInfo(titleBarInfo);
		listView = (ListView) getPageView().findViewById(AppResources.id.ktp_content);
		// loadPage finds this adapter again through FriendListAdapter.getAdapter(listView) rather
		// than keeping a field.
		listView.setAdapter(new FriendListAdapter(getActivity(), listView, null));
		bindPaging(listView);
	}

	@Override
	protected void loadData() {
		showLoading();
		loadPage();
	}

	@Override
	protected void loadPage() {
		// The page number is captured before the request, so the callback works on the page that
		// was asked for and not on whatever the current page is when the answer comes.
		final int page = getCurrentPage();
		ApiClient.getInstance().getUserLikerList(AppConfig.gameId, user.userId, "" + getLastRequestTime(), null, page,
				PAGE_SIZE, new ResponseListener() {
					@Override
					public void onResponse(ResponseObject response) {
						// The page may close while the request is in flight; the answer then
						// touches no views and reports nothing.
						if (isClosed()) {
							return;
						}
						hideLoading();
						// A failed response and a successful one with a null result both leave
						// likers null, and both take the toast branch.
						UsersPagination likers = response.isSuccess() ? (UsersPagination) response.getResult() : null;
						if (likers != null) {
							ArrayList<ListItem> items = new ArrayList<ListItem>();
							for (UserModel liker : likers.getUsers()) {
								items.add(new AvatarItem(liker));
							}
							FriendListAdapter adapter = FriendListAdapter.getAdapter(listView);
							// Only page one clears the adapter, so a reload from the start
							// replaces the rows while later pages add to them.
							if (isFirstPage(page)) {
								adapter.clear();
							}
							adapter.addItems(items);
							adapter.refresh();
						} else {
							ToastHelper.showToast(getActivity(), ErrorMessages.getMessage(response));
						}
						// This runs on both branches, with likers possibly null and the failure
						// flag set, so the paging state is updated even after an error.
						onLoadComplete(likers, !response.isSuccess(), PAGE_SIZE);
					}
				});
	}

	@Override
	protected boolean canLoadMore() {
		return true;
	}

	@Override
	protected boolean canFinishLoading() {
		return true;
	}

	@Override
	public int[] getClickableIds() {
		return null;
	}
}
