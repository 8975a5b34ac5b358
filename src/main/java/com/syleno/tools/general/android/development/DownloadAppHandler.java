package com.syleno.tools.general.android.development;

import android.content.Context;

/** Opens the store page of the app that AndroidExt promotes. */
public class DownloadAppHandler extends ButtonHandler
{
	public DownloadAppHandler(Context p_context)
	{
		super(p_context);
	}
	
	@Override
	protected void doJob()
	{
		// Opens the promoted app's page, not this app's own; RateAppHandler does that.
		openStore(AndroidExtConstants.MARKET_DETAILS + AndroidExtConstants.PROMOTED_APP_PACKAGE);
	}
	
	/** Asks to download the promoted app. */
	public void autoLaunchDownloadApp()
	{
		askToDoJob(AndroidExtConstants.DOWNLOAD_TITLE, AndroidExtConstants.DOWNLOAD_MSG);
	}
}
