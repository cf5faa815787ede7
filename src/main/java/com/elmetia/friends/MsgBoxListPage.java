/*
 * Shows the user's push messages as a paged list and marks the unread ones read on the server. A
 * load with cursor 0 first sends a latest-messages request, and its answer (type 60003) starts the
 * page request. Each page answer (type 60004) goes through the page's handler to handleMessage.
 * There it sets the empty hint, moves nextCursor, fills or extends the adapter and reports the
 * unread ids. The isLoading flag, set by loadPage and cleared when a page answer is handled, keeps
 * a pull-refresh from starting a second load; the clear button asks to confirm, then empties the
 * list once the server agrees.
 */
package com.elmetia.friends;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvotec.util.PrefUtils;
import com.lanvotec.util.KTLog;
import com.lanvotec.util.SysUtils;
import com.elmetia.api.ApiClient;
import com.elmetia.auth.AuthCheckListener;
import com.elmetia.core.AppContext;
import com.elmetia.core.FriendListAdapter;
import com.elmetia.core.ListItem;
import com.elmetia.core.SessionManager;
import com.elmetia.listitem.MsgBoxListItem;
import com.elmetia.manager.MessageNotifier;
import com.elmetia.manager.UserManager;
import com.elmetia.model.AppConfig;
import com.elmetia.model.PushMessage;
import com.elmetia.model.UserModel;
import com.elmetia.net.ResponseListener;
import com.elmetia.net.ResponseObject;
import com.elmetia.res.AppResources;
import com.elmetia.response.parse.MessageListPagination;
import com.elmetia.ui.DialogUtil;
import com.elmetia.ui.ErrorToast;
import com.elmetia.ui.LoginChecker;

import java.util.ArrayList;

/**
 * Acts as its own ResponseListener for both list requests, telling them apart in onResponse by
 * request type.
 */
public class MsgBoxListPage extends BasePage implements ResponseListener
{
	/**
	 * The list the adapter was built with on the first page; later pages are appended to it in
	 * place, and releaseViews drops it.
	 */
	private ArrayList<ListItem>	items;
	/**
	 * A value of 0 means start over from the latest-messages request; otherwise it holds the last
	 * message id of the previous page.
	 */
	private int					nextCursor	= 0;
	private boolean				isLoading;

	public MsgBoxListPage()
	{
		super(false);
	}

	@Override
	protected int getLayoutId()
	{
		return AppResources.LayoutIds.msgBoxListPage;
	}

	@Override
	protected void bindContent(View v)
	{
		ListView lv = (ListView) v.findViewById(AppResources.ViewIds.msgList);

		bindPaging(lv);

		showLoading();

		// The loading indicator shown here is hidden in handleMessage, whether the page request
		// succeeds or fails.
		loadPage();
	}

	@Override
	protected void loadData()
	{
	}

	@Override
	public void onVisibilityChanged(boolean isVisibleToUser)
	{
		super.onVisibilityChanged(isVisibleToUser);
		// Runs on every visibility change, hiding as well as showing, and clears the new-message
		// flag each time.
		SessionManager.getInstance().setNewMessageFlag(false);
		MessageNotifier.getInstance().notifyMessages(null);
	}

	@Override
	protected void releaseViews()
	{
		super.releaseViews();
		items = null;
	}

	@Override
	protected void loadPage()
	{
		// Set until the answer is handled, so a pull meanwhile sends no second request.
		isLoading = true;
		if (nextCursor == 0)
		{
			Context context = AppContext.getContext();
			String userToken = null;
			UserModel user = UserManager.getInstance().getCurrentUser();
			if (user != null)
				userToken = user.userToken;

			// Falls back to "0" when no last message id has been cached.
			String last_msg_id = PrefUtils.getString(context, "rms_community_datacache_type",
					"rms_community_datacache_name_last_msg_id", "0");

			ApiClient.getInstance().getLatestMessages(SysUtils.generateDeviceId(context), SysUtils.generateDeviceId(context),
					AppConfig.gameId + "", last_msg_id, userToken, this);
		}
		else
		{
			loadNextPage();
		}

	}

	private void loadNextPage()
	{
		Activity mActivity = (Activity) AppContext.getContext();
		String userToken = null;
		UserModel user = UserManager.getInstance().getCurrentUser();
		if (user != null)
			userToken = user.userToken;
		String deviceId = SysUtils.generateDeviceId(mActivity);
		// Asks for 15 messages from the cursor; handleMessage passes the same 15 to
		// onLoadComplete.
		ApiClient.getInstance().getMessages(deviceId, deviceId, AppConfig.gameId + "", nextCursor, 15,
				userToken, this);
	}

	private ArrayList<ListItem> buildItems(ArrayList<PushMessage> models)
	{
		// A null model list yields an empty item list, not null.
		int len = (models == null) ? 0 : models.size();

		ArrayList<ListItem> items = new ArrayList<ListItem>();

		for (int i = 0; i < len; i++)
		{
			// Each item keeps this page, so it can later call addItem or removeItem.
			MsgBoxListItem item = new MsgBoxListItem(models.get(i), this);

			items.add(item);

		}
		return items;
	}

	/**
	 * Adds the item to the list and refreshes it.
	 */
	public void addItem(MsgBoxListItem item)
	{
		ListView lv = (ListView) getPageView().findViewById(AppResources.ViewIds.msgList);
		if (lv != null)
		{
			FriendListAdapter adpter = FriendListAdapter.getAdapter(lv);
			adpter.add(item);
			adpter.refresh();
		}
	}

	/**
	 * Removes the item from the list and refreshes it.
	 */
	public void removeItem(MsgBoxListItem item)
	{
		ListView lv = (ListView) getPageView().findViewById(AppResources.ViewIds.msgList);
		if (lv != null)
		{
			FriendListAdapter adpter = FriendListAdapter.getAdapter(lv);
			adpter.removeItem(item);
			adpter.refresh();
		}
	}

	private void showItems(ArrayList<ListItem> addItems, int curPage)
	{
		isLoading = false;

		ListView lv = (ListView) getPageView().findViewById(AppResources.ViewIds.msgList);

		// The first page builds a new adapter over addItems; later pages append to that same list.
		// For example, 15 items and then 15 more give 30 rows under one adapter.
		if (isFirstPage(curPage))
		{
			items = addItems;
			FriendListAdapter adapter = new FriendListAdapter(BasePage2.getActivity(), lv, items);
			lv.setAdapter(adapter);
		}
		else
		{
			FriendListAdapter adapter = FriendListAdapter.getAdapter(lv);
			int len = addItems != null ? addItems.size() : 0;
			for (int i = 0; i < len; i++)
			{
				ListItem item = addItems.get(i);
				// Each appended item is tied to the existing adapter before the single refresh
				// below.
				item.setAdapter(adapter);
				items.add(item);
			}
			adapter.refresh();
		}
	}

	private void markMessagesRead(final ArrayList<PushMessage> models)
	{
		// A null model list marks nothing, as buildItems shows nothing for it.
		int len = (models == null) ? 0 : models.size();
		// Ids are joined with a leading comma, so messages 7 and 9 with status "0" give ",7,9".
		String readedMsgIds = "";

		// Comma-joined ids of the messages whose status is "0"
		for (int i = 0; i < len; i++)
		{
			PushMessage model = models.get(i);
			String status = model.status;
			String msgId = model.msgId;
			if (status != null && msgId != null && status.equals("0"))
			{
				readedMsgIds = readedMsgIds + "," + msgId;
			}
		}

		String deviceId = SysUtils.generateDeviceId(getActivity());
		String gameId = AppConfig.gameId + "";
		String userToken = null;
		UserModel user = UserManager.getInstance().getCurrentUser();
		if (user != null)
			userToken = user.userToken;

		// When no message had status "0", no request is sent.
		if (!readedMsgIds.equals(""))
		{
			ApiClient.getInstance().markMessagesRead(deviceId, deviceId, gameId, readedMsgIds, userToken, new ResponseListener()
			{
				@Override
				public void onResponse(ResponseObject responseObject)
				{
					// An answer arriving after the page closed is ignored.
					if (isClosed())
					{
						return;
					}
					if (!responseObject.isSuccess())
					{
						KTLog.e("YpMsgBoxListPage", "setMsgListReaded failed, errorCode = " + responseObject.getErrorCode());
					}
				}
			});
		}
	}

	@Override
	protected boolean canLoadMore()
	{
		return true;
	}

	@Override
	protected boolean canFinishLoading()
	{
		return true;
	}

	public void onRetryClick()
	{
		close();
	}

	@Override
	public int[] getClickableIds()
	{
		return new int[] { AppResources.ViewIds.backButton, AppResources.ViewIds.clearButton };
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == AppResources.ViewIds.backButton)
		{
			close();
		}
		else if (id == AppResources.ViewIds.clearButton)
		{
			final Activity activity = getActivity();
			final ListView lv = (ListView) getPageView().findViewById(AppResources.ViewIds.msgList);

			String message = activity.getString(AppResources.StringIds.clearMessagesConfirm);
			if (lv != null)
			{
				// The confirmation appears only when the list has at least one row.
				if (FriendListAdapter.getAdapter(lv) != null && FriendListAdapter.getAdapter(lv).getCount() > 0)
				{
					DialogUtil.showMessageDialog(activity, message, AppResources.StringIds.confirm, AppResources.StringIds.cancel,
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									// Nothing is sent unless the login check passes.
									if (LoginChecker.ensureLoggedIn(MsgBoxListPage.this))
									{
										String userToken = null;
										UserModel user = UserManager.getInstance().getCurrentUser();
										if (user != null)
											userToken = user.userToken;
										AuthCheckListener authCheckListener = new AuthCheckListener(MsgBoxListPage.this,
												new ResponseListener()
												{
													@Override
													public void onResponse(final ResponseObject responseObject)
													{
														if (!isClosed())
														{
															// The adapter and the empty hint are changed through
															// runOnUiThread, so they are touched on the UI
															// thread.
															activity.runOnUiThread(new Runnable()
															{
																@Override
																public void run()
																{
																	if (responseObject.isSuccess())
																	{
																		FriendListAdapter adpter = FriendListAdapter.getAdapter(lv);
																		adpter.clear();
																		adpter.refresh();
																		TextView tv = (TextView) getPageView().findViewById(
																				AppResources.ViewIds.emptyHint);
																		tv.setVisibility(View.VISIBLE);
																		tv.setText(AppResources.StringIds.noMessages);

																	}
																	else
																	{
																		KTLog.e("YpMsgBoxListPage",
																				"setEvent failed, errorCode = "
																						+ responseObject.getErrorCode());
																	}
																}
															});
														}

													}
												})
										{
											@Override
											public void onAuthInvalid()
											{

											}
										};
										ApiClient.getInstance().clearMessages(SysUtils.generateDeviceId(activity),
												SysUtils.generateDeviceId(activity), AppConfig.gameId + "", userToken,
												authCheckListener);
									}
								}
							}, true);

				}
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg)
	{

		switch (msg.what)
		{
			case 0:
				if (!isClosed())
				{
					MessageListPagination pagination = null;

					// The page number is read before showItems runs, so it decides whether this
					// answer replaces the list or extends it.
					int curPage = getCurrentPage();
					isLoading = false;
					hideLoading();
					getPullRefreshView().stopRefresh();

					ResponseObject responseObject = (ResponseObject) msg.obj;
					if (responseObject.isSuccess())
					{
						pagination = (MessageListPagination) responseObject.getResult();
						if (pagination != null)
						{
							ArrayList<PushMessage> models = pagination.getMessages();
							// The empty hint is hidden when this page has messages and shown with
							// the no-messages text when it is null or empty.
							if (models != null && models.size() != 0)
							{
								((TextView) getPageView().findViewById(AppResources.ViewIds.emptyHint)).setVisibility(View.GONE);
							}
							else
							{
								TextView tv = ((TextView) getPageView().findViewById(AppResources.ViewIds.emptyHint));
								tv.setVisibility(View.VISIBLE);
								tv.setText(AppResources.StringIds.noMessages);
							}

							// The cursor becomes this page's last message id, so "42" makes the
							// next loadNextPage ask from 42.
							nextCursor = Integer.parseInt(pagination.getLastMsgId());
							showItems(buildItems(models), curPage);
							// Read marks go out only after the items are shown, and only for the
							// models of this page.
							markMessagesRead(models);
						}
					}
					else
					{
						KTLog.e("YpMsgBoxListPage", "postRequestStoreData failed, errorCode = " + responseObject.getErrorCode());
						ErrorToast.handleError(getActivity(), responseObject.getErrorCode());
					}
					// Runs on failure too, with a null pagination and the error flag set.
					onLoadComplete(pagination, !responseObject.isSuccess(), 15);
				}
				break;
			default:
				break;
		}
		// Every message counts as handled, including unknown what values.
		return true;
	}

	@Override
	public void onResponse(ResponseObject responseObject)
	{
		if (responseObject != null)
		{
			switch (responseObject.getRequestType())
			{
				// The latest messages are handed to the session manager, then paging resumes with the
				// current cursor.
				case 60003:
					// The session manager gets the latest messages before the first page is
					// requested with the current cursor.
					SessionManager.getInstance().handleLatestMessages(responseObject);
					loadNextPage();
					break;

				case 60004:
					Handler handler = getHandler();
					// Page answers are not handled here but posted to the handler as what 0, where
					// handleMessage does the view work.
					handler.sendMessage(handler.obtainMessage(0, responseObject));
					break;

				default:
					break;
			}
		}
	}

	@Override
	public void onPullRefresh()
	{
		super.onPullRefresh();

		// A pull during a load only stops the spinner; otherwise the cursor is reset so the next
		// loadPage starts again from the latest-messages request.
		if (!isLoading)
		{
			nextCursor = 0;
			refresh();
		}
		else
		{
			getPullRefreshView().stopRefresh();
		}
	}

}
