/*
 * Builds a plain-text share of the app's label and its web store address and offers it through the
 * system chooser.
 */
package com.syleno.tools.general.android.development;

import android.content.Context;
import android.content.Intent;

/** Shares the app's name and store address as text. */
public class ShareAppHandler extends ButtonHandler
{
	public ShareAppHandler(Context p_context)
	{
		super(p_context);
	}
	
	@Override
	protected void doJob()
	{
		// The label is read again from the installed app's info on each share, not stored.
		CharSequence appName = m_context.getApplicationInfo().loadLabel(m_context.getPackageManager());
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_SUBJECT, appName);
		// The text is the label, a space, then the web details prefix with the package name
		// appended.
		share.putExtra(Intent.EXTRA_TEXT, appName + " " + AndroidExtConstants.WEB_DETAILS + m_context.getPackageName());
		m_context.startActivity(Intent.createChooser(share, AndroidExtConstants.SHARE_TITLE));
	}
}
