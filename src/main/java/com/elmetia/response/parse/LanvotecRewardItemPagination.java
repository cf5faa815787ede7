/*
 * Holds a list of KTRewardItem objects behind a getter and a setter; it implements no interface
 * and parses nothing itself.
 */
package com.elmetia.response.parse;

import com.elmetia.open.KTRewardItem;

import java.util.ArrayList;

public class LanvotecRewardItemPagination
{

	public ArrayList<KTRewardItem> rewards;

	public ArrayList<KTRewardItem> getRewards()
	{
		return rewards;
	}

	public void setRewards(ArrayList<KTRewardItem> rewards)
	{
		this.rewards = rewards;
	}

}
