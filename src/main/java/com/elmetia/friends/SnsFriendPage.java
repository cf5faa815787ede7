/*
 * Lists the friends of one social-network account through a plugin call and lets the user pick
 * some of them to invite. bindContent titles the page with snsName, sets up the list adapter and
 * clears the selection, which is held statically in SelectableUserItem.selectedItems. loadData
 * asks the account's plugin for its friends and fills the list with selectable rows, each given
 * this page. onSelectionChanged shows the invite action or hides it. invite sends the chosen
 * users' ids to the server, and on success it clears the selection and closes the page.
 */
package com.elmetia.friends;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.elmetia.api.ApiClient;
import com.elmetia.core.CoreConfig;
import com.elmetia.core.ErrorMessages;
import com.elmetia.core.FriendListAdapter;
import com.elmetia.core.ListItem;
import com.elmetia.listitem.SelectableUserItem;
import com.elmetia.manager.UserManager;
import com.elmetia.model.AppConfig;
import com.elmetia.model.SnsAccount;
import com.elmetia.net.ResponseListener;
import com.elmetia.net.ResponseObject;
import com.elmetia.res.AppResources;
import com.elmetia.ui.ToastHelper;
import com.lanvotec.plugin.KTPluginError;
import com.lanvotec.plugin.KTPluginExecutor;
import com.lanvotec.plugin.sns.KTSNSAccount;
import com.lanvotec.plugin.sns.KTSNSUser;
import com.lanvotec.util.PrefUtils;

import java.util.ArrayList;

/**
 * The friends of one social-network account; the ones chosen are invited to play.
 */
public class SnsFriendPage extends BasePage2 {

	private final KTSNSAccount account;
	private final boolean fromFriendsHome;
	private final String snsName;
	private ListView listView;

	public SnsFriendPage(KTSNSAccount account, boolean fromFriendsHome, String snsName) {
		super(true);
		this.account = account;
		this.fromFriendsHome = fromFriendsHome;
		this.snsName = snsName;
	}

	@Override
	protected int getLayoutId() {
		return AppResources.layout.ktp_listview;
	}

	@Override
	protected void bindContent(View contentView) {
		TitleBarInfo titleBarInfo = getTitleBarInfo();
		titleBarInfo.title = snsName;
		setTitleBarInfo(titleBarInfo);
		listView = (ListView) getPageView().findViewById(AppResources.id.ktp_content);
		listView.setAdapter(new FriendListAdapter(getActivity(), listView, null));
		// selectedItems is static and shared across pages, so choices left over from an earlier
		// page are dropped before this list fills.
		SelectableUserItem.selectedItems.clear();
	}

	/** Lists the account's friends; from the friends tab it is shown once per user. */
	@Override
	protected void loadData() {
		final Activity activity = getActivity();
		if (fromFriendsHome) {
			// The value "1" is saved under a key that ends with the current user's id, so each
			// user gets a separate mark.
			PrefUtils.putString(activity, "rms_community_datacache_type", "rms_community_datacache_name_sns_recommend_jump"
					+ UserManager.getInstance().getCurrentUser().userId, "1");
		}
		showLoading();
		// The friends come from the plugin registered for the account's SNS id, through the action
		// "requestFriends" with no arguments.
		KTPluginExecutor.execute(activity, account.getSnsId(), "requestFriends", null, new KTPluginExecutor.Callback() {
			@Override
			@SuppressWarnings("unchecked")
			public void onExecutionSuccess(Object result) {
				if (isClosed()) {
					return;
				}
				hideLoading();
				ArrayList<ListItem> items = new ArrayList<ListItem>();
				// The result is cast, unchecked, to a list of KTSNSUser. Each friend is wrapped in
				// an SnsAccount, which invite later reads back through getSnsUser.
				for (KTSNSUser friend : (ArrayList<KTSNSUser>) result) {
					SnsAccount row = new SnsAccount();
					row.setSnsUser(friend);
					items.add(new SelectableUserItem(row, SnsFriendPage.this));
				}
				FriendListAdapter adapter = FriendListAdapter.getAdapter(listView);
				// setItems replaces the whole list in one go, because this page loads everything
				// at once and does no paging.
				adapter.setItems(items);
				adapter.refresh();
			}

			@Override
			public void onExecutionFailure(KTPluginError error) {
				// A failure after the page has closed is dropped silently; otherwise the plugin's
				// description is shown as a toast.
				if (!isClosed()) {
					hideLoading();
					ToastHelper.showToast(activity, error.description);
				}
			}
		});
	}

	/** With someone chosen, the title bar offers to invite them. */
	public void onSelectionChanged(boolean anySelected) {
		// With nothing selected, both the text and the listener are null; otherwise the listener
		// calls invite.
		setRightText(anySelected ? getActivity().getString(AppResources.StringIds.invite) : null,
				anySelected ? new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						invite();
					}
				} : null);
		setTitleBarInfo(getTitleBarInfo());
	}

	private void invite() {
		StringBuilder ids = new StringBuilder();
		for (SnsAccount friend : SelectableUserItem.selectedItems) {
			// Ids are joined with commas and no trailing separator, so chosen ids a, b and c give
			// "a,b,c", and an empty selection gives "".
			ids.append(ids.length() > 0 ? "," : "").append(friend.getSnsUser().getUserId());
		}
		showLoading();
		// The game id is sent as a string, along with the channel id from CoreConfig and the
		// joined id list.
		ApiClient.getInstance().inviteFriend("" + AppConfig.gameId, null, CoreConfig.channelId, ids.toString(),
				new ResponseListener() {
					@Override
					public void onResponse(ResponseObject response) {
						if (isClosed()) {
							return;
						}
						hideLoading();
						if (response.isSuccess()) {
							// The selection is cleared only on success, so after a failure the
							// same friends stay chosen for another try.
							SelectableUserItem.selectedItems.clear();
							ToastHelper.showToast(getActivity(), getActivity().getString(AppResources.StringIds.inviteSent));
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
