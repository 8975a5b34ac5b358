package com.syleno.tools.general.android.development;

import android.content.Context;

/** Opens this app's page in the store, to rate it. */
public class RateAppHandler extends ButtonHandler
{
	public RateAppHandler(Context p_context)
	{
		super(p_context);
	}
	
	@Override
	protected void doJob()
	{
		// Uses the running app's own package, so the same handler serves any app that ships it.
		openStore(AndroidExtConstants.MARKET_DETAILS + m_context.getPackageName());
	}
	
	public void autoLaunchRateApp()
	{
		askToDoJob(AndroidExtConstants.RATE_TITLE, AndroidExtConstants.RATE_MSG);
	}
}
