/*
 * Sets up screen metrics and auto-launched dialogs for an Android context, then adds feedback,
 * help, rate, download, share and more-apps buttons, ad views and tracker calls to it. The
 * constructor passes the display density and pixel size to AndroidExtConstants and uses two
 * shared-preference counters to decide whether to auto-show the rate and download dialogs. Each
 * add*Btn method builds a fresh handler, makes a Button through createButton with that handler's
 * click listener, and keeps the handler in a field. The matching translate* method then moves only
 * the latest button of that kind. Ad views are kept in fields for the destroy calls, and the
 * conversion helpers scale sizes from the screen values held in AndroidExtConstants.
 */
package com.syleno.tools.general.android.development;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import cn.menue.ad.MenueAdLayout;
import cn.menue.ad.MenueAdLayoutListener;
import cn.menue.ad.manager.AdManager;

import com.flurry.android.FlurryAgent;
import com.mobclick.android.MobclickAgent;
import com.mopub.mobileads.MoPubView;

public class AndroidExt
{
	/**
	 * Used for every view, handler and toast this class creates. The createButton overload without
	 * a group and the ad methods without a group cast it to Activity, so it must be an Activity
	 * for those calls.
	 */
	private Context m_context = null;
	
	/**
	 * Each handler field holds only the handler from the latest add call of its kind. An earlier
	 * button stays on screen with its own listener, but translate* no longer reaches it.
	 */
	private FeedBackHandler m_feedBackHandler = null;
	private HelpHandler m_helpHandler = null;
	private DownloadAppHandler m_downloadAppHandler = null;
	private RateAppHandler m_rateAppHandler = null;
	private ShareAppHandler m_shareAppHandler = null;
	private MoreAppsHandler m_moreAppsHandler = null;
	/**
	 * Kept only so destroyMopubBtn can destroy the last MoPub view added.
	 */
	private MoPubView m_adView = null;
	/**
	 * Kept only so destroyMenueAdLayoutBtn can call onDestroy on the last layout added.
	 */
	private MenueAdLayout m_menueAdView = null;

	/**
	 * Private preferences file that holds the rateCount and downloadCount launch counters.
	 */
	private SharedPreferences m_playerPrefs = null;
	/**
	 * One editor, created once and reused. Each commit() writes the pending puts to the
	 * preferences file.
	 */
	private SharedPreferences.Editor m_playerPrefsEditor = null;
	
	public AndroidExt(Context p_context)
	{
		m_context = p_context;
		
		// The density and pixel size stored here are what getDP, normalizeX and normalizeY later
		// read through AndroidExtConstants.
		AndroidExtConstants.setScreenDensity(m_context.getResources().getDisplayMetrics().density);
		
		AndroidExtConstants.setCameraWidth(m_context.getResources().getDisplayMetrics().widthPixels);
		AndroidExtConstants.setCameraHeight(m_context.getResources().getDisplayMetrics().heightPixels);
		
		//init prefs
		m_playerPrefs = m_context.getSharedPreferences("com.syleno.tools.settings", 0);
		// The editor must exist before the counter checks below, because they write through it.
		m_playerPrefsEditor = m_playerPrefs.edit();
		
		//Code related to auto launch of rate dialog
		Log.i("RATECOUNT", m_playerPrefs.getInt("rateCount", 0) + "");
		
		// rateCount goes up by one on each construction until it passes 5. Fresh install: 0 is
		// stored as 1, then 2, 3, 4, 5. On the sixth construction the stored value is 5, so the
		// rate dialog is shown and 6 is stored. From then on neither branch matches, so the dialog
		// never auto-launches again.
		if (m_playerPrefs.getInt("rateCount", 0) == 5)
		{
			autoLaunchRate();
			// Incrementing past 5 here is what stops the auto-launch from repeating on later
			// starts.
			m_playerPrefsEditor.putInt("rateCount", m_playerPrefs.getInt("rateCount", 0) + 1);
			m_playerPrefsEditor.commit();
		}
		else if (m_playerPrefs.getInt("rateCount", 0) < 5)
		{
			// Counting stops once the value passes 5, so the stored number stays small.
			m_playerPrefsEditor.putInt("rateCount", m_playerPrefs.getInt("rateCount", 0) + 1);
			m_playerPrefsEditor.commit();
		}
		
		//Download dialog is auto launched only on the first start
		Log.i("DOWNCOUNT", m_playerPrefs.getInt("downloadCount", 0) + "");
		
		// The download dialog shows only while downloadCount is 0, so only on the first
		// construction. Storing 1 afterwards blocks it on later starts.
		if(m_playerPrefs.getInt("downloadCount", 0) == 0)
		{
			// This runs inside the constructor, so the dialog is requested as soon as the object
			// is built. It also leaves m_downloadAppHandler set before any add call.
			autoLaunchDownload();
			m_playerPrefsEditor.putInt("downloadCount", m_playerPrefs.getInt("downloadCount", 0) + 1);
			m_playerPrefsEditor.commit();
		}
	}
	
	/**
	 * Adds the button to the given group instead of the activity content. The gravity goes into
	 * FrameLayout.LayoutParams, so it is honoured when the parent lays out children that way.
	 */
	private Button createButton(int p_gravity, int p_resourceId, ViewGroup p_group, View.OnClickListener p_onClickListener) 
	{
		//Create btn 
		final Button b = new Button(m_context);
		
		// The drawable is set as the background, so the button's size under WRAP_CONTENT follows
		// the image.
		b.setBackgroundResource(p_resourceId);
		b.setClickable(true);
		b.setOnClickListener(p_onClickListener);
		ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, p_gravity);
		// The button is attached before being returned, so the caller gets a view that is already
		// in the hierarchy.
		p_group.addView(b, lp);
		
		return b;
	}
	
	/**
	 * Adds the button on top of the activity's content view. This requires m_context to be an
	 * Activity, or the cast below throws ClassCastException.
	 */
	private Button createButton(int p_gravity, int p_resourceId, View.OnClickListener p_onClickListener) 
	{
		//Create btn 
		final Button b = new Button(m_context);
		
		b.setBackgroundResource(p_resourceId);
		b.setClickable(true);
		b.setOnClickListener(p_onClickListener);
		ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, p_gravity);
		((Activity) m_context).addContentView(b, lp);
		
		return b;
	}
	
	//Feedback
	@Deprecated
	public Button AddFeedBackBTN(String p_appName, int p_gravity)
	{
		// Old capitalised name, kept as a direct forward to addFeedBackBtn.
		return addFeedBackBtn(p_appName, p_gravity);
	}
	
	/**
	 * Returns null and adds nothing when p_appName is null or p_gravity is 0. Otherwise the button
	 * uses the default btn_info drawable.
	 */
	public Button addFeedBackBtn(String p_appName, int p_gravity)
	{
		Button button = null;
		
		if (m_context != null && p_appName != null && p_gravity != 0)
		{
			// The new handler replaces any earlier one, so translateFeedBack will move this button
			// from now on.
			m_feedBackHandler= new FeedBackHandler(p_appName, m_context);
			
			// The handler's listener is made before the button exists and attached in
			// createButton. The button is then handed back so getButton can return it.
			m_feedBackHandler.setButton(createButton(p_gravity, R.drawable.btn_info, m_feedBackHandler.createOnClickListener()));
			
			button = m_feedBackHandler.getButton();
		}
		
		return button;
	}
	
	/**
	 * The same checks as the two-argument form. A null group falls back to adding the button to
	 * the activity content.
	 */
	public Button addFeedBackBtn(String p_appName, int p_gravity, ViewGroup p_group)
	{
		Button button = null;
		
		if (m_context != null && p_appName != null && p_gravity != 0)
		{
			if(p_group == null)
			{
				button = addFeedBackBtn(p_appName, p_gravity);
			}
			else
			{
				m_feedBackHandler= new FeedBackHandler(p_appName, m_context);
				
				m_feedBackHandler.setButton(createButton(p_gravity, R.drawable.btn_info, p_group, m_feedBackHandler.createOnClickListener()));
				
				button = m_feedBackHandler.getButton();
			}
		}
		
		return button;
	}
	
	/**
	 * Like the two-argument form, but the caller chooses the background drawable.
	 */
	public Button addFeedBackBtn(String p_appName, int p_gravity, int p_resourceId)
	{
		Button b = null;
		
		if (m_context != null && p_appName != null && p_gravity != 0)
		{
			//Create handler
			m_feedBackHandler= new FeedBackHandler(p_appName, m_context);
			
			m_feedBackHandler.setButton(createButton(p_gravity, p_resourceId, m_feedBackHandler.createOnClickListener()));
			
			b = m_feedBackHandler.getButton();
		}
		
		return b;
	}
	
	/**
	 * Custom drawable plus optional group. A null group delegates to the three-argument form, so
	 * the button lands in the activity content.
	 */
	public Button addFeedBackBtn(String p_appName, int p_gravity, int p_resourceId, ViewGroup p_group)
	{
		Button button = null;
		
		if (m_context != null && p_appName != null && p_gravity != 0)
		{
			if(p_group == null)
			{
				button = addFeedBackBtn(p_appName, p_gravity, p_resourceId);
			}
			else
			{
				m_feedBackHandler= new FeedBackHandler(p_appName, m_context);
				
				m_feedBackHandler.setButton(createButton(p_gravity, p_resourceId, p_group, m_feedBackHandler.createOnClickListener()));
				
				button = m_feedBackHandler.getButton();
			}
		}
		
		return button;
	}
	
	/**
	 * Does nothing until a feedback button has been added. Only the latest feedback button is
	 * moved.
	 */
	public void translateFeedBack(int p_x, int p_y)
	{
		if (m_feedBackHandler != null)
		{
			m_feedBackHandler.setButtonPosition(p_x, p_y);
		}
	}
	
	//Help
	@Deprecated
	public Button AddHelpBTN(String p_msg, int p_gravity)
	{
		// Old capitalised name that forwards to addHelpBtn.
		return addHelpBtn(p_msg, p_gravity);
	}
	
	/**
	 * Returns null when p_msg is null or p_gravity is 0. Otherwise p_msg goes to the handler and
	 * btn_help is the background.
	 */
	public Button addHelpBtn(String p_msg, int p_gravity)
	{
		Button button = null;
		
		if (m_context != null && p_msg != null && p_gravity != 0)
		{
			m_helpHandler= new HelpHandler(p_msg, m_context);
			
			m_helpHandler.setButton(createButton(p_gravity, R.drawable.btn_help, m_helpHandler.createOnClickListener()));
			
			button = m_helpHandler.getButton();
		}
		
		return button;
	}
	
	/**
	 * A null group falls back to addHelpBtn(p_msg, p_gravity), with the same null and zero checks.
	 */
	public Button addHelpBtn(String p_msg, int p_gravity, ViewGroup p_group)
	{
		Button button = null;
		
		if (m_context != null && p_msg != null && p_gravity != 0)
		{
			if(p_group == null)
			{
				button = addHelpBtn(p_msg, p_gravity);
			}
			else
			{
				m_helpHandler= new HelpHandler(p_msg, m_context);
				
				m_helpHandler.setButton(createButton(p_gravity, R.drawable.btn_help, p_group, m_helpHandler.createOnClickListener()));
				
				button = m_helpHandler.getButton();
			}
		}
		
		return button;
	}
	
	/**
	 * The caller-supplied drawable replaces btn_help. The button is added to the activity content.
	 */
	public Button addHelpBtn(String p_msg, int p_gravity, int p_resourceId)
	{
		Button button = null;
		
		if (m_context != null && p_msg != null && p_gravity != 0)
		{
			m_helpHandler= new HelpHandler(p_msg, m_context);
			
			m_helpHandler.setButton(createButton(p_gravity, p_resourceId, m_helpHandler.createOnClickListener()));
			
			button = m_helpHandler.getButton();
		}
		
		return button;
	}
	
	/**
	 * With a null group this delegates to the three-argument form, keeping the custom drawable.
	 */
	public Button addHelpBtn(String p_msg, int p_gravity, int p_resourceId, ViewGroup p_group)
	{
		Button button = null;
		
		if (m_context != null && p_msg != null && p_gravity != 0)
		{
			if(p_group == null)
			{
				button = addHelpBtn(p_msg, p_gravity, p_resourceId);
			}
			else
			{
				m_helpHandler= new HelpHandler(p_msg, m_context);
				
				m_helpHandler.setButton(createButton(p_gravity, p_resourceId, p_group, m_helpHandler.createOnClickListener()));
				
				button = m_helpHandler.getButton();
			}
		}
		
		return button;
	}
	
	/**
	 * No-op before any help button exists. Moves only the button from the latest addHelpBtn call.
	 */
	public void translateHelp(int p_x, int p_y)
	{
		if (m_helpHandler != null)
		{
			m_helpHandler.setButtonPosition(p_x, p_y);
		}
	}
	
	//Rate
	public void autoLaunchRate()
	{
		// Lazily creates the handler, so the constructor's auto-launch works before any rate
		// button is added. A later addRateBtn replaces this handler with a new one.
		if(m_rateAppHandler == null)
		{
			m_rateAppHandler = new RateAppHandler(m_context);
		}
		
		m_rateAppHandler.autoLaunchRateApp();
	}
	
	/**
	 * Returns null when p_gravity is 0. Otherwise it always creates a new handler, dropping the
	 * one the auto-launch may have made.
	 */
	public Button addRateBtn(int p_gravity)
	{
		Button button = null;
		
		if (m_context != null && p_gravity != 0)
		{
			m_rateAppHandler = new RateAppHandler(m_context);
			
			m_rateAppHandler.setButton(createButton(p_gravity, R.drawable.logo_mgray, m_rateAppHandler.createOnClickListener()));
			
			button = m_rateAppHandler.getButton();
		}
		
		return button;
	}
	
	/**
	 * A null group falls back to addRateBtn(p_gravity) and the activity content.
	 */
	public Button addRateBtn(int p_gravity, ViewGroup p_group)
	{
		Button button = null;
		
		if (m_context != null && p_gravity != 0)
		{
			if(p_group == null)
			{
				button = addRateBtn(p_gravity);
			}
			else
			{
				m_rateAppHandler = new RateAppHandler(m_context);
				
				m_rateAppHandler.setButton(createButton(p_gravity, R.drawable.logo_mgray, p_group, m_rateAppHandler.createOnClickListener()));
				
				button = m_rateAppHandler.getButton();
			}
		}
		
		return button;
	}
	
	/**
	 * Same as addRateBtn(p_gravity), but with a caller-chosen background drawable.
	 */
	public Button addRateBtn(int p_gravity, int p_resourceId)
	{
		Button button = null;
		
		if (m_context != null && p_gravity != 0)
		{
			m_rateAppHandler = new RateAppHandler(m_context);
			
			m_rateAppHandler.setButton(createButton(p_gravity, p_resourceId, m_rateAppHandler.createOnClickListener()));
			
			button = m_rateAppHandler.getButton();
		}
		
		return button;
	}
	
	/**
	 * With a null group this delegates to the two-argument custom-drawable form.
	 */
	public Button addRateBtn(int p_gravity, int p_resourceId, ViewGroup p_group)
	{
		Button button = null;
		
		if (m_context != null && p_gravity != 0)
		{
			if(p_group == null)
			{
				button = addRateBtn(p_gravity, p_resourceId);
			}
			else
			{
				m_rateAppHandler = new RateAppHandler(m_context);
				
				m_rateAppHandler.setButton(createButton(p_gravity, p_resourceId, p_group, m_rateAppHandler.createOnClickListener()));
				
				button = m_rateAppHandler.getButton();
			}
		}
		
		return button;
	}
	
	/**
	 * Moves only the button of the latest rate handler. If only autoLaunchRate has run, this calls
	 * the handler that has no button set here.
	 */
	public void translateRate(int p_x, int p_y)
	{
		if (m_rateAppHandler != null)
		{
			m_rateAppHandler.setButtonPosition(p_x, p_y); 
		}
	}
	
	//Download
	public void autoLaunchDownload()
	{
		// Reuses the handler from the constructor's first-run auto-launch if there is one,
		// otherwise creates it.
		if(m_downloadAppHandler == null)
		{
			m_downloadAppHandler = new DownloadAppHandler(m_context);
		}
		
		m_downloadAppHandler.autoLaunchDownloadApp();
	}
	
	/**
	 * A zero gravity returns null. Any other value builds a new handler and a button with the
	 * logo_mgreen background.
	 */
	public Button addDownloadAppBtn(int p_gravity)
	{
		Button button = null;
		
		if (m_context != null && p_gravity != 0)
		{
			m_downloadAppHandler = new DownloadAppHandler(m_context);
			
			m_downloadAppHandler.setButton(createButton(p_gravity, R.drawable.logo_mgreen, m_downloadAppHandler.createOnClickListener()));
			
			button = m_downloadAppHandler.getButton();
		}
		
		return button;
	}
	
	/**
	 * A null group sends the call to addDownloadAppBtn(p_gravity).
	 */
	public Button addDownloadAppBtn(int p_gravity, ViewGroup p_group)
	{
		Button button = null;
		
		if (m_context != null && p_gravity != 0)
		{
			if(p_group == null)
			{
				button = addDownloadAppBtn(p_gravity);
			}
			else
			{
				m_downloadAppHandler = new DownloadAppHandler(m_context);
				
				m_downloadAppHandler.setButton(createButton(p_gravity, R.drawable.logo_mgreen, p_group, m_downloadAppHandler.createOnClickListener()));
				
				button = m_downloadAppHandler.getButton();
			}
		}
		
		return button;
	}
	
	/**
	 * Custom background variant. It is added to the activity content.
	 */
	public Button addDownloadAppBtn(int p_gravity, int p_resourceId)
	{
		Button button = null;
		
		if (m_context != null && p_gravity != 0)
		{
			m_downloadAppHandler = new DownloadAppHandler(m_context);
			
			m_downloadAppHandler.setButton(createButton(p_gravity, p_resourceId, m_downloadAppHandler.createOnClickListener()));
			
			button = m_downloadAppHandler.getButton();
		}
		
		return button;
	}
	
	/**
	 * With a null group this delegates to addDownloadAppBtn(p_gravity, p_resourceId).
	 */
	public Button addDownloadAppBtn(int p_gravity, int p_resourceId, ViewGroup p_group)
	{
		Button button = null;
		
		if (m_context != null && p_gravity != 0)
		{
			if(p_group == null)
			{
				button = addDownloadAppBtn(p_gravity, p_resourceId);
			}
			else
			{
				m_downloadAppHandler = new DownloadAppHandler(m_context);
				
				m_downloadAppHandler.setButton(createButton(p_gravity, p_resourceId, p_group, m_downloadAppHandler.createOnClickListener()));
				
				button = m_downloadAppHandler.getButton();
			}
		}
		
		return button;
	}
	
	/**
	 * No-op while m_downloadAppHandler is null, which can only happen if the constructor did not
	 * auto-launch and no button was added.
	 */
	public void translateDownload(int p_x, int p_y)
	{
		if (m_downloadAppHandler != null)
		{
			m_downloadAppHandler.setButtonPosition(p_x, p_y); 
		}
	}
	
	//Share
	public void sayArigatoShare()
	{
		// The toast is shown only while the shared s_stateShare flag is 0. Setting it to 1 first
		// means later calls show nothing until other code resets the flag.
		if (AndroidExtConstants.s_stateShare == 0)
		{
			AndroidExtConstants.s_stateShare = 1;
			
			Toast.makeText(m_context, AndroidExtConstants.SHARE_REPLY, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Returns null for gravity 0. Otherwise the button gets the logo_menue background.
	 */
	public Button addShareAppBtn(int p_gravity)
	{
		Button button = null;
		
		if (m_context != null && p_gravity != 0)
		{
			m_shareAppHandler = new ShareAppHandler(m_context);
			
			m_shareAppHandler.setButton(createButton(p_gravity, R.drawable.logo_menue, m_shareAppHandler.createOnClickListener()));
			
			button = m_shareAppHandler.getButton();
		}
		
		return button;
	}
	
	/**
	 * A null group falls back to addShareAppBtn(p_gravity).
	 */
	public Button addShareAppBtn(int p_gravity, ViewGroup p_group)
	{
		Button button = null;
		
		if (m_context != null && p_gravity != 0)
		{
			if(p_group == null)
			{
				button = addShareAppBtn(p_gravity);
			}
			else
			{
				m_shareAppHandler = new ShareAppHandler(m_context);
				
				m_shareAppHandler.setButton(createButton(p_gravity, R.drawable.logo_menue, p_group, m_shareAppHandler.createOnClickListener()));
				
				button = m_shareAppHandler.getButton();
			}
		}
		
		return button;
	}

	/**
	 * Caller-chosen background. The button is added to the activity content.
	 */
	public Button addShareAppBtn(int p_gravity, int p_resourceId) 
	{
		Button button = null;
		
		if (m_context != null && p_gravity != 0)
		{
			m_shareAppHandler = new ShareAppHandler(m_context);
			
			m_shareAppHandler.setButton(createButton(p_gravity, p_resourceId, m_shareAppHandler.createOnClickListener()));
			
			button = m_shareAppHandler.getButton();
		}
		
		return button;
	}
	
	/**
	 * With a null group this delegates to the two-argument custom-drawable form.
	 */
	public Button addShareAppBtn(int p_gravity, int p_resourceId, ViewGroup p_group)
	{
		Button button = null;
		
		if (m_context != null && p_gravity != 0)
		{
			if(p_group == null)
			{
				button = addShareAppBtn(p_gravity, p_resourceId);
			}
			else
			{
				m_shareAppHandler = new ShareAppHandler(m_context);
				
				m_shareAppHandler.setButton(createButton(p_gravity, p_resourceId, p_group, m_shareAppHandler.createOnClickListener()));
				
				button = m_shareAppHandler.getButton();
			}
		}
		
		return button;
	}
	
	/**
	 * Moves only the button created by the latest addShareAppBtn call.
	 */
	public void translateShare(int p_x, int p_y)
	{
		if (m_shareAppHandler != null)
		{
			m_shareAppHandler.setButtonPosition(p_x, p_y); 
		}
	}
	
	//More Apps
	@Deprecated
	public Button AddMoreAppsBTN(int p_gravity)
	{
		// Old capitalised name that forwards to addMoreAppsBtn.
		return addMoreAppsBtn(p_gravity);
	}
	
	/**
	 * Returns null for gravity 0. Otherwise it adds a btn_m button whose click behaviour comes
	 * from MoreAppsHandler.
	 */
	public Button addMoreAppsBtn(int p_gravity)
	{
		Button button = null;
		
		if (m_context != null && p_gravity != 0)
		{
			m_moreAppsHandler = new MoreAppsHandler(m_context);
			
			m_moreAppsHandler.setButton(createButton(p_gravity, R.drawable.btn_m, m_moreAppsHandler.createOnClickListener()));
			
			button = m_moreAppsHandler.getButton();
		}
		
		return button;
	}
	
	/**
	 * A null group falls back to addMoreAppsBtn(p_gravity).
	 */
	public Button addMoreAppsBtn(int p_gravity, ViewGroup p_group)
	{
		Button button = null;
		
		if (m_context != null && p_gravity != 0)
		{
			if(p_group == null)
			{
				button = addMoreAppsBtn(p_gravity);
			}
			else
			{
				m_moreAppsHandler = new MoreAppsHandler(m_context);
				
				m_moreAppsHandler.setButton(createButton(p_gravity, R.drawable.btn_m, p_group, m_moreAppsHandler.createOnClickListener()));
				
				button = m_moreAppsHandler.getButton();
			}
		}
		
		return button;
	}

	/**
	 * Caller-chosen background. The button is added to the activity content.
	 */
	public Button addMoreAppsBtn(int p_gravity, int p_resourceId) 
	{
		Button button = null;
		
		if (m_context != null && p_gravity != 0)
		{
			m_moreAppsHandler = new MoreAppsHandler(m_context);
			
			m_moreAppsHandler.setButton(createButton(p_gravity, p_resourceId, m_moreAppsHandler.createOnClickListener()));
			
			button = m_moreAppsHandler.getButton();
		}
		
		return button;
	}
	
	/**
	 * With a null group this delegates to the two-argument custom-drawable form.
	 */
	public Button addMoreAppsBtn(int p_gravity, int p_resourceId, ViewGroup p_group)
	{
		Button button = null;
		
		if (m_context != null && p_gravity != 0)
		{
			if(p_group == null)
			{
				button = addMoreAppsBtn(p_gravity, p_resourceId);
			}
			else
			{
				m_moreAppsHandler = new MoreAppsHandler(m_context);
				
				m_moreAppsHandler.setButton(createButton(p_gravity, p_resourceId, p_group, m_moreAppsHandler.createOnClickListener()));
				
				button = m_moreAppsHandler.getButton();
			}
		}
		
		return button;
	}
	
	/**
	 * No-op until a more-apps button exists. Only the latest one moves.
	 */
	public void translateMoreApps(int p_x, int p_y)
	{
		if (m_moreAppsHandler != null)
		{
			m_moreAppsHandler.setButtonPosition(p_x, p_y); 
		}
	}
	
	//Mopub
	@Deprecated
	public MoPubView AddMopubBTN(String p_mopubId, int p_gravity)
	{
		// Old capitalised name that forwards to addMopubBtn.
		return addMopubBtn(p_mopubId, p_gravity);
	}
	
	/**
	 * Returns null and loads nothing when p_mopubId is null or p_gravity is 0. m_context must be
	 * an Activity for the cast below.
	 */
	public MoPubView addMopubBtn(String p_mopubId, int p_gravity)
	{
		MoPubView b = null;
		
		if (m_context != null && p_mopubId != null && p_gravity != 0)
		{
			b = new MoPubView(m_context);
			ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, p_gravity);
			((Activity) m_context).addContentView(b, lp);
			// Stored before loading so destroyMopubBtn can reach it. A second call overwrites the
			// field, and the earlier view can then no longer be destroyed through this class.
			m_adView = b;
			// The ad unit id is set before loadAd, because the load request uses it.
			m_adView.setAdUnitId(p_mopubId);
			m_adView.loadAd();
		}
		
		return b;
	}
	
	//New ad manager
	public MenueAdLayout addMenueAdLayoutBtn(int p_gravity)
	{
		// Returns null for gravity 0. Otherwise it adds the layout to the activity content, so
		// m_context must be an Activity.
		MenueAdLayout b = null;
		
		if (m_context != null && p_gravity != 0)
		{
			b = new MenueAdLayout(m_context);
			ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, p_gravity);
			((Activity) m_context).addContentView(b, lp);
			
			// All three callbacks are empty, so receiving, failing and clicking an ad trigger
			// nothing here.
			b.setMenueAdLayoutListener(new MenueAdLayoutListener()
			{
				@Override
				public void onReceiveAd(int type)
				{
				}
				
				@Override
				public void onFailedToReceiveAd(int type)
				{
				}
				
				@Override
				public void onClickAd(int type)
				{
				}
			});
			
			m_menueAdView = b;
		}
		
		return b;
	}
	
	/**
	 * p_group must be non-null here, because it is used directly to add the layout.
	 */
	public MenueAdLayout addMenueAdLayoutBtn(int p_gravity, ViewGroup p_group)
	{
		MenueAdLayout b = null;
		
		if (m_context != null && p_gravity != 0)
		{
			b = new MenueAdLayout(m_context);
			ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, p_gravity);
			p_group.addView(b, lp);
			
			b.setMenueAdLayoutListener(new MenueAdLayoutListener()
			{
				@Override
				public void onReceiveAd(int type)
				{
				}
				
				@Override
				public void onFailedToReceiveAd(int type)
				{
				}
				
				@Override
				public void onClickAd(int type)
				{
				}
			});
			
			m_menueAdView = b;
		}
		
		return b;
	}
	
	/**
	 * Destroys only the last MoPub view added. The field is not cleared, so calling this twice
	 * calls destroy() on the same view again.
	 */
	public void destroyMopubBtn()
	{
		if(m_adView != null)
		{
			m_adView.destroy();
		}
	}
	
	/**
	 * Calls onDestroy on the last layout added, if any.
	 */
	public void destroyMenueAdLayoutBtn()
	{
		if(m_menueAdView != null)
		{
			m_menueAdView.onDestroy();
		}
		
		// Runs even when no layout was ever added, so the ad manager is shut down on every call.
		AdManager.onDestroy();
	}
	
	//Tracker
	public void startFlurry(Context p_activityContext, String p_flurryKey)
	{
		// Starts a Flurry session for the given activity context. Pair it with endFlurry on the
		// same context.
		FlurryAgent.onStartSession(p_activityContext, p_flurryKey);
	}
	
	public void endFlurry(Context p_activityContext)
	{
		// Ends the session that startFlurry opened for this context.
		FlurryAgent.onEndSession(p_activityContext); 
	}
	
	public void startUmeng(Context p_activityContext)
	{
		// Forwards to Umeng's onResume, so it belongs in the activity's onResume and must be
		// paired with endUmeng.
		MobclickAgent.onResume(p_activityContext);
	}
	
	public void endUmeng(Context p_activityContext)
	{
		// Forwards to Umeng's onPause, the counterpart of startUmeng.
		MobclickAgent.onPause(p_activityContext);
	}
	
	//Conversions
	public int getDP(float p_targetSize)
	{
		// Converts dp to pixels using the stored density. Adding 0.5 before the int cast rounds
		// positive results to the nearest value. Example: 11 dp at density 1.5 gives 16.5 + 0.5 =
		// 17.0, so 17 px.
		return (int)((p_targetSize*AndroidExtConstants.s_screenDensity)+0.5f);
	}
	
	//Scales from a 480x800 reference layout to the actual screen
	public int normalizeX(float p_number)
	{
		// Dividing by 480.0 forces floating-point division. Example: on a 720-pixel-wide screen,
		// 720 / 480.0 = 1.5, so 100 becomes 150. The int cast truncates toward zero.
		return (int)((AndroidExtConstants.CAMERA_WIDTH/480.0) * p_number);
	}
	
	public int normalizeY(float p_number)
	{
		// Same scaling against the 800-pixel reference height. Example: a 1280-pixel-tall screen
		// gives 1.6, so 100 becomes 160.
		return (int)((AndroidExtConstants.CAMERA_HEIGHT/800.0) * p_number);
	}
}
