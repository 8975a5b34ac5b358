package com.syleno.tools.general.android.development;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

/**
 * What the helper buttons' handlers share: the button kept, its click doing the handler's job,
 * its offset, a store page opened and a yes/no dialog whose yes does the job.
 */
public abstract class ButtonHandler
{
	/**
	 * Used both to start activities and to build dialogs, so it must be able to do both.
	 */
	protected final Context m_context;
	private Button m_button = null;
	
	protected ButtonHandler(Context p_context)
	{
		m_context = p_context;
	}
	
	/** The handler's job, done on a click of its button. */
	protected abstract void doJob();
	
	public void setButton(Button p_button)
	{
		m_button = p_button;
	}
	
	public Button getButton()
	{
		return m_button;
	}
	
	/** Moves the button by the given offset from where its gravity put it. */
	public void setButtonPosition(int p_x, int p_y)
	{
		// Does nothing until setButton has been called.
		if (m_button != null)
		{
			// Translation adds to the laid-out position, so these are pixel offsets, not
			// coordinates.
			m_button.setTranslationX(p_x);
			m_button.setTranslationY(p_y);
		}
	}
	
	/**
	 * Each call makes a new listener; clicks arrive on the main thread.
	 */
	public View.OnClickListener createOnClickListener()
	{
		return new View.OnClickListener()
		{
			@Override
			public void onClick(View p_view)
			{
				doJob();
			}
		};
	}
	
	protected void openStore(String p_address)
	{
		// Throws ActivityNotFoundException when nothing can open the address; nothing here catches
		// it.
		m_context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(p_address)));
	}
	
	protected void askToDoJob(String p_title, String p_message)
	{
		// Yes runs the same doJob as a click; no has a null listener and only dismisses.
		new AlertDialog.Builder(m_context)
			.setTitle(p_title)
			.setMessage(p_message)
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface p_dialog, int p_which)
				{
					doJob();
				}
			})
			.setNegativeButton(android.R.string.no, null)
			.show();
	}
}
