/*
 * Each time its button's job runs, shows the message given at construction in a dialog with a
 * single close button.
 */
package com.syleno.tools.general.android.development;

import android.app.AlertDialog;
import android.content.Context;

/** Shows the help message in a dialog. */
public class HelpHandler extends ButtonHandler
{
	private final String m_message;
	
	public HelpHandler(String p_message, Context p_context)
	{
		super(p_context);
		m_message = p_message;
	}
	
	@Override
	protected void doJob()
	{
		new AlertDialog.Builder(m_context)
			.setMessage(m_message)
			.setPositiveButton(R.string.fdbk_close, null)
			.show();
	}
}
