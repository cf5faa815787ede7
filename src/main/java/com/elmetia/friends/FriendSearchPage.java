/*
 * Searches this game's players by name and lets the user send friend requests to the ones they
 * pick. A search bar with an input and a button sits as the list's header, and each player found
 * becomes a FriendAddItem row. The rows share the static FriendAddItem.selectedFriends collection,
 * which this page clears when it binds and again after requests succeed. onSelectionChanged shows
 * or hides the title bar's send action, and sendRequests puts all chosen ids into one request. A
 * server reply that arrives after the page has closed is ignored.
 */
package com.elmetia.friends;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elmetia.api.ApiClient;
import com.elmetia.core.ErrorMessages;
import com.elmetia.core.FriendListAdapter;
import com.elmetia.core.ListItem;
import com.elmetia.listitem.FriendAddItem;
import com.elmetia.model.AppConfig;
import com.elmetia.model.UserProfile;
import com.elmetia.net.ResponseListener;
import com.elmetia.net.ResponseObject;
import com.elmetia.res.AppResources;
import com.elmetia.response.parse.UserListPagination;
import com.elmetia.ui.ToastHelper;

import java.util.ArrayList;

/**
 * Finds players of this game by name; the players chosen are sent friend requests.
 */
public class FriendSearchPage extends BasePage2 {

	private EditText input;
	private ListView listView;

	public FriendSearchPage() {
		super(true);
	}

	@Override
	protected int getLayoutId() {
		return AppResources.layout.ktp_listview;
	}

	@Override
	protected void bindContent(View contentView) {
		final Activity activity = getActivity();
		TitleBarInfo titleBarInfo = getTitleBarInfo();
		titleBarInfo.title = activity.getString(AppResources.StringIds.searchText);
		setTitleBarInfo(titleBarInfo);
		listView = (ListView) getPageView().findViewById(AppResources.id.ktp_content);
		LinearLayout searchBar = new LinearLayout(activity);
		input = new EditText(activity);
		input.setId(AppResources.ViewIds.searchInput);
		input.setHint(AppResources.StringIds.searchText);
		searchBar.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		Button search = new Button(activity);
		search.setId(AppResources.ViewIds.searchButton);
		search.setText(AppResources.StringIds.searchText);
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search(input.getText().toString().trim());
			}
		});
		searchBar.addView(search);
		// Because the bar is a header, the ListView wraps the adapter in a HeaderViewListAdapter;
		// FriendListAdapter.getAdapter undoes that wrap when results arrive.
		listView.addHeaderView(searchBar);
		listView.setAdapter(new FriendListAdapter(activity, listView, null));
		// The collection is static, so this clears picks left over from an earlier page before
		// this page offers its own.
		FriendAddItem.selectedFriends.clear();
	}

	/**
	 * Nothing loads when the page opens; rows come only from search().
	 */
	@Override
	protected void loadData() {
	}

	private void search(String keyword) {
		// The keyword is trimmed before it gets here, so input made only of spaces is refused with
		// a toast and sends no request.
		if (TextUtils.isEmpty(keyword)) {
			ToastHelper.showToast(getActivity(), getActivity().getString(AppResources.StringIds.keywordEmpty));
			return;
		}
		showLoading();
		ApiClient.getInstance().searchFriendUsers("" + AppConfig.gameId, null, keyword, null, "0", "20", "0",
				new ResponseListener() {
					@Override
					public void onResponse(ResponseObject response) {
						// Returns before hideLoading so a closed page's views are left alone.
						if (isClosed()) {
							return;
						}
						hideLoading();
						UserListPagination found = response.isSuccess() ? (UserListPagination) response.getResult() : null;
						// Null when the request failed; the rows already shown stay as they were.
						if (found == null) {
							ToastHelper.showToast(getActivity(), ErrorMessages.getMessage(response));
							return;
						}
						ArrayList<ListItem> items = new ArrayList<ListItem>();
						for (UserProfile user : found.getUsers()) {
							items.add(new FriendAddItem(FriendSearchPage.this, user));
						}
						// An empty result still replaces the rows, so older results go away while
						// the toast says nothing was found.
						if (items.isEmpty()) {
							ToastHelper.showToast(getActivity(), getActivity().getString(AppResources.StringIds.noSearchResult));
						}
						FriendListAdapter adapter = FriendListAdapter.getAdapter(listView);
						adapter.setItems(items);
						adapter.refresh();
					}
				});
	}

	/** With someone chosen, the title bar offers to send them friend requests. */
	public void onSelectionChanged(boolean anySelected) {
		setRightText(anySelected ? getActivity().getString(AppResources.StringIds.addFriend) : null,
				anySelected ? new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sendRequests();
					}
				} : null);
		setTitleBarInfo(getTitleBarInfo());
	}

	private void sendRequests() {
		StringBuilder ids = new StringBuilder();
		for (UserProfile user : FriendAddItem.selectedFriends) {
			// The ids are joined with commas, so picked users 5 and 9 give "5,9".
			ids.append(ids.length() > 0 ? "," : "").append(user.getUserId());
		}
		showLoading();
		ApiClient.getInstance().addFriends("" + AppConfig.gameId, null, ids.toString(), new ResponseListener() {
			@Override
			public void onResponse(ResponseObject response) {
				if (isClosed()) {
					return;
				}
				hideLoading();
				if (response.isSuccess()) {
					// The picks are cleared only on success; after a failure they remain, so the
					// user can send again.
					FriendAddItem.selectedFriends.clear();
					close();
				} else {
					ToastHelper.showToast(getActivity(), ErrorMessages.getMessage(response));
				}
			}
		});
	}

	@Override
	public int[] getClickableIds() {
		return null;
	}
}
