/*
 * Shows one topic with its replies in a paged list, with a header for the topic and a reply button
 * that is hidden when the topic is locked. bindContent builds the list, binds paging and starts
 * the pull refresh. loadPage then asks ApiClient for the current page, and back on the UI thread
 * it updates the header's reply count and either replaces the list adapter (first page) or appends
 * to it. Both constructors register the page with TopicNotifier, so matching topic changes close
 * or refresh it, either when notified or when the page is next displayed. removeItem lowers the
 * reply count and may fire the completion callback.
 */
package com.elmetia.friends;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.lanvotec.plugin.KTPlugin;
import com.lanvotec.plugin.sns.KTSNS;
import com.lanvotec.util.KTLog;
import com.elmetia.api.ApiClient;
import com.elmetia.callback.CompletionCallback;
import com.elmetia.core.ActivityHelper;
import com.elmetia.core.AppContext;
import com.elmetia.core.ChinaRegionHelper;
import com.elmetia.core.FriendListAdapter;
import com.elmetia.core.ListItem;
import com.elmetia.listitem.ReplyAdapterItem;
import com.elmetia.ui.ErrorToast;
import com.elmetia.ui.LoginChecker;
import com.elmetia.ui.TopicDetailsHeader;
import com.elmetia.manager.Changes;
import com.elmetia.manager.TopicNotifier;
import com.elmetia.manager.UserManager;
import com.elmetia.model.AppConfig;
import com.elmetia.model.TopicModel;
import com.elmetia.model.TopicReplyModel;
import com.elmetia.net.ResponseListener;
import com.elmetia.net.ResponseObject;
import com.elmetia.res.AppResources;
import com.elmetia.response.parse.TopicReplyPagination;
import com.elmetia.tools.Tools;
import com.elmetia.widget.PullRefreshView;
import com.elmetia.widget.TopicMenu;

import java.util.ArrayList;

public class TopicDetailsPage extends BasePage implements TopicNotifier.TopicListener {
	private TopicDetailsHeader header;
	private TopicModel topic;
	/**
	 * Holds this same instance and is handed to LoginChecker and TopicMenu; releaseViews clears it
	 * along with the other fields.
	 */
	private BasePage2 page;
	/**
	 * Set only by the four-argument constructor and otherwise null; removeItem checks for null
	 * before calling it.
	 */
	private CompletionCallback callback;
	/**
	 * Chooses which rule in removeItem decides when the callback fires.
	 */
	private boolean fromTopic = false;

	public TopicDetailsPage(boolean isSubPage, TopicModel topic) {
		super(isSubPage);
		this.topic = topic;
		this.page = this;
		TopicNotifier.getInstance().register(this);
	}
	public TopicDetailsPage(boolean isSubPage, TopicModel topic, CompletionCallback callback, boolean isfromTopic) {
		super(isSubPage);
		this.fromTopic = isfromTopic;
		this.topic = topic;
		this.page = this;
		this.callback = callback;
		TopicNotifier.getInstance().register(this);
	}
	@Override
	protected void bindContent(View view) {
		ListView listView = (ListView) view.findViewById(AppResources.id.topic_details_listview);
		View icon = view.findViewById(AppResources.id.topic_lock_flag);
		View editBtn = view.findViewById(AppResources.id.add_button);
		// A locked value of 0 shows the reply button and hides the lock icon; any other value
		// hides the button, drops its click listener and shows the icon.
		if (topic.getLocked() == 0) {
			editBtn.setVisibility(View.VISIBLE);
			icon.setVisibility(View.GONE);
		} else {
			editBtn.setOnClickListener(null);
			editBtn.setVisibility(View.GONE);
			icon.setVisibility(View.VISIBLE);
		}
		// initList adds the header and footer before calling setAdapter, so ListView wraps the
		// adapter in a HeaderViewListAdapter; showModels depends on that wrapper when it appends
		// later pages.
		initList(view);
		bindPaging(listView);
		this.getPullRefreshView().startRefresh();
	}
	@Override
	protected int getLayoutId() {
		return AppResources.layout.topic_details_page;
	}
	@Override
	protected void loadData() {
	}
	@Override
	protected void releaseViews() {
		super.releaseViews();
		topic = null;
		header = null;
		page = null;
		callback = null;
	}
	@Override
	public void onDisplayed() {
		super.onDisplayed();
		// Changes queued while the page was not displayed are taken here and replayed through
		// onTopicChanged, so a pending close or refresh still happens; null means nothing is
		// pending.
		Changes changes = TopicNotifier.getInstance().consumeChanges(this);
		if (changes != null) {
			onTopicChanged(changes.code, changes.payload);
		}
	}
	@Override
	public void onVisibilityChanged(boolean display) {
		super.onVisibilityChanged(display);
	}
	private void initList(View view) {
		Activity activity = BasePage2.getActivity();
		header = new TopicDetailsHeader(this, topic);
		ListView listView = (ListView) view.findViewById(AppResources.id.topic_details_listview);
		listView.addHeaderView(header.getHeaderView(), null, false);
		listView.addFooterView(inflateLayout(AppResources.layout.list_footer, null));
		// A placeholder adapter with no items; the first loaded page replaces it.
		FriendListAdapter mAdapter = new FriendListAdapter(activity, listView, null);
		listView.setAdapter(mAdapter);
	}
	@Override
	protected void loadPage() {
		final Activity activity = BasePage2.getActivity();
		// The page number is captured before the asynchronous request, so the response is applied
		// to the page that was requested.
		final int curPage = this.getCurrentPage();
		// The page size of 10 here must match the 10 passed to onLoadComplete.
		ApiClient.getInstance().requestTopicReplies(AppConfig.gameId,
												topic.getTopicId(),
												"800,800", 
												curPage, 
												10, 
												0, 0, 
												getLastRequestTime(), 
												new ResponseListener() {
													@Override
													public void onResponse(final ResponseObject response) {
														if (TopicDetailsPage.this.isClosed()) {
															return;
														}
														// The network callback may arrive off the main
														// thread, so all view work is posted to the UI
														// thread; the closed check runs before and again in
														// the post, so a released page never touches its views.
														activity.runOnUiThread(new Runnable() {
															@Override
															public void run() {
																if (isClosed()) {
																	return;
																}
																PullRefreshView mRefreshView = (PullRefreshView) getPageView().findViewById(AppResources.ViewIds.pullRefreshView);
																mRefreshView.stopRefresh();
																
																TopicReplyPagination paginationObj = null;
																if (response.isSuccess()) {
																	paginationObj = (TopicReplyPagination) response.getResult();
																	// header is null once releaseViews has run, and then
																	// the topic's reply count is left as it was.
																	if (header != null) {
																		// The server total overwrites the local count,
																		// including any decrements made by removeItem.
																		topic.setReplyCount(paginationObj.getTotal());
																		header.refresh(topic);
																	}
																	ArrayList<TopicReplyModel> models = paginationObj.getReplies();
																	showModels(models, curPage);
																} else {
																	KTLog.e("YpTopicDetailsPage", "getListData failed, errorCode = "+ response.getErrorCode());
																	ErrorToast.handleError(activity, response.getErrorCode());
																}
																// Runs on both success and failure; on failure the
																// pagination is null and the error flag is true.
																onLoadComplete(paginationObj, !response.isSuccess(), 10);
															}
														});
													}
												});
	}

	private void showModels(ArrayList<TopicReplyModel> models, int curPage) {
		Activity activity = BasePage2.getActivity();
		// A null reply list is treated as empty, so a first page with no replies gives an empty
		// adapter.
		int len = models == null ? 0 : models.size();
		ArrayList<ListItem> items = new ArrayList<ListItem>();
		for (int i = 0; i < len; i++) {
			ReplyAdapterItem item = new ReplyAdapterItem(this, models.get(i));
			items.add(item);
		}

		ListView listView = (ListView) getPageView().findViewById(AppResources.id.topic_details_listview);
		// The first page replaces the adapter, so a refresh drops old rows instead of duplicating
		// them; later pages are added to the adapter wrapped inside the HeaderViewListAdapter.
		if (!isFirstPage(curPage)) {
			FriendListAdapter adpter = (FriendListAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
			adpter.addItems(items);
			adpter.refresh();
		} else {
			FriendListAdapter mAdapter = new FriendListAdapter(activity, listView, items);
			listView.setAdapter(mAdapter);
		}
	}

	@Override
	public boolean onTopicChanged(int action, Object topic) {
		// A null payload is ignored, and the method returns false.
		if (topic != null) {
			switch (action) {
			case 2:
				// For action 2 the payload is a String id parsed as an int, so a non-numeric
				// string throws NumberFormatException; a matching id closes the page and returns
				// true.
				String topicId = (String) topic;
				int itemTopicId = Integer.parseInt(topicId);
				if (itemTopicId == this.topic.getTopicId()) {
					this.close();
					return true;
				}
				break;
			case 3:
				// For action 3 the payload is a TopicModel; a matching id refreshes the page, but
				// the method still returns false.
				TopicModel topicModel = (TopicModel) topic;
				long tId = topicModel.getTopicId();
				if (tId == this.topic.getTopicId()) {
					refresh();
				}
				break;
			default:
				break;
			}
		}
		return false;
	}

	public void removeItem(ReplyAdapterItem item) {
		// The count is lowered locally at once, and the next loaded page overwrites it with the
		// server total.
		topic.setReplyCount(topic.getReplyCount() - 1);
		ListView listView = (ListView) getPageView().findViewById(AppResources.id.topic_details_listview);
		FriendListAdapter adpter = FriendListAdapter.getAdapter(listView);
		adpter.removeItem(item);
		adpter.refresh();
		// When opened from a topic, every removal fires the callback. Otherwise it fires only when
		// the count reaches 0 and a user is logged in who is not the topic's creator.
		if (fromTopic) {
			if(callback!=null){
			callback.onComplete();
			}
		} else {
			if (topic.getReplyCount() == 0) {
				if(UserManager.getInstance().getCurrentUser()!=null&&!topic.getCreator().userId.equals(UserManager.getInstance().getCurrentUser().userId)){
					if (callback != null){
					callback.onComplete();
					}
				}
			}
		}
	}

	@Override
	protected void onViewCreated(final Activity activity, View view) {
		TitleBarInfo titleBarInfo = getTitleBarInfo();
		titleBarInfo.title = activity.getString(AppResources.string.topic_details_title);
		// Region 0 asks for the "China" plugin set; any other region asks for "International".
		boolean isChina = ChinaRegionHelper.getRegion() == 0;
		ArrayList<KTPlugin> plugins = KTSNS.pluginsWithActionSupported(activity, "postStatus", isChina ? "China" : "International");
		// The share button is added only when at least one plugin supports "postStatus"; otherwise
		// the title bar has no right button.
		if (plugins != null && !plugins.isEmpty()) {
			titleBarInfo.rightIconRes = AppResources.drawable.share_icon;
			titleBarInfo.rightBgRes = AppResources.drawable.share_button_bg;
			titleBarInfo.rightClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!Tools.isFastClick()) {
						int width = activity.getResources().getDimensionPixelSize(AppResources.dimen.topic_menu_height);
						int h_pading = activity.getResources().getDimensionPixelSize(AppResources.dimen.topic_menu_offset);
						// In portrait the offset is doubled. For example, an offset of 10 becomes
						// 20, so the menu is shown at x = 20/2 - 4 = 6. In landscape it is shown
						// at x 0 and y -height - 10.
						if (((Activity) AppContext.getContext()).getResources()
								.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
							h_pading = h_pading * 2;
						}
						// The menu is anchored to the current activity's title bar, falling back
						// to the window's decor view when that view is not found.
						View topView = ActivityHelper.currentActivity().findViewById(AppResources.ViewIds.title_bar);
						 View parent = topView; 
						if (parent == null) {
							parent = activity.getWindow().getDecorView();
						}
						// The anchor's width and the menu-height dimension, held in the variable
						// named width, size the menu.
						TopicMenu dialogCase = TopicMenu.create(activity ,  parent.getWidth(), width, page,topic);
						if (((Activity) AppContext.getContext()).getResources()
								.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
							dialogCase.showAsDropDown(parent, h_pading / 2 - 4, -dialogCase.getHeight());
						} else {
							dialogCase.showAsDropDown(parent, 0, -dialogCase.getHeight()-h_pading);
						}
					}
				}
			};
		}
		this.setTitleBarInfo(titleBarInfo);
	}
	@Override
	protected boolean canLoadMore() {
		ListView listView = (ListView) getPageView().findViewById(AppResources.id.topic_details_listview);
		// Each call adds the footer view and always returns true; canFinishLoading removes that
		// same footer.
		listView.addFooterView(getFooterView());
		return true;
	}
	@Override
	protected boolean canFinishLoading() {
		ListView listView = (ListView) getPageView().findViewById(AppResources.id.topic_details_listview);
		listView.removeFooterView(getFooterView());
		return true;
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	public int[] getClickableIds() {
		 return new int[] {AppResources.id.add_button};
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == AppResources.id.add_button) {
			// The reply page opens only when ensureLoggedIn returns true.
			if (LoginChecker.ensureLoggedIn(page)) {
				ReplyPublishPage addTopicPage = new ReplyPublishPage(true, topic);
				goNextPage(addTopicPage);
			}
		}
	}
	@Override
	public void onPullRefresh() {
		super.onPullRefresh();
		// A pull gesture runs the base handling first, then refresh().
		refresh();
	}
}
