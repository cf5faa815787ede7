/*
 * Lists a user's topics, either the viewer's own or another user's, fetched 10 per request through
 * ApiClient and shown as TopicItem rows in a FriendListAdapter. loadData finds the list view, sets
 * the title, adapter and pager, resets paging and requests the first page. The pager's load-more
 * signal and pull refresh both go through loadTopics. On the UI thread a success replaces the list
 * on the first page or appends on later pages, while a failure shows a toast; both end in
 * onLoadComplete. TopicNotifier events remove a deleted topic or reload the page when the change
 * concerns the shown user, and closing the page unhooks the settings listener.
 */
package com.elmetia.friends;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotec.util.PrefUtils;
import com.lanvotec.util.KTLog;
import com.elmetia.api.ApiClient;
import com.elmetia.auth.AuthCheckListener;
import com.elmetia.callback.CompletionCallback;
import com.elmetia.core.CoreState;
import com.elmetia.core.ErrorMessages;
import com.elmetia.core.FriendListAdapter;
import com.elmetia.core.ListItem;
import com.elmetia.listitem.TopicItem;
import com.elmetia.manager.Changes;
import com.elmetia.manager.StatusNotifier;
import com.elmetia.manager.TopicNotifier;
import com.elmetia.manager.TopicNotifier.TopicListener;
import com.elmetia.manager.UserManager;
import com.elmetia.manager.DataCacheManager;
import com.elmetia.model.AppConfig;
import com.elmetia.model.Topic;
import com.elmetia.model.TopicModel;
import com.elmetia.model.UserModel;
import com.elmetia.model.UserTopicModel;
import com.elmetia.net.ResponseListener;
import com.elmetia.net.ResponseObject;
import com.elmetia.res.AppResources;
import com.elmetia.response.parse.UserTopicPagination;

import java.util.ArrayList;

public class TopicListPage extends BasePage implements TopicListener {

	ArrayList<ListItem> items;
	private ListView listView;

	private UserModel userModel;
	/**
	 * isMy picks the title, the empty-list text, first-page caching and the extra steps in
	 * onBeforeClose.
	 */
	private boolean isMy;
	/**
	 * Run each time a topic row reports completion, just before the page reloads itself.
	 */
	private CompletionCallback callback;

	public TopicListPage(UserModel mUserModel, boolean mIsMy, CompletionCallback mCallback) {
		super(true);
		this.userModel = mUserModel;
		this.isMy = mIsMy;
		this.callback = mCallback;
		
		// Registration happens at construction; changes this page did not receive directly are
		// picked up in onDisplayed.
		TopicNotifier.getInstance().register(this);
		
		// The settings dirty flag is cleared and the settings object listens for status changes
		// until onBeforeClose removes it.
		CoreState.getInstance().getSettings().setDirty(false);
		StatusNotifier.getInstance().addListener(CoreState.getInstance().getSettings());
	}

	@Override
	protected void bindContent(View view) {
	}

	@Override
	protected int getLayoutId() {
		return AppResources.layout.ktp_listview;
	}

	@Override
	protected void loadData() {
		// Order matters: the list view must be found before the adapter and pager are bound to it.
		bindListView();
		initExtras();
		loadContent();
	}

	@Override
	public void onDisplayed() {
		super.onDisplayed();
		// If TopicNotifier returns a change for this page, it is replayed through onTopicChanged
		// with its code and payload.
		Changes changes = TopicNotifier.getInstance().consumeChanges(this);
		
		if(changes != null)
		{
			onTopicChanged(changes.code, changes.payload);
		}
	}

	@Override
	protected void releaseViews() {
		super.releaseViews();
		listView = null;
		userModel = null;
		items = null;
		callback = null;
		
	}

    @Override
    public void onVisibilityChanged(boolean isDisplay) {
        super.onVisibilityChanged(isDisplay);
    }
    

	private void setupTitleBar() {
		Activity mActivity = getActivity();
		TitleBarInfo titleBarInfo = getTitleBarInfo();
		if (isMy) {
			titleBarInfo.title = mActivity.getString(AppResources.string.ktp_my_topics);
		}
		else {
			titleBarInfo.title = mActivity.getString(AppResources.string.ktp_his_topics);
		}

		setTitleBarInfo(titleBarInfo);
	}

	private void bindListView() {
		listView = (ListView) getPageView().findViewById(AppResources.id.ktp_content);
	}

	private void initExtras() {
		
	}

	private void loadContent() {
		setupTitleBar();
		bindAdapter();
		// bindPaging runs before resetPaging so the reset hits the new pager's page info, and
		// loadTopics then reads page 0.
		bindPaging(listView);
		resetPaging();
		
		loadTopics();
	}
	
	private void bindAdapter()
	{
		// The list starts with an empty adapter (null items); the first-page response replaces it
		// in showItems.
		FriendListAdapter mAdapter = new FriendListAdapter(getActivity(), listView, null);
		listView.setAdapter(mAdapter);
	}

	// 获取话题列表
	private void loadTopics() {
		final Activity mActivity = getActivity();
		// The page and the last request time are captured before the call, so the response is
		// handled as the page it asked for.
		final int curPage = getCurrentPage();
		long preRequestTime = getLastRequestTime();
		showLoading();
		AuthCheckListener listener = new AuthCheckListener(this, new ResponseListener() {
			@Override
			public void onResponse(final ResponseObject object) {
				// The response is dropped once the page is closed, and all UI work is posted to
				// the UI thread.
				if (!TopicListPage.this.isClosed()) {
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							hideLoading();
							UserTopicPagination value = null;
							if (object.isSuccess()) {
								value = (UserTopicPagination) object.getResult();
								ArrayList<UserTopicModel> models = value.getTopics();
								// curPage decides in showItems whether the list is replaced or
								// appended to.
								showItems(wrapModels(models), curPage);
								// Only the own list's first page is cached.
								if (isMy && isFirstPage(curPage)) {
									DataCacheManager.saveOwnTopicCache(mActivity, value);
								}
							} else {
								KTLog.e("YpUserTopicPage", "postSearch failed, errorCode = " + object.getErrorCode());
								String msg = ErrorMessages.getMessage(object);
								if (!TextUtils.isEmpty(msg))
									Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
							}
							// The 10 matches the page size sent to fetchUserTopics; on failure
							// value stays null and isFailed is true.
							onLoadComplete(value, !object.isSuccess(), 10);
							// The pull-refresh indicator stops whatever the outcome.
							getPullRefreshView().stopRefresh();
						}
					});
				}
			}
		}) {
			// The empty body means this page takes no action of its own when the auth check
			// reports invalid.
			@Override
			public void onAuthInvalid() {
			}
		};
		// Sends the game id as a string, the shown user's id, the current page, a page size of 10,
		// two zeros, the previous request time and the current token.
		ApiClient.getInstance().fetchUserTopics(""+AppConfig.gameId, userModel.userId, curPage, 10, 0, 0, preRequestTime, UserManager.getInstance().getToken(), listener);
	}
	@Override
	protected void loadPage() {
		loadTopics();
	}

	/**
	 * A null model list gives an empty item list, so the first page then shows the empty tip.
	 */
	private ArrayList<ListItem> wrapModels(ArrayList<UserTopicModel> models) {
		int len = 0;
		if (models == null) {
			len = 0;
		} else {
			len = models.size();
		}
		ArrayList<ListItem> items = new ArrayList<ListItem>();
		for (int i = 0; i < len; i++) {
			TopicItem item = new TopicItem(this, models.get(i), new CompletionCallback() {
				@Override
				public void onComplete() {
					if (callback != null)
						callback.onComplete();
					// loadData reruns the whole setup: new adapter, new pager, paging reset and a
					// first-page fetch.
					loadData();
				}
			});
			items.add(item);
		}
		return items;
	}
	
	private void showItems(ArrayList<ListItem> addItems, int page) {
		Activity mActivity = getActivity();
		//空页面内容
		int tvtext = 0;

		// First page: the empty tip is shown or hidden by item count and a new adapter replaces
		// the contents; later pages append to the existing adapter.
		if (isFirstPage(page)) {
			if(isMy){
				tvtext = AppResources.string.ktp_my_topic_empty_txt;
			}else{
				tvtext = AppResources.string.ktp_his_topic_empty_txt;
			}
			if (addItems == null || addItems.size() == 0) {
				TextView tv = (TextView) getPageView().findViewById(AppResources.id.ktp_empty_tips);
				tv.setVisibility(View.VISIBLE);
				tv.setText(tvtext);
			} else {
				// 隐藏空数据的显示
				((TextView) getPageView().findViewById(AppResources.id.ktp_empty_tips)).setVisibility(View.GONE);
			}
			FriendListAdapter adapter = new FriendListAdapter(mActivity, listView, addItems);
			listView.setAdapter(adapter);
		} else {
			// This relies on an adapter already set by bindAdapter or an earlier first page.
			FriendListAdapter adapter = FriendListAdapter.getAdapter(listView);
			adapter.addItems(addItems);
			adapter.refresh();
		}
	}

	@Override
	public boolean onTopicChanged(int action,Object object) {
		// Code 2 carries a topic id string and removes that row. Codes 4 and 5 carry a TopicModel
		// or Topic whose creator id is compared. For example, code 4 whose creator id equals
		// userModel.userId triggers loadData, while other codes leave userId null and never
		// reload.
		if (action == 2) {
			String topicId = (String) object;
			removeTopic(topicId);
		}
		String userId = null;
		if(action == 4){
			TopicModel topicModel = (TopicModel) object;
			userId = topicModel.getCreator().userId;
			
		}else if(action == 5){
			Topic  imageModel = (Topic)object;
			userId = imageModel.getCreator().userId;
			
		}
		if(userModel != null && userModel.userId != null && userModel.userId.equals(userId)){
			loadData();
		}
		
		// Every path returns false.
		return false;
	}

	private void removeTopic(String topicId) {
		// listView is null after releaseViews, so removal is skipped then.
		if (listView != null) {
			FriendListAdapter adapter = FriendListAdapter.getAdapter(listView);
			adapter.removeItem(topicId);
			adapter.refresh();
		}
	}

	@Override
	protected void onBeforeClose() {
		super.onBeforeClose();
		
		if(isMy) {
			// Own list only: the close time is stored in preferences as a millisecond string, the
			// own-profile flag is set and the settings dirty flag is cleared.
			PrefUtils.putString(getActivity(), "rms_community_datacache_type", "rms_community_datacache_name_change_time_topic", String.valueOf(System.currentTimeMillis()));
			UserProfilePage.ownProfileReady = true;
			CoreState.getInstance().getSettings().setDirty(false);
		}
		// The settings object stops receiving status changes once this page closes.
		StatusNotifier.getInstance().removeListener(CoreState.getInstance().getSettings());
	}

	@Override
	protected boolean canLoadMore() {
		// Both hooks return true, so loadingMore simply follows the pager's has-more signal.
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
	
	@Override
	public void onPullRefresh() {
		// super disables the pager; the reset and fetch load the first page, and onLoadComplete
		// re-enables the pager.
		super.onPullRefresh();
		resetPaging();
		loadTopics();
	}


}
