/*
 * Renders one "add friends from" row in the SNS friends page and routes its button to the next
 * page. The row stands for the current game when snsType is the literal "Player", and otherwise
 * for an SNS whose type is handed to KTSNS for its icon, name and account. A click logs a
 * StatsReporter event, then opens FriendSearchPage for "Player", opens SnsFriendPage when KTSNS
 * already returns an account, or first runs KTSNS.authorize and opens SnsFriendPage on success or
 * shows a toast on failure. All navigation goes through the SnsFriendsPage given to the
 * constructor.
 */
package com.elmetia.listitem;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotec.plugin.KTPluginError;
import com.lanvotec.plugin.KTPluginExecutor;
import com.lanvotec.plugin.sns.KTSNS;
import com.lanvotec.plugin.sns.KTSNSAccount;
import com.lanvotec.util.KTLog;
import com.elmetia.core.AppContext;
import com.elmetia.core.BaseModel;
import com.elmetia.core.ListItem;
import com.elmetia.friends.FriendSearchPage;
import com.elmetia.friends.SnsFriendPage;
import com.elmetia.friends.SnsFriendsPage;
import com.elmetia.manager.ImageLoaderPool;
import com.elmetia.res.AppResources.DrawableIds;
import com.elmetia.res.AppResources.LayoutIds;
import com.elmetia.res.AppResources.StringIds;
import com.elmetia.res.AppResources.ViewIds;
import com.elmetia.stats.StatsReporter;
import com.elmetia.image.DefaultImageLoader;
import com.elmetia.tools.ImageCache;
import com.elmetia.widget.TouchFeedbackListener;

import java.util.HashMap;

/**
 * This class represent item which is showed in SnsFriendsPage. Its function is to show the "Find friends from SNS" item
 *
 */
public class FriendAddFromItem extends ListItem 
{
	/**the page in which this item is shown*/
	private final SnsFriendsPage page;
	
	/**the context*/
	private Context context;
	
	/**this snsType of this item*/
	private String snsType;
	/**this snsName of this item*/
	private String snsName;
	
	/**imageloader*/
	private DefaultImageLoader imageLoader;
	
	
	/**
	 * The constructor
	 * @param thePage the page in which this item is shown
	 * @param type the sns type
	 * @param name the sns name
	 */
	public FriendAddFromItem(SnsFriendsPage thePage,String type,String name) 
	{
		page = thePage;
		// The application context is used for inflating, reading strings and calling KTSNS; the
		// toasts in the failure path use SnsFriendsPage.getActivity() instead.
		context = AppContext.getContext();
		
		snsType = type;
		snsName = name;
		
		ImageLoaderPool pool = ImageLoaderPool.getInstance();
		ImageCache loader = pool.getSmallLoader();
		imageLoader = new DefaultImageLoader(this,loader);
	}

	@Override
	public BaseModel getModel() {
		// This row has no backing model, so it reports null.
		return null;
	}

	@Override
	public View getView(View convertView, boolean isScrolling) {
		ViewHolder holder = null;
		if (convertView == null) 
		{
			convertView = LayoutInflater.from(context).inflate(LayoutIds.friendAddFromItem, null);
			holder = createHolder(convertView);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		bindView(holder,isScrolling);
		bindClick(holder);
		return convertView;
	}

	
	protected class ViewHolder
	{
		ImageView icon;
		TextView label;
		LinearLayout actionButton;
	}
	
	private ViewHolder createHolder(View view)
	{
		ViewHolder holder = new ViewHolder();
		holder.icon = (ImageView)view.findViewById(ViewIds.snsIcon);
		holder.label = (TextView)view.findViewById(ViewIds.snsLabel);
		holder.actionButton = (LinearLayout)view.findViewById(ViewIds.snsButton);
		
		return holder;
	}
	
	private void bindView(ViewHolder viewHolder,boolean isScrolling)
	{
		// snsType must not be null, since equals is called on it; only the exact string "Player"
		// takes the current-game branch and every other value is treated as an SNS type.
		if(snsType.equals("Player"))
		{
			viewHolder.icon.setImageResource(DrawableIds.playerIcon);
			String fromPlayer = context.getString(StringIds.fromPlayer);
			viewHolder.label.setText(fromPlayer);
			
		}
		else
		{
			Drawable drawable = KTSNS.localizedIcon(context,snsType,"medium",null);
			viewHolder.icon.setImageDrawable(drawable);
			String fromSNS = context.getString(StringIds.fromSns);
			// The fromSns string serves as a String.format pattern with snsName as its one
			// argument, so the label names the service this row was built for.
			fromSNS = String.format(fromSNS, snsName);
			viewHolder.label.setText(fromSNS);
		}
	}
	
	private void bindClick(final ViewHolder viewHolder)
	{
		// The listener is replaced on every bind so a recycled view's button acts for this item's
		// snsType, not the item it showed before.
		viewHolder.actionButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0)
			{
				if(snsType.equals("Player"))
				{
					StatsReporter.trackEvent(context,"elmetia_community_friend_click_add_from_curr_game", null);
					FriendSearchPage searchPage = new FriendSearchPage();
					page.goNextPage(searchPage);
				}
				else
				{
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("sns", snsType);
					StatsReporter.trackEvent(context,"elmetia_community_friend_click_add_from_sns",map);
					// A non-null account lets SnsFriendPage open straight away; null sends the
					// user through KTSNS.authorize first.
					KTSNSAccount account = KTSNS.account(context, snsType);	
					// This local name, looked up from KTSNS at click time, shadows the snsName
					// field and is what SnsFriendPage receives in both the direct and the
					// authorized path.
					final String snsName = KTSNS.localizedName(AppContext.getContext(), snsType, null);
					if(account != null)
					{
						SnsFriendPage snsFriendPage = new SnsFriendPage(account,false,snsName);
						page.goNextPage(snsFriendPage);
					}
					else
					{
						KTSNS.authorize(context, snsType, new KTPluginExecutor.Callback() {
							
							@Override
							public void onExecutionSuccess(Object result) 
							{
								// The success result is cast straight to KTSNSAccount; any other
								// type throws ClassCastException here.
								KTSNSAccount authorizedAccount = (KTSNSAccount)result;
								
								SnsFriendPage snsFriendPage = new SnsFriendPage(authorizedAccount,false,snsName);
								page.goNextPage(snsFriendPage);
								
							}
							
							@Override
							public void onExecutionFailure(final KTPluginError obj) 
							{
								final Activity activity = SnsFriendsPage.getActivity();
								KTLog.e("YpFriendAddFromAdapterItem", "showSnsAuthPage failed, errorCode = " + obj);
								// Toasts are posted through runOnUiThread so they show on the
								// activity's UI thread whichever thread delivers the failure.
								activity.runOnUiThread(new Runnable() {
									public void run() {
										Toast toast = null;
										// Each listed error code maps to its own message; any code
										// not listed falls back to the loginFailed text, the same
										// text used for 11005.
										switch (obj.code)
										{
											case 11001:
											{
												// The giveUp string is a format pattern filled with
												// the localized SNS name.
												String giveUpFormat = activity.getString(StringIds.giveUp);
												toast = Toast.makeText(activity, String.format(giveUpFormat, KTSNS.localizedName(activity, snsType, null)), Toast.LENGTH_SHORT);
												toast.show();
												break;
											}
											case 11005:
											{
												String loginFailed = activity.getString(StringIds.loginFailed);
												toast = Toast.makeText(activity,loginFailed, Toast.LENGTH_SHORT);
												toast.show();
												break;
												
											}
											case 11008:
											{
												String networkError = activity.getString(StringIds.networkError);
												toast = Toast.makeText(activity,obj.recoverySuggestion, Toast.LENGTH_SHORT);
												toast.show();
												break;
												
											}
											case 11009:
											{
												String checkinError = activity.getString(StringIds.checkinError);
												toast = Toast.makeText(activity, checkinError, Toast.LENGTH_SHORT);
												toast.show();
												break;
												
											}
											default:
											{
												String text = activity.getString(StringIds.loginFailed);
												toast = Toast.makeText(activity, text, Toast.LENGTH_SHORT);
												toast.show();
												break;
												
											}
											
										}
									}
								});
								
							}
						});
						
					}
				}
			}
		});
		
		// A new TouchFeedbackListener is attached on each bind, replacing the previous one on a
		// reused button.
		viewHolder.actionButton.setOnTouchListener(new TouchFeedbackListener());
	}
	
	

}
