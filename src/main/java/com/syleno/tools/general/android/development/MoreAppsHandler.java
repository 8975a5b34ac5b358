package com.syleno.tools.general.android.development;

import android.content.Context;

/** Opens the store's list of the maker's apps. */
public class MoreAppsHandler extends ButtonHandler
{
	public MoreAppsHandler(Context p_context)
	{
		super(p_context);
	}
	
	@Override
	protected void doJob()
	{
		openStore(AndroidExtConstants.MARKET_PUBLISHER + AndroidExtConstants.PUBLISHER);
	}
}
