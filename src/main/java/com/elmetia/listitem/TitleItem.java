/*
 * Shows a plain text heading row in a list: getView reuses a recycled view only when its tag is
 * this class's ViewHolder, otherwise inflates the titleItem layout, and bindView writes the title
 * into its TextView.
 */
package com.elmetia.listitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elmetia.core.AppContext;
import com.elmetia.core.BaseModel;
import com.elmetia.core.ListItem;
import com.elmetia.res.AppResources.LayoutIds;
import com.elmetia.res.AppResources.ViewIds;

/**
 * A title item in a list
 * 
 *
 */
public class TitleItem extends ListItem
{
	protected String title;
	

	
	
	protected class ViewHolder
	{
	    TextView titleText;
	}
	
	public TitleItem(String title)
	{
		this.title = title;
	}
	

	@Override
	public BaseModel getModel()
	{
		return null;
	}

	@Override
	public View getView(View contentView, boolean isScrolling)
	{
		ViewHolder holder = null;
		// Rejecting holders of other classes lets titles sit in the same list as other row types
		// without a ClassCastException on the cast below.
		if (contentView == null || 
				(contentView.getTag()!=null && !ViewHolder.class.equals(contentView.getTag().getClass())))
		{
			Context context = AppContext.getContext();
			contentView = LayoutInflater.from(context).inflate(LayoutIds.titleItem, null);
			
			holder = createHolder(contentView);
			
			contentView.setTag(holder);
		} else 
		{
			holder = (ViewHolder) contentView.getTag();
		}
	
		bindView(holder,isScrolling);
		bindClick(holder);
		
		return contentView;
	}

	private ViewHolder createHolder(View view){
		ViewHolder holder = new ViewHolder();
		holder.titleText = (TextView)view.findViewById(ViewIds.titleText);
		return holder;
	}
	
	private void bindView(ViewHolder viewHolder,boolean isScrolling)
	{
		// With a null title nothing is set, so a reused view keeps the text it already showed.
		if(title == null || viewHolder == null)
		{
			return;
		}
		
		viewHolder.titleText.setText(title);
	}

	private void bindClick(ViewHolder viewHolder)
	{
		
	}
}
