/*
 * Shows a feedback dialog each time the button's job runs. Its positive answer builds a mail draft
 * for the fixed feedback address, with the app name as the subject, and opens it through the
 * system chooser.
 */
package com.syleno.tools.general.android.development;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

/** Asks for feedback in a dialog whose send button mails it to the maker. */
public class FeedBackHandler extends ButtonHandler
{
	private final String m_appName;
	
	public FeedBackHandler(String p_appName, Context p_context)
	{
		super(p_context);
		m_appName = p_appName;
	}
	
	@Override
	protected void doJob()
	{
		new AlertDialog.Builder(m_context)
			.setTitle(R.string.fdbk_title)
			.setMessage(R.string.fdbk_msg)
			.setPositiveButton(R.string.fdbk_pos, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface p_dialog, int p_which)
				{
					sendFeedback();
				}
			})
			.setNegativeButton(R.string.fdbk_neg, null)
			.show();
	}
	
	private void sendFeedback()
	{
		Intent mail = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type limits the chooser to apps that handle mail.
		mail.setType("message/rfc822");
		mail.putExtra(Intent.EXTRA_EMAIL, new String[] { AndroidExtConstants.FEEDBACK_EMAIL });
		// The subject is the name passed in plus the suffix, which begins with a space, so MyApp
		// gives "MyApp feedback".
		mail.putExtra(Intent.EXTRA_SUBJECT, m_appName + AndroidExtConstants.FEEDBACK_SUBJECT);
		// If starting the chooser throws ActivityNotFoundException, a long toast is shown in its
		// place and nothing is sent.
		try
		{
			m_context.startActivity(Intent.createChooser(mail, m_context.getString(R.string.fdbk_send)));
		}
		catch (ActivityNotFoundException e)
		{
			Toast.makeText(m_context, R.string.fdbk_exception, Toast.LENGTH_LONG).show();
		}
	}
}
